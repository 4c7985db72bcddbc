package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class TitleMenu {
    public TitleMenu(GameCanvas a0, Graphics a1) { }
    public TitleMenu dialog;
    public static void applyEffect(int a0, CharacterData a1) {}
    public void run() {}
    public void close() {}
}
