package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import javax.microedition.rms.*;
import current.*;

public class SaveSlots {
    public SaveSlots(GameCanvas a0, Graphics a1) { }
    public Object[] slots;
    public static void closeStore(RecordStore a0) {}
    public RecordStore getRecordStore(int a0) { return null; }
    public boolean hasSlots(boolean a0) { return false; }
    public boolean isMainReady(boolean a0) { return false; }
    public boolean isReady(boolean a0, int a1) { return false; }
    public void prepareSlots(boolean a0, boolean a1) {}
    public void resize(int a0, boolean a1) {}
    public void setStore(RecordStore a0) {}
    public void show(SpriteData a0, byte[] a1, boolean a2, boolean a3, byte a4) {}
    public int slotCount() { return 0; }
    public void writeSlot(SpriteData a0, byte[] a1, boolean a2, boolean a3, byte a4) {}
}
