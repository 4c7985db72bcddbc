/*
 * Holds one scripted step of a battle event and the code that carries it out on the running
 * BattleScreen. The constructor reads only the fields its type uses and leaves the rest at zero,
 * false or null. isReady and setDone keep an event's actions in list order through the owning
 * event's actions Vector, and waitTurns with setDone hold a wait open across rounds through
 * resumeRound. Screen actions draw directly with the battle's Graphics through EffectAnimation's
 * helpers, and unit actions change playerUnits and enemyUnits in place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One action of a BattleEvent. BattleScreen's event step runs it by type when it is ready and
 * then calls setDone. The actions of an event run in their order: an action is ready when the
 * ones before it are done, so a wait (type 22) holds back those after it.
 *
 * Read in order: the type (byte), then that type's fields: charId, newCharId, itemId, amount and
 * the camera's x and y are shorts, index and stat bytes, positive and allTargets booleans, the
 * texts UTF. charId names a party member by character id, index an enemy; allTargets addresses
 * every member (every enemy; for 20 and 21 every unit of both sides) instead.
 *  0 end the battle as won, without rewards: -
 *  1 play a sound: sound (a file under /sound/)
 *  2 shake the screen: amount (frames)
 *  3 flash the screen: amount (flashes)
 *  4 change a member's stat: charId, stat (0 max HP, 1 max MP, 2 magic, 3 defense, 4 attack,
 *    5 speed, 6 luck, 7 wisdom), amount, positive (raise, else lower)
 *  5 give members a status (positive) or take it away: allTargets, charId, itemId (the status),
 *    positive
 *  6 clear members' statuses: allTargets, charId
 *  7 clear enemies' statuses: allTargets, index
 *  8 move the camera: x, y (the view's offset; 0, 0 puts it back)
 *  9 put a member's pending drop in the bag: charId
 * 10 fade to black: -
 * 11 fade back in: -
 * 12 a member learns (positive) or forgets a skill: charId, positive, skillId (UTF, decimal)
 * 13 change an enemy's stat: index, stat (as 4, and 8 evasion, 9 accuracy), amount, positive
 * 15 give a member his command: charId, itemId (the skill), index (its target)
 * 16 give enemies a status or take it away: allTargets, index, itemId, positive
 * 17 restore members fully: allTargets, charId
 * 18 restore enemies fully and show them again: allTargets, index
 * 19 swap a member: charId leaves, newCharId takes his place
 * 20 units show their pose again: allTargets, index
 * 21 units hold their frame: allTargets, index
 * 22 wait: amount (rounds)
 * 23, 24 set, clear BattleScreen.skipTurn: -
 */
public final class EventAction {
    public int type;
    public BattleScreen owner;
    public int charId;
    public int newCharId;
    public int index;
    public int itemId;
    public int stat;
    public int amount;
    public boolean positive;
    public boolean allTargets;
    public String skillId;
    private String sound;
    private int cameraX;
    private int cameraY;

    private BattleEvent event;
    /**
     * Once true, only setDone can turn it back, and only when called with again set.
     */
    private boolean done;
    // round at which a wait ends; -1 until the wait starts
    private int resumeRound = -1;

    EventAction(DataInputStream in, BattleEvent event, BattleScreen owner) throws IOException {
        this.event = event;
        this.owner = owner;
        type = in.readByte();
        // Within each case the fields are read in the file's byte order; reading one out of order
        // would shift every later action and event in the stream.
        switch (type) {
            case 1:
                sound = in.readUTF();
                break;
            case 2:
            case 3:
            case 22:
                amount = in.readShort();
                break;
            case 4:
                charId = in.readShort();
                stat = in.readByte();
                amount = in.readShort();
                positive = in.readBoolean();
                break;
            case 13:
                index = in.readByte();
                stat = in.readByte();
                amount = in.readShort();
                positive = in.readBoolean();
                break;
            case 5:
                allTargets = in.readBoolean();
                charId = in.readShort();
                itemId = in.readShort();
                positive = in.readBoolean();
                break;
            case 16:
                allTargets = in.readBoolean();
                index = in.readByte();
                itemId = in.readShort();
                positive = in.readBoolean();
                break;
            case 6:
            case 17:
                allTargets = in.readBoolean();
                charId = in.readShort();
                break;
            case 7:
            case 18:
            case 20:
            case 21:
                allTargets = in.readBoolean();
                index = in.readByte();
                break;
            case 8:
                cameraX = in.readShort();
                cameraY = in.readShort();
                break;
            case 9:
                charId = in.readShort();
                break;
            case 12:
                charId = in.readShort();
                positive = in.readBoolean();
                skillId = in.readUTF();
                break;
            case 15:
                charId = in.readShort();
                itemId = in.readShort();
                index = in.readByte();
                break;
            case 19:
                charId = in.readShort();
                newCharId = in.readShort();
                break;
            // Types without fields, such as 0, 10, 11, 23 and 24, read nothing past the type byte.
            default:
                break;
        }
    }

