/*
 * Keeps a fighter's on-screen form in step with its CharacterData. refresh derives state from the
 * current HP and builds the sprite's frame order from startFrame, so setStartFrame, setSide and
 * the position setters must be called before it. setPose overrides the frames until the next
 * refresh. BattleScreen and the event actions read the chosen-action fields and the statuses
 * vector, which refresh creates on first use; that vector must exist before anything clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import current.CharacterData;

/**
 * One fighter on the battlefield, a party member (side 0) or an enemy (side 1): its character data,
 * its battle sprite and, for members, its portrait, its statuses, its place and the action chosen
 * for this round.
 *
 * The battle sprite is the newsprite named by the character's type. It holds the poses as frames
 * counted from the start frame: +0 and +1 standing (cycled), +2 weak, +3 acting. A member shows the
 * frame its battleFrames() name when fallen; a fallen enemy keeps standing while it fades out.
 */
public final class BattleUnit {
    /** state() values: 0 standing, 1 weak (HP at a quarter or less), 2 fallen (no HP left). */
    static final int NORMAL = 0;
    static final int WEAK = 1;
    static final int FALLEN = 2;
    /** The pose setPose(ACTING) shows while a member uses a skill; it lasts until the next refresh. */
    static final int ACTING = 3;

    public CharacterData data;
    public Sprite2 sprite;
    public Sprite icon;
    /** The StatusEffects on this unit. */
    public Vector statuses;
    /** Chosen action: 0 attack, 1 skill, 2 item, 3 escape, 5 no action this round. */
    public byte actionType;
    /** The skill id or item id of the chosen action. */
    public int actionId;
    public int targetIndex;
    /** Set once the unit's statuses have acted at the end of its turn. */
    public boolean acted;

    private int side;
    private int x;
    private int y;
    private int state;
    /**
     * Starts true, so a unit can act until something clears it.
     */
    private boolean canAct = true;
    /**
     * First frame of this unit's poses in the sprite; showPose adds 0 to 3 to it.
     */
    private int startFrame;

    public void setSide(int side) {
        this.side = side;
    }

    /** The side, 0 for a member and 1 for an enemy; BattleScreen places damage labels by it. */
    public int side() {
        return side;
    }

    public int state() {
        return state;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setStartFrame(int frame) {
        startFrame = frame;
    }

    public void setCanAct(boolean canAct) {
        this.canAct = canAct;
    }

    /** False while a status keeps the unit from acting; its sprite then stands still. */
    public boolean isActive() {
        return canAct;
    }

    public int maxHp() {
        return data.maxHp();
    }

    public int maxMp() {
        return data.maxMp();
    }

    public int speed() {
        return data.speed();
    }

    public int height() {
        return sprite.height;
    }

    /**
     * Brings the unit up to date with its data: loads the sprite when there is none (at the start,
     * or after an event swapped the member), puts it at the unit's place, works out the state from
     * the HP and shows its pose. A fallen enemy's sprite is drawn through its buffer, so the fade
     * tint that BattleScreen gives it shows.
     */
    public void refresh() {
        if (sprite == null) {
            // The sprite is kept across refreshes and loaded only when the field is null, so a
            // different sprite is loaded only after the field is set to null.
            sprite = Sprite2.loadDefault(data.type);
            if (SpriteData.unbufferedSprites) {
                sprite.useBuffer = false;
            }
        }
        sprite.setOffset(x, y);
        if (statuses == null) {
            statuses = new Vector();
        }
        int hp = data.currentHp();
        if (hp <= 0) {
            state = FALLEN;
        } else if (hp <= maxHp() / 4) {
            state = WEAK;
        } else {
            state = NORMAL;
        }
        // Set on every refresh, so the flag clears again once a fallen enemy has HP.
        sprite.forceRedraw = side == 1 && state == FALLEN;
        showPose(state);
    }

    /** Shows a pose; BattleScreen passes ACTING when a member pays for a skill. */
    public void setPose(byte pose) {
        showPose(pose);
    }

    /** Called every frame for members: puts the sprite back in place after an animation moved it. */
    public void update() {
        // Only the place is restored; the shown frame and the frame order are left as they are.
        sprite.setOffset(x, y);
    }

    private void showPose(int pose) {
        int first = startFrame;
        switch (pose) {
            case WEAK:
                sprite.order = new int[] {first + 2};
                break;
            case FALLEN:
                if (side == 0) {
                    // A fallen member shows one frame taken from his character data, not one
                    // counted from startFrame.
                    sprite.order = new int[] {data.battleFrames()[0]};
                } else {
                    sprite.order = new int[] {first, first + 1};
                }
                break;
            case ACTING:
                sprite.order = new int[] {first + 3};
                break;
            default:
                sprite.order = new int[] {first, first + 1};
                break;
        }
        // Starting at the first listed frame makes the new pose show at once instead of finishing
        // the old cycle.
        sprite.frame = sprite.order[0];
    }
}
