package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;
import javax.microedition.media.*;
import javax.microedition.media.control.VolumeControl;
import org.microemu.MIDletBridge;

public class MapState {
    public MapState(int a0) { }
    public static String savedBgm = "";
    public static Hashtable sounds = new Hashtable();
    public int delayRange;
    public int[] encounterIds;
    public int[] encounterWeights;
    public Vector events = new Vector();
    public int height;
    public Vector layer1;
    public Vector layer2;
    public Vector layer3;
    public int mapId;
    public byte[] mapStream;
    public int minDelay;
    public int[] requiredFlags;
    public int[][] tileAnim1;
    public int[][] tileAnim2;
    public int[][] tileAnim3;
    public TiledLayer tileMap1;
    public TiledLayer tileMap2;
    public TiledLayer tileMap3;
    public byte[][] tiles;
    public int width;
    public static void updateActors(Vector a0) {}
    public void init() {}

    // ==== Music ====

    // The player of the music that plays now, or null
    public static Player player;

    /**
     * Plays folder + file as MIDI, looping loop times (-1 for ever), at HelpScreen.volume(). With
     * music off nothing plays. Players are kept in sounds by path, so a second play of the same
     * file reuses its player until the cache is emptied.
     */
    public static void playBgm(String folder, String file, int loop) {
        stopSound(false, 0);
        if (!HelpScreen.musicOn || file == null || file.length() == 0) {
            return;
        }
        String path = folder + file;
        try {
            player = (Player) sounds.get(path);
            if (player == null) {
                InputStream in = MIDletBridge.getResourceAsStream(MapState.class, path);
                if (in == null) {
                    System.out.println("sound error " + path);
                    return;
                }
                player = Manager.createPlayer(in, "audio/midi");
                player.prefetch();
                sounds.put(path, player);
            }
            player.setLoopCount(loop);
            setVolume(HelpScreen.volume());
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
        }
    }

    // Sets the volume of what plays now
    public static void setVolume(int level) {
        if (player != null) {
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(level);
            }
        }
    }

    // Stops the music that plays now
    public static void stopSound(boolean fade, int time) {
        if (player != null) {
            try {
                player.stop();
                player.setMediaTime(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
    }
}
