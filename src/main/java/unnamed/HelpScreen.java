/*
 * Runs the settings page as its own loop. show() draws through draw() and reads one key state per
 * pass, then either moves the cursor or hands the chosen entry to choose(); after each key it
 * waits for the release, so a press counts once. The page keeps no music state of its own: musicOn
 * and volumeLevel are statics that MapState's music calls read on every play, and changeVolume
 * pushes a new level to what plays now. showLines serves both text pages and scrolls them when
 * they overflow.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * The title's system settings (系統設定): music on or off, volume, controls, credits, version and
 * back to the title menu. UP and DOWN move the cursor and wrap, FIRE chooses, LEFT and RIGHT change
 * the volume on its entry, and the right soft key (-7) or * (42) goes back like the last entry.
 * The music switch and the volume live in statics for the whole run; every music call reads them
 * and nothing of them is saved. The in-game system menu (TitleMenu) shares the volume steps and
 * the pages of lines.
 */
public final class HelpScreen {

    // Music plays only while this is set
    public static boolean musicOn = true;

    // Volume level from 0 to 100, changed in steps of VOLUME_STEP
    private static int volumeLevel = 50;

    /**
     * Package-visible so the in-game menu moves the volume by the same amount; from the start
     * level of 50, five LEFT presses reach 0 and further ones stay there.
     */
    static final int VOLUME_STEP = 10;

    // Entry indexes, in the order of the labels
    private static final int MUSIC = 0, VOLUME = 1, CONTROLS = 2, CREDITS = 3, VERSION = 4, BACK = 5;

    // Top of the entry list inside the 176 by 200 area
    private static final int LIST_Y = 0x40;

    private final Sprite cursor;
    private final GameCanvas canvas;
    private final Graphics graphics;
    private final String[] labels;
    /**
     * Cursor entry, from 0 to BACK; show() never resets it, so after leaving through BACK the page
     * opens again on BACK.
     */
    private int index;

    public HelpScreen(Sprite cursor, GameCanvas canvas, Graphics graphics) {
        this.cursor = cursor;
        this.canvas = canvas;
        this.graphics = graphics;
        // Built once, in the order of the entry constants, since draw() and choose() both index by
        // them.
        labels = new String[] {TextStrings.musicLabel(), TextStrings.volumeLabel(), TextStrings.controlsLabel(),
                TextStrings.creatorLabel(), TextStrings.versionInfoLabel(), TextStrings.returnToMenuLabel()};
    }

    public static int volume() {
        return volumeLevel;
    }

    // Runs the settings list until the player goes back to the title menu
    public void show() {
        // Waits first so the FIRE that opened the page does not choose an entry at once.
        TitleScreen.waitKeysReleased(canvas);

        while (true) {
            draw();
            // Keys are compared whole with ==, so two keys held together match no branch and are
            // only waited out below.
            int key = canvas.getKeyStates();

            if (key == GameCanvas.UP_PRESSED) {
                // Wraps: UP on MUSIC (0) goes to BACK (5), and DOWN on BACK goes to MUSIC.
                index = index == 0 ? BACK : index - 1;
            } else if (key == GameCanvas.DOWN_PRESSED) {
                index = index == BACK ? 0 : index + 1;
            } else if (index == VOLUME && (key == GameCanvas.LEFT_PRESSED || key == GameCanvas.RIGHT_PRESSED)) {
                changeVolume(key == GameCanvas.LEFT_PRESSED ? -VOLUME_STEP : VOLUME_STEP);
            } else if (key == -7 || key == Canvas.KEY_STAR || (key == GameCanvas.FIRE_PRESSED && index == BACK)) {
                TitleScreen.waitKeysReleased(canvas);
                return;
            } else if (key == GameCanvas.FIRE_PRESSED) {
                choose();
            }

            // MicroEmulator's canvas reports a key that was down at one read once more at the
            // next, so each press waits for its release and counts once.
            if (key != 0) {
                TitleScreen.waitKeysReleased(canvas);
            }

            TitleScreen.sleep(100);
        }
    }

    /**
     * FIRE on VOLUME does nothing here; only LEFT and RIGHT change it.
     */
    private void choose() {
        switch (index) {
            case MUSIC:
                // Later playBgm calls check musicOn, so while it is off every map's music stays
                // silent until it is turned on again.
                musicOn = !musicOn;

                if (musicOn) {
                    // Turning music on always restarts the title tune from its start.
                    MapState.playBgm("/sound/", "system_title.mid", -1);
                } else {
                    MapState.stopSound(false, 0);
                }
                break;

            case CONTROLS:
                showLines(TextStrings.keyGuideLines());
                break;

            case CREDITS:
                ScreenTransition.scrollCredits(TextStrings.creditsLines(), canvas, graphics);
                // The roll stops the music; the title's tune comes back when music is on.
                MapState.playBgm("/sound/", "system_title.mid", -1);
                break;

            case VERSION:
                showLines(TextStrings.appInfoLines());
                break;
        }
    }

