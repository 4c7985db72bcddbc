package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class SaveRecord {
    public SaveRecord() { }
    public SaveRecord(String a0, int a1, byte a2, byte a3, byte a4, byte a5, byte a6, String a7) { }
    public String bgmName;
    public byte depth;
    public byte direction;
    public String imageName;
    public byte layer;
    public byte priority;
    public int typeId;
    public byte weight;
    public byte[] toBytes() { return null; }
}
