package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class Frame {
    public Frame(DataInputStream a0) { }
    public int duration;
    public int frame;
    public int offsetX;
    public int offsetY;
}
