/*
 * Starts a new game, replaces the current map's encounter table so that walking can only meet
 * encounter 3, and paces left and right until that battle opens and reaches its command menu. Both
 * tests share this one static battle. One test plays an effect animation directly on two party
 * sprites and checks how long it runs and that it releases the sprite attached to the target. The
 * other drives the battle with FIRE until it ends and checks the party, stat and item changes made
 * by the scripted rounds. The animation test clears the sprite flags it sets, because the same
 * units go on fighting in the other test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import current.CharacterData;
import current.RPGMIDlet;

/**
 * Effect animations and the scripted events of encounter 3, in a battle met on the first map
 * after a new game.
 */
public class BattleAnimationTest {
    private static BattleScreen battle;

    @BeforeClass
    public static void meetEventBattle() throws Exception {
        Emulator.startNewGame();
        // every encounter of the map is encounter 3 from now on
        MapState map = GameScreen.instance.mapState;
        // All three arrays get exactly one entry, so they keep the same length.
        map.encounterIds = new int[] {3};
        map.encounterWeights = new int[] {100};
        map.requiredFlags = new int[] {-1};
        // Four LEFT presses then four RIGHT presses (i % 8 < 4) keep the player pacing near the
        // start, for at most 60 steps.
        for (int i = 0; i < 60 && BattleScreen.instance == null; i++) {
            Emulator.press(i % 8 < 4 ? Emulator.LEFT : Emulator.RIGHT);
        }
        battle = BattleScreen.instance;
        assertNotNull(battle);
        // Polls up to 10 s (100 × 100 ms) for screenState 1, the open command menu; unlike
        // BattleTest.waitFor, it does not assert when time runs out.
        for (int i = 0; i < 100 && battle.screenState != 1; i++) {
            Emulator.sleep(100);
        }
    }

    @Test
    public void itemAnimationPlaysUntilItsLastTimelineEnds() {
        // animation 9: a sparkle on the user for 380 ms, from 300 ms a heal light on the target
        // for 560 ms
        EffectAnimation animation = EffectAnimation.load(9);
        Sprite2 user = battle.playerUnits[0].sprite;
        Sprite2 target = battle.playerUnits[1].sprite;
        // The flags and the attached sprite mark which sprite acts and which one is hit while the
        // animation's timelines play.
        user.acting = true;
        target.targeted = true;
        target.hit = true;
        target.attach(Sprite2.loadDefault(90));
        animation.setActors(new Sprite2[] {user, target});
        // play blocks until the animation ends, so wall-clock time around it measures the whole
        // run.
        long start = System.currentTimeMillis();
        animation.play(RPGMIDlet.instance.display, battle.graphics, battle);
        long took = System.currentTimeMillis() - start;
        user.acting = false;
        target.targeted = false;
        target.hit = false;
        // The last timeline ends at 300 + 560 = 860 ms, so frameTime must reach that; the 1400
        // ceiling allows for late frames without letting a stuck animation pass.
        assertTrue(animation.frameTime >= 860 && animation.frameTime < 1400);
        assertTrue(took >= 860);
        // The sprite attached before play must be detached once the animation is done.
        assertNull(target.linked);
    }

    @Test
    public void eventsActAtTheirRoundsAndEndTheBattleInRoundSix() throws Exception {
        long start = System.currentTimeMillis();
        // Ends when BattleScreen.instance no longer points at this battle, or after 3 minutes.
        while (BattleScreen.instance == battle && System.currentTimeMillis() - start < 180000) {
            if (battle.screenState == 1) {
                Emulator.press(Emulator.FIRE); // attack with every member
            } else {
                Emulator.sleep(50);
            }
        }
        assertNull(BattleScreen.instance);
        assertEquals(6, battle.roundCount);
        assertTrue(battle.redrawPending); // ended as a win, back on the map
        assertEquals(103, battle.playerUnits[0].data.id); // round 4: 卡特 takes 雷恩's place
        assertTrue(RPGMIDlet.instance.config.findById(101).actionNames().contains("2")); // round 2
        // round 2: 雷恩's pending drop, a 護身符, is in the bag once (the battle ends without rewards)
        assertEquals(1, MenuTest.count(1202));
        assertEquals(0, RPGMIDlet.instance.config.findById(101).pendingDrop()[0]);
        // round 1: 雷恩's defense +5 and the enemy's +4; round 2: the enemy's attack -3; each
        // change stays with its own stat
        CharacterData hero = RPGMIDlet.instance.config.findById(101);
        // A fresh Config holds the shipped stats, which are the base for measuring the battle's
        // changes.
        CharacterData base = new current.Config().findById(101);
        assertEquals(base.defense() + 5, hero.defense());
        assertEquals(base.attack(), hero.attack());
        assertEquals(base.speed(), hero.speed());
        CharacterData enemy = battle.enemyUnits[0].data; // 203: defense 10, attack 24, speed 8
        // 10 + 4 = 14 defense and 24 - 3 = 21 attack; speed keeps its 8.
        assertEquals(14, enemy.defense());
        assertEquals(21, enemy.attack());
        assertEquals(8, enemy.speed());
    }
}
