/*
 * Drives the in-game menu with key presses on a game started once in newGame, then calls
 * TitleMenu's use, equip and applyEffect directly. Those direct calls act on characters from a
 * fresh Config, while items move in and out of RPGMIDlet.instance's bag. Each test first replaces
 * that bag with a new Inventory, so counts start from known contents. The shows method checks the
 * screen by drawing the expected text off-screen in the game's font and searching the canvas for
 * that pixel pattern.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import current.CharacterData;
import current.Config;
import current.Inventory;
import current.ItemData;
import current.RPGMIDlet;

/**
 * The in-game menu: using an item from the items page of a new game, where equipment is refused,
 * then the rules behind the pages (TitleMenu's use, equip and applyEffect) on a fresh party and bag. Items of
 * /text/item: 1 herb (+40 HP), 2 magic water (+20 MP), 3 phoenix feather (revives with 30 HP), 4
 * copper sword (weapon, attack +6), 5 iron helmet (level 3, max HP +10, defense +4).
 */
public class MenuTest {

    // Starts the MIDlet and a new game, and waits until the map runs
    @BeforeClass
    public static void newGame() throws Exception {
        // FIRE on the first title entry starts a new game. The loop waits up to ten seconds for
        // GameScreen.instance, and the fixed pause lets the map come up before any key is sent.
        TitleTest.toMenu();
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 100 && GameScreen.instance == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(3000);
    }

    static ItemData item(int id) {
        return RPGMIDlet.instance.items.getItem(id);
    }

    static CharacterData member(int index) {
        return (CharacterData) RPGMIDlet.instance.config.party.elementAt(index);
    }

    /**
     * Entries are {id, count} pairs. An id with no entry counts as 0, so a used-up item reads 0
     * whether its entry was removed or kept at zero.
     */
    static int count(int id) {
        Vector entries = RPGMIDlet.instance.items.entries;
        for (int i = 0; i < entries.size(); i++) {
            int[] entry = (int[]) entries.elementAt(i);
            if (entry[0] == id) {
                return entry[1];
            }
        }
        return 0;
    }

