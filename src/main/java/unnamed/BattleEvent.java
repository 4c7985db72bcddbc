/*
 * Turns an encounter's event data into BattleEvents and answers, whenever the battle asks, whether
 * an event's condition has been met. readEvents builds each event and its EventActions from one
 * stream and gives them the BattleScreen, whose roundCount and unit arrays conditionHolds reads
 * live. isReady keeps the first true answer in started, so the event keeps offering its actions
 * after the condition stops holding, until the event step clears active.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A scripted event of an encounter: a condition, and the actions BattleScreen's event step runs
 * in order once the condition has held. Events are checked at the start of every round and after
 * every unit's turn. Round 0 is the opening pass before the first command menu, round 1 begins
 * when the first commands are chosen.
 *
 * Read by readEvents from the encounter's data (BattleLoader.loadEvents). Layout in read order: a
 * byte count of events, then per event: the condition (byte), its subject (short), its value
 * (short), a byte count of actions and the actions (see EventAction). Conditions: 0 the round has
 * reached value; 1 the party member whose character id is subject has at most value percent of
 * his HP; 2 the enemy at index subject has at most value percent of its HP.
 */
public final class BattleEvent {
    static final int ROUND = 0;
    static final int MEMBER_HP = 1;
    static final int ENEMY_HP = 2;

    public Vector actions = new Vector();
    // Cleared by the event step once none of the actions is ready any more
    public boolean active = true;

    private int condition;
    private int subject;
    private int value;
    private boolean started;
    /**
     * The battle that conditions are checked against; only readEvents sets it.
     */
    private BattleScreen owner;

    // Reads an encounter's events; a read error prints and keeps the events read before it.
    public static Vector readEvents(DataInputStream in, BattleScreen owner) {
        Vector events = new Vector();
        try {
            // An event is added only after all its actions are read, so a read error drops the
            // event it broke off in.
            int count = in.readByte();
            for (int i = 0; i < count; i++) {
                BattleEvent event = new BattleEvent();
                event.owner = owner;
                event.condition = in.readByte();
                event.subject = in.readShort();
                event.value = in.readShort();
                int actionCount = in.readByte();
                for (int j = 0; j < actionCount; j++) {
                    event.actions.addElement(new EventAction(in, event, owner));
                }
                events.addElement(event);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * True while any event can still run actions; an empty list gives false.
     */
    public static boolean hasActive(Vector events) {
        for (int i = 0; i < events.size(); i++) {
            if (((BattleEvent) events.elementAt(i)).active) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once its condition has held, an active event stays ready, so actions held back by a wait
     * still run after the condition has passed.
     */
    public boolean isReady() {
        if (active && !started) {
            // started only ever goes from false to true, here; once it is set, the condition is
            // not checked again.
            started = conditionHolds();
        }
        return active && started;
    }

    private boolean conditionHolds() {
        switch (condition) {
            case ROUND:
                return owner.roundCount >= value;
            case MEMBER_HP:
                for (int i = 0; i < owner.playerCount; i++) {
                    // Matches by character id rather than slot, so the condition follows the
                    // member wherever he stands; a member not in the party makes it false.
                    if (owner.playerUnits[i].data.id == subject) {
                        return hpAtMost(owner.playerUnits[i], value);
                    }
                }
                return false;
            case ENEMY_HP:
                // An index at or past the enemy count is never met, rather than read out of range.
                return subject < owner.enemyCount && hpAtMost(owner.enemyUnits[subject], value);
            default:
                return false;
        }
    }

    private static boolean hpAtMost(BattleUnit unit, int percent) {
        // Cross-multiplies instead of rounding a percentage: maxHp 200, hp 50, percent 25 gives
        // 5000 <= 5000, so it holds; hp 51 gives 5100 and it does not.
        return unit.data.currentHp() * 100 <= unit.maxHp() * percent;
    }
}
