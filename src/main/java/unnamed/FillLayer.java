package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FillLayer extends ScreenTransition {

	private int layer;
	private int mode;
	private boolean enabled;

	/**
	 * If reading fails, the fields keep their defaults: layer 0, mode 0, disabled. fill then
	 * writes zeros into buffer 0.
	 */
	public FillLayer(DataInputStream stream) {
		this.delay = 48;

		try {
			this.layer = stream.readInt();
			this.mode = stream.readInt();
			this.enabled = stream.readBoolean();
		} catch (IOException error) {
			error.printStackTrace();
		}

	}

	/**
	 * Modes 0 to 3 select the single-bit values 1, 2, 4 and 8 when enabled. A disabled or unknown
	 * mode writes 0. Every byte of the layer buffer is overwritten.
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

		byte[] layerData = GameScreen.instance.gameData.getBuffer(this.layer);

		for (int i = 0; i < layerData.length; ++i) {
			layerData[i] = (byte) fillValue;
		}

	}
}
