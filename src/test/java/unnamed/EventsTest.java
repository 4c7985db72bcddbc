/*
 * Walks through map 142's events in one new game. Every test starts where the previous one left
 * the player, so NAME_ASCENDING order, from a_ to e_, is required. Random encounters are switched
 * off before the walk. Each step is a key press followed by checks on the TileWalker's column,
 * row, facing and follower, or on the map's events. event(type) returns the first map event of a
 * given type, or null when there is none. Positions are written as (column, row).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Map 142's events in a new game, one walk through them in the order of the methods: the talker
 * (6,5), the question (8,5), the lever (4,5) with the gate (2,5), and the crate (6,10).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {
    private static TileWalker player;

    @BeforeClass
    public static void startNewGame() throws Exception {
        Emulator.startNewGame();
        // No random battle on the way
        SpriteData.encountersEnabled = false;
        player = GameScreen.instance.player;
    }

    /**
     * Looks the event up again on every call, so it always reads the current map's list.
     */
    private static EventStack event(int type) {
        for (int i = 0; i < GameScreen.instance.mapState.events.size(); i++) {
            EventStack ev = (EventStack) GameScreen.instance.mapState.events.elementAt(i);
            if (ev.type == type) {
                return ev;
            }
        }
        return null;
    }

    // FIRE, then time for a message to type out
    private static void fire() throws Exception {
        Emulator.press(Emulator.FIRE);
        // The extra 1200 ms lets a message page finish typing before the next key.
        Emulator.sleep(1200);
    }

    @Test
    public void a_talkPagesOnFireThenWalkingGoesOn() throws Exception {
        // From the start, one step UP reaches row 6, just below the talker at (6,5).
        Emulator.press(Emulator.UP);
        assertEquals(6, player.row);
        // The first FIRE opens the talk and the second shows its next page.
        fire();
        fire();
        // The second page waits for FIRE, so the arrow does not walk.
        Emulator.press(Emulator.LEFT);
        assertEquals(6, player.column);
        // This FIRE closes the last page, so the LEFT that follows moves the player to column 5.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        assertEquals(5, player.column);
    }

    // Asks the question and presses DOWN twice: the cursor wraps when only two choices show
    private static int answer() throws Exception {
        // UP from (8,6) runs into the questioner at (8,5) and only turns to face it.
        Emulator.press(Emulator.UP);
        fire();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN, 2);
        fire();
        Emulator.press(Emulator.FIRE);
        // The chosen branch turns the player, so the facing shows which choice was taken.
        return player.facing;
    }

    @Test
    public void b_aChoiceShowsOnlyWhileItsSwitchIsOn() throws Exception {
        Emulator.press(Emulator.RIGHT, 3);
        assertEquals(8, player.column);
        // Switch 1 off: "down" is hidden, the cursor wraps to "left", whose branch turns left.
        assertEquals(6, answer());
        GameScreen.instance.gameData.flags[0] = true;
        // With the switch on, three choices show, and two DOWN presses now land on a different
        // answer with its own facing.
        assertEquals(0, answer());
    }

    @Test
    public void c_theLeverFillsTheSwitchByteThatOpensTheGate() throws Exception {
        EventStack gate = event(6);
        // The gate's entry starts at its first item and must move to the second once the switch
        // byte is set.
        assertSame(gate.items.elementAt(0), gate.entry);
        assertFalse(player.canEnter(2, 5));
        // Four LEFT steps from column 8 reach column 4, and UP faces the lever at (4,5).
        Emulator.press(Emulator.LEFT, 4);
        Emulator.press(Emulator.UP);
        assertEquals(4, player.column);
        fire();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, GameScreen.instance.mapState.switchBytes[0]);
        assertSame(gate.items.elementAt(1), gate.entry);
        // The gate's tile becomes free, so the player can step into (2,5).
        assertTrue(gate.layout.free);
        Emulator.press(Emulator.LEFT, 2);
        Emulator.press(Emulator.UP);
        assertEquals(5, player.row);
    }

    @Test
    public void d_fireTakesTheCrateAlongAndLetsItGo() throws Exception {
        EventStack crate = event(7);
        // DOWN 4 and RIGHT 4 lead to (6,9); the last DOWN runs into the crate at (6,10) and only
        // turns the player toward it.
        Emulator.press(Emulator.DOWN, 4);
        Emulator.press(Emulator.RIGHT, 4);
        Emulator.press(Emulator.DOWN);
        assertEquals(6, player.column);
        assertEquals(9, player.row);
        Emulator.press(Emulator.FIRE);
        assertSame(crate, player.follower);
        Emulator.press(Emulator.UP, 2);
        // Two steps up put the player at row 7, and the crate follows one tile behind at row 8.
        assertEquals(8, crate.layout.row);
        Emulator.press(Emulator.FIRE);
        assertNull(player.follower);
        // With the crate let go, the player walks on alone and the crate stays at row 8.
        Emulator.press(Emulator.UP);
        assertEquals(6, player.row);
        assertEquals(8, crate.layout.row);
        // Left behind, it still takes its tile.
        assertFalse(player.canEnter(6, 8));
    }

    @Test
    public void e_theCratePushedRightNeedsTheTileBeyondIt() throws Exception {
        EventStack crate = event(7);
        // round the table to (5,8), left of the crate at (6,8), and take it along on the right
        Emulator.press(Emulator.LEFT, 4);
        Emulator.press(Emulator.DOWN, 3);
        Emulator.press(Emulator.RIGHT, 3);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        assertEquals(5, player.column);
        assertEquals(8, player.row);
        Emulator.press(Emulator.FIRE);
        assertSame(crate, player.follower);
        // Moving toward the crate pushes it one tile on, to (7,8), and the player takes its old
        // tile.
        Emulator.press(Emulator.RIGHT);
        assertEquals(6, player.column);
        assertEquals(7, crate.layout.column);
        assertTrue(player.canEnter(5, 8));
        // The crate now holds (7,8), while the tile the player left, (5,8), is open again.
        assertFalse(player.canEnter(7, 8));
    }
}
