package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class EventStack {
    int selected = -1;
    Vector items;
    int type;
    Actor layout;
    // The handler in effect (InputHandler.handle), the first one read until dispatch runs; its
    // canTakeAlong tells whether FIRE may take the event along
    InputHandler entry;

    /**
     * Reads an int type, then two signed bytes, in that order from the shared map stream. On
     * failure, layout may stay null.
     */
    public EventStack(MapState map) {
        this.items = new Vector();
        DataInputStream is = GameScreen.instance.mapStream;
        try {
            this.type = is.readInt();

            byte layoutX = is.readByte();

            byte layoutY = is.readByte();

            this.layout = new Actor(map);
            this.layout.setOffset(layoutX, layoutY);
        } catch(Exception ioexception) {
            ioexception.printStackTrace();
        }
    }

    public final void dispatch(boolean active) {
        // topmost handler first; stop at the first one that consumes it
        for(int i = this.items.size() - 1; i >= 0; i--) {
            if(((InputHandler) this.items.elementAt(i)).handle(active)) {
                break;
            }
        }
    }
}
