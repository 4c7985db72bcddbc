package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class BattleEvent {
    public Vector actions;
    public boolean active;
    public static boolean hasActive(Vector a0) { return false; }
    public boolean isReady() { return false; }
}
