package unnamed;

import current.CharacterData;
import current.RPGMIDlet;

public final class TriggerEffect extends ScreenTransition {
	private int world;
	private int worldImg;

	/**
	 * @param world id of the characters to affect
	 * @param worldImg value applied to each matching character
	 */
	public TriggerEffect(int world, int worldImg) {
		this.world = world;
		this.worldImg = worldImg;

		delay = 47;
	}

	/**
	 * Every character whose id equals world gets worldImg, so duplicate ids are all affected; if
	 * none match, nothing happens.
	 */
	final void applyToEntities() {
		int num = RPGMIDlet.instance.config.all.size();
		for (int i = 0; i < num; i++) {
			CharacterData entity = (CharacterData) RPGMIDlet.instance.config.all.elementAt(i);
			if (entity.id == world) {
				TitleMenu.applyEffect(worldImg, entity);
			}
		}
	}
	
}
