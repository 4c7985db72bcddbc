/*
 * Holds one timeline step, read from a stream in a fixed order that the data must match.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One step of a spritemove timeline. Layout in read order: the sprite's frame index (short), how
 * long it shows in milliseconds (int), then the x and y offsets (shorts) added to the sprite's
 * left and top while it shows.
 */
public final class Frame {
    public int frame;
    public int duration;
    public int offsetX;
    public int offsetY;

    public Frame(DataInputStream in) throws IOException {
        // readShort sign-extends, so frame and both offsets range from -32768 to 32767.
        frame = in.readShort();
        duration = in.readInt();
        offsetX = in.readShort();
        offsetY = in.readShort();
    }
}
