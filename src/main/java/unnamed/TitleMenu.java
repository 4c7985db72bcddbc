/*
 * Runs the map menu as nested blocking loops. run draws the top menu and calls one page method per
 * FIRE, and each page loops on its own until back. Every pass redraws the whole screen through
 * frame and the shared drawing helpers before key waits for the next press. The cursor sprite, the
 * open dialog and member are shared across pages, so the member viewed on one member page is still
 * shown on the next. The static helpers applyEffect, refusal, use and equip hold the rules that
 * change members and the bag, while the page methods choose, call them and show the string they
 * answer through message.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import current.CharacterData;
import current.Inventory;
import current.ItemData;
import current.RPGMIDlet;
import current.SkillData;

/**
 * The in-game menu that the right soft key or * opens on the map. Its top row holds one icon per
 * page (menu_icon.png, a frame each): items, equipment, skills, status and the system menu; the top
 * menu shows the party and the gold under them. LEFT and RIGHT move along the icons, FIRE opens a
 * page, back (-7 or *) leaves a page and, on the top menu, the menu itself. The member pages switch
 * members with LEFT and RIGHT. Positions come from Layout, measured from TitleScreen's offsets.
 */
public final class TitleMenu {

    // The pages, in the order of the icons
    private static final int ITEMS = 0, EQUIPMENT = 1, SKILLS = 2, STATUS = 3, SYSTEM = 4, PAGES = 5;

    // Keys as key() hands them on: the GameCanvas bits, FIRE also for the left soft key, BACK also for *
    private static final int UP = GameCanvas.UP_PRESSED, DOWN = GameCanvas.DOWN_PRESSED, LEFT = GameCanvas.LEFT_PRESSED, RIGHT = GameCanvas.RIGHT_PRESSED, FIRE = GameCanvas.FIRE_PRESSED, BACK = -7;

    // The message box shown over the page until the next key closes it (GameScreen closes one still
    // open after run)
    DialogBox dialog;

    private final GameCanvas canvas;
    private final Graphics g;
    private final Layout layout = new Layout();
    /**
     * Shared with GameScreen, so its position is whatever the last drawList set.
     */
    private final Sprite cursor = GameScreen.instance.cursor;
    private final Sprite icons;
    private final Inventory bag = RPGMIDlet.instance.items;
    private final Vector party = RPGMIDlet.instance.config.party;
    private final int[] palette = TextStrings.colorPalette();
    // The member that the member pages show
    private int member;

    public TitleMenu(GameCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        g = graphics;
        // Frames are 16 by 16 and taken in page order, so frame i is the icon of page i.
        icons = new Sprite(GameScreen.instance.getCachedImage("/images/system/menu_icon.png"), 16, 16);
    }

    /**
     * Gives the member what the item with this id does, by the rules of a battle (TargetSelector):
     * a member still standing gets primaryValue HP and secondaryValue MP back, up to its maximums;
     * a fallen one (0 HP) comes back only through a revival item, target type 3 or 4, with
     * primaryValue HP. A revival meant for fallen members alone (3) does nothing to a standing one,
     * nor does an item aimed at foes (5, 6, 8). Statuses last a battle only, so there is nothing
     * for cureIds here. Map events (TriggerEffect) hand in their value as the item id.
     */
    public static void applyEffect(int itemId, CharacterData member) {
        ItemData item = RPGMIDlet.instance.items.getItem(itemId);
        boolean fallen = member.currentHp() <= 0;
        // && binds tighter than ||, so this stops for an unknown id, for foe types other than 7,
        // for a fallen member unless the type is 3 or 4, and for a standing member with type 3.
        // Example: a type 4 item with primaryValue 50 gives a fallen member 50 HP (capped at
        // maxHp) and no MP, and gives a standing one both HP and MP.
        if (item == null || item.targetType >= 5 && item.targetType != 7
                || (fallen ? item.targetType != 3 && item.targetType != 4 : item.targetType == 3)) {
            return;
        }
        member.setCurrentHp(Math.min(member.currentHp() + item.primaryValue, member.maxHp()));
        // A fallen member gets HP only; its MP stays as it was.
        if (!fallen) {
            member.setCurrentMp(Math.min(member.currentMp() + item.secondaryValue, member.maxMp()));
        }
    }

