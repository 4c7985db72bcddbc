package current;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import unnamed.*;

public class StatusEffects {
    public int frame;
    public static void applyEffect(BattleUnit a0, int[] a1, byte[] a2, int[] a3, byte[] a4) {}
    public static int chooseAction(BattleUnit a0) { return 0; }
    public static boolean hasStatus(Vector a0, int a1) { return false; }
    public static void tickStatuses(Vector a0, int a1) {}
}