    // Moves the volume by delta within 0..100 and applies it to what plays
    static void changeVolume(int delta) {
        // Clamped, not wrapped: 100 + 10 gives 100, and 0 - 10 gives 0.
        volumeLevel = Math.max(0, Math.min(100, volumeLevel + delta));
        // Only the current player is changed; a tune started later gets the level from playBgm.
        MapState.setVolume(volumeLevel);
    }

    private void draw() {
        // The list stands where the title menu's does: four characters centred on the area.
        int x = TitleScreen.offsetX + (176 - (TitleScreen.charWidth << 2)) / 2;
        int lineHeight = TitleScreen.lineHeight;
        TitleScreen.fillBackground(graphics, 0);

        for (int i = 0; i < labels.length; i++) {
            graphics.setColor(i == index ? TitleScreen.selectedColor : TitleScreen.textColor);
            graphics.drawString(labels[i], x, TitleScreen.offsetY + LIST_Y + lineHeight * i, Graphics.TOP | Graphics.LEFT);
        }

        // The settings' values sit right of the labels, written as the in-game system menu does.
        int valueX = x + (TitleScreen.charWidth << 2) + 6;
        int valueY = TitleScreen.offsetY + LIST_Y;
        graphics.setColor(TitleScreen.textColor);
        graphics.drawString(musicOn ? TextStrings.yesLabel() : TextStrings.noLabel(), valueX, valueY, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(TitleMenu.digits(volumeLevel), valueX, valueY + lineHeight, Graphics.TOP | Graphics.LEFT);

        // The cursor's right edge meets the chosen label's x, three pixels below the line's top.
        cursor.setPosition(x - cursor.getWidth(), TitleScreen.offsetY + LIST_Y + 3 + lineHeight * index);
        cursor.paint(graphics);
        TitleScreen.clearLowerArea(graphics);
        canvas.flushGraphics();
    }

    /**
     * Shows lines from the top of the area with the exit prompt at the bottom until a key. When
     * they do not all fit, UP and DOWN scroll them a line at a time and any other key leaves.
     */
    void showLines(String[] lines) {
        int lineHeight = TitleScreen.lineHeight;
        // Rows that fit above the prompt line and an 8-pixel margin: with lineHeight 16, (200 - 16
        // - 8) / 16 = 11.
        int rows = (200 - lineHeight - 8) / lineHeight;
        // The largest first line that still fills the page: 15 lines in 11 rows give 4. It is 0
        // when all lines fit, which turns scrolling off.
        int lastTop = Math.max(0, lines.length - rows);
        int top = 0;
        // Waits so the FIRE that chose the entry does not close the page at once.
        TitleScreen.waitKeysReleased(canvas);

        while (true) {
            TitleScreen.fillBackground(graphics, 0);
            graphics.setColor(TitleScreen.textColor);

            for (int i = top; i < lines.length && i < top + rows; i++) {
                graphics.drawString(lines[i], TitleScreen.offsetX + TitleScreen.charWidth,
                        TitleScreen.offsetY + 4 + lineHeight * (i - top), Graphics.TOP | Graphics.LEFT);
            }

            graphics.setColor(TitleScreen.hintColor);
            // Centred on x 88, the middle of the 176-pixel area.
            graphics.drawString(TextStrings.pressAnyKeyToExitPrompt(), TitleScreen.offsetX + 88,
                    TitleScreen.offsetY + 200 - lineHeight - 2, Graphics.TOP | Graphics.HCENTER);
            TitleScreen.clearLowerArea(graphics);
            canvas.flushGraphics();

            int key = canvas.getKeyStates();

            // While scrolling, UP on the first line keeps the page open rather than leaving; when
            // nothing overflows, UP and DOWN fall through to the exit branch.
            if (key == GameCanvas.UP_PRESSED && lastTop > 0) {
                top = Math.max(0, top - 1);
            } else if (key == GameCanvas.DOWN_PRESSED && lastTop > 0) {
                top = Math.min(lastTop, top + 1);
            } else if (key != 0) {
                return;
            }

            if (key != 0) {
                TitleScreen.waitKeysReleased(canvas);
            }

            TitleScreen.sleep(100);
        }
    }
}
