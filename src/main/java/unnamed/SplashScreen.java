/*
 * Shows a splash image centred on a black screen and blocks the calling thread until two seconds
 * pass or a key is down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The picture shown once before the title: /images/system/splash.png centred on the game area,
 * held for two seconds or until a key is pressed.
 */
public final class SplashScreen {

    // Time the splash stays up without a key, in 100 ms steps
    private static final int STEPS = 20;

    private final GameCanvas canvas;
    private final Graphics graphics;

    public SplashScreen(GameCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public void show() {
        Image image = TitleScreen.loadImage("/images/system/splash.png");
        TitleScreen.fillBackground(graphics, 0);

        // Without the picture the area stays black for the same time.
        if (image != null) {
            graphics.drawImage(image, TitleScreen.screenWidth / 2, TitleScreen.screenHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        TitleScreen.clearLowerArea(graphics);
        // The picture is flushed once before the wait and nothing is redrawn during it.
        canvas.flushGraphics();

        // Keys are polled every 100 ms, so a press at 1.05 s ends the wait at about 1.1 s; a key
        // already down when the loop starts ends it before any sleep.
        for (int i = 0; i < STEPS && canvas.getKeyStates() == 0; i++) {
            TitleScreen.sleep(100);
        }
    }
}
