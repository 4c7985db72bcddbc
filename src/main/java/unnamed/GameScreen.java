/*
 * Runs the map-exploration screen. The constructor builds the map state and the player walker from
 * the saved SpriteData, centers the camera and pauses every event. runLoop then, for each frame,
 * redraws the scene, turns key state into a step, a follower toggle or the menu, and dispatches
 * events. It paces each frame to about 33 ms until running is cleared. drawScene paints the three
 * tile layers, each followed by its actor layer, and then effects, weather particles and the
 * transition overlay. The static instance lets other code reach the current screen, its player and
 * its image cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen{
	/**
	 * Set by the constructor. getCachedImage and the key polling read through it, so it is always
	 * the most recently constructed screen.
	 */
	public static GameScreen instance;
	TileWalker player;
	MapState mapState;
	/**
	 * Loop condition of runLoop. Among the shown methods, only showConfirm clears it.
	 */
	private boolean running = true;
	/**
	 * Counts redraws since the kept effect last changed frame.
	 */
	int frameCounter;
	/**
	 * Holds either the sleep length of the last frame or, when a pass overran, the elapsed time of
	 * that pass.
	 */
	private int frameTimeMillis;
	public SpriteData gameData;
	public int fadeColor = 1879048192;
	public boolean paused = false;
	GameCanvas canvas;
	Graphics graphics;
	boolean animated;
	/**
	 * Map coordinates of the kept effect; drawScene adds the camera offsets to them.
	 */
	int keptEffectX, keptEffectY;
	DataInputStream mapStream;
	LayerManager layerManager;
	int layerX;
	int layerY;
	Sprite snowflake;
	
	/*particle effect */
	float[] addX;
	/**
	 * Per-particle steps. In drawScene's snow case addY is the fall speed and addX is a sway
	 * phase. In updateParticles the roles swap: addX moves y and addY moves x.
	 */
	int[] addY;
	Sprite leaf;	
	/**
	 * When set during an event dispatch pass, runLoop runs another pass within the same frame.
	 */
	boolean dispatchAgain;
	
	Sprite overlay;
	/**
	 * Selects the particle effect in drawScene: 1 swaying flakes, 2 drifting leaf sprites, 3
	 * drifting leaves plus occasional pixel flashes. Any other value draws none. effectCount is
	 * the number of particles updated and must not exceed the particle arrays' length.
	 */
	int effectType;
	int effectCount;
	/**
	 * Fall speed given to a particle when it respawns in effects 2 and 3.
	 */
	int effectSparkle;
	byte dialogHeight = 48;
	/**
	 * Display time per frame of the kept effect, indexed by its current frame.
	 */
	int[] effectDurations;
	
	/** 就是背景貼圖*/
	int[] pixels;
	
	/**
	 * When non-null, it is drawn over the whole scene on every redraw.
	 */
	int[] transitionPixels;
	
	Sprite cursor;
	Sprite keptEffect;
	/**
	 * Image cache keyed by resource path. It is cleared after the menu closes, so images are
	 * loaded again on demand.
	 */
	Hashtable imageFiles = new Hashtable();
	/**
	 * When false, keys are ignored but events are still dispatched each frame. menuEnabled only
	 * gates the menu key.
	 */
	boolean inputEnabled = true;
	boolean menuEnabled = true;

	GameScreen(GameCanvas gameCanvas, Graphics graphics2, Sprite cursor, int[] is, SpriteData data) {
		// PNG signature and IEND chunk
		byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10};
		byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
		instance = this;
		canvas = gameCanvas;
		this.graphics = graphics2;
		this.cursor = cursor;
		this.pixels = is;
		this.gameData = data;
		/*清除畫面*/
		TitleScreen.fillBackground(this.graphics, 0);
		canvas.flushGraphics();
		Actor.manEmptyImage = TitleScreen.loadImage("/images/system/manempty.png");
		
		
		speakWaitImage =  TitleScreen.loadImage("/images/system/speak_wait.png");
		Image image = TitleScreen.loadImage("/images/system/speak_frame.png");
		// The speech frame image is cut into a 3 by 3 grid; for example, a 96 by 96 image gives 32
		// by 32 frames.
		speakFrame = new Sprite(image, image.getWidth() / 3, image.getHeight() / 3);
		// Reads the section of map.bin for this map id. The stream is needed only during
		// construction and is closed at the end.
		mapStream = openMapStream(gameData.mapId);
		mapState = new MapState(gameData.mapId);
		mapState.switchBytes = gameData.getBuffer(gameData.mapId);
		player = new TileWalker(mapState, gameData.imageName);
		player.setFrame(gameData.direction);
		player.setSpeed(gameData.speed); // 移動的速度
		player.savedSpeed = gameData.speed;
		player.depth = gameData.depth;
		player.setTile(gameData.column, gameData.row);
		player.setTile(gameData.column, gameData.row);
		player.setFacing(gameData.direction);
		// Must follow setTile, because centering uses the player's position and the map size.
		centerCamera();
		// Events start paused (dispatch(false)); runLoop later resumes them every frame.
		pauseAll();
		try {
			mapStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mapStream = null;
	}

	/**
	 * 采用乱数的公式来决定星星在画面的位置和坐标
	 */
	private void initParticles(int num) {
		// Always allocates 15 slots per array.
		addX = new float[15];
		addY = new int[15];
		particleX = new int[15];
		particleY = new int[15];
		particleFrame = new int[15];
		type = new int[15];
		for (int i = 0; i < 15; i++) {
			// Steps are 1 to 3. x is a remainder of a signed random number, so it lies in
			// -175..175 before offsetX is added. The frame is 0..4 and the type is 0..7, which is
			// used as a Sprite transform.
			addY[i] = Math.abs(Actor.random.nextInt() % 3) + 1;
			addX[i] = Math.abs(Actor.random.nextInt() % 3) + 1;
			particleX[i] = Actor.random.nextInt() % 176 + TitleScreen.offsetX;
			particleY[i] = Math.abs(Actor.random.nextInt() % 200);
			particleFrame[i] = Math.abs(Actor.random.nextInt() % 5);
			type[i] = Math.abs(Actor.random.nextInt() % 8);
		}
	}
	int[] particleFrame;
	int[] particleY;
	int[] particleX;

	/**
	 * Moves and paints the 15 stars of the game-over screen; x and y only shift where they are
	 * drawn. A star whose x passes 176 respawns with new steps and a new frame.
	 */
	private void updateParticles(int x0, int y0, int x2, int y2, int max, int x, int y) {
		for (int i = 0; i < 15; i++) {
			/*moving stars */
			particleY[i] = (int) (particleY[i] + addX[i]);
			this.particleX[i] += addY[i];
			if (particleX[i] > 176) {
				particleX[i] = Actor.random.nextInt() % 176;
				particleY[i] = Actor.random.nextInt() % 200;
				addY[i] = Math.abs(Actor.random.nextInt() % 3) + 1;
				addX[i] = Math.abs(Actor.random.nextInt() % 3) + 1;
				particleFrame[i] = Math.abs(Actor.random.nextInt() % 5);
			}
			// A random value in 0..199. Values 0 to 7 change the star's transform, and 1 to 3 also
			// speed it up; for example, 2 sets transform 2 and adds 2 to both steps. Each star
			// therefore changes on about 8 frames in 200.
			int temp = Math.abs(Actor.random.nextInt() % 200);
			/*for flash, sparkle */
			switch (temp) {
			case 0:type[i] = 0;break;
			case 1:type[i] = 1;addY[i]++;addX[i]++;break;
			case 2:type[i] = 2;addY[i]+=2;addX[i]+=2;break;
			case 3:type[i] = 3;addY[i]+=3;addX[i]+=3;break;
			case 4:type[i] = 4;break;
			case 5:type[i] = 5;break;
			case 6:type[i] = 6;break;
			case 7:type[i] = 7;break;
			default:
			}
			// titleSprite must exist before this call; showGameOver creates it first.
			titleSprite.setTransform(type[i]);
			titleSprite.setPosition(particleX[i] + x, particleY[i] + y);
			titleSprite.setFrame(particleFrame[i]);
			titleSprite.paint(graphics);
		}
	}

	/**
	 * Returns null when reading fails, after printing the path.
	 */
	private Image loadImage(String path) {
		Image image = null;
		InputStream stream = getClass().getResourceAsStream(path);
		try {
			try {
				image = Image.createImage(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			System.out.println("載入圖片" + path + "錯誤");
		}
		return image;
	}

	/**
	 * Dispatches every event of the current map with true, in list order.
	 */
	private void resumeAll() {
		for (int i = 0; i < mapState.events.size(); i++) {
			EventStack ev = (EventStack) mapState.events.elementAt(i);
			ev.dispatch(true);
		}
	}

	/**
	 * Looks up the chunk keyed by the decimal map id. Returns null if map.bin is missing.
	 */
	final DataInputStream openMapStream(int i) {
		DataInputStream in = null;
		InputStream input = this.getClass().getResourceAsStream("/text/map.bin");
		if(input != null){
			ChunkReader index = new ChunkReader(new DataInputStream(input), 
					String.valueOf(i));
			in = index.dataInputStream;
		} else {
			System.out.println("map error " + i);
		}
		return in;
	}

	/**
	 * Reads and fills the cache of the static instance, not this object. A path is loaded only on
	 * its first request.
	 */
	public final Image getCachedImage(String key) {
		Image image = (Image) GameScreen.instance.imageFiles.get(key);
		if (image == null) {
			image = loadImage(key);
			GameScreen.instance.imageFiles.put(key, image);
		}
		return image;
	}

	/**
	 * 畫面重畫
	 */
	final void redraw() {
		// Clears to color 0 before painting, so nothing from the previous frame remains.
		TitleScreen.fillBackground(graphics, 0);
		drawScene();
		canvas.flushGraphics();
	}
	/**
	 * This captures the player's map, cell, facing, speed, depth and the map's BGM, and hands
	 * them serialized to the save slots screen, whose cursor starts on that slot.
	 */
	public final void showSaveSlots(byte slot) {
		// All values come from the static instance.
		SaveSlots slots = new SaveSlots(canvas, graphics);
		SaveRecord record = new SaveRecord(GameScreen.instance.player.imageName,
				GameScreen.instance.mapState.mapId,
				GameScreen.instance.player.column,
				GameScreen.instance.player.row,
				(byte) GameScreen.instance.player.getFrame(),
				GameScreen.instance.player.savedSpeed,
				GameScreen.instance.player.depth,
				MapState.savedBgm);
		slots.show(gameData, record.toBytes(), false, true, slot);
	}

	/**
	 * @param force true to stop the game without asking
	 */
	public final void showConfirm(boolean force) {
		// Without force, this shows a yes/no prompt. direc 1 means yes (LEFT) and 0 means no
		// (RIGHT, the default). FIRE on yes leaves the loop and stops the game; FIRE on no returns
		// with running unchanged. The prompt text is centered: with width 176, 10 characters and
		// charWidth 12, it starts at (176-120)/2 = 28.
		if (!force) {
			String str = TextStrings.exitGameLabel();
			TitleScreen.waitKeysReleased(canvas);
			final int cur_left = (TitleScreen.screenWidth - str.length() * TitleScreen.charWidth) / 2;
			int pos = (TitleScreen.screenHeight - TitleScreen.lineHeight) / 2;
			int choiceX = TitleScreen.screenWidth / 2 - TitleScreen.charWidth;
			final int noX = TitleScreen.screenWidth / 2 + TitleScreen.charWidth;
			int choiceY = pos + TitleScreen.lineHeight;
			int direc = 0;
			int keyStates;
			confirm:
			while (true) {
				TitleScreen.fillBackground(graphics, 0);
				graphics.setColor(16777215);
				graphics.drawString(str, cur_left, pos, 0);
				graphics.drawString(TextStrings.yesLabel(), choiceX, choiceY,
						0);
				graphics.drawString(TextStrings.noLabel(), noX, choiceY, 0);
				// Both labels are first drawn white, then the selected one is drawn again in red
				// over itself.
				if (direc != 0) {
					graphics.setColor(255, 0, 0);
					graphics.drawString(TextStrings.yesLabel(), choiceX,
							choiceY, 0);
				} else {
					graphics.setColor(255, 0, 0);
					graphics.drawString(TextStrings.noLabel(), noX, choiceY, 0);
				}
				canvas.flushGraphics();
				keyStates = instance.canvas.getKeyStates();
				// The whole key state is compared, so pressing two keys at once matches no case.
				// Keys are polled every 200 ms.
				switch (keyStates) {
				case GameCanvas.LEFT_PRESSED:{// 左
					direc = 1;
					break;
				}
				case GameCanvas.RIGHT_PRESSED:{// 右
					direc = 0;
					break;
				}
				case GameCanvas.FIRE_PRESSED:{// 確定
					if (direc != 0){
						break confirm;}
					else{
						return;
					}
				}
				default:{
					break;
				}
				}
				TitleScreen.sleep(200);
			}
		}
		running = false;
	}

	public final void drawScene() {
		MapState tempState = mapState;
		Graphics g = graphics;
		int x = scrollX;
		int y = offsetY;
		/*display map*/
		/*animate ground map*/
		for (int i = 0; i < tempState.tileAnim1.length; i++) {
			if (tempState.tileAnim1[i][5] >= tempState.tileAnim1[i][4]) {
				tempState.tileAnim1[i][5] = 0;
				tempState.tileMap1.setAnimatedTile(
						-(i + 1),
						tempState.tileAnim1[i][tempState.tileAnim1[i][6]]);
				tempState.tileAnim1[i][6]++;
				if (tempState.tileAnim1[i][6] > 3) {
					tempState.tileAnim1[i][6] = 0;
				}
			} else {
				tempState.tileAnim1[i][5]++;
			}
		}

		for (int i = 0; i < tempState.tileAnim2.length; i++) {
			if (tempState.tileAnim2[i][5] >= tempState.tileAnim2[i][4]) {
				tempState.tileAnim2[i][5] = 0;
				tempState.tileMap2.setAnimatedTile(
						-(i + 1),
						tempState.tileAnim2[i][tempState.tileAnim2[i][6]]);
				tempState.tileAnim2[i][6]++;
				if (tempState.tileAnim2[i][6] > 3) {
					tempState.tileAnim2[i][6] = 0;
				}
			} else {
				tempState.tileAnim2[i][5]++;
			}
		}
		for (int i = 0; i < tempState.tileAnim3.length; i++) {
			if (tempState.tileAnim3[i][5] >= tempState.tileAnim3[i][4]) {
				tempState.tileAnim3[i][5] = 0;
				tempState.tileMap3.setAnimatedTile(
						-(i + 1),
						tempState.tileAnim3[i][tempState.tileAnim3[i][6]]);
				tempState.tileAnim3[i][6]++;
				if (tempState.tileAnim3[i][6] > 3) {
					tempState.tileAnim3[i][6] = 0;
				}
			} else {
				tempState.tileAnim3[i][5]++;
			}
		}

		// Actors are updated before painting, so this frame shows their new positions.
		MapState.updateActors(tempState.layer1);
		MapState.updateActors(tempState.layer2);
		MapState.updateActors(tempState.layer3);
		tempState.tileMap1.setPosition(x, y);
		tempState.tileMap1.paint(g);
		// Actors keep map coordinates. Each one is moved to screen coordinates only for painting
		// and then restored, so game logic never sees the camera offset. The order tile, actors,
		// tile, actors gives the depth layering.
		for (int i = 0; i < tempState.layer1.size(); i++) {
			
			Actor sprite = (Actor) tempState.layer1.elementAt(i);
			int ownX = sprite.getX();
			int ownY = sprite.getY();
			sprite.setPosition(x + ownX, y + ownY);
			sprite.paint(g);
			sprite.setPosition(ownX, ownY);
		}
		tempState.tileMap2.setPosition(x, y);
		tempState.tileMap2.paint(g);
		
		for (int i = 0; i < tempState.layer2.size(); i++) {
			Actor sprite = (Actor) tempState.layer2.elementAt(i);
			int ownX = sprite.getX();
			int ownY = sprite.getY();
			sprite.setPosition(x + ownX, y + ownY);
			sprite.paint(g);
			sprite.setPosition(ownX, ownY);
		}
		tempState.tileMap3.setPosition(x, y);
		tempState.tileMap3.paint(g);
		for (int i = 0; i < tempState.layer3.size(); i++) {
			Actor sprite2 = (Actor) tempState.layer3.elementAt(i);
			int ownX = sprite2.getX();
			int ownY = sprite2.getY();
			sprite2.setPosition(x + ownX, y + ownY);
			sprite2.paint(g);
			sprite2.setPosition(ownX, ownY);
		}

		// Frames advance only when animated is set and durations exist; otherwise the current
		// frame is drawn unchanged.
		if (keptEffect != null) {
			if (animated && effectDurations != null) {
				keptEffect.setPosition(keptEffectX + scrollX, keptEffectY
						+ offsetY);
				keptEffect.paint(graphics);
				// Each effectDurations value is divided by 30 before it is compared with the counter. A
				// value of 300 gives 10, so the frame advances on the redraw where the counter has
				// reached 11.
				if (effectDurations[keptEffect.getFrame()] / 30 < frameCounter) {
					frameCounter = 0;
					keptEffect.nextFrame();
				} else {
					frameCounter++;
				}
			} else {
				keptEffect.setPosition(keptEffectX + scrollX, keptEffectY
						+ offsetY);
				keptEffect.paint(graphics);
			}
		}
		// The overlay and layerManager are drawn at their own coordinates, without the camera
		// offsets.
		if (overlay != null) {
			overlay.paint(graphics);
		}

		if (layerManager != null) {
			layerManager.paint(graphics, layerX, layerY);
		}

		/*particle effects*/
		switch (effectType) {
		// A flake falls addY pixels per frame. Once below the map height, it respawns at the top
		// with x within offsetX plus or minus width-1, a speed of 1 to 3 and a phase of -19 to 19.
		// The phase grows by 0.5 per frame, so 5*sin sways the flake up to 5 pixels either side.
		// Flakes are not shifted by the camera.
		case 1: {// 雪（或雨）的粒子效果
			int sw = TitleScreen.offsetX;
			int w = (mapState.width);
			int h = (mapState.height);
			final int max = effectCount;
			Graphics g2 = graphics;
			for (int i = 0; i < max; i++) {
				particleY[i] += addY[i];
				if (particleY[i] > h) {
					particleX[i] = Actor.random.nextInt() % w + sw;
					particleY[i] = 0;
					addY[i] = Math.abs(Actor.random.nextInt() % 3) + 1;
					addX[i] = Actor.random.nextInt() % 20;
					particleFrame[i] = Math.abs(Actor.random.nextInt() % 3);
				}
				addX[i] += 0.5;
				this.snowflake.setPosition(
						(int) (particleX[i] + 5 * Math.sin(addX[i])),
						particleY[i]);
				snowflake.setFrame(particleFrame[i]);
				snowflake.paint(g2);
			}
			break;
		}
		// Every leaf shifts left by addX[0], the first entry only, and falls by its own addY. A
		// leaf respawns inside the map's height range once it passes the bottom. Leaves are drawn
		// with the camera offsets.
		case 2: {
			int sw = TitleScreen.offsetX;
			int sh = TitleScreen.offsetY;
			int w = mapState.width;
			int h = mapState.height;
			final int max = effectCount;
			final Graphics g2 = graphics;
			int xx = scrollX;
			int yy = offsetY;
			for (int i = 0; i < max; i++) {
				particleY[i] += addY[i];
				particleX[i] -= addX[0];
				if (particleY[i] > h + sh) {
					particleX[i] = Actor.random.nextInt() % w + sw;
					particleY[i] = sh + Math.abs(Actor.random.nextInt() % h);
					addY[i] = effectSparkle;
					particleFrame[i] = Math.abs(Actor.random.nextInt() % 3);
				}
				leaf.setPosition(particleX[i] + xx, particleY[i] + yy);
				leaf.setFrame(particleFrame[i]);
				leaf.paint(g2);
			}
			break;
		}
		// Same as case 2, except respawned leaves start half a map width further right.
		case 3: {// 閃電效果
			int sw = TitleScreen.offsetX;
			int sh = TitleScreen.offsetY;
			int w = mapState.width;
			int h = mapState.height;
			final int max = effectCount;
			final Graphics g2 = graphics;
			int xx = scrollX;
			int yy = offsetY;
			for (int i = 0; i < max; i++) {
				particleY[i] += addY[i];
				particleX[i] -= addX[0];
				if (particleY[i] > h + sh) {
					particleX[i] = Actor.random.nextInt() % w + sw  + w / 2;
					particleY[i] = sh + Math.abs(Actor.random.nextInt() % h);
					addY[i] = effectSparkle;
					particleFrame[i] = Math.abs(Actor.random.nextInt() % 3);
				}
				leaf.setPosition(particleX[i] + xx, particleY[i] + yy);
				leaf.setFrame(particleFrame[i]);
				leaf.paint(g2);
				// On average about once in 10000 particle updates, the pixels buffer is drawn over
				// the view, clipped to 176 by 200; as in ScreenTransition.drawPixels, its one row
				// (scan length 0) serves every row.
				if(Actor.random.nextInt() % 10000 == 0) {
					g2.drawRGB(pixels, 0, 0, sw, sh, Math.min(w, 176), Math.min(h, 200), true);
				}
			}
			break;
		}
		default:
			break;
		}

		// Drawn last among the scene parts, so the transition covers the map, effects and
		// particles.
		if (transitionPixels != null) {
			ScreenTransition.drawPixels(this.graphics, transitionPixels);
		}

		// Runs after all painting, so nothing drawn above reaches the lower area.
		TitleScreen.clearLowerArea(graphics);
		
	}

	/**
	 * Camera offsets added to map coordinates; centering keeps them at 0 or below whenever the map
	 * is larger than the screen.
	 */
	int offsetY;
	int scrollX;

	final void centerCamera() {
		centerVertical();
		centerHorizontal();
	}

	/**
	 * With screen height 208, player y 300 and map height 640, the offset is 104-300-20 = -216,
	 * which stays within 0 and 208-640 = -432. For a map shorter than the screen, the lower bound
	 * is positive and wins: height 150 gives 58, so the map is drawn 58 pixels down.
	 */
	final void centerVertical() {
		offsetY = TitleScreen.screenHeight / 2 - player.getY() - 20;
		offsetY = Math.min(offsetY, 0);
		offsetY = Math.max(offsetY, TitleScreen.screenHeight
				- mapState.height);
	}

	final void centerHorizontal() {
		// Same clamping as centerVertical, applied to the screen width and the player's x.
		scrollX = TitleScreen.screenWidth / 2 - player.getX() - 20;
		scrollX = Math.min(scrollX, 0);
		scrollX = Math.max(scrollX, TitleScreen.screenWidth
				- mapState.width);
	}

	final void runLoop() {
		// Initializes the map once before the first frame.
		mapState.init();
		while (running) {
			int i;
			long now = System.currentTimeMillis();
			redraw();
			if (inputEnabled) {
				i = canvas.getKeyStates();
				// While a step is in progress it keeps going and may start a battle; keys are not
				// read until the step ends.
				if (player.movingUp) {
					player.moveUp();
					player.startBattle();
				} else if (player.movingDown) {
					player.moveDown();
					player.startBattle();
				} else if (player.movingLeft) {
					player.moveLeft();
					player.startBattle();
				} else if (player.movingRight) {
					player.moveRight();
					player.startBattle();
				} else {
					// Cleared on each idle frame, so a confirm reaches the events for one frame
					// only.
					player.confirmPressed = false;
					// Key states are compared with ==, so a direction or confirm only registers
					// when it is the one key held.
					if (i == GameCanvas.UP_PRESSED) {
						player.moveUp();
					} else if (i == GameCanvas.DOWN_PRESSED) {
						player.moveDown();
					} else if (i == GameCanvas.LEFT_PRESSED) {
						player.moveLeft();
					} else if (i == GameCanvas.RIGHT_PRESSED) {
						player.moveRight();
					} else if(i == GameCanvas.FIRE_PRESSED || i == -6){
						//確定
						//世界event
						EventStack curEvent = null;
						int n = 0;
						search:
						for (; n < player.map.events.size(); n++) {
							EventStack ev = (EventStack) player.map.events
									.elementAt(n);
							if (ev.entry.canTakeAlong) {
								switch (player.facing) {
								case 0:
									if (ev.layout.column == player.column && ev.layout.row == player.row + 1) {
										player.goDown = true;
										curEvent = ev;
										break search;
									}
									break;
								case 3:
									if (ev.layout.column == player.column && ev.layout.row == player.row - 1) {
										player.goUp = true;
										curEvent = ev;
										break search;
									}
									break;
								case 6:
									if (ev.layout.row == player.row && ev.layout.column == player.column - 1) {
										player.goLeft = true;
										curEvent = ev;
										break search;
									}
									break;
								case 9:
									if (ev.layout.row == player.row && ev.layout.column == player.column + 1) {
										player.goRight = true;
										curEvent = ev;
										break search;
									}
									break;
								default:
									break;
								}
							}
						}

						// Confirm toggles. With no follower, a found event becomes the follower;
						// otherwise the follower and all facing flags are cleared and the press
						// reaches the events as a confirm.
						if (player.follower == null && curEvent != null)
							player.follower = curEvent;
						else {
							player.follower = null;
							player.goUp = false;
							player.goDown = false;
							player.goLeft = false;
							player.goRight = false;
							player.confirmPressed = true;
						}
						//放掉確定鍵
						while(instance.canvas.getKeyStates() != 0){
							;;
						}
					} else if (i == -7 || i == Canvas.KEY_STAR) {
						if (menuEnabled) {
							TitleMenu menu = new TitleMenu(this.canvas,
									this.graphics);
							TitleScreen.waitKeysReleased(this.canvas);
							menu.run();
							if (menu.dialog != null) {
								menu.dialog.close();
							}
							//放掉确定键
							TitleScreen.waitKeysReleased(this.canvas);
							{
								// Dropping cached images and sounds after the menu makes them load
								// again when next used.
								imageFiles.clear();
								MapState.sounds.clear();
								System.gc();
							}
						}
					} else {
						// Reached with no key, or with a key combination, which stops the player.
						player.stop();
					}
				}
			}
			// Events are dispatched again for as long as a pass leaves dispatchAgain set, and each
			// pass clears the flag first. The loop also ends once running turns false.
			for (;;) {
				resumeAll();
				if (!running || !dispatchAgain)
					break;
				dispatchAgain = false;
			}

			// A 10 ms pass sleeps 23 ms; a 40 ms pass does not sleep and records 40.
			long passTime = System.currentTimeMillis() - now;
			if (passTime < 33L) {
				frameTimeMillis = (int) (33L - passTime);
				TitleScreen.sleep(frameTimeMillis);
			} else {
				frameTimeMillis = (int) passTime;
			}
		}
		// After the loop ends, fades out and holds for 2 seconds.
		ScreenTransition.fadeOut(5);
		TitleScreen.sleep(2000);
	}

	Image speakWaitImage;
	public Sprite speakFrame;
	
	/**
	 * Dispatches every event with false, in list order.
	 */
	final void pauseAll() {
		for (int i = 0; i < mapState.events.size(); i++) {
			EventStack ev = (EventStack) mapState.events.elementAt(i);
			ev.dispatch(false);
		}
	}

	/**
	 * Stops the map music and loops the game-over tune. It shows the image with 16 by 16 sparkling
	 * stars, redrawn every 300 ms until any key is pressed after release. showConfirm(true) then
	 * stops the game without a prompt.
	 */
	final void showGameOver() {
		// fade BGM and play game over BGM
		MapState.stopSound(false, 0);
		MapState.playBgm("/sound/", "system_over.mid", -1);
		// load resource
		Image overImg = null;
		try {
			// sparkling stars
			overImg = Image.createImage("/images/system/title_gold.png");
			titleSprite = new Sprite(overImg, 16, 16);
			initParticles(15);
			// background image
			overImg = Image.createImage("/images/system/over.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// wait for any key
		TitleScreen.waitKeysReleased(canvas);
		while (instance.canvas.getKeyStates() == 0) {
			TitleScreen.fillBackground(graphics, 0);

			{
				int x = TitleScreen.offsetX;
				int y = TitleScreen.offsetY;
				// Centers the image in the 176 by 200 area at the screen offsets.
				graphics.drawImage(overImg, (176 - overImg.getWidth()) / 2 + x,
						(200 - overImg.getHeight()) / 2 + y, 0);
				int x2 = 176;
				int y2 = 200;
				updateParticles(0, 0, x2, y2, 15, TitleScreen.offsetX,
						TitleScreen.offsetY);
			}

			canvas.flushGraphics();
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}
		showConfirm(true);

	}

	private Sprite titleSprite;
	private int[] type;
}
