/*
 * Places and draws one map character as a MIDP Sprite cut into the 3 x 4 facing grid, and keeps
 * its map's shared tile grid up to date. setTile and setOffset both go through place, which sets
 * the tile, the pixel position and the actor layer; setTile also claims the tile. Turning and
 * walking pick the frame as the facing row plus a walk frame from WALK_CYCLE. walkIndex remembers
 * where the cycle stands between calls.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A character on the map: the player (TileWalker), an actor of one of the map's actor layers, or
 * the actor of an event (EventStack.layout).
 *
 * Its image is a character sheet, /images/character/ + the image name, cut into a grid of 3
 * columns by 4 rows of equal frames (the shipped sheets are 60x120, so frames are 20x30). Each row
 * is one facing, in the order down, up, left, right, and holds that facing's three walk frames:
 * step, stand, other step. So frame = facing row * 3 + walk frame, and the field facing, the first
 * frame of that row, is 0 for down, 3 up, 6 left and 9 right. A frame number also serves as a
 * saved facing (SpriteData.direction, SaveRecord.direction): 4 is "up, standing".
 *
 * An actor stands on a 20-pixel tile (column, row) of its map: centred across the tile, with the
 * bottom of its frame on the tile's bottom edge. getX and getY are map pixels; GameScreen adds the
 * scroll only while painting. map.tiles holds 0 for a tile that can be entered and 1 for one that
 * cannot: a wall from the map data, or a tile an actor stands on or is stepping into. A free actor
 * neither claims tiles nor is stopped by them.
 */
public class Actor extends Sprite {
    // The transparent sheet of event actors, loaded by GameScreen before the map
    public static Image manEmptyImage;
    public static Random random = new Random();

    // Walk frames within a facing's row, in the order animateStep shows them; index 0 stands
    private static final int[] WALK_CYCLE = {1, 0, 1, 2};

    MapState map;
    // The image name; saved for the player
    String imageName;
    /**
     * Tile coordinates are kept as bytes, so a tile used here must lie within 127 columns and
     * rows.
     */
    byte column;
    byte row;
    // The tile a step under way leads to
    byte nextColumn;
    byte nextRow;
    /**
     * The first frame of the facing's row: 0, 3, 6 or 9.
     */
    int facing;
    // Pixels per frame while walking, and the value each new step starts with
    int speed;
    int baseSpeed;
    // Pixels left of the step under way: 20 at its start
    int stepCounter;
    boolean movingUp;
    boolean movingDown;
    boolean movingLeft;
    boolean movingRight;
    boolean free;
    // True for actors with a walk cycle, whose steps call animateStep
    boolean playSteps;
    // Set while the player changes places with its follower; cleared when the tile step ends
    boolean swapping;
    boolean swapPending;
    // The actor layer (1 to 3) the actor is drawn on
    byte depth = 1;
    // The walking speed as saved (SpriteData.speed)
    byte savedSpeed;
    /**
     * An index into WALK_CYCLE, 0 to 3. It is kept across turns, so turning mid-walk shows the
     * same phase in the new direction.
     */
    private int walkIndex;

    // An actor drawn with the named character sheet, such as the player
    public Actor(MapState map, String imageName) {
        this(map, GameScreen.instance.getCachedImage("/images/character/" + imageName));
        this.imageName = imageName;
        this.playSteps = true;
    }

    // An event's actor, drawn with the transparent sheet until its event changes that
    public Actor(MapState map) {
        this(map, manEmptyImage);
    }

    private Actor(MapState map, Image sheet) {
        // Frames are a third of the sheet's width and a quarter of its height, so a 60x120 sheet
        // gives 20x30 frames. Sprite requires the sheet to divide evenly into frames of that size.
        super(sheet, sheet.getWidth() / 3, sheet.getHeight() / 4);
        this.map = map;
    }

    /**
     * Puts the actor on tile (column, row), adds it to the actor layer named by depth and claims
     * the tile unless the actor is free.
     */
    public void setTile(int column, int row) {
        place(column, row);
        // A free actor is placed but leaves the tile grid untouched.
        if (!free) {
            reserve(column, row);
        }
    }

