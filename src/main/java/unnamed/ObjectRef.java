/*
 * Reads one sprite part reference as byte type, short index and byte flip, which SpriteLayout.draw
 * uses as bitmap, frame rectangle and transform.
 */
package unnamed;

import java.io.DataInputStream;

public final class ObjectRef
{

    public ObjectRef(DataInputStream inputStream)
    {
        try
        {
            type = inputStream.readByte();
            index = inputStream.readShort();
            flip = inputStream.readByte();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public byte type;
    public short index;
    public byte flip;
}
