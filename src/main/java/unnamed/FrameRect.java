/*
 * Plain holder of four public pixel values; nothing checks them.
 */
package unnamed;

// A rectangle of a Bitmap's image, in pixels.
public final class FrameRect {
    public int x;
    public int y;
    public int width;
    public int height;
}
