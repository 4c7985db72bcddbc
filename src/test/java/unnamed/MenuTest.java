package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import current.CharacterData;
import current.Config;
import current.Inventory;
import current.ItemData;
import current.RPGMIDlet;

/**
 * The in-game menu: using an item from the items page of a new game, then the rules behind the
 * pages (TitleMenu's refusal, use, equip and applyEffect) on a fresh party and bag. Items of
 * /text/item: 1 herb (+40 HP), 2 magic water (+20 MP), 3 phoenix feather (revives with 30 HP), 4
 * copper sword (weapon, attack +6), 5 iron helmet (level 3, max HP +10, defense +4).
 */
public class MenuTest {

    // Starts the MIDlet and a new game, and waits until the map runs
    @BeforeClass
    public static void newGame() throws Exception {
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

    @Test
    public void herbFromTheItemsPageHealsAndLeavesTheBag() throws Exception {
        RPGMIDlet.instance.items = new Inventory();
        RPGMIDlet.instance.items.addItem(1);
        RPGMIDlet.instance.items.addItem(2);
        RPGMIDlet.instance.items.addItem(4);
        CharacterData first = member(0);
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
        Emulator.press(Emulator.LEFT);
        assertEquals(1, count(4));
        assertEquals(sword, first.equipment[0]);
        Emulator.press(Emulator.RIGHT_SOFT, 2);
    }

    @Test
    public void equipmentIsForTheEquipmentPage() {
        assertEquals(TextStrings.useEquipmentHint(), TitleMenu.refusal(item(4)));
        assertNull(TitleMenu.refusal(item(1)));
    }

    @Test
    public void tooLowALevelIsRefusedAndTakingOffGivesItBack() {
        RPGMIDlet.instance.items = new Inventory();
        RPGMIDlet.instance.items.addItem(5);
        CharacterData rein = new Config().findById(101);
        int maxHp = rein.hpBonus();
        assertEquals(TextStrings.insufficientLevelMessage(), TitleMenu.equip(rein, 1, item(5)));
        assertEquals(0, rein.equipment[1]);
        assertEquals(1, count(5));

        rein.setBaseLevel(3);
        assertNull(TitleMenu.equip(rein, 1, item(5)));
        assertEquals(5, rein.equipment[1]);
        assertEquals(maxHp + 10, rein.hpBonus());
        assertEquals(0, count(5));
        TitleMenu.equip(rein, 1, null);
        assertEquals(maxHp, rein.hpBonus());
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

        lily.setCurrentHp(lily.hpBonus() - 5);
        lily.setCurrentMp(0);
        TitleMenu.applyEffect(1, lily);
        TitleMenu.applyEffect(2, lily);
        assertEquals(lily.hpBonus(), lily.currentHp());
        assertEquals(20, lily.currentMp());
        TitleMenu.applyEffect(3, lily);
        assertEquals(lily.hpBonus(), lily.currentHp());

        lily.setCurrentHp(0);
        TitleMenu.applyEffect(1, lily);
        TitleMenu.applyEffect(2, lily);
        assertEquals(0, lily.currentHp());
        assertEquals(20, lily.currentMp());
        TitleMenu.applyEffect(3, lily);
        assertEquals(30, lily.currentHp());
    }
}
