/*
 * Keeps the save slots and the main store as MIDP record stores, and writes and reads a save in a
 * fixed record layout. writeSlot builds the records from RPGMIDlet's bag and roster, a SpriteData
 * and a given record 8, and setStore reads record 1 back into those same objects, so the two sides
 * must change together. Opened stores are cached in slots and mainStore and reused by later calls
 * until a close clears the entry, so a keepOpen call leaves a store for the next one. show and
 * showMessage run their own key loops on the canvas and draw every frame through paintBox over the
 * current map.
 */
package unnamed;

import current.CharacterData;
import current.Config;
import current.Inventory;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The two save slots and the main store in the MIDP record store, and the in-game save screen.
 *
 * Each slot is a record store of its own, "rpg_save0" and "rpg_save1". RecordStore.addRecord numbers
 * a store's records 1, 2, 3 and so on, and TitleScreen reads a slot by those numbers:
 *   1        the bag and the party, read back by setStore: int gold, byte n, n x (int item id,
 *            int count) in bag order; byte n, then for each of the n characters of the roster
 *            (RPGMIDlet.config.all): int id, int level, exp, current HP, maximum HP, current MP,
 *            maximum MP, magic, defense, attack, speed, evasion, accuracy, luck, wisdom, the 5
 *            equipment slots' item ids, the pending drop's item id and count, byte n and n UTF
 *            known skill ids; last byte n and the n character ids of the party in battle order.
 *            The rest of a character stays as its data file gives it.
 *   2 to 7   empty records; nothing reads them, they only bring the numbering up to 8
 *   8        SaveRecord.toBytes(): the player's map, tile, facing, speed, depth and the map's BGM
 *   9        the switches SpriteData.flags, one byte each: 0 for a switch that is on, 1 for off
 *   10       the counters SpriteData.counters, one int each
 *   11 on    the map buffers: one record for each id of SpriteData.bufferIds whose getBuffer is not
 *            null, in bufferIds order
 * A slot is ready when it holds all of these records. A write that stops part way, as when a full
 * record store throws RecordStoreFullException, leaves the slot not ready, so the new game's check
 * fails and TitleScreen shows its memory-full message.
 * The main store "rpg_main" holds one empty record per slot. Only its presence is checked, since a
 * new game needs it; nothing reads its records.
 *
 * The boolean of hasSlots, isReady and isMainReady, and the second one of prepareSlots, say whether
 * the stores opened stay open in slots (true) or are closed again. The first boolean of prepareSlots,
 * writeSlot and show, and the one of resize, say whether a missing store is created. The second
 * boolean of writeSlot and show says whether the result is shown until a key.
 */
public final class SaveSlots {
    // Record store names of the slots and of the main store
    private static final String[] SLOT_NAMES = {"rpg_save0", "rpg_save1"};
    private static final String MAIN_NAME = "rpg_main";

    // The first record of a slot that TitleScreen reads
    private static final int FIRST_RECORD = 8;

    // The slot stores this object holds open, by slot; null while closed
    public RecordStore[] slots = new RecordStore[SLOT_NAMES.length];

    // The main store while this object holds it open
    private RecordStore mainStore;

    /**
     * The canvas whose key states show and showMessage poll, and whose buffer every paintBox frame
     * is flushed to.
     */
    private GameCanvas canvas;
    /**
     * Target of every paint in paintBox; what is drawn reaches the screen only on
     * canvas.flushGraphics.
     */
    private Graphics graphics;

