/*
 * Holds one character's data as read from its resource file, along with the stats that battles and
 * menus read and change through plain getters and setters. Config and BattleScreen fill the fields
 * in the order the layout gives. After that, equipment and level-up growth change the stats only
 * through addBonuses, which keeps current HP and MP within their new maxima. Enemy-only and
 * member-only fields share this one class. Members read by Config leave the drop arrays null and
 * the action weights empty.
 */
package current;

import java.util.Vector;

/**
 * One character of a battle: a party member or an enemy. Both are read from "/text/" plus the
 * character's id in the same layout; enemies by BattleScreen.loadCharacter, party members by
 * Config, which reads a member part after it. The shared layout, all ints unless noted:
 * <pre>
 *   type            the character's body sprite, a /file/newsprite/ id
 *   hitSpriteId     the newsprite attached to the character when it is hit
 *   name            UTF
 *   level           level()
 *   maxHp           maximum HP
 *   currentHp
 *   maxMp
 *   currentMp
 *   magic           magic attack: skill damage and healing
 *   defense         lowers the damage of plain attacks
 *   attack          plain attack damage
 *   speed           turn order
 *   evasion         lowers the hit chance of plain attacks aimed at it
 *   accuracy        raises the hit chance of its plain attacks
 *   rewardGold      gold an enemy gives when defeated (rewardGold())
 *   maxLevel        the level cap, maxLevel()
 *   luck            chance in percent that its plain attack is critical
 *   wisdom          lowers skill damage taken
 *   exp             experience: what an enemy gives, what a member has gathered
 *   fleeChance      chance in percent that an enemy runs away instead of acting (fleeChance())
 *   3 x (action, weight)   skill ids the enemy picks from by weight; action -1 is an empty slot.
 *                   The first filled slot is the enemy's plain attack. Members have three
 *                   empty slots.
 *   DROP_SLOTS x (item id, rate, condition)   see BattleScreen's victory: rate in thousandths,
 *                   condition 0 or game switch + 1; item id 0 never drops
 *   byte n, n ints  extraValues: for members {frame shown when fallen, frame the body sprite
 *                   starts on} (battleFrames()); enemies have none
 * </pre>
 * Stats changed by equipment are kept in the fields themselves: equipping adds the item's
 * bonuses, taking it off subtracts them (addBonuses).
 */
public class CharacterData {
    /** Drop slots per enemy record. */
    public static final int DROP_SLOTS = 2;

    /**
     * Index of each stat in a bonus row (level-up growth, equipment bonuses); the same order as
     * TextStrings.statBonusLabels().
     */
    public static final int MAX_HP = 0, MAX_MP = 1, ATTACK = 2, DEFENSE = 3, SPEED = 4, WISDOM = 5,
            ACCURACY = 6, EVASION = 7, MAGIC = 8, STAT_COUNT = 9;

    /** Equipment slots: weapon, head, body, accessory, ring; the slot of an item is its category - 2. */
    public static final int EQUIP_SLOTS = 5;

    /**
     * The number after "/text/" that the record was read from; Config.findById matches on it.
     */
    public int id;
    public int type;
    public int hitSpriteId;
    public String name;
    /**
     * Parallel arrays of DROP_SLOTS entries, one per drop slot: item id, rate in thousandths and
     * condition sit at the same index. Config never fills them, so for members they stay null.
     */
    public int[] dropItems;
    public int[] dropRates;
    public int[] dropConditions;
    public int[] extraValues;

    // Member part (see Config): the portrait under /images/ (41x41 frames), the sprite shown at
    // victory, the effect animation played when the member uses an item.
    public String portraitId;
    public int spriteId;
    public int itemEffectId;
    /** Experience for the next level is expStep * level * level. */
    public int expStep;
    /** Stats gained per level, in bonus-row order. */
    public int[] growth = new int[STAT_COUNT];
    /** Skills learned on reaching a level: learnLevels[i] gives learnSkills[i]. */
    public int[] learnLevels = new int[0];
    public int[] learnSkills = new int[0];
    /** Item id worn in each slot, 0 for none. */
    public int[] equipment = new int[EQUIP_SLOTS];

    /**
     * The private stats below change only through their setters and addBonuses; each getter
     * returns its field unchanged.
     */
    private int level;
    private int maxHp;
    private int currentHp;
    private int maxMp;
    private int currentMp;
    private int magic;
    private int defense;
    private int attack;
    private int speed;
    private int evasion;
    private int accuracy;
    private int gold;
    private int maxLevel;
    private int luck;
    private int wisdom;
    private int exp;
    private int fleeChance;
    /**
     * Skill id of the plain attack: for enemies the first filled action slot, for members the
     * attack-skill int of the member part.
     */
    private int firstAction;
    /**
     * actionNames and actionWeights are handed out by reference, so callers add to and read these
     * very Vectors; Config appends a member's starting skills here.
     */
    private Vector actionNames = new Vector();
    private Vector actionWeights = new Vector();
    /**
     * Always two long: index 0 is the item id and index 1 the count. pendingDrop() returns this
     * array itself, so a write through it changes the character.
     */
    private int[] pendingDrop = new int[2];

