package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one timed frame of a sprite on a stage.
 */
public final class LayoutItemRenderer {
	private final EffectAnimation map;

	private int len;

	private SpriteMove sprite;

	private Sprite2 ene;

	/**
	 * 
	 * @param parent
	 *            owning stage
	 * @param len
	 *            index passed to the frame timeline
	 * @param sprite2
	 *            frame timeline
	 * @param sprite
	 *            sprite that is drawn
	 */
	public LayoutItemRenderer(EffectAnimation parent, int len, SpriteMove sprite2, Sprite2 sprite) {
		this.map = parent;
		this.len = len;
		this.sprite = sprite2;
		this.ene = sprite;
		sprite.blend = true;
	}

	public final void paint(Graphics g) {
		// frameAt returns -1 when the timeline shows nothing at the stage time, and nothing is
		// drawn then.
		if (isOutOfView()) {
			return;
		}
		int n = this.ene.getLeft();
		int o = this.ene.getTop();
		int k = this.sprite.frameAt(len, this.map.frameTime);
		Frame frame = sprite.frames[k];
		if (k >= 0) {
			Frame base = this.sprite.frames[k];
			if (this.ene != null) {
				this.ene.frame = base.frame;
				// The frame's offset is added to the sprite's current left and top.
				this.ene.setOffset(n + base.offsetX, o + base.offsetY);
				this.ene.paint(g);
			}
		}
		int asIndex = this.ene.frames[frame.frame].kind;
		SpriteLayout layout = this.ene.frames[frame.frame];
		// A layout with a kind above 0 queues a SpriteEffect on the stage on every paint that
		// reaches here.
		if (layout.kind > 0) {
			this.map.effects.addElement(new SpriteEffect(asIndex));
		}
	}

	public final boolean isOutOfView() {
		return this.sprite.frameAt(this.len, this.map.frameTime) == -1;
	}
}
