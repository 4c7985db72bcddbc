/*
 * Resolves one battle action against one target in two calls. setPair rolls the outcome and,
 * except for revivals, which it applies on the spot, parks it in pending under the target.
 * applyAttack later takes that entry back out, writes HP, MP and statuses, and drops it. Both
 * calls first go through use, which caches the attacker's skill or item and forgets every parked
 * outcome once the attacker or its action changes, so pairs must be applied before the next unit's
 * action is rolled. hit, critical and damage are shared fields that every roll overwrites, so the
 * getters report only the latest pair.
 */
package unnamed;

import current.CharacterData;
import current.ItemData;
import current.RPGMIDlet;
import current.SkillData;
import current.StatusEffects;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The battle rules. setPair rolls what the action of one unit does to one target (hit, critical,
 * damage), and applyAttack later applies that outcome; BattleScreen shows the numbers in between.
 * The action is the attacker's: actionType 0 (plain attack) and 1 (skill) use the skill
 * actionId, 2 the item actionId.
 * <p>
 * Target types (skills and items): 1 one member, 2 all members, 3 one fallen member, 4 all
 * members, fallen ones too, 5 one enemy, 6 all enemies, 7 the member itself, 8 the enemy itself.
 * An action on the other side (BattleUnit.side()) is hostile, on its own side
 * friendly.
 * <ul>
 * <li>Hit: hostile plain attacks hit when a roll of 0..99 is below 85 + accuracy - evasion;
 * everything else hits.</li>
 * <li>Critical: a hostile plain attack that hits is critical when a roll of 0..99 is below the
 * attacker's luck, and then does double damage.</li>
 * <li>Damage: power percent of the attacker's attack (plain attacks) or magic (skills), less half
 * the target's defense (plain attacks) or wisdom (skills), then varied by up to 12 percent either
 * way, at least 1; 0 for a skill of power 0. Friendly skills heal the varied amount instead, shown
 * as a negative damage. Items heal primaryValue HP (or, with none, show the MP they restore) and
 * restore secondaryValue MP on friends, and deal primaryValue to foes.</li>
 * <li>Revival: types 3 and 4 take effect in setPair already, because BattleScreen only refreshes
 * their targets afterwards: fallen members come back with the amount as HP, the others of type 4
 * are healed by it.</li>
 * <li>Statuses: a skill inflicts its statuses on a target still standing, each with its own
 * chance; an item cures its statuses.</li>
 * </ul>
 */
public class TargetSelector {
    /** Whether the last applyAttack tried to inflict statuses and none took hold (immune). */
    public static boolean missed;

    /**
     * These three identify the cached action; use compares against them to decide whether skill,
     * item and pending still hold.
     */
    private BattleUnit attacker;
    private int actionType;
    private int actionId;
    /** The attacker's skill (actionType 0 and 1) or item (2). */
    private SkillData skill;
    private ItemData item;
    private boolean hit;
    private boolean critical;
    private int damage;
    /** Outcomes rolled by setPair and not applied yet: target -> int[]{damage, critical}. */
    private Hashtable pending = new Hashtable();

    /** Rolls the outcome of the attacker's action on the target. */
    public void setPair(BattleUnit attacker, BattleUnit target) {
        use(attacker);
        roll(target);
        // An item carries its own target type; otherwise the skill decides, also for a plain
        // attack (actionType 0).
        int type = item != null ? item.targetType : skill.targetType;
        if (type == 3 || type == 4) {
            // Revival heals by a positive amount: the item's primaryValue, or the negated damage
            // of a skill, which roll made negative for a friend; e.g. damage -30 revives with 30
            // HP. Nothing is parked, so a later applyAttack on this target rolls afresh.
            revive(target.data, item != null ? item.primaryValue : -damage);
        } else {
            // Kept per target, so each target of one action keeps its own roll; a second setPair
            // on the same target replaces the first.
            pending.put(target, new int[] {damage, critical ? 1 : 0});
        }
    }

    public boolean canHit() {
        return hit;
    }

    public boolean isCritical() {
        return critical;
    }

    /** The damage of the last pair rolled or applied; negative for healing. */
    public int damage() {
        return damage;
    }

