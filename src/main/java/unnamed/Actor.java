package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import java.io.*;
import current.*;

public class Actor extends Sprite {
    public Actor(MapState a0) { super(manEmptyImage); map = a0; }
    public Actor(MapState a0, String a1) { super(manEmptyImage); map = a0; sprite = a1; }
    public static Image manEmptyImage;
    public static Random random = new Random();
    public int baseSpeed;
    public byte column;
    public byte depth;
    public boolean free;
    public MapState map;
    public int mode;
    public boolean movingDown;
    public boolean movingLeft;
    public boolean movingRight;
    public boolean movingUp;
    public byte nextColumn;
    public byte nextRow;
    public boolean playSteps;
    public byte row;
    public int speed;
    public String sprite;
    public int stepCounter;
    public boolean swapPending;
    public boolean swapping;
    public byte weight;
    public void anim(int a0, int a1) {}
    public void animateStep() {}
    public boolean canEnter(int a0, int a1) { return false; }
    public void faceDown() {}
    public void faceLeft() {}
    public void faceRight() {}
    public void faceUp() {}
    public boolean moveDown() { return false; }
    public boolean moveLeft() { return false; }
    public boolean moveRight() { return false; }
    public boolean moveUp() { return false; }
    public void reserve(int a0, int a1) {}
    public void setFacing(int a0) {}
    public void setOffset(int a0, int a1) {}
    public void setSpeed(int a0) {}
    public void stop() {}
    public boolean tryMoveDown(boolean a0) { return false; }
    public boolean tryMoveLeft(boolean a0) { return false; }
    public boolean tryMoveRight(boolean a0) { return false; }
    public boolean tryMoveUp(boolean a0) { return false; }
}
