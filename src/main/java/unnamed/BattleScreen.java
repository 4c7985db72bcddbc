/*
 * Runs one turn-based battle on a MIDP GameCanvas. runGame first loads the encounter one step per
 * frame while black bands grow over the screen, then loops about every 33 ms: render, then
 * updateBattle, then the key handler, until endBattle sets finished. screenState picks the phase
 * (0 loading, 1 command menu, 2 round playback, 3 victory, 4 wipe-out), and setScreenState runs
 * each phase's entry setup. During playback battleState takes the unit named by the current
 * turnOrder row through choosing, paying, animating, resolving and advancing, with due battle
 * events run between units. prepareEffects, applyEffects, updateBattle and render share
 * currentUnit, targetType, actionFlags, damageLabels and effectCount, so the order of these calls
 * within a frame matters.
 */
package unnamed;

import current.CharacterData;
import current.Inventory;
import current.ItemData;
import current.RPGMIDlet;
import current.SkillData;
import current.StatusEffects;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*戰鬥畫面*/
public final class BattleScreen implements Config
{
	/**
	 * Static handle set by both constructors. loadCharacter opens resources through this
	 * instance's class, so a BattleScreen must exist before that static method is called.
	 */
	public static BattleScreen instance;

	/**
	 * Frames since the last handled key. runGame looks at keys only once this passes 3 and zeroes
	 * it whenever any key is down, so a held key repeats about every fourth frame.
	 */
	private int inputRepeat = 0;
	/**
	 * Number of skill pages, worked out when the skill list opens; an empty list still counts as
	 * one page.
	 */
	private int skillPageCount;
	/**
	 * playerCount plus enemyCount, set at loading step 3. It is the row count of turnOrder and the
	 * turnIndex at which battle state 3 ends the round.
	 */
	private int combatantCount;
	/**
	 * Frames left before enemies flagged in defeatedFlags are hidden. A KO or an enemy escape sets
	 * it to 5, and battle state 2 counts it down while hasKo is set.
	 */
	private int koTimer;
	/**
	 * Number of label slots in use for the current action in damageLabels, showDamage and
	 * showMiss; 0 means no number or marker is drawn or counted down.
	 */
	private int effectCount;
	/**
	 * Position in messages on the victory and wipe-out screens; a key press moves it on, and
	 * passing the last entry ends the battle.
	 */
	private int messageIndex;
	/**
	 * Counts down from 15 each frame to step animFrame; drawStatusIcons also adds it to the y of
	 * enemy status icons, which makes them bob.
	 */
	private int frameTimer;
	/**
	 * Cycles 0..8, one step per 15 frames; an enemy with several statuses shows the one at
	 * animFrame modulo its status count.
	 */
	private int animFrame;
	/**
	 * Effect animation id that render loads while effectTimer is positive; it comes from the
	 * skill, or from the user's itemEffectId for an item.
	 */
	private int effectId;
	/**
	 * clearScreen paints only when this is 2, the value initFont sets.
	 */
	private int bgMode;
	/**
	 * Columns in the skill and item lists; initFont sets 1, and up and down move the cursors by
	 * this many entries.
	 */
	private int columns;
	/**
	 * Characters that fit in the description box; a longer description scrolls instead of being
	 * drawn in place.
	 */
	private int charsPerLine;
	private int menuX;
	private int menuY;
	/**
	 * Member whose portrait paintBattle highlights; battle state 0 sets it when a member's turn
	 * comes up and leaves it as it was on enemy turns.
	 */
	private int selectedIndex; //選中的角色
	/**
	 * First character of scrollText drawn while a description scrolls; visibleChars is how many
	 * characters follow it.
	 */
	private int scrollStart;
	private int visibleChars;
	/**
	 * Left x of the scrolling description. drawMessage lowers it on each call, and the up and down
	 * keys in a list reset it so each new description starts from the same place.
	 */
	private int scrollX = Config.layout[4] + Config.layout[6] / 3;
	/**
	 * Right edge of the scroll window, and the x a description restarts from once it has scrolled
	 * fully off the left.
	 */
	private int scrollLimit = Config.layout[6] - 20;
	/**
	 * Smallest per-character width used to place an MP cost after a skill name, so a narrow font
	 * still leaves room for the digits.
	 */
	private int fontThreshold = 15;
	/**
	 * Current loading step in runGame. clearScreen also uses it as the height of each black band,
	 * so the bands thicken by a pixel per step.
	 */
	private int initStep = 0;
	/**
	 * Frames spent on the wipe-out screen: the scene is repainted for the first 8, then only the
	 * dimming overlay is drawn, and the battle ends after 40.
	 */
	private int idleTimer = 0;
	/**
	 * Compared with messageIndex on the victory screen; when a key press makes them equal, the
	 * level-up tune plays.
	 */
	public int levelUpIndex = 0;

	/**
	 * Phase of the whole screen: 0 loading, 1 command menu, 2 round playback, 3 victory, 4
	 * wipe-out. Set it through setScreenState so the entry setup runs.
	 */
	byte screenState;
	/**
	 * Step of the acting unit during playback: 0 choose the unit, 1 pay and prepare, 2 animate and
	 * resolve, 3 advance, 4 run events, 5 show an escape result.
	 */
	byte battleState;
	/**
	 * Menu page while screenState is 1: 0 the command list, 1 target choice, 2 the skill list, 3
	 * the item list.
	 */
	private byte menuState;
	/**
	 * Menu page open when confirm was last pressed. Back from target choice returns to it, and
	 * drawMenuIcon reads it to keep the skill or item icon during target choice.
	 */
	private byte lastMenuState;
	/**
	 * Which list render draws: 2 skills, 3 items, any other value none. It is kept apart from
	 * menuState so the item list can hide during target choice and come back afterwards.
	 */
	private byte nextMenuState;
	/**
	 * Lets one side sit out a round: battle state 0 skips members when it is 2 and enemies when it
	 * is 1. A failed party escape sets 2, and opening the menu resets it to 0.
	 */
	private byte turnPhase;

	/**
	 * Set by endBattle; it ends the main loop in runGame.
	 */
	private boolean finished;
	/**
	 * True while events holds an active BattleEvent; battle state 4 runs events only then and
	 * recomputes this after each pass.
	 */
	private boolean hasEvents;

	/*Sprite Components*/
	private Sprite mpBarSprite;
	private Sprite hpBarSprite;
	/**
	 * Digit sheets with one frame per digit: medium white for values of 0 or more, medium green
	 * for negative values, and large white for every label of a critical action.
	 */
	private Sprite whiteMediumNumbers;
	private Sprite whiteLargeNumbers;
	private Sprite greenMediumNumbers;
	/**
	 * Drawn in place of a number for any label whose showDamage is false.
	 */
	private Sprite missSprite;
	/**
	 * Drawn during the marker phase over any label whose showMiss is set.
	 */
	private Sprite immuneSprite;
	private Sprite itemIconSprite;
	private Sprite skillIconSprite;
	private Sprite stateIconSprite;
	private Sprite upDownSprite;
	private Sprite menuIconSprite;
	private Sprite menuSelectSprite;
	private Sprite cursorSprite;
	/**
	 * One sprite serves every HP and MP bar frame; drawUnits moves it before each paint, and
	 * drawGauge reads its position to place the segments.
	 */
	private Sprite barFrameSprite;
	private Sprite redSmallNumbers;
	private Sprite whiteSmallNumbers;
	private Sprite blueSmallNumbers;
	Sprite backgroundSprite;
	Sprite topBarSprite;

	/*魔法 技能集合*/
	private Vector skillList;
	/**
	 * Skill cursor counted from the end of skillList: the entry at size-1-cursor is the one shown
	 * at position cursor, so the list appears reversed on screen.
	 */
	private int cursor;
	private int skillCount;
	private int skillsPerPage;
	private int skillPage;

	/*道具 集合*/
	private Vector availableItems;
	private Vector itemCounts;
	/**
	 * Page of the item list on screen; itemListCursor divided by itemsPerPage.
	 */
	private int listScroll;
	private int pageCount;
	/**
	 * Index of the highlighted item in availableItems and its count in itemCounts, which run in
	 * parallel.
	 */
	private int itemListCursor;
	private int itemListSize;
	private int itemsPerPage;

	/*戰鬥 對象設置*/
	int playerCount;
	int enemyCount;
	/**
	 * Units of each side. Their slot order is fixed for the battle; turnOrder rows and targetIndex
	 * values refer to these slots.
	 */
	BattleUnit[] playerUnits;
	BattleUnit[] enemyUnits;
	/**
	 * Unit whose turn battle states 0 to 5 are working on.
	 */
	private BattleUnit currentUnit;
	/**
	 * Works out hit, critical and damage for one attacker and target pair in prepareEffects, and
	 * applies the result in applyEffects.
	 */
	private TargetSelector selector;
	/**
	 * The game-wide inventory from RPGMIDlet, so items taken or added here change the party's real
	 * stock.
	 */
	Inventory itemBag;

	/*Game Data loaded from file*/
	ItemData currentItem;
	SkillData currentSkill;

	/**
	 * The one line of text shown under the menu or during an action.
	 */
	String message;
	private String scrollText;
	private String bgmFile;
	/**
	 * When set, the escape command only shows a message and the menu stays open.
	 */
	boolean escapeBarred;
	public boolean partyEscaped;
	private boolean autoBattle;
	private boolean enemyEscaped;
	/**
	 * Set when escape is confirmed in the command list. The round start shows the result already
	 * stored in partyEscaped; moving along the command list or stepping back clears it.
	 */
	private boolean escapeChosen;
	/**
	 * Time a 500 ms escape message started; now is refreshed in battle state 5 and read by
	 * drawMessage, which shows the message only inside that window.
	 */
	private long stateStartTime;
	private long now;
	Player bgmPlayer;

	/**
	 * One row per combatant: side (0 member, 1 enemy), slot within that side, and the sort key
	 * taken from speed.
	 */
	int[][] turnOrder;
	/**
	 * Row of turnOrder whose unit is acting.
	 */
	int turnIndex;
	/**
	 * Member being given a command in the menu.
	 */
	int activeIndex; //目前選單 選中角色
	/**
	 * Highlighted command 0..4. On target confirm it becomes the member's actionType, so attack,
	 * skill and item must stay at 0, 1 and 2.
	 */
	private int menuCursor;
	private int targetIndex;
	/**
	 * Target code of the current skill or item as this class uses it: 1 one member, 2 living
	 * members, 3 one fallen member, 4 all members, 5 one enemy, 6 all enemies, 7 the user, 8 one
	 * enemy slot, which the enemy AI sets to the enemy itself.
	 */
	private int targetType;
	/**
	 * Side of the acting unit, 0 for members and 1 for enemies; render puts that side first in the
	 * animation's actor array.
	 */
	private int actorSide;
	/**
	 * Set to 1 when an action starts. render plays the effect while it is positive, and battle
	 * state 2 counts it down, so the effect plays on the frame after battle state 1 and the
	 * numbers start when it reaches 0.
	 */
	private int effectTimer;

	/**
	 * Enemy slots fading out; render lowers their tint alpha each frame and battle state 2 hides
	 * them when koTimer runs out.
	 */
	private boolean[] defeatedFlags;
	/**
	 * Whether each target was hit: single targets use slot 0, group actions use the target's slot
	 * on its side.
	 */
	private boolean[] actionFlags;
	/**
	 * Per label, whether a number is drawn; when false the miss image is drawn instead.
	 */
	private boolean[] showDamage;
	/**
	 * Per label, whether the immune marker is drawn during the marker phase; filled from
	 * TargetSelector.missed right after an enemy is hit.
	 */
	private boolean[] showMiss;
	/**
	 * Per label: value, x, y, digit count and ticks left. After setDamageLabel the x is the right
	 * edge of the number, since render draws the digits leftward from it.
	 */
	private int[][] damageLabels;
	/**
	 * Decimal digits of each label, ones first from index 1. Index 0 is left unused, so eight
	 * slots hold up to seven digits.
	 */
	private int[][] digitBuffer;
	private boolean hasKo;
	/**
	 * Critical flag from the last pair worked out; it switches every label of the action to the
	 * large digits and changes an attack's text.
	 */
	private boolean isCritical;
	/**
	 * True while the damage numbers count down after the effect; when they finish the action is
	 * applied and markerPhase begins.
	 */
	private boolean effectActive;
	/**
	 * True while the immune markers count down after the numbers; the unit's turn cannot end until
	 * it clears.
	 */
	private boolean markerPhase;
	/**
	 * Set and cleared by battle events 23 and 24; battle states 2 and 3 read it.
	 */
	public boolean skipTurn;
	/**
	 * Public flag: victory sets it, wipe-out clears it, and event 0 sets it before ending the
	 * battle.
	 */
	public boolean redrawPending = true;

	/**
	 * Battle events loaded for the encounter; messages holds the victory or wipe-out lines.
	 */
	private Vector events;
	private Vector messages;
	/**
	 * Rounds finished so far; battle state 4 uses 0 to tell the opening pass from a real round.
	 */
	public int roundCount;
	/**
	 * Width of one label string in the current font, used as the width of every character in text
	 * layout.
	 */
	public int charWidth;

	/**
	 * ARGB pixels of the translucent bar drawn behind the highlighted list entry; drawRGB paints
	 * it with alpha.
	 */
	private int[] highlightPixels;
	private int highlightWidth = 73;
	private int highlightHeight = 16;
	/**
	 * Full-screen ARGB overlay, built once on wipe-out; drawing it again over the same screen
	 * every third frame darkens it step by step.
	 */
	private int[] screenPixels;
	/**
	 * Member positions relative to the background, two values per member.
	 */
	private int[] playerPositions;
	/**
	 * Member HP from before the current action. The panel shows these during battle states 1 and
	 * 2, so a change in HP only appears when the unit's turn ends.
	 */
	private int[] startHp;

	GameCanvas gameCanvas;
	Graphics graphics;
	/**
	 * Encounter ids to pick from; weights and requirements run in parallel with it in the weighted
	 * constructor.
	 */
	private int[] ids;
	private int encounterId;
	private int[] weights;
	/**
	 * For each id, the index of a game flag that must be on, or -1 when there is no condition.
	 */
	private int[] requirements;

	public BattleScreen(GameCanvas gameCanvas, Graphics graphics, int[] ids)
	{
		// graphics is stored before initFont runs, since initFont measures text with it.
		this.gameCanvas = gameCanvas;
		this.graphics = graphics;
		this.ids = ids;
		instance = this;
		// Picks one id uniformly: the shifted value is 0..65535, so the modulo is never negative;
		// with 3 ids, a value of 40000 gives 40000 % 3 = 1 and ids[1].
		encounterId = ids[(Config.random.nextInt() >>> 16) % ids.length];
		initFont();
	}

	public BattleScreen(GameCanvas gameCanvas, Graphics graphics, int[] ids, int[] weights, int[] requirements)
	{
		// Same setup as the other constructor, but the encounter is drawn by weight from the ids
		// whose flag is on.
		this.gameCanvas = gameCanvas;
		this.graphics = graphics;
		this.ids = ids;
		this.weights = weights;
		this.requirements = requirements;
		instance = this;
		encounterId = pickEncounter();
		initFont();
	}

	/* picks an encounter id by weight among those whose required switch is on */
	private int pickEncounter()
	{
		int value;
		// A single id is taken at once without looking at its flag.
		if (ids.length == 1)
		{
			value = ids[0];
		}
		else
		{
			// Sums the weights of the eligible ids; a zero total falls back to the first id.
			int sum = 0;
			for (int i = 0; i < weights.length; i++)
			{
				if (requirements[i] == -1 || GameScreen.instance.gameData.flags[requirements[i]])
				{
					sum += weights[i];
				}
			}
			if (sum == 0)
			{
				value = ids[0];
			}
			else
			{
				// selected is 0..sum-1, and each eligible id owns the range from lastAcc up to
				// acc; with weights {3, 0, 5} all eligible, 0..2 gives ids[0], 3..7 gives ids[2],
				// and the zero weight owns no value.
				int selected = (Config.random.nextInt() >>> 16) % sum;
				int acc = 0;
				int lastAcc = 0;
				for (int i = 0; i < weights.length; i++)
				{
					if (requirements[i] == -1 || GameScreen.instance.gameData.flags[requirements[i]])
					{
						acc += weights[i];
						if (lastAcc <= selected && selected < acc)
						{
							return ids[i];
						}
						lastAcc = acc;
					}
				}
				value = ids[0];
			}
		}
		return value;
	}

	private static int pickEnemyTarget(BattleUnit[] units)
	{
		// roll is 1..100. Below 40 the slot is roll modulo the unit count, which may be fallen;
		// battle state 0 later moves single targets past fallen units.
		int roll = (Config.random.nextInt() >>> 16) % 100 + 1;
		int target;
		if (roll < 40)
		{
			target = roll % units.length;
		}
		else if (roll >= 40 && roll < 70)
		{
			// 40..69 aims at the highest current HP and 70 and up at the lowest. Slot 0 is the
			// starting candidate, only units not fallen replace it, and ties keep the earlier
			// slot; for HP {30, 80, 80} the highest picks slot 1 and the lowest keeps slot 0.
			target = 0;
			for (int i = 0; i < units.length; i++)
			{
				if (units[i].state() != BattleUnit.FALLEN && units[i].data.currentHp() > units[target].data.currentHp())
				{
					target = i;
				}
			}
		}
		else
		{
			target = 0;
			for (int i = 0; i < units.length; i++)
			{
				if (units[i].state() != BattleUnit.FALLEN && units[i].data.currentHp() < units[target].data.currentHp())
				{
					target = i;
				}
			}
		}
		return target;
	}

