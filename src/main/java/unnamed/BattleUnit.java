package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class BattleUnit {
    public BattleUnit() { }
    public boolean acted;
    public int actionId;
    public byte actionType;
    public CharacterData data;
    public Sprite icon;
    public Sprite2 sprite;
    public Vector statuses;
    public int targetIndex;
    public void applyEffect(byte a0) {}
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int height() { return 0; }
    public boolean isActive() { return false; }
    public int maxHp() { return 0; }
    public int maxMp() { return 0; }
    public int mode() { return 0; }
    public void refresh() {}
    public void setCanAct(boolean a0) {}
    public void setSide(int a0) {}
    public void setStartFrame(int a0) {}
    public void setX(int a0) {}
    public void setY(int a0) {}
    public int speed() { return 0; }
    public int state() { return 0; }
    public void update() {}
}