    /**
     * Why the item cannot be used from the items page, or null when it can: equipment answers
     * useEquipmentHint, and an item for battles only (category 1), one of no use (7) or one aimed
     * at foes answers invalidTargetMessage.
     */
    static String refusal(ItemData item) {
        // Categories 2..6 are the five equipment slots, slot + 2 on the equipment page.
        if (item.category >= 2 && item.category <= 6) {
            return TextStrings.useEquipmentHint();
        }
        // Only category 0 passes; among those, foe types 5, 6 and 8 are refused while 7, the
        // member itself, is allowed.
        if (item.category != 0 || item.targetType >= 5 && item.targetType != 7) {
            return TextStrings.invalidTargetMessage();
        }
        return null;
    }

    /**
     * Uses one of the item from the bag on the targets (members) through applyEffect. When it
     * changes none of them it stays in the bag and invalidTargetMessage is the answer; else null.
     */
    static String use(ItemData item, Vector targets) {
        // applyEffect only ever raises HP and MP, so an unchanged total means no one was affected;
        // e.g. a potion on a member already at full HP and MP stays in the bag.
        int before = points(targets);
        for (int i = 0; i < targets.size(); i++) {
            applyEffect(item.id, (CharacterData) targets.elementAt(i));
        }
        if (points(targets) == before) {
            return TextStrings.invalidTargetMessage();
        }
        // Exactly one is used up, even when the item worked on the whole party.
        RPGMIDlet.instance.items.removeItem(item.id, 1);
        return null;
    }

    // The HP and MP of the members together; items only ever raise them
    private static int points(Vector members) {
        int sum = 0;
        for (int i = 0; i < members.size(); i++) {
            CharacterData m = (CharacterData) members.elementAt(i);
            sum += m.currentHp() + m.currentMp();
        }
        return sum;
    }

    /**
     * Puts the item from the bag on the member in the slot, and what the slot held back in the
     * bag; a null item only takes off what the slot holds. A member below the item's level is
     * refused with insufficientLevelMessage, and nothing changes; else the answer is null. The new
     * bonuses come before the old ones go, so HP and MP are cut to the final maximums only.
     */
    static String equip(CharacterData member, int slot, ItemData item) {
        // Checked before anything moves, so a refusal leaves slot, bag and bonuses untouched; a
        // null item (taking off) is never refused.
        if (item != null && member.level() < item.level) {
            return TextStrings.insufficientLevelMessage();
        }
        Inventory bag = RPGMIDlet.instance.items;
        int worn = member.equipment[slot];
        // Cleared first, so that a plain taking off leaves the slot empty.
        member.equipment[slot] = 0;
        if (item != null) {
            // The new piece leaves the bag before it is worn, and the old one returns afterwards,
            // so swapping a piece for another of the same id leaves the bag as it was.
            bag.removeItem(item.id, 1);
            member.equipment[slot] = item.id;
            member.addBonuses(item.bonuses, 1);
        }
        if (worn != 0) {
            // The old piece's bonuses are found by its id and taken off with factor -1.
            member.addBonuses(bag.getItem(worn).bonuses, -1);
            bag.addItem(worn);
        }
        return null;
    }

    /** The top menu: the page icons over the party; returns when the menu closes. */
    public void run() {
        int page = 0;
        while (true) {
            frame(page);
            for (int i = 0; i < party.size(); i++) {
                // Members are stacked from headerY, one memberHeight apart.
                drawMember((CharacterData) party.elementAt(i), layout.headerY + i * memberHeight());
            }
            g.setColor(TitleScreen.textColor);
            g.drawString(digits(bag.gold), layout.footerRect[2], layout.footerY, Graphics.TOP | Graphics.RIGHT);
            int key = key();
            if (key == BACK) {
                return;
            }
            // Both key pairs move along the icons: LEFT and RIGHT are stepped first, then UP and
            // DOWN on the result, each wrapping over the five pages; any other key leaves page as
            // it was.
            page = step(key, step(key, page, PAGES, LEFT, RIGHT), PAGES, UP, DOWN);
            if (key == FIRE) {
                if (page == ITEMS) {
                    items();
                } else if (page == EQUIPMENT) {
                    equipment();
                } else if (page == SYSTEM) {
                    // system answers true only after leaving the game was chosen, which closes
                    // this menu too.
                    if (system()) {
                        return;
                    }
                } else {
                    // SKILLS and STATUS share one page method, which tells them apart by page.
                    memberPage(page);
                }
            }
        }
    }

