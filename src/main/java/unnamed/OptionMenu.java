/*
 * Shows a framed menu of up to three labels over the redrawn scene and, on fire, runs the chosen
 * label's command vector through an InputHandler. The constructor only stores its arguments;
 * runMenu hides labels whose required game switch is off, maps screen rows back to label indices,
 * and loops drawing and reading keys until fire.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

public final class OptionMenu 
extends ScreenTransition
{
    
    /**
     * requiredFlags[i] is 0 for an item that is always shown, otherwise a 1-based index into
     * gameData.flags. Choosing the position held in selected runs no command.
     */
    OptionMenu(int alignment_yaxis, Vector option1, Vector option2, Vector option3, String label[], int requiredFlags[], int padding_yaxis, int selected)
    {
        align = alignment_yaxis;
        options[0] = option1;
        options[1] = option2;
        options[2] = option3;
        labels = label;
        this.requiredFlags = requiredFlags;
        initialSelection = selected;
        commandType = 19;
    }

    final void runMenu(InputHandler inputHandler)
    {
        int cursor = 0;
        int noCommand = initialSelection;
        int label_total = 3;
        int shownLabels[] = new int[3];
        // Counts labels up to the last non-empty one, so {"Yes", "No", ""} gives label_total 2.
        for(; labels[label_total - 1].equals(""); label_total--);
        int shownCount = 0;
        // shownLabels maps on-screen positions to label indices. A locked item writes its slot
        // without advancing the count, so the next shown item overwrites it.
        for(int i = 0; i < label_total; i++)
            if(requiredFlags[i] != 0 && !GameScreen.instance.gameData.flags[requiredFlags[i] - 1])
            {
                // selected is a label index, and each hidden label before it shifts it down one
                // row: selected 2 with label 0 hidden gives row 1, which holds label 2. If the
                // selected label itself is hidden it becomes -1, so every row runs its command.
                if(noCommand == shownCount)
                    noCommand = -1;
                else
                if(noCommand > shownCount)
                    noCommand--;
                shownLabels[shownCount] = i;
            } else
            {
                shownLabels[shownCount] = i;
                shownCount++;
            }

        int itemHeight = GameScreen.instance.speakFrame.getHeight();
        // The box is sized from the trimmed label count plus two rows of margin, not from the
        // shown count.
        int menuHeight = itemHeight * (label_total + 2);
        int offsetY;
        // 0 puts the box at the top, 1 centres it, 2 puts it at the bottom, and any other value
        // acts like 0.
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
        int offsetX = 4 + GameScreen.instance.cursor.getWidth();
        do
        {
            GameScreen.instance.drawScene();
            DialogBox.paintNineSlice(0, offsetY, TitleScreen.screenWidth, menuHeight, GameScreen.instance.speakFrame);
            GameScreen.instance.graphics.setColor(TitleScreen.backgroundColor);
            // Keys are read before this pass draws, so a cursor move shows on the next pass.
            int j = GameScreen.instance.canvas.getKeyStates();
            for(int i = 0; i < shownCount; i++)
                if(!labels[shownLabels[i]].equals(""))
                {
                    if(cursor == i)
                    {
                        GameScreen.instance.cursor.setPosition(0, option_yaxis[i]);
                        GameScreen.instance.cursor.paint(GameScreen.instance.graphics);
                    }
                    GameScreen.instance.graphics.drawString(labels[shownLabels[i]], offsetX, option_yaxis[i], 0);
                }

            // Only exact key states count, so two keys held together do nothing.
            switch(j)
            {
            // Up from the first row wraps to the last, and down wraps to the first through the
            // modulo.
            case GameCanvas.UP_PRESSED:
                cursor--;
                if(cursor < 0)
                    cursor = shownCount - 1;
                break;

            case GameCanvas.DOWN_PRESSED:
                cursor++;
                cursor %= shownCount;
                break;

            }
            if(j == GameCanvas.FIRE_PRESSED)
                break;
            // With this pause, a held key moves the cursor at most about ten rows a second.
            TitleScreen.sleep(100);
            GameScreen.instance.canvas.flushGraphics();
        } while(true);
        TitleScreen.waitKeysReleased(GameScreen.instance.canvas);
        // shownLabels turns the cursor row back into a label index; the noCommand row or a null
        // vector runs nothing.
        if(cursor != noCommand && options[shownLabels[cursor]] != null)
            inputHandler.execute(options[shownLabels[cursor]]);
    }

    private Vector options[] = new Vector[3];
    private int align;
    private String labels[];
    private int requiredFlags[];
    private int initialSelection;
}
