/*
 * Runs the game's title screen and main menu on a full-screen canvas, hands control to the game
 * screen, and takes it back when that screen's loop returns. The constructor reads the game-area
 * size, colours and soft-key scheme from a bundled resource, and layoutScreen builds the sprites
 * from them. run shows a splash, the intro frames and a blinking hint until a key is pressed, then
 * loops over the menu. Each pass redraws, reads one key through the remapping getKeyStates, and
 * acts on it: a new game after preparing save slots, a load of one of two slots from record 8
 * onward, help, a web page, or exit. keyPressed stores a press that getKeyStates hands out once,
 * and every pass waits for release so a press counts once.
 */
package unnamed;

import current.Config;
import current.Inventory;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.microemu.MIDletBridge;

// Title screen game canvas
public final class TitleScreen extends GameCanvas implements Runnable {

    // Screen layout values

    // X offset for drawing
    public static int offsetX;

    // Y offset for drawing
    public static int offsetY;

    // Width of one character
    public static int charWidth;

    // Height of one line of text
    public static int lineHeight;

    // ==== Screen Settings ====

    // Width of whole canvas
    private static int canvasWidth;

    // Height of whole canvas
    public static int canvasHeight;

    // Game area width
    public static int screenWidth = 176;

    // Game area height
    public static int screenHeight = 200;

    // Background color
    public static int backgroundColor = 0;

    // Selected text color
    public static int selectedColor = 0xFFFFFF;

    // Text shadow color
    public static int shadowColor = 0;

    // Normal text color
    public static int textColor = 0xFFFFFF;

    // Border color
    public static int borderColor = 0xFFFFFF;

    // Highlight color
    public static int highlightColor = 0xFFFFFF;

    // Disabled item color
    public static int disabledColor = 0xFFFFFF;

    // Title text color
    public static int titleColor = 0xFFFFFF;

    // Hint text color
    public static int hintColor = 0xFFFFFF;

    // ==== Game State ====

    // Background sprite
    private Sprite backgroundSprite;

    // Menu cursor sprite
    private Sprite cursorSprite;

    // "Push any key" hint sprite
    private Sprite pressAnyKeySprite;

    // Last key input
    private int lastKey;

    // Cursor blink animation flag
    private boolean cursorFlip;

    // Screen renderer / save slot handler
    private SaveSlots renderer;

    // Sprite layer manager
    private LayerManager layers;

    // Transition effect pixel buffer
    private int[] pixelBuffer;

    // Game save data
    private SpriteData saveData;

    // Submenu is open (load game)
    private boolean submenuOpen;

    // Current menu cursor position
    private int menuIndex = 0;

    // Main menu loop runs while set
    private boolean running = true;

    // Graphics context
    private Graphics graphics = getGraphics();

    // Soft key mapping scheme
    private byte controlScheme;

    // Use medium system font instead of small
    private boolean mediumFont;

    public TitleScreen() {
        // Passing false keeps key events flowing to keyPressed and keyRepeated, which feed lastKey
        // for getKeyStates.
        super(false);
        setFullScreenMode(true);
        // Full-screen mode gives the canvas a new, larger buffer in MicroEmulator, so the
        // graphics taken before it would draw where nothing is shown.
        graphics = getGraphics();

        // If this settings resource is absent, the static defaults above stay and the soft-key
        // scheme stays 0.
        InputStream in = this.getClass().getResourceAsStream("/text/set");

        if (in != null) {
            DataInputStream dis = new DataInputStream(in);

            // Values are read in the fixed order of the resource, so adding or moving a field
            // means changing the resource to match. If a read fails midway, the fields already
            // read keep their new values and the rest keep their defaults.
            try {
                screenWidth = dis.readInt();
                screenHeight = dis.readInt();
                // Chooses which soft-key codes getKeyStates maps to -6 and -7; a value outside 0
                // to 4 gets no mapping.
                controlScheme = dis.readByte();
                SpriteData.encountersEnabled = dis.readBoolean();
                SpriteData.unbufferedSprites = dis.readBoolean();
                // Unused flag
                dis.readBoolean();
                mediumFont = dis.readBoolean();
                SpriteData.labelA = dis.readUTF();
                SpriteData.labelB = dis.readUTF();
                backgroundColor = dis.readInt();
                selectedColor = dis.readInt();
                shadowColor = dis.readInt();
                textColor = dis.readInt();
                borderColor = dis.readInt();
                highlightColor = dis.readInt();
                disabledColor = dis.readInt();
                titleColor = dis.readInt();
                hintColor = dis.readInt();
                in.close();
                dis.close();
            } catch (IOException e) {
                System.err.println("read screen size error!!");
                e.printStackTrace();
            }
        }

        // The canvas is made current before layoutScreen, which reads its width and height.
        Display.getDisplay(RPGMIDlet.instance).setCurrent(this);
        layoutScreen();
    }

