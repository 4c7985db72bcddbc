/*
 * Plays whole battles through key presses, as a player would. Emulator.start runs once per class,
 * so each test begins wherever the previous one left the game; onMap only presses through the
 * title when no map is showing. walkIntoBattle seeds the battle's random source, paces until a
 * battle opens and waits for its command menu (screenState 1). The helpers then move the command
 * cursor relative to attack. Tests wait for screenState 2 while a round plays, 3 after a win and 4
 * after a loss, then check experience, items, music and where the game returns to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import current.CharacterData;
import current.StatusEffects;
import current.RPGMIDlet;

/**
 * Random battles on the first map, played through the program's keys: won, lost and fled. The
 * battle's random source is seeded before walking, and its first draw picks the encounter: seed 2
 * the single slime (encounter 1), seed 5 the three bats (encounter 2).
 */
public class BattleTest {
    /**
     * Seeds handed to Config.random.setSeed so the first draw picks a known encounter.
     */
    private static final long ONE_ENEMY = 2;
    private static final long THREE_ENEMIES = 5;
    /**
     * The item id of the herb, used both to add herbs and to count them.
     */
    private static final int HERB = 1;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
    }

    // From the title, or the map, to the map of a game
    private static void onMap() throws Exception {
        // Presses FIRE every 500 ms, for at most 20 s, until a map is up; when a game is already
        // running, the loop body never runs.
        for (int i = 0; i < 40 && GameScreen.instance == null; i++) {
            Emulator.press(Emulator.FIRE);
            Emulator.sleep(500);
        }
        assertNotNull("a new game starts", GameScreen.instance);
        Emulator.sleep(1000);
    }

    // Walks up and down until the seeded encounter has loaded and its command menu is open
    private static BattleScreen walkIntoBattle(long seed) throws Exception {
        Config.random.setSeed(seed);
        for (int i = 0; i < 60 && BattleScreen.instance == null; i++) {
            // Alternating UP and DOWN keeps the player on the same two tiles, for at most 60
            // steps.
            Emulator.press(i % 2 == 0 ? Emulator.UP : Emulator.DOWN);
        }
        BattleScreen battle = BattleScreen.instance;
        assertNotNull("a battle starts after some steps", battle);
        waitFor(battle, 1, 20);
        // The last walking press may reach the battle, which then drops keys for three frames
        Emulator.sleep(300);
        return battle;
    }

    private static void waitFor(BattleScreen battle, int screenState, int seconds) throws Exception {
        // Polls every 100 ms, seconds × 10 times, then asserts the state was reached.
        for (int i = 0; i < seconds * 10 && battle.screenState != screenState; i++) {
            Emulator.sleep(100);
        }
        assertEquals(screenState, battle.screenState);
    }

    // Auto battle: the command left of attack repeats each member's attack every round
    private static void autoBattle() throws Exception {
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
    }

    // Flee is two to the left of attack; a failed try lets the enemies act, then the menu opens
    private static void flee(BattleScreen battle) throws Exception {
        // Tries to flee up to 10 times; after each failed try it waits up to 20 s for the menu to
        // come back before pressing again.
        for (int i = 0; i < 10 && BattleScreen.instance != null; i++) {
            Emulator.press(Emulator.LEFT, 2);
            Emulator.press(Emulator.FIRE);
            for (int j = 0; j < 200 && BattleScreen.instance != null && battle.screenState != 1; j++) {
                Emulator.sleep(100);
            }
        }
    }

    // A plain attack, then its target
    private static void attack() throws Exception {
        // The first FIRE chooses attack and the second confirms the first target offered.
        Emulator.press(Emulator.FIRE, 2);
    }

    // The item command two to the right of attack: the first item of the list, a herb, on the first member
    private static void useHerb() throws Exception {
        Emulator.press(Emulator.RIGHT, 2);
        // FIRE three times: the item command, the first item, then the first member as its target.
        Emulator.press(Emulator.FIRE, 3);
    }

    private static CharacterData member(int i) {
        return (CharacterData) RPGMIDlet.instance.config.party.elementAt(i);
    }

    @Test
    public void wonBattleGivesExperienceAndReturnsToTheMapMusic() throws Exception {
        onMap();
        int exp = member(0).exp();
        BattleScreen battle = walkIntoBattle(ONE_ENEMY);
        assertEquals(1, battle.enemyCount);
        // Map music is released while the battle runs and must be started again afterwards.
        assertNull("the map music stops for the battle", MapState.player);
        autoBattle();
        // Up to 90 s for auto battle to finish off the slime.
        waitFor(battle, 3, 90);
        assertEquals(2, battle.enemyUnits[0].state());
        // any key shows the next victory message; past the last one the map comes back
        for (int i = 0; i < 30 && BattleScreen.instance != null; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertNull(BattleScreen.instance);
        assertTrue(member(0).exp() > exp);
        assertNotNull(GameScreen.instance);
        // Back on the map, a new player is playing the map music.
        assertEquals(Player.STARTED, MapState.player.getState());
    }

    @Test
    public void lostBattleShowsGameOverThenTheTitle() throws Exception {
        onMap();
        Vector party = RPGMIDlet.instance.config.party;
        for (int i = 0; i < party.size(); i++) {
            // Every member at 1 HP, so the three bats win.
            member(i).setCurrentHp(1);
        }
        BattleScreen battle = walkIntoBattle(THREE_ENEMIES);
        assertEquals(3, battle.enemyCount);
        autoBattle();
        waitFor(battle, 4, 90);
        // the screen darkens, then the game over screen waits for a key and leaves for the title
        for (int i = 0; i < 50 && BattleScreen.instance != null; i++) {
            Emulator.sleep(100);
        }
        assertNull(BattleScreen.instance);
        // Unlike a win or an escape, a loss leaves redrawPending false, because the game leaves
        // the map.
        assertFalse(battle.redrawPending);
        assertNotNull("the game over screen is up", GameScreen.instance);
        // the screen first waits for the keys to be released, so a press may come too early
        for (int i = 0; i < 30 && GameScreen.instance != null; i++) {
            Emulator.press(Emulator.FIRE);
            Emulator.sleep(500);
        }
        assertNull("back at the title", GameScreen.instance);
        // Going back to the title leaves the party's HP as the battle left it.
        assertEquals(1, member(0).currentHp());
    }

    @Test
    public void fleeingEndsTheBattleWithoutRewards() throws Exception {
        onMap();
        int exp = member(0).exp();
        BattleScreen battle = walkIntoBattle(THREE_ENEMIES);
        flee(battle);
        assertNull(BattleScreen.instance);
        assertTrue(battle.redrawPending);
        assertNotNull(GameScreen.instance);
        assertEquals(exp, member(0).exp());
    }

    @Test
    public void anItemIsSpentOnlyByACommandCarriedOut() throws Exception {
        onMap();
        Vector party = RPGMIDlet.instance.config.party;
        for (int i = 0; i < party.size(); i++) {
            // Full HP, so three bats cannot end the battle before the checks are done.
            member(i).setCurrentHp(member(i).maxHp());
        }
        RPGMIDlet.instance.items.addItem(HERB, 5);
        BattleScreen battle = walkIntoBattle(THREE_ENEMIES);
        // round 1: 雷恩 takes a herb and 莉莉 attacks; during the round 雷恩 falls asleep
        useHerb();
        attack();
        waitFor(battle, 2, 5);
        // Gives the round time to start before sleep is forced on the first member.
        Emulator.sleep(300);
        StatusEffects.applyEffect(battle.playerUnits[0], null, null, new int[] {StatusEffects.SLEEP}, new byte[] {100});
        // round 2: the menu passes the sleeping 雷恩 by, and his herb command of round 1 costs nothing
        waitFor(battle, 1, 60);
        // With the first member asleep, the menu starts at the second member.
        assertEquals(1, battle.activeIndex);
        int herbs = MenuTest.count(HERB);
        attack();
        waitFor(battle, 1, 60);
        // The round just played spends no herb.
        assertEquals(herbs, MenuTest.count(HERB));
        // Plays up to three more rounds until the menu reaches the first member again, which means
        // he has woken up.
        for (int i = 0; i < 3 && battle.activeIndex != 0; i++) {
            attack();
            waitFor(battle, 1, 60);
        }
        // awake: 雷恩 takes a herb, then 莉莉 chooses to flee for both, and the herb goes back
        herbs = MenuTest.count(HERB);
        useHerb();
        // Choosing the item takes a herb from the bag at once, before the round plays.
        assertEquals(herbs - 1, MenuTest.count(HERB));
        flee(battle);
        assertNull(BattleScreen.instance);
        // Fleeing returns the herb of the command that was never carried out.
        assertEquals(herbs, MenuTest.count(HERB));
    }
}
