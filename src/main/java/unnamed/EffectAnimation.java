/*
 * Plays a battle action's effect as a timed sequence of frames. load reads the item table, and
 * setActors must come next: it turns each item into one or more LayoutItemRenderers placed by its
 * place code, and sets endTime to the latest end of any timeline. play then loops in real time,
 * drawing units, effect sprites and the status strip, and applying the SpriteEffects the renderers
 * queue into effects during the frame. The static helpers serve EventAction's screen actions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The effect animation of a battle action, and the stage its LayoutItemRenderers draw on. Read
 * from "/file/effect/" + id. Layout in read order: the sound played at the start (UTF file name
 * under /sound/, "" for none), the time in ms from which a hit target shows its hit sprite
 * (short), a byte count of items, then per item: the effect sprite (short, a /file/newsprite id),
 * its timeline (short, a /file/spritemove id), the time in ms at which that timeline starts
 * (short) and where the sprite is centred (byte): 0 on the acting unit, 1 on each targeted unit,
 * 2 in the middle of the screen. The animation ends when its last timeline ends.
 */
public final class EffectAnimation {
    /**
     * Place codes; setActors treats any other value, 0 included, as the acting unit.
     */
    static final int ON_TARGETS = 1;
    static final int ON_SCREEN = 2;

    // How far the acting unit steps out, and how far a missed target steps back, in pixels
    private static final int STEP = 8;
    private static final int DODGE = 6;

    // Time in ms since play started; the renderers pick their frames by it.
    long frameTime;
    // SpriteEffects queued by the renderers while the current frame is drawn
    Vector effects = new Vector();

    private String sound = "";
    private int hitTime;
    private short[] spriteIds = new short[0];
    private short[] moveIds = new short[0];
    private short[] startTimes = new short[0];
    private byte[] places = new byte[0];

    private Sprite2[] actors = new Sprite2[0];
    private Vector renderers = new Vector();
    /**
     * Latest end of any item's timeline in ms from the start; 0 until setActors runs, and play
     * stops once frameTime reaches it.
     */
    private long endTime;

