package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public interface Config {
    int[] layout = new int[16];
    int[] menuIconOffset = new int[16];
    int[] menuIconOffsets = new int[16];
    int[] playerBarOffsets = new int[16];
    int[] playerOffsets = new int[16];
    Random random = null;
    int[] statusOffsets = new int[16];
    int[] textPositions = new int[16];
    int[] unitOffsets = new int[16];
}