    // Ready while not done and every action before it in its event is done
    public boolean isReady() {
        if (done) {
            return false;
        }
        for (int i = 0; i < event.actions.size(); i++) {
            EventAction earlier = (EventAction) event.actions.elementAt(i);
            if (earlier == this) {
                // Only actions before this one count; those after it never hold it back.
                break;
            }
            if (!earlier.done) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks the action as run: it is done unless again is set, or it is a wait whose last round
     * has not come yet.
     */
    public void setDone(boolean again) {
        // A wait started at round 3 with amount 2 has resumeRound 5: it stays pending in rounds 3
        // and 4 and is done at round 5. waitTurns must run first, because a resumeRound of -1
        // counts as reached in every round.
        done = !again && (type != 22 || owner.roundCount >= resumeRound);
    }

    public void playSound() {
        EffectAnimation.playSound(sound);
    }

    // Draws the battle amount times, 4 px to the right and left by turns.
    public void shakeScreen() {
        Graphics g = owner.graphics;
        for (int i = 0; i < amount; i++) {
            // Even passes shift right and odd passes left, so an amount of 4 draws right, left,
            // right, left, one frame each.
            int shift = (i & 1) == 0 ? 4 : -4;
            g.translate(shift, 0);
            EffectAnimation.drawBattle(owner, g);
            g.translate(-shift, 0);
            EffectAnimation.showFrame(owner);
        }
    }

    // Shows a white screen and the battle by turns, amount times.
    public void flashScreen() {
        Graphics g = owner.graphics;
        for (int i = 0; i < amount; i++) {
            g.setColor(0xffffff);
            // The white covers the real screen whatever the camera offset; it shows for one frame,
            // then the battle for one.
            g.fillRect(-g.getTranslateX(), -g.getTranslateY(), TitleScreen.screenWidth, TitleScreen.screenHeight);
            EffectAnimation.showFrame(owner);
            EffectAnimation.drawBattle(owner, g);
            EffectAnimation.showFrame(owner);
        }
    }

    /**
     * Covers the battle with black bands, every 10 px, that grow a pixel a frame until they meet,
     * as the loading screen does. It stays black until the battle draws its next frame, so the
     * actions up to an endFade in the same pass happen out of sight.
     */
    public void startFade() {
        // Ten frames: at height 10 the bands, 10 px apart, touch and the screen is black.
        for (int height = 1; height <= 10; height++) {
            drawBands(height);
        }
    }

    // Uncovers the battle again, the bands shrinking a pixel a frame.
    public void endFade() {
        // Starts at 9 because 10 is already full black; height 0 fills nothing, so the last frame
        // shows the whole battle.
        for (int height = 9; height >= 0; height--) {
            drawBands(height);
        }
    }

    private void drawBands(int height) {
        Graphics g = owner.graphics;
        EffectAnimation.drawBattle(owner, g);
        g.setColor(0);
        for (int y = 0; y < TitleScreen.screenHeight; y += 10) {
            g.fillRect(-g.getTranslateX(), y - g.getTranslateY(), TitleScreen.screenWidth, height);
        }
        EffectAnimation.showFrame(owner);
    }

    /**
     * Offsets the whole battle view by translating the battle's Graphics. The offset lasts until
     * the next effect animation, which draws from the screen origin.
     */
    public void setCamera() {
        Graphics g = owner.graphics;
        // Translating by the difference sets the absolute offset: at (4, 0) with camera (10, 5) it
        // translates by (6, 5), ending at (10, 5); a camera of 0, 0 undoes any earlier move.
        g.translate(cameraX - g.getTranslateX(), cameraY - g.getTranslateY());
    }

    public void resetStatus() {
        for (int k = 0; k < owner.playerCount; k++) {
            BattleUnit unit = owner.playerUnits[k];
            if (allTargets || unit.data.id == charId) {
                unit.statuses.removeAllElements();
                // refresh rebuilds the unit's state and pose from its HP after the statuses are
                // gone.
                unit.refresh();
            }
        }
    }

    public void clearEffects() {
        for (int k = 0; k < owner.enemyCount; k++) {
            if (allTargets || k == index) {
                owner.enemyUnits[k].statuses.removeAllElements();
                owner.enemyUnits[k].refresh();
            }
        }
    }

    /**
     * Sets the member's command to the skill itemId on target index. Events run at the start of a
     * round, after the commands are chosen, so the member acts that way in that round.
     */
    public void runCommand() {
        for (int k = 0; k < owner.playerCount; k++) {
            BattleUnit unit = owner.playerUnits[k];
            // There is no break, so every member with this id gets the command; actionType 1 is a
            // skill.
            if (unit.data.id == charId) {
                unit.actionType = 1;
                unit.actionId = itemId;
                unit.targetIndex = index;
            }
        }
    }

    // The units show the pose their HP gives again, cycling its frames.
    public void startAnimation() {
        // Counts enemies first, then members, in the combined numbering addressedUnit expects.
        for (int k = 0; k < owner.enemyCount + owner.playerCount; k++) {
            BattleUnit unit = addressedUnit(k);
            if (unit != null) {
                unit.refresh();
            }
        }
    }

    /**
     * The units keep showing the frame they show now, until startAnimation or until their pose
     * changes (BattleUnit.refresh, when they act or are hit).
     */
    public void stopAnimation() {
        for (int k = 0; k < owner.enemyCount + owner.playerCount; k++) {
            BattleUnit unit = addressedUnit(k);
            if (unit != null) {
                // An order of a single frame keeps the sprite on what it shows now.
                unit.sprite.order = new int[] {unit.sprite.frame};
            }
        }
    }

    // Unit k (enemies first, then members) if the action addresses it, else null
    private BattleUnit addressedUnit(int k) {
        if (k < owner.enemyCount) {
            return allTargets || k == index ? owner.enemyUnits[k] : null;
        }
        // A single index never addresses a member, only allTargets does; k - enemyCount turns the
        // combined number back into a party slot.
        return allTargets ? owner.playerUnits[k - owner.enemyCount] : null;
    }

    // Starts the wait on its first run; setDone keeps it pending until its round comes.
    public void waitTurns() {
        if (resumeRound < 0) {
            // Only the first run sets the end round, so later runs of the same wait do not push it
            // back.
            resumeRound = owner.roundCount + amount;
        }
    }
}
