package unnamed;

import java.io.DataInputStream;

public final class CommandRecord
{
    // constructor
    public CommandRecord(DataInputStream inputStream)
    {
        try
        {
            type = inputStream.readByte();
            // Only types 9, 10, 15 and 16 carry a payload; any other type reads nothing more.
            switch(type)
            {
            case 15: // '\017'
                arg1 = inputStream.readByte();
                break;

            case 16: // '\020'
                arg1 = inputStream.readByte();
                break;

            case 10: // '\n'
                value = inputStream.readInt();
                break;

            case 9: // '\t'
                arg1 = inputStream.readByte();
                arg2 = inputStream.readByte();
                break;
            }
        }
        catch(Exception exception)
        {
            // After a failed read, the fields not yet read stay zero.
            exception.printStackTrace();
        }
    }

    // arguments of type 9 (arg1 also of types 15 and 16)
    byte arg1;
    byte arg2;
    // argument of type 10
    int value;

    byte type;
}
