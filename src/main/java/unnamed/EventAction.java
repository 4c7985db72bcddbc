package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class EventAction {
    public boolean allTargets;
    public int amount;
    public int charId;
    public int index;
    public int itemId;
    public int newCharId;
    public BattleScreen owner;
    public boolean positive;
    public String skillName;
    public int stat;
    public int type;
    public void clearEffects() {}
    public void endFade() {}
    public void flashScreen() {}
    public boolean isReady() { return false; }
    public void playSound() {}
    public void resetStatus() {}
    public void runCommand() {}
    public void setCamera() {}
    public void setDone(boolean a0) {}
    public void shakeScreen() {}
    public void startAnimation() {}
    public void startFade() {}
    public void stopAnimation() {}
    public void waitTurns() {}
}
