/*
 * Keeps one game's carried items as {id, count} pairs, plus its gold. It also looks up item
 * records in a table that all Inventory objects share. That table is read from the item file on
 * the first getItem call and kept for the rest of the run, so each new game's Inventory reuses it.
 * addItem and removeItem find an existing pair by a linear scan and change its count in place.
 */
package current;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The item bag of one game (RPGMIDlet.items): the items carried with their counts, and the gold.
 * The item records themselves are read once from "/text/item", a run of records to the end of
 * the file, each:
 * <pre>
 *   int id, UTF name, UTF description, int category, int targetType, int primaryValue,
 *   int secondaryValue, int iconFrame, int level,
 *   byte n, n ints   equipableIds (n = 0 gives null)
 *   9 ints           bonuses
 *   byte n, n ints   cureIds (n = 0 gives null)
 * </pre>
 * See ItemData for what the values mean.
 */
public class Inventory {
    /**
     * Static and filled lazily: null until the first getItem, then keyed by Integer item id.
     */
    private static Hashtable table;

    /** int[]{item id, count} per item carried, in the order first picked up. */
    public Vector entries = new Vector();
    public int gold;

    /** Adds one of the item. */
    public void addItem(int id) {
        addItem(id, 1);
    }

    public void addItem(int id, int count) {
        // entry returns the live pair, so raising entry[1] updates the list without inserting it
        // again.
        int[] entry = entry(id);
        if (entry == null) {
            entries.addElement(new int[] {id, count});
        } else {
            entry[1] += count;
        }
    }

    /** Takes count of the item out; an item whose count reaches 0 leaves the list. */
    public void removeItem(int id, int count) {
        // An id that is not carried is ignored. Taking more than is held also removes the item: 3
        // carried and 5 removed leaves -2, and the pair leaves the list.
        int[] entry = entry(id);
        if (entry != null) {
            entry[1] -= count;
            if (entry[1] <= 0) {
                entries.removeElement(entry);
            }
        }
    }

    public void addGold(int amount) {
        gold += amount;
    }

    /** The record of any item or equipment, or null for an unknown id. */
    public ItemData getItem(int id) {
        if (table == null) {
            table = readTable();
        }
        return (ItemData) table.get(new Integer(id));
    }

    /** The record of a piece of equipment (category 2 to 6), or null when the id is not one. */
    public ItemData getEquip(int id) {
        ItemData item = getItem(id);
        // Categories 0, 1 and 7 are not equipment and give null, as does an unknown id.
        return item != null && item.category >= 2 && item.category <= 6 ? item : null;
    }

    private int[] entry(int id) {
        for (int i = 0; i < entries.size(); i++) {
            int[] entry = (int[]) entries.elementAt(i);
            if (entry[0] == id) {
                return entry;
            }
        }
        return null;
    }

    private Hashtable readTable() {
        Hashtable items = new Hashtable();
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/text/item"));
        try {
            // The loop ends normally only when the file ends just before a record's id. Running
            // out inside a record throws an EOFException to the outer catch, and the table keeps
            // the records read so far.
            while (true) {
                ItemData item = new ItemData();
                try {
                    item.id = in.readInt();
                } catch (EOFException end) {
                    break;
                }
                item.name = in.readUTF();
                item.description = in.readUTF();
                item.category = in.readInt();
                item.targetType = in.readInt();
                item.primaryValue = in.readInt();
                item.secondaryValue = in.readInt();
                item.iconFrame = in.readInt();
                item.level = in.readInt();
                item.equipableIds = readIds(in);
                for (int i = 0; i < CharacterData.STAT_COUNT; i++) {
                    item.bonuses[i] = in.readInt();
                }
                item.cureIds = readIds(in);
                // A later record with the same id replaces the earlier one in the table.
                items.put(new Integer(item.id), item);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    /** A count byte and that many ints; a count of 0 gives null. */
    static int[] readIds(DataInputStream in) throws IOException {
        int count = in.readByte();
        if (count == 0) {
            return null;
        }
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.readInt();
        }
        return ids;
    }
}
