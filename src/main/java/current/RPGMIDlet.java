/*
 * Starts the game by launching the title screen on a thread of its own. Through the static
 * instance it holds the display and the per-game state that every screen reaches.
 */
package current;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.TitleScreen;

/**
 * The MIDlet that the host starts. It holds the state that the screens share: the party roster
 * (config) and the item bag (items), both made anew by TitleScreen for each new game.
 */
public final class RPGMIDlet extends MIDlet {
    public static RPGMIDlet instance;
    public Config config;
    public Inventory items;
    public Display display;
    private Thread thread;

    public RPGMIDlet() {
        // Set before the host can call startApp, so screens reach this object through
        // RPGMIDlet.instance.
        instance = this;
    }

    protected void startApp() {
        // The host calls startApp again after a pause; the title keeps running then.
        if (thread == null) {
            // Fetched before the thread starts, so the title screen can use display from its first
            // step.
            display = Display.getDisplay(this);
            thread = new Thread(new TitleScreen());
            thread.start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
