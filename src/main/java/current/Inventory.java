package current;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import unnamed.*;

public class Inventory {
    public Vector entries;
    public void addItem(int id) {}
    public void addGold(int a0) {}
    public void addItem(int a0, int a1) {}
    public ItemData getEquip(int a0) { return null; }
    public ItemData getItem(int a0) { return null; }
    public void removeItem(int a0, int a1) {}
}
