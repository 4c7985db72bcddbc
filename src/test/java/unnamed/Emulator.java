/*
 * Boots the MIDlet in MicroEmulator's headless host and drives it through its DisplayAccess. Every
 * key goes through press, which sends a press and a release together and then waits 350 ms, so
 * tests advance in fixed steps of time. start waits for a first screen, and startNewGame also
 * presses FIRE until a map with a player exists. screen reads the private off-screen buffer of a
 * GameCanvas by reflection, and pixels flattens an image into ARGB values, row after row.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host inside the test's JVM and presses its keys.
 * Surefire runs each test class in a JVM of its own, so every class starts from the MIDlet's start.
 */
public final class Emulator {
    /**
     * Negative values are device key codes sent to the host; STAR uses the standard Canvas code.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = Canvas.KEY_STAR;

    private Emulator() {
    }

    // Starts current.RPGMIDlet with a record store in memory and waits for its first screen
    public static void start() throws Exception {
        // The system class loader puts the MIDlet's classes where the tests can reach them; the
        // JAD file supplies the application properties.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "current.RPGMIDlet",
                "--propertiesjad", "target/classes/rpg.jad"});
        // Waits up to 10 s for a current Displayable, and returns even if none appears.
        for (int i = 0; i < 100 && current() == null; i++) {
            Thread.sleep(100);
        }
    }

    // Starts the MIDlet, presses FIRE through the title into a new game and waits until the map runs
    public static void startNewGame() throws Exception {
        start();
        // Waits for the player as well as GameScreen, because the screen can exist before its
        // player is set; at most 100 presses, about 35 s.
        for (int i = 0; i < 100 && (GameScreen.instance == null || GameScreen.instance.player == null); i++) {
            press(FIRE);
        }
        sleep(1000);
    }

    public static Displayable current() {
        // Both the MIDlet access and the display access can be null before the MIDlet has started.
        if (MIDletBridge.getMIDletAccess() == null) {
            return null;
        }
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /**
     * Presses and releases a key at once, then gives the game's loops time to read it. The canvas
     * latches the press; a key still held when a loop reads it would be read once more after.
     */
    public static void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // 350 ms between keys lets the game's loops read each press before the next one arrives.
        Thread.sleep(350);
    }

    public static void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    // What the canvas shows: the buffer it draws into
    public static Image screen(GameCanvas canvas) throws Exception {
        // Reads a private field of MicroEmulator's GameCanvas by its name; this fails if that
        // library has no such field.
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        return (Image) buffer.get(canvas);
    }

    public static int[] pixels(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // The scan length equals the width, so pixel (x, y) lands at y × width + x.
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    public static void sleep(int ms) throws InterruptedException {
        Thread.sleep(ms);
    }
}
