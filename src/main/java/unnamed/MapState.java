/*
 * Builds one map entirely in its constructor, reading the shared map stream in a fixed order: tile
 * layers with their animations, the collision grid, actors per depth, encounters, music, weather
 * and events. init() must run afterwards, once the game screen exists, to start the music and copy
 * the weather into GameScreen. updateActors is called every frame for each actor layer to keep the
 * draw order. The static half handles all music: playBgm stops the current Player, takes one from
 * the sounds cache through loadPlayer, and sets its loop and volume before starting it. setVolume
 * and stopSound act on that same static player.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One map: its three tile layers, the collision grid, the actor layers, the events, the random
 * encounters, the music and the weather; also the static music calls of the whole game.
 *
 * The map is read from /text/map.bin, from GameScreen.instance.mapStream, which ChunkReader has
 * put at the start of the map's data. The file is a run of chunks, one a map: UTF map id in
 * decimal, int n, then n bytes of that map's data. A map's data, in read order:
 * <ul>
 * <li>unsigned byte columns, unsigned byte rows: the map is columns x rows tiles of 20 pixels, so
 * width = columns * 20 and height = rows * 20 pixels.</li>
 * <li>three tile layers, drawn back to front (tileMap1, tileMap2, tileMap3), each: UTF path of the
 * tile image (tiles side by side, numbered from 1), unsigned byte tile width, unsigned byte tile
 * height; unsigned byte count of animated tiles, then per animated tile the 7 bytes of its
 * tileAnim row (4 tile numbers shown in turn, frames to hold each one, tick counter, index of the
 * next of the 4; see GameScreen.drawScene), the row numbered i making animated tile -(i + 1);
 * then one signed byte per cell, row by row, for width / tile width columns and height / tile
 * height rows: 0 empty, a tile number, or -(i + 1) for animated tile i.</li>
 * <li>the collision grid tiles[row][column]: rows x columns bytes, row by row, 0 for free and 1
 * for blocked; at run time the actors also mark the tiles they stand on (see Actor).</li>
 * <li>three actor layers (layer1, drawn over tileMap1, to layer3, over tileMap3), each: unsigned
 * byte count, then per actor: UTF image name under /images/character/, byte column, byte row,
 * byte frame (its facing, as Actor.setFacing takes it), boolean free.</li>
 * <li>the encounters: unsigned byte count, then per encounter int id, int weight and int
 * required flag, the game switch that enables it or -1 for "always" (encounterIds,
 * encounterWeights, requiredFlags: BattleScreen reads the three in parallel); int minDelay, int
 * delayRange (steps between encounters, see TileWalker.resetDelay). A count of 0 makes a map
 * without encounters.</li>
 * <li>UTF music file under /sound/ ("" for none).</li>
 * <li>the weather: byte effectType (0 none, 1 snow, 2 leaves, 3 leaves with lightning), UTF path
 * of its particle image (3 frames side by side; "" for none), unsigned byte effectCount (number of
 * particles), byte effectSparkle (the falling speed of a renewed leaf).</li>
 * <li>the events: unsigned byte count, then per event the header EventStack reads (int type,
 * byte column, byte row), an unsigned byte count of its handlers and that many handlers as
 * InputHandler reads them; the first handler gives the event's actor its look and, unless it is
 * free, its tile.</li>
 * </ul>
 */
public class MapState {
    /**
     * Music of the current map, kept across maps; init fills it from the map only while it is
     * empty or null.
     */
    public static String savedBgm = "";
    /**
     * Players keyed by their full resource path, folder plus file, filled by loadPlayer.
     */
    public static Hashtable sounds = new Hashtable();

    int mapId;
    // Size in pixels
    int width;
    int height;
    TiledLayer tileMap1;
    TiledLayer tileMap2;
    TiledLayer tileMap3;
    int[][] tileAnim1;
    int[][] tileAnim2;
    int[][] tileAnim3;
    /**
     * Collision grid indexed [row][column], the reverse of TiledLayer's (column, row).
     */
    byte[][] tiles;
    // Actors of each actor layer; the player and the events' actors join layer depth
    Vector layer1 = new Vector();
    Vector layer2 = new Vector();
    Vector layer3 = new Vector();
    // EventStack per event, in file order
    Vector events = new Vector();
    /**
     * Parallel arrays, each as long as the encounter count; index i of each describes one
     * encounter.
     */
    int[] encounterIds;
    int[] encounterWeights;
    int[] requiredFlags;
    int minDelay;
    int delayRange;
    // This map's switch bytes in SpriteData (getBuffer(mapId)), set by GameScreen
    byte[] switchBytes;
    private String bgm;
    private int effectType;
    private String particleImage;
    private int effectCount;
    private int effectSparkle;

