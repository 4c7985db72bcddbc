/*
 * Opens an encounter file and splits it into the battle setup and its scripted events. Both entry
 * points reopen the resource and go through readBattle, so the events, which sit after the setup,
 * are reached by reading the setup again and discarding it. loadBattle passes read errors to its
 * caller, while loadEvents turns any failure into an empty list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads an encounter from "/file/battle/" plus its id. Layout in read order: the enemy count (int),
 * then per enemy its character id, x and y (ints; x and y place the top-left of the enemy's sprite
 * relative to the battle background), the background image under /images/ (UTF), the battle music
 * file under /sound/ (UTF), and last the encounter's events as BattleEvent.readEvents reads them.
 */
public final class BattleLoader {

    /**
     * Element 0 is an int[] of the enemy count followed by one (id, x, y) triple per enemy, element
     * 1 the background image and element 2 the music file.
     */
    public Vector loadBattle(int encounterId) throws IOException {
        DataInputStream in = open(encounterId);
        Vector data = readBattle(in);
        in.close();
        return data;
    }

    /** The encounter's events; an encounter that cannot be read has none. */
    public Vector loadEvents(int encounterId) {
        Vector events;
        try {
            DataInputStream in = open(encounterId);
            // The events follow the battle part, which is read again to reach them.
            readBattle(in);
            // The events take BattleScreen.instance as their owner, so that instance must already
            // be the battle they belong to when this runs.
            events = BattleEvent.readEvents(in, BattleScreen.instance);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            events = new Vector();
        }
        return events;
    }

    private static DataInputStream open(int encounterId) throws IOException {
        InputStream in = BattleLoader.class.getResourceAsStream("/file/battle/" + encounterId);
        // getResourceAsStream gives null for a missing resource; turning that into an IOException
        // sends both callers down their usual error path.
        if (in == null) {
            throw new IOException("battle error " + encounterId);
        }
        return new DataInputStream(in);
    }

    private static Vector readBattle(DataInputStream in) throws IOException {
        int count = in.readInt();
        // One slot for the count plus three per enemy: a count of 2 gives 7 ints, laid out as [2,
        // id, x, y, id, x, y].
        int[] info = new int[1 + count * 3];
        info[0] = count;
        for (int i = 1; i < info.length; i++) {
            info[i] = in.readInt();
        }
        Vector data = new Vector();
        data.addElement(info);
        data.addElement(in.readUTF());
        data.addElement(in.readUTF());
        return data;
    }
}
