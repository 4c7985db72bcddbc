/*
 * Holds one save's player place and map music, and turns it into the byte array a slot stores as
 * record 8. Field order here is the order TitleScreen's reader expects.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's place in a save: record 8 of a save slot. toBytes writes, and TitleScreen's
 * loadPlace reads, in this order: UTF imageName (the player's sprite image), int mapId, byte
 * column, byte row, byte direction (the sprite frame the player faces with), byte speed (walking
 * speed), byte depth, UTF bgmName (the map's BGM file, MapState.savedBgm).
 */
public final class SaveRecord {
    public String imageName;
    public int mapId;
    public byte column;
    public byte row;
    public byte direction;
    public byte speed;
    public byte depth;
    public String bgmName;

    // An empty record that loadPlace fills field by field
    public SaveRecord() {
    }

    /**
     * Arguments come in the order toBytes writes them.
     */
    public SaveRecord(String imageName, int mapId, byte column, byte row, byte direction, byte speed, byte depth,
            String bgmName) {
        this.imageName = imageName;
        this.mapId = mapId;
        this.column = column;
        this.row = row;
        this.direction = direction;
        this.speed = speed;
        this.depth = depth;
        this.bgmName = bgmName;
    }

    // The record's bytes, in the order loadPlace reads them
    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            // writeUTF puts a two-byte length before the modified UTF-8 text, so "hero" and "town"
            // with the int and the five bytes make a 21-byte record.
            out.writeUTF(imageName);
            out.writeInt(mapId);
            out.writeByte(column);
            out.writeByte(row);
            out.writeByte(direction);
            out.writeByte(speed);
            out.writeByte(depth);
            out.writeUTF(bgmName);
            // Closing flushes into the byte array, which toByteArray can still read after the
            // close.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes.toByteArray();
    }
}
