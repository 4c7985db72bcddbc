package current;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import unnamed.*;

public class SkillData {
    public SkillData(int a0) { }
    public String description;
    public int effectId;
    public boolean hasTint;
    public int iconFrame;
    public int id;
    public int mpCost;
    public String name;
    public int power;
    public int targetType;
    public int tintColor;
    public byte tintMode;
}
