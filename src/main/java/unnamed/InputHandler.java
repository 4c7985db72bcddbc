package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class InputHandler {
    public boolean isCallChecking;
    public void execute(Vector a0) {}
    public boolean handle(boolean a0) { return false; }
}
