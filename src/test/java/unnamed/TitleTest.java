/*
 * Gets the emulator past the splash and "press any key" into the title menu. TitleScreen's private
 * menuIndex and cursorSprite are read by reflection, and the other test classes start from toMenu
 * and use menuIndex to follow the cursor. Each stage is recognised by polling the cursor sprite's
 * visibility rather than by fixed waits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.MIDletBridge;

import current.RPGMIDlet;

/**
 * The MIDlet's start: splash, "press any key", the five-entry title menu whose cursor wraps, 更多遊戲
 * leaving the menu usable, and 離開冒險 ending the MIDlet.
 */
public class TitleTest {

    static Object field(Object title, String name) throws Exception {
        // getDeclaredField looks only at TitleScreen itself, so the name must be a field declared
        // there; setAccessible opens the private ones.
        Field f = TitleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(title);
    }

    static int menuIndex(Object title) throws Exception {
        return ((Integer) field(title, "menuIndex")).intValue();
    }

    // Waits until the cursor sprite's visibility is as asked: hidden at "press any key", shown in the menu
    static void waitCursor(Object title, boolean visible) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts, so a stage that never
        // arrives fails here.
        for (int i = 0; i < 100 && !cursorIs(title, visible); i++) {
            Thread.sleep(100);
        }
        assertTrue(cursorIs(title, visible));
    }

    // The cursor sprite exists once the constructor's layout is done
    private static boolean cursorIs(Object title, boolean visible) throws Exception {
        Sprite cursor = (Sprite) field(title, "cursorSprite");
        return cursor != null && cursor.isVisible() == visible;
    }

    // Starts the MIDlet and presses a key past "press any key" into the title menu
    static TitleScreen toMenu() throws Exception {
        Emulator.start();
        TitleScreen title = (TitleScreen) Emulator.current();
        // The cursor is hidden once splash and intro are over and the title waits for a key.
        waitCursor(title, false);
        Emulator.press(Emulator.FIRE);
        waitCursor(title, true);
        return title;
    }

    @Test
    public void menuWrapsAndExitEndsTheMidlet() throws Exception {
        TitleScreen title = toMenu();
        assertEquals(0, menuIndex(title));
        Emulator.press(Emulator.DOWN);
        assertEquals(1, menuIndex(title));
        // UP twice from 1 passes 0 and wraps to 4; DOWN from 4 then wraps back to 0.
        Emulator.press(Emulator.UP, 2);
        assertEquals(4, menuIndex(title));
        Emulator.press(Emulator.DOWN);
        assertEquals(0, menuIndex(title));

        // 更多遊戲: the host refuses the request and the menu goes on, also when FIRE's release is lost
        // (the window's message box takes it)
        Emulator.press(Emulator.UP, 2);
        assertEquals(3, menuIndex(title));
        // Only the press is sent, with no release, to act out the lost release.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.FIRE);
        Emulator.sleep(350);
        assertSame(title, Emulator.current());
        // The cursor still moving shows that the missing release did not stall input.
        Emulator.press(Emulator.DOWN);
        assertEquals(4, menuIndex(title));

        assertSame(RPGMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        Emulator.press(Emulator.FIRE);
        // FIRE on the last entry ends the MIDlet, and the loop waits up to five seconds for the
        // host to let it go.
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == RPGMIDlet.instance; i++) {
            Thread.sleep(100);
        }
        // The host has gone back to its launcher and the music is stopped.
        assertNotSame(RPGMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        assertTrue(MapState.player == null);
    }
}
