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
            case 15:
                arg1 = inputStream.readByte();
                break;

            case 16:
                arg1 = inputStream.readByte();
                break;

            case 10:
                value = inputStream.readInt();
                break;

            case 9:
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

    /**
     * Event commands 9, 10, 15 and 16. 9 walks the player arg2 tiles towards arg1, a facing as
     * Actor.facing holds it (0 down, 3 up, 6 left, 9 right); 0 tiles only turns him, and a blocked
     * tile ends the walk. 10 waits value milliseconds with the map drawn. 15 turns the game switch
     * arg1 (1-based, as OptionMenu counts them) on, 16 turns it off. Other types do nothing.
     */
    final void run()
    {
        GameScreen screen = GameScreen.instance;
        switch(type)
        {
        case 9:
            TileWalker player = screen.player;
            if(arg2 == 0)
            {
                if(arg1 == 0)
                    player.faceDown();
                else if(arg1 == 3)
                    player.faceUp();
                else if(arg1 == 6)
                    player.faceLeft();
                else
                    player.faceRight();
            }
            for(int step = 0; step < arg2; step++)
            {
                // The first call starts the step (false on a blocked tile, which ends the walk),
                // the later ones slide it a frame at a time.
                boolean moving = step(player);
                if(!moving)
                    break;
                while(moving)
                {
                    long frameStart = System.currentTimeMillis();
                    screen.redraw();
                    DialogBox.waitForFrame(frameStart);
                    moving = player.movingUp || player.movingDown || player.movingLeft || player.movingRight;
                    if(moving)
                        step(player);
                }
            }
            break;

        case 10:
            long end = System.currentTimeMillis() + value;
            while(System.currentTimeMillis() < end)
            {
                long frameStart = System.currentTimeMillis();
                screen.redraw();
                DialogBox.waitForFrame(frameStart);
            }
            break;

        case 15:
            screen.gameData.flags[arg1 - 1] = true;
            break;

        case 16:
            screen.gameData.flags[arg1 - 1] = false;
            break;
        }
    }

    // Moves the player one frame towards arg1; false when the step cannot start
    private boolean step(TileWalker player)
    {
        if(arg1 == 0)
            return player.moveDown();
        if(arg1 == 3)
            return player.moveUp();
        if(arg1 == 6)
            return player.moveLeft();
        return player.moveRight();
    }

    // arguments of type 9 (arg1 also of types 15 and 16)
    byte arg1;
    byte arg2;
    // argument of type 10
    int value;

    byte type;
}