    // Reads map mapId from GameScreen.instance.mapStream; see the class comment for the layout
    public MapState(int mapId) {
        this.mapId = mapId;
        // The stream is shared and not reset, so the reads below must match the layout one for
        // one, or every later field shifts.
        DataInputStream in = GameScreen.instance.mapStream;
        try {
            int columns = in.readUnsignedByte();
            int rows = in.readUnsignedByte();
            // 12 columns and 10 rows give a 240 by 200 pixel map.
            width = columns * 20;
            height = rows * 20;

            // Each layer's animations are read before its cells, because setCell with a negative
            // index needs that animated tile to exist already.
            tileMap1 = readLayer(in);
            tileAnim1 = readAnimations(in, tileMap1);
            readCells(in, tileMap1);
            tileMap2 = readLayer(in);
            tileAnim2 = readAnimations(in, tileMap2);
            readCells(in, tileMap2);
            tileMap3 = readLayer(in);
            tileAnim3 = readAnimations(in, tileMap3);
            readCells(in, tileMap3);

            tiles = new byte[rows][columns];
            for (int r = 0; r < rows; r++) {
                // readFully takes exactly columns bytes for each row.
                in.readFully(tiles[r]);
            }

            for (int depth = 1; depth <= 3; depth++) {
                int count = in.readUnsignedByte();
                for (int i = 0; i < count; i++) {
                    Actor actor = new Actor(this, in.readUTF());
                    int column = in.readByte();
                    int row = in.readByte();
                    actor.setFacing(in.readByte());
                    actor.free = in.readBoolean();
                    // Depth 1 to 3 names the actor layer the loop is reading.
                    actor.depth = (byte) depth;
                    // setTile comes last, after depth, facing and freedom are set.
                    actor.setTile(column, row);
                }
            }

            // count is reused for the encounters and later for the events.
            int count = in.readUnsignedByte();
            encounterIds = new int[count];
            encounterWeights = new int[count];
            requiredFlags = new int[count];
            for (int i = 0; i < count; i++) {
                encounterIds[i] = in.readInt();
                encounterWeights[i] = in.readInt();
                requiredFlags[i] = in.readInt();
            }
            // The two delays are present even when there are no encounters.
            minDelay = in.readInt();
            delayRange = in.readInt();

            bgm = in.readUTF();

            effectType = in.readByte();
            particleImage = in.readUTF();
            effectCount = in.readUnsignedByte();
            effectSparkle = in.readByte();

            // Handlers are added in file order, and the first one's constructor has already made
            // itself the entry.
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                EventStack ev = new EventStack(this);
                int handlers = in.readUnsignedByte();
                for (int j = 0; j < handlers; j++) {
                    ev.items.addElement(new InputHandler(ev, in));
                }
                events.addElement(ev);
            }
        } catch (IOException e) {
            // A read error is printed, not thrown; the map keeps whatever was read before it.
            e.printStackTrace();
        }
    }

    // A tile layer covering the map, with its image and tile size read from in
    private TiledLayer readLayer(DataInputStream in) throws IOException {
        Image image = GameScreen.instance.getCachedImage(in.readUTF());
        int tileWidth = in.readUnsignedByte();
        int tileHeight = in.readUnsignedByte();
        // Integer division: a 240-pixel map with 20-pixel tiles has 12 columns, but with 32-pixel
        // tiles it has 7, dropping the partial column.
        return new TiledLayer(width / tileWidth, height / tileHeight, image, tileWidth, tileHeight);
    }

    // Reads the tileAnim rows of a layer and makes one animated tile per row, showing its first tile
    private static int[][] readAnimations(DataInputStream in, TiledLayer layer) throws IOException {
        // Each row is 7 signed bytes, so values above 127 read negative.
        int[][] rows = new int[in.readUnsignedByte()][7];
        for (int i = 0; i < rows.length; i++) {
            for (int k = 0; k < 7; k++) {
                rows[i][k] = in.readByte();
            }
            // TiledLayer numbers animated tiles -1, -2 and so on in creation order, which is why
            // row i becomes tile -(i + 1); each starts on its row's first tile.
            layer.createAnimatedTile(rows[i][0]);
        }
        return rows;
    }

    private static void readCells(DataInputStream in, TiledLayer layer) throws IOException {
        // Rows outer and columns inner, so cells are read row by row as the layout stores them.
        for (int r = 0; r < layer.getRows(); r++) {
            for (int c = 0; c < layer.getColumns(); c++) {
                layer.setCell(c, r, in.readByte());
            }
        }
    }

    /**
     * Starts the map once the game screen is built: plays its music and sets up its weather in
     * GameScreen. The music is savedBgm when a loaded save brought one (it may be music an event
     * changed to), otherwise the map's own, which then becomes savedBgm.
     */
    void init() {
        // A loaded save's music wins over the map's; with none, the map's own tune becomes
        // savedBgm, and an empty name plays nothing.
        if (savedBgm == null || savedBgm.length() == 0) {
            savedBgm = bgm;
        }
        playBgm("/sound/", savedBgm, -1);

        GameScreen screen = GameScreen.instance;
        screen.effectType = effectType;
        screen.effectCount = effectCount;
        screen.effectSparkle = effectSparkle;
        // With no weather the fields are still copied, but no particle arrays are made.
        if (effectType == 0) {
            return;
        }
        Image image = screen.getCachedImage(particleImage);
        // The particle image holds 3 frames side by side, so a 60-pixel-wide image gives 20-pixel
        // frames.
        Sprite particle = new Sprite(image, image.getWidth() / 3, image.getHeight());
        if (effectType == 1) {
            screen.snowflake = particle;
        } else {
            // Types 2 and 3 both use the leaf sprite.
            screen.leaf = particle;
        }
        // Start values as drawScene gives a renewed particle, but spread over the whole height.
        // Snow uses screen x and y; leaves use map pixels from the game area's corner.
        screen.addX = new float[effectCount];
        screen.addY = new int[effectCount];
        screen.particleX = new int[effectCount];
        screen.particleY = new int[effectCount];
        screen.particleFrame = new int[effectCount];
        for (int i = 0; i < effectCount; i++) {
            screen.particleX[i] = Actor.random.nextInt() % width + TitleScreen.offsetX;
            // The absolute remainder gives 0 to height - 1, so 0 to 199 on a 200-pixel map.
            screen.particleY[i] = Math.abs(Actor.random.nextInt() % height);
            // One of the 3 frames, 0 to 2.
            screen.particleFrame[i] = Math.abs(Actor.random.nextInt() % 3);
            if (effectType == 1) {
                // Snow gets an addY of 1 to 3 and an addX from -19 to 19.
                screen.addY[i] = Math.abs(Actor.random.nextInt() % 3) + 1;
                screen.addX[i] = Actor.random.nextInt() % 20;
            } else {
                screen.particleY[i] += TitleScreen.offsetY;
                // Every leaf starts with effectSparkle as its addY and an addX of 1 to 3.
                screen.addY[i] = effectSparkle;
                screen.addX[i] = Math.abs(Actor.random.nextInt() % 3) + 1;
            }
        }
    }

    /**
     * Called once per frame for each actor layer before it is painted: keeps the layer ordered by
     * the actors' bottom edges, so an actor standing lower on the map is painted over one above it.
     */
    static void updateActors(Vector actors) {
        // Insertion sort by bottom edge; the strict < keeps actors with equal bottoms in their old
        // order. Bottoms 50, 30, 40 become 30, 50, 40 at i = 1 and 30, 40, 50 at i = 2. The order
        // barely changes between frames, so most actors stay where they are.
        for (int i = 1; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            int j = i;
            while (j > 0 && bottom(actor) < bottom((Actor) actors.elementAt(j - 1))) {
                j--;
            }
            if (j != i) {
                actors.removeElementAt(i);
                actors.insertElementAt(actor, j);
            }
        }
    }

    private static int bottom(Actor actor) {
        // The sprite's y plus its frame height.
        return actor.getY() + actor.getHeight();
    }

    // ==== Music ====

    // The player of the music that plays now, or null
    public static Player player;

    /**
     * Plays folder + file as MIDI, looping loop times (-1 for ever), at HelpScreen.volume(). With
     * music off nothing plays.
     */
    public static void playBgm(String folder, String file, int loop) {
        // Stops first, so muting, an empty name or a failed load always leaves silence rather than
        // the old tune.
        stopSound(false, 0);
        if (!HelpScreen.musicOn || file == null || file.length() == 0) {
            return;
        }
        try {
            player = loadPlayer(folder + file);
            if (player == null) {
                return;
            }
            // MIDP rejects setLoopCount on a started Player; a cached one was stopped by stopSound
            // when it was last replaced.
            player.setLoopCount(loop);
            // Comes after player is assigned, since setVolume acts on the static player.
            setVolume(HelpScreen.volume());
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure no player is kept, so setVolume and stopSound skip it.
            player = null;
        }
    }

    /**
     * The MIDI player of the resource path, kept in sounds so that a later play reuses it until
     * the cache is emptied; null when the file is missing.
     */
    static Player loadPlayer(String path) throws IOException, MediaException {
        Player cached = (Player) sounds.get(path);
        if (cached == null) {
            // Only a missing resource returns null; a failing createPlayer or prefetch throws to
            // playBgm, and nothing is cached then.
            InputStream in = MapState.class.getResourceAsStream(path);
            if (in == null) {
                System.out.println("sound error " + path);
                return null;
            }
            cached = Manager.createPlayer(in, "audio/midi");
            // Prefetched once, so later plays of the same path start without loading again.
            cached.prefetch();
            sounds.put(path, cached);
        }
        return cached;
    }

    // Sets the volume of what plays now
    public static void setVolume(int level) {
        if (player != null) {
            // A Player without VolumeControl keeps its own level; levels 0 to 100 match
            // VolumeControl's range.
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
                // Rewinds so the cached Player starts from the beginning next time; it stays in
                // sounds and is not closed.
                player.setMediaTime(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that setVolume and a second stopSound do nothing until playBgm starts
            // another tune.
            player = null;
        }
    }
}
