package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class HelpScreen {
    public HelpScreen(Sprite a0, GameCanvas a1, Graphics a2) { }
    public static boolean musicOn;
    public static int volume() { return 0; }
    public void show() {}
}
