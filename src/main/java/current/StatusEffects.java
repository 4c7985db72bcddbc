/*
 * Tracks the timed statuses of battle units in a per-unit Vector. applyEffect cures and inflicts
 * statuses by percent rolls, and applyPoison deals the end-of-turn poison damage. tickStatuses
 * counts each status's rounds and removes it when its time is up. A status is stamped with its
 * first round only on the first tick after it is added or inflicted again.
 */
package current;

import java.util.Vector;

import unnamed.BattleUnit;
import unnamed.Config;

/**
 * A status on a battle unit, kept in BattleUnit.statuses (which may be null while the unit has
 * none). There are two:
 * <ul>
 * <li>1 sleep: the unit cannot act (BattleScreen tests hasStatus(statuses, SLEEP)); icon frame 0;
 * lasts 2 rounds;</li>
 * <li>2 poison: the unit loses a tenth of its maximum HP, at least 1, at the end of each of its
 * turns; icon frame 1; lasts 3 rounds.</li>
 * </ul>
 * A status lasts from the round of its first tick (the end of the unit's first turn after it took
 * hold) until the tick of the last round it covers. A unit brought to 0 HP loses its statuses.
 */
public class StatusEffects {
    public static final int SLEEP = 1, POISON = 2;

    public int id;
    /** Frame of /images/system/state_icon.png, -1 for none. */
    public int frame;
    private int rounds;
    private int firstRound = -1;

    /**
     * The frame is id - 1, so sleep shows frame 0 and poison frame 1; any id other than SLEEP
     * lasts 3 rounds.
     */
    private StatusEffects(int id) {
        this.id = id;
        frame = id - 1;
        rounds = id == SLEEP ? 2 : 3;
    }

    public static boolean hasStatus(Vector statuses, int id) {
        return find(statuses, id) != null;
    }

    /**
     * Cures each status of cureIds and then inflicts each of addIds, each when a roll of 0..99
     * falls below its rate in percent (the rate at the same index). Either list may be null.
     * Inflicting a status the unit already has starts its time again.
     */
    public static void applyEffect(BattleUnit unit, int[] cureIds, byte[] cureRates, int[] addIds, byte[] addRates) {
        // Cures run before inflictions, so a call that both cures and inflicts one status leaves
        // it in place whenever the inflict roll succeeds.
        if (cureIds != null && unit.statuses != null) {
            for (int i = 0; i < cureIds.length; i++) {
                StatusEffects status = find(unit.statuses, cureIds[i]);
                if (status != null && roll(cureRates, i)) {
                    unit.statuses.removeElement(status);
                }
            }
        }
        if (addIds != null) {
            for (int i = 0; i < addIds.length; i++) {
                if (roll(addRates, i)) {
                    // The Vector is created only when a status actually takes hold.
                    if (unit.statuses == null) {
                        unit.statuses = new Vector();
                    }
                    StatusEffects status = find(unit.statuses, addIds[i]);
                    if (status == null) {
                        unit.statuses.addElement(new StatusEffects(addIds[i]));
                    } else {
                        // Resetting firstRound makes the next tick count this status from round
                        // one again.
                        status.firstRound = -1;
                    }
                }
            }
        }
    }

    /**
     * Applies the end-of-turn effect of the unit's statuses (poison) to its HP and returns the HP
     * lost, 0 for none.
     */
    public static int applyPoison(BattleUnit unit) {
        CharacterData data = unit.data;
        if (!hasStatus(unit.statuses, POISON) || data.currentHp() <= 0) {
            return 0;
        }
        // Example: maxHp 35 loses 35 / 10 = 3 per turn, while maxHp 5 gives 0, which is raised to
        // 1. HP never goes below 0.
        int damage = Math.max(data.maxHp() / 10, 1);
        data.setCurrentHp(Math.max(data.currentHp() - damage, 0));
        if (data.currentHp() == 0) {
            // A poisoned unit that dies here loses every status, the poison included.
            unit.statuses.removeAllElements();
        }
        return damage;
    }

    /** Called at the end of each turn of a unit: drops the statuses whose time is up. */
    public static void tickStatuses(Vector statuses, int roundCount) {
        if (statuses == null) {
            return;
        }
        // Walks backwards so that removing an element does not skip the one after it.
        for (int i = statuses.size() - 1; i >= 0; i--) {
            StatusEffects status = (StatusEffects) statuses.elementAt(i);
            if (status.firstRound < 0) {
                status.firstRound = roundCount;
            }
            // Rounds count inclusively. Sleep stamped at round 4 stays after that tick (1 round)
            // and goes at round 5 (2 rounds); poison stamped at round 4 goes at round 6.
            if (roundCount - status.firstRound + 1 >= status.rounds) {
                statuses.removeElementAt(i);
            }
        }
    }

    private static StatusEffects find(Vector statuses, int id) {
        if (statuses != null) {
            for (int i = 0; i < statuses.size(); i++) {
                StatusEffects status = (StatusEffects) statuses.elementAt(i);
                if (status.id == id) {
                    return status;
                }
            }
        }
        return null;
    }

    private static boolean roll(byte[] rates, int index) {
        // ">>> 16" leaves 0 to 65535, so the remainder is 0 to 99. A rate of 100 or more always
        // succeeds, and a rate of 0 never does.
        return (Config.random.nextInt() >>> 16) % 100 < rates[index];
    }
}
