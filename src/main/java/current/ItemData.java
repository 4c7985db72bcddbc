/*
 * Plain data for one item or piece of equipment. Inventory fills every field from the item file
 * and hands these objects out from its shared table, so a change made to one is seen by every
 * later lookup.
 */
package current;

/**
 * One record of the item table "/text/item", read by Inventory. Ids that are dropped by enemies
 * need two or more digits: BattleScreen names a drop only when its id starts with "11" (an item)
 * or "12" (equipment).
 */
public class ItemData {
    /**
     * The key of Inventory's table, and the id stored in bag entries and equipment slots.
     */
    public int id;
    public String name;
    public String description;
    /**
     * 0 usable in the menu and in battle, 1 usable in battle only, 2 to 6 equipment for slot
     * category - 2 (weapon, head, body, accessory, ring), 7 other (never used). Battles list
     * categories 0 and 1.
     */
    public int category;
    /** Target type, as for skills (see TargetSelector). */
    public int targetType;
    /** HP restored (damage dealt when aimed at foes); for revival, the HP the member gets back. */
    public int primaryValue;
    /** MP restored. */
    public int secondaryValue;
    /** Frame of /images/system/item_icon.png. */
    public int iconFrame;
    /**
     * Equipment: the ids of the members who can wear it, null for all. Usable items: the ids of
     * the members who cannot use it in battle, null for none.
     */
    public int[] equipableIds;
    /** Equipment: the lowest level that can wear it. */
    public int level;
    /** Equipment: the stats it adds, in CharacterData's bonus-row order. */
    public int[] bonuses = new int[CharacterData.STAT_COUNT];
    /** Usable items: the statuses it cures. */
    public int[] cureIds;
}