    /**
     * The items page: the bag in the order weaponPriorityLabels names (LEFT and RIGHT change it:
     * that slot's equipment first, or usable items first), each with its count, the description of
     * the one under the cursor and currentItemsHint at the foot. FIRE on a usable item asks on whom
     * (askUseOnWhomPrompt, target is then the member cursor) unless it is meant for the whole
     * party; each FIRE on a member uses one, until back or the last one is gone.
     */
    private void items() {
        String[] orders = TextStrings.weaponPriorityLabels();
        // Starts on the last label, the usable-items-first order; label i before it puts category
        // i + 2, slot i's equipment, first.
        int order = orders.length - 1;
        int row = 0;
        int target = -1;
        while (true) {
            // Rebuilt on every pass, so new counts and vanished entries show right after a use.
            Vector list = sorted(order == orders.length - 1 ? 0 : order + 2);
            // Keeps row on the list after it shrinks; on an empty list min gives -1 and max brings
            // it back to 0.
            row = Math.max(0, Math.min(row, list.size() - 1));
            int[] entry = list.isEmpty() ? null : (int[]) list.elementAt(row);
            ItemData item = entry == null ? null : bag.getItem(entry[0]);
            frame(ITEMS);
            g.setColor(TitleScreen.titleColor);
            g.drawString("< " + orders[order] + " >", TitleScreen.offsetX + 88, layout.headerY,
                    Graphics.TOP | Graphics.HCENTER);
            int top = layout.headerY + layout.listRowHeight;
            if (item == null) {
                // An empty bag shows one placeholder line with no cursor (-1).
                drawList(new String[] {new String(TextStrings.noSuchItemText())}, null, -1, top, layout.listRows);
            } else {
                String[] names = new String[list.size()];
                String[] counts = new String[list.size()];
                for (int i = 0; i < names.length; i++) {
                    int[] e = (int[]) list.elementAt(i);
                    names[i] = bag.getItem(e[0]).name;
                    counts[i] = digits(e[1]);
                }
                drawList(names, counts, row, top, layout.listRows);
                g.setColor(TitleScreen.hintColor);
                drawWrapped(item.description, top + layout.listRows * layout.listRowHeight + layout.padding);
            }
            String hint = new String(TextStrings.currentItemsHint());
            // The /n marker in the hint is replaced by the number of bag entries, that is of
            // distinct items, not of pieces in total.
            int at = hint.indexOf("/n");
            g.setColor(TitleScreen.hintColor);
            g.drawString(hint.substring(0, at) + digits(bag.entries.size()) + hint.substring(at + 2), layout.headerX,
                    layout.footerY, Graphics.TOP | Graphics.LEFT);
            if (target >= 0) {
                // Drawn last, so the target box lies over the page.
                drawTargets(target, item);
            }
            int key = key();
            if (target >= 0) {
                if (key == FIRE) {
                    Vector one = new Vector();
                    one.addElement(party.elementAt(target));
                    message(use(item, one));
                    // contains compares int[] entries by reference, so the box closes once the bag
                    // no longer holds this entry array, as after the last one is used; otherwise
                    // it stays open for the next member.
                    if (!bag.entries.contains(entry)) {
                        target = -1;
                    }
                } else {
                    // BACK closes only the box; UP and DOWN move over the members with
                    // wrap-around.
                    target = key == BACK ? -1 : step(key, target, party.size(), UP, DOWN);
                }
            } else if (key == BACK) {
                return;
            } else if (key == FIRE && item != null) {
                if (refusal(item) != null) {
                    message(refusal(item));
                } else if (item.targetType == 2 || item.targetType == 4) {
                    message(use(item, party));
                } else {
                    target = 0;
                }
            } else {
                // Other keys move row with UP and DOWN and order with LEFT and RIGHT; a new order
                // keeps row, and the clamp above puts it back in range.
                row = step(key, row, list.size(), UP, DOWN);
                order = step(key, order, orders.length, LEFT, RIGHT);
            }
        }
    }

