package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's place in a save: record 8 of a save slot. toBytes writes, and TitleScreen's
 * loadSettings reads, in this order: UTF imageName (the player's sprite image), int typeId (the
 * map id), byte layer (column), byte priority (row), byte direction (the sprite frame the player
 * faces with), byte weight (walking speed), byte depth, UTF bgmName (the map's BGM file,
 * MapState.savedBgm).
 */
public final class SaveRecord {
    public String imageName;
    public int typeId;
    public byte layer;
    public byte priority;
    public byte direction;
    public byte weight;
    public byte depth;
    public String bgmName;

    // An empty record that loadSettings fills field by field
    public SaveRecord() {
    }

    public SaveRecord(String imageName, int typeId, byte layer, byte priority, byte direction, byte weight, byte depth,
            String bgmName) {
        this.imageName = imageName;
        this.typeId = typeId;
        this.layer = layer;
        this.priority = priority;
        this.direction = direction;
        this.weight = weight;
        this.depth = depth;
        this.bgmName = bgmName;
    }

    // The record's bytes, in the order loadSettings reads them
    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeUTF(imageName);
            out.writeInt(typeId);
            out.writeByte(layer);
            out.writeByte(priority);
            out.writeByte(direction);
            out.writeByte(weight);
            out.writeByte(depth);
            out.writeUTF(bgmName);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes.toByteArray();
    }
}
