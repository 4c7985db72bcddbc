/*
 * Holds game state in two layers. Static fields are shared by every instance; per-instance values
 * include an image name, a map id, column, row, direction and speed, 110 flags, three counters and
 * 73 small byte arrays. The byte arrays are reached by numeric id through getBuffer, and bufferIds
 * lists those ids in declaration order so callers can walk every array. A static factory,
 * createEffect, turns an effect id into the image and per-frame timing that EffectSprite plays.
 */
package unnamed;

public final class SpriteData {
    static String   labelA;
    static String   labelB;
    /**
     * Static, so these values are shared by all instances and are not reset when a new SpriteData
     * is created; resetting them takes explicit assignments.
     */
    public static int   counter = 0;
    public static int   maxValue = 99999;
    static boolean  encountersEnabled = true;
    public static boolean   unbufferedSprites = false;
    static boolean  locked = false;
    public static boolean   visible = false;
    public static boolean   finished = false;
    public static int   limit = 76;
    /**
     * Per-instance starting values; every new SpriteData begins with these, and nothing here reads
     * them from a stream.
     */
    public String   imageName = "character01001.png";
    public byte depth = 1;
    public int  mapId = 142;
    public byte column = 6;
    public byte row = 7;
    public byte direction = 4;
    public byte speed = 4;
    /**
     * 110 flags and 3 counters, which start out all false and 0.
     */
    public boolean  flags[] = new boolean[110];
    public int  counters[] = new int[3];
    /**
     * Set in the constructor to the 73 ids that have a byte array, in the order the arrays are
     * declared below. Every listed id has a matching case in getBuffer, so looking each one up
     * never returns null.
     */
    public short    bufferIds[];
    /**
     * Each array has a fixed length set here and starts all zero. The number in a name is the id
     * getBuffer answers to, not the length; buffer5, for example, holds 15 bytes.
     */
    private byte    buffer5[] = new byte[15];
    private byte    buffer46[] = new byte[18];
    private byte    buffer47[] = new byte[14];
    private byte    buffer48[] = new byte[10];
    private byte    buffer30[] = new byte[11];
    private byte    buffer145[] = new byte[3];
    private byte    buffer35[] = new byte[5];
    private byte    buffer60[] = new byte[8];
    private byte    buffer61[] = new byte[6];
    private byte    buffer62[] = new byte[11];
    private byte    buffer63[] = new byte[8];
    private byte    buffer138[] = new byte[10];
    private byte    buffer139[] = new byte[10];
    private byte    buffer64[] = new byte[7];
    private byte    buffer137[] = new byte[10];
    private byte    buffer66[] = new byte[6];
    private byte    buffer67[] = new byte[7];
    private byte    buffer143[] = new byte[6];
    private byte    buffer72[] = new byte[4];
    private byte    buffer73[] = new byte[7];
    private byte    buffer74[] = new byte[8];
    private byte    buffer77[] = new byte[8];
    private byte    buffer80[] = new byte[10];
    private byte    buffer81[] = new byte[9];
    private byte    buffer83[] = new byte[13];
    private byte    buffer147[] = new byte[10];
    private byte    buffer90[] = new byte[4];
    private byte    buffer91[] = new byte[4];
    private byte    buffer92[] = new byte[8];
    private byte    buffer141[] = new byte[7];
    private byte    buffer93[] = new byte[5];
    private byte    buffer94[] = new byte[7];
    private byte    buffer97[] = new byte[8];
    private byte    buffer98[] = new byte[13];
    private byte    buffer78[] = new byte[7];
    private byte    buffer84[] = new byte[9];
    private byte    buffer85[] = new byte[18];
    private byte    buffer86[] = new byte[7];
    private byte    buffer101[] = new byte[7];
    private byte    buffer103[] = new byte[6];
    private byte    buffer104[] = new byte[11];
    private byte    buffer105[] = new byte[8];
    private byte    buffer106[] = new byte[7];
    private byte    buffer107[] = new byte[12];
    private byte    buffer108[] = new byte[13];
    private byte    buffer109[] = new byte[9];
    private byte    buffer111[] = new byte[5];
    private byte    buffer112[] = new byte[9];
    private byte    buffer114[] = new byte[5];
    private byte    buffer117[] = new byte[5];
    private byte    buffer118[] = new byte[3];
    private byte    buffer120[] = new byte[3];
    private byte    buffer121[] = new byte[3];
    private byte    buffer122[] = new byte[3];
    private byte    buffer125[] = new byte[19];
    private byte    buffer126[] = new byte[6];
    private byte    buffer127[] = new byte[25];
    private byte    buffer144[] = new byte[15];
    private byte    buffer146[] = new byte[17];
    private byte    buffer148[] = new byte[15];
    private byte    buffer152[] = new byte[6];
    private byte    buffer129[] = new byte[7];
    private byte    buffer130[] = new byte[9];
    private byte    buffer131[] = new byte[5];
    private byte    buffer154[] = new byte[8];
    private byte    buffer133[] = new byte[15];
    private byte    buffer134[] = new byte[7];
    private byte    buffer135[] = new byte[4];
    private byte    buffer136[] = new byte[6];
    private byte    buffer150[] = new byte[4];
    private byte    buffer155[] = new byte[6];
    /**
     * The last two arrays hold a single byte each.
     */
    private byte    buffer142[] = new byte[1];
    private byte    buffer149[] = new byte[1];

