package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class Bitmap {
    public FrameRect[] frameRects;
    public static Bitmap load(int a0, String a1) { return null; }
    public Image getImage() { return null; }
}
