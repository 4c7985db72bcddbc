/*
 * Loads an animation as a list of frames from a class-path resource and answers which frame is on
 * show at a given time. load opens the resource for an id. The private constructor reads a short
 * frame count and lets each Frame read its own data. frameAt turns the frame durations into
 * cumulative end times and caches them for later calls.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpriteMove {
    public Frame[] frames;

    public int   id;
    private int[] endTimes;


    private SpriteMove(int id, DataInputStream is) {
        this.id = id;
        this.readFrames(is);
    }

    /**
     * Returns null, after printing the id, when no resource exists for it.
     */
    public static SpriteMove load(int spritemoveId) {
        InputStream is = null;
        is = SpriteMove.class.getResourceAsStream("/file/spritemove/" + spritemoveId);

        SpriteMove spriteMove;

        if(is != null) {
            DataInputStream dataInputStream = new DataInputStream(is);
            spriteMove = new SpriteMove(spritemoveId, dataInputStream);
            try {
                dataInputStream.close();
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        } else {
            System.out.println("spritemove error " + spritemoveId);
            spriteMove = null;
        }

        return spriteMove;
    }

    private void readFrames(DataInputStream dataInputStream) {
        try {
            this.frames = new Frame[dataInputStream.readShort()];
            for(int i = 0; i < this.frames.length; i++) {
                this.frames[i] = new Frame(dataInputStream);
            }
        } catch(IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    // Index of the frame shown at the given time for an animation started at time start, or -1.
    public final int frameAt(int start, long time) {
        // Rebuilt only when the cache is missing or its length differs from the frame count. For
        // durations 100, 50, 200 the ends are 100, 150, 350: with start 1000, time 1120 gives
        // frame 1, and any time before 1000 or at 1350 and later gives -1.
        if(this.endTimes == null || this.endTimes.length != this.frames.length) {
            int[] ends = new int[this.frames.length];
            int  curTime = 0;
            for(int k = 0; k < ends.length; k++) {
                ends[k] = curTime + this.frames[k].duration;
                curTime = ends[k];
            }
            this.endTimes = ends;
        }
        int currentFrame = -1;
        if((time >= start) && (time < this.endTimes[0] + start)) {
            return 0;
        }
        for(int frame = 1; frame < this.endTimes.length; frame++) {
            if((time >= start + this.endTimes[frame - 1]) && (time < start + this.endTimes[frame])) {
                currentFrame = frame;
                break;
            }
        }
        return currentFrame;
    }
}
