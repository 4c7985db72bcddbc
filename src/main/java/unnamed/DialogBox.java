package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class DialogBox extends ScreenTransition {

	Image bannerImage;
	Image frameImage;
	String text;
	int textX;
	int textY;
	String label;
	String subtitle;
	String subtitleExtra;
	private String shadowText;
	int line0Width;
	int line1Width;
	int line2Width;
	int line0Y;
	int line1Y;
	int line2Y;
	int line3Y;
	int[][] colorRanges;
	int value;
	int styleId;
	private int shadowColor;
	private int textColor;
	int shadowOffset;
	int extraValue;
	private int extraWidth;
	private int extraY;
	int maxLines;
	int bannerY;
	int kind;
	boolean skippable;
	private boolean hasBanner;
	private boolean hasShadow;
	boolean hasSubtitleExtra;
	boolean alignRight;
	boolean hasExtraFlag;

	/**
	 * The read order has to match the data file byte for byte. Each colour range is three ints:
	 * colour, first index and end index (exclusive). A negative count byte throws an exception
	 * that the catch below does not handle.
	 */
	DialogBox(DataInputStream stream) {
		maxLines = 3;
		super.commandType = 1;
		try {
			colorRanges = new int[stream.readByte()][3];
			for (int i = 0; i < colorRanges.length; i++) {
				colorRanges[i][0] = stream.readInt();
				colorRanges[i][1] = stream.readInt();
				colorRanges[i][2] = stream.readInt();
			}

			label = stream.readUTF();
			value = stream.readInt();
			skippable = stream.readBoolean();
			hasBanner = stream.readBoolean();
			styleId = stream.readInt();
			kind = stream.readInt();

			// Kinds 1 to 3 share the shadow and align fields, then kind 2 adds extraValue and kind
			// 3 adds hasExtraFlag as well. Kind 0 reads nothing more.
			switch (kind) {
			case 1:
				hasShadow = stream.readBoolean();
				if (hasShadow) {
					shadowText = stream.readUTF();
					textColor = stream.readInt();
					shadowColor = stream.readInt();
					shadowOffset = stream.readInt();
				}

				alignRight = stream.readBoolean();
				break;
			case 2:
				hasShadow = stream.readBoolean();
				if (hasShadow) {
					shadowText = stream.readUTF();
					textColor = stream.readInt();
					shadowColor = stream.readInt();
					shadowOffset = stream.readInt();
				}

				alignRight = stream.readBoolean();
				extraValue = stream.readInt();
				break;
			case 3:
				hasShadow = stream.readBoolean();
				if (hasShadow) {
					shadowText = stream.readUTF();
					textColor = stream.readInt();
					shadowColor = stream.readInt();
					shadowOffset = stream.readInt();
				}

				alignRight = stream.readBoolean();
				extraValue = stream.readInt();
				hasExtraFlag = stream.readBoolean();
				break;
			}

			if (kind != 0) {
				subtitle = stream.readUTF();
				hasSubtitleExtra = stream.readBoolean();
				if (hasSubtitleExtra) {
					subtitleExtra = stream.readUTF();
					extraWidth = stream.readInt();
					extraY = stream.readInt();
				}
			}

		} catch (IOException ex) {
			// On an IOException, the fields not yet read keep their default values and the object
			// is still built.
			ex.printStackTrace();
		}
	}

	// A message box of the in-game menu (TitleMenu.dialog): only its text, in label; the menu draws it.
	DialogBox(String message) {
		label = message;
	}

	// Closes the box: it has no text any more.
	final void close() {
		label = null;
	}

	// 九宫格绘制
	public static void paintNineSlice(int x, int y, int boxWidth, int boxHeight, Sprite sprite) {
		// 取得边框(每个帧)的宽度（假设所有帧尺寸一致）
		int cellW = sprite.getWidth();
		// Frames 0 to 8 form a 3 by 3 grid in row order. cellW serves as both width and height, so
		// the cells must be square. Example: boxWidth 96 and cellW 16 put four top-edge cells at
		// 16 to 64 and the corner at 80. Sizes that are not a whole number of cells round up.
		int i;
		// 画当前边框顶部的 3 格
		// 先画最左
		sprite.setFrame(0);
		sprite.setPosition(x, y);
		sprite.paint(GameScreen.instance.graphics);
		// 右、下边界（扣除两个角格的宽度）
		int right = x + boxWidth - (cellW << 1);
		int bottom = y + boxHeight - (cellW << 1);

		// 再画顶边
		sprite.setFrame(1);
		for (i = x; i < right; i += cellW) {
			sprite.setPosition(i + cellW, y);
			sprite.paint(GameScreen.instance.graphics);
		}
		// 最后画右上角
		sprite.setFrame(2);
		sprite.setPosition(i + cellW, y);
		sprite.paint(GameScreen.instance.graphics);

		// 画当前边框中间部分的 3格（垂直循环）
		while (y < bottom) {
			y += cellW;
			// 画左边
			sprite.setFrame(3);
			sprite.setPosition(x, y);
			sprite.paint(GameScreen.instance.graphics);
			// 画中间，画一格文本框背景
			sprite.setFrame(4);
			for (i = x; i < right; i += cellW) {
				sprite.setPosition(i + cellW, y);
				sprite.paint(GameScreen.instance.graphics);
			}
			// 画右边
			sprite.setFrame(5);
			sprite.setPosition(i + cellW, y);
			sprite.paint(GameScreen.instance.graphics);
		}
		y += cellW;

		// 画当前边框底部的 3格（水平循环）
		// 画左下角
		sprite.setFrame(6);
		sprite.setPosition(x, y);
		sprite.paint(GameScreen.instance.graphics);
		// 画底边
		sprite.setFrame(7);
		for (i = x; i < right; i += cellW) {
			sprite.setPosition(i + cellW, y);
			sprite.paint(GameScreen.instance.graphics);
		}
		// 画右下角
		sprite.setFrame(8);
		sprite.setPosition(i + cellW, y);
		sprite.paint(GameScreen.instance.graphics);
	}

	// 每帧不足 33 毫秒时休眠补足
	static void waitForFrame(long frameStart) {
		// 33 ms gives about 30 frames per second. A frame that runs late is not made up.
		long elapsed = System.currentTimeMillis() - frameStart;
		if (elapsed < 33L) {
			TitleScreen.sleep(
					(int) (33L - elapsed));
		}
	}

	// 逐字绘制对话文本，返回是否已写满所有行
	final boolean drawTypewriterText(String content, Graphics graphics, Image background,
			Image extraImage, int x, int start, int end, int lineWidth) {
		// Redraws the whole scene, then draws every character from start to end, so the caller
		// raises end on each call to get the typewriter effect. Example: maxLines 2 and lineWidth
		// 10 give row 0 ten characters and row 1 nine, so the method returns true after 19
		// characters.
		int lineIndex = 0;
		int column = 0;

		if (maxLines == 2) {
			line0Width = lineWidth;
			line1Width = lineWidth - 1;
		}

		int charWidth = TitleScreen.charWidth;

		GameScreen.instance.redraw();
		if (hasBanner) {
			paintNineSlice(0, bannerY, TitleScreen.screenWidth, GameScreen.instance.dialogHeight,
					GameScreen.instance.speakFrame);
		}
		if (kind != 0) {
			graphics.drawImage(background, textX, textY, 0);

			if (extraImage != null) {
				if (alignRight) {
					graphics.drawImage(
							extraImage,
							(textX + background.getWidth()) - extraWidth - extraImage.getWidth(),
							textY + extraY, 0);

				} else {
					graphics.drawImage(extraImage, textX + extraWidth, textY + extraY, 0);
				}
			}

			if (hasShadow) {
				graphics.setColor(shadowColor);
				// Drawing at four one-pixel offsets and then on top gives an outline. Text row 0
				// is drawn at line1Y because line0Y holds this header.
				graphics.drawString(shadowText, textX + 3, line0Y - 1, 0);
				graphics.drawString(shadowText, textX + 3, line0Y + 1, 0);
				graphics.drawString(shadowText, textX + 3 - 1, line0Y, 0);
				graphics.drawString(shadowText, textX + 3 + 1, line0Y, 0);

				graphics.setColor(textColor);
				graphics.drawString(shadowText, textX + 3, line0Y, 0);
			}
		}

		for (; start < end; start++) {
			// The colour is never reset, so it carries on to characters outside every range. Where
			// ranges overlap, the later one wins.
			for (int range = 0; range < colorRanges.length; range++) {
				if (start >= colorRanges[range][1] && start < colorRanges[range][2]) {
					graphics.setColor(colorRanges[range][0]);
				}
			}

			if (content.charAt(start) == '\n') {
				lineIndex++;
				column = 0;
			} else if (lineIndex < maxLines) {
				switch (lineIndex) {
				case 0:
					graphics.drawChar(content.charAt(start), x + column * charWidth, line1Y, 0);
					column++;
					if (column >= line0Width) {
						lineIndex++;
						column = 0;
					}
					break;
				case 1:
					graphics.drawChar(content.charAt(start), x + column * charWidth, line2Y, 0);
					column++;
					if (column >= line1Width) {
						lineIndex++;
						column = 0;
					}
					break;
				case 2:
					graphics.drawChar(content.charAt(start), x + column * charWidth, line3Y, 0);
					column++;
					if (column >= line2Width) {
						lineIndex++;
					}
					break;
				}
			}
		}

		return lineIndex >= maxLines;
	}

	/**
	 * Event command 1: types label (the message; colorRanges index into it) a character per frame
	 * in a box GameScreen.dialogHeight pixels tall, placed by styleId (0 top, 1 centre, 2 bottom). The
	 * box holds two rows (three with no banner), the last one a character short for the speak_wait
	 * marker. A full page or the end of the text waits for FIRE; with skippable set, FIRE while
	 * typing finishes the page at once. Kinds 1 to 3 draw the image subtitle names as a plate on the
	 * box's edge with shadowText, the speaker's name, on it.
	 */
	final void show() {
		GameScreen screen = GameScreen.instance;
		Graphics graphics = screen.graphics;
		int boxHeight = screen.dialogHeight;
		switch (styleId) {
		case 1:
			bannerY = (TitleScreen.screenHeight - boxHeight) / 2;
			break;
		case 2:
			bannerY = TitleScreen.screenHeight - boxHeight;
			break;
		default:
			bannerY = 0;
			break;
		}
		if (hasBanner) {
			maxLines = 2;
		}
		int x = screen.speakFrame.getWidth() / 2;
		int lineWidth = (TitleScreen.screenWidth - 2 * x) / TitleScreen.charWidth;
		line0Width = lineWidth;
		line1Width = lineWidth;
		line2Width = lineWidth - 1;
		line1Y = bannerY + (boxHeight - 2 * TitleScreen.lineHeight) / 2;
		line2Y = line1Y + TitleScreen.lineHeight;
		line3Y = line2Y + TitleScreen.lineHeight;
		int waitY = maxLines == 2 ? line2Y : line3Y;
		Image background = null;
		Image extraImage = null;
		if (kind != 0) {
			background = screen.getCachedImage("/images/" + subtitle);
			if (hasSubtitleExtra) {
				extraImage = screen.getCachedImage("/images/" + subtitleExtra);
			}
			// The plate sits on the box's top edge, or under the box when it is at the top.
			textX = 0;
			textY = bannerY > 0 ? bannerY - background.getHeight() : bannerY + boxHeight;
			line0Y = textY + (background.getHeight() - graphics.getFont().getHeight()) / 2;
		}
		String content = label;
		int start = 0;
		while (start < content.length()) {
			int end = start;
			boolean full = false;
			boolean skip = false;
			while (!full && end < content.length()) {
				long frameStart = System.currentTimeMillis();
				end++;
				full = drawTypewriterText(content, graphics, background, extraImage, x, start, end, lineWidth);
				if (!skip) {
					screen.canvas.flushGraphics();
					skip = skippable && screen.canvas.getKeyStates() == GameCanvas.FIRE_PRESSED;
					waitForFrame(frameStart);
				}
			}
			// A FIRE pressed while typing does not turn the page that it did not see.
			TitleScreen.waitKeysReleased(screen.canvas);
			for (int blink = 0; screen.canvas.getKeyStates() != GameCanvas.FIRE_PRESSED; blink++) {
				long frameStart = System.currentTimeMillis();
				drawTypewriterText(content, graphics, background, extraImage, x, start, end, lineWidth);
				if ((blink & 8) == 0) {
					graphics.drawImage(screen.speakWaitImage, x + (lineWidth - 1) * TitleScreen.charWidth, waitY, 0);
				}
				screen.canvas.flushGraphics();
				waitForFrame(frameStart);
			}
			TitleScreen.waitKeysReleased(screen.canvas);
			// A page that filled up just before a line break does not start with an empty row.
			start = end;
			if (start < content.length() && content.charAt(start) == '\n') {
				start++;
			}
		}
	}

}
