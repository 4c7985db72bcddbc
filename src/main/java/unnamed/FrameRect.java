package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class FrameRect {
    public int height;
    public int width;
    public int x;
    public int y;
}