    // Load image from ROM
    public static Image loadImage(String path) {
        Image img;

        // Prints the path and returns null when the image can't be read, so callers must cope with
        // null.
        try {
            img = Image.createImage(path);
        } catch (IOException e) {
            System.out.println("\u8f09\u5165\u5716\u7247" + path + "\u932f\u8aa4");
            img = null;
        }

        return img;
    }

    // Create sprite from image
    private static Sprite loadSprite(String path, int cellWidth, int cellHeight) {
        // The sprite uses the whole image as its one frame. If loadImage returned null, getWidth
        // throws a NullPointerException.
        Image img = loadImage(path);
        return new Sprite(img, img.getWidth(), img.getHeight());
    }

    // Set up screen layout and load resources
    private void layoutScreen() {
        // Runs at construction and again after each return from the game screen, so everything
        // built here is rebuilt then.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        graphics.setClip(0, 0, canvasWidth, canvasHeight);

        Font font;

        if (mediumFont) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        } else {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }

        graphics.setFont(font);
        // Line spacing is fixed at 17 pixels whatever font is chosen, while charWidth is measured
        // from a full-width character in that font.
        lineHeight = 17;
        charWidth = font.charWidth(TextStrings.fullWidthZero);
        // Centres a 176 by 200 area in the game area: a 240 by 320 setting gives offsets 32 and
        // 60, and a smaller setting gives negative offsets.
        offsetX = (screenWidth - 176) / 2;
        offsetY = (screenHeight - 200) / 2;
        // One int per game-area row, used by the intro and handed to the game screen.
        pixelBuffer = new int[screenHeight];

        // The renderer is kept across calls, while sprites and layers are always built anew.
        if (renderer == null) {
            renderer = new SaveSlots(this, graphics);
        }

        backgroundSprite = loadSprite("/images/system/title_background.png", 1, 1);
        // Centred in the game area; for example, a 176-wide image on a 240-wide area sits at x 32.
        backgroundSprite.setPosition((screenWidth - backgroundSprite.getWidth()) / 2, (screenHeight - backgroundSprite.getHeight()) / 2);
        cursorSprite = loadSprite("/images/system/title_cursor.png", 1, 1);
        pressAnyKeySprite = loadSprite("/images/system/title_pushanykey.png", 1, 1);
        // Centred horizontally on the bottom edge of the game area, and hidden until run starts
        // the title wait.
        pressAnyKeySprite.setPosition((screenWidth - pressAnyKeySprite.getWidth()) / 2, screenHeight - pressAnyKeySprite.getHeight());
        pressAnyKeySprite.setVisible(false);

