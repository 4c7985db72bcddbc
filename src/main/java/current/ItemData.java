package current;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import unnamed.*;

public class ItemData {
    public int category;
    public String description;
    public int[] equipableIds;
    public int iconFrame;
    public int id;
    public String name;
    public int primaryValue;
    public int secondaryValue;
    public int targetType;
}
