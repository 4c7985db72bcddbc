/*
 * Holds one animation frame read from a stream and paints it as a set of parts. Each anchor names
 * an ObjectRef in the Sprite2's sprites table plus a position. draw looks up that part's bitmap
 * and frame rectangle, mirrors its x and transform when asked, and paints only parts that touch
 * the clip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLayout {

    public SpriteLayout(DataInputStream inputStream)
    {
        readFields(inputStream);
    }

    private void readFields(DataInputStream inputStream)
    {
        try
        {
            // Record order is short frameId, boolean, int duration, byte kind and byte layer, then
            // a short count of 4-short rects and a short count of 3-short anchors; an IOException
            // leaves the later fields unset.
            frameId = inputStream.readShort();
            mirrored = inputStream.readBoolean();
            duration = inputStream.readInt();
            kind = inputStream.readByte();
            layer = inputStream.readByte();

            rects = new short[inputStream.readShort()][4];
            for(int i = 0; i < rects.length; i++)
            {
                for(int j = 0; j < 4; j++)
                    rects[i][j] = inputStream.readShort();

            }

            anchors = new short[inputStream.readShort()][3];
            for(int i = 0; i < anchors.length; i++)
            {
                anchors[i][0] = inputStream.readShort();
                anchors[i][1] = inputStream.readShort();
                anchors[i][2] = inputStream.readShort();
            }

        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    final void draw(Graphics graphics, Sprite2 sprite, int offsetX, int offsetY, int flip)
    {
        // Going from the last anchor down paints anchor 0 last, so it lands on top.
        for(int j = anchors.length - 1; j >= 0; j--)
        {
            // Anchor columns are the part index in sprite.sprites, then x and y relative to the
            // sprite's top-left.
            ObjectRef spriteObject = sprite.sprites[anchors[j][0]];
            int x = anchors[j][1];
            short y = anchors[j][2];
            Bitmap bitmap = sprite.images[spriteObject.type];
            FrameRect imageBounds = bitmap.frameRects[spriteObject.index];
            // Mirroring reflects x across sprite.width, and a part rotated by 90 or 270 spans its
            // region's height across. For example, width 32, x 4 and part width 8 give x 20.
            if(flip == Sprite.TRANS_MIRROR)
            {
                if(spriteObject.flip == Sprite.TRANS_MIRROR_ROT270 || spriteObject.flip == Sprite.TRANS_MIRROR_ROT90 || spriteObject.flip == Sprite.TRANS_ROT270 || spriteObject.flip == Sprite.TRANS_ROT90)
                    x = sprite.width - x - imageBounds.height;
                else
                    x = sprite.width - x - imageBounds.width;
            }
            int transform;
            // Transforms combine by XOR with 2, the TRANS_MIRROR value. For an unrotated part the
            // two 2s cancel, so part transform 0 under flip TRANS_MIRROR draws with TRANS_MIRROR.
            if(flip != 0)
                if(spriteObject.flip == Sprite.TRANS_MIRROR_ROT270 || spriteObject.flip == Sprite.TRANS_MIRROR_ROT90 || spriteObject.flip == Sprite.TRANS_ROT270 || spriteObject.flip == Sprite.TRANS_ROT90)
                    transform = spriteObject.flip ^ 2 ^ flip;
                else
                    transform = flip ^ 2 ^ spriteObject.flip ^ 2;
            else
                transform = spriteObject.flip;
            int drawX = x + offsetX;
            int drawY = y + offsetY;
            int partWidth = imageBounds.width;
            int partHeight = imageBounds.height;
            // draw only parts that overlap the clip area
            boolean visible = drawX >= graphics.getClipX() - partWidth && drawX < graphics.getClipX() + graphics.getClipWidth() && drawY >= graphics.getClipY() - partHeight && drawY < graphics.getClipY() + graphics.getClipHeight();

            if(visible)
                graphics.drawRegion(bitmap.getImage(), imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height, transform, x + offsetX, y + offsetY, 0);
        }
    }

    public int duration;

    private short rects[][];
    private short anchors[][];
    public byte kind;
    public byte layer;
    public short frameId;
    public boolean mirrored;
}
