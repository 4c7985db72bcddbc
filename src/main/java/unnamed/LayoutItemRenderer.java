package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one timed frame of a sprite on a stage.
 */
public final class LayoutItemRenderer {
	private final EffectAnimation stage;

	private int startTime;

	private SpriteMove move;

	private Sprite2 sprite;

	/**
	 * 
	 * @param parent
	 *            owning stage
	 * @param startTime
	 *            stage time at which the frame timeline starts
	 * @param move
	 *            frame timeline
	 * @param sprite
	 *            sprite that is drawn
	 */
	public LayoutItemRenderer(EffectAnimation parent, int startTime, SpriteMove move, Sprite2 sprite) {
		this.stage = parent;
		this.startTime = startTime;
		this.move = move;
		this.sprite = sprite;
		sprite.blend = true;
	}

	public final void paint(Graphics g) {
		// frameAt returns -1 when the timeline shows nothing at the stage time, and nothing is
		// drawn then.
		if (isOutOfView()) {
			return;
		}
		int left = this.sprite.getLeft();
		int top = this.sprite.getTop();
		int k = this.move.frameAt(startTime, this.stage.frameTime);
		Frame frame = move.frames[k];
		if (k >= 0) {
			Frame base = this.move.frames[k];
			if (this.sprite != null) {
				this.sprite.frame = base.frame;
				// The frame's offset is added to the sprite's current left and top.
				this.sprite.setOffset(left + base.offsetX, top + base.offsetY);
				this.sprite.paint(g);
			}
		}
		int kind = this.sprite.frames[frame.frame].kind;
		SpriteLayout layout = this.sprite.frames[frame.frame];
		// A layout with a kind above 0 queues a SpriteEffect on the stage on every paint that
		// reaches here.
		if (layout.kind > 0) {
			this.stage.effects.addElement(new SpriteEffect(kind));
		}
	}

	public final boolean isOutOfView() {
		return this.move.frameAt(this.startTime, this.stage.frameTime) == -1;
	}
}
