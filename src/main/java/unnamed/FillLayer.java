package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FillLayer extends ScreenTransition {

	private int mapId;
	private int mode;
	private boolean enabled;

	/**
	 * If reading fails, the fields keep their defaults: map 0, mode 0, disabled. fill then
	 * writes zeros into buffer 0.
	 */
	public FillLayer(DataInputStream stream) {
		this.commandType = 48;

		try {
			this.mapId = stream.readInt();
			this.mode = stream.readInt();
			this.enabled = stream.readBoolean();
		} catch (IOException error) {
			error.printStackTrace();
		}

	}

	/**
	 * Modes 0 to 3 select the single-bit values 1, 2, 4 and 8 when enabled. A disabled or unknown
	 * mode writes 0. Every byte of the map's switch buffer is overwritten.
	 */
	public final void fill() {
		int fillValue;
		switch (this.mode) {
			case 0 -> {
				if (this.enabled) {
					fillValue = 1;
				} else {
					fillValue = 0;
				}
			}

			case 1 -> {
				if (this.enabled) {
					fillValue = 2;
				} else {
					fillValue = 0;
				}
			}

			case 2 -> {
				if (this.enabled) {
					fillValue = 4;
				} else {
					fillValue = 0;
				}
			}

			case 3 -> {
				if (this.enabled) {
					fillValue = 8;
				} else {
					fillValue = 0;
				}
			}

			default -> fillValue = 0;
		}

		byte[] switchBytes = GameScreen.instance.gameData.getBuffer(this.mapId);

		for (int i = 0; i < switchBytes.length; ++i) {
			switchBytes[i] = (byte) fillValue;
		}

	}
}