    /**
     * Builds a new EffectInfo for ids 1 to 9 and returns null for any other id. Each call creates
     * fresh objects, including the duration array, so changes a caller makes to one result never
     * reach another. In every case the fourth argument equals the number of durations passed.
     */
    public static EffectInfo createEffect(int k) {
        EffectInfo  ani = null;
        switch (k) {
            case 1:
                // Ids 1 to 3 differ only in image name; their durations sum to 50 + 3 × 150 + 400
                // = 900.
                ani = new EffectInfo("effect01001.png", 0, 2, 5, new int[] {
                    50, 150, 150, 150, 400
                });
                break;

            case 2:
                ani = new EffectInfo("effect01002.png", 0, 2, 5, new int[] {
                    50, 150, 150, 150, 400
                });
                break;

            case 3:
                ani = new EffectInfo("effect01003.png", 0, 2, 5, new int[] {
                    50, 150, 150, 150, 400
                });
                break;

            case 4:
                // Durations rise by 20 per frame from 50 to 130, then drop back to 50, for a total
                // of 500.
                ani = new EffectInfo("effect01004.png", 0, 1, 6, new int[] {
                    50, 70, 90, 110, 130, 50
                });
                break;

            case 5:
                // Seven durations that also total 500, one frame more than id 4.
                ani = new EffectInfo("effect01005.png", 0, 1, 7, new int[] {
                    50, 50, 50, 110, 50, 140, 50
                });
                break;

            case 6:
                // Ids 6 and 7 pass 1 as the second argument, where ids 1 to 5, 8 and 9 pass 0.
                ani = new EffectInfo("effect01006.png", 1, 2, 4, new int[] {
                    50, 100, 100, 110
                });
                break;

            case 7:
                ani = new EffectInfo("effect01007.png", 1, 2, 5, new int[] {
                    100, 100, 100, 100, 50
                });
                break;

            case 8:
                // Ids 8 and 9 differ in image name and in their last two durations: 120 each here,
                // 100 each for id 9.
                ani = new EffectInfo("effect01008.png", 0, 1, 4, new int[] {
                    50, 400, 120, 120
                });
                break;

            case 9:
                ani = new EffectInfo("effect01009.png", 0, 1, 4, new int[] {
                    50, 400, 100, 100
                });
                break;
        }
        // Also reached with ani still null when no case matched.
        return ani;
    }

