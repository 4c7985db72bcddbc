/*
 * Full-screen effects drawn through GameScreen.instance: two fades that lay the translucent pixel
 * buffer over the screen, and a credits scroll. Before each fade, the buffer is filled with
 * fadeColor. The credits overload takes its own canvas and graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class ScreenTransition
{

    /**
     * Each of five frames redraws the scene and lays the translucent pixels over it 5, 4, 3, 2,
     * then 1 times, so the veil thins. A plain frame ends it.
     */
    public static void fadeIn(int steps)
    {   
        fillArray(GameScreen.instance.pixels, GameScreen.instance.fadeColor);
        for(int i = 0; i < 5; i++)
        {
            GameScreen.instance.drawScene();
            for(int j = i; j < 5; j++)
                drawPixels(GameScreen.instance.graphics, GameScreen.instance.pixels);

            GameScreen.instance.canvas.flushGraphics();
            TitleScreen.sleep(33);
        }

        GameScreen.instance.drawScene();
        GameScreen.instance.canvas.flushGraphics();
    }

    public static void drawPixels(Graphics graphics, int argbData[])
    {
        // A scan length of 0 makes every row read the same first screenWidth entries, and
        // processAlpha true blends them over the screen.
        graphics.drawRGB(argbData, 0, 0, 0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight, true);
    }

    public static void fillArray(int array[], int value)
    {
        // Returns early when element 0 already holds value, taking the array as filled by an
        // earlier call.
        if(array[0] == value)
            return;
        for(int i = array.length - 1; i >= 0; i--)
            array[i] = value;
    }

    public static void scrollCredits(String txt[])
    {
        scrollCredits(txt, GameScreen.instance.canvas, GameScreen.instance.graphics);
    }

    /**
     * The title's settings screen has no GameScreen, so it hands in its own canvas and graphics.
     */
    public static void scrollCredits(String txt[], GameCanvas canvas, Graphics graphics)
    {
        TitleScreen.waitKeysReleased(canvas);
        int font_char_width = TitleScreen.charWidth;
        int font_char_height = TitleScreen.lineHeight;
        int lines = txt.length;
        // Scrolling ends once the text has moved its own height above the start. For example, 10
        // lines of 12 pixels give -120, so from 200 it runs 320 frames of about 20 ms each.
        int moveToY = -font_char_height * lines;
        int scrollY = 200;
        do
        {
            if(scrollY <= moveToY)
                break;
            TitleScreen.fillBackground(graphics, 0);
            graphics.setColor(0xffffff);
            for(int j = 0; j < lines; j++)
            {
                int lastLine = lines - 1;
                graphics.drawString(txt[j], TitleScreen.offsetX + font_char_width, TitleScreen.offsetY + font_char_height * j + scrollY, 0);
            }

            graphics.setColor(0);
            // Black bands 176 wide cover the top 15 pixels and the area from 15 pixels above the
            // 200-pixel area's bottom, hiding lines as they enter and leave.
            graphics.fillRect(TitleScreen.offsetX, 0, 176, TitleScreen.offsetY + 15);
            graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY + 200 - 15, 176, (TitleScreen.offsetY + 15) + (TitleScreen.canvasHeight - TitleScreen.screenHeight));
            TitleScreen.clearLowerArea(graphics);
            scrollY--;
            canvas.flushGraphics();
            // Any held key ends the scroll early.
            if(canvas.getKeyStates() != 0)
                break;
            TitleScreen.sleep(20);
        } while(true);
        MapState.stopSound(false, 0);
        TitleScreen.sleep(2000);
    }

    public static void fadeOut(int steps)
    {
        fillArray(GameScreen.instance.pixels, GameScreen.instance.fadeColor);
        for(int i = 0; i < 5; i++)
        {
            // The scene is not redrawn, so the layers pile up on screen (0, 1, 2, 3, then 4 per
            // frame, 10 in all) before the plain background fill.
            for(int j = 0; j < i; j++)
                drawPixels(GameScreen.instance.graphics, GameScreen.instance.pixels);

            GameScreen.instance.canvas.flushGraphics();
            TitleScreen.sleep(33);
        }

        TitleScreen.fillBackground(GameScreen.instance.graphics, 0);
        GameScreen.instance.canvas.flushGraphics();
    }

    static StringBuffer buffer = new StringBuffer();
    /**
     * Set by subclasses; OptionMenu sets 19.
     */
    byte commandType;
}
