package current;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import unnamed.*;

public class CharacterData {
    public CharacterData() { }
    public static int DROP_SLOTS;
    public int[] dropConditions;
    public int[] dropItems;
    public int[] dropRates;
    public int[] extraValues;
    public int hitSpriteId;
    public int id;
    public int itemEffectId;
    public String name;
    public String portraitId;
    public int spriteId;
    public int type;
    public int accuracy() { return 0; }
    public int actionChance() { return 0; }
    public Vector actionNames() { return null; }
    public Vector actionWeights() { return null; }
    public int attack() { return 0; }
    public int bonusExp() { return 0; }
    public int bonusGold() { return 0; }
    public int currentHp() { return 0; }
    public int currentMp() { return 0; }
    public int defaultAction() { return 0; }
    public int defense() { return 0; }
    public int evasion() { return 0; }
    public int hpBonus() { return 0; }
    public int[] initialStats() { return null; }
    public boolean isAvailable() { return false; }
    public int level() { return 0; }
    public int luck() { return 0; }
    public int magic() { return 0; }
    public int maxLevel() { return 0; }
    public int maxMp() { return 0; }
    public int[] pendingDrop() { return null; }
    public void setAccuracy(int a0) {}
    public void setAttack(int a0) {}
    public void setBaseLevel(int a0) {}
    public void setBonusExp(int a0) {}
    public void setCapacity(int a0) {}
    public void setCurrentHp(int a0) {}
    public void setCurrentMp(int a0) {}
    public void setDefense(int a0) {}
    public void setEvasion(int a0) {}
    public void setFirstAction(int a0) {}
    public void setHpBonus(int a0) {}
    public void setLuck(int a0) {}
    public void setMagic(int a0) {}
    public void setMaxMp(int a0) {}
    public void setPendingDrop(int a0, int a1) {}
    public void setRewardGold(int a0) {}
    public void setSpeed(int a0) {}
    public void setStartGold(int a0) {}
    public void setWisdom(int a0) {}
    public int speed() { return 0; }
    public int wisdom() { return 0; }
}