    /**
     * Puts an event's actor on tile (column, row) of actor layer 1. Its tile is claimed by the
     * event's first handler (InputHandler), which may make the actor free.
     */
    public void setOffset(int column, int row) {
        place(column, row);
    }

    private void place(int column, int row) {
        this.column = (byte) column;
        this.row = (byte) row;
        // The step target is set to the tile itself, so after placing no other tile is marked as
        // the one being entered.
        this.nextColumn = this.column;
        this.nextRow = this.row;
        // Example with 20x30 frames on tile (3, 2): x = 60 + 0 = 60 and y = 40 + 20 - 30 = 30. The
        // frame rises 10 pixels above the tile's top edge.
        setPosition(column * 20 + (20 - getWidth()) / 2, row * 20 + 20 - getHeight());
        // Any depth other than 2 or 3 goes to layer 1. The contains check stops a repeated
        // placement from adding the actor twice.
        Vector layer = depth == 3 ? map.layer3 : depth == 2 ? map.layer2 : map.layer1;
        if (!layer.contains(this)) {
            layer.addElement(this);
        }
    }

    // True when (column, row) lies on the map and nothing stands there or blocks it
    public boolean canEnter(int column, int row) {
        // onMap is tested first, so tiles is never indexed outside its bounds.
        return onMap(column, row) && map.tiles[row][column] == 0;
    }

    // Marks (column, row) as taken; a tile off the map is left alone
    public void reserve(int column, int row) {
        if (onMap(column, row)) {
            map.tiles[row][column] = 1;
        }
    }

    private boolean onMap(int column, int row) {
        // The row is tested before tiles[row] is read, and each row's own length bounds the
        // column.
        return row >= 0 && row < map.tiles.length && column >= 0 && column < map.tiles[row].length;
    }

    // Sets the walking speed in pixels per frame; a tile is 20 pixels
    public void setSpeed(int speed) {
        this.baseSpeed = speed;
        this.speed = speed;
    }

    // Shows the given frame and faces the way that frame's row faces
    public void setFacing(int frame) {
        // Rounds the frame down to its row start: frame 4 gives facing 3 (up) and shows the
        // standing-up frame, and frame 11 gives 9.
        facing = frame - frame % 3;
        setFrame(frame);
    }

    public void faceDown() {
        turn(0);
    }

    public void faceUp() {
        turn(3);
    }

    public void faceLeft() {
        turn(6);
    }

    public void faceRight() {
        turn(9);
    }

    // Turns to the facing whose row starts at newFacing, keeping the walk frame
    private void turn(int newFacing) {
        // Turning to the current facing changes nothing, so the shown frame stays as it is.
        if (facing != newFacing) {
            facing = newFacing;
            // Example: facing down with walkIndex 3, turning left shows frame 6 + 2 = 8.
            setFrame(facing + WALK_CYCLE[walkIndex]);
        }
    }

    // Shows the next frame of the walk cycle; a step of 20 pixels at speed 4 shows two
    public void animateStep() {
        // Starting from standing while facing right, successive calls show frames 9, 10, 11, 10
        // (step, stand, other step, stand) and then repeat.
        walkIndex = (walkIndex + 1) % WALK_CYCLE.length;
        setFrame(facing + WALK_CYCLE[walkIndex]);
    }

    // Stands still: back to the standing frame of the facing
    public void stop() {
        // Resets the cycle, so the next step begins again with the first step frame.
        walkIndex = 0;
        setFrame(facing + WALK_CYCLE[0]);
    }

    // A plain actor does not walk by itself; TileWalker overrides the moves and their tries.

    public boolean moveUp() {
        return false;
    }

    public boolean moveDown() {
        return false;
    }

    public boolean moveLeft() {
        return false;
    }

    public boolean moveRight() {
        return false;
    }

    public boolean tryMoveUp(boolean dryRun) {
        return false;
    }

    public boolean tryMoveDown(boolean dryRun) {
        return false;
    }

    public boolean tryMoveLeft(boolean dryRun) {
        return false;
    }

    public boolean tryMoveRight(boolean dryRun) {
        return false;
    }
}