    // Returns the buffer registered under the given id, or null for an unknown id.
    public final byte[] getBuffer(int i) {
        // The default case only breaks, leaving null; placing it first does not change which case
        // a value selects.
        byte buffer[] = null;
        switch (i) {
            default:
                break;

            case 5:
                // The field itself is returned, not a copy, so writes by the caller change this
                // instance's data.
                buffer = this.buffer5;
                break;

            case 30:
                buffer = this.buffer30;
                break;

            case 35:
                buffer = this.buffer35;
                break;

            case 46:
                buffer = this.buffer46;
                break;

            case 47:
                buffer = this.buffer47;
                break;

            case 48:
                buffer = this.buffer48;
                break;

            case 60:
                buffer = this.buffer60;
                break;

            case 61:
                buffer = this.buffer61;
                break;

            case 62:
                buffer = this.buffer62;
                break;

            case 63:
                buffer = this.buffer63;
                break;

            case 64:
                buffer = this.buffer64;
                break;

            case 66:
                buffer = this.buffer66;
                break;

            case 67:
                buffer = this.buffer67;
                break;

            case 72:
                buffer = this.buffer72;
                break;

            case 73:
                buffer = this.buffer73;
                break;

            case 74:
                buffer = this.buffer74;
                break;

            case 77:
                buffer = this.buffer77;
                break;

            case 78:
                buffer = this.buffer78;
                break;

            case 80:
                buffer = this.buffer80;
                break;

            case 81:
                buffer = this.buffer81;
                break;

            case 83:
                buffer = this.buffer83;
                break;

            case 84:
                buffer = this.buffer84;
                break;

            case 85:
                buffer = this.buffer85;
                break;

            case 86:
                buffer = this.buffer86;
                break;

            case 90:
                buffer = this.buffer90;
                break;

            case 91:
                buffer = this.buffer91;
                break;

            case 92:
                buffer = this.buffer92;
                break;

            case 93:
                buffer = this.buffer93;
                break;

            case 94:
                buffer = this.buffer94;
                break;

            case 97:
                buffer = this.buffer97;
                break;

            case 98:
                buffer = this.buffer98;
                break;

            case 101:
                buffer = this.buffer101;
                break;

            case 103:
                buffer = this.buffer103;
                break;

            case 104:
                buffer = this.buffer104;
                break;

            case 105:
                buffer = this.buffer105;
                break;

            case 106:
                buffer = this.buffer106;
                break;

            case 107:
                buffer = this.buffer107;
                break;

            case 108:
                buffer = this.buffer108;
                break;

            case 109:
                buffer = this.buffer109;
                break;

            case 111:
                buffer = this.buffer111;
                break;

            case 112:
                buffer = this.buffer112;
                break;

            case 114:
                buffer = this.buffer114;
                break;

            case 117:
                buffer = this.buffer117;
                break;

            case 118:
                buffer = this.buffer118;
                break;

            case 120:
                buffer = this.buffer120;
                break;

            case 121:
                buffer = this.buffer121;
                break;

            case 122:
                buffer = this.buffer122;
                break;

            case 125:
                buffer = this.buffer125;
                break;

            case 126:
                buffer = this.buffer126;
                break;

            case 127:
                buffer = this.buffer127;
                break;

            case 129:
                buffer = this.buffer129;
                break;

            case 130:
                buffer = this.buffer130;
                break;

            case 131:
                buffer = this.buffer131;
                break;

            case 133:
                buffer = this.buffer133;
                break;

            case 134:
                buffer = this.buffer134;
                break;

            case 135:
                buffer = this.buffer135;
                break;

            case 136:
                buffer = this.buffer136;
                break;

            case 137:
                buffer = this.buffer137;
                break;

            case 138:
                buffer = this.buffer138;
                break;

            case 139:
                buffer = this.buffer139;
                break;

            case 141:
                buffer = this.buffer141;
                break;

            case 142:
                buffer = this.buffer142;
                break;

            case 143:
                buffer = this.buffer143;
                break;

            case 144:
                buffer = this.buffer144;
                break;

            case 145:
                buffer = this.buffer145;
                break;

            case 146:
                buffer = this.buffer146;
                break;

            case 147:
                buffer = this.buffer147;
                break;

            case 148:
                buffer = this.buffer148;
                break;

            case 149:
                buffer = this.buffer149;
                break;

            case 150:
                buffer = this.buffer150;
                break;

            case 152:
                buffer = this.buffer152;
                break;

            case 154:
                buffer = this.buffer154;
                break;

            case 155:
                buffer = this.buffer155;
                break;
        }
        return buffer;
    }

    /**
     * The ids are filled here rather than at declaration, and each instance gets its own new short
     * array.
     */
    public SpriteData() {
        // Holds 73 ids: seven rows of ten and a final row of three.
        this.bufferIds = (new short[] {
                5, 46, 47, 48, 30, 145, 35, 60, 61, 62,
                63, 138, 139, 64, 137, 66, 67, 143, 72, 73,
                74, 77, 80, 81, 83, 147, 90, 91, 92, 141,
                93, 94, 97, 98, 78, 84, 85, 86, 101, 103,
                104, 105, 106, 107, 108, 109, 111, 112, 114, 117,
                118, 120, 121, 122, 125, 126, 127, 144, 146, 148,
                152, 129, 130, 131, 154, 133, 134, 135, 136, 150,
                155, 142, 149
        });
    }
}