	public static CharacterData loadCharacter(int id)
	{
		// Reads the character stored at /text/ plus its id and returns null when there is no such
		// resource. The reads must follow the file's layout exactly: type, hit sprite id, name,
		// stats, three action pairs, the drop slots, then a length-prefixed list.
		InputStream is = instance.getClass().getResourceAsStream("/text/" + id);

		if (is == null)
		{
			return null;
		}

		DataInputStream dis = new DataInputStream(is);
		CharacterData data = new CharacterData();
		data.id = id;

		try
		{
			data.type = dis.readInt();
			data.hitSpriteId = dis.readInt();
			data.name = dis.readUTF();
			data.setLevel(dis.readInt());
			data.setMaxHp(dis.readInt());
			data.setCurrentHp(dis.readInt());
			data.setMaxMp(dis.readInt());
			data.setCurrentMp(dis.readInt());
			data.setMagic(dis.readInt());
			data.setDefense(dis.readInt());
			data.setAttack(dis.readInt());
			data.setSpeed(dis.readInt());
			data.setEvasion(dis.readInt());
			data.setAccuracy(dis.readInt());
			data.setRewardGold(dis.readInt());
			data.setMaxLevel(dis.readInt());
			data.setLuck(dis.readInt());
			data.setWisdom(dis.readInt());
			data.setExp(dis.readInt());
			data.setFleeChance(dis.readInt());
			// Pairs whose id is -1 are empty. Ids are kept as strings beside their weights, and
			// the first kept one becomes the first action, which the enemy AI later treats as the
			// basic attack.
			int n = 0;
			for (int i = 0; i < 3; i++)
			{
				int a = dis.readInt();
				int b = dis.readInt();
				if (a != -1)
				{
					data.actionNames().addElement(String.valueOf(a));
					data.actionWeights().addElement(new Integer(b));
					if (n == 0)
					{
						data.setFirstAction(a);
					}
					n++;
				}
			}
			// The drop arrays are made only if the CharacterData has none yet, then filled slot by
			// slot with item id, rate and condition.
			if (data.dropItems == null)
			{
				data.dropItems = new int[CharacterData.DROP_SLOTS];
			}
			if (data.dropRates == null)
			{
				data.dropRates = new int[CharacterData.DROP_SLOTS];
			}
			if (data.dropConditions == null)
			{
				data.dropConditions = new int[CharacterData.DROP_SLOTS];
			}
			for (int i = 0; i < CharacterData.DROP_SLOTS; i++)
			{
				data.dropItems[i] = dis.readInt();
				data.dropRates[i] = dis.readInt();
				data.dropConditions[i] = dis.readInt();
			}
			// A length of zero or less leaves extraValues as it was.
			byte length = dis.readByte();
			if (length > 0)
			{
				data.extraValues = new int[length];
				for (int i = 0; i < data.extraValues.length; i++)
				{
					data.extraValues[i] = dis.readInt();
				}
			}
		}
		catch (IOException e)
		{
			// A failed read is logged, and the partly filled data is still returned below.
			System.err.println("dis read int err!!");
			e.printStackTrace();
		}

		try
		{
			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return data;
	}

	public static Sprite loadSprite(Sprite sprite, String rootPath, String path, int tileW, int tileH)
	{
		// Loads only when sprite is null, so passing a field that already holds a sprite hands it
		// back untouched. The path is /images/ + rootPath + path; a tile size below 1 loads the
		// whole image as one frame, and a failure gives null.
		if (sprite == null)
		{
			StringBuffer temp = new StringBuffer();
			temp.append("/images/");
			temp.append(rootPath);
			temp.append(path);
			try
			{
				if (tileW < 1 || tileH < 1)
				{
					sprite = new Sprite(Image.createImage(temp.toString()));
				}
				else
				{
					sprite = new Sprite(Image.createImage(temp.toString()), tileW, tileH);
				}
			}
			catch (Exception e)
			{
				System.out.println("載入圖片 " + path + "錯誤！");
				e.printStackTrace();
				sprite = null;
			}
		}
		return sprite;
	}

	private void setScreenState(byte state)
	{
		// The phase is stored before its setup runs; case 1 may call in again to start the round,
		// and the field then holds 2.
		screenState = state;
		switch (state)
		{
			case 0:
				// Loading phase: builds turnOrder with members listed first and jittered speeds,
				// then sorts it by speed; combatantCount must be set before this.
				turnPhase = 0;
				sortTurnOrder((byte) 2);
				sortTurnOrder((byte) 0);
				nextMenuState = 0;
				break;
			case 1:
				// Command menu: resets the menu, refreshes sleep for both sides and looks for the
				// first member who is active and not fallen.
				menuCursor = 0;
				menuState = 0;
				for (int i = 0; i < playerCount; i++)
				{
					// A sleeping unit cannot act this round.
					playerUnits[i].setCanAct(!StatusEffects.hasStatus(playerUnits[i].statuses, StatusEffects.SLEEP));
				}
				for (int i = 0; i < enemyCount; i++)
				{
					enemyUnits[i].setCanAct(!StatusEffects.hasStatus(enemyUnits[i].statuses, StatusEffects.SLEEP));
				}
				activeIndex = 0;
				// When no member can take a command the round starts at once, and screenState ends
				// as 2.
				while (!canAct(playerUnits[activeIndex]) || isDead(playerUnits[activeIndex]))
				{
					if (activeIndex == playerCount - 1)
					{
						setScreenState((byte) 2);
						break;
					}
					activeIndex++;
				}
				updateMessage();
				nextMenuState = 0;
				break;
			case 2:
			{
				System.out.println("●回合開始");
				// Round start: wake state, the item stock correction, enemy choices, turn order,
				// then the party escape check, in that order.
				for (int i = 0; i < playerCount; i++)
				{
					playerUnits[i].setCanAct(!StatusEffects.hasStatus(playerUnits[i].statuses, StatusEffects.SLEEP));
					if (playerUnits[i].state() != BattleUnit.FALLEN && playerUnits[i].isActive() && playerUnits[i].actionType == 2)
					{
						ItemData consumable = RPGMIDlet.instance.items.getItem(playerUnits[i].actionId);
						// Items leave the bag when a member confirms them in the menu, so the list
						// counts stay right while the others choose. One is put back here for each
						// member the menu asked (not in state 2 and able to act) who chose an item,
						// and battle state 1 removes it again when the item is used, so the net
						// cost is one. A member who cannot act keeps last round's command unasked.
						itemBag.addItem(consumable.id, 1);
					}
				}
				for (int i = 0; i < enemyCount; i++)
				{
					enemyUnits[i].setCanAct(!StatusEffects.hasStatus(enemyUnits[i].statuses, StatusEffects.SLEEP));
				}
				turnIndex = 0;
				try
				{
					// Each enemy either tries to flee (action type 3) or picks an action by
					// weight.
					for (int i = 0; i < enemyCount; i++)
					{
						int roll = (Config.random.nextInt() >>> 16) % 100 + 1;
						// roll is 1..100, so fleeChance works as a percentage. An enemy whose
						// roll falls within it tries to run away instead of acting.
						if (roll <= enemyUnits[i].data.fleeChance())
						{
							enemyUnits[i].actionType = 3;
						}
						else
						{
							Vector actionWeights = enemyUnits[i].data.actionWeights();
							int total = 0;
							for (int j = 0; j < actionWeights.size(); j++)
							{
								total += ((Integer) actionWeights.elementAt(j)).intValue();
							}
							int selectedIdx = 0;
							if (total != 0)
							{
								// pick is 1..total and action j owns the range above lo up to hi;
								// with weights {60, 30, 10}, a pick of 75 falls in 61..90 and
								// chooses index 1.
								int pick = (Config.random.nextInt() >>> 16) % total + 1;
								int lo = 0;
								int hi = 0;
								for (int j = 0; j < actionWeights.size(); j++)
								{
									hi += ((Integer) actionWeights.elementAt(j)).intValue();
									if (lo < pick && pick <= hi)
									{
										selectedIdx = j;
										break;
									}
									lo = hi;
								}
							}
							// The chosen id is read as a SkillData for its target code: single
							// targets come from pickEnemyTarget on the proper side, group codes
							// use 0, and code 8 points the enemy at itself.
							SkillData skill = new SkillData(Integer.parseInt((String) enemyUnits[i].data.actionNames().elementAt(selectedIdx)));
							enemyUnits[i].actionId = skill.id;
							switch (skill.targetType)
							{
								case 1:
									enemyUnits[i].targetIndex = pickEnemyTarget(playerUnits);
									break;
								case 2:
									enemyUnits[i].targetIndex = 0;
									break;
								case 5:
									enemyUnits[i].targetIndex = pickEnemyTarget(enemyUnits);
									break;
								case 6:
									enemyUnits[i].targetIndex = 0;
									break;
								case 8:
									enemyUnits[i].targetIndex = i;
									break;
								default:
									break;
							}
							// The first action is stored as a basic attack (type 0), the others as
							// skills (type 1).
							if (selectedIdx == 0)
							{
								enemyUnits[i].actionType = 0; //出招 : 攻擊
							}
							else
							{
								enemyUnits[i].actionType = 1;
							}
						}
					}
					// One roll sets both orderings: below 50 members are listed first, otherwise
					// enemies; below 10 the list is then shuffled, otherwise sorted by speed. The
					// sort keeps the order of equal keys, so the listing decides ties.
					int roll = (Config.random.nextInt() >>> 16) % 100 + 1;
					if (roll < 50)
					{
						sortTurnOrder((byte) 2);
					}
					else
					{
						sortTurnOrder((byte) 3);
					}
					if (roll < 10)
					{
						sortTurnOrder((byte) 1);
					}
					else
					{
						sortTurnOrder((byte) 0);
					}
				}
				catch (Exception e)
				{
					System.err.println("init fight action err!");
					e.printStackTrace();
				}
				// Battle state 4 runs due events before the first unit is chosen.
				battleState = 4;
				// escapeChosen marks a party escape chosen from the menu. Its result is already
				// stored in partyEscaped, and battle state 5 shows it for 500 ms before the battle or
				// the round goes on.
				if (escapeChosen)
				{
					stateStartTime = System.currentTimeMillis();
					battleState = 5;
					// A success stops the round at state 5, which ends the battle; a failure sets
					// turnPhase 2 so every member sits the round out.
					if (partyEscaped)
					{
						message = TextStrings.escapeSucceededText();
						break;
					}
					message = TextStrings.escapeFailedText();
					turnPhase = 2;
				}
				break;
			}
			case 3:
			{
				if (messages == null)
				{
					messages = new Vector();
				}
				messages.addElement(TextStrings.battleWonText());
				// Drops, experience and gold come only from enemies whose state is fallen.
				int gold = 0;
				int exp = 0;
				for (int i = 0; i < enemyCount; i++)
				{
					if (isDead(enemyUnits[i]))
					{
						for (int j = 0; j < CharacterData.DROP_SLOTS; j++)
						{
							int itemId = enemyUnits[i].data.dropItems[j];
							int dropRate = enemyUnits[i].data.dropRates[j];
							// A drop condition holds a flag index plus one, so 0 means the drop
							// has no condition.
							if (enemyUnits[i].data.dropConditions[j] - 1 == -1
									|| GameScreen.instance.gameData.flags[enemyUnits[i].data.dropConditions[j] - 1])
							{
								// result is 1..1000 and the item drops when result is below
								// dropRate, so a rate of 100 gives 99 chances in 1000.
								int result = (Config.random.nextInt() >>> 16) % 1000 + 1;
								System.out.println(enemyUnits[i].data.dropItems[j] + " 物品掉落率：" + dropRate + " 本次開獎號碼：" + result);
								if (result < dropRate)
								{
									System.out.println(enemyUnits[i].data.dropItems[j] + " 有掉落！");
									// The first two digits of the id choose which table names the
									// item in the message; ids with other prefixes go into the bag
									// without a message.
									String prefix = String.valueOf(itemId).substring(0, 2);
									if (prefix.equals("11"))
									{
										messages.addElement(TextStrings.obtainedPrefix() + RPGMIDlet.instance.items.getItem(itemId).name);
									}
									else if (prefix.equals("12"))
									{
										messages.addElement(TextStrings.obtainedPrefix() + RPGMIDlet.instance.items.getEquip(itemId).name);
									}
									itemBag.addItem(itemId, 1);
								}
							}
						}
						exp += enemyUnits[i].data.exp();
						gold += enemyUnits[i].data.rewardGold();
					}
				}
				messages.addElement(TextStrings.obtainedPrefix() + TextStrings.expPrefix() + exp);
				messages.addElement(TextStrings.obtainedPrefix() + TextStrings.goldPrefix() + gold);
				// Experience goes to each member below its maximum level, fallen ones included;
				// applyLevelUp may add lines to messages.
				for (int i = 0; i < playerCount; i++)
				{
					if (playerUnits[i].data.level() < playerUnits[i].data.maxLevel())
					{
						playerUnits[i].data.setExp(playerUnits[i].data.exp() + exp);
					}
					TargetSelector.applyLevelUp(playerUnits[i].data, messages);
				}
				RPGMIDlet.instance.items.addGold(gold);
				messageIndex = 0;
				// Living members get their default sprite back, placed at their unit position.
				for (int i = 0; i < playerCount; i++)
				{
					if (!isDead(playerUnits[i]))
					{
						playerUnits[i].sprite = Sprite2.loadDefault(playerUnits[i].data.spriteId);
						if (SpriteData.unbufferedSprites)
						{
							playerUnits[i].sprite.useBuffer = false;
						}
						playerUnits[i].sprite.setOffset(playerUnits[i].getX(), playerUnits[i].getY());
					}
				}
				// The victory tune plays once.
				playBgm("/sound/", "system_victory.mid", 1);
				redrawPending = true;
				break;
			}
			case 4:
				// Wipe-out: one message, the overlay built once, and idleTimer restarted to drive
				// the rest in runGame and updateBattle.
				if (messages == null)
				{
					messages = new Vector();
				}
				messages.addElement(TextStrings.wipedOutText());
				messageIndex = 0;
				idleTimer = 0;
				if (screenPixels == null)
				{
					screenPixels = filledArray(TitleScreen.screenWidth, TitleScreen.screenHeight, 0x55000000);
				}
				redrawPending = false;
				break;
			default:
				break;
		}
	}

	private void setDamageLabel(int index, int damage, Sprite2 target, int side)
	{
		// x starts at the centre of the target sprite and y at its top.
		int x = target.offsetX + target.width / 2;
		int y = target.offsetY;
		damageLabels[index][0] = damage;
		damageLabels[index][1] = x;
		damageLabels[index][2] = y;
		damageLabels[index][3] = 0;
		// Digits are stored ones first from slot 1, using the absolute value; for -123 the slots
		// hold 3, 2, 1 and the count is 3. The sign only picks the colour in render.
		int value = Math.abs(damage);
		do
		{
			damageLabels[index][3]++;
			digitBuffer[index][damageLabels[index][3]] = value % 10;
			value /= 10;
		}
		while (value > 0);

		// Every branch sets 14 ticks, the start of the getDigitOffsets wave.
		if (showDamage[index])
		{
			switch (damageLabels[index][3])
			{
				case 1:
					damageLabels[index][4] = 14;
					break;
				case 2:
					damageLabels[index][4] = 14;
					break;
				case 3:
					damageLabels[index][4] = 14;
					break;
				case 4:
					damageLabels[index][4] = 14;
					break;
				default:
					break;
			}
		}
		else
		{
			damageLabels[index][4] = 14;
		}

		// Moves x right by half the digits' width at 7 px each, so the number, drawn leftward from
		// x, is centred; 3 digits move it 21 / 2 = 10 px.
		damageLabels[index][1] += damageLabels[index][3] * 7 / 2;
		// Labels on members sit 15 px lower; labels on enemies rise 10 px, or 13 on a critical,
		// matching the taller large digits.
		if (side == 0)
		{
			damageLabels[index][2] += 15;
		}
		else if (side == 1)
		{
			damageLabels[index][2] -= isCritical ? 13 : 10;
		}
	}

	private void playBgm(String folder, String fileName, int repeat)
	{
		// Nothing happens while music is off. Otherwise the current tune stops before loading, so
		// a missing file leaves silence; repeat goes to setLoopCount, where -1 loops without end
		// and 1 plays once.
		if (HelpScreen.musicOn)
		{
			stopBgm();
			try
			{
				InputStream in = getClass().getResourceAsStream(folder + fileName);
				if (in != null)
				{
					bgmPlayer = Manager.createPlayer(in, "audio/midi");
					bgmPlayer.prefetch();
					bgmPlayer.setLoopCount(repeat);
					VolumeControl vc = (VolumeControl) bgmPlayer.getControl("VolumeControl");
					vc.setLevel(HelpScreen.volume());
					bgmPlayer.start();
					// The stream is closed once the player has started.
					in.close();
				}
			}
			catch (Exception e)
			{
				System.err.println("load background music err " + fileName);
				e.printStackTrace();
			}
		}
	}

	private void drawUnitHp(Graphics g, int index, boolean isRightSide)
	{
		// Positions come from unitOffsets, four values per member (HP x and y, MP x and y),
		// relative to the background; anchor 20 is TOP|LEFT.
		if (battleState != 1 && battleState != 2)
		{
			drawNumber(g, whiteSmallNumbers, playerUnits[index].data.currentHp(),
					backgroundSprite.getX() + Config.unitOffsets[index << 2],
					backgroundSprite.getY() + Config.unitOffsets[(index << 2) + 1], 0, 20, true);
			drawGauge(g, hpBarSprite, playerUnits[index].data.currentHp(), playerUnits[index].maxHp(), barFrameSprite, isRightSide);
		}
		else
		{
			// while an action plays out, the bars show the hp from before it
			drawNumber(g, whiteSmallNumbers, startHp[index],
					backgroundSprite.getX() + Config.unitOffsets[index << 2],
					backgroundSprite.getY() + Config.unitOffsets[(index << 2) + 1], 0, 20, true);
			drawGauge(g, hpBarSprite, startHp[index], playerUnits[index].maxHp(), barFrameSprite, isRightSide);
		}
	}

	private static void drawNumber(Graphics g, Sprite numSprite, int num, int x, int y, int space, int anchor, boolean immediateRender)
	{
		// Counts the digits of num, with 0 counting as one, then moves x and y by the anchor,
		// whose codes are sums of the Graphics constants: 24 is TOP|RIGHT, 3 is HCENTER|VCENTER.
		int value = num;
		int digits = 0;
		do
		{
			digits++;
			value /= 10;
		}
		while (value != 0);

		switch (anchor)
		{
			case 3:
				x -= (numSprite.getWidth() + space) * digits / 2;
				y -= numSprite.getHeight() / 2;
				break;
			case 6:
				y -= numSprite.getHeight() / 2;
				break;
			case 10:
				x -= (numSprite.getWidth() + space) * digits;
				y -= numSprite.getHeight() / 2;
				break;
			case 17:
				x -= (numSprite.getWidth() + space) * digits / 2;
				break;
			case 24:
				x -= (numSprite.getWidth() + space) * digits;
				break;
			case 33:
				x -= (numSprite.getWidth() + space) * digits / 2;
				y -= numSprite.getHeight();
				break;
			case 36:
				y -= numSprite.getHeight();
				break;
			case 40:
				x -= (numSprite.getWidth() + space) * digits;
				y -= numSprite.getHeight();
				break;
			default:
				break;
		}

		// Digits are painted from the most significant, each (width + space) right of the one
		// before; for 305 at anchor 24 with 7 px digits and space -1, x moves back 18 and the
		// digits land at x, x+6 and x+12. Only the lowest four places have a case here.
		int digit = 0;
		for (int i = 0; i < digits; i++)
		{
			switch (digits - i)
			{
				case 1:
					digit = num % 10;
					break;
				case 2:
					digit = num / 10 % 10;
					break;
				case 3:
					digit = num / 100 % 10;
					break;
				case 4:
					digit = num / 1000 % 10;
					break;
				default:
					break;
			}
			numSprite.setFrame(digit);
			numSprite.setPosition((numSprite.getWidth() + space) * i + x, y);
			numSprite.paint(g);
		}
	}

	private static void drawGauge(Graphics g, Sprite fillSprite, int value, int maximum, Sprite barSprite, boolean dir)
	{
		// effective is how many segments fit inside the frame's 2 px border, and count scales
		// value to it, rounding down; a frame 54 px wide with 5 px segments and 37 of 100 HP shows
		// 3 of 10.
		int effective = (barSprite.getWidth() - 4) / fillSprite.getWidth();
		int count = value * effective / maximum;
		// With dir true the segments start at the left edge; with false the same count is packed
		// against the right end.
		if (dir)
		{
			for (int i = 0; i < count; i++)
			{
				fillSprite.setPosition(barSprite.getX() + 2 + fillSprite.getWidth() * i, barSprite.getY() + 2);
				fillSprite.paint(g);
			}
		}
		else
		{
			for (; count > 0; count--)
			{
				fillSprite.setPosition(barSprite.getX() + 2 + (effective - count) * fillSprite.getWidth(), barSprite.getY() + 2);
				fillSprite.paint(g);
			}
		}
	}

	private void drawCursor(Sprite2 target, boolean flipped, int dx, int dy)
	{
		// Frame 1 is the flipped cursor; the cursor is centred over the target, moved by dx and
		// placed 5 px above its top.
		cursorSprite.setFrame(flipped ? 1 : 0);
		cursorSprite.setPosition(target.offsetX + (target.width - cursorSprite.getWidth()) / 2 + dx, target.offsetY - 5);
		cursorSprite.paint(graphics);
	}

	private boolean enemiesGone()
	{
		// Tests sprite visibility, not HP, so it holds only once fallen or fled enemies have been
		// hidden.
		for (int i = 0; i < enemyCount; i++)
		{
			if (enemyUnits[i].sprite.visible)
			{
				return false;
			}
		}
		return true;
	}

	private static boolean isDead(BattleUnit unit)
	{
		return unit.state() == BattleUnit.FALLEN;
	}

	/* vertical bounce offsets of each digit for a label with the given digit count and remaining time */
	private static int[] getDigitOffsets(int digits, int ticks)
	{
		// Row 0 serves the single miss and immune images and matches the one-digit row. ticks
		// count down from 14, so a label runs through its row from 14 back to 1, and render lifts
		// each digit 3 px per unit; digit counts above 4 or ticks outside 1..14 give null, and
		// render then draws nothing for that label.
		switch (digits)
		{
			case 0:
				switch (ticks)
				{
					case 1: return new int[]{0};
					case 2: return new int[]{0};
					case 3: return new int[]{0};
					case 4: return new int[]{1};
					case 5: return new int[]{0};
					case 6: return new int[]{1};
					case 7: return new int[]{0};
					case 8: return new int[]{1};
					case 9: return new int[]{2};
					case 10: return new int[]{1};
					case 11: return new int[]{0};
					case 12: return new int[]{0};
					case 13: return new int[]{0};
					case 14: return new int[]{0};
					default: break;
				}
				break;
			case 1:
				switch (ticks)
				{
					case 1: return new int[]{0};
					case 2: return new int[]{0};
					case 3: return new int[]{0};
					case 4: return new int[]{1};
					case 5: return new int[]{0};
					case 6: return new int[]{1};
					case 7: return new int[]{0};
					case 8: return new int[]{1};
					case 9: return new int[]{2};
					case 10: return new int[]{1};
					case 11: return new int[]{0};
					case 12: return new int[]{0};
					case 13: return new int[]{0};
					case 14: return new int[]{0};
					default: break;
				}
				break;
			case 2:
				switch (ticks)
				{
					case 1: return new int[]{0, 0};
					case 2: return new int[]{0, 0};
					case 3: return new int[]{0, 0};
					case 4: return new int[]{0, 0};
					case 5: return new int[]{1, 0};
					case 6: return new int[]{0, 1};
					case 7: return new int[]{1, 0};
					case 8: return new int[]{2, 1};
					case 9: return new int[]{3, 2};
					case 10: return new int[]{2, 3};
					case 11: return new int[]{1, 2};
					case 12: return new int[]{0, 1};
					case 13: return new int[]{0, 0};
					case 14: return new int[]{0, 0};
					default: break;
				}
				break;
			case 3:
				switch (ticks)
				{
					case 1: return new int[]{0, 0, 0};
					case 2: return new int[]{0, 0, 0};
					case 3: return new int[]{0, 0, 0};
					case 4: return new int[]{0, 0, 0};
					case 5: return new int[]{1, 0, 0};
					case 6: return new int[]{0, 1, 0};
					case 7: return new int[]{1, 0, 1};
					case 8: return new int[]{0, 1, 0};
					case 9: return new int[]{1, 0, 1};
					case 10: return new int[]{2, 1, 0};
					case 11: return new int[]{3, 2, 1};
					case 12: return new int[]{2, 3, 2};
					case 13: return new int[]{1, 2, 3};
					case 14: return new int[]{0, 1, 2};
					default: break;
				}
				break;
			case 4:
				switch (ticks)
				{
					case 1: return new int[]{0, 0, 0, 0};
					case 2: return new int[]{0, 0, 0, 0};
					case 3: return new int[]{0, 0, 0, 0};
					case 4: return new int[]{0, 0, 0, 0};
					case 5: return new int[]{1, 0, 0, 0};
					case 6: return new int[]{0, 1, 0, 0};
					case 7: return new int[]{1, 0, 1, 0};
					case 8: return new int[]{0, 1, 0, 1};
					case 9: return new int[]{1, 0, 1, 0};
					case 10: return new int[]{2, 1, 0, 1};
					case 11: return new int[]{3, 2, 1, 0};
					case 12: return new int[]{2, 3, 2, 1};
					case 13: return new int[]{1, 2, 3, 2};
					case 14: return new int[]{0, 1, 2, 3};
					default: break;
				}
				break;
			default:
				break;
		}
		return null;
	}

	private static int[] filledArray(int width, int height, int fillColor)
	{
		// One ARGB value per pixel, row after row, in the layout drawRGB reads.
		int[] arr = new int[width * height];
		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = fillColor;
		}
		return arr;
	}

