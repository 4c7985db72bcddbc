package unnamed;

import java.util.Random;

/**
 * Layout constants of the battle screen for the 176 by 200 game area, and the random source of the
 * battle rules. BattleScreen implements this interface and reads the tables as Config.name.
 * layout and textPositions are screen positions; all other tables are offsets from the top-left
 * corner of the battle background, which BattleScreen centres on the screen.
 *
 * The screen: a top bar (battle_sys_top.png, 176 by 34) holds the command strip in its first 17
 * rows and the message line below it; enemies stand on the left of the field and the party on the
 * right; the bottom 41 rows hold the first two members mirrored about the centre, each as HP and
 * MP numbers, bars and portrait, with the portraits in the middle. A third member's block sits
 * above the second's.
 */
public interface Config {
    /**
     * The two boxes drawn while a skill or item list is open, each as x, y, width, height: [0..3]
     * the list (five rows of 19 px from y + 4) and [4..7] the description line above it. Sizes are
     * whole 16 px cells of the nine-slice frame.
     */
    int[] layout = {0, 104, 176, 96, 0, 72, 176, 32};

    /** Top-left of the big icon of the chosen command, at the left end of the command strip. */
    int[] menuIconOffset = {2, 1};

    /** Top-left of the selection mark for each of the five commands, as x, y pairs. */
    int[] menuSelectOffsets = {26, 2, 42, 2, 58, 2, 74, 2, 90, 2};

    /**
     * Four values per member: top-left of the HP bar frame, then of the MP bar frame, beside the
     * member's portrait.
     */
    int[] playerBarOffsets = {22, 162, 22, 172, 130, 162, 130, 172, 130, 121, 130, 131};

    /** Top-left of each member's portrait, as x, y pairs. */
    int[] playerOffsets = {47, 159, 88, 159, 88, 118};

    /** Shared by every random choice of the battle: encounters, targets, hits, turn order, drops. */
    Random random = new Random();

    /**
     * Member status icons, under the bars: [0..1] where the first member's icons start (they run
     * leftwards), [2..3] where the other members' icons start (they run rightwards).
     */
    int[] statusOffsets = {31, 180, 130, 180};

    /**
     * Text positions as x, y pairs. BattleScreen reads pair 1, the centre top of the message line
     * under the command strip, and pair 4, the left top of the description text; pairs 0, 2 and 3
     * are not used.
     */
    int[] textPositions = {0, 0, 88, 18, 0, 0, 0, 0, 8, 80};

    /**
     * Four values per member: top-left of the HP number, then of the MP number, at the outer end of
     * the bars.
     */
    int[] unitOffsets = {1, 162, 1, 172, 155, 162, 155, 172, 155, 121, 155, 131};
}