    public SaveSlots(GameCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    // The number of the last record of a full slot: 10 plus one per map buffer
    private static int lastRecordId() {
        // A new SpriteData is built only to count its buffers, so the count follows what a fresh
        // SpriteData's getBuffer returns, not the data a save was written from.
        SpriteData data = new SpriteData();
        // Records 1 to 10 are always written; with 3 buffer ids of which 2 give a buffer, the last
        // record is 12.
        int last = 10;

        for (int i = 0; i < data.bufferIds.length; i++) {
            if (data.getBuffer(data.bufferIds[i]) != null) {
                last++;
            }
        }

        return last;
    }

    // Opens a slot's store unless it is open already; null when it is missing and not created
    private RecordStore openSlot(int slot, boolean create) {
        // MIDP counts each openRecordStore and needs as many closeRecordStore calls, so reusing
        // the held store keeps each slot at one open.
        if (slots[slot] == null) {
            try {
                // With create false a missing store throws RecordStoreNotFoundException and the
                // entry stays null.
                slots[slot] = RecordStore.openRecordStore(SLOT_NAMES[slot], create);
            } catch (RecordStoreNotFoundException e) {
                // A slot that was never made
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }

        return slots[slot];
    }

    private void closeSlot(int slot) {
        if (slots[slot] != null) {
            closeStore(slots[slot]);
            // Clearing the entry makes the next openSlot open the store again instead of returning
            // a closed one.
            slots[slot] = null;
        }
    }

    public static void closeStore(RecordStore store) {
        try {
            // Failures are only logged; callers go on as if the store were closed.
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    // The slot's store, opened if this object does not hold it open; null when the slot is missing
    public RecordStore getRecordStore(int slot) {
        return openSlot(slot, false);
    }

    /**
     * Makes store the one in use: every other slot store this object holds open is closed. The bag
     * and the party of its record 1 replace RPGMIDlet's new-game ones.
     */
    public void setStore(RecordStore store) {
        // The check is by identity, so only the very object held in slots stays open; a store
        // obtained elsewhere leaves every slot closed.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != store) {
                closeSlot(i);
            }
        }

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // A new Inventory replaces the bag rather than adding to it, and it is installed only
            // once its gold and items have all been read.
            Inventory items = new Inventory();
            items.gold = in.readInt();

            // Counts are read as signed bytes, so this layout holds at most 127 entries per list;
            // a count byte of 128 or more reads as negative and the loop adds nothing.
            for (int i = in.readByte(); i > 0; i--) {
                // Java evaluates arguments left to right, so the item id is read before its count,
                // as partyRecord wrote them.
                items.addItem(in.readInt(), in.readInt());
            }

            RPGMIDlet.instance.items = items;
            Config config = RPGMIDlet.instance.config;

            // Characters are found by id, not position, so each entry updates the roster object
            // with that id.
            for (int i = in.readByte(); i > 0; i--) {
                CharacterData member = config.findById(in.readInt());
                member.setLevel(in.readInt());
                member.setExp(in.readInt());
                member.setCurrentHp(in.readInt());
                member.setMaxHp(in.readInt());
                member.setCurrentMp(in.readInt());
                member.setMaxMp(in.readInt());
                member.setMagic(in.readInt());
                member.setDefense(in.readInt());
                member.setAttack(in.readInt());
                member.setSpeed(in.readInt());
                member.setEvasion(in.readInt());
                member.setAccuracy(in.readInt());
                member.setLuck(in.readInt());
                member.setWisdom(in.readInt());

                for (int slot = 0; slot < CharacterData.EQUIP_SLOTS; slot++) {
                    member.equipment[slot] = in.readInt();
                }

                member.setPendingDrop(in.readInt(), in.readInt());
                // Emptied first so the saved skills replace those from the data file instead of
                // being appended.
                member.actionNames().removeAllElements();

                for (int skill = in.readByte(); skill > 0; skill--) {
                    member.actionNames().addElement(in.readUTF());
                }
            }

            // Rebuilt from ids with findById, so the party holds the same objects whose stats were
            // just set, in the saved battle order.
            config.party.removeAllElements();

            for (int i = in.readByte(); i > 0; i--) {
                config.party.addElement(config.findById(in.readInt()));
            }
        } catch (RecordStoreException e) {
            // A failed read leaves in place whatever was already applied, which may be the new bag
            // and some of the characters.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int slotCount() {
        return slots.length;
    }

    // True when every slot's store exists
    public boolean hasSlots(boolean keepOpen) {
        // Every slot is still checked after a missing one, so that without keepOpen each one is
        // closed.
        boolean found = true;

        for (int i = 0; i < slots.length; i++) {
            if (openSlot(i, false) == null) {
                found = false;
            }

            if (!keepOpen) {
                // This also closes a store that an earlier call left open.
                closeSlot(i);
            }
        }

        return found;
    }

    // Opens every slot's store, making the missing ones when create is set
    public void prepareSlots(boolean create, boolean keepOpen) {
        for (int i = 0; i < slots.length; i++) {
            // With create false and keepOpen false this only opens and closes the stores that
            // already exist.
            openSlot(i, create);

            if (!keepOpen) {
                closeSlot(i);
            }
        }
    }

    /**
     * True when the slot holds every record TitleScreen reads. With keepOpen a ready slot's store stays
     * open for the reads that follow (getRecordStore, then closeStore); a slot that is not ready is
     * always closed again.
     */
    public boolean isReady(boolean keepOpen, int slot) {
        boolean ready = false;
        RecordStore store = openSlot(slot, false);

        if (store != null) {
            try {
                // Records are counted, not ids: with two map buffers a slot needs 12 records, and
                // more also pass.
                ready = store.getNumRecords() >= lastRecordId();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

            if (!keepOpen || !ready) {
                closeSlot(slot);
            }
        }

        return ready;
    }

    // True when the main store holds a record for every slot
    public boolean isMainReady(boolean keepOpen) {
        boolean ready = false;

        try {
            // Reuses the main store an earlier keepOpen call left open.
            if (mainStore == null) {
                mainStore = RecordStore.openRecordStore(MAIN_NAME, false);
            }

            // Ready needs one record per slot, two here; more records also pass.
            ready = mainStore.getNumRecords() >= slotCount();
        } catch (RecordStoreNotFoundException e) {
            // No main store yet
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        // Without keepOpen the store is closed even when an earlier call had left it open.
        if (mainStore != null && !keepOpen) {
            closeStore(mainStore);
            mainStore = null;
        }

        return ready;
    }

    // Adds empty records to the main store until it holds count of them
    public void resize(int count, boolean create) {
        try {
            if (mainStore == null) {
                mainStore = RecordStore.openRecordStore(MAIN_NAME, create);
            }

            // Records are only added, never removed: with count 2 a new store gets two zero-length
            // records, and a store already holding three keeps them.
            while (mainStore.getNumRecords() < count) {
                mainStore.addRecord(new byte[0], 0, 0);
            }
        } catch (RecordStoreNotFoundException e) {
            // Missing and not to be created
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        // The main store is always closed here, whatever an earlier call left open.
        if (mainStore != null) {
            closeStore(mainStore);
            mainStore = null;
        }
    }

    // Sets record id when the store has it, else adds it as the next record
    private static void putRecord(RecordStore store, int id, byte[] bytes) throws RecordStoreException {
        // Ids below getNextRecordID have been handed out, so they are overwritten; setRecord on a
        // deleted id throws InvalidRecordIDException, a RecordStoreException that writeSlot
        // catches.
        if (id < store.getNextRecordID()) {
            store.setRecord(id, bytes, 0, bytes.length);
        } else {
            // addRecord takes the store's next id, which equals id only because writeSlot writes
            // ids in ascending order without gaps: in a new store record 1 is added as 1, then 2,
            // and so on.
            store.addRecord(bytes, 0, bytes.length);
        }
    }

    /**
     * Writes a whole save into the slot, records 1 to the last map buffer, in the layout of the class
     * comment. record8 is SaveRecord.toBytes(). With confirm the result is shown until a key:
     * saveSavedLines, or memoryFullText when the write failed.
     */
    public void writeSlot(SpriteData data, byte[] record8, boolean create, boolean confirm, byte slot) {
        // Set only after the last record, so an exception part way shows the memory-full text.
        boolean written = false;
        RecordStore store = openSlot(slot, create);

        // A missing store that is not created writes nothing and, with confirm, shows the
        // memory-full text.
        if (store != null) {
            try {
                // partyRecord is built before anything is stored, so an IOException there leaves
                // the slot untouched.
                putRecord(store, 1, partyRecord());
                int id = 2;

                // Ends with id at 8, the first record TitleScreen reads.
                while (id < FIRST_RECORD) {
                    putRecord(store, id++, new byte[0]);
                }

                putRecord(store, id++, record8);

                // A zero byte is a switch that is on, as TitleScreen.loadUnlocks reads it.
                byte[] switches = new byte[data.flags.length];

                for (int i = 0; i < switches.length; i++) {
                    switches[i] = (byte) (data.flags[i] ? 0 : 1);
                }

                putRecord(store, id++, switches);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);

                for (int i = 0; i < data.counters.length; i++) {
                    // Each counter takes four big-endian bytes, so three counters make a 12-byte
                    // record 10.
                    out.writeInt(data.counters[i]);
                }

                out.close();
                putRecord(store, id++, bytes.toByteArray());

                // Buffers go in bufferIds order from record 11; records beyond the last one
                // written, left by an earlier save with more buffers, stay in the store.
                for (int i = 0; i < data.bufferIds.length; i++) {
                    byte[] buffer = data.getBuffer(data.bufferIds[i]);

                    if (buffer != null) {
                        putRecord(store, id++, buffer);
                    }
                }

                written = true;
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Closed whether or not the write finished, so a later isReady opens the store anew
            // and counts its records.
            closeSlot(slot);
        }

        if (confirm) {
            showMessage(written ? TextStrings.saveSavedLines() : TextStrings.memoryFullText());
        }
    }

    // Record 1: the bag and the party, in the layout of the class comment
    private static byte[] partyRecord() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Inventory items = RPGMIDlet.instance.items;
        // Must mirror setStore's reads field for field; a field added here needs the matching read
        // there.
        out.writeInt(items.gold);
        // Only the low 8 bits of the size are written.
        out.writeByte(items.entries.size());

        for (int i = 0; i < items.entries.size(); i++) {
            int[] entry = (int[]) items.entries.elementAt(i);
            out.writeInt(entry[0]);
            out.writeInt(entry[1]);
        }

        Vector all = RPGMIDlet.instance.config.all;
        // The whole roster is written, not only the party, so members outside the party keep their
        // progress.
        out.writeByte(all.size());

        for (int i = 0; i < all.size(); i++) {
            CharacterData member = (CharacterData) all.elementAt(i);
            // Order matches the setters in setStore, from setLevel to setWisdom, after the id that
            // findById looks up.
            int[] values = {member.id, member.level(), member.exp(), member.currentHp(), member.maxHp(),
                    member.currentMp(), member.maxMp(), member.magic(), member.defense(), member.attack(),
                    member.speed(), member.evasion(), member.accuracy(), member.luck(), member.wisdom()};

            for (int v = 0; v < values.length; v++) {
                out.writeInt(values[v]);
            }

            for (int slot = 0; slot < CharacterData.EQUIP_SLOTS; slot++) {
                out.writeInt(member.equipment[slot]);
            }

            // Element 0 is the drop's item id and element 1 its count, the order setPendingDrop
            // takes them in.
            out.writeInt(member.pendingDrop()[0]);
            out.writeInt(member.pendingDrop()[1]);
            Vector skills = member.actionNames();
            out.writeByte(skills.size());

            for (int skill = 0; skill < skills.size(); skill++) {
                out.writeUTF((String) skills.elementAt(skill));
            }
        }

        Vector party = RPGMIDlet.instance.config.party;
        out.writeByte(party.size());

        for (int i = 0; i < party.size(); i++) {
            // Only ids are stored; setStore maps them back to roster objects.
            out.writeInt(((CharacterData) party.elementAt(i)).id);
        }

        out.close();
        return bytes.toByteArray();
    }

    /**
     * The in-game save screen over the map: up and down choose one of the slots, starting on slot,
     * FIRE writes the save there (writeSlot with create and confirm), -7 or * go back unsaved.
     */
    public void show(SpriteData data, byte[] record8, boolean create, boolean confirm, byte slot) {
        // The labels give the choices; the chosen cursor is passed to writeSlot as the slot index.
        String[] labels = TextStrings.saveSlotLabels;
        int cursor = slot;
        // Waits for release so the key that opened the screen does not act on it.
        TitleScreen.waitKeysReleased(canvas);

        while (true) {
            paintBox(labels, cursor);
            canvas.flushGraphics();
            // States are compared with ==, so two keys held together match no branch and nothing
            // happens.
            int keyStates = canvas.getKeyStates();

            if (keyStates == GameCanvas.UP_PRESSED) {
                cursor--;

                // Up wraps: with two labels, 0 goes to 1; down uses the modulo, so 1 goes to 0.
                if (cursor < 0) {
                    cursor = labels.length - 1;
                }
            } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                cursor = (cursor + 1) % labels.length;
            } else if (keyStates == GameCanvas.FIRE_PRESSED) {
                TitleScreen.waitKeysReleased(canvas);
                writeSlot(data, record8, create, confirm, (byte) cursor);
                break;
            } else if (keyStates == -7 || keyStates == Canvas.KEY_STAR) {
                break;
            }

            // Polls ten times a second, so a held key moves the cursor about every 100 ms.
            TitleScreen.sleep(100);
        }

        // The key that closed the screen must not reach the menu underneath.
        TitleScreen.waitKeysReleased(canvas);
    }

    // Shows lines in the save screen's box until a key
    private void showMessage(String[] lines) {
        TitleScreen.waitKeysReleased(canvas);

        // Any key bit ends the loop; the box is repainted every 100 ms until then.
        while (canvas.getKeyStates() == 0) {
            paintBox(lines, -1);
            canvas.flushGraphics();
            TitleScreen.sleep(100);
        }

        TitleScreen.waitKeysReleased(canvas);
    }

    /**
     * Draws the map and, centred on it, a box with one line per row in the style of OptionMenu: the
     * speak frame around dark text, the cursor sprite left of row cursor (none when -1).
     */
    private void paintBox(String[] lines, int cursor) {
        GameScreen game = GameScreen.instance;
        // One frame height above and below the lines: a 10-pixel frame and 3 lines make a 50-pixel
        // box, which on a 320-pixel screen starts at 135.
        int boxHeight = game.speakFrame.getHeight() * (lines.length + 2);
        int top = (TitleScreen.screenHeight - boxHeight) / 2;
        // Text starts 4 pixels right of the cursor sprite's width, leaving room for the cursor
        // drawn at x 0.
        int textX = 4 + game.cursor.getWidth();
        TitleScreen.fillBackground(graphics, 0);
        // The map is redrawn every frame because the box is painted over it each time.
        game.drawScene();
        DialogBox.paintNineSlice(0, top, TitleScreen.screenWidth, boxHeight, game.speakFrame);
        graphics.setColor(TitleScreen.backgroundColor);

        for (int i = 0; i < lines.length; i++) {
            // With lineHeight 16 and top 135, row 2 sits at 16 × 2 + 5 + 135 = 172.
            int y = TitleScreen.lineHeight * i + 5 + top;

            if (i == cursor) {
                game.cursor.setPosition(0, y);
                game.cursor.paint(graphics);
            }

            graphics.drawString(lines[i], textX, y, 0);
        }
    }
}