    public int level() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int maxLevel() { return maxLevel; }
    public void setMaxLevel(int maxLevel) { this.maxLevel = maxLevel; }

    /** Maximum HP. */
    public int maxHp() { return maxHp; }
    public void setMaxHp(int maxHp) { this.maxHp = maxHp; }
    public int currentHp() { return currentHp; }
    public void setCurrentHp(int hp) { currentHp = hp; }
    public int maxMp() { return maxMp; }
    public void setMaxMp(int maxMp) { this.maxMp = maxMp; }
    public int currentMp() { return currentMp; }
    public void setCurrentMp(int mp) { currentMp = mp; }

    public int magic() { return magic; }
    public void setMagic(int magic) { this.magic = magic; }
    public int defense() { return defense; }
    public void setDefense(int defense) { this.defense = defense; }
    public int attack() { return attack; }
    public void setAttack(int attack) { this.attack = attack; }
    public int speed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }
    public int evasion() { return evasion; }
    public void setEvasion(int evasion) { this.evasion = evasion; }
    public int accuracy() { return accuracy; }
    public void setAccuracy(int accuracy) { this.accuracy = accuracy; }
    public int luck() { return luck; }
    public void setLuck(int luck) { this.luck = luck; }
    public int wisdom() { return wisdom; }
    public void setWisdom(int wisdom) { this.wisdom = wisdom; }

    /** Gold an enemy gives. */
    public int rewardGold() { return gold; }
    public void setRewardGold(int gold) { this.gold = gold; }
    /** Experience: given by an enemy, gathered by a member. */
    public int exp() { return exp; }
    public void setExp(int exp) { this.exp = exp; }
    /** Chance in percent that an enemy tries to run away in a round. */
    public int fleeChance() { return fleeChance; }
    public void setFleeChance(int fleeChance) { this.fleeChance = fleeChance; }

    /** Skill ids as decimal Strings: an enemy's action slots, a member's known skills. */
    public Vector actionNames() { return actionNames; }
    /** Integer weights parallel to an enemy's actionNames. */
    public Vector actionWeights() { return actionWeights; }
    /** The skill id of the plain attack. */
    public int defaultAction() { return firstAction; }
    public void setFirstAction(int skillId) { firstAction = skillId; }

    /** The member's battle sprite frames, see extraValues. */
    public int[] battleFrames() { return extraValues; }

    /** Whether the member takes part in battles: every member of the party does. */
    public boolean isAvailable() { return true; }

    /** {item id, count} waiting to be handed over by a battle event; id 0 for none. */
    public int[] pendingDrop() { return pendingDrop; }
    public void setPendingDrop(int itemId, int count) {
        pendingDrop[0] = itemId;
        pendingDrop[1] = count;
    }

    /**
     * Adds sign times each value of a bonus row (growth or an item's bonuses) to the stats. HP and
     * MP follow their maximum only up or down to stay within it, so putting a piece of equipment
     * on and taking it off leaves them where they were unless they were over the new maximum.
     */
    public void addBonuses(int[] bonuses, int sign) {
        // Each stat moves by sign * bonus: sign 1 to put on or grow, -1 to take off. Example:
        // maxHp 100, currentHp 100 and a ring with +20 max HP give maxHp 120 and leave currentHp
        // at 100; taking the ring off restores maxHp 100.
        maxHp += sign * bonuses[MAX_HP];
        maxMp += sign * bonuses[MAX_MP];
        attack += sign * bonuses[ATTACK];
        defense += sign * bonuses[DEFENSE];
        speed += sign * bonuses[SPEED];
        wisdom += sign * bonuses[WISDOM];
        accuracy += sign * bonuses[ACCURACY];
        evasion += sign * bonuses[EVASION];
        magic += sign * bonuses[MAGIC];
        // The clamp only lowers HP and MP. Healed to 120 while wearing the ring, currentHp drops
        // back to 100 when it comes off; nothing raises HP or MP along with a higher maximum.
        if (currentHp > maxHp) {
            currentHp = maxHp;
        }
        if (currentMp > maxMp) {
            currentMp = maxMp;
        }
    }

    /** Experience needed to reach the level after the current one. */
    public int nextLevelExp() {
        // Example: expStep 10 at level 3 gives 10 * 3 * 3 = 90. The need grows with the square of
        // the level.
        return expStep * level * level;
    }
}