	/* 0: sort by speed, 1: random order, 2: players first, 3: enemies first */
	private void sortTurnOrder(byte mode)
	{
		switch (mode)
		{
			case 0:
				// Bubble sort by key, highest first; the strict comparison never swaps equal keys,
				// so ties keep their earlier order.
				for (int i = 0; i < combatantCount - 1; i++)
				{
					for (int j = 0; j < combatantCount - 1 - i; j++)
					{
						if (turnOrder[j][2] < turnOrder[j + 1][2])
						{
							int[] temp = turnOrder[j];
							turnOrder[j] = turnOrder[j + 1];
							turnOrder[j + 1] = temp;
						}
					}
				}
				break;
			case 1:
				// Shuffle: keys are zeroed to mark every row free, then each combatant starts at a
				// random row, steps to the next row whose key is still 0, and writes itself there
				// with its real speed.
				for (int i = 0; i < combatantCount; i++)
				{
					turnOrder[i][2] = 0;
				}
				for (int i = 0; i < combatantCount; i++)
				{
					int slot;
					for (slot = (Config.random.nextInt() >>> 16) % combatantCount; turnOrder[slot][2] != 0; slot++, slot %= combatantCount)
					{
					}
					if (i < playerCount)
					{
						turnOrder[slot][0] = 0;
						turnOrder[slot][1] = i;
						turnOrder[slot][2] = playerUnits[i].speed();
					}
					else
					{
						turnOrder[slot][0] = 1;
						turnOrder[slot][1] = i - playerCount;
						turnOrder[slot][2] = enemyUnits[i - playerCount].speed();
					}
				}
				break;
			case 2:
				// Members fill the first rows and enemies follow; each key is speed plus a random
				// -20..+20 percent, so speed 50 with an offset of +15 gives 50 + 750 / 100 = 57.
				for (int i = 0; i < combatantCount; i++)
				{
					if (i < playerCount)
					{
						turnOrder[i][0] = 0;
						turnOrder[i][1] = i;
						turnOrder[i][2] = playerUnits[i].speed();
						turnOrder[i][2] += turnOrder[i][2] * ((Config.random.nextInt() >>> 16) % 41 - 20) / 100;
					}
					else
					{
						turnOrder[i][0] = 1;
						turnOrder[i][1] = i - playerCount;
						turnOrder[i][2] = enemyUnits[i - playerCount].speed();
						turnOrder[i][2] += turnOrder[i][2] * ((Config.random.nextInt() >>> 16) % 41 - 20) / 100;
					}
				}
				break;
			case 3:
				// As mode 2, but enemies fill the first rows and members follow.
				for (int i = 0; i < combatantCount; i++)
				{
					if (i < enemyCount)
					{
						turnOrder[i][0] = 1;
						turnOrder[i][1] = i;
						turnOrder[i][2] = enemyUnits[i].speed();
						turnOrder[i][2] += turnOrder[i][2] * ((Config.random.nextInt() >>> 16) % 41 - 20) / 100;
					}
					else
					{
						turnOrder[i][0] = 0;
						turnOrder[i][1] = i - enemyCount;
						turnOrder[i][2] = playerUnits[i - enemyCount].speed();
						turnOrder[i][2] += turnOrder[i][2] * ((Config.random.nextInt() >>> 16) % 41 - 20) / 100;
					}
				}
				break;
			default:
				break;
		}
	}

	private void drawUnitMp(Graphics g, int index, boolean isRightSide)
	{
		// MP uses the third and fourth values of the member's unitOffsets group and, unlike HP,
		// always shows the current value.
		drawNumber(g, whiteSmallNumbers, playerUnits[index].data.currentMp(),
				backgroundSprite.getX() + Config.unitOffsets[(index << 2) + 2],
				backgroundSprite.getY() + Config.unitOffsets[(index << 2) + 3], 0, 20, true);
		drawGauge(g, mpBarSprite, playerUnits[index].data.currentMp(), playerUnits[index].maxMp(), barFrameSprite, isRightSide);
	}

