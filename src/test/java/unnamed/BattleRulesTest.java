/*
 * Checks TargetSelector's damage, hit, item, escape and level-up rules and StatusEffects' statuses
 * directly on battle units, without playing a battle through the keys. Before each test, a
 * throwaway BattleScreen is constructed, which loadCharacter and the level-up code need through
 * BattleScreen.instance. A fresh Config roster and an empty Inventory are also set, so HP, stats
 * and levels changed by one test never reach the next. Party members are wrapped as side 0 and
 * enemies as side 1. Random rules are counted over hundreds or thousands of tries against bounds
 * set well around the expected rate, so a correct rule rarely fails by chance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import current.CharacterData;
import current.Inventory;
import current.RPGMIDlet;
import current.StatusEffects;

/**
 * The battle rules of TargetSelector and StatusEffects on the shipped characters, skills and items.
 * The rolls are random, so each rule is tried many times.
 */
public class BattleRulesTest {
    private current.Config roster;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start(); // the resources are read through the running MIDlet
    }

    @Before
    public void newGame() {
        // The encounter array {1} and the 176×200 image only let the screen be built; the object
        // itself is dropped, and only BattleScreen.instance is used afterwards.
        new BattleScreen(null, Image.createImage(176, 200).getGraphics(), new int[] {1});
        roster = new current.Config();
        // An empty bag, so any item counts come only from what a test adds.
        RPGMIDlet.instance.items = new Inventory();
    }

    /**
     * setSide runs after data is set; side 0 is the party and side 1 the enemies, as member and
     * enemy pass them.
     */
    private static BattleUnit unit(CharacterData data, int side) {
        BattleUnit unit = new BattleUnit();
        unit.data = data;
        unit.setSide(side);
        return unit;
    }

    private BattleUnit member(int id) {
        return unit(roster.findById(id), 0);
    }

    // enemies are read by BattleScreen.loadCharacter, which needs a BattleScreen made first
    private static BattleUnit enemy(int id) {
        return unit(BattleScreen.loadCharacter(id), 1);
    }

    @Test
    public void plainAttackHitsMissesAndCriticalsWithinBounds() {
        BattleUnit hero = member(101); // attack 16, accuracy 10, luck 12
        BattleUnit slime = enemy(201); // 40 HP, defense 4, evasion 3
        hero.actionType = 0;
        // actionType 0 with the character's default action is a plain attack; items use type 2 and
        // skills type 1 in the tests below.
        hero.actionId = hero.data.defaultAction();
        TargetSelector selector = new TargetSelector();
        int misses = 0;
        int criticals = 0;
        for (int i = 0; i < 2000; i++) {
            // HP is reset on every try, so the slime never falls and each try is compared from 40.
            slime.data.setCurrentHp(40);
            selector.setPair(hero, slime);
            // setPair rolls hit and critical once; canHit, isCritical and damage then read that
            // same roll, and a miss never counts as critical.
            if (!selector.canHit()) {
                misses++;
                assertFalse(selector.isCritical());
                continue;
            }
            int damage = selector.damage();
            if (selector.isCritical()) {
                criticals++;
                assertTrue("critical " + damage, damage >= 26 && damage <= 30); // 16 - 4/2 = 14, +-12%, doubled
            } else {
                assertTrue("damage " + damage, damage >= 13 && damage <= 15);
            }
            selector.applyAttack(hero, slime);
            // applyAttack subtracts exactly the value damage() reported, so damage() is the amount
            // dealt and not a fresh roll.
            assertEquals(40 - damage, slime.data.currentHp());
        }
        // 8 percent of 2000 tries is about 160 misses.
        assertTrue("misses " + misses, misses > 60 && misses < 280); // 8 percent
        // About 1840 hits × 12 percent ≈ 221 criticals.
        assertTrue("criticals " + criticals, criticals > 100 && criticals < 400); // 12 percent of hits
    }

    @Test
    public void itemsHealWithinMaximumAndReviveInSetPair() {
        BattleUnit hero = member(101);
        BattleUnit mage = member(102);
        TargetSelector selector = new TargetSelector();
        hero.actionType = 2;
        hero.actionId = 1; // herb, 40 HP
        mage.data.setCurrentHp(50);
        selector.setPair(hero, mage);
        // Healing shows as negative damage.
        assertEquals(-40, selector.damage());
        selector.applyAttack(hero, mage);
        // 50 + 40 = 90 is capped at the mage's maximum of 55.
        assertEquals(55, mage.data.currentHp());

        hero.actionId = 2; // magic water, 20 MP and no HP
        mage.data.setCurrentMp(5);
        selector.setPair(hero, mage);
        selector.applyAttack(hero, mage);
        // The magic water changes only MP: 5 + 20 = 25, and HP stays at 55.
        assertEquals(55, mage.data.currentHp());
        assertEquals(25, mage.data.currentMp());

        hero.actionId = 3; // phoenix feather: target type 3, back with 30 HP
        mage.data.setCurrentHp(0);
        selector.setPair(hero, mage);
        // The revive happens inside setPair itself, before any applyAttack.
        assertEquals(30, mage.data.currentHp());
    }

    @Test
    public void escapeDependsOnSpeed() {
        BattleUnit[] party = {member(101), member(102)}; // speeds 9 and 11
        BattleUnit[] bats = {enemy(202), enemy(202)}; // speed 13
        int escapes = 0;
        for (int i = 0; i < 2000; i++) {
            if (TargetSelector.escapeSucceeds(party, bats)) {
                escapes++;
            }
        }
        // The party's mean speed is (9 + 11) / 2 = 10 against the bats' 13, so about 940 of 2000
        // tries should escape.
        assertTrue("escapes " + escapes, escapes > 800 && escapes < 1080); // 50 + 10 - 13 = 47 percent
        party[0].data.setSpeed(200);
        party[1].data.setCurrentHp(0); // fallen members do not count
        escapes = 0;
        for (int i = 0; i < 2000; i++) {
            if (TargetSelector.escapeSucceeds(party, bats)) {
                escapes++;
            }
        }
        // 90 percent of 2000 is 1800 escapes; the fallen member's speed of 11 is ignored.
        assertTrue("escapes " + escapes, escapes > 1720 && escapes < 1880); // capped at 90 percent
    }

    @Test
    public void levelUpRaisesStatsAndLearnsSkillsUpToTheCap() {
        CharacterData hero = roster.findById(101);
        Vector messages = new Vector();
        messages.addElement(TextStrings.battleWonText());
        // 9 is one short of the 10 needed for level 2, so nothing changes and no message is added.
        hero.setExp(9);
        TargetSelector.applyLevelUp(hero, messages);
        assertEquals(1, hero.level());
        assertEquals(1, messages.size());

        hero.setExp(10); // expStep 10 * 1 * 1
        TargetSelector.applyLevelUp(hero, messages);
        assertEquals(2, hero.level());
        // HP 80 + 12 = 92, also filling current HP; attack 16 + 3 = 19.
        assertEquals(92, hero.maxHp());
        assertEquals(92, hero.currentHp());
        assertEquals(19, hero.attack());
        assertEquals(1, BattleScreen.instance.levelUpIndex); // where the level-up tune plays
        assertEquals("雷恩 升級", messages.elementAt(1));
        assertEquals("體力最大值+12", messages.elementAt(2));
        assertEquals("雷恩 習得 治療術", messages.lastElement());
        assertEquals(9, messages.size()); // won, level, six stats grown, one skill
        assertTrue(hero.actionNames().contains("2"));

        // One call climbs all the way to the maximum level; levelUpIndex stays at 1, so later
        // level-ups in the same message list do not move it.
        hero.setExp(1000000);
        TargetSelector.applyLevelUp(hero, messages);
        assertEquals(hero.maxLevel(), hero.level());
        assertEquals(1, BattleScreen.instance.levelUpIndex);
    }

    @Test
    public void poisonHurtsEachTurnUntilItWearsOffAndSleepStopsActing() {
        BattleUnit hero = member(101); // 80 HP
        // A chance of 100 makes both statuses certain to take hold.
        StatusEffects.applyEffect(hero, null, null, new int[] {StatusEffects.POISON, StatusEffects.SLEEP}, new byte[] {100, 100});
        assertTrue(StatusEffects.hasStatus(hero.statuses, StatusEffects.SLEEP));
        for (int round = 1; round <= 3; round++) {
            // Each round takes 8 from 80 HP, a tenth of the maximum; after three rounds 80 - 24 =
            // 56.
            assertEquals(8, StatusEffects.applyPoison(hero));
            StatusEffects.tickStatuses(hero.statuses, round);
            // Sleep lasts through round 1 only; poison lasts through round 3.
            assertEquals(round < 2, StatusEffects.hasStatus(hero.statuses, StatusEffects.SLEEP));
        }
        assertEquals(56, hero.data.currentHp());
        assertFalse(StatusEffects.hasStatus(hero.statuses, StatusEffects.POISON));
        assertEquals(0, StatusEffects.applyPoison(hero));

        StatusEffects.applyEffect(hero, null, null, new int[] {StatusEffects.POISON}, new byte[] {100});
        hero.data.setCurrentHp(3);
        // With 3 HP left, poison still reports its full 8 and HP stops at 0, so the amount does
        // not depend on current HP.
        assertEquals(8, StatusEffects.applyPoison(hero));
        assertEquals(0, hero.data.currentHp());
        assertEquals(0, hero.statuses.size()); // a fallen unit loses its statuses
    }

    @Test
    public void statusSkillMarksImmuneWhenNothingTakesHold() {
        BattleUnit mage = member(102);
        mage.actionType = 1;
        mage.actionId = 4; // sleep on all enemies, 60 percent, power 0
        TargetSelector selector = new TargetSelector();
        int immune = 0;
        for (int i = 0; i < 500; i++) {
            // A new bat on every try, so a sleep from an earlier try cannot count.
            BattleUnit bat = enemy(202);
            selector.setPair(mage, bat);
            // Power 0 means the skill deals no damage; only its status is rolled.
            assertEquals(0, selector.damage());
            selector.applyAttack(mage, bat);
            // TargetSelector.missed is a static flag, set when the status did not take hold.
            assertEquals(TargetSelector.missed, !StatusEffects.hasStatus(bat.statuses, StatusEffects.SLEEP));
            if (TargetSelector.missed) {
                immune++;
            }
        }
        // A 60 percent hit rate leaves about 200 of 500 bats unaffected.
        assertTrue("immune " + immune, immune > 140 && immune < 260); // 40 percent
    }
}
