package unnamed;

import java.io.DataInputStream;

public final class ChunkReader
{
    public DataInputStream dataInputStream;

    public ChunkReader(DataInputStream stream, String targetChunkType)
    {
        dataInputStream = stream;
        try
        {
            String chunk_type;
            int chunk_size;
            // reads headers until the target one, skipping the body of each other chunk, and
            // stops at the start of the target's body
            do
            {
                // If the stream runs out before a match, the constructor returns with the stream
                // at its end.
                if(dataInputStream.available() <= 0)
                    return;
                chunk_type = dataInputStream.readUTF();
                chunk_size = dataInputStream.readInt();
                // skip may return after fewer than chunk_size bytes.
                if(!chunk_type.equals(targetChunkType))
                    dataInputStream.skip(chunk_size);
            } while(!chunk_type.equals(targetChunkType));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