	private boolean playersDead()
	{
		// True when no member is left standing; an empty party also counts as wiped out.
		for (int i = 0; i < playerCount; i++)
		{
			if (!isDead(playerUnits[i]))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean canAct(BattleUnit unit)
	{
		// A null unit cannot act.
		return unit != null && unit.isActive();
	}

	/* gives back the items that the members asked before the active one reserved, since escape
	 * and auto battle overwrite every member's command */
	private void returnReservedItems()
	{
		// Only members before activeIndex have been asked this round, and only those who can act
		// and chose an item had one taken from the bag.
		for (int i = 0; i < activeIndex; i++)
		{
			if (canAct(playerUnits[i]) && !isDead(playerUnits[i]) && playerUnits[i].actionType == 2)
			{
				itemBag.addItem(playerUnits[i].actionId, 1);
			}
		}
	}

	private void drawMessage(Graphics g)
	{
		if (screenState == 1)
		{
			g.setColor(0xffffff);
			switch (menuState)
			{
				case 2:
				case 3:
					// descriptions longer than the box scroll to the left
					if (scrollText.length() > charsPerLine)
					{
						// The description moves one pixel left per call and restarts at
						// scrollLimit once its end passes the left edge. render calls this twice
						// per frame while a list shows, so it moves two pixels then.
						scrollX--;
						if (scrollX < -scrollText.length() * charWidth)
						{
							scrollX = scrollLimit;
						}
						// scrollStart is the first character at or right of the box edge
						// layout[4]; with the text at x -30, an edge of 10 and 12 px characters,
						// it is 40 / 12 = 3.
						if (scrollStart < scrollText.length())
						{
							if (scrollX - Config.layout[4] >= 0)
							{
								scrollStart = 0;
							}
							else
							{
								scrollStart = -(scrollX - Config.layout[4]) / charWidth;
							}
						}
						// visibleChars is what fits before scrollLimit, capped at one line and at
						// the end of the text.
						visibleChars = (scrollLimit - scrollX) / charWidth;
						if (visibleChars > charsPerLine)
						{
							visibleChars = charsPerLine;
						}
						if (scrollStart + visibleChars >= scrollText.length())
						{
							visibleChars = scrollText.length() - scrollStart;
						}
						if (scrollStart >= scrollText.length())
						{
							scrollStart = 0;
							visibleChars = 0;
						}
						// Drawn from where the first visible character sits, plus a 20 px inset.
						g.drawSubstring(scrollText, scrollStart, visibleChars, scrollX + scrollStart * charWidth + 20, Config.textPositions[9], 20);
						break;
					}
					// A short description uses the HCENTER|TOP anchor (17) at textPositions[8]
					// plus half its width, which puts its left edge at textPositions[8].
					g.drawString(scrollText, Config.textPositions[8] + scrollText.length() * charWidth / 2, Config.textPositions[9], 17);
					break;
				default:
					break;
			}
			// The command or target line is drawn on every menu page.
			g.drawString(message, Config.textPositions[2], Config.textPositions[3], 17);
		}
		else if (screenState == 2)
		{
			// The action name takes a colour by type: 0xffcc99 for basic attacks, yellow for
			// skills and items.
			if (battleState == 2)
			{
				if (currentUnit.actionType == 0)
				{
					g.setColor(0xffcc99);
					g.drawString(message, Config.textPositions[2], Config.textPositions[3], 17);
				}
				else if (currentUnit.actionType == 1)
				{
					g.setColor(0xffff00);
					g.drawString(message, Config.textPositions[2], Config.textPositions[3], 17);
				}
				else if (currentUnit.actionType == 2)
				{
					g.setColor(0xffff00);
					g.drawString(message, Config.textPositions[2], Config.textPositions[3], 17);
				}
			}
			else if (battleState == 5 && now - stateStartTime < 500L)
			{
				g.setColor(0xffffff);
				g.drawString(message, Config.textPositions[2], Config.textPositions[3], 17);
			}
		}
		else if (screenState == 3 || screenState == 4)
		{
			g.setColor(0xffffff);
			// Victory and wipe-out screens show one message at a time.
			if (messages.size() > 0 && messageIndex < messages.size())
			{
				g.drawString((String) messages.elementAt(messageIndex), Config.textPositions[2], Config.textPositions[3], 17);
			}
		}
	}

	private void initFont()
	{
		bgMode = 2;
		// charWidth is the width of one label string in the current font, used as a fixed
		// character width for all text layout here.
		charWidth = graphics.getFont().stringWidth(TextStrings.oneLabel());
		graphics.getFont().getHeight();
		charsPerLine = 0;
		// Characters that fit the description box less 10 px.
		charsPerLine = (Config.layout[6] - 10) / charWidth;
		columns = 1;
		itemsPerPage = 5;
		skillsPerPage = 5;
	}

	private void loadUsableItems()
	{
		try
		{
			// Lists the bag's items of category 0 or 1, with their counts in a parallel vector.
			availableItems.removeAllElements();
			itemCounts.removeAllElements();
			int count = itemBag.entries.size();
			for (int i = 0; i < count; i++)
			{
				int[] entry = (int[]) itemBag.entries.elementAt(i);
				ItemData data = RPGMIDlet.instance.items.getItem(entry[0]);
				if (data.category == 0 || data.category == 1)
				{
					availableItems.addElement(data);
					itemCounts.addElement(new Integer(entry[1]));
				}
			}
			// With an empty list the cursor and page values stay as they were; drawList and the
			// confirm key check the size first.
			if (availableItems.size() > 0)
			{
				itemListCursor = 0;
				itemListSize = availableItems.size();
				listScroll = 0;
				// Pages round up: 7 items at 5 per page make 2.
				pageCount = availableItems.size() / itemsPerPage;
				if (availableItems.size() % itemsPerPage > 0)
				{
					pageCount++;
				}
			}
		}
		catch (Exception e)
		{
			System.err.println("讀取可用道具錯誤！");
			e.printStackTrace();
		}
	}

	/* works out who is hit by the current action and prepares the damage labels */
	private void prepareEffects()
	{
		// Hit and damage are worked out here, before the animation, and applied only in
		// applyEffects once the numbers have shown. Every slot is cleared first because group
		// actions fill only some of them.
		for (int i = 0; i < actionFlags.length; i++)
		{
			actionFlags[i] = false;
			showDamage[i] = false;
		}
		effectCount = 0;
		switch (targetType)
		{
			case 1:
			case 3:
			case 7:
				// A single member target uses slot 0 for its flag and its label.
				selector.setPair(currentUnit, playerUnits[currentUnit.targetIndex]);
				actionFlags[0] = selector.canHit();
				showDamage[effectCount] = selector.canHit();
				isCritical = selector.isCritical();
				setDamageLabel(effectCount, selector.damage(), playerUnits[currentUnit.targetIndex].sprite, 0);
				effectCount = 1;
				break;
			case 2:
			case 4:
				// For code 2 only living members get a label, so label slots count up apart from
				// member slots; code 4 labels every member.
				for (int i = 0; i < playerCount; i++)
				{
					selector.setPair(currentUnit, playerUnits[i]);
					actionFlags[i] = selector.canHit();
					showDamage[effectCount] = selector.canHit();
					isCritical = selector.isCritical();
					if (targetType == 2)
					{
						if (!isDead(playerUnits[i]))
						{
							setDamageLabel(effectCount, selector.damage(), playerUnits[i].sprite, 0);
							effectCount++;
						}
					}
					else if (targetType == 4)
					{
						setDamageLabel(effectCount, selector.damage(), playerUnits[i].sprite, 0);
						effectCount++;
					}
				}
				break;
			case 5:
			case 8:
				selector.setPair(currentUnit, enemyUnits[currentUnit.targetIndex]);
				actionFlags[0] = selector.canHit();
				showDamage[effectCount] = selector.canHit();
				isCritical = selector.isCritical();
				setDamageLabel(effectCount, selector.damage(), enemyUnits[currentUnit.targetIndex].sprite, 1);
				effectCount = 1;
				break;
			case 6:
				// Only visible enemies get labels, while their hit flags are kept by enemy slot.
				for (int i = 0; i < enemyCount; i++)
				{
					if (enemyUnits[i].sprite.visible)
					{
						selector.setPair(currentUnit, enemyUnits[i]);
						actionFlags[i] = selector.canHit();
						showDamage[effectCount] = selector.canHit();
						isCritical = selector.isCritical();
						setDamageLabel(effectCount, selector.damage(), enemyUnits[i].sprite, 1);
						effectCount++;
					}
				}
				break;
			default:
				break;
		}
		// A basic attack shows the critical text on a critical and the skill's name otherwise;
		// items show the item's name.
		if (currentUnit.actionType == 0)
		{
			if (isCritical)
			{
				message = TextStrings.criticalHitText();
			}
			else
			{
				message = currentSkill.name;
			}
		}
		else if (currentUnit.actionType == 1)
		{
			message = currentSkill.name;
		}
		else if (currentUnit.actionType == 2)
		{
			message = currentItem.name;
		}
	}

	/* applies the prepared action to its targets */
	private void applyEffects()
	{
		// Markers from the previous action are cleared before any target is applied.
		for (int j = 0; j < actionFlags.length; j++)
		{
			showMiss[j] = false;
		}
		effectCount = 0;
		// Items (type 2) apply without reading the hit flags; basic attacks and skills (types 0
		// and 1) apply only to targets whose flag was set in prepareEffects.
		if (currentUnit.actionType != 1 && currentUnit.actionType != 0)
		{
			if (currentUnit.actionType == 2)
			{
				switch (targetType)
				{
					case 1:
					case 7:
						selector.applyAttack(currentUnit, playerUnits[currentUnit.targetIndex]);
						playerUnits[currentUnit.targetIndex].refresh();
						effectCount = 1;
						break;
					case 2:
						for (int i = 0; i < playerCount; i++)
						{
							if (!isDead(playerUnits[i]))
							{
								selector.applyAttack(currentUnit, playerUnits[i]);
								playerUnits[i].refresh();
								effectCount++;
							}
						}
						break;
					case 3:
						// Codes 3 and 4 only refresh fallen targets here; no attack is applied for
						// them.
						if (isDead(playerUnits[currentUnit.targetIndex]))
						{
							playerUnits[currentUnit.targetIndex].refresh();
						}
						effectCount = 1;
						break;
					case 4:
						for (int i = 0; i < playerCount; i++)
						{
							if (isDead(playerUnits[i]))
							{
								playerUnits[i].refresh();
							}
							effectCount++;
						}
						break;
					case 5:
						selector.applyAttack(currentUnit, enemyUnits[currentUnit.targetIndex]);
						// TargetSelector.missed is a static left by the last applyAttack, so it is
						// copied at once.
						showMiss[effectCount] = TargetSelector.missed;
						enemyUnits[currentUnit.targetIndex].refresh();
						// A KO starts the fade: koTimer 5, the slot flagged and hasKo set, with no
						// immune marker for it. The break leaves effectCount at 0, so the marker
						// phase has no label to count.
						if (isDead(enemyUnits[currentUnit.targetIndex]))
						{
							koTimer = 5;
							defeatedFlags[currentUnit.targetIndex] = true;
							hasKo = true;
							showMiss[effectCount] = false;
							break;
						}
						effectCount = 1;
						break;
					case 6:
						for (int i = 0; i < enemyCount; i++)
						{
							if (!isDead(enemyUnits[i]))
							{
								selector.applyAttack(currentUnit, enemyUnits[i]);
								showMiss[i] = TargetSelector.missed;
								enemyUnits[i].refresh();
								if (isDead(enemyUnits[i]))
								{
									koTimer = 5;
									defeatedFlags[i] = true;
									hasKo = true;
									showMiss[i] = false;
								}
							}
							// Labels are set again for every enemy slot, fallen ones included, so
							// label i lines up with showMiss[i] in the marker phase.
							setDamageLabel(effectCount, selector.damage(), enemyUnits[i].sprite, 1);
							effectCount++;
						}
						break;
					default:
						break;
				}
			}
		}
		else
		{
			switch (targetType)
			{
				case 1:
				case 7:
					if (actionFlags[0])
					{
						selector.applyAttack(currentUnit, playerUnits[currentUnit.targetIndex]);
					}
					playerUnits[currentUnit.targetIndex].refresh();
					effectCount = 1;
					break;
				case 2:
					for (int i = 0; i < playerCount; i++)
					{
						if (!isDead(playerUnits[i]))
						{
							if (actionFlags[i])
							{
								selector.applyAttack(currentUnit, playerUnits[i]);
							}
							playerUnits[i].refresh();
							effectCount++;
						}
					}
					break;
				case 3:
					if (isDead(playerUnits[currentUnit.targetIndex]))
					{
						playerUnits[currentUnit.targetIndex].refresh();
					}
					effectCount = 1;
					break;
				case 4:
					for (int i = 0; i < playerCount; i++)
					{
						if (isDead(playerUnits[i]))
						{
							playerUnits[i].refresh();
						}
						effectCount++;
					}
					break;
				case 5:
				case 8:
					if (actionFlags[0])
					{
						selector.applyAttack(currentUnit, enemyUnits[currentUnit.targetIndex]);
						showMiss[effectCount] = TargetSelector.missed;
					}
					enemyUnits[currentUnit.targetIndex].refresh();
					if (isDead(enemyUnits[currentUnit.targetIndex]))
					{
						koTimer = 5;
						defeatedFlags[currentUnit.targetIndex] = true;
						hasKo = true;
						showMiss[effectCount] = false;
						break;
					}
					effectCount = 1;
					break;
				case 6:
					for (int i = 0; i < enemyCount; i++)
					{
						if (!isDead(enemyUnits[i]))
						{
							if (actionFlags[i])
							{
								selector.applyAttack(currentUnit, enemyUnits[i]);
								showMiss[i] = TargetSelector.missed;
							}
							enemyUnits[i].refresh();
							if (isDead(enemyUnits[i]))
							{
								koTimer = 5;
								defeatedFlags[i] = true;
								hasKo = true;
								showMiss[i] = false;
							}
						}
						setDamageLabel(effectCount, selector.damage(), enemyUnits[i].sprite, 1);
						effectCount++;
					}
					break;
				default:
					break;
			}
		}
	}

	private void tickAnimation()
	{
		// animFrame moves on once every 15 calls.
		if (--frameTimer == 0)
		{
			frameTimer = 15;
			animFrame = (animFrame + 1) % 9;
		}
	}

	private void updateMessage()
	{
		// Sets the text for the open menu page: the command's name, the target's name, or the
		// description of the highlighted skill or item.
		switch (menuState)
		{
			case 0:
				message = TextStrings.actionTypeName(menuCursor);
				break;
			case 1:
				switch (targetType)
				{
					case 1:
					case 3:
						message = TextStrings.targetPrefix() + playerUnits[targetIndex].data.name;
						break;
					case 2:
					case 4:
						message = TextStrings.allAlliesLabel();
						break;
					case 5:
					case 8:
						message = enemyUnits[targetIndex].data.name;
						break;
					case 6:
						message = TextStrings.allEnemiesLabel();
						break;
					case 7:
						message = TextStrings.targetPrefix() + playerUnits[activeIndex].data.name;
						break;
					default:
						break;
				}
				break;
			case 2:
				if (skillList.size() > 0 && menuState != 1)
				{
					// Reads the skill from the end of the list, the same reversed index drawList
					// uses.
					scrollText = ((SkillData) skillList.elementAt(skillList.size() - 1 - cursor)).description;
				}
				break;
			case 3:
				if (availableItems.size() > 0 && menuState != 1)
				{
					scrollText = ((ItemData) availableItems.elementAt(itemListCursor)).description;
				}
				break;
			default:
				break;
		}
	}

	private void clearScreen()
	{
		// Draws black bands every 10 px, each initStep pixels tall, so the screen darkens as
		// loading goes on.
		if (bgMode != 1 && bgMode == 2)
		{
			graphics.setColor(0);
			for (int y = 0; y < TitleScreen.screenHeight / 10; y++)
			{
				graphics.fillRect(0, y * 10, TitleScreen.screenWidth, initStep);
			}
		}
	}

	private void drawStatusIcons()
	{
		// Member 0's icons run leftward from its anchor and the other members' rightward; a member
		// may show several.
		for (int i = 0; i < playerCount; i++)
		{
			Vector statuses = playerUnits[i].statuses;
			if (statuses != null)
			{
				for (int j = 0; j < statuses.size(); j++)
				{
					StatusEffects status = (StatusEffects) statuses.elementAt(j);
					if (status != null && status.frame >= 0)
					{
						stateIconSprite.setFrame(status.frame);
						if (i == 0)
						{
							stateIconSprite.setPosition(backgroundSprite.getX() + Config.statusOffsets[0] - stateIconSprite.getWidth() * j,
									backgroundSprite.getY() + Config.statusOffsets[1]);
						}
						else
						{
							stateIconSprite.setPosition(backgroundSprite.getX() + Config.statusOffsets[2] + stateIconSprite.getWidth() * j,
									backgroundSprite.getY() + Config.statusOffsets[3]);
						}
						stateIconSprite.paint(graphics);
					}
				}
			}
		}
		for (int i = 0; i < enemyCount; i++)
		{
			if (!isDead(enemyUnits[i]) && enemyUnits[i].sprite.visible)
			{
				Vector statuses = enemyUnits[i].statuses;
				if (statuses != null && statuses.size() > 0)
				{
					// enemies cycle through their statuses one icon at a time
					StatusEffects status = (StatusEffects) statuses.elementAt(animFrame % statuses.size());
					if (status != null && status.frame >= 0)
					{
						stateIconSprite.setFrame(status.frame);
						// The icon sits at the enemy's left edge, and its height moves with
						// frameTimer.
						stateIconSprite.setPosition(enemyUnits[i].getX(), enemyUnits[i].getY() + (enemyUnits[i].height() / 2 + frameTimer) / 4);
						stateIconSprite.paint(graphics);
					}
				}
			}
		}
	}

	private static void drawBattleFrames()
	{
		// The list box uses layout[0..3] and the description box layout[4..7], both painted with
		// GameScreen's speech frame.
		DialogBox.paintNineSlice(Config.layout[0], Config.layout[1], Config.layout[2], Config.layout[3], GameScreen.instance.speakFrame);
		DialogBox.paintNineSlice(Config.layout[4], Config.layout[5], Config.layout[6], Config.layout[7], GameScreen.instance.speakFrame);
	}

	private void stopBgm()
	{
		// A closed or missing player is left alone.
		if (bgmPlayer != null && bgmPlayer.getState() != Player.CLOSED)
		{
			try
			{
				bgmPlayer.stop();
			}
			catch (MediaException e)
			{
				System.err.println("music of background is field in closeMusic()!");
				e.printStackTrace();
			}
			// Closing frees the player; bgmPlayer is cleared so the next playBgm builds a new one.
			bgmPlayer.close();
			bgmPlayer = null;
		}
	}

	/* draws one page of the skill or item list */
	private void drawList(Graphics g, Vector list, Sprite icon, int cur, int page, int perPage, int pages, int columns)
	{
		if (list.size() > 0)
		{
			// The last page shows the remainder, or a full page when the size divides evenly; 7
			// skills at 5 per page show 2 on page 1.
			int shown = page == pages - 1 ? (list.size() % perPage != 0 ? list.size() % perPage : perPage) : perPage;
			for (int i = 0; i < shown; i++)
			{
				// index counts through the whole list; entries are placed 88 px apart per column
				// and 19 px per row.
				int index = page * perPage + i;
				int col = i % columns;
				int row = i / columns;
				g.setColor(0xffffff);
				if (cur == index)
				{
					g.drawRGB(highlightPixels, 0, highlightWidth, menuX + icon.getWidth() + 2 + col * 88, menuY + row * 19,
							highlightWidth, highlightHeight, true);
					g.setColor(0xffcc33);
				}
				if (list == availableItems)
				{
					ItemData item = (ItemData) list.elementAt(index);
					// An item whose equipableIds holds the active member's id is greyed; the
					// confirm key refuses the same items.
					if (item.equipableIds != null)
					{
						for (int j = 0; j < item.equipableIds.length; j++)
						{
							if (item.equipableIds[j] == playerUnits[activeIndex].data.id)
							{
								g.setColor(0x666666);
								break;
							}
						}
					}
					icon.setFrame(item.iconFrame);
					icon.setPosition(menuX + 2 + col * 88, menuY + 1 + row * 19);
					icon.paint(g);
					g.drawString(item.name, menuX + icon.getWidth() + 3 + col * 88, menuY + row * 19, 20);
					int count = ((Integer) itemCounts.elementAt(index)).intValue();
					drawNumber(g, whiteSmallNumbers, count, (item.name.length() + 1) * charWidth + menuX + icon.getWidth() + col * 88,
							menuY + 5 + row * 19, -1, 24, true);
				}
				else
				{
					// Skills are read from the end of the list, matching cursor; one that costs
					// more MP than the member has is greyed.
					SkillData skill = (SkillData) list.elementAt(list.size() - 1 - index);
					icon.setFrame(skill.iconFrame);
					icon.setPosition(menuX + 2 + col * 88, menuY + 1 + row * 19);
					icon.paint(g);
					if (playerUnits[activeIndex].data.currentMp() < skill.mpCost)
					{
						g.setColor(0x666666);
					}
					g.drawString(skill.name, menuX + icon.getWidth() + 3 + col * 88, menuY + row * 19, 20);
					// The MP cost goes after the name, placed by name length times the larger of
					// charWidth and fontThreshold.
					if (charWidth > fontThreshold)
					{
						drawNumber(g, blueSmallNumbers, skill.mpCost, (skill.name.length() + 1) * charWidth + menuX + icon.getWidth() + col * 88,
								menuY + 5 + row * 19, -1, 24, true);
					}
					else
					{
						drawNumber(g, blueSmallNumbers, skill.mpCost, (skill.name.length() + 1) * fontThreshold + menuX + icon.getWidth() + col * 88,
								menuY + 5 + row * 19, -1, 24, true);
					}
				}
			}
			// Arrows appear when pages lie above or below the one shown.
			if (page > 0)
			{
				upDownSprite.setFrame(0);
				upDownSprite.setPosition(menuX + 82, menuY - 3);
				upDownSprite.paint(g);
			}
			if (page < pages - 1)
			{
				upDownSprite.setFrame(1);
				upDownSprite.setPosition(menuX + 82, TitleScreen.offsetY + 200 - upDownSprite.getHeight());
				upDownSprite.paint(g);
			}
		}
	}

	final void render()
	{
		// Paints back to front: background, units, menu icon, text, cursors, panel, status icons,
		// the open list, then during playback the effect, numbers, markers and fades. runGame
		// calls this before updateBattle, so each frame shows the state the previous frame left.
		drawTopBar(graphics);
		drawPlayerSprites();
		drawEnemySprites();
		drawMenuIcon();
		drawMessage(graphics);
		if (screenState == 1)
		{
			switch (menuState)
			{
				case 0:
					// In the menu the cursor marks the member being asked; during target choice it
					// is flipped over that member and upright over each target.
					drawCursor(playerUnits[activeIndex].sprite, false, 0, 5);
					break;
				case 1:
					drawCursor(playerUnits[activeIndex].sprite, true, 0, 5);
					switch (targetType)
					{
						case 1:
						case 3:
							drawCursor(playerUnits[targetIndex].sprite, false, -5, 5);
							break;
						case 2:
						case 4:
							for (int i = 0; i < playerCount; i++)
							{
								drawCursor(playerUnits[i].sprite, false, -5, 5);
							}
							break;
						case 5:
							drawCursor(enemyUnits[targetIndex].sprite, false, 0, 5);
							break;
						case 6:
							for (int i = 0; i < enemyCount; i++)
							{
								if (!isDead(enemyUnits[i]) && enemyUnits[i].sprite.visible)
								{
									drawCursor(enemyUnits[i].sprite, false, 0, 5);
								}
							}
							break;
						case 7:
							drawCursor(playerUnits[activeIndex].sprite, false, -5, 5);
							break;
						default:
							break;
					}
					break;
				case 2:
					drawCursor(playerUnits[activeIndex].sprite, false, 0, 5);
					break;
				case 3:
					drawCursor(playerUnits[activeIndex].sprite, false, 0, 5);
					break;
				default:
					break;
			}
		}
		// The panel highlights the member being asked, and nobody during playback.
		if (screenState != 2)
		{
			drawUnits(graphics, activeIndex);
		}
		else
		{
			drawUnits(graphics, -1);
		}
		drawStatusIcons();

		// A list draws only while nextMenuState names it and target choice is not open; the frames
		// and text are painted again so they sit on top of the units.
		switch (nextMenuState)
		{
			case 2:
				if (menuState != 1)
				{
					drawBattleFrames();
					drawMessage(graphics);
					if (skillList.size() > 0)
					{
						drawList(graphics, skillList, skillIconSprite, cursor, skillPage, skillsPerPage, skillPageCount, columns);
					}
				}
				updateMessage();
				break;
			case 3:
				if (menuState != 1)
				{
					drawBattleFrames();
					drawMessage(graphics);
					drawList(graphics, availableItems, itemIconSprite, itemListCursor, listScroll, itemsPerPage, pageCount, columns);
				}
				updateMessage();
				break;
			default:
				break;
		}

		if (screenState == 2)
		{
			if (actorSide == 0)
			{
				// Battle state 1 sets effectTimer to 1 and the next state 2 pass takes it to 0, so
				// the effect is played on exactly one frame per action, here with members first in
				// the actor array.
				if (effectTimer > 0)
				{
					EffectAnimation animation = EffectAnimation.load(effectId);
					Sprite2[] actors = new Sprite2[playerCount + enemyCount];
					for (int i = 0; i < playerCount; i++)
					{
						actors[i] = playerUnits[i].sprite;
						actors[i].setCenter(playerUnits[i].getX() + actors[i].width / 2, playerUnits[i].getY() + actors[i].height / 2);
						// turnOrder[turnIndex][1] is the acting unit's slot on its own side.
						if (i == turnOrder[turnIndex][1])
						{
							actors[i].acting = true;
						}
						else
						{
							actors[i].acting = false;
						}
						actors[i].targeted = false;
						actors[i].hit = false;
					}
					switch (targetType)
					{
						case 1:
						case 3:
						case 7:
							// Member targets are marked hit without a hit sprite.
							for (int i = 0; i < playerCount; i++)
							{
								if (i == currentUnit.targetIndex)
								{
									actors[i].targeted = true;
									actors[i].hit = true;
								}
							}
							for (int i = 0; i < enemyCount; i++)
							{
								actors[playerCount + i] = enemyUnits[i].sprite;
								actors[playerCount + i].setCenter(enemyUnits[i].getX() + actors[playerCount + i].width / 2,
										enemyUnits[i].getY() + actors[playerCount + i].height / 2);
								actors[playerCount + i].acting = false;
								actors[playerCount + i].targeted = false;
								actors[playerCount + i].hit = false;
							}
							break;
						case 2:
						case 4:
							for (int i = 0; i < playerCount; i++)
							{
								if (!isDead(playerUnits[i]))
								{
									actors[i].targeted = true;
									actors[i].hit = true;
								}
							}
							for (int i = 0; i < enemyCount; i++)
							{
								actors[playerCount + i] = enemyUnits[i].sprite;
								actors[playerCount + i].setCenter(enemyUnits[i].getX() + actors[playerCount + i].width / 2,
										enemyUnits[i].getY() + actors[playerCount + i].height / 2);
								actors[playerCount + i].acting = false;
								actors[playerCount + i].targeted = false;
								actors[playerCount + i].hit = false;
							}
							break;
						case 5:
							for (int i = 0; i < enemyCount; i++)
							{
								actors[playerCount + i] = enemyUnits[i].sprite;
								actors[playerCount + i].setCenter(enemyUnits[i].getX() + actors[playerCount + i].width / 2,
										enemyUnits[i].getY() + actors[playerCount + i].height / 2);
								actors[playerCount + i].acting = false;
								if (i == currentUnit.targetIndex)
								{
									actors[playerCount + i].targeted = true;
									if (actionFlags[0])
									{
										actors[playerCount + i].hit = true;
										// Each target that was hit gets its hit sprite. It takes
										// the skill's tint unless currentItem is set or
										// SpriteData.unbufferedSprites is on.
										Sprite2 hitSprite = Sprite2.loadDefault(enemyUnits[i].data.hitSpriteId);
										if (SpriteData.unbufferedSprites)
										{
											hitSprite.useBuffer = false;
										}
										else if (currentItem == null && currentSkill.hasTint)
										{
											hitSprite.setTint(currentSkill.tintColor);
											hitSprite.blend = true;
											hitSprite.blendMode = currentSkill.tintMode;
										}
										actors[playerCount + i].attach(hitSprite);
									}
									else
									{
										actors[playerCount + i].hit = false;
									}
								}
								else
								{
									actors[playerCount + i].targeted = false;
									actors[playerCount + i].hit = false;
								}
							}
							break;
						case 6:
							for (int i = 0; i < enemyCount; i++)
							{
								actors[playerCount + i] = enemyUnits[i].sprite;
								actors[playerCount + i].setCenter(enemyUnits[i].getX() + actors[playerCount + i].width / 2,
										enemyUnits[i].getY() + actors[playerCount + i].height / 2);
								actors[playerCount + i].acting = false;
								if (!isDead(enemyUnits[i]))
								{
									actors[playerCount + i].targeted = true;
									if (actionFlags[i])
									{
										actors[playerCount + i].hit = true;
										Sprite2 hitSprite = Sprite2.loadDefault(enemyUnits[i].data.hitSpriteId);
										if (SpriteData.unbufferedSprites)
										{
											hitSprite.useBuffer = false;
										}
										else if (!SpriteData.unbufferedSprites && currentItem == null && currentSkill.hasTint)
										{
											hitSprite.setTint(currentSkill.tintColor);
											hitSprite.blend = true;
											hitSprite.blendMode = currentSkill.tintMode;
										}
										actors[playerCount + i].attach(hitSprite);
									}
									else
									{
										actors[playerCount + i].hit = false;
									}
								}
								else
								{
									actors[playerCount + i].targeted = false;
									actors[playerCount + i].hit = false;
								}
							}
							break;
						default:
							break;
					}
					animation.setActors(actors);
					// The translation is reset to the origin before the effect plays.
					graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
					animation.play(RPGMIDlet.instance.display, graphics, this);
					System.gc();
				}
			}
			else if (actorSide == 1 && effectTimer > 0)
			{
				// Enemy actions put enemies first and members after them in the actor array.
				EffectAnimation animation = EffectAnimation.load(effectId);
				Sprite2[] actors = new Sprite2[enemyCount + playerCount];
				for (int i = 0; i < enemyCount; i++)
				{
					actors[i] = enemyUnits[i].sprite;
					actors[i].setCenter(enemyUnits[i].getX() + actors[i].width / 2, enemyUnits[i].getY() + actors[i].height / 2);
					if (i == turnOrder[turnIndex][1])
					{
						actors[i].acting = true;
					}
					else
					{
						actors[i].acting = false;
					}
					actors[i].targeted = false;
					actors[i].hit = false;
				}
				switch (targetType)
				{
					case 1:
						for (int i = 0; i < playerCount; i++)
						{
							actors[enemyCount + i] = playerUnits[i].sprite;
							actors[enemyCount + i].setCenter(playerUnits[i].getX() + actors[enemyCount + i].width / 2,
									playerUnits[i].getY() + actors[enemyCount + i].height / 2);
							actors[enemyCount + i].acting = false;
							if (i == currentUnit.targetIndex)
							{
								actors[enemyCount + i].targeted = true;
								// Members hit by an enemy get their hit sprite, tinted by the
								// skill unless sprites are unbuffered.
								if (actionFlags[0])
								{
									actors[enemyCount + i].hit = true;
									Sprite2 hitSprite = Sprite2.loadDefault(playerUnits[i].data.hitSpriteId);
									if (SpriteData.unbufferedSprites)
									{
										hitSprite.useBuffer = false;
									}
									else if (!SpriteData.unbufferedSprites && currentSkill.hasTint)
									{
										hitSprite.setTint(currentSkill.tintColor);
										hitSprite.blend = true;
										hitSprite.blendMode = currentSkill.tintMode;
									}
									actors[enemyCount + i].attach(hitSprite);
								}
								else
								{
									actors[enemyCount + i].hit = false;
								}
							}
							else
							{
								actors[enemyCount + i].targeted = false;
								actors[enemyCount + i].hit = false;
							}
						}
						break;
					case 2:
						for (int i = 0; i < playerCount; i++)
						{
							actors[enemyCount + i] = playerUnits[i].sprite;
							actors[enemyCount + i].setCenter(playerUnits[i].getX() + actors[enemyCount + i].width / 2,
									playerUnits[i].getY() + actors[enemyCount + i].height / 2);
							actors[enemyCount + i].acting = false;
							if (!isDead(playerUnits[i]))
							{
								actors[enemyCount + i].targeted = true;
								if (actionFlags[i])
								{
									actors[enemyCount + i].hit = true;
									Sprite2 hitSprite = Sprite2.loadDefault(playerUnits[i].data.hitSpriteId);
									if (SpriteData.unbufferedSprites)
									{
										hitSprite.useBuffer = false;
									}
									else if (!SpriteData.unbufferedSprites && currentSkill.hasTint)
									{
										hitSprite.setTint(currentSkill.tintColor);
										hitSprite.blend = true;
										hitSprite.blendMode = currentSkill.tintMode;
									}
									actors[enemyCount + i].attach(hitSprite);
								}
								else
								{
									actors[enemyCount + i].hit = false;
								}
							}
							else
							{
								actors[enemyCount + i].targeted = false;
								actors[enemyCount + i].hit = false;
							}
						}
						break;
					case 5:
					case 8:
						for (int i = 0; i < enemyCount; i++)
						{
							if (i == currentUnit.targetIndex)
							{
								actors[i].targeted = true;
								actors[i].hit = true;
							}
						}
						for (int i = 0; i < playerCount; i++)
						{
							actors[enemyCount + i] = playerUnits[i].sprite;
							actors[enemyCount + i].setCenter(playerUnits[i].getX() + actors[enemyCount + i].width / 2,
									playerUnits[i].getY() + actors[enemyCount + i].height / 2);
							actors[enemyCount + i].acting = false;
							actors[enemyCount + i].targeted = false;
							actors[enemyCount + i].hit = false;
						}
						break;
					case 6:
						for (int i = 0; i < enemyCount; i++)
						{
							if (!isDead(enemyUnits[i]))
							{
								actors[i].targeted = true;
								actors[i].hit = true;
							}
						}
						for (int i = 0; i < playerCount; i++)
						{
							actors[enemyCount + i] = playerUnits[i].sprite;
							actors[enemyCount + i].setCenter(playerUnits[i].getX() + actors[enemyCount + i].width / 2,
									playerUnits[i].getY() + actors[enemyCount + i].height / 2);
							actors[enemyCount + i].acting = false;
							actors[enemyCount + i].targeted = false;
							actors[enemyCount + i].hit = false;
						}
						break;
					default:
						break;
				}
				animation.setActors(actors);
				graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
				animation.play(RPGMIDlet.instance.display, graphics, this);
				System.gc();
			}

			// Numbers take their colour from the sign and switch to large digits on a critical;
			// each stored digit is drawn alone, ones digit rightmost, lifted by its wave offset
			// times 3.
			if (effectActive)
			{
				for (int i = 0; i < effectCount; i++)
				{
					if (showDamage[i])
					{
						int[] label = damageLabels[i];
						int[] digits = digitBuffer[i];
						Sprite numbers = null;
						if (label[0] >= 0)
						{
							numbers = whiteMediumNumbers;
						}
						else if (label[0] < 0)
						{
							numbers = greenMediumNumbers;
						}
						if (isCritical)
						{
							numbers = whiteLargeNumbers;
						}
						int[] offsets = getDigitOffsets(label[3], label[4]);
						if (offsets != null)
						{
							for (int j = label[3]; j >= 1; j--)
							{
								int width = numbers.getWidth() * j;
								drawNumber(graphics, numbers, digits[j], label[1] - width, label[2] - offsets[j - 1] * 3, 0, 24, true);
							}
						}
					}
					else
					{
						// A label that missed shows the miss image, lifted like a one-digit
						// number.
						int[] label = damageLabels[i];
						int[] offsets = getDigitOffsets(0, label[4]);
						if (offsets != null)
						{
							missSprite.setPosition(label[1] - missSprite.getWidth() / 2, label[2] - offsets[0] * 3);
							missSprite.paint(graphics);
						}
					}
				}
			}
			// Immune markers count down after the numbers, over the same label positions.
			if (markerPhase)
			{
				for (int i = 0; i < effectCount; i++)
				{
					if (showMiss[i])
					{
						int[] label = damageLabels[i];
						int[] offsets = getDigitOffsets(0, label[4]);
						if (offsets != null)
						{
							immuneSprite.setPosition(label[1] - immuneSprite.getWidth() / 2, label[2] - offsets[0] * 3);
							immuneSprite.paint(graphics);
						}
					}
				}
			}
			// defeated enemies fade out before they are hidden
			for (int i = 0; i < enemyCount; i++)
			{
				if (defeatedFlags[i])
				{
					enemyUnits[i].sprite.visible = true;
					if (SpriteData.unbufferedSprites)
					{
						enemyUnits[i].sprite.useBuffer = false;
					}
					else
					{
						enemyUnits[i].sprite.blend = true;
						// The alpha drops by 50 each frame while the colour stays white; from 255
						// it goes 205, 155, 105, 55 and 5, which fits koTimer's five ticks.
						int color = ((enemyUnits[i].sprite.tint >>> 24) - 50) << 24 | 0xffffff;
						enemyUnits[i].sprite.setTint(color);
					}
				}
			}
		}
	}

	public final void paintBattle(Graphics g)
	{
		// While a member acts, its portrait is highlighted through selectedIndex.
		drawMessage(g);
		if (actorSide == 0)
		{
			drawUnits(g, selectedIndex);
		}
		else
		{
			drawUnits(g, -1);
		}
		drawStatusIcons();
	}

	/**
	 * highlightIndex is the member whose portrait uses frame 0, the highlighted one; -1 highlights
	 * nobody. playerBarOffsets holds four values per member: hp frame x and y, then mp frame x and
	 * y. Member 0's bars fill towards the right end.
	 */
	public final void drawUnits(Graphics g, int highlightIndex)
	{
		for (int i = 0; i < playerCount; i++)
		{
			// Each unit updates before its portrait and bars are painted; every portrait but the
			// highlighted one uses frame 1.
			playerUnits[i].update();
			if (i != highlightIndex)
			{
				playerUnits[i].icon.setFrame(1);
			}
			else
			{
				playerUnits[highlightIndex].icon.setFrame(0);
			}
			playerUnits[i].icon.setPosition(backgroundSprite.getX() + Config.playerOffsets[i << 1],
					backgroundSprite.getY() + Config.playerOffsets[(i << 1) + 1]);
			playerUnits[i].icon.paint(g);

			// playerBarOffsets gives the HP and MP frame positions; the same frame sprite is moved
			// between them.
			barFrameSprite.setPosition(backgroundSprite.getX() + Config.playerBarOffsets[i << 2],
					backgroundSprite.getY() + Config.playerBarOffsets[(i << 2) + 1]);
			barFrameSprite.paint(g);
			if (i == 0)
			{
				drawUnitHp(g, i, false);
			}
			else
			{
				drawUnitHp(g, i, true);
			}

			barFrameSprite.setPosition(backgroundSprite.getX() + Config.playerBarOffsets[(i << 2) + 2],
					backgroundSprite.getY() + Config.playerBarOffsets[(i << 2) + 3]);
			barFrameSprite.paint(g);
			if (i == 0)
			{
				drawUnitMp(g, i, false);
			}
			else
			{
				drawUnitMp(g, i, true);
			}
		}
	}

	public final void drawPlayerSprites()
	{
		for (int i = 0; i < playerCount; i++)
		{
			// A member who cannot act keeps its current frame.
			if (canAct(playerUnits[i]))
			{
				playerUnits[i].sprite.advanceFrame();
			}
			playerUnits[i].sprite.paint(graphics);
		}
	}

	public final void drawTopBar(Graphics g)
	{
		backgroundSprite.paint(g);
		topBarSprite.paint(g);
	}

	public final void drawEnemySprites()
	{
		for (int i = 0; i < enemyCount; i++)
		{
			enemyUnits[i].sprite.paint(graphics);
			// Enemies always animate, stepping their frame after each paint.
			enemyUnits[i].sprite.advanceFrame();
		}
	}

	/*戰鬥畫面繪製 menu icon*/
	final void drawMenuIcon()
	{
		// On a sub-page the icon shows the page (1 skills, 2 items, 0 target choice after attack)
		// and the marker shows frame 1 on the chosen command; on the command list the icon follows
		// menuCursor.
		if (screenState == 1)
		{
			if (menuState != 0)
			{
				if (menuState == 2 || (menuState == 1 && lastMenuState == 2))
				{
					menuIconSprite.setFrame(1);
				}
				else if (menuState == 3 || (menuState == 1 && lastMenuState == 3))
				{
					menuIconSprite.setFrame(2);
				}
				else if (menuState == 1)
				{
					menuIconSprite.setFrame(0);
				}
				menuIconSprite.paint(graphics);
				menuSelectSprite.setFrame(1);
				menuSelectSprite.setPosition(backgroundSprite.getX() + Config.menuSelectOffsets[menuCursor << 1],
						backgroundSprite.getY() + Config.menuSelectOffsets[(menuCursor << 1) + 1]);
				menuSelectSprite.paint(graphics);
			}
			else
			{
				menuIconSprite.setFrame(menuCursor);
				menuIconSprite.paint(graphics);
				menuSelectSprite.setFrame(0);
				menuSelectSprite.setPosition(backgroundSprite.getX() + Config.menuSelectOffsets[menuCursor << 1],
						backgroundSprite.getY() + Config.menuSelectOffsets[(menuCursor << 1) + 1]);
				menuSelectSprite.paint(graphics);
			}
		}
	}

	final void updateBattle()
	{
		// Called once per frame after render; only the menu, playback and wipe-out phases have
		// work here.
		switch (screenState)
		{
			case 1:
				tickAnimation();
				break;
			case 2:
				tickAnimation();
				switch (battleState)
				{
					// pick the next unit in turn order and set up its action
					case 0:
						// turnOrder gives side and slot; selectedIndex follows member turns only.
						if (turnOrder[turnIndex][0] == 0)
						{
							selectedIndex = turnOrder[turnIndex][1];
							currentUnit = playerUnits[turnOrder[turnIndex][1]];
							actorSide = 0;
						}
						else if (turnOrder[turnIndex][0] == 1)
						{
							currentUnit = enemyUnits[turnOrder[turnIndex][1]];
							actorSide = 1;
						}
						// Sleep is checked again for units still active.
						if (currentUnit.isActive())
						{
							currentUnit.setCanAct(!StatusEffects.hasStatus(currentUnit.statuses, StatusEffects.SLEEP));
						}
						// A fallen or hidden unit goes straight to state 3, with no end-of-turn
						// effects.
						if (isDead(currentUnit) || !currentUnit.sprite.visible)
						{
							currentUnit.acted = false;
							battleState = 3;
							break;
						}
						// A unit that cannot act, or whose side sits out, goes to state 2. With
						// effectTimer already below 1 and nothing counting, that pass does only
						// the end-of-turn step, so its statuses still tick.
						if (!canAct(currentUnit) || (actorSide == 0 ? turnPhase == 2 : turnPhase == 1))
						{
							currentUnit.acted = false;
							battleState = 2;
							break;
						}
						currentUnit.acted = false;
						battleState = 1;
						// Basic attacks and skills read the skill's target code and effect.
						if (currentUnit.actionType == 1 || currentUnit.actionType == 0)
						{
							currentSkill = new SkillData(currentUnit.actionId);
							currentItem = null;
							targetType = currentSkill.targetType;
							effectId = currentSkill.effectId;
							switch (targetType)
							{
								case 1:
									//選定技能 攻擊單一對象
									while (isDead(playerUnits[currentUnit.targetIndex]))
									{
										// A single target moves forward, wrapping, to the next
										// living member; a target in slot 2 of 3 that has fallen
										// moves to slot 0.
										currentUnit.targetIndex = (currentUnit.targetIndex + 1) % playerCount;
									}
									break;
								case 5:
									while (isDead(enemyUnits[currentUnit.targetIndex]) || !enemyUnits[currentUnit.targetIndex].sprite.visible)
									{
										// A single enemy target moves on past fallen or hidden
										// enemies.
										currentUnit.targetIndex = (currentUnit.targetIndex + 1) % enemyCount;
									}
									break;
								default:
									break;
							}
						}
						else if (currentUnit.actionType == 2)
						{
							// Items use the item's target code and the user's item effect.
							currentItem = RPGMIDlet.instance.items.getItem(currentUnit.actionId);
							targetType = currentItem.targetType;
							effectId = currentUnit.data.itemEffectId;
							switch (targetType)
							{
								case 1:
									while (isDead(playerUnits[currentUnit.targetIndex]))
									{
										currentUnit.targetIndex = (currentUnit.targetIndex + 1) % playerCount;
									}
									break;
								case 5:
									while (isDead(enemyUnits[currentUnit.targetIndex]) || !enemyUnits[currentUnit.targetIndex].sprite.visible)
									{
										currentUnit.targetIndex = (currentUnit.targetIndex + 1) % enemyCount;
									}
									break;
								default:
									break;
							}
						}
						else if (currentUnit.actionType == 3)
						{
							// A member of type 3 took part in a party escape decided at round
							// start; its turn passes.
							if (actorSide == 0)
							{
								battleState = 2;
							}
							else if (actorSide == 1)
							{
								// an enemy tries to run away
								stateStartTime = System.currentTimeMillis();
								// One roll decides; a success starts the fade as a KO does, and
								// state 5 hides the sprite after the message.
								enemyEscaped = TargetSelector.escapeSucceeds(playerUnits, enemyUnits);
								battleState = 5;
								if (enemyEscaped)
								{
									message = currentUnit.data.name + TextStrings.escapeSucceededText();
									koTimer = 5;
									defeatedFlags[turnOrder[turnIndex][1]] = true;
									hasKo = true;
								}
								else
								{
									message = currentUnit.data.name + TextStrings.escapeFailedText();
								}
							}
						}
						else if (currentUnit.actionType == 5)
						{
							// Type 5 marks a member swapped in by event 19; it does nothing on its
							// turn.
							battleState = 2;
						}
						break;
					// pay the action's cost and start its effect
					case 1:
						if (currentUnit.actionType == 1)
						{
							// MP is lowered by the skill's cost and cannot go below 0.
							int newMp = currentUnit.data.currentMp() - currentSkill.mpCost;
							currentUnit.data.setCurrentMp(newMp < 0 ? 0 : newMp);
							if (turnOrder[turnIndex][0] == 0)
							{
								currentUnit.setPose((byte) BattleUnit.ACTING);
								nextMenuState = 0;
							}
						}
						else if (currentUnit.actionType == 2)
						{
							// Taking the item here keeps the net cost at one after the round-start
							// return.
							itemBag.removeItem(currentItem.id, 1);
						}
						try
						{
							effectTimer = 1;
						}
						catch (Exception e)
						{
							System.err.println("load effect err!!");
							e.printStackTrace();
						}
						for (byte i = 0; i < playerCount; i++)
						{
							// HP is saved so the panel keeps showing the old values until the turn
							// ends.
							startHp[i] = playerUnits[i].data.currentHp();
						}
						prepareEffects();
						effectActive = false;
						battleState = 2;
						break;
					// run the effect and damage displays until they finish
					case 2:
						// Flagged enemies are hidden once the fade's five frames are over.
						if (hasKo && --koTimer == 0)
						{
							for (int i = 0; i < defeatedFlags.length; i++)
							{
								if (defeatedFlags[i])
								{
									enemyUnits[i].sprite.visible = false;
								}
								defeatedFlags[i] = false;
							}
							hasKo = false;
						}
						// Marker phase: each label counts down again, and the phase ends when
						// every label reaches 0.
						if (markerPhase)
						{
							boolean isOver = true;
							for (int i = 0; i < effectCount; i++)
							{
								if (--damageLabels[i][4] > 0)
								{
									isOver = false;
								}
							}
							if (isOver)
							{
								effectCount = 0;
								nextMenuState = 0;
								markerPhase = false;
							}
						}
						if (effectActive)
						{
							boolean isOver = true;
							// Labels count down from 14, and one that reaches 0 is set back to 14
							// for the marker phase. When all are done the action is applied, or,
							// for end-of-turn damage, the unit is refreshed and an enemy that fell
							// starts its fade.
							for (int i = 0; i < effectCount; i++)
							{
								if (--damageLabels[i][4] > 0)
								{
									isOver = false;
								}
								else
								{
									damageLabels[i][4] = 14;
								}
							}
							if (isOver)
							{
								effectCount = 0;
								if (!currentUnit.acted)
								{
									applyEffects();
								}
								else
								{
									currentUnit.refresh();
									if (currentUnit.side() == 1 && isDead(currentUnit))
									{
										koTimer = 5;
										defeatedFlags[turnOrder[turnIndex][1]] = true;
										hasKo = true;
									}
								}
								effectActive = false;
								markerPhase = true;
							}
						}
						// Reaches 0 on the frame after the effect played: the numbers start, or
						// none show when the item's values or the skill's power are 0.
						if (--effectTimer == 0)
						{
							effectActive = true;
							if (currentUnit.actionType == 2)
							{
								if (currentItem.primaryValue == 0 && currentItem.secondaryValue == 0)
								{
									effectCount = 0;
								}
							}
							else if (currentSkill.power == 0)
							{
								effectCount = 0;
							}
							currentUnit.refresh();
							System.gc();
						}
						// The turn ends only when the effect, the numbers, the markers and any
						// fade have all finished.
						if (effectTimer < 0 && !effectActive && !hasKo && !markerPhase)
						{
							for (byte i = 0; i < playerCount; i++)
							{
								startHp[i] = playerUnits[i].data.currentHp();
							}
							// While skipTurn is set, each unit passes straight to the next one
							// with no win test, loss test or status tick. Victory is tested before
							// defeat, so if both sides fall to the same action the battle is won.
							// enemiesGone holds once no enemy sprite is visible, which covers
							// defeated enemies hidden after their fade and enemies that fled.
							if (skipTurn)
							{
								battleState = 3;
							}
							else if (enemiesGone())
							{
								setScreenState((byte) 3);
							}
							else if (playersDead())
							{
								setScreenState((byte) 4);
							}
							else if (!currentUnit.acted)
							{
								// status effects act once at the end of the unit's turn
								currentUnit.acted = true;
								BattleUnit unit = currentUnit;
								// A non-zero result from applyPoison restarts the effect phase
								// with a single label in slot 0. Because acted is already true,
								// the end of that phase refreshes the unit and checks its KO
								// instead of calling applyEffects. The next pass then takes the
								// else branch and moves to state 3.
								int damage = StatusEffects.applyPoison(unit);
								if (damage != 0)
								{
									effectActive = true;
									effectCount = 1;
									actionFlags[0] = true;
									showDamage[0] = true;
									isCritical = false;
									setDamageLabel(0, damage, unit.sprite, unit.side());
								}
								// Statuses tick with the round count; a unit with no damage is
								// refreshed here, a damaged one when its label ends.
								StatusEffects.tickStatuses(unit.statuses, roundCount);
								if (damage == 0)
								{
									unit.refresh();
								}
							}
							else
							{
								battleState = 3;
							}
						}
						break;
					// advance to the next unit, or finish the round
					case 3:
						// Once every row of turnOrder has had its turn the round ends. The menu
						// opens again unless autoBattle or skipTurn is set; in that case the next
						// round starts at once with the actions already stored.
						if (++turnIndex == combatantCount)
						{
							// roundCount counts finished rounds, including the opening pass.
							roundCount++;
							if (!autoBattle && !skipTurn)
							{
								setScreenState((byte) 1);
								turnPhase = 0;
								break;
							}
							setScreenState((byte) 2);
							break;
						}
						battleState = 4;
						break;
					// run the battle events that are due
					case 4:
						// Runs each ready event's ready actions once per pass.
						if (hasEvents)
						{
							for (int i = 0; i < events.size(); i++)
							{
								BattleEvent event = (BattleEvent) events.elementAt(i);
								if (event.isReady())
								{
									boolean hasNext = false;
									// After an action's handler runs its setDone(false) is called,
									// and the event is switched off when none of its actions
									// reports ready afterwards.
									for (int j = 0; j < event.actions.size(); j++)
									{
										EventAction act = (EventAction) event.actions.elementAt(j);
										if (act.isReady())
										{
											switch (act.type)
											{
												case 0:
													// Ends the battle from an event; the current frame
													// still finishes.
													act.owner.redrawPending = true;
													act.owner.endBattle();
													act.setDone(false);
													break;
												case 1:
													act.playSound();
													act.setDone(false);
													break;
												case 2:
													act.shakeScreen();
													act.setDone(false);
													break;
												case 3:
													act.flashScreen();
													act.setDone(false);
													break;
												case 4:
												{
													// Stat change on a party character found by id in
													// config.all; the change is amount, negated when
													// positive is false.
													Vector list = RPGMIDlet.instance.config.all;
													CharacterData data = null;
													for (int k = 0; k < list.size(); k++)
													{
														if (((CharacterData) list.elementAt(k)).id == act.charId)
														{
															data = (CharacterData) list.elementAt(k);
															break;
														}
													}
													if (data != null)
													{
														int delta;
														if (act.positive)
														{
															delta = act.amount;
														}
														else
														{
															delta = act.amount * -1;
														}
														switch (act.stat)
														{
															case 0:
																// Stat changes are clamped. The maximum HP stays in
																// 1..9999 for members here (1..99999 for enemies in
																// action 13); for example, -30 on a maximum of 20
																// gives 1.
																data.setMaxHp(Math.min(Math.max(delta + data.maxHp(), 1), 9999));
																break;
															case 1:
																delta += data.maxMp();
																// MP is kept in 1..9999 and the other stats in
																// 1..255.
																data.setMaxMp(Math.min(Math.max(delta, 1), 9999));
																break;
															case 2:
																delta += data.magic();
																data.setMagic(Math.min(Math.max(delta, 1), 255));
																break;
															case 3:
																delta += data.defense();
																data.setDefense(Math.min(Math.max(delta, 1), 255));
																break;
															case 4:
																delta += data.attack();
																data.setAttack(Math.min(Math.max(delta, 1), 255));
																break;
															case 5:
																data.setSpeed(Math.min(Math.max(delta + data.speed(), 1), 255));
																break;
															case 6:
																data.setLuck(Math.min(Math.max(delta + data.luck(), 1), 255));
																break;
															case 7:
																data.setWisdom(Math.min(Math.max(delta + data.wisdom(), 1), 255));
																break;
															default:
																break;
														}
													}
													act.setDone(false);
													break;
												}
												case 5:
												{
													// Status change on members, every one or the one
													// whose id matches; positive decides which of
													// applyEffect's two id lists receives itemId, each
													// at chance 100.
													BattleUnit[] targets = act.owner.playerUnits;
													if (act.allTargets)
													{
														for (int k = 0; k < targets.length; k++)
														{
															StatusEffects.applyEffect(targets[k], !act.positive ? new int[]{act.itemId} : null,
																	new byte[]{100}, act.positive ? new int[]{act.itemId} : null, new byte[]{100});
														}
													}
													else
													{
														for (int k = 0; k < targets.length; k++)
														{
															if (targets[k].data.id == act.charId)
															{
																StatusEffects.applyEffect(targets[k], !act.positive ? new int[]{act.itemId} : null,
																		new byte[]{100}, act.positive ? new int[]{act.itemId} : null, new byte[]{100});
															}
														}
													}
													act.setDone(false);
													break;
												}
												case 6:
													act.resetStatus();
													act.setDone(false);
													break;
												case 7:
													act.clearEffects();
													act.setDone(false);
													break;
												case 8:
													act.setCamera();
													act.setDone(false);
													break;
												case 9:
												{
													BattleUnit[] targets = act.owner.playerUnits;
													CharacterData data = null;
													for (int k = 0; k < targets.length; k++)
													{
														if (targets[k].data.id == act.charId)
														{
															data = targets[k].data;
														}
													}
													if (data != null)
													{
														// A member's pending drop item, when non-zero, goes
														// into the bag, and the pending drop is then
														// cleared.
														int[] drops = data.pendingDrop();
														if (drops[0] != 0)
														{
															act.owner.itemBag.addItem(drops[0], 1);
														}
														data.setPendingDrop(0, 0);
													}
													act.setDone(false);
													break;
												}
												case 10:
													act.startFade();
													act.setDone(false);
													break;
												case 11:
													act.endFade();
													act.setDone(false);
													break;
												case 12:
												{
													// Adds a skill id to a character's actions unless it
													// is already there, or removes the first match.
													CharacterData data = RPGMIDlet.instance.config.findById(act.charId);
													if (data != null)
													{
														Vector names = data.actionNames();
														if (act.positive)
														{
															boolean known = false;
															for (int k = 0; k < names.size(); k++)
															{
																if (((String) names.elementAt(k)).equals(act.skillId))
																{
																	known = true;
																	break;
																}
															}
															if (!known)
															{
																data.actionNames().addElement(act.skillId);
															}
														}
														else
														{
															for (int k = 0; k < names.size(); k++)
															{
																if (((String) names.elementAt(k)).equals(act.skillId))
																{
																	names.removeElementAt(k);
																	break;
																}
															}
														}
													}
													act.setDone(false);
													break;
												}
												case 13:
												{
													// Stat change on an enemy by slot, clamped as for
													// members but with a higher HP cap and evasion and
													// accuracy up to 9999.
													CharacterData data = act.owner.enemyUnits[act.index].data;
													if (data != null)
													{
														int delta;
														if (act.positive)
														{
															delta = act.amount;
														}
														else
														{
															delta = act.amount * -1;
														}
														switch (act.stat)
														{
															case 0:
																data.setMaxHp(Math.min(Math.max(delta + data.maxHp(), 1), 99999));
																break;
															case 1:
																delta += data.maxMp();
																data.setMaxMp(Math.min(Math.max(delta, 1), 9999));
																break;
															case 2:
																delta += data.magic();
																data.setMagic(Math.min(Math.max(delta, 1), 255));
																break;
															case 3:
																delta += data.defense();
																data.setDefense(Math.min(Math.max(delta, 1), 255));
																break;
															case 4:
																delta += data.attack();
																data.setAttack(Math.min(Math.max(delta, 1), 255));
																break;
															case 5:
																data.setSpeed(Math.min(Math.max(delta + data.speed(), 1), 255));
																break;
															case 6:
																data.setLuck(Math.min(Math.max(delta + data.luck(), 1), 255));
																break;
															case 7:
																data.setWisdom(Math.min(Math.max(delta + data.wisdom(), 1), 255));
																break;
															case 8:
																data.setEvasion(Math.min(Math.max(delta + data.evasion(), 1), 9999));
																break;
															case 9:
																data.setAccuracy(Math.min(Math.max(delta + data.accuracy(), 1), 9999));
																break;
															default:
																break;
														}
													}
													act.setDone(false);
													break;
												}
												case 15:
													act.runCommand();
													act.setDone(false);
													break;
												case 16:
												{
													BattleUnit[] targets = act.owner.enemyUnits;
													if (act.allTargets)
													{
														for (int k = 0; k < targets.length; k++)
														{
															StatusEffects.applyEffect(targets[k], !act.positive ? new int[]{act.itemId} : null,
																	new byte[]{100}, act.positive ? new int[]{act.itemId} : null, new byte[]{100});
														}
													}
													else
													{
														for (int k = 0; k < targets.length; k++)
														{
															if (k == act.index)
															{
																StatusEffects.applyEffect(targets[k], !act.positive ? new int[]{act.itemId} : null,
																		new byte[]{100}, act.positive ? new int[]{act.itemId} : null, new byte[]{100});
															}
														}
													}
													act.setDone(false);
													break;
												}
												case 17:
												{
													BattleUnit[] targets = act.owner.playerUnits;
													if (act.allTargets)
													{
														for (int k = 0; k < targets.length; k++)
														{
															// Full restore of members: statuses cleared and HP
															// and MP filled, then each is refreshed.
															targets[k].statuses.removeAllElements();
															targets[k].data.setCurrentHp(targets[k].maxHp());
															targets[k].data.setCurrentMp(targets[k].maxMp());
															targets[k].refresh();
														}
													}
													else
													{
														for (int k = 0; k < targets.length; k++)
														{
															if (targets[k].data.id == act.charId)
															{
																targets[k].statuses.removeAllElements();
																targets[k].data.setCurrentHp(targets[k].maxHp());
																targets[k].data.setCurrentMp(targets[k].maxMp());
																targets[k].refresh();
															}
														}
													}
													act.setDone(false);
													break;
												}
												case 18:
												{
													BattleUnit[] targets = act.owner.enemyUnits;
													if (act.allTargets)
													{
														for (int k = 0; k < targets.length; k++)
														{
															targets[k].statuses.removeAllElements();
															targets[k].data.setCurrentHp(targets[k].maxHp());
															targets[k].data.setCurrentMp(targets[k].maxMp());
															// Restored enemies are also made visible, so hidden
															// ones return to the fight and enemiesGone no longer
															// holds.
															targets[k].sprite.visible = true;
															targets[k].refresh();
														}
													}
													else
													{
														for (int k = 0; k < targets.length; k++)
														{
															if (k == act.index)
															{
																targets[k].statuses.removeAllElements();
																targets[k].data.setCurrentHp(targets[k].maxHp());
																targets[k].data.setCurrentMp(targets[k].maxMp());
																targets[k].sprite.visible = true;
																targets[k].refresh();
															}
														}
													}
													act.setDone(false);
													break;
												}
												case 19:
												{
													// replaces a party member by another character
													int index = 0;
													boolean found = false;
													// Finds the member by character id; the slot then
													// takes the new character's data and type 5, so it
													// does nothing until it is given a command.
													for (int k = 0; k < act.owner.playerUnits.length; k++)
													{
														if (act.owner.playerUnits[k].data.id == act.charId)
														{
															index = k;
															found = true;
															break;
														}
													}
													if (found)
													{
														act.owner.playerUnits[index].data = null;
														act.owner.playerUnits[index].sprite = null;
														act.owner.playerUnits[index].data = RPGMIDlet.instance.config.findById(act.newCharId);
														act.owner.playerUnits[index].actionType = 5;
														act.owner.playerUnits[index].refresh();
													}
													act.setDone(false);
													break;
												}
												case 20:
													act.startAnimation();
													act.setDone(false);
													break;
												case 21:
													act.stopAnimation();
													act.setDone(false);
													break;
												case 22:
													act.waitTurns();
													act.setDone(false);
													break;
												case 23:
													// Events 23 and 24 switch skipTurn on and off.
													act.owner.skipTurn = true;
													act.setDone(false);
													break;
												case 24:
													act.owner.skipTurn = false;
													act.setDone(false);
													break;
												default:
													break;
											}
										}
										hasNext |= act.isReady();
									}
									if (!hasNext)
									{
										event.active = false;
									}
								}
							}
							hasEvents = BattleEvent.hasActive(events);
							nextMenuState = 0;
						}
						// After events the next unit is chosen. On the opening pass (roundCount 0)
						// turnIndex is set to the last row, so state 3 ends the round at once,
						// counts it and opens the menu.
						battleState = 0;
						if (roundCount == 0)
						{
							turnIndex = combatantCount - 1;
							battleState = 3;
						}
						break;
					// show the escape result for a while
					case 5:
						// The escape message lasts 500 ms.
						now = System.currentTimeMillis();
						if (now - stateStartTime > 500L)
						{
							// Enemy escape: a fled enemy's sprite is hidden and the turn ends
							// through state 2.
							if (!escapeChosen)
							{
								if (enemyEscaped)
								{
									currentUnit.sprite.visible = false;
								}
								battleState = 2;
								break;
							}
							if (partyEscaped)
							{
								// Party escape: fallen members leave with 1 HP before the battle
								// ends.
								for (int i = 0; i < playerCount; i++)
								{
									if (isDead(playerUnits[i]))
									{
										playerUnits[i].data.setCurrentHp(1);
									}
								}
								endBattle();
								System.gc();
							}
							else
							{
								// Failed escape: the events run and the round plays with members
								// sitting out through turnPhase 2.
								battleState = 4;
								escapeChosen = false;
							}
						}
						break;
					default:
						break;
				}
				break;
			case 4:
				// The wipe-out screen ends after 40 frames.
				if (++idleTimer > 40)
				{
					endBattle();
					System.gc();
				}
				break;
			default:
				break;
		}
	}

	public final void runGame()
	{
		// load the battle step by step while the screen fades in
		while (screenState == 0)
		{
			// Each loading step is one pass of this loop, followed by clearScreen and a flush, so
			// the black bands grow as the steps go.
			switch (initStep)
			{
				case 0:
					try
					{
						// loadBattle gives back the info array, the background file and the music
						// file; info[0] is the enemy count, followed by id, x and y per enemy
						// relative to the background.
						Vector data = new BattleLoader().loadBattle(encounterId);
						int[] info = (int[]) data.elementAt(0);
						String bgFile = (String) data.elementAt(1);
						backgroundSprite = loadSprite(backgroundSprite, "", bgFile, 0, 0);
						backgroundSprite.setPosition((TitleScreen.screenWidth - backgroundSprite.getWidth()) / 2,
								(TitleScreen.screenHeight - backgroundSprite.getHeight()) / 2);
						bgmFile = (String) data.elementAt(2);
						enemyCount = info[0];
						enemyUnits = new BattleUnit[enemyCount];
						for (int i = 0; i < enemyCount; i++)
						{
							int id = info[i * 3 + 1];
							int x = info[i * 3 + 2] + backgroundSprite.getX();
							int y = info[i * 3 + 3] + backgroundSprite.getY();
							enemyUnits[i] = new BattleUnit();
							enemyUnits[i].setSide(1);
							enemyUnits[i].data = loadCharacter(id);
							enemyUnits[i].setX(x);
							enemyUnits[i].setY(y);
							enemyUnits[i].refresh();
						}
						// If any enemy starts more than 5 px left of the screen, every enemy moves
						// right 25 px once.
						for (int i = 0; i < enemyCount; i++)
						{
							if (enemyUnits[i].getX() + 5 < 0)
							{
								for (int j = 0; j < enemyCount; j++)
								{
									enemyUnits[j].setX(enemyUnits[j].getX() + 25);
									enemyUnits[j].sprite.setOffset(enemyUnits[j].getX(), enemyUnits[j].getY());
								}
								break;
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					initStep++;
					break;
				case 1:
					skipTurn = false;
					events = new BattleLoader().loadEvents(encounterId);
					hasEvents = BattleEvent.hasActive(events);
					initStep++;
					break;
				case 2:
				{
					// Members are taken from the party list when available; 1 to 3 members get
					// fixed positions, other counts get none.
					Vector characters = RPGMIDlet.instance.config.party;
					Vector availables = new Vector();
					playerCount = 0;
					for (int i = 0; i < characters.size(); i++)
					{
						CharacterData c = (CharacterData) characters.elementAt(i);
						if (c.isAvailable())
						{
							availables.addElement(c);
						}
					}
					playerCount = availables.size();
					menuX = Config.layout[0] + 3;
					menuY = Config.layout[1] + 4;
					int[] positions;
					switch (playerCount)
					{
						case 1:
							positions = new int[]{165, 88};
							break;
						case 2:
							positions = new int[]{165, 88, 187, 126};
							break;
						case 3:
							positions = new int[]{TitleScreen.screenWidth - 40, 15, TitleScreen.screenWidth - 65, 50, TitleScreen.screenWidth - 45, 100};
							break;
						default:
							positions = null;
							break;
					}
					playerPositions = positions;
					playerUnits = new BattleUnit[playerCount];
					for (int i = 0; i < playerCount; i++)
					{
						playerUnits[i] = new BattleUnit();
						playerUnits[i].data = (CharacterData) availables.elementAt(i);
						int[] frames = playerUnits[i].data.battleFrames();
						playerUnits[i].setSide(0);
						playerUnits[i].setX(playerPositions[i * 2] + backgroundSprite.getX());
						playerUnits[i].setY(playerPositions[i * 2 + 1] + backgroundSprite.getY());
						playerUnits[i].setStartFrame(frames[1]);
						playerUnits[i].icon = loadSprite(playerUnits[i].icon, "", playerUnits[i].data.portraitId, 41, 41);
						playerUnits[i].icon.setFrame(1);
						playerUnits[i].refresh();
					}
					// If any member's sprite runs past the right edge by more than 5 px, every
					// member moves left 30 px once.
					int i = 0;
					while (i < playerCount)
					{
						if (playerUnits[i].getX() + playerUnits[i].sprite.width <= TitleScreen.screenWidth + 5)
						{
							i++;
							continue;
						}
						for (int j = 0; j < playerCount; j++)
						{
							playerUnits[j].setX(playerUnits[j].getX() - 30);
							playerUnits[j].sprite.setOffset(playerUnits[j].getX(), playerUnits[j].getY());
						}
						break;
					}
					startHp = new int[playerCount];
					for (byte k = 0; k < playerCount; k++)
					{
						startHp[k] = playerUnits[k].data.currentHp();
					}
					initStep++;
					break;
				}
				case 3:
					combatantCount = playerCount + enemyCount;
					turnOrder = new int[combatantCount][3];
					// Per-target arrays are sized by the larger side, since label and flag slots
					// index either side.
					defeatedFlags = new boolean[playerCount >= enemyCount ? playerCount : enemyCount];
					actionFlags = new boolean[playerCount >= enemyCount ? playerCount : enemyCount];
					showDamage = new boolean[playerCount >= enemyCount ? playerCount : enemyCount];
					showMiss = new boolean[playerCount >= enemyCount ? playerCount : enemyCount];
					damageLabels = new int[playerCount >= enemyCount ? playerCount : enemyCount][5];
					digitBuffer = new int[playerCount >= enemyCount ? playerCount : enemyCount][8];
					roundCount = 0;
					frameTimer = 15;
					animFrame = 0;
					// setScreenState(0) builds the first turnOrder, so combatantCount and
					// turnOrder must be set just above.
					setScreenState((byte) 0);
					initStep++;
					break;
				case 4:
					menuIconSprite = loadSprite(menuIconSprite, "system/", "battle_menu_icon.png", 18, 16);
					menuIconSprite.setPosition(backgroundSprite.getX() + Config.menuIconOffset[0], backgroundSprite.getY() + Config.menuIconOffset[1]);
					menuSelectSprite = loadSprite(menuSelectSprite, "system/", "battle_menu_select.png", 13, 13);
					cursorSprite = loadSprite(cursorSprite, "system/", "battle_cursor.png", 15, 14);
					initStep++;
					break;
				case 5:
					redSmallNumbers = loadSprite(redSmallNumbers, "system/", "number_s_red.png", 7, 7);
					whiteSmallNumbers = loadSprite(whiteSmallNumbers, "system/", "number_s_white.png", 7, 7);
					blueSmallNumbers = loadSprite(blueSmallNumbers, "system/", "number_s_blue.png", 7, 7);
					greenMediumNumbers = loadSprite(greenMediumNumbers, "system/", "number_m_green.png", 7, 10);
					whiteMediumNumbers = loadSprite(whiteMediumNumbers, "system/", "number_m_white.png", 7, 10);
					whiteLargeNumbers = loadSprite(whiteLargeNumbers, "system/", "number_l_white.png", 9, 13);
					initStep++;
					break;
				case 6:
					missSprite = loadSprite(missSprite, "system/", "battle_miss.png", 0, 0);
					immuneSprite = loadSprite(immuneSprite, "system/", "battle_immune.png", 0, 0);
					barFrameSprite = loadSprite(barFrameSprite, "system/", "battle_hbar.png", 0, 0);
					hpBarSprite = loadSprite(hpBarSprite, "system/", "battle_hbar_hp.png", 0, 0);
					mpBarSprite = loadSprite(mpBarSprite, "system/", "battle_hbar_mp.png", 0, 0);
					initStep++;
					break;
				case 7:
					topBarSprite = loadSprite(topBarSprite, "system/", "battle_sys_top.png", 0, 0);
					topBarSprite.setPosition((TitleScreen.screenWidth - topBarSprite.getWidth()) / 2, 0);
					initStep++;
					break;
				case 8:
					stateIconSprite = loadSprite(stateIconSprite, "system/", "state_icon.png", 15, 20);
					itemIconSprite = loadSprite(itemIconSprite, "system/", "item_icon.png", 13, 13);
					skillIconSprite = loadSprite(skillIconSprite, "system/", "skill_icon.png", 13, 13);
					upDownSprite = loadSprite(upDownSprite, "system/", "info_updown.png", 15, 12);
					// Builds the translucent bar drawn behind the highlighted list entry.
					highlightPixels = filledArray(highlightWidth, highlightHeight, -2007556337);
					initStep++;
					break;
				case 9:
					availableItems = new Vector();
					itemCounts = new Vector();
					skillList = new Vector();
					selector = new TargetSelector();
					itemBag = RPGMIDlet.instance.items;
					initStep++;
					break;
				case 10:
					// The battle music loops until stopBgm.
					playBgm("/sound/", bgmFile, -1);
					// Starting the round leaves screenState at 2, which ends the loading loop;
					// initStep is not advanced here.
					setScreenState((byte) 2);
					break;
				default:
					break;
			}
			clearScreen();
			gameCanvas.flushGraphics();
		}
		System.gc();

		while (!finished)
		{
			try
			{
				switch (screenState)
				{
					case 1:
					case 2:
					case 3:
						render();
						break;
					case 4:
						// The first 8 wipe-out frames repaint the scene; after that only the
						// translucent overlay is stacked, every third frame.
						if (idleTimer <= 8)
						{
							render();
							break;
						}
						if (idleTimer % 3 == 0)
						{
							graphics.drawRGB(screenPixels, 0, TitleScreen.screenWidth, 0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight, true);
						}
						break;
					default:
						break;
				}
				// updateBattle runs after render, and the keys are read last.
				updateBattle();
				// Besides the key constants, the raw values -6 (confirm) and -7 or KEY_STAR (back)
				// are tested against this state.
				int keyStates = gameCanvas.getKeyStates();
				// Keys are read every frame but acted on only when more than 3 frames have passed
				// since the last handled key; any non-zero key state restarts the count. States
				// are compared for equality, so two keys held together match no branch.
				if (++inputRepeat > 3)
				{
					switch (screenState)
					{
						case 1:
							if (keyStates == GameCanvas.UP_PRESSED)
							{
								switch (menuState)
								{
									case 1:
										// Target choice: a single enemy cycles past fallen or
										// hidden ones, a single member cycles over every slot,
										// code 7 stays on the user, and group codes do not move.
										if (targetType == 5)
										{
											do
											{
												targetIndex--;
												if (targetIndex < 0)
												{
													targetIndex = enemyCount - 1;
												}
											}
											while (isDead(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.visible);
										}
										else if (targetType == 1 || targetType == 3)
										{
											if (--targetIndex < 0)
											{
												targetIndex = playerCount - 1;
											}
										}
										else if (targetType == 7)
										{
											targetIndex = activeIndex;
										}
										updateMessage();
										break;
									case 2:
										// With one column, both branches move back by one. Up and
										// down wrap around the list, while left and right stop at
										// its ends. skillPage is the page; for example, cursor 7 at
										// 5 per page is page 1.
										if (cursor > 0 && cursor % skillsPerPage == 0)
										{
											cursor--;
										}
										else
										{
											cursor -= columns;
										}
										if (cursor < 0)
										{
											cursor = skillCount - 1;
											skillPage = skillPageCount - 1;
										}
										else
										{
											skillPage = cursor / skillsPerPage;
										}
										scrollX = Config.layout[4] + Config.layout[6] / 3;
										break;
									case 3:
										// The item cursor moves back and wraps to the last entry
										// and page.
										itemListCursor -= columns;
										if (itemListCursor < 0)
										{
											itemListCursor = itemListSize - 1;
											listScroll = pageCount - 1;
										}
										else
										{
											listScroll = itemListCursor / itemsPerPage;
										}
										scrollX = Config.layout[4] + Config.layout[6] / 3;
										break;
									default:
										break;
								}
							}
							else if (keyStates == GameCanvas.DOWN_PRESSED)
							{
								switch (menuState)
								{
									case 1:
										if (targetType == 5)
										{
											do
											{
												targetIndex++;
												if (targetIndex > enemyCount - 1)
												{
													targetIndex = 0;
												}
											}
											while (isDead(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.visible);
										}
										else if (targetType == 1 || targetType == 3)
										{
											if (++targetIndex > playerCount - 1)
											{
												targetIndex = 0;
											}
										}
										else if (targetType == 7)
										{
											targetIndex = activeIndex;
										}
										updateMessage();
										break;
									case 2:
										if (cursor > 0 && (cursor + 1) % skillsPerPage == 0)
										{
											cursor++;
										}
										else
										{
											cursor += columns;
										}
										if (cursor > skillCount - 1)
										{
											cursor = 0;
											skillPage = 0;
										}
										else
										{
											skillPage = cursor / skillsPerPage;
										}
										scrollX = Config.layout[4] + Config.layout[6] / 3;
										break;
									case 3:
										itemListCursor += columns;
										if (itemListCursor > itemListSize - 1)
										{
											itemListCursor = 0;
											listScroll = 0;
										}
										else
										{
											listScroll = itemListCursor / itemsPerPage;
										}
										scrollX = Config.layout[4] + Config.layout[6] / 3;
										break;
									default:
										break;
								}
							}
							else if (keyStates == GameCanvas.LEFT_PRESSED)
							{
								switch (menuState)
								{
									case 0:
										// The command list wraps over five commands, and moving
										// drops a refused escape.
										menuCursor--;
										if (menuCursor < 0)
										{
											menuCursor = 4;
										}
										if (escapeChosen)
										{
											escapeChosen = false;
										}
										updateMessage();
										break;
									case 1:
										if (targetType == 5)
										{
											do
											{
												targetIndex--;
												if (targetIndex < 0)
												{
													targetIndex = enemyCount - 1;
												}
											}
											while (isDead(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.visible);
										}
										else if (targetType == 1 || targetType == 3)
										{
											if (--targetIndex < 0)
											{
												targetIndex = playerCount - 1;
											}
										}
										else if (targetType == 7)
										{
											targetIndex = activeIndex;
										}
										updateMessage();
										break;
									case 2:
										// Left and right stop at the ends of a list instead of
										// wrapping.
										cursor--;
										if (cursor < 0)
										{
											cursor = 0;
											skillPage = 0;
											break;
										}
										skillPage = cursor / skillsPerPage;
										break;
									case 3:
										itemListCursor--;
										if (itemListCursor < 0)
										{
											itemListCursor = 0;
											listScroll = 0;
											break;
										}
										listScroll = itemListCursor / itemsPerPage;
										break;
									default:
										break;
								}
							}
							else if (keyStates == GameCanvas.RIGHT_PRESSED)
							{
								switch (menuState)
								{
									case 0:
										menuCursor++;
										if (menuCursor > 4)
										{
											menuCursor = 0;
										}
										if (escapeChosen)
										{
											escapeChosen = false;
										}
										updateMessage();
										break;
									case 1:
										if (targetType == 5)
										{
											do
											{
												targetIndex++;
												if (targetIndex > enemyCount - 1)
												{
													targetIndex = 0;
												}
											}
											while (isDead(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.visible);
										}
										else if (targetType == 1 || targetType == 3)
										{
											if (++targetIndex > playerCount - 1)
											{
												targetIndex = 0;
											}
										}
										else if (targetType == 7)
										{
											targetIndex = activeIndex;
										}
										updateMessage();
										break;
									case 2:
										cursor++;
										if (cursor > skillCount - 1)
										{
											cursor = skillCount - 1;
											skillPage = skillPageCount - 1;
											break;
										}
										skillPage = cursor / skillsPerPage;
										break;
									case 3:
										itemListCursor++;
										if (itemListCursor > itemListSize - 1)
										{
											itemListCursor = itemListSize - 1;
											listScroll = pageCount - 1;
											break;
										}
										listScroll = itemListCursor / itemsPerPage;
										break;
									default:
										break;
								}
							}
							else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6)
							{
								// Kept so back from target choice returns to this page.
								lastMenuState = menuState;
								switch (menuState)
								{
									case 0:
										switch (menuCursor)
										{
											case 0:
												// Attack aims first at the lowest living visible
												// enemy, with code 5.
												targetIndex = 0;
												while (isDead(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.visible)
												{
													targetIndex++;
												}
												targetType = 5;
												menuState = 1;
												updateMessage();
												break;
											case 1:
											{
												menuState = 2;
												nextMenuState = 2;
												// The skill list is rebuilt from the member's action
												// ids each time it opens.
												CharacterData data = playerUnits[activeIndex].data;
												skillList.removeAllElements();
												int size = data.actionNames().size();
												for (int i = 0; i < size; i++)
												{
													SkillData skill = new SkillData(Integer.parseInt((String) data.actionNames().elementAt(i)));
													skillList.addElement(skill);
												}
												skillCount = skillList.size();
												// Pages round up, and an empty list counts as 1: 12
												// skills make 2 + 1 = 3.
												skillPageCount = skillList.size() > 0 ? skillList.size() / skillsPerPage : 1;
												if (skillList.size() % skillsPerPage != 0)
												{
													skillPageCount++;
												}
												skillPage = 0;
												cursor = 0;
												if (skillList.size() > 0)
												{
													updateMessage();
												}
												break;
											}
											case 2:
												menuState = 3;
												nextMenuState = 3;
												loadUsableItems();
												if (availableItems.size() > 0)
												{
													updateMessage();
												}
												break;
											case 3:
												// With escapeBarred the menu stays open and only the
												// message changes.
												escapeChosen = true;
												if (escapeBarred)
												{
													try
													{
														message = TextStrings.cannotEscapeText();
														break;
													}
													catch (Exception e)
													{
														e.printStackTrace();
														break;
													}
												}
												escapeChosen = true;
												// One roll decides for the whole party; items
												// already taken are returned, every member is set to
												// type 3 and the round starts.
												partyEscaped = TargetSelector.escapeSucceeds(playerUnits, enemyUnits);
												returnReservedItems();
												for (int i = 0; i < playerCount; i++)
												{
													playerUnits[i].actionType = 3;
												}
												setScreenState((byte) 2);
												break;
											case 4:
												// Every member repeats the default action on target
												// 0, and the menu is skipped between rounds until
												// the back key clears autoBattle. Battle state 0 moves
												// the target on when it has fallen.
												autoBattle = true;
												returnReservedItems();
												for (int i = 0; i < playerCount; i++)
												{
													playerUnits[i].actionType = 0;
													playerUnits[i].actionId = playerUnits[i].data.defaultAction();
													playerUnits[i].targetIndex = 0;
												}
												setScreenState((byte) 2);
												break;
											default:
												break;
										}
										break;
									case 1:
									{
										BattleUnit unit = playerUnits[activeIndex];
										// menuCursor 0, 1 or 2 is stored as the action type.
										unit.actionType = (byte) menuCursor;
										unit.targetIndex = targetIndex;
										// Checks: items for code 1 need a living member and for
										// code 3 a fallen one; skills add code 7, fixed to the
										// user. A refusal keeps target choice open, with
										// lastMenuState pointing back to the list.
										if (unit.actionType == 2)
										{
											if (currentItem.targetType == 1)
											{
												if (isDead(playerUnits[targetIndex]))
												{
													message = TextStrings.invalidTargetMessage();
													lastMenuState = 3;
													break;
												}
											}
											else if (currentItem.targetType == 3 && !isDead(playerUnits[targetIndex]))
											{
												message = TextStrings.invalidTargetMessage();
												lastMenuState = 3;
												break;
											}
										}
										else if (unit.actionType == 1)
										{
											if (currentSkill.targetType == 1)
											{
												if (isDead(playerUnits[targetIndex]))
												{
													message = TextStrings.invalidTargetMessage();
													lastMenuState = 2;
													break;
												}
											}
											else if (currentSkill.targetType == 3)
											{
												if (!isDead(playerUnits[targetIndex]))
												{
													message = TextStrings.invalidTargetMessage();
													lastMenuState = 2;
													break;
												}
											}
											else if (currentSkill.targetType == 7)
											{
												targetIndex = activeIndex;
												unit.targetIndex = targetIndex;
												if (isDead(playerUnits[targetIndex]))
												{
													message = TextStrings.invalidTargetMessage();
													lastMenuState = 2;
													break;
												}
											}
										}
										if (unit.actionType == 2)
										{
											// The item leaves the bag now so later members see the
											// new count; currentItem and currentSkill are cleared
											// once copied.
											itemBag.removeItem(currentItem.id, 1);
											unit.actionId = currentItem.id;
											currentItem = null;
										}
										else if (unit.actionType == 0)
										{
											unit.actionId = unit.data.defaultAction();
										}
										else if (unit.actionType == 1)
										{
											unit.actionId = currentSkill.id;
											currentSkill = null;
										}
										// Moves to the next member who can act; after the last
										// member the round starts and the loop is left through
										// break.
										do
										{
											menuState = 0;
											if (activeIndex == playerCount - 1)
											{
												setScreenState((byte) 2);
												break;
											}
											activeIndex++;
										}
										while (!canAct(playerUnits[activeIndex]) || isDead(playerUnits[activeIndex]));
										updateMessage();
										menuCursor = 0;
										nextMenuState = menuState;
										break;
									}
									case 2:
										if (skillList.size() > 0)
										{
											// The skill at cursor, read from the end of the list;
											// nothing more happens when MP is short.
											currentSkill = (SkillData) skillList.elementAt(skillList.size() - 1 - cursor);
											targetType = currentSkill.targetType;
											if (playerUnits[activeIndex].data.currentMp() >= currentSkill.mpCost)
											{
												targetIndex = 0;
												if (targetType == 5)
												{
													while (isDead(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.visible)
													{
														targetIndex++;
													}
												}
												menuState = 1;
												updateMessage();
											}
										}
										break;
									case 3:
										if (availableItems.size() > 0)
										{
											// Items whose equipableIds holds the member's id are
											// refused.
											ItemData candidate = (ItemData) availableItems.elementAt(itemListCursor);
											boolean usable = true;
											if (candidate.equipableIds != null)
											{
												for (int i = 0; i < candidate.equipableIds.length; i++)
												{
													if (candidate.equipableIds[i] == playerUnits[activeIndex].data.id)
													{
														usable = false;
														break;
													}
												}
											}
											if (usable)
											{
												currentItem = (ItemData) availableItems.elementAt(itemListCursor);
												targetType = currentItem.targetType;
												targetIndex = 0;
												if (targetType == 5)
												{
													while (isDead(enemyUnits[targetIndex]) || !enemyUnits[targetIndex].sprite.visible)
													{
														targetIndex++;
													}
												}
												menuState = 1;
												updateMessage();
												// The list hides during target choice; back sets it
												// again from lastMenuState.
												nextMenuState = 0;
											}
										}
										break;
									default:
										break;
								}
							}
							else if (keyStates == -7 || keyStates == Canvas.KEY_STAR)
							{
								switch (menuState)
								{
									case 0:
										// step back to the previous character that can act
										if (activeIndex > 0)
										{
											// Back looks for the previous member who can act; that
											// member's item is returned so choosing again does not
											// take a second one.
											int index = activeIndex;
											while (--index >= 0 && (!canAct(playerUnits[index]) || isDead(playerUnits[index])))
											{
											}
											if (index >= 0)
											{
												activeIndex = index;
												menuCursor = 0;
												// Stepping back leaves a refused escape, as left
												// and right do.
												escapeChosen = false;
												if (playerUnits[activeIndex].actionType == 2)
												{
													itemBag.addItem(RPGMIDlet.instance.items.getItem(playerUnits[activeIndex].actionId).id, 1);
												}
											}
										}
										updateMessage();
										break;
									case 1:
										/*從目標選單回行為選單*/
										menuState = lastMenuState;
										nextMenuState = menuState;
										updateMessage();
										break;
									case 2:
									case 3:
										/*從道具或魔法回行為選單*/
										menuState = 0;
										nextMenuState = menuState;
										updateMessage();
										break;
									default:
										break;
								}
							}
							break;
						case 2:
							// During playback back turns auto battle off, so the menu opens at the
							// round's end.
							if ((keyStates == -7 || keyStates == Canvas.KEY_STAR) && autoBattle)
							{
								autoBattle = false;
							}
							break;
						case 3:
							if (keyStates != 0)
							{
								// Any key moves to the next victory line; passing the last one
								// ends the battle.
								if (++messageIndex > messages.size() - 1)
								{
									endBattle();
									System.gc();
								}
								if (messageIndex == levelUpIndex)
								{
									playBgm("/sound/", "system_lvup.mid", 1);
								}
							}
							break;
						default:
							break;
					}
					if (keyStates != 0)
					{
						inputRepeat = 0;
					}
				}
				gameCanvas.flushGraphics();
				Thread.sleep(33L);
			}
			catch (Exception e)
			{
				// An exception is logged and the loop goes on with the next frame.
				System.err.println("run err!");
				e.printStackTrace();
			}
		}
	}

	final void endBattle()
	{
		// Fallen members leave the battle with 1 HP; the music then stops and the runGame loop
		// ends.
		for (int i = 0; i < playerCount; i++)
		{
			if (isDead(playerUnits[i]))
			{
				playerUnits[i].data.setCurrentHp(1);
			}
		}
		stopBgm();
		finished = true;
	}
}
