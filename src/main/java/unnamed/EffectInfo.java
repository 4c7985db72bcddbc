package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class EffectInfo {
    public EffectInfo(String a0, int a1, int a2, int a3, int[] a4) { }
    public int[] durations;
    public int frameCount;
    public String imageName;
    public int originX;
    public int originY;
}
