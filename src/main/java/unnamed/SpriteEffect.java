/*
 * A plain holder for one effect kind: the three constants name the kinds, and the constructor
 * stores whatever int it is given in the public, mutable kind field without checking it against
 * them.
 */
package unnamed;

/**
 * A screen effect asked for by an effect sprite's frame: LayoutItemRenderer queues one on the
 * stage (EffectAnimation.effects) for each paint of a frame whose layout kind is above 0, and the
 * animation applies the queued ones once the frame is drawn. The kind is the layout's kind.
 */
public final class SpriteEffect {
    // the whole screen turns white for the frame
    public static final int FLASH = 1;
    // the next frame is drawn a few pixels to the side, alternating sides
    public static final int SHAKE = 2;
    // the phone vibrates while the frame shows
    public static final int VIBRATE = 3;

    public int kind;

    public SpriteEffect(int kind) {
        this.kind = kind;
    }
}