    /**
     * Applies the outcome setPair rolled for this target, or rolls a new one when there is none,
     * and sets missed.
     */
    public void applyAttack(BattleUnit attacker, BattleUnit target) {
        use(attacker);
        int[] outcome = (int[]) pending.get(target);
        if (outcome == null) {
            roll(target);
        } else {
            pending.remove(target);
            damage = outcome[0];
            critical = outcome[1] == 1;
        }
        missed = false;
        CharacterData data = target.data;
        boolean friendly = attacker.side() == target.side();
        // an item's shown damage may be the MP it restores, so its HP change is taken from the item
        int loss = item != null && friendly ? -item.primaryValue : damage;
        // Clamped to 0..maxHp: 30 of 50 HP healed by 40 (loss -40) gives min(max(70, 0), 50) = 50,
        // and a 45 hit on 30 HP leaves 0.
        data.setCurrentHp(Math.min(Math.max(data.currentHp() - loss, 0), data.maxHp()));
        if (item != null) {
            if (friendly) {
                data.setCurrentMp(Math.min(data.currentMp() + item.secondaryValue, data.maxMp()));
            }
            if (item.cureIds != null) {
                // allOf gives each cured status a rate of 100, so every listed status is treated.
                StatusEffects.applyEffect(target, item.cureIds, allOf(item.cureIds.length), null, null);
            }
        } else {
            // Statuses are only tried on a target that survived this hit.
            if (data.currentHp() > 0 && skill.statusIds.length > 0) {
                // Assumed missed until some status shows on the target after its attempt; a status
                // it already had also counts, since only presence is checked.
                missed = true;
                for (int i = 0; i < skill.statusIds.length; i++) {
                    StatusEffects.applyEffect(target, null, null, new int[] {skill.statusIds[i]}, new byte[] {skill.statusRates[i]});
                    if (StatusEffects.hasStatus(target.statuses, skill.statusIds[i])) {
                        missed = false;
                    }
                }
            }
        }
        // A target left at 0 HP loses every status it carried.
        if (data.currentHp() == 0 && target.statuses != null) {
            target.statuses.removeAllElements();
        }
    }

    /**
     * Decides an escape, the party's or an enemy's: it succeeds when a roll of 0..99 is below 50
     * plus the standing members' mean speed less the standing enemies' mean speed, kept within
     * 10..90.
     */
    public static boolean escapeSucceeds(BattleUnit[] players, BattleUnit[] enemies) {
        // Example: a mean member speed of 20 against an enemy mean of 35 gives 50 + 20 - 35 = 35.
        // A gap of 40 or more either way is cut to 90 or 10, so an escape never succeeds or fails
        // for certain.
        int chance = 50 + meanSpeed(players) - meanSpeed(enemies);
        chance = Math.min(Math.max(chance, 10), 90);
        return percent(chance);
    }

    /**
     * Raises the member's level while its experience reaches the next level and the level cap
     * allows, adding the growth to its stats and the skills of the new level, and adds the
     * messages: the name with upgradeLabel, each stat gained with its statBonusLabels entry, each
     * skill learned with learnedLabel. The first level-up message of a battle becomes
     * BattleScreen's levelUpIndex, where the level-up tune plays.
     */
    public static void applyLevelUp(CharacterData data, Vector messages) {
        String[] labels = TextStrings.statBonusLabels();
        // Loops so that one large experience gain can raise several levels, each with its own
        // messages; maxLevel stops it even with experience left over.
        while (data.level() < data.maxLevel() && data.exp() >= data.nextLevelExp()) {
            data.setLevel(data.level() + 1);
            // Outside a battle nothing is recorded, and inside one only while levelUpIndex is
            // still 0, so later level-ups keep the first index.
            if (BattleScreen.instance != null && BattleScreen.instance.levelUpIndex == 0) {
                BattleScreen.instance.levelUpIndex = messages.size();
            }
            messages.addElement(data.name + " " + TextStrings.upgradeLabel());
            // Read before addBonuses: a fallen member gets the higher maximums but stays at 0 HP,
            // and its current HP and MP are not raised by the growth.
            boolean standing = data.currentHp() > 0;
            data.addBonuses(data.growth, 1);
            if (standing) {
                data.setCurrentHp(data.currentHp() + data.growth[CharacterData.MAX_HP]);
                data.setCurrentMp(data.currentMp() + data.growth[CharacterData.MAX_MP]);
            }
            // growth is read by label index, so statBonusLabels must follow the stat order of
            // growth.
            for (int i = 0; i < labels.length; i++) {
                if (data.growth[i] != 0) {
                    messages.addElement(labels[i] + data.growth[i]);
                }
            }
            for (int i = 0; i < data.learnLevels.length; i++) {
                // actionNames holds skill ids as decimal strings, so the id is turned into one
                // before the duplicate check and the add.
                String skillId = String.valueOf(data.learnSkills[i]);
                if (data.learnLevels[i] == data.level() && !data.actionNames().contains(skillId)) {
                    data.actionNames().addElement(skillId);
                    messages.addElement(data.name + " " + TextStrings.learnedLabel() + " " + new SkillData(data.learnSkills[i]).name);
                }
            }
        }
    }

