/*
 * Reads a newsprite image's description, hands out its rectangles at once and loads its Image only
 * when asked. load builds the FrameRect table from the stream and keeps only the image's path.
 * getImage loads that path on its first call and returns the same Image afterwards, so an image
 * that is never drawn is never loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One image of a newsprite and the rectangles cut from it. Read from basePath + id, for example
 * "/file/newsprite/imagecontent/3". Layout in read order: the image's resource path (UTF), a short
 * count of rectangles, then per rectangle four shorts x, y, width, height. The image itself is
 * loaded on first use.
 */
public final class Bitmap {
    public FrameRect[] frameRects;
    private String imagePath;
    private Image image;

    public static Bitmap load(int id, String basePath) throws IOException {
        InputStream in = Bitmap.class.getResourceAsStream(basePath + id);
        if (in == null) {
            throw new IOException("imagecontent error " + id);
        }
        DataInputStream dis = new DataInputStream(in);
        Bitmap bitmap = new Bitmap();
        bitmap.imagePath = dis.readUTF();
        // The short count sizes the table; each rectangle then takes four shorts, eight bytes.
        bitmap.frameRects = new FrameRect[dis.readShort()];
        for (int i = 0; i < bitmap.frameRects.length; i++) {
            FrameRect rect = new FrameRect();
            rect.x = dis.readShort();
            rect.y = dis.readShort();
            rect.width = dis.readShort();
            rect.height = dis.readShort();
            bitmap.frameRects[i] = rect;
        }
        dis.close();
        return bitmap;
    }

    public Image getImage() {
        if (image == null) {
            image = TitleScreen.loadImage(imagePath);
        }
        return image;
    }
}
