package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class SplashScreen {
    public SplashScreen(GameCanvas a0, Graphics a1) { }
    public void show() {}
}
