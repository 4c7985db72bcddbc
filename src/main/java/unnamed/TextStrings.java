/*
 * Supplies the game's fixed Traditional Chinese interface text as single strings, string arrays
 * for menus and multi-line notices, and char arrays for some messages, plus full-width digits and
 * a colour palette. Every method that returns an array builds a new one on each call, so a caller
 * may change it freely; the two static array fields are shared by all callers instead.
 * appInfoLines reads application properties from RPGMIDlet.instance, so that instance must exist
 * before it is called.
 */
package unnamed;

import current.RPGMIDlet;

public final class TextStrings {
	public static String invalidTargetMessage()
	{
		return "無效目標!!";
	}

	public static String insufficientLevelMessage()
	{
		return "等級不足無法裝備";
	}

	public static String useEquipmentHint()
	{
		return "請用裝備功能。";
	}

	public static String askUseOnWhomPrompt()
	{
		return "要對誰使用？";
	}

	public static String noneLabel()
	{
		return "無";
	}

	public static String unequipLabel()
	{
		return "卸下";
	}

	public static String oneLabel()
	{
		return "一";
	}

	public static String upgradeLabel()
	{
		return "升級";
	}

	public static String learnedLabel()
	{
		return "習得";
	}

	static String yesLabel()
	{
		return "是";
	}

	/**
	 * Codes 0 to 4 map to normal attack, skill, item, flee and auto attack; any other code falls
	 * through the switch and returns null.
	 */
	public static String actionTypeName(int type)
	{
		String s = null;

		switch(type) {
		case 0:
			s = "一般攻擊";
			break;
		case 1:
			s = "使用技能";
			break;
		case 2:
			s = "使用物品";
			break;
		case 3:
			s = "逃離戰鬥";
			break;
		case 4:
			s = "自動攻擊";
			break;
		}

		return s;
	}

	/**
	 * Shared array: a change made through this field is seen by every later reader.
	 */
	public static String[] mainMenuItems = {
			"開始冒險",
			"讀取進度",
			"系統設定",
			"更多遊戲",
			"離開冒險"
		};

	static char fullWidthZero = '０';

	/**
	 * Index d holds the full-width form of digit d, for example 7 gives '７'; index 10 is the
	 * ideographic space U+3000, a full-width blank.
	 */
	static char[] fullWidthDigits() {
		return new char[] {
				'０',
				'１',
				'２',
				'３',
				'４',
				'５',
				'６',
				'７',
				'８',
				'９',
				'\u3000',
			};
	}

	public static String[] loadSlotLabels = {
			"載入進度1",
			"載入進度2"
		};

	public static String[] saveSlotLabels = {
			"儲存進度1",
			"儲存進度2"
		};

	/**
	 * Seventeen 0xRRGGBB values without alpha, the form Graphics.setColor takes: index 0 is
	 * orange, 1 and 8 are yellow, all the rest are white.
	 */
	public static int[] colorPalette() {
		return new int[] {
				0xff9900,
				0xffff00,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffff00,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffffff,
				0xffffff
			};
	}

	/**
	 * Ten rows: the title at index 1, "v" plus MIDlet-Version at 2 and MIDlet-Description at 3,
	 * the others blank; getAppProperty returns null for an absent attribute, which makes index 2
	 * "vnull" and index 3 null.
	 */
	public static String[] appInfoLines() {
		return new String[] {
				"",
				"天卦伏魔錄4-深雪之城",
				"v" + RPGMIDlet.instance.getAppProperty("MIDlet-Version"),
				RPGMIDlet.instance.getAppProperty("MIDlet-Description"),
				"",
				"",
				"",
				"",
				"",
				""
			};
	}

	static String noLabel()
	{
		return "否";
	}

	static char[] currentItemsHint()
	{
		return "目前有/n項物品".toCharArray();
	}

	/**
	 * Role titles each followed by one or more name rows, with empty strings as blank separator
	 * rows; the year is written in full-width digits.
	 */
	public static String[] creditsLines() {
		return new String[] {
				"製作總監",
				"李大同",
				"",
				"製作副總監",
				"周小雨",
				"",
				"企劃監製",
				"孫立平",
				"",
				"主企劃",
				"錢永安",
				"",
				"戰鬥協力",
				"馬天行",
				"",
				"劇本協力",
				"高山",
				"",
				"技術、專案管理",
				"宋海星",
				"",
				"視覺設計",
				"許一舟、杜子安",
				"何方圓、姚遠山",
				"沈清風",
				"",
				"音樂",
				"江月白、田野青",
				"",
				"主程式",
				"董小川、曾定遠",
				"潘長河",
				"",
				"測試人員",
				"方曉晴、石玉蘭",
				"",
				"",
				"行銷",
				"鍾思遠、白水清",
				"范冬梅、古雲裳",
				"唐春生",
				"",
				"範例遊戲",
				"開發工作室",
				"２０１０",
				"版權所有"
			};
	}