    // The bag's entries with those of the category first (0 also takes 1), each part in bag order
    private Vector sorted(int category) {
        // Two lists keep bag order both within the chosen group and within the rest; the rest is
        // then appended to the first.
        Vector first = new Vector();
        Vector rest = new Vector();
        for (int i = 0; i < bag.entries.size(); i++) {
            int[] entry = (int[]) bag.entries.elementAt(i);
            int c = bag.getItem(entry[0]).category;
            (c == category || category == 0 && c == 1 ? first : rest).addElement(entry);
        }
        for (int i = 0; i < rest.size(); i++) {
            first.addElement(rest.elementAt(i));
        }
        return first;
    }

    // The box asking on whom to use the item, each member with the HP (or, for an MP item, the MP) it has
    private void drawTargets(int target, ItemData item) {
        String[] names = new String[party.size()];
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            CharacterData m = (CharacterData) party.elementAt(i);
            names[i] = m.name;
            // An item with no HP value shows each member's MP instead, so the column matches what
            // the item restores.
            values[i] = item.primaryValue == 0 ? m.currentMp() + "/" + m.maxMp() : m.currentHp() + "/" + m.maxHp();
        }
        // One row more than there are members, for the prompt line.
        int y = box(names.length + 1);
        int left = layout.centerX + GameScreen.instance.speakFrame.getWidth();
        g.drawString(TextStrings.askUseOnWhomPrompt(), left, y, Graphics.TOP | Graphics.LEFT);
        // Drawn in backgroundColor on the box, which drawList does not swap for selectedColor.
        drawList(names, values, target, left, y + layout.listRowHeight, names.length, TitleScreen.backgroundColor);
    }

    /**
     * The equipment page: a member's five slots (the part of weaponPriorityLabels before 優先) with
     * what each holds or noneLabel, and the bonuses of that piece. FIRE on a slot lists unequipLabel
     * (when it holds something) and the pieces of the bag for that slot the member may wear; FIRE
     * there takes off or puts on (pick is that list's cursor).
     */
    private void equipment() {
        String[] slots = TextStrings.weaponPriorityLabels();
        int slot = 0;
        int pick = -1;
        while (true) {
            // Read again on every pass, since LEFT and RIGHT change member.
            CharacterData m = (CharacterData) party.elementAt(member);
            frame(EQUIPMENT);
            drawMember(m, layout.headerY);
            int top = layout.headerY + memberHeight();
            // Rebuilt on every pass from the bag: the taking-off entry when the slot holds
            // something, then every piece of category slot + 2 this member may wear, in bag order.
            Vector choices = new Vector();
            if (m.equipment[slot] != 0) {
                choices.addElement(TextStrings.unequipLabel());
            }
            for (int i = 0; i < bag.entries.size(); i++) {
                ItemData piece = bag.getEquip(((int[]) bag.entries.elementAt(i))[0]);
                if (piece != null && piece.category == slot + 2 && wears(m, piece)) {
                    choices.addElement(piece);
                }
            }
            ItemData shown;
            if (pick < 0) {
                String[] names = new String[CharacterData.EQUIP_SLOTS];
                String[] worn = new String[names.length];
                for (int i = 0; i < names.length; i++) {
                    // The last two characters of the label are dropped to get the slot name.
                    names[i] = slots[i].substring(0, slots[i].length() - 2);
                    worn[i] = m.equipment[i] == 0 ? TextStrings.noneLabel() : bag.getItem(m.equipment[i]).name;
                }
                drawList(names, worn, slot, top, names.length);
                // The piece in the slot under the cursor supplies the bonuses listed below.
                shown = bag.getItem(m.equipment[slot]);
            } else {
                String[] names = new String[choices.size()];
                for (int i = 0; i < names.length; i++) {
                    Object choice = choices.elementAt(i);
                    names[i] = choice instanceof ItemData ? ((ItemData) choice).name : (String) choice;
                }
                // The choice list is limited to the height of the five slot rows and scrolls
                // within it.
                drawList(names, null, pick, top, CharacterData.EQUIP_SLOTS);
                // The taking-off entry is a String, so no bonuses are shown for it.
                shown = choices.elementAt(pick) instanceof ItemData ? (ItemData) choices.elementAt(pick) : null;
            }
            if (shown != null) {
                StringBuffer bonuses = new StringBuffer();
                for (int i = 0; i < CharacterData.STAT_COUNT; i++) {
                    if (shown.bonuses[i] != 0) {
                        // Only non-zero bonuses are listed, each as its label followed by the
                        // number, separated by spaces.
                        bonuses.append(TextStrings.statBonusLabels()[i]).append(shown.bonuses[i]).append(' ');
                    }
                }
                g.setColor(TitleScreen.hintColor);
                drawWrapped(bonuses.toString(),
                        top + CharacterData.EQUIP_SLOTS * layout.listRowHeight + layout.padding);
            }
            int key = key();
            if (pick >= 0) {
                if (key == FIRE) {
                    Object choice = choices.elementAt(pick);
                    // A choice that is not an ItemData is the taking-off label and becomes a null
                    // item, which only takes off.
                    String refused = equip(m, slot, choice instanceof ItemData ? (ItemData) choice : null);
                    message(refused);
                    // A level refusal keeps the choice list open on the same entry; success goes
                    // back to the slots.
                    pick = refused == null ? -1 : pick;
                } else {
                    pick = key == BACK ? -1 : step(key, pick, choices.size(), UP, DOWN);
                }
            } else if (key == BACK) {
                return;
            } else if (key == FIRE) {
                if (choices.isEmpty()) {
                    // Nothing worn and no piece to wear: the slot cannot change.
                    message(new String(TextStrings.noSuchItemText()));
                } else {
                    pick = 0;
                }
            } else {
                slot = step(key, slot, CharacterData.EQUIP_SLOTS, UP, DOWN);
                // UP and DOWN pick the slot, LEFT and RIGHT the member; the slot stays when the
                // member changes.
                member = step(key, member, party.size(), LEFT, RIGHT);
            }
        }
    }

    // Whether the member is one of those the piece names (all when it names none)
    private static boolean wears(CharacterData member, ItemData piece) {
        if (piece.equipableIds == null) {
            return true;
        }
        for (int i = 0; i < piece.equipableIds.length; i++) {
            if (piece.equipableIds[i] == member.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The skills page (a member's skills with their MP costs, the newest first as in battle, and
     * the description under the cursor) or the status page (the stats, named by statBonusLabels
     * without the +).
     */
    private void memberPage(int page) {
        int row = 0;
        while (true) {
            CharacterData m = (CharacterData) party.elementAt(member);
            frame(page);
            drawMember(m, layout.headerY);
            int top = layout.headerY + memberHeight();
            int count;
            if (page == SKILLS) {
                Vector ids = m.actionNames();
                count = ids.size();
                String[] names = new String[count];
                String[] costs = new String[count];
                String description = null;
                for (int i = 0; i < count; i++) {
                    // Reversed index: the last id in actionNames, the newest learned, becomes row
                    // 0.
                    SkillData skill = new SkillData(Integer.parseInt((String) ids.elementAt(count - 1 - i)));
                    names[i] = skill.name;
                    costs[i] = digits(skill.mpCost);
                    // Takes the description of the skill at row as the loop passes it.
                    description = i == row ? skill.description : description;
                }
                drawList(names, costs, row, top, layout.listRows);
                if (description != null) {
                    g.setColor(TitleScreen.hintColor);
                    drawWrapped(description, top + layout.listRows * layout.listRowHeight + layout.padding);
                }
            } else {
                String[] labels = TextStrings.statBonusLabels();
                int[] stats = {m.attack(), m.defense(), m.speed(), m.wisdom(), m.accuracy(), m.evasion(), m.magic()};
                // count stays 0 on the status page, so step keeps row at 0 there.
                count = 0;
                for (int i = 0; i < stats.length; i++) {
                    // The seven labels are read from statBonusLabels starting at ATTACK, in the
                    // order of the stats array; dropping the last character removes the +.
                    String label = labels[CharacterData.ATTACK + i];
                    g.setColor(TitleScreen.textColor);
                    int y = top + i * layout.listRowHeight;
                    g.drawString(label.substring(0, label.length() - 1), layout.rowPos[0], y, Graphics.TOP | Graphics.LEFT);
                    g.drawString(digits(stats[i]), layout.rowPos[2], y, Graphics.TOP | Graphics.LEFT);
                }
            }
            int key = key();
            if (key == BACK) {
                return;
            }
            row = step(key, row, count, UP, DOWN);
            int next = step(key, member, party.size(), LEFT, RIGHT);
            // A new member resets row, since that member's skill list may be shorter.
            row = next != member ? 0 : row;
            member = next;
        }
    }

    /**
     * The system menu, systemMenuItems: music on or off and the volume (HelpScreen's settings, LEFT
     * and RIGHT change the volume), the controls, the credits, the version, saving (the save screen
     * of GameScreen.showSaveSlots) and leaving the game (GameScreen.showConfirm). Returns true after
     * the last, since yes ends the game and no goes back to the map, and false on back.
     */
    private boolean system() {
        String[] names = TextStrings.systemMenuItems();
        HelpScreen help = new HelpScreen(cursor, canvas, g);
        int row = 0;
        while (true) {
            frame(SYSTEM);
            String[] values = new String[names.length];
            // Only the first two rows have values; the rest stay null, and drawList draws nothing
            // for them.
            values[0] = HelpScreen.musicOn ? TextStrings.yesLabel() : TextStrings.noLabel();
            values[1] = digits(HelpScreen.volume());
            drawList(names, values, row, layout.headerY, names.length);
            int key = key();
            if (key == BACK) {
                return false;
            }
            row = step(key, row, names.length, UP, DOWN);
            // row has just been stepped, but LEFT and RIGHT never move it, so this acts on the row
            // already under the cursor.
            if (row == 1 && (key == LEFT || key == RIGHT)) {
                HelpScreen.changeVolume(key == LEFT ? -HelpScreen.VOLUME_STEP : HelpScreen.VOLUME_STEP);
            } else if (key == FIRE) {
                switch (row) {
                case 0:
                    // The map's music plays again only when it is switched on.
                    HelpScreen.musicOn = !HelpScreen.musicOn;
                    MapState.playBgm("/sound/", MapState.savedBgm, -1);
                    break;
                case 2:
                    help.showLines(TextStrings.keyGuideLines());
                    break;
                case 3:
                    // The roll stops the music; the map's comes back.
                    ScreenTransition.scrollCredits(TextStrings.creditsLines());
                    MapState.playBgm("/sound/", MapState.savedBgm, -1);
                    break;
                case 4:
                    help.showLines(TextStrings.appInfoLines());
                    break;
                case 5:
                    // Saving goes through GameScreen's save screen, and the system menu is drawn
                    // again on return.
                    GameScreen.instance.showSaveSlots((byte) 0);
                    break;
                default:
                    // Returns at once without waiting for keys to be released, since the menu
                    // closes.
                    GameScreen.instance.showConfirm(false);
                    return true;
                }
                TitleScreen.waitKeysReleased(canvas);
            }
        }
    }

    // Clears the screen and draws the page icons along the top, the one of page boxed
    private void frame(int page) {
        TitleScreen.fillBackground(g, TitleScreen.backgroundColor);
        // Icons are spaced by their width plus the padding on both sides.
        int step = icons.getWidth() + layout.padding * 2;
        for (int i = 0; i < PAGES; i++) {
            icons.setFrame(i);
            icons.setPosition(layout.titleX + i * step, layout.titleY);
            icons.paint(g);
        }
        g.setColor(TitleScreen.selectedColor);
        // The box lies 2 pixels outside the icon on each side.
        g.drawRect(layout.titleX + page * step - 2, layout.titleY - 2, icons.getWidth() + 3, icons.getHeight() + 3);
    }

    // The height of a member's block: the 41 pixel portrait or three rows of text
    private int memberHeight() {
        // Example: with a 16-pixel font, three rows take 48 pixels, more than the portrait, so the
        // text sets the height.
        return Math.max(41, 3 * g.getFont().getHeight()) + layout.padding;
    }

    // A member's block at y: portrait, then the name and level, the HP and the MP with their bars
    private void drawMember(CharacterData m, int y) {
        // The portrait image is cut into 41-pixel frames, and frame 1 is the one shown here.
        Sprite face = new Sprite(GameScreen.instance.getCachedImage("/images/" + m.portraitId), 41, 41);
        face.setFrame(1);
        face.setPosition(layout.headerX, y);
        face.paint(g);
        int x = layout.labelX + layout.padding;
        // The right edge of the 176-pixel area that starts at offsetX, less padding.
        int right = TitleScreen.offsetX + 176 - layout.padding;
        int row = g.getFont().getHeight();
        g.setColor(TitleScreen.textColor);
        g.drawString(m.name, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(TitleScreen.titleColor);
        g.drawString(digits(m.level()), right, y, Graphics.TOP | Graphics.RIGHT);
        gauge(m.currentHp(), m.maxHp(), x, y + row, right, palette[0]);
        gauge(m.currentMp(), m.maxMp(), x, y + 2 * row, right, palette[1]);
    }

    // value/max right-aligned at right, and left of it a bar filled by value out of max
    private void gauge(int value, int max, int x, int y, int right, int color) {
        String text = value + "/" + max;
        // The bar takes the room the numbers leave: from x to one padding before the text.
        int width = right - x - g.getFont().stringWidth(text) - layout.padding;
        int barY = y + g.getFont().getHeight() / 2 - 2;
        g.setColor(TitleScreen.textColor);
        g.drawString(text, right, y, Graphics.TOP | Graphics.RIGHT);
        g.setColor(TitleScreen.disabledColor);
        g.drawRect(x, barY, width, 4);
        g.setColor(color);
        // Filled in proportion: a width of 60 with 30 of 120 HP gives 60 * 30 / 120 = 15 pixels; a
        // max of 0 leaves the bar empty.
        g.fillRect(x, barY, max > 0 ? width * value / max : 0, 4);
    }

    private void drawList(String[] names, String[] values, int cursorRow, int y, int rows) {
        drawList(names, values, cursorRow, layout.headerX, y, rows, TitleScreen.textColor);
    }

    /**
     * The list of every page: names under each other, listRowHeight apart from y, right of the
     * cursor sprite's place at left, and values right-aligned as far from the right edge (none for a
     * null array or entry); at most rows of them, scrolled so that the cursor row shows. The cursor
     * sprite marks the cursor row (none when -1), which on the pages' dark ground is also drawn in
     * selectedColor.
     */
    private void drawList(String[] names, String[] values, int cursorRow, int left, int y, int rows, int color) {
        int x = left + cursor.getWidth() + layout.padding;
        // Mirrors left across the 176-pixel area, so values end as far from the right edge as the
        // cursor starts from the left.
        int right = TitleScreen.offsetX * 2 + 176 - left - layout.padding;
        // Scrolls only as far as needed: with 6 rows and the cursor on 8, top is 3 and rows 3..8
        // show; a cursor of -1 gives 0.
        int top = Math.max(0, cursorRow - rows + 1);
        for (int i = top; i < names.length && i < top + rows; i++) {
            int rowY = y + (i - top) * layout.listRowHeight;
            // Only lists drawn in textColor get the highlight; the target box passes
            // backgroundColor and keeps one colour.
            g.setColor(i == cursorRow && color == TitleScreen.textColor ? TitleScreen.selectedColor : color);
            g.drawString(names[i], x, rowY, Graphics.TOP | Graphics.LEFT);
            if (values != null && values[i] != null) {
                g.drawString(values[i], right, rowY, Graphics.TOP | Graphics.RIGHT);
            }
            if (i == cursorRow) {
                // The cursor is centred vertically in its row.
                cursor.setPosition(left, rowY + (layout.listRowHeight - cursor.getHeight()) / 2);
                cursor.paint(g);
            }
        }
    }

    // Draws text from the left at y, broken into lines as wide as the screen allows
    private void drawWrapped(String text, int y) {
        // Characters per line come from a fixed charWidth, with the same margin on both sides; the
        // text is cut by count, not at word breaks.
        int perLine = (176 - (layout.headerX - TitleScreen.offsetX) * 2) / TitleScreen.charWidth;
        for (int i = 0; i < text.length(); i += perLine, y += layout.listRowHeight) {
            g.drawString(text.substring(i, Math.min(text.length(), i + perLine)), layout.headerX, y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints the message box, the speak frame across the screen in the middle, tall enough for
     * lines rows (at least Layout's box), and returns the top of its first row; the colour is left
     * set for its text.
     */
    private int box(int lines) {
        Sprite frame = GameScreen.instance.speakFrame;
        // Two frame heights for the top and bottom edges plus the rows, never less than boxHeight.
        int height = Math.max(layout.boxHeight, frame.getHeight() * 2 + lines * layout.listRowHeight);
        int y = (TitleScreen.screenHeight - height) / 2;
        DialogBox.paintNineSlice(layout.centerX, y, layout.boxWidth, height, frame);
        g.setColor(TitleScreen.backgroundColor);
        // The text block is centred vertically inside the box.
        return y + (height - lines * layout.listRowHeight) / 2;
    }

    // Opens the message box with the text; null opens none
    private void message(String text) {
        if (text != null) {
            dialog = new DialogBox(text);
        }
    }

    /**
     * Shows what is drawn, with the message box over it, and waits for a key and its release. A key
     * that closes the message box does nothing more (0); else FIRE and the left soft key come as
     * FIRE, the right soft key and * as BACK, the others as their GameCanvas bits.
     */
    private int key() {
        if (dialog != null) {
            // The message is drawn again over every new frame until a key closes it.
            g.drawString(dialog.label, layout.centerX + layout.boxWidth / 2, box(1), Graphics.TOP | Graphics.HCENTER);
        }
        TitleScreen.clearLowerArea(g);
        canvas.flushGraphics();
        int key;
        // Polls every 30 ms until some key is down, then waits for its release, so one press gives
        // one action.
        while ((key = canvas.getKeyStates()) == 0) {
            TitleScreen.sleep(30);
        }
        TitleScreen.waitKeysReleased(canvas);
        if (dialog != null) {
            // The press that closes a message is swallowed: 0 matches no key, so step and the
            // pages ignore it.
            dialog.close();
            dialog = null;
            return 0;
        }
        // -6 becomes FIRE and KEY_STAR becomes BACK (-7); any other value, -7 included, passes
        // unchanged.
        return key == -6 ? FIRE : key == Canvas.KEY_STAR ? BACK : key;
    }

    // Moves a cursor over count entries with wrap-around; prev and next are the keys that move it
    private static int step(int key, int cursorRow, int count, int prev, int next) {
        if (count == 0) {
            return 0;
        }
        if (key == prev) {
            // Adding count before the modulo keeps the result non-negative: from 0 over 5 entries,
            // prev gives 4.
            return (cursorRow + count - 1) % count;
        }
        return key == next ? (cursorRow + 1) % count : cursorRow;
    }

    // The number in full-width digits (TextStrings.fullWidthDigits)
    static String digits(int number) {
        char[] full = TextStrings.fullWidthDigits();
        String plain = String.valueOf(number);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            // Characters other than digits, such as a minus sign, are copied as they are; full is
            // indexed 0..9.
            text.append(c >= '0' && c <= '9' ? full[c - '0'] : c);
        }
        return text.toString();
    }
}
