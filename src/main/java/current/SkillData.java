/*
 * Loads one skill by scanning the skill file from its start until a record with the wanted id
 * turns up, then copies that record's values into the new object. Every construction opens and
 * reads the file afresh, so nothing is kept between skills. The statuses a skill inflicts come as
 * two parallel arrays matched by index.
 */
package current;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * One skill, read from "/text/skill" by its id. The plain attack of every character is a skill
 * too. The file is a run of records to its end, each:
 * <pre>
 *   int id, UTF name, UTF description, int targetType, int mpCost, int power, int effectId,
 *   int iconFrame, boolean hasTint, int tintColor, byte tintMode,
 *   byte n, n x (int status id, byte chance in percent)   statuses it inflicts
 * </pre>
 */
public class SkillData {
    public int id;
    public String name;
    public String description;
    /** See TargetSelector: 1-4 and 7 act on the party, 5, 6 and 8 on the enemies. */
    public int targetType;
    public int mpCost;
    /**
     * Percent of the user's attack (plain attacks) or magic (skills) dealt to foes or healed on
     * friends; 0 for a skill that only brings statuses.
     */
    public int power;
    /** The effect animation played (EffectAnimation.load). */
    public int effectId;
    /** Frame of /images/system/skill_icon.png. */
    public int iconFrame;
    /** Whether the hit sprites take tintColor with tintMode. */
    public boolean hasTint;
    public int tintColor;
    public byte tintMode;
    /**
     * statusRates[i] is the percent chance of statusIds[i]. Both arrays are empty, not null, for a
     * skill that inflicts nothing.
     */
    public int[] statusIds;
    public byte[] statusRates;

    /** Reads the record of this id; an unknown id leaves every field empty. */
    public SkillData(int id) {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/text/skill"));
        try {
            while (true) {
                int recordId;
                try {
                    recordId = in.readInt();
                } catch (EOFException end) {
                    // Reaching the end with no match leaves the ints at 0, hasTint false, and the
                    // strings and arrays null.
                    break;
                }
                // Every field of each record is read even when its id does not match. The names
                // and the status list vary in length, so the next record can only be reached by
                // reading through this one.
                String name = in.readUTF();
                String description = in.readUTF();
                int targetType = in.readInt();
                int mpCost = in.readInt();
                int power = in.readInt();
                int effectId = in.readInt();
                int iconFrame = in.readInt();
                boolean hasTint = in.readBoolean();
                int tintColor = in.readInt();
                byte tintMode = in.readByte();
                // Example: count 1 with status 2 at chance 30 gives statusIds {2} and statusRates
                // {30}.
                int count = in.readByte();
                int[] statusIds = new int[count];
                byte[] statusRates = new byte[count];
                for (int i = 0; i < count; i++) {
                    statusIds[i] = in.readInt();
                    statusRates[i] = in.readByte();
                }
                // The first record with the id wins; the loop stops there without reading the rest
                // of the file.
                if (recordId == id) {
                    this.id = id;
                    this.name = name;
                    this.description = description;
                    this.targetType = targetType;
                    this.mpCost = mpCost;
                    this.power = power;
                    this.effectId = effectId;
                    this.iconFrame = iconFrame;
                    this.hasTint = hasTint;
                    this.tintColor = tintColor;
                    this.tintMode = tintMode;
                    this.statusIds = statusIds;
                    this.statusRates = statusRates;
                    break;
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
