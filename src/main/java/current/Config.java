package current;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import unnamed.*;

public class Config {
    public Vector all = new Vector();
    public Vector party = new Vector();

    public Config() { }

    public CharacterData findById(int id) { return null; }
}
