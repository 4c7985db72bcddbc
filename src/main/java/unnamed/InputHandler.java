/*
 * Reads one event handler from the map stream and decides each frame whether it applies and
 * whether its trigger fires. The constructor reads the fields and then the command list through
 * readCommands, which calls itself for the choices of an option menu; the first handler of a stack
 * also takes the stack's entry at once. handle() checks the switch byte and gives the actor this
 * handler's look through showLook when the handler takes over. It then tests the trigger and runs
 * the list through execute, which picks each command's method by its class or commandType.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One handler of a map event: a look, a trigger and a list of commands, in effect while its
 * condition on the map's switch bytes holds. An EventStack asks its handlers from the top down
 * (dispatch); the first one in effect consumes the call, becomes the stack's entry (so GameScreen's
 * confirm reads whether the event may be taken along from the handler in effect), gives the
 * event's actor its look when it takes over, and runs its commands when its trigger fires. So a
 * later handler with a condition overrides the earlier ones while that condition holds. Every
 * event needs a handler, the first one without a condition, since the confirm reads the entry of
 * every event.
 *
 * Layout in the map stream, as MapState reads it after the EventStack header:
 * <ul>
 * <li>byte trigger: 0 FIRE pressed while the player faces the event (on nothing he could take
 * along), 1 the player steps onto the event's tile (the event should be free)</li>
 * <li>boolean canTakeAlong: FIRE in front of the event takes it along (TileWalker.follower)</li>
 * <li>byte bufferIndex, byte bufferValue: -1 for always; otherwise the handler is in effect only
 * while byte bufferIndex of the map's switch bytes (MapState.switchBytes, which FillLayer fills)
 * equals bufferValue</li>
 * <li>UTF image: the actor's character sheet under /images/character/ ("" for none), byte frame
 * (as Actor.setFacing takes it), boolean free (walked through, claims no tile)</li>
 * <li>the commands: byte count, then per command its byte code and its data:
 * 1 DialogBox, 13 EffectSprite and 48 FillLayer as their constructors read them;
 * 9, 10, 15 and 16 a CommandRecord as its constructor reads it, so the code comes twice;
 * 47 TriggerEffect: int character id, int value;
 * 19 OptionMenu: byte align, then three choices, each UTF label ("" for none), byte switch (0
 * always shown, else the 1-based game switch that must be on) and its commands as here; then byte
 * selected (the position that runs nothing, -1 for none).</li>
 * </ul>
 */
public final class InputHandler {
    /**
     * Trigger code for FIRE in front; handle treats every other value as a step onto the tile.
     */
    private static final int ON_CONFIRM = 0;

    /**
     * The stack whose entry this handler claims and whose layout actor it dresses.
     */
    private EventStack owner;
    private int trigger;
    boolean canTakeAlong;
    private int bufferIndex;
    private int bufferValue;
    private String image;
    private int frame;
    private boolean free;
    /**
     * Mixed list of CommandRecord and ScreenTransition objects, in file order.
     */
    private Vector commands;
    // Set while the player stands on the event's tile, so that a touch runs once per arrival
    private boolean touched;

    // The first handler of an event is its entry until dispatch finds the one in effect.
    InputHandler(EventStack owner, DataInputStream in) {
        this.owner = owner;
        try {
            trigger = in.readByte();
            canTakeAlong = in.readBoolean();
            bufferIndex = in.readByte();
            bufferValue = in.readByte();
            image = in.readUTF();
            frame = in.readByte();
            free = in.readBoolean();
            commands = readCommands(in);
        } catch (IOException e) {
            // A read error is printed, not thrown, so the map load goes on with whatever was read
            // so far.
            e.printStackTrace();
        }
        // Only the first handler of a stack gets here, so the actor has a sheet and its tile
        // before any dispatch.
        if (owner.entry == null) {
            owner.entry = this;
            showLook();
        }
    }

    private static Vector readCommands(DataInputStream in) throws IOException {
        // Read as a signed byte, so a list holds at most 127 commands; a larger value reads
        // negative and no commands are read.
        int count = in.readByte();
        Vector list = new Vector();
        for (int i = 0; i < count; i++) {
            int code = in.readByte();
            switch (code) {
            case 1:
                list.addElement(new DialogBox(in));
                break;
            case 13:
                list.addElement(new EffectSprite(in));
                break;
            // The three choices' lists come through this same method, so a choice may hold another
            // menu.
            case 19:
                int align = in.readByte();
                String[] labels = new String[3];
                int[] enabled = new int[3];
                Vector[] branches = new Vector[3];
                for (int k = 0; k < 3; k++) {
                    labels[k] = in.readUTF();
                    enabled[k] = in.readByte();
                    branches[k] = readCommands(in);
                }
                // The selected byte is read only after all three choices, matching the layout.
                list.addElement(new OptionMenu(align, branches[0], branches[1], branches[2], labels, enabled, 0, in.readByte()));
                break;
            case 47:
                int id = in.readInt();
                list.addElement(new TriggerEffect(id, in.readInt()));
                break;
            case 48:
                list.addElement(new FillLayer(in));
                break;
            // Every code not listed above, including 9, 10, 15 and 16, is read as a CommandRecord.
            default:
                list.addElement(new CommandRecord(in));
                break;
            }
        }
        return list;
    }

