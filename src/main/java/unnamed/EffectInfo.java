/*
 * Holds one map effect's animation description as public fields that the constructor sets.
 */
package unnamed;

/**
 * A map effect: its image under /images/ (frames side by side), the tile that the effect's origin
 * sits on counted from its left and bottom in 20-pixel tiles, the frame count and each frame's
 * duration in milliseconds.
 */
public final class EffectInfo {
    public String imageName;
    public int originX;
    public int originY;
    public int frameCount;
    public int[] durations;

    /**
     * The durations array is kept by reference, so changing it afterwards changes this effect's
     * timing.
     */
    public EffectInfo(String imageName, int originX, int originY, int frameCount, int[] durations) {
        this.imageName = imageName;
        this.originX = originX;
        this.originY = originY;
        this.frameCount = frameCount;
        this.durations = durations;
    }
}
