package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class EffectAnimation {
    public long frameTime;
    public Vector effects = new Vector();
    public static EffectAnimation load(int a0) { return null; }
    public void play(Object a0, Graphics a1, BattleScreen a2) {}
    public void setActors(Sprite2[] a0) {}
}