    /**
     * A missing file prints a message and gives an animation with nothing to show, because the
     * battle plays what it gets without a check.
     */
    public static EffectAnimation load(int effectId) {
        EffectAnimation animation = new EffectAnimation();
        InputStream in = EffectAnimation.class.getResourceAsStream("/file/effect/" + effectId);
        if (in == null) {
            System.out.println("effect error " + effectId);
            return animation;
        }
        try {
            DataInputStream data = new DataInputStream(in);
            animation.sound = data.readUTF();
            animation.hitTime = data.readShort();
            int count = data.readByte();
            animation.spriteIds = new short[count];
            animation.moveIds = new short[count];
            animation.startTimes = new short[count];
            animation.places = new byte[count];
            for (int i = 0; i < count; i++) {
                animation.spriteIds[i] = data.readShort();
                animation.moveIds[i] = data.readShort();
                animation.startTimes[i] = data.readShort();
                animation.places[i] = data.readByte();
            }
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return animation;
    }

    /**
     * Takes the battle's unit sprites, acting side first, flagged by BattleScreen, and places one
     * renderer per item: on the acting unit, on every targeted unit, or once mid-screen.
     */
    public void setActors(Sprite2[] actors) {
        this.actors = actors;
        for (int i = 0; i < spriteIds.length; i++) {
            SpriteMove move = SpriteMove.load(moveIds[i]);
            // A screen-centred item gets one renderer; any other item gets one per flagged actor,
            // so an item on targets that hits three units draws three times.
            if (places[i] == ON_SCREEN) {
                addRenderer(i, move, TitleScreen.screenWidth / 2, TitleScreen.screenHeight / 2);
            } else {
                for (int j = 0; j < actors.length; j++) {
                    Sprite2 actor = actors[j];
                    if (actor != null && (places[i] == ON_TARGETS ? actor.targeted : actor.acting)) {
                        addRenderer(i, move, actor.centerX, actor.centerY);
                    }
                }
            }
            // An item ends at its start time plus the sum of its frame durations: start 100 with
            // frames of 50 and 80 ends at 230, and endTime keeps the largest such end.
            long end = startTimes[i];
            for (int k = 0; k < move.frames.length; k++) {
                end += move.frames[k].duration;
            }
            endTime = Math.max(endTime, end);
        }
        for (int j = 0; j < actors.length; j++) {
            // A tint shows only when the sprite is drawn through its buffer.
            if (actors[j] != null && actors[j].hit && actors[j].linked != null && actors[j].linked.tint != -1) {
                actors[j].linked.forceRedraw = true;
            }
        }
    }

    private void addRenderer(int item, SpriteMove move, int x, int y) {
        // Each renderer loads its own sprite, so the copies on different units advance their
        // frames independently.
        Sprite2 sprite = Sprite2.loadDefault(spriteIds[item]);
        sprite.setCenter(x, y);
        renderers.addElement(new LayoutItemRenderer(this, startTimes[item], move, sprite));
    }

    /**
     * Plays the animation over the battle, a frame every 33 ms, until its last timeline ends. Each
     * frame draws the background, the units as flagged, the effect sprites and then the battle's
     * status strip (paintBattle), applies the queued SpriteEffects and shows the frame. Hit
     * targets drop their hit sprite afterwards.
     */
    public void play(Display display, Graphics g, BattleScreen battle) {
        playSound(sound);
        // Time comes from the clock rather than from a frame count, so a slow frame makes the
        // animation skip ahead instead of running longer; with endTime 0 no frame is drawn.
        long start = System.currentTimeMillis();
        int shift = 0;
        frameTime = 0;
        while (frameTime < endTime) {
            g.setColor(0);
            g.fillRect(0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight);
            // The previous frame's shake offset moves the whole battle picture and is undone
            // afterwards, so flashes are drawn from the untranslated origin.
            g.translate(shift, 0);
            battle.drawTopBar(g);
            for (int i = 0; i < actors.length; i++) {
                drawActor(g, actors[i]);
            }
            for (int i = 0; i < renderers.size(); i++) {
                ((LayoutItemRenderer) renderers.elementAt(i)).paint(g);
            }
            battle.paintBattle(g);
            g.translate(-shift, 0);
            // Effects queued while this frame was painted are applied over it before it is shown.
            shift = applyEffects(display, g, shift);
            showFrame(battle);
            frameTime = System.currentTimeMillis() - start;
        }
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                // Clearing the links means a later draw of these sprites shows no hit sprite.
                actors[i].linked = null;
            }
        }
    }

    /**
     * The acting unit steps towards the middle of the screen. From hitTime on, a hit target with
     * a hit sprite shows that sprite over itself, and a target that was missed steps back.
     */
    private void drawActor(Graphics g, Sprite2 actor) {
        // Target types BattleScreen does not list leave the other side's slots empty.
        if (actor == null) {
            return;
        }
        int x = actor.offsetX;
        int y = actor.offsetY;
        // Members stand right of the middle and enemies left of it.
        int away = actor.centerX > TitleScreen.screenWidth / 2 ? 1 : -1;
        if (actor.acting) {
            actor.setOffset(x - away * STEP, y);
        } else if (frameTime >= hitTime && actor.targeted && !actor.hit) {
            actor.setOffset(x + away * DODGE, y);
        }
        actor.paint(g);
        // The offset is put back after painting, so a step shows only in this frame and never adds
        // up.
        actor.setOffset(x, y);
        if (frameTime >= hitTime && actor.hit && actor.linked != null) {
            actor.linked.paint(g);
            // The hit sprite advances one frame per drawn frame, not by frameTime.
            actor.linked.advanceFrame();
        }
    }

    /**
     * Applies and empties the queued effects; returns the sideways shift of the next frame, which
     * swaps sides while a shake is queued and is 0 otherwise.
     */
    private int applyEffects(Display display, Graphics g, int shift) {
        int next = 0;
        for (int i = 0; i < effects.size(); i++) {
            switch (((SpriteEffect) effects.elementAt(i)).kind) {
                case SpriteEffect.FLASH:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight);
                    break;
                case SpriteEffect.SHAKE:
                    // Alternates from the current shift: 0 or -3 gives 3, and 3 gives -3; several
                    // shakes queued in one frame give the same value.
                    next = shift > 0 ? -3 : 3;
                    break;
                case SpriteEffect.VIBRATE:
                    display.vibrate(100);
                    break;
                default:
                    break;
            }
        }
        // Emptied every frame, so an effect acts only on the frame that queued it.
        effects.removeAllElements();
        return next;
    }

    /**
     * Draws the battle as render does, without menus or cursors: background, units, status
     * strip. Used by the battle events' screen actions; the screen is cleared in screen
     * coordinates first, so a translated view shows black at its edges.
     */
    static void drawBattle(BattleScreen battle, Graphics g) {
        g.setColor(0);
        // Subtracting the translation makes the rectangle cover the real screen whatever offset
        // the camera or a shake has set.
        g.fillRect(-g.getTranslateX(), -g.getTranslateY(), TitleScreen.screenWidth, TitleScreen.screenHeight);
        battle.drawTopBar(g);
        battle.drawPlayerSprites();
        battle.drawEnemySprites();
        battle.paintBattle(g);
    }

    // Shows what was drawn and waits one frame (33 ms, the battle's own pace).
    static void showFrame(BattleScreen battle) {
        battle.gameCanvas.flushGraphics();
        try {
            Thread.sleep(33L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays "/sound/" + file once, over the music, while music is on. Players stay in
     * MapState.sounds, which is emptied after each battle.
     */
    static void playSound(String file) {
        if (!HelpScreen.musicOn || file == null || file.length() == 0) {
            return;
        }
        try {
            Player player = MapState.loadPlayer("/sound/" + file);
            if (player == null) {
                return;
            }
            // A sound played before starts again from its beginning.
            player.stop();
            player.setMediaTime(0);
            // The stop above also matters here, because MMAPI rejects setLoopCount on a started
            // player.
            player.setLoopCount(1);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(HelpScreen.volume());
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
