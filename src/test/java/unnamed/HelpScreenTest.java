/*
 * Drives the title menu's third entry with emulator key presses and reads HelpScreen's static
 * state after each one; TitleTest.toMenu must have reached the menu first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The title's 系統設定: the music switch, the volume within its ends, and back to the menu. */
public class HelpScreenTest {

    @Test
    public void musicSwitchAndVolumeEnds() throws Exception {
        TitleScreen title = TitleTest.toMenu();
        Emulator.press(Emulator.DOWN, 2);
        Emulator.press(Emulator.FIRE);
        assertTrue(HelpScreen.musicOn);

        Emulator.press(Emulator.FIRE);
        assertFalse(HelpScreen.musicOn);
        // With music off MapState.player is null, and switching music back on makes it non-null
        // again.
        assertNull(MapState.player);
        Emulator.press(Emulator.FIRE);
        assertTrue(HelpScreen.musicOn);
        assertNotNull(MapState.player);

        // LEFT and RIGHT act only on the volume entry, in steps of 10 within 0..100
        Emulator.press(Emulator.LEFT);
        // The cursor is still on the music entry, so LEFT leaves the starting volume of 50.
        assertEquals(50, HelpScreen.volume());
        Emulator.press(Emulator.DOWN);
        // Six steps of 10 from 50 would reach -10, but the volume stops at 0.
        Emulator.press(Emulator.LEFT, 6);
        assertEquals(0, HelpScreen.volume());
        // Eleven steps from 0 would reach 110, but the volume stops at 100.
        Emulator.press(Emulator.RIGHT, 11);
        assertEquals(100, HelpScreen.volume());

        // Back with the soft key; the title menu answers again
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.DOWN);
        // Settings were opened from index 2, so one DOWN reaching 3 shows the menu kept its place
        // and takes keys again.
        assertEquals(3, TitleTest.menuIndex(title));
    }
}