	static String pressAnyKeyToExitPrompt()
	{
		return "請按任意鍵離開";
	}

	/**
	 * toCharArray gives a new array each call, as for the other char-array messages.
	 */
	static char[] noSuchItemText()
	{
		return "您目前沒有這項物品".toCharArray();
	}

	public static String[] keyGuideLines() {
		return new String[] {
				"按鍵說明",
				"手機導向鍵",
				"上  上移",
				"下  下移",
				"左  左移",
				"右  右移",
				"中  確定",
				"",
				"數字鍵部份",
				"２ 上移",
				"８ 下移",
				"４ 左移",
				"６ 右移",
				"５ 確定",
				"＊ 系統選單",
				"＊ 回上一步",
				"部份手機＊為７"
			};
	}

	static String sellConfirmPrompt()
	{
		return "是否要賣出";
	}

	static char[] tooManyItemsText()
	{
		return "您這項物品太多了".toCharArray();
	}

	static String versionInfoLabel()
	{
		return "版本說明";
	}

	/**
	 * The message is split by hand into rows of at most nine characters, breaking words mid-row.
	 */
	static String[] clearedStoryLines()
	{
		return new String[] {"恭喜您完成本回攻略", "第二章第七回已經結", "束。 ", "為接續第八回冒險，", "現在將為您保存破關", "記錄。"};
	}

	static String noRecordFileText()
	{
		return "記錄檔不存在，請開始一個新的遊戲";
	}

	static String buyConfirmPrompt()
	{
		return "是否要買入";
	}

	static char[] noMoneyText()
	{
		return "您沒有錢喔".toCharArray();
	}

	static String[] saveOverwriteLines()
	{
		return new String[] {"手機內已有破關記錄", "是否將舊記錄覆蓋？"};
	}

	static String pressAnyKeyToQuitPrompt()
	{
		return "請按任意鍵離開遊戲";
	}

	static String[] saveSavedLines()
	{
		return new String[] {"破關記錄已保存！"};
	}

	static String musicLabel()
	{
		return "音樂";
	}

	static String[] gameWarningLines()
	{
		return new String[] {"請注意：在進入第八", "回之前，請勿刪除本", "遊戲，否則進度無法", "保存至下一回。！"};
	}

	static String volumeLabel()
	{
		return "音量大小";
	}

	static String[] saveNotReplacedLines()
	{
		return new String[] {"舊記錄未被覆蓋，破", "關記錄將維持原來狀", "態。"};
	}

	static String controlsLabel()
	{
		return "操作說明";
	}

	static String[] memoryFullText()
	{
		return new String[] {"記憶空間不足"};
	}

	static String creatorLabel()
	{
		return "製作人員";
	}

	/**
	 * The entries repeat the texts of musicLabel, volumeLabel, controlsLabel, creatorLabel,
	 * versionInfoLabel and exitGameLabel as separate literals, so editing one copy leaves the
	 * other unchanged.
	 */
	public static String[] systemMenuItems() {
		return new String[] {
				"音樂",
				"音量大小",
				"操作說明",
				"製作人員",
				"版本說明",
				"儲存進度",
				"離開遊戲"
			};
	}

	static String returnToMenuLabel()
	{
		return "回主選單";
	}

	static String exitGameLabel()
	{
		return "離開遊戲";
	}

	/**
	 * The prefixes end in a space or colon so a number or name can be appended directly.
	 */
	public static String wipedOutText() { return "全滅！"; }
	public static String battleWonText() { return "戰鬥勝利！"; }
	public static String obtainedPrefix() { return "獲得 "; }
	public static String expPrefix() { return "經驗值 "; }
	public static String goldPrefix() { return "金幣 "; }
	public static String targetPrefix() { return "目標 :"; }
	public static String allAlliesLabel() { return "我方全體"; }
	public static String allEnemiesLabel() { return "敵方全體"; }
	public static String criticalHitText() { return "會心一擊"; }
	public static String escapeFailedText() { return "逃跑失敗"; }
	public static String escapeSucceededText() { return "逃跑成功"; }
	public static String cannotEscapeText() { return "無法逃跑"; }

	public static String[] weaponPriorityLabels() {
		return new String[] {
				"武器優先",
				"頭部優先",
				"身體優先",
				"飾品優先",
				"戒指優先",
				"道具優先"
			};
	}

	/**
	 * Each label ends in '+', ready for the bonus amount to follow.
	 */
	public static String[] statBonusLabels() {
		return new String[] {
				"體力最大值+",
				"法力最大值+",
				"力量+",
				"體質+",
				"敏捷+",
				"智慧+",
				"命中+",
				"迴避+",
				"術攻+"
			};
	}
}
