/*
 * Runs the real save and load screens with key presses and compares the game before saving with
 * the game after loading. The partyAndBag snapshot covers every character and the bag as text, and
 * map position, flags, counters, buffers and music are checked directly. The load and toTitle
 * methods carry the title menu from one game to the next, so each step relies on the cursor being
 * where the previous one left it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import current.CharacterData;
import current.Config;
import current.Inventory;
import current.RPGMIDlet;

/**
 * Loading from an empty record store, then a new game saved to slot 2 from the in-game menu and
 * loaded again from the title, with slot 1 still holding the new game's start. The tests share one
 * MIDlet and run in name order, each leaving the title menu on its first entry.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    /**
     * Both tests use this field, and toTitle reads menuIndex from it after each game, so the same
     * title screen is expected back whenever a game ends.
     */
    private static TitleScreen title;

    @BeforeClass
    public static void start() throws Exception {
        title = TitleTest.toMenu();
    }

    // Pixels of the title canvas's row y that are pure red
    private static int redPixels(int y) throws Exception {
        Image image = Emulator.screen(title);
        int[] row = new int[image.getWidth()];
        // Reads only row y into an array one row wide. Alpha is masked off, so only an RGB of
        // exactly 0xFF0000 counts.
        image.getRGB(row, 0, row.length, 0, y, row.length, 1);
        int red = 0;
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xFFFFFF) == 0xFF0000) {
                red++;
            }
        }
        return red;
    }

    // What a save keeps of the party and the bag, as text
    private static String partyAndBag() {
        Config config = RPGMIDlet.instance.config;
        StringBuffer text = new StringBuffer();
        // Covers every character in config.all, not only the party, and records each one's party
        // position. That position is -1 for a character outside the party, so reordering the party
        // changes the text.
        for (int i = 0; i < config.all.size(); i++) {
            CharacterData m = (CharacterData) config.all.elementAt(i);
            int[] values = {m.id, config.party.indexOf(m), m.level(), m.exp(), m.currentHp(), m.maxHp(), m.currentMp(),
                    m.maxMp(), m.magic(), m.defense(), m.attack(), m.speed(), m.evasion(), m.accuracy(), m.luck(),
                    m.wisdom(), m.pendingDrop()[0], m.pendingDrop()[1]};
            for (int v = 0; v < values.length; v++) {
                text.append(values[v]).append(' ');
            }
            for (int slot = 0; slot < m.equipment.length; slot++) {
                text.append(m.equipment[slot]).append(' ');
            }
            text.append(m.actionNames()).append('\n');
        }
        Inventory bag = RPGMIDlet.instance.items;
        // Gold comes first, then each entry as idxcount, in the bag's own order.
        text.append(bag.gold);
        for (int i = 0; i < bag.entries.size(); i++) {
            int[] entry = (int[]) bag.entries.elementAt(i);
            text.append(' ').append(entry[0]).append('x').append(entry[1]);
        }
        return text.toString();
    }

    // From the title menu's first entry, loads the slot and waits for its game
    private static GameScreen load(int slot) throws Exception {
        // DOWN picks the second entry and FIRE opens the slots; then slot presses of DOWN reach
        // that 0-based slot, so load(1) takes slot 2.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN, slot);
        Emulator.press(Emulator.FIRE);
        // Returns null when no game starts within five seconds; the empty-store case relies on
        // that.
        for (int i = 0; i < 50 && GameScreen.instance == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        return GameScreen.instance;
    }

    // Ends the game without asking and waits for the title menu, its cursor on the first entry
    private static void toTitle(GameScreen game) throws Exception {
        game.showConfirm(true);
        for (int i = 0; i < 100 && GameScreen.instance != null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1500);
        // One UP only suffices from index 1; the assert catches the cursor anywhere else.
        if (TitleTest.menuIndex(title) != 0) {
            Emulator.press(Emulator.UP);
        }
        assertEquals(0, TitleTest.menuIndex(title));
    }

    @Test
    public void a_emptyStoreHasNoGameToLoad() throws Exception {
        // With nothing stored, slot 1 reports not ready before the menu is used at all.
        assertFalse(new SaveSlots(title, null).isReady(false, 1));
        load(1);
        assertNull(GameScreen.instance);
        // noRecordFileText, in red at mid height, until a key
        assertTrue(redPixels(TitleScreen.screenHeight / 2 + 6) > 0);
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(0, redPixels(TitleScreen.screenHeight / 2 + 6));
        assertNull(GameScreen.instance);
        // UP from the load entry returns the cursor to 0, where the next test's FIRE starts a new
        // game.
        Emulator.press(Emulator.UP);
        assertEquals(0, TitleTest.menuIndex(title));
    }

    @Test
    public void b_saveToSlot2ThenLoadBothSlots() throws Exception {
        // Name order runs this after the empty-store test, which left the cursor on the first
        // entry.
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 50 && GameScreen.instance == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        GameScreen game = GameScreen.instance;
        String start = partyAndBag();
        Emulator.press(Emulator.RIGHT, 2);
        Emulator.press(Emulator.DOWN);
        Thread.sleep(500);
        int column = game.player.column;
        int row = game.player.row;
        int frame = game.player.getFrame();
        // The walk must leave the start tile 6,7, so a restored position cannot pass by chance.
        assertTrue(column != 6 || row != 7);
        // State as events change it: a switch, a counter, the map's buffer, the music
        game.gameData.flags[7] = true;
        game.gameData.counters[1] = 12;
        game.gameData.getBuffer(142)[0] = 3;
        MapState.savedBgm = "system_over.mid";
        // The party and the bag as battles, events and the menu change them
        CharacterData rein = RPGMIDlet.instance.config.findById(101);
        rein.setLevel(2);
        rein.setExp(25);
        rein.addBonuses(rein.growth, 1);
        rein.setCurrentHp(31);
        rein.equipment[3] = 1202;
        rein.actionNames().addElement("2");
        rein.setPendingDrop(0, 0);
        Vector party = RPGMIDlet.instance.config.party;
        // Moving the first member to the end changes every party index in the snapshot.
        party.addElement(party.elementAt(0));
        party.removeElementAt(0);
        RPGMIDlet.instance.items.removeItem(1, 1);
        RPGMIDlet.instance.items.addItem(1201, 2);
        RPGMIDlet.instance.items.addGold(12);
        // Taken after every change, so this text must come back exactly from slot 2.
        String saved = partyAndBag();

        // 儲存進度 on the in-game menu's system page, left of the items icon, into slot 2
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN, 5);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT, 2);
        toTitle(game);

        game = load(1);
        assertNotNull(game);
        assertEquals(column, game.player.column);
        assertEquals(row, game.player.row);
        assertEquals(frame, game.player.getFrame());
        // Facing is the frame rounded down to a multiple of 3: frame 7 gives 6.
        assertEquals(frame - frame % 3, game.player.facing);
        assertTrue(game.gameData.flags[7]);
        // A flag left untouched must stay false, so a load that set every flag would fail here.
        assertFalse(game.gameData.flags[6]);
        assertEquals(12, game.gameData.counters[1]);
        assertEquals(3, game.gameData.getBuffer(142)[0]);
        assertEquals("system_over.mid", MapState.savedBgm);
        assertEquals(saved, partyAndBag());
        toTitle(game);

        // The first slot must still hold the new game's start: tile 6,7, flag 7 unset, other music
        // and the start snapshot. This shows that saving to slot 2 left slot 1 alone.
        game = load(0);
        assertEquals(6, game.player.column);
        assertEquals(7, game.player.row);
        assertFalse(game.gameData.flags[7]);
        assertFalse("system_over.mid".equals(MapState.savedBgm));
        assertEquals(start, partyAndBag());
        toTitle(game);
    }
}
