package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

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
    public static void stopSound(boolean a0, int a1) {}
    public static void playBgm(String a0, String a1, int a2) {}
    public static void updateActors(Vector a0) {}
    public void init() {}
}
