package unnamed;

import java.io.DataInputStream;

public final class ChunkReader
{
    public DataInputStream dataInputStream;

    public ChunkReader(DataInputStream argument, String targetChunkType)
    {
        dataInputStream = argument;
        try
        {
            String chunk_type;
            int chunk_size;
            // reads headers until the target one, then skips its size
            do
            {
                // If the stream runs out before a match, the constructor returns with the stream
                // at its end.
                if(dataInputStream.available() <= 0)
                    return;
                chunk_type = dataInputStream.readUTF();
                chunk_size = dataInputStream.readInt();
            } while(!chunk_type.equals(targetChunkType));
            // skip may return after fewer than chunk_size bytes.
            dataInputStream.skip(chunk_size);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
