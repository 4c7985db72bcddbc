package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

public final class OptionMenu 
extends ScreenTransition
{
    
    /**
     * enabled[i] is 0 for an item that is always shown, otherwise a 1-based index into
     * gameData.flags. Choosing the position held in selected runs no command.
     */
    OptionMenu(int alignment_yaxis, Vector option1, Vector option2, Vector option3, String label[], int enabled[], int padding_yaxis, int selected)
    {
        align = alignment_yaxis;
        options[0] = option1;
        options[1] = option2;
        options[2] = option3;
        labels = label;
        this.enabled = enabled;
        initialSelection = selected;
        delay = 19;
    }

    final void runMenu(InputHandler inputHandler)
    {
        int ca = 0;
        int incorrect = initialSelection;
        int label_total = 3;
        int excludedLabels[] = new int[3];
        // Trailing empty labels are left out of the count. labels needs three entries and a
        // non-empty first one, or the index drops below zero.
        for(; labels[label_total - 1].equals(""); label_total--);
        int index_excluded_subset = 0;
        // excludedLabels maps on-screen positions to label indices. A locked item writes its slot
        // without advancing the count, so the next shown item overwrites it.
        for(int i = 0; i < label_total; i++)
            if(enabled[i] != 0 && !GameScreen.instance.gameData.flags[enabled[i] - 1])
            {
                // Keeps the no-command position in step with the shorter list, or clears it when
                // that item is the one hidden.
                if(incorrect == index_excluded_subset)
                    incorrect = -1;
                else
                if(incorrect > index_excluded_subset)
                    incorrect--;
                excludedLabels[index_excluded_subset] = i;
            } else
            {
                excludedLabels[index_excluded_subset] = i;
                index_excluded_subset++;
            }

        int itemHeight = GameScreen.instance.speakFrame.getHeight();
        // The frame is two rows taller than the items: three items at 16 px give 80 px.
        int menuHeight = itemHeight * (label_total + 2);
        int offsetY;
        // 0 or any unknown value puts the box at the top, 1 centres it, 2 puts it at the bottom.
        switch(align)
        {
        default:
            offsetY = 0;
            break;

        case 0:
            offsetY = 0;
            break;

        case 1:
            offsetY = (TitleScreen.screenHeight - menuHeight) / 2;
            break;

        case 2:
            offsetY = TitleScreen.screenHeight - menuHeight;
            break;
        }
        int option_yaxis[] = {
            (TitleScreen.lineHeight * 0 + 5) + offsetY, (TitleScreen.lineHeight * 1 + 5) + offsetY, (TitleScreen.lineHeight * 2 + 5) + offsetY
        };
        int offsetX = 4 + GameScreen.instance.man.getWidth();
        do
        {
            GameScreen.instance.drawScene();
            DialogBox.paintNineSlice(0, offsetY, TitleScreen.screenWidth, menuHeight, GameScreen.instance.speakFrame);
            GameScreen.instance.graphics.setColor(TitleScreen.backgroundColor);
            int j = GameScreen.instance.canvas.getKeyStates();
            for(int i = 0; i < index_excluded_subset; i++)
                if(!labels[excludedLabels[i]].equals(""))
                {
                    if(ca == i)
                    {
                        GameScreen.instance.man.setPosition(0, option_yaxis[i]);
                        GameScreen.instance.man.paint(GameScreen.instance.graphics);
                    }
                    GameScreen.instance.graphics.drawString(labels[excludedLabels[i]], offsetX, option_yaxis[i], 0);
                }

            // Only exact key states count. 2, 64 and 256 are the GameCanvas up, down and fire
            // bits, so two keys held together do nothing.
            switch(j)
            {
            case GameCanvas.UP_PRESSED:
                ca--;
                if(ca < 0)
                    ca = index_excluded_subset - 1;
                break;

            case GameCanvas.DOWN_PRESSED:
                ca++;
                // Wraps to the first item. At least one item must be shown, because a count of
                // zero divides by zero here.
                ca %= index_excluded_subset;
                break;

            }
            if(j == GameCanvas.FIRE_PRESSED)
                break;
            TitleScreen.sleep(100);
            GameScreen.instance.canvas.flushGraphics();
        } while(true);
        // Waiting for release keeps the fire press from reaching the next screen.
        TitleScreen.waitKeysReleased(GameScreen.instance.canvas);
        if(ca != incorrect && options[excludedLabels[ca]] != null)
            inputHandler.execute(options[excludedLabels[ca]]);
    }

    private Vector options[] = new Vector[3];
    private int align;
    private String labels[];
    private int enabled[];
    private int initialSelection;
}