    /**
     * Makes the attacker's action the current one. A new attacker or action forgets the outcomes
     * not applied yet.
     */
    private void use(BattleUnit attacker) {
        // The attacker is compared by reference, and the same unit picking another skill or item
        // counts as a change too and clears pending.
        if (attacker != this.attacker || attacker.actionType != actionType || attacker.actionId != actionId) {
            pending.clear();
            this.attacker = attacker;
            actionType = attacker.actionType;
            actionId = attacker.actionId;
            if (actionType == 2) {
                // Only items come from the inventory; a plain attack loads a SkillData as well,
                // whose power and targetType roll and setPair use.
                item = RPGMIDlet.instance.items.getItem(actionId);
                skill = null;
            } else {
                skill = new SkillData(actionId);
                item = null;
            }
        }
    }

    /** Rolls hit, critical and damage of the current action on the target into the fields. */
    private void roll(BattleUnit target) {
        CharacterData user = attacker.data;
        CharacterData foe = target.data;
        boolean hostile = attacker.side() != target.side();
        hit = true;
        critical = false;
        // Items skip hit, critical and variance: foes take primaryValue, and friends see
        // primaryValue negated, or secondaryValue for an item without an HP value.
        if (item != null) {
            if (hostile) {
                damage = item.primaryValue;
            } else {
                damage = -(item.primaryValue != 0 ? item.primaryValue : item.secondaryValue);
            }
            return;
        }
        boolean plain = actionType == 0;
        // Integer percent: attack 40 with power 150 gives 40 * 150 / 100 = 60.
        int amount = (plain ? user.attack() : user.magic()) * skill.power / 100;
        if (hostile) {
            if (plain) {
                hit = percent(85 + user.accuracy() - foe.evasion());
                critical = hit && percent(user.luck());
            }
            // Continuing against defense 30: 60 - 30 / 2 = 45. Friendly actions skip this step and
            // the hit and critical rolls.
            amount -= (plain ? foe.defense() : foe.wisdom()) / 2;
        }
        if (skill.power != 0) {
            // The unsigned shift yields 0..65535, so the remainder is 0..24 and the factor -12..12
            // percent. With 45 and -12 the result is 45 + (-540 / 100) = 45 - 5 = 40, since Java
            // division truncates toward zero. The floor of 1 then also catches amounts that
            // defense drove to zero or below.
            amount += amount * ((Config.random.nextInt() >>> 16) % 25 - 12) / 100;
            amount = Math.max(amount, 1);
        } else {
            amount = 0;
        }
        // Doubling comes after the variance and the floor, so a critical does at least 2.
        if (critical) {
            amount *= 2;
        }
        // Friendly results are negated, so healing shows as negative damage.
        damage = hostile ? amount : -amount;
    }

    /** Heals a member by amount, bringing a fallen one back with amount HP. */
    private static void revive(CharacterData data, int amount) {
        // HP is capped at maxHp only; a fallen member at 0 HP ends at the amount, which is how it
        // comes back.
        data.setCurrentHp(Math.min(data.currentHp() + amount, data.maxHp()));
    }

    private static int meanSpeed(BattleUnit[] units) {
        int sum = 0;
        int count = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i].data.currentHp() > 0) {
                sum += units[i].data.speed();
                count++;
            }
        }
        // Integer mean of the standing units only, e.g. speeds 10 and 15 give 12; a side with no
        // one standing counts as 0.
        return count == 0 ? 0 : sum / count;
    }

    private static boolean percent(int chance) {
        // The same unsigned draw as the variance, taken to 0..99, so a chance of 0 or less never
        // succeeds and one of 100 or more always does.
        return (Config.random.nextInt() >>> 16) % 100 < chance;
    }

    private static byte[] allOf(int count) {
        // Used for cures: one rate of 100 per cured status id.
        byte[] rates = new byte[count];
        for (int i = 0; i < count; i++) {
            rates[i] = 100;
        }
        return rates;
    }
}
