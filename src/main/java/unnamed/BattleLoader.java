package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class BattleLoader {
    public BattleLoader() { }
    public Vector loadBattle(int a0) { return null; }
    public Vector loadEvents(int a0) { return null; }
}
