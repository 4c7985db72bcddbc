package unnamed;

import current.CharacterData;
import current.RPGMIDlet;

public final class TriggerEffect extends ScreenTransition {
	private int characterId;
	private int itemId;

	/**
	 * @param characterId id of the characters to affect
	 * @param itemId item applied to each matching character
	 */
	public TriggerEffect(int characterId, int itemId) {
		this.characterId = characterId;
		this.itemId = itemId;

		commandType = 47;
	}

	/**
	 * Every character whose id equals characterId gets itemId, so duplicate ids are all affected; if
	 * none match, nothing happens.
	 */
	final void applyToEntities() {
		int num = RPGMIDlet.instance.config.all.size();
		for (int i = 0; i < num; i++) {
			CharacterData entity = (CharacterData) RPGMIDlet.instance.config.all.elementAt(i);
			if (entity.id == characterId) {
				TitleMenu.applyEffect(itemId, entity);
			}
		}
	}
	
}
