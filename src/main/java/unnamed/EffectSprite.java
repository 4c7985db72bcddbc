/*
 * Plays a one-shot sprite effect as a script command. The constructor reads its parameters from a
 * stream, looks up the effect's image and timing, and cuts the image into equal-width frames.
 * play() places the sprite relative to the player or to the first event stack of a matching type.
 * It then redraws the scene with each frame on top for that frame's duration, and can leave the
 * sprite on GameScreen afterwards, reset to a chosen frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EffectSprite extends ScreenTransition {

    private int        anchorType;

    private boolean    loop;

    private boolean    rewind;

    private int        startFrame;

    private EffectInfo effect;

    private Sprite     sprite;

    /**
     * Reads the effect id, anchor type, loop, rewind and start frame in this exact order.
     */
    EffectSprite(DataInputStream dataInputStream) {
        this.commandType = 13;
        try {
            int effectId = dataInputStream.readInt();
            this.anchorType = dataInputStream.readInt();
            this.loop = dataInputStream.readBoolean();
            this.rewind = dataInputStream.readBoolean();
            this.startFrame = dataInputStream.readInt();
            this.effect = SpriteData.createEffect(effectId);
            // The buffer is cleared first so no text left from an earlier use ends up in the image
            // path.
            buffer.delete(0, buffer.length());
            buffer.append("/images/");
            Image image = GameScreen.instance.getCachedImage(buffer.append(this.effect.imageName).toString());
            // Frames sit side by side in one strip, so each frame is the image width divided by
            // the frame count: a 200-wide strip of 5 frames gives 40-pixel frames at full image
            // height.
            this.sprite = new Sprite(image, image.getWidth() / this.effect.frameCount, image.getHeight());

        } catch (IOException ioexception) {
            // On a read error the trace is printed and any fields not yet reached keep their
            // defaults.
            ioexception.printStackTrace();
        }
    }

    final void play() {
        int anchor = this.anchorType;
        int effectStartFrame = this.startFrame;
        int[] frameDurations = this.effect.durations;
        boolean trackLoopFlag = this.loop;
        boolean rewindFlag = this.rewind;

        int offsetX = 0;
        int offsetY = 0;

        // -1 anchors the effect on the player, otherwise on the event stack of that type
        for(int i = 0; i < GameScreen.instance.mapState.events.size() || anchor == -1; i++) {
            EventStack scriptInfo = anchor == -1 ? null : (EventStack) GameScreen.instance.mapState.events.elementAt(i);

            // For -1 the loop runs once, also on a map without events. When no stack matches,
            // both offsets stay 0. Centering on 20: a 32-wide actor gives (32 - 20) / 2 = 6.
            if(anchor == -1) {
                offsetX = ((GameScreen.instance.player.getWidth() - 20) / 2) + GameScreen.instance.player.getX()
                                - this.effect.originX * 20;
                offsetY = (GameScreen.instance.player.getHeight() - 20) + GameScreen.instance.player.getY()
                                - this.effect.originY * 20;
                break;

            } else if(scriptInfo.type != anchor) {
                continue;
            }

            offsetX = ((scriptInfo.layout.getWidth() - 20) / 2) + scriptInfo.layout.getX() - this.effect.originX * 20;
            offsetY = scriptInfo.layout.getHeight() - 20 + scriptInfo.layout.getY() - this.effect.originY * 20;
            break;
        }

        // The screen position adds GameScreen.scrollX and GameScreen.offsetY to the anchor
        // offsets; the kept offsets stored below are the ones without scroll.
        this.sprite.setPosition(GameScreen.instance.scrollX + offsetX, GameScreen.instance.offsetY + offsetY);

        // Each pass redraws the whole scene before painting, so the previous frame is covered.
        // frameDurations[i] is read for every frame index, so the array needs at least frameCount
        // entries.
        for(int i = 0; i < this.effect.frameCount; i++) {
            GameScreen.instance.drawScene();

            this.sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.canvas.flushGraphics();
            this.sprite.nextFrame();
            TitleScreen.sleep(frameDurations[i]);
        }

        // Both flags may be set at once. The rewind branch runs second and also sets animated and
        // effectDurations.
        if(trackLoopFlag) {
            // The kept sprite is set back to startFrame rather than staying on the last frame
            // shown.
            this.sprite.setFrame(effectStartFrame);

            GameScreen.instance.keptEffectX = offsetX;

            GameScreen.instance.keptEffectY = offsetY;

            GameScreen.instance.keptEffect = this.sprite;

        }

        if(rewindFlag) {

            this.sprite.setFrame(effectStartFrame);

            GameScreen.instance.keptEffectX = offsetX;

            GameScreen.instance.keptEffectY = offsetY;

            GameScreen.instance.animated = rewindFlag;

            GameScreen.instance.keptEffect = this.sprite;

            GameScreen.instance.effectDurations = frameDurations;

        }
    }
}
