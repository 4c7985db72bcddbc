/*
 * Holds one static switch shared by every screen for the run.
 */
package unnamed;

/**
 * Flags of the run that outlive a single screen. skipIntro is cleared for every new game;
 * nothing reads it yet.
 */
public final class GameFlags {
    public static boolean skipIntro;
}