    /**
     * Called for each frame with active true, and once with false when the map starts (the events
     * are set up but nothing runs). Returns false when the condition does not hold, so that the
     * next handler down is asked. Commands that ran have the events dispatched again in the same
     * frame (GameScreen.dispatchAgain), so other events see at once what they changed.
     */
    public boolean handle(boolean active) {
        // With bufferIndex 2 and bufferValue 1, the handler answers only while switchBytes[2] is
        // 1; a bufferIndex of -1 skips the test.
        if (bufferIndex >= 0 && GameScreen.instance.mapState.switchBytes[bufferIndex] != bufferValue) {
            return false;
        }
        // The look is given again at map start and whenever another handler held the entry, so an
        // actor changes as soon as a switch byte moves another handler into effect.
        if (owner.entry != this || !active) {
            owner.entry = this;
            showLook();
        }
        if (!active) {
            return true;
        }
        TileWalker player = GameScreen.instance.player;
        Actor actor = owner.layout;
        boolean run;
        if (trigger == ON_CONFIRM) {
            // GameScreen sets confirmPressed for the frame of a FIRE that took nothing along.
            run = player.confirmPressed && facing(player, actor);
            if (run) {
                // Consumed so that one FIRE runs the commands of one event only.
                player.confirmPressed = false;
            }
        } else {
            // Runs on arrival only. Stepping on runs the commands and sets touched; standing still
            // keeps it set without running; stepping off clears it, so the next arrival runs
            // again.
            boolean on = player.column == actor.column && player.row == actor.row;
            run = on && !touched;
            touched = on;
        }
        if (run) {
            execute(commands);
            GameScreen.instance.dispatchAgain = true;
        }
        return true;
    }

    // True when the actor stands on the tile the player faces (as GameScreen's confirm looks)
    private static boolean facing(TileWalker player, Actor actor) {
        // Traced from the tests: 0 looks one row down (row + 1), 3 one row up, 6 one column left
        // and 9 one column right; any other facing matches nothing.
        switch (player.facing) {
        case 0:
            return actor.column == player.column && actor.row == player.row + 1;
        case 3:
            return actor.column == player.column && actor.row == player.row - 1;
        case 6:
            return actor.row == player.row && actor.column == player.column - 1;
        case 9:
            return actor.row == player.row && actor.column == player.column + 1;
        default:
            return false;
        }
    }

    // Gives the event's actor this handler's sheet, frame and freedom, claiming or freeing its tile
    private void showLook() {
        Actor actor = owner.layout;
        // An empty name uses Actor.manEmptyImage; otherwise the sheet comes through the game
        // screen's image cache.
        Image sheet = image.length() == 0 ? Actor.manEmptyImage
                : GameScreen.instance.getCachedImage("/images/character/" + image);
        // Sheets are 3 frames wide and 4 high, so a 72 by 128 image gives 24 by 32 frames.
        actor.setImage(sheet, sheet.getWidth() / 3, sheet.getHeight() / 4);
        actor.setFacing(frame);
        actor.free = free;
        if (free) {
            // A free actor clears the collision cell under it; otherwise reserve claims the
            // actor's current tile.
            actor.map.tiles[actor.row][actor.column] = 0;
        } else {
            actor.reserve(actor.column, actor.row);
        }
    }

    // Runs the commands in order, each through its own class
    public void execute(Vector commands) {
        for (int i = 0; i < commands.size(); i++) {
            Object command = commands.elementAt(i);
            // CommandRecord is tested first because it runs directly. Every other command is cast
            // to ScreenTransition to read its commandType, and a type not listed runs nothing.
            if (command instanceof CommandRecord) {
                ((CommandRecord) command).run();
                continue;
            }
            switch (((ScreenTransition) command).commandType) {
            case 1:
                ((DialogBox) command).show();
                break;
            case 13:
                ((EffectSprite) command).play();
                break;
            case 19:
                ((OptionMenu) command).runMenu(this);
                break;
            case 47:
                ((TriggerEffect) command).applyToEntities();
                break;
            case 48:
                ((FillLayer) command).fill();
                break;
            }
        }
    }
}