    /**
     * Whether the game's canvas shows the text in the menu's text colour and the game's font. The font
     * is smoothed: a pixel is ink where it is nearer that colour than the colour under the text's
     * first blank pixel, and one pixel in fifty may differ from the text drawn here.
     */
    static boolean shows(String text) throws Exception {
        Image canvas = Emulator.screen(GameScreen.instance.canvas);
        int[] screen = Emulator.pixels(canvas);
        Font font = GameScreen.instance.graphics.getFont();
        // A new mutable image starts white and drawing defaults to black, so the low byte of a
        // mask pixel is 255 on blank and lower on ink.
        Image glyphs = Image.createImage(font.stringWidth(text), font.getHeight());
        Graphics g = glyphs.getGraphics();
        g.setFont(font);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] mask = Emulator.pixels(glyphs);
        int w = glyphs.getWidth();
        int width = canvas.getWidth();
        int blank = 0;
        while ((mask[blank] & 0xFF) < 255) {
            blank++;
        }
        for (int at = 0; at + (glyphs.getHeight() - 1) * width + w <= screen.length; at++) {
            // Mask index i maps to row i / w and column i % w of the box. With w = 30 and blank =
            // 31, the background is sampled at at + width + 1.
            int paper = screen[at + blank / w * width + blank % w];
            int wrong = 0;
            for (int i = 0; i < mask.length; i++) {
                int pixel = screen[at + i / w * width + i % w];
                // A pixel counts as wrong when the mask says ink but the pixel is nearer the
                // background sample than backgroundColor, or the other way round.
                if ((mask[i] & 0xFF) < 128 != distance(pixel, TitleScreen.backgroundColor) < distance(pixel, paper)) {
                    wrong++;
                }
            }
            // The test at % width + w <= width rejects boxes that would wrap past the right edge
            // into the next row. With a 600-pixel mask, up to 11 wrong pixels pass, since 12 * 50
            // is not below 600.
            if (at % width + w <= width && wrong * 50 < mask.length) {
                return true;
            }
        }
        return false;
    }

    private static int distance(int a, int b) {
        // Sums the absolute red, green and blue differences, from 0 for equal colours up to 765
        // for black against white.
        return Math.abs((a >> 16 & 0xFF) - (b >> 16 & 0xFF)) + Math.abs((a >> 8 & 0xFF) - (b >> 8 & 0xFF)) + Math.abs((a & 0xFF) - (b & 0xFF));
    }

    @Test
    public void herbFromTheItemsPageHealsAndLeavesTheBag() throws Exception {
        RPGMIDlet.instance.items = new Inventory();
        RPGMIDlet.instance.items.addItem(1);
        RPGMIDlet.instance.items.addItem(2);
        RPGMIDlet.instance.items.addItem(4);
        CharacterData first = member(0);
        // 10 HP plus the herb's 40 gives the 50 checked below.
        first.setCurrentHp(10);
        int sword = first.equipment[0];
        // The right soft key opens the menu on the items icon; the items page starts with usable items.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(50, first.currentHp());
        assertEquals(0, count(1));
        // The last herb is gone, so the cursor is on the magic water; the copper sword is below it.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(shows(TextStrings.useEquipmentHint()));
        Emulator.press(Emulator.LEFT);
        // The sword is still in the bag and the weapon slot is unchanged, so the page refused the
        // sword rather than equipping it.
        assertEquals(1, count(4));
        assertEquals(sword, first.equipment[0]);
        Emulator.press(Emulator.RIGHT_SOFT, 2);
    }

    @Test
    public void tooLowALevelIsRefusedAndTakingOffGivesItBack() {
        RPGMIDlet.instance.items = new Inventory();
        RPGMIDlet.instance.items.addItem(5);
        // A fresh Config gives a character outside the running party, while equip still moves
        // items through RPGMIDlet.instance's bag.
        CharacterData rein = new Config().findById(101);
        int maxHp = rein.maxHp();
        // The refusal returns the message and changes neither the slot nor the bag.
        assertEquals(TextStrings.insufficientLevelMessage(), TitleMenu.equip(rein, 1, item(5)));
        assertEquals(0, rein.equipment[1]);
        assertEquals(1, count(5));

        rein.setLevel(3);
        // At level 3 equip returns null, puts id 5 in slot 1, adds 10 max HP and takes the helmet
        // from the bag; equipping null below undoes all three.
        assertNull(TitleMenu.equip(rein, 1, item(5)));
        assertEquals(5, rein.equipment[1]);
        assertEquals(maxHp + 10, rein.maxHp());
        assertEquals(0, count(5));
        TitleMenu.equip(rein, 1, null);
        assertEquals(maxHp, rein.maxHp());
        assertEquals(1, count(5));
    }

    @Test
    public void itemsRestoreUpToTheMaximumAndOnlyRevivalRaisesTheFallen() {
        RPGMIDlet.instance.items = new Inventory();
        RPGMIDlet.instance.items.addItem(1);
        CharacterData lily = new Config().findById(102);
        Vector target = new Vector();
        target.addElement(lily);
        // At full HP the herb changes nothing and stays in the bag.
        assertEquals(TextStrings.invalidTargetMessage(), TitleMenu.use(item(1), target));
        assertEquals(1, count(1));

        // maxHp - 5 plus 40 stops at maxHp, and 0 MP plus 20 gives 20.
        lily.setCurrentHp(lily.maxHp() - 5);
        lily.setCurrentMp(0);
        TitleMenu.applyEffect(1, lily);
        TitleMenu.applyEffect(2, lily);
        assertEquals(lily.maxHp(), lily.currentHp());
        assertEquals(20, lily.currentMp());
        TitleMenu.applyEffect(3, lily);
        assertEquals(lily.maxHp(), lily.currentHp());

        // At 0 HP the herb has no effect and MP stays 20; only the feather raises HP, to 30.
        lily.setCurrentHp(0);
        TitleMenu.applyEffect(1, lily);
        TitleMenu.applyEffect(2, lily);
        assertEquals(0, lily.currentHp());
        assertEquals(20, lily.currentMp());
        TitleMenu.applyEffect(3, lily);
        assertEquals(30, lily.currentHp());
    }
}
