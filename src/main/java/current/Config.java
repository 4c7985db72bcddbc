/*
 * Builds the party roster for one game. It reads the party list and, for each entry, that
 * character's own resource through readMember, which fills a CharacterData field by field in file
 * order. Every character goes into all, and those flagged as in the starting party also go into
 * party. The two Vectors share the same objects, so a change to a member shows in both. findById
 * then looks characters up in all by id.
 */
package current;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The party roster of one game, made anew by TitleScreen for each new game (RPGMIDlet.config).
 * It reads "/text/party": byte n, then n times (int character id, boolean in the starting party).
 * Every listed character is read from "/text/" plus its id: the layout CharacterData describes,
 * then the member part:
 * <pre>
 *   portraitId      UTF, image under /images/ cut into 41x41 frames
 *   spriteId        int, newsprite shown at victory
 *   itemEffectId    int, effect animation when the member uses an item
 *   attack skill    int, skill id of the plain attack (defaultAction())
 *   expStep         int, see CharacterData.nextLevelExp
 *   growth          9 ints, stats gained per level in CharacterData's bonus-row order
 *   byte n, n ints  skill ids known at the start
 *   byte n, n x (int level, int skill id)   skills learned on reaching a level
 *   5 ints          item id worn in each equipment slot, 0 for none; the stats above already
 *                   include their bonuses
 *   2 ints          pending drop: item id (0 for none) and count, handed to the bag by battle
 *                   event action 9
 * </pre>
 */
public class Config {
    /** Every character that can join, in file order. */
    public Vector all = new Vector();
    /** The members in the party now, in battle order. */
    public Vector party = new Vector();

    public Config() {
        InputStream in = getClass().getResourceAsStream("/text/party");
        try {
            DataInputStream data = new DataInputStream(in);
            // A signed byte, so the list holds at most 127 entries.
            int count = data.readByte();
            for (int i = 0; i < count; i++) {
                int id = data.readInt();
                boolean joined = data.readBoolean();
                // readMember opens and closes a stream of its own for each character while this
                // one stays open on the party list.
                CharacterData member = readMember(id);
                all.addElement(member);
                if (joined) {
                    party.addElement(member);
                }
            }
            data.close();
        } catch (IOException e) {
            // An I/O error ends the reading: all and party keep the characters read before it.
            e.printStackTrace();
        }
    }

    /** The character with this id from all, or null. */
    public CharacterData findById(int id) {
        // A linear scan in file order; with duplicate ids the first one wins.
        for (int i = 0; i < all.size(); i++) {
            CharacterData member = (CharacterData) all.elementAt(i);
            if (member.id == id) {
                return member;
            }
        }
        return null;
    }

    /**
     * Every field is taken by position, so the reads must follow the file layout exactly; one
     * missing or extra read shifts every field after it.
     */
    private CharacterData readMember(int id) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/text/" + id));
        CharacterData member = new CharacterData();
        member.id = id;
        member.type = in.readInt();
        member.hitSpriteId = in.readInt();
        member.name = in.readUTF();
        member.setLevel(in.readInt());
        member.setMaxHp(in.readInt());
        member.setCurrentHp(in.readInt());
        member.setMaxMp(in.readInt());
        member.setCurrentMp(in.readInt());
        member.setMagic(in.readInt());
        member.setDefense(in.readInt());
        member.setAttack(in.readInt());
        member.setSpeed(in.readInt());
        member.setEvasion(in.readInt());
        member.setAccuracy(in.readInt());
        member.setRewardGold(in.readInt());
        member.setMaxLevel(in.readInt());
        member.setLuck(in.readInt());
        member.setWisdom(in.readInt());
        member.setExp(in.readInt());
        member.setFleeChance(in.readInt());
        // a member's action slots are empty, and it drops nothing
        for (int i = 0; i < 3 * 2 + CharacterData.DROP_SLOTS * 3; i++) {
            in.readInt();
        }
        member.extraValues = new int[in.readByte()];
        for (int i = 0; i < member.extraValues.length; i++) {
            member.extraValues[i] = in.readInt();
        }

        member.portraitId = in.readUTF();
        member.spriteId = in.readInt();
        member.itemEffectId = in.readInt();
        member.setFirstAction(in.readInt());
        member.expStep = in.readInt();
        for (int i = 0; i < CharacterData.STAT_COUNT; i++) {
            member.growth[i] = in.readInt();
        }
        // Starting skills go into actionNames as decimal Strings, the form
        // CharacterData.actionNames() describes.
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            member.actionNames().addElement(String.valueOf(in.readInt()));
        }
        count = in.readByte();
        member.learnLevels = new int[count];
        member.learnSkills = new int[count];
        for (int i = 0; i < count; i++) {
            member.learnLevels[i] = in.readInt();
            member.learnSkills[i] = in.readInt();
        }
        // The ids are stored without calling addBonuses, since the stats read above already
        // include those bonuses; applying them here would count them twice.
        for (int i = 0; i < CharacterData.EQUIP_SLOTS; i++) {
            member.equipment[i] = in.readInt();
        }
        // Java evaluates arguments left to right, so the item id is read before the count.
        member.setPendingDrop(in.readInt(), in.readInt());
        in.close();
        return member;
    }
}