        // The background is left out of the manager and painted separately first, so it stays
        // beneath everything. The first layer appended is drawn on top, so the hint covers the
        // cursor where they overlap.
        layers = new LayerManager();
        layers.setViewWindow(0, 0, screenWidth, screenHeight);
        layers.append(pressAnyKeySprite);
        layers.append(cursorSprite);
    }

    // Sleep in milliseconds
    public static void sleep(int ms) {
        try {
            // An interruption is printed and the sleep ends early.
            Thread.sleep(ms);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Open URL in browser
    public static void openUrl(String url) {
        try {
            // A null or empty URL is replaced by a built-in default address.
            if (url == null || url.equals("")) {
                url = "http://portal.example/";
            }

            // platformRequest returns true when the MIDlet has to exit before the request can be
            // served, so the game shuts down then; a false result leaves the menu running.
            if (RPGMIDlet.instance.platformRequest(url)) {
                exitGame();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Fill the area below game area with black
    public static void clearLowerArea(Graphics g) {
        // Fills the band between the game area's bottom and the canvas's bottom, across the full
        // canvas width. If the canvas is no taller than the game area, the height is zero or less
        // and nothing is drawn.
        g.setColor(0, 0, 0);
        g.fillRect(0, screenHeight, canvasWidth, canvasHeight - screenHeight);
    }

    // Fill game area with color
    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // Wait until all keys are released
    public static void waitKeysReleased(GameCanvas canvas) {
        // Spins without sleeping until no key reads as held. On this canvas getKeyStates also
        // clears lastKey, so one stored press can't keep the loop going.
        while (canvas.getKeyStates() != 0) {
            // Busy wait
        }
    }

    // Wait until specific keys are pressed
    public static void waitForKey(GameCanvas canvas, int keyCode) {
        // Waits for release first so a key held from before can't satisfy the check.
        waitKeysReleased(canvas);

        // Needs an exact match, so the wanted key held together with another keeps it waiting; it
        // polls every 100 ms.
        while (canvas.getKeyStates() != keyCode) {
            sleep(100);
        }
    }

    // Load the player's place from record store
    private void loadPlace(RecordStore store, int recordId) {
        SaveRecord saveRecord = new SaveRecord();

        try {
            // Always record 8, whatever recordId holds. If getRecord throws, the save data keeps
            // what initGameState gave it.
            byte[] buffer = store.getRecord(8);

            try {
                ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                DataInputStream dataIn = new DataInputStream(in);
                // Fields come in a fixed order: image name, map id, five single bytes for column,
                // row, direction, speed and depth, then the music name. A parse failure midway is
                // printed and the copy below still runs with whatever the record holds by then.
                saveRecord.imageName = dataIn.readUTF();
                saveRecord.mapId = dataIn.readInt();
                saveRecord.column = dataIn.readByte();
                saveRecord.row = dataIn.readByte();
                saveRecord.direction = dataIn.readByte();
                saveRecord.speed = dataIn.readByte();
                saveRecord.depth = dataIn.readByte();
                saveRecord.bgmName = dataIn.readUTF();
                dataIn.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            saveData.imageName = saveRecord.imageName;
            saveData.direction = saveRecord.direction;
            saveData.mapId = saveRecord.mapId;
            saveData.column = saveRecord.column;
            saveData.row = saveRecord.row;
            saveData.speed = saveRecord.speed;
            saveData.depth = saveRecord.depth;
            // The saved music name goes to MapState, not to the save data.
            MapState.savedBgm = saveRecord.bgmName;
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    // Update cursor sprite position based on menu selection
    private void updateCursor() {
        // x puts the cursor's right edge where the menu text starts, the text taken as four
        // characters wide and centred on the background: a 176-wide background at x 0, charWidth
        // 12 and an 8-wide cursor give (176 - 48) / 2 - 8 = 56. y is 3 pixels below the text row
        // of menuIndex.
        cursorSprite.setPosition(
                backgroundSprite.getX() + (backgroundSprite.getWidth() - (charWidth << 2)) / 2 - cursorSprite.getWidth(),
                offsetY + 0x79 + lineHeight * menuIndex + 0);

        // Each call shifts the cursor 1 pixel right or left of that spot in turn, so repeated
        // calls make it jitter by 2 pixels.
        if (cursorFlip) {
            cursorFlip = false;
            cursorSprite.move(0x1, 0);
        } else {
            cursorFlip = true;
            cursorSprite.move(-1, 0);
        }
    }

    // Load saved flags
    private void loadUnlocks(RecordStore store, int recordId) {
        try {
            // Record 9 holds one byte per flag, in order. A zero byte sets the flag and any other
            // value leaves it as it is; a record shorter than the flag array ends reading with the
            // remaining flags untouched.
            byte[] buffer = store.getRecord(9);
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            DataInputStream dataIn = new DataInputStream(in);

            for (int i = 0; i < saveData.flags.length; i++) {
                if (dataIn.readByte() == 0) {
                    saveData.flags[i] = true;
                }
            }

            dataIn.close();
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Exit the game
    private static void exitGame() {
        // Sound is stopped before destroyApp, and notifyDestroyed then tells the platform the
        // MIDlet has ended.
        MapState.stopSound(false, 0);
        RPGMIDlet midlet = RPGMIDlet.instance;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    // Load saved counters
    private void loadCounters(RecordStore store, int recordId) {
        try {
            // Record 10 holds one four-byte int per counter, in array order; a short record stops
            // reading and leaves the remaining counters as they were.
            byte[] buffer = store.getRecord(10);
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            DataInputStream dataIn = new DataInputStream(in);

            for (int i = 0; i < saveData.counters.length; i++) {
                int counterValue = dataIn.readInt();
                saveData.counters[i] = counterValue;
            }

            dataIn.close();
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Initialize game state for new game
    private void initGameState() {
        // Both a load and a new game start from here; a load then overwrites the fresh save data
        // from records.
        GameFlags.skipIntro = false;
        // A new game plays its map's own music; loadPlace then restores a save's.
        MapState.savedBgm = "";
        // Fresh config, save data and inventory replace any left from an earlier game, and the
        // inventory starts with items 1 to 5.
        RPGMIDlet.instance.config = new Config();
        saveData = new SpriteData();
        RPGMIDlet.instance.items = new Inventory();
        RPGMIDlet.instance.items.addItem(1);
        RPGMIDlet.instance.items.addItem(2);
        RPGMIDlet.instance.items.addItem(3);
        RPGMIDlet.instance.items.addItem(4);
        RPGMIDlet.instance.items.addItem(5);
    }

    // Load switches and other records
    private void loadRecords(RecordStore store, int startId) {
        try {
            int currentId = 0;

            // Records are numbered from 11 in order, only for ids whose buffer is non-null. For
            // example, with ids a, b and c where b has no buffer, a reads record 11 and c reads
            // record 12. A record shorter than its buffer throws and ends the loop.
            for (int i = 0; i < saveData.bufferIds.length; i++) {
                byte[] frameData = saveData.getBuffer(saveData.bufferIds[i]);

                if (frameData != null) {
                    // currentId counts only the copied buffers, so the record numbers read have no
                    // gaps.
                    byte[] buffer = store.getRecord(currentId + 11);

                    // Copies frameData.length bytes; any extra bytes in the record are ignored.
                    for (int j = 0; j < frameData.length; j++) {
                        frameData[j] = buffer[j];
                    }

                    currentId++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Release resources before entering game screen
    private void releaseResources() {
        // cursorSprite is kept because the game screen is handed it, and layoutScreen rebuilds the
        // others after the game loop returns.
        layers = null;
        backgroundSprite = null;
        pressAnyKeySprite = null;
        System.gc();
    }

    // Play fade-in introduction animation
    private void playIntro() {
        // Centres the background, then draws five frames 200 ms apart. Frame i runs the overlay 5
        // - i times, so the passes go 5, 4, 3, 2, 1 and the last frame still has one.
        int i = 0;
        // The buffer is zeroed at the start of every run.
        ScreenTransition.fillArray(pixelBuffer, 0);
        backgroundSprite.setPosition((screenWidth - backgroundSprite.getWidth()) / 2, (screenHeight - backgroundSprite.getHeight()) / 2);

        while (i < 5) {
            clearLowerArea(graphics);
            backgroundSprite.paint(graphics);

            for (int j = i; j < 5; j++) {
                ScreenTransition.drawPixels(graphics, pixelBuffer);
            }

            flushGraphics();
            sleep(200);
            i++;
        }

        backgroundSprite.setPosition((screenWidth - backgroundSprite.getWidth()) / 2,
                (screenHeight - backgroundSprite.getHeight()) / 2);
    }

    // Get key states (maps physical keys to game keys)
    @Override
    public final int getKeyStates() {
        // lastKey is taken and cleared, so a stored press is returned once.
        int key = lastKey;
        lastKey = 0;

        // Each scheme turns its two soft-key codes into -6 and -7, the codes the menu tests for
        // select and back, and passes pound and star through. Any other stored key, or a scheme
        // outside 0 to 4, falls through to the game-action bits of super.getKeyStates, so one int
        // carries either a key code or a bitmask and callers compare exact values.
        if (controlScheme == 0) {
            switch (key) {
                case -6:
                    return -6;

                case -7:
                    return -7;

                case Canvas.KEY_POUND:
                    return Canvas.KEY_POUND;

                case Canvas.KEY_STAR:
                    return Canvas.KEY_STAR;
            }
        } else if (controlScheme == 1) {
            switch (key) {
                // Schemes 1 and 2 map the same codes, -21 and -22.
                case -21:
                    return -6;

                case -22:
                    return -7;

                case Canvas.KEY_POUND:
                    return Canvas.KEY_POUND;

                case Canvas.KEY_STAR:
                    return Canvas.KEY_STAR;
            }
        } else if (controlScheme == 2) {
            switch (key) {
                case -21:
                    return -6;

                case -22:
                    return -7;

                case Canvas.KEY_POUND:
                    return Canvas.KEY_POUND;

                case Canvas.KEY_STAR:
                    return Canvas.KEY_STAR;
            }
        } else if (controlScheme == 3) {
            // Swapped soft keys
            switch (key) {
                case -6:
                    return -7;

                case -7:
                    return -6;

                case Canvas.KEY_POUND:
                    return Canvas.KEY_POUND;

                case Canvas.KEY_STAR:
                    return Canvas.KEY_STAR;
            }
        } else if (controlScheme == 4) {
            switch (key) {
                // Scheme 4 maps -10 and -11.
                case -10:
                    return -6;

                case -11:
                    return -7;

                case Canvas.KEY_POUND:
                    return Canvas.KEY_POUND;

                case Canvas.KEY_STAR:
                    return Canvas.KEY_STAR;
            }
        }

        // For example, holding up alone gives UP_PRESSED, while up and fire together give both
        // bits combined, which matches no menu test.
        return super.getKeyStates();
    }

    // Handle key press
    @Override
    protected final void keyPressed(int keyCode) {
        // Only the latest press is kept; an earlier one not yet read is overwritten.
        lastKey = keyCode;
    }

    // Handle key repeat
    @Override
    protected final void keyRepeated(int keyCode) {
        // A held key re-arms lastKey, so getKeyStates sees each repeat as a new press.
        lastKey = keyCode;
    }

    // Main loop for title screen
    @Override
    public final void run() {
        new SplashScreen(this, graphics).show();

        MapState.stopSound(false, 0);

        // playIntro needs backgroundSprite and pixelBuffer, which the constructor's layoutScreen
        // has already built.
        playIntro();

        waitKeysReleased(this);

        MapState.playBgm("/sound/", "system_title.mid", -1);

        pressAnyKeySprite.setVisible(true);
        cursorSprite.setVisible(false);

        // Wait for key press (title screen)
        for (int elapsed = 0; getKeyStates() == 0;) {
            // Each frame clears the whole canvas, paints the background and then the layers, and
            // flushes.
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            backgroundSprite.paint(graphics);
            layers.paint(graphics, 0, 0);
            // At 200 ms per frame the hint shows for four frames and hides on the fifth: elapsed
            // goes 200, 400, 600, 800, then 1000 hides it and resets. The change shows on the next
            // frame, since the layers were already painted.
            elapsed += 200;

            if (elapsed >= 1000) {
                pressAnyKeySprite.setVisible(false);
                elapsed = 0;
            } else {
                pressAnyKeySprite.setVisible(true);
            }

            // Clears below the game area after painting, so nothing drawn there stays visible.
            clearLowerArea(graphics);
            flushGraphics();
            sleep(200);
        }

        // Waits for release so the key that ended the title wait doesn't also act as a menu
        // choice.
        waitKeysReleased(this);
        pressAnyKeySprite.setVisible(false);
        cursorSprite.setVisible(true);
        // Places the cursor at menuIndex before the first menu frame.
        updateCursor();

        // Main menu loop
        while (running) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            backgroundSprite.paint(graphics);

            // Load submenu
            if (submenuOpen) {
                // All labels are drawn in one colour, then the selected one again in red over it.
                // Anchor 20 is TOP | LEFT, and rows sit lineHeight apart from offsetY + 118.
                graphics.setColor(0xb9, 0x64, 0x0a);

                for (byte i = 0; i < TextStrings.loadSlotLabels.length; i++) {
                    graphics.drawString(
                            TextStrings.loadSlotLabels[i],
                            backgroundSprite.getX() + (backgroundSprite.getWidth() - (charWidth << 2)) / 2,
                            offsetY + 0x76 + lineHeight * i,
                            20);
                }

                graphics.setColor(255, 0, 0);
                graphics.drawString(
                        TextStrings.loadSlotLabels[menuIndex],
                        backgroundSprite.getX() + (backgroundSprite.getWidth() - (charWidth << 2)) / 2,
                        offsetY + 0x76 + lineHeight * menuIndex,
                        20);
            } else {
                // The same drawing as the slot list, for the main-menu items.
                graphics.setColor(0xb9, 0x64, 0x0a);

                for (byte i = 0; i < TextStrings.mainMenuItems.length; i++) {
                    graphics.drawString(
                            TextStrings.mainMenuItems[i],
                            backgroundSprite.getX() + (backgroundSprite.getWidth() - (charWidth << 2)) / 2,
                            offsetY + 0x76 + lineHeight * i,
                            20);
                }

                graphics.setColor(255, 0, 0);
                graphics.drawString(
                        TextStrings.mainMenuItems[menuIndex],
                        backgroundSprite.getX() + (backgroundSprite.getWidth() - (charWidth << 2)) / 2,
                        offsetY + 0x76 + lineHeight * menuIndex,
                        20);
            }

            // Layers are painted over the text, so the cursor shows above it.
            layers.paint(graphics, 0, 0);
            clearLowerArea(graphics);
            flushGraphics();

            if (submenuOpen) {
                // Submenu is open (load game)
                int keyStates = getKeyStates();

                // Only a single key matches these exact comparisons. The slot list wraps over two
                // entries: up from 0 gives 1 and down from 1 gives 0.
                if (keyStates == GameCanvas.UP_PRESSED) {
                    // Up - move up
                    menuIndex--;

                    if (menuIndex < 0) {
                        menuIndex = 1;
                    }
                } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                    // Down - move down
                    menuIndex++;

                    if (menuIndex > 1) {
                        menuIndex = 0;
                    }
                } else if (keyStates == GameCanvas.FIRE_PRESSED) {
                    // A - select slot
                    int selectedSlot = menuIndex;
                    // Fresh state comes first and the load then fills it from the chosen slot;
                    // isReady(true, slot) decides whether the slot can be loaded.
                    initGameState();
                    SaveSlots saveSlots = new SaveSlots(this, graphics);
                    boolean success = saveSlots.isReady(true, selectedSlot);

                    if (success) {
                        // The title's sprites are released before the game screen is built and
                        // rebuilt by layoutScreen after it returns, before playIntro uses them
                        // again.
                        releaseResources();
                        MapState.stopSound(false, 0);
                        // Records are read in order 8, 9, 10, then 11 onward, and the store is
                        // closed before the game starts.
                        saveSlots.setStore(saveSlots.getRecordStore(selectedSlot));
                        RecordStore store = saveSlots.getRecordStore(selectedSlot);
                        loadPlace(store, 8);
                        loadUnlocks(store, 9);
                        loadCounters(store, 10);
                        loadRecords(store, 11);
                        SaveSlots.closeStore(store);
                        GameScreen game = new GameScreen(this, graphics, cursorSprite, pixelBuffer, saveData);
                        ScreenTransition.fadeIn(5);
                        System.gc();
                        game.runLoop();
                        // The game screen's static instance is cleared once its loop ends.
                        GameScreen.instance = null;
                        layoutScreen();
                        MapState.stopSound(false, 0);
                        MapState.playBgm("/sound/", "system_title.mid", -1);
                        playIntro();
                    } else {
                        // Waits for the select key to be released, then redraws the no-record text
                        // without pausing until a key is read.
                        waitKeysReleased(this);

                        while (getKeyStates() == 0) {
                            graphics.setColor(0xFF0000);
                            graphics.drawString(TextStrings.noRecordFileText(), 0, screenHeight / 2, 0);
                            flushGraphics();
                        }
                    }

                    // Both outcomes close the slot list and drop any stored press. menuIndex stays
                    // at the slot, so the main-menu cursor lands on item 0 or 1; the back key
                    // leaves it there too.
                    submenuOpen = false;
                    lastKey = 0;
                } else if (keyStates == -7 || keyStates == Canvas.KEY_STAR) {
                    // Back - return to main menu
                    submenuOpen = false;
                }

                // Runs every pass, key or not, so the cursor jitters once per pass.
                updateCursor();
            } else {
                // Main menu navigation
                int keyStates = getKeyStates();

                // The main menu wraps over five items: up from 0 gives 4 and down from 4 gives 0.
                if (keyStates == GameCanvas.UP_PRESSED) {
                    // Up - move up
                    menuIndex--;

                    if (menuIndex < 0) {
                        menuIndex = 4;
                    }
                } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                    // Down - move down
                    menuIndex++;

                    if (menuIndex > 4) {
                        menuIndex = 0;
                    }
                } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                    // A - select option
                    switch (menuIndex) {
                        // Here select comes from fire or the mapped -6 code, while the slot list
                        // accepts only fire.
                        case 0:
                            // New game
                            initGameState();
                            SaveSlots saveSlots = new SaveSlots(this, graphics);

                            // A null image name becomes empty so the initial record has a string
                            // to store.
                            if (this.saveData.imageName == null) {
                                this.saveData.imageName = "";
                            }

                            // The initial record holds the fresh game's place and an empty music
                            // name.
                            SaveRecord saveRecord = new SaveRecord(
                                    this.saveData.imageName,
                                    this.saveData.mapId,
                                    this.saveData.column,
                                    this.saveData.row,
                                    this.saveData.direction,
                                    this.saveData.speed,
                                    this.saveData.depth,
                                    "");
                            byte[] recordBytes = saveRecord.toBytes();

                            // Creates the slot storage when none exists yet.
                            if (!saveSlots.hasSlots(false)) {
                                saveSlots.prepareSlots(true, false);
                            }

                            // Every slot that isn't ready gets the initial record and fresh save
                            // data; slots already ready keep their saves.
                            for (byte slotIndex = 0; slotIndex < saveSlots.slots.length; slotIndex++) {
                                if (!saveSlots.isReady(false, slotIndex)) {
                                    saveSlots.writeSlot(saveData, recordBytes, true, false, slotIndex);
                                }
                            }

                            // The main store is resized to the slot count when it isn't ready.
                            if (!saveSlots.isMainReady(false)) {
                                saveSlots.resize(saveSlots.slotCount(), true);
                            }

                            // Re-checks after preparing: storage exists, slots 0 and 1 (the two
                            // the slot list offers) are ready, and the main store is ready. Any
                            // failure shows the memory-full text, waits for fire alone and exits.
                            boolean hasSlot = saveSlots.hasSlots(false)
                                    && saveSlots.isReady(false, 0)
                                    && saveSlots.isReady(false, 1)
                                    && saveSlots.isMainReady(false);

                            if (!hasSlot) {
                                String[] message = TextStrings.memoryFullText();
                                waitKeysReleased(this);
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0xFFFFFF);

                                for (int i = 0; i < message.length; i++) {
                                    graphics.drawString(message[i], offsetX, offsetY + 30 + lineHeight * i, 0);
                                }

                                flushGraphics();
                                waitForKey(this, GameCanvas.FIRE_PRESSED);
                                waitKeysReleased(this);
                                // exitGame ends the MIDlet; running = false also stops this loop,
                                // and break leaves the switch.
                                exitGame();
                                running = false;
                                break;
                            }

                            // The same hand-over as a load, with no records to read: release, stop
                            // sound, run the game, then rebuild the title.
                            releaseResources();
                            MapState.stopSound(false, 0);
                            GameScreen game = new GameScreen(this, graphics, cursorSprite, pixelBuffer, this.saveData);
                            System.gc();
                            game.runLoop();
                            GameScreen.instance = null;
                            layoutScreen();
                            MapState.stopSound(false, 0);
                            MapState.playBgm("/sound/", "system_title.mid", -1);
                            playIntro();
                            // Clears any press left stored so it isn't read as a menu choice.
                            lastKey = 0;
                            break;

                        case 1:
                            // Load game
                            submenuOpen = true;
                            // The slot list opens with the first slot selected.
                            menuIndex = 0;
                            break;

                        case 2:
                            new HelpScreen(cursorSprite, this, graphics).show();
                            break;

                        case 3:
                            // Open web page
                            openUrl("");
                            // The host's message box may take the key's release: clear the held state.
                            MIDletBridge.getGameCanvasKeyAccess(this).setActualKeyState(this, 0);
                            break;

                        case 4:
                            // Exit
                            exitGame();
                            running = false;
                            break;
                    }
                }

                updateCursor();
            }

            // MicroEmulator's canvas reports a key that was down at one read once more at the
            // next, so the menu waits for the release and each press counts once.
            waitKeysReleased(this);
            // Paces the menu at one pass, and so one cursor move, per 200 ms after the key is let
            // go.
            sleep(200);
        }
    }
}
