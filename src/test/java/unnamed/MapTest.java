/*
 * Starts one new game for the whole class and checks how TileWalker moves on the map's collision
 * grid. Key presses move the player one tile at a time, and canEnter refuses tiles that are out of
 * range, blocked or occupied. ChunkReader is checked on a hand-built stream, where it must find a
 * named chunk by skipping the ones before it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** A new game on map 142: the player walks tile by tile on the collision grid. */
public class MapTest {

    @BeforeClass
    public static void startNewGame() throws Exception {
        Emulator.startNewGame();
    }

    @Test
    public void arrowsWalkOneTileAndTheTableStops() throws Exception {
        TileWalker player = GameScreen.instance.player;
        assertEquals(6, player.column);
        assertEquals(7, player.row);

        // The table stands on tiles 4 and 5 of row 7.
        Emulator.press(Emulator.LEFT);
        assertEquals(6, player.column);
        assertEquals(6, player.facing);

        Emulator.press(Emulator.RIGHT, 2);
        assertEquals(8, player.column);
        assertEquals(7, player.row);
        // Tiles are 20 pixels wide, so column 8 gives x = 8 * 20 = 160.
        assertEquals(8 * 20, player.getX());
        // The tile left behind is free again; the one stood on is taken.
        assertTrue(player.canEnter(6, 7));
        assertFalse(player.canEnter(8, 7));
    }

    @Test
    public void edgesAndWallsCannotBeEntered() {
        TileWalker player = GameScreen.instance.player;
        // Columns run 0..23 and rows 0..13; -1 or one past either end is refused.
        assertFalse(player.canEnter(-1, 1));
        assertFalse(player.canEnter(24, 1));
        assertFalse(player.canEnter(1, -1));
        assertFalse(player.canEnter(1, 14));
        // These tiles are within range but blocked on the grid, while (2, 2) is open.
        assertFalse(player.canEnter(0, 5));
        assertFalse(player.canEnter(12, 3));
        assertTrue(player.canEnter(2, 2));
    }

    @Test
    public void aMapChunkIsFoundBehindAnotherMapsChunk() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("141");
        out.writeInt(2);
        out.writeShort(0x1234);
        out.writeUTF("142");
        out.writeInt(2);
        out.writeByte(24);
        out.writeByte(14);
        // Each chunk is a UTF name, an int payload length and the payload. The reader must skip
        // the 2-byte payload of "141" by its length and stop at the start of the payload of "142",
        // so the next two bytes read are 24 and 14.
        ChunkReader chunk = new ChunkReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "142");
        assertEquals(24, chunk.dataInputStream.readUnsignedByte());
        assertEquals(14, chunk.dataInputStream.readUnsignedByte());
    }
}
