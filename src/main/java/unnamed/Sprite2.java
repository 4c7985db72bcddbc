/*
 * Loads a composite sprite from a binary resource: its size, its images, its parts and its frames,
 * each frame a SpriteLayout that draws itself onto a Graphics. paint draws the current frame
 * either straight onto the target or, for mirrored frames and forced redraws, into an off-screen
 * buffer whose pixels are then made transparent or recoloured with tint and copied out.
 * advanceFrame walks frame numbers through order, while frameAt, widthBefore and totalWidth treat
 * each frame's frameId as a horizontal span laid end to end.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 {

	/**
	 * Top-left corner where paint draws the frame, the clip box and the buffer copy.
	 */
	public int offsetX;
	private boolean clipToBox;
	/**
	 * Read only by getLeft, getTop and attach in this class.
	 */
	public int centerX;
	public int centerY;
	/**
	 * Replaced by the stream's values; the buffer is sized from them on first use.
	 */
	public short width = 100;
	public short height = 100;
	/**
	 * With blend, 0 ORs the tint into each pixel and 1 ANDs it; any other value leaves the pixel
	 * as drawn.
	 */
	public byte blendMode;
	public boolean forceRedraw;
	public boolean useBuffer;
	private Image buffer;
	private Graphics bufferGraphics;
	public Bitmap[] images;
	public SpriteLayout[] frames;
	public int offsetY;
	private int frameCursor;
	/**
	 * Maps each cursor step to a frame index; advanceFrame reads it.
	 */
	public int[] order;
	public int[] frameEnds;
	public boolean hidden;
	public boolean locked;
	public Sprite2 linked;
	public int frame = 0;
	public boolean visible = true;
	private int[] pixels;
	/**
	 * -1 is 0xFFFFFFFF, opaque white, so without blend a buffered frame turns white until setTint
	 * is called.
	 */
	public int tint;
	public boolean skipDraw;
	public boolean blend;
	public boolean acting;
	public boolean targeted;
	public boolean hit;
	private int startIndex;
	public ObjectRef[] sprites;

	/**
	 * Only loadFrom builds sprites, after it has found the resource.
	 */
	private Sprite2(DataInputStream stream, String basePath) {
		this.useBuffer = true;
		this.tint = -1;
		this.startIndex = 0;
		// If reading stops before the frame count, frames stays null and the order loop below
		// throws NullPointerException.
		this.readSprite(stream, basePath);
		// The identity order makes advanceFrame cycle the frames in stored order until order is
		// replaced.
		this.order = new int[this.frames.length];

		for (int i = 0; i < this.order.length; ++i) {
			this.order[i] = i;
		}

	}

	public static Sprite2 loadDefault(int spriteId) {
		return loadFrom(String.valueOf(spriteId), "/file/newsprite/");
	}

	public static Sprite2 load(int spriteId, String basePath) {
		return loadFrom(String.valueOf(spriteId), basePath);
	}

	private static Sprite2 loadFrom(String name, String path) {
		// The name is the id in decimal: id 12 with the default path opens "/file/newsprite/12".
		InputStream spriteStream = Sprite2.class.getResourceAsStream(path + name);
		Sprite2 sprite;
		// A missing resource only logs and returns null, so callers must check the result.
		if (spriteStream != null) {
			DataInputStream dataStream = new DataInputStream(spriteStream);
			sprite = new Sprite2(dataStream, path);
			try {
				dataStream.close();
			} catch (Exception error) {
				error.printStackTrace();
			}
		} else {
			System.out.println("newsprite error " + name);
			sprite = null;
		}

		return sprite;
	}

	/**
	 * Field order in the stream: width, height, image count as a byte, then one int id per image,
	 * sprite count, sprites, frame count, frames, clip flag. Images load from basePath +
	 * "imagecontent/".
	 */
	private void readSprite(DataInputStream stream, String basePath) {
		try {
			this.width = stream.readShort();
			this.height = stream.readShort();

			// The image count is a signed byte and the part and frame counts are signed shorts, so
			// they allow at most 127 and 32767 entries.
			this.images = new Bitmap[stream.readByte()];
			for (int i = 0; i < this.images.length; ++i) {
				// Images are loaded by int id from the imagecontent folder under the sprite's own
				// path.
				this.images[i] = Bitmap.load(stream.readInt(), basePath + "imagecontent/");
			}

			this.sprites = new ObjectRef[stream.readShort()];
			for (int i = 0; i < this.sprites.length; ++i) {
				this.sprites[i] = new ObjectRef(stream);
			}

			this.frames = new SpriteLayout[stream.readShort()];
			for (int i = 0; i < this.frames.length; ++i) {
				this.frames[i] = new SpriteLayout(stream);
			}

			this.clipToBox = stream.readBoolean();
		} catch (IOException error) {
			error.printStackTrace();
		}

	}

	/**
	 * Allocated once at the current width and height. The pixels length matches getRGB with
	 * scanlength width.
	 */
	private  void ensureBuffer() {
		if (this.buffer == null) {
			// Made once: later width or height changes resize neither the buffer nor the pixel
			// array.
			this.buffer = Image.createImage(this.width, this.height);
			this.bufferGraphics = this.buffer.getGraphics();
			this.pixels = new int[this.width * this.height];
		}

	}

	public final int currentFrameWidth() {
		// Gives the frame's frameId, the value the span methods below add up.
		return this.frames[this.frame].frameId;
	}

	public final int frameWidth(int index) {
		return this.frames[index].frameId;
	}

	/**
	 * Sums frameId over frames 0 to fromIndex - 1.
	 */
	public final int widthBefore(int index, int fromIndex) {
		// With frameIds 10, 20, 5 and fromIndex 2 the result is 30.
		int total = 0;
		for (int i = 0; i < fromIndex; ++i) {
			total += this.frameWidth(i);
		}

		return total;
	}

	// Returns the frame whose span, counted from startX, contains worldX, or -1 if none does.
	public final int frameAt(int startX, long worldX) {
		int result;
		// The running ends are cached on first use and never rebuilt. For frameIds 10, 20, 5 the
		// ends are 10, 30, 35. With startX 100, worldX 125 gives frame 1 and worldX 135 gives -1.
		if (this.frameEnds == null) {
			int[] ends = new int[this.frames.length];
			int accum = 0;

			for (int i = 0; i < ends.length; ++i) {
				ends[i] = accum + this.frames[i].frameId;
				accum = ends[i];
			}

			this.frameEnds = ends;
		}

		// Frame 0 starts at startX itself, having no previous end to compare with.
		if (worldX >= startX && worldX < this.frameEnds[0] + startX) {
			result = 0;
		} else {
			for (result = 1; result < this.frameEnds.length; ++result) {
				if (worldX >= this.frameEnds[result - 1] + startX && worldX < this.frameEnds[result] + startX) {
					return result;
				}
			}

			result = -1;
		}

		return result;
	}

	public final void advanceFrame() {
		// The cursor wraps over order. With length 3 it goes 0, 1, 2, 0. An empty order throws
		// ArithmeticException on the modulo.
		this.frameCursor = Math.abs(this.frameCursor + 1) % this.order.length;
		// frameCursor starts at 0, so the first call with the identity order shows frame 1.
		this.frame = this.order[this.frameCursor];
	}

	public final void setTint(int color) {
		this.tint = color;
		// Allocates the buffer now so paint can tint straight away.
		this.ensureBuffer();
	}

	public final void setCenter(int xCenter, int yCenter) {
		this.centerX = xCenter;
		this.centerY = yCenter;
	}

	public final void paint(Graphics g) {
		// An invisible sprite draws nothing and leaves the clip untouched.
		if (this.visible) {
			// The clip is saved because clipToBox narrows it; it is restored at the end in either
			// case.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			if (this.clipToBox) {
				// setClip replaces the caller's clip instead of narrowing it, so the box may reach
				// outside it.
				g.setClip(this.offsetX, this.offsetY, this.width, this.height);
			}

			SpriteLayout curFrame = this.frames[this.frame];
			// Mirrored frames and forced redraws go through the buffer. Clearing it first keeps
			// the previous frame out of the tinted copy.
			if (this.useBuffer && (curFrame.mirrored || this.forceRedraw)) {
				this.ensureBuffer();
				// The buffer's Graphics starts in black, and while it stays black the fill is the
				// opaque black that the pixel loop turns transparent.
				this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
			}

			if (this.useBuffer && (curFrame.mirrored || this.forceRedraw)) {
				// Drawn at 0,0 in the buffer; the offset is applied when the pixels are copied
				// out.
				curFrame.draw(this.bufferGraphics, this, 0, 0, 0);
			} else {
				// On this path the tint is not applied at all.
				curFrame.draw(g, this, this.offsetX, this.offsetY, 0);
			}

			if (this.useBuffer && (curFrame.mirrored || this.forceRedraw)) {
				this.buffer.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);

				// Opaque black becomes transparent; every other pixel is tinted.
				for (int i = 0; i < this.pixels.length; ++i) {
					if (this.pixels[i] == -16777216) {
						this.pixels[i] = 0;
					} else if (this.blend) {
						if (this.blendMode == 0) {
							// OR example: pixel 0xFF102030 with tint 0x00FF0000 gives 0xFFFF2030;
							// AND with tint 0xFFFF0000 gives 0xFF100000.
							this.pixels[i] |= this.tint;
						} else if (this.blendMode == 1) {
							this.pixels[i] &= this.tint;
						}
					} else {
						// Without blend every drawn pixel becomes the flat tint, a single-colour
						// silhouette.
						this.pixels[i] = this.tint;
					}
				}

				// processAlpha is true, so the pixels set to 0 above stay transparent.
				g.drawRGB(this.pixels, 0, this.buffer.getWidth(), this.offsetX, this.offsetY, this.buffer.getWidth(), this.buffer.getHeight(), true);
			}

			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	/**
	 * Copies the centre and offset once; later changes to this sprite do not reach linked.
	 */
	public final void attach(Sprite2 other) {
		this.linked = other;
		this.linked.setCenter(this.centerX, this.centerY);
		this.linked.setOffset(this.offsetX, this.offsetY);
	}

	public final int totalWidth() {
		int total = 0;
		for (int i = 0; i < this.frames.length; ++i) {
			// Same sum as widthBefore with fromIndex equal to the frame count.
			total += this.frameWidth(i);
		}

		return total;
	}

	public final void setOffset(int xOffset, int yOffset) {
		this.offsetX = xOffset;
		this.offsetY = yOffset;
	}

	public final int getLeft() {
		// Integer division: a width of 101 with centerX 50 gives a left edge of 0.
		return this.centerX - this.width / 2;
	}

	public final int getTop() {
		// Same rounding as getLeft, applied to the height.
		return this.centerY - this.height / 2;
	}

}
