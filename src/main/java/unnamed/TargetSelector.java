package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class TargetSelector {
    public TargetSelector() { }
    public static boolean missed;
    public static void applyLevelUp(CharacterData a0, Vector a1) {}
    public static boolean checkVictory(BattleUnit[] a0, BattleUnit[] a1) { return false; }
    public void applyAttack(BattleUnit a0, BattleUnit a1) {}
    public boolean canHit() { return false; }
    public int damage() { return 0; }
    public boolean isCritical() { return false; }
    public void setPair(BattleUnit a0, BattleUnit a1) {}
}
