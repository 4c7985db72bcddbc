/*
 * Moves an actor across the tile grid one tile at a time and, when one of the four direction flags
 * is set, carries an attached follower along on the neighbouring tile. Each moveX call starts a
 * step through the matching tryMoveX, which checks bounds and canEnter, reserves target tiles and
 * clears vacated ones in map.tiles. The call then keeps sliding both sprites by speed pixels per
 * call until the 20-pixel step counter runs out, recentring the view on every call. At step end
 * the grid position is committed and the follower is resnapped by syncFollower. Completed steps
 * feed startBattle, which compares them with a delay drawn by resetDelay to decide when to launch
 * an encounter.
 */
package unnamed;

public final class TileWalker extends Actor {

	/**
	 * Object carried beside the walker. It may be null, but every tryMoveX branch taken with a
	 * direction flag set reads follower.layout, so a flag may only be set while a follower is
	 * attached.
	 */
	EventStack follower;
	/**
	 * Number of completed steps that must be exceeded before startBattle may begin an encounter.
	 * It is redrawn by resetDelay.
	 */
	private int delay;
	/**
	 * Completed tile moves since the last resetDelay. It goes up once per finished step in each
	 * moveX.
	 */
	private int steps;
	/**
	 * syncFollower and each tryMoveX test these flags in the order up, down, left, right and act
	 * only on the first one set. The flag names the side of the walker the follower is kept on.
	 */
	public boolean goUp;
	public boolean goDown;
	public boolean goLeft;
	public boolean goRight;
	boolean confirmPressed = false;

	/**
	 * Draws the first encounter delay at once, so the map must already carry minDelay and
	 * delayRange.
	 */
	public TileWalker(MapState map, String imageName) {
		super(map, imageName);
		this.resetDelay();
	}

	// Places the follower on the tile next to this walker, on the side given by the direction flags.
	private void syncFollower() {
		// Reads the walker's committed row and column, so it must run after a step end has updated
		// them. With no flag set, the follower's position is left unchanged.
		if (goUp) {
			this.follower.layout.column = this.column;
			this.follower.layout.row = (byte) (this.row - 1);
		} else if (goDown) {
			this.follower.layout.column = this.column;
			this.follower.layout.row = (byte) (this.row + 1);
		} else if (goLeft) {
			this.follower.layout.column = (byte) (this.column - 1);
			this.follower.layout.row = this.row;
		} else if (goRight) {
			this.follower.layout.column = (byte) (this.column + 1);
			this.follower.layout.row = this.row;
		}
		// A pulled follower lands on the tile the walker has just cleared, so it claims it again.
		if (!this.follower.layout.free) {
			this.follower.layout.reserve(this.follower.layout.column, this.follower.layout.row);
		}
	}

	@Override
	public final boolean moveUp() {
		// Facing changes even when the step is refused.
		this.faceUp();

		// A step in progress continues without a new check; only a new step consults tryMoveUp,
		// which also resets speed from baseSpeed. The actor's free flag is passed as dryRun, and a
		// true value skips the canEnter test on the walker's own target.
		if (this.movingUp || this.tryMoveUp(this.free)) {
			this.move(0, -this.speed);
			if (this.follower != null) {
				this.follower.layout.move(0, -this.speed);
			}

			// With stepCounter starting at 20 and speed 4, the counter is tested at 20, 16, 12, 8
			// and 4. animateStep therefore fires at 16 and 8, twice per tile.
			if (this.stepCounter % 8 == 0 && this.playSteps) {
				this.animateStep();
			}

			this.stepCounter -= this.speed;
			// At zero or below the tile move ends: the old cell is cleared in map.tiles, row takes
			// nextRow, and then the follower is snapped back onto the grid from the new position.
			if (this.stepCounter <= 0) {
				++this.steps;
				this.map.tiles[this.row][this.column] = 0;
				this.row = this.nextRow;
				if (this.follower != null) {
					syncFollower();
				}

				// A swap under way finishes with this step, so both swap flags are dropped
				// together.
				if (this.swapping) {
					this.swapping = false;
					this.swapPending = false;
				}

				this.movingUp = false;
			}

			// Runs on every call during the step, not only at its end, so the view tracks the
			// sliding sprite.
			GameScreen.instance.centerVertical();
			return true;
		}

		return false;
	}

	@Override
	public final boolean tryMoveUp(boolean dryRun) {
		// nextRow is computed with a byte cast; from row 0 it becomes -1, which the bounds checks
		// below reject.
		this.speed = this.baseSpeed;
		this.nextRow = (byte) (this.row - 1);
		int checkRow;
		// The follower sits on the side being walked into, so the tile beyond it, nextRow - 1, is
		// checked and reserved. From row 5 that is row 3.
		if (this.goUp) {
			checkRow = this.nextRow - 1;
			if (checkRow < 0 || !this.follower.layout.free && !this.canEnter(this.column, checkRow)) {
				return false;
			} else {
				this.reserve(this.column, checkRow);
				if (!dryRun) {
					this.map.tiles[this.row][this.column] = 0;
				}

				this.movingUp = true;
				this.stepCounter = 20;
				return true;
			}
		} else if (this.goDown) {
			checkRow = this.row + 1;
			if (this.nextRow < 0 || !dryRun && !this.canEnter(this.column, this.nextRow)) {
				return false;
			} else {
				this.reserve(this.column, this.nextRow);
				if (!this.follower.layout.free) {
					this.map.tiles[checkRow][this.column] = 0;
				}

				this.movingUp = true;
				this.stepCounter = 20;
				return true;
			}
		} else if (this.goLeft) {
			checkRow = this.column - 1;
			if (this.nextRow < 0 || !dryRun && !this.canEnter(this.column, this.nextRow) || !this.follower.layout.free && !this.canEnter(checkRow, this.nextRow)) {
				return false;
			} else {
				this.reserve(this.column, this.nextRow);
				this.reserve(checkRow, this.nextRow);
				if (!dryRun) {
					this.map.tiles[this.row][this.column] = 0;
				}

				if (!this.follower.layout.free) {
					this.map.tiles[this.row][checkRow] = 0;
				}

				this.movingUp = true;
				this.stepCounter = 20;
				return true;
			}
		} else if (this.goRight) {
			checkRow = this.column + 1;
			if (this.nextRow < 0 || !dryRun && !this.canEnter(this.column, this.nextRow) || !this.follower.layout.free && !this.canEnter(checkRow, this.nextRow)) {
				return false;
			} else {
				this.reserve(this.column, this.nextRow);
				this.reserve(checkRow, this.nextRow);
				if (!dryRun) {
					this.map.tiles[this.row][this.column] = 0;
				}

				if (!this.follower.layout.free) {
					this.map.tiles[this.row][checkRow] = 0;
				}

				this.movingUp = true;
				this.stepCounter = 20;
				return true;
			}
		} else if (this.nextRow >= 0 && (dryRun || this.canEnter(this.column, this.nextRow))) {
			if (!dryRun) {
				this.reserve(this.column, this.nextRow);
			}

			this.movingUp = true;
			this.stepCounter = 20;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirrors moveUp with a positive vertical offset. The end-of-step clearing and follower resnap
	 * happen in the same order.
	 */
	@Override
	public final boolean moveDown() {
		this.faceDown();
		if (this.movingDown || this.tryMoveDown(this.free)) {
			this.move(0, this.speed);
			if (this.follower != null) {
				this.follower.layout.move(0, this.speed);
			}

			if (this.stepCounter % 8 == 0 && this.playSteps) {
				this.animateStep();
			}

			this.stepCounter -= this.speed;
			if (this.stepCounter <= 0) {
				++this.steps;
				this.map.tiles[this.row][this.column] = 0;
				this.row = this.nextRow;
				if (this.follower != null) {
					syncFollower();
				}

				if (this.swapping) {
					this.swapping = false;
					this.swapPending = false;
				}

				this.movingDown = false;
			}

			GameScreen.instance.centerVertical();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean tryMoveDown(boolean dryRun) {
		// Bounds are checked against map.height. From row height - 1, nextRow equals height and
		// every branch returns false.
		this.speed = this.baseSpeed;
		this.nextRow = (byte) (this.row + 1);
		int checkRow;
		if (this.goUp) {
			checkRow = this.row - 1;
			if (this.nextRow < this.map.height && (dryRun || this.canEnter(this.column, this.nextRow))) {
				this.reserve(this.column, this.nextRow);
				if (!this.follower.layout.free) {
					this.map.tiles[checkRow][this.column] = 0;
				}

				this.movingDown = true;
				this.stepCounter = 20;
				return true;
			} else {
				return false;
			}
		} else if (this.goDown) {
			// The follower is below and is pushed ahead, so the check moves to nextRow + 1. From
			// row 2 on a map of height 4 that is row 4, which is out of range, so the move fails.
			checkRow = this.nextRow + 1;
			if (checkRow < this.map.height && (this.follower.layout.free || this.canEnter(this.column, checkRow))) {
				this.reserve(this.column, checkRow);
				if (!dryRun) {
					this.map.tiles[this.row][this.column] = 0;
				}

				this.movingDown = true;
				this.stepCounter = 20;
				return true;
			} else {
				return false;
			}
		} else if (this.goLeft) {
			if (this.nextRow < this.map.height) {
				checkRow = this.column - 1;
				if ((dryRun || this.canEnter(this.column, this.nextRow)) && (this.follower.layout.free || this.canEnter(checkRow, this.nextRow))) {
					this.reserve(this.column, this.nextRow);
					this.reserve(checkRow, this.nextRow);
					if (!dryRun) {
						this.map.tiles[this.row][this.column] = 0;
					}

					if (!this.follower.layout.free) {
						this.map.tiles[this.row][checkRow] = 0;
					}

					this.movingDown = true;
					this.stepCounter = 20;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (this.goRight) {
			if (this.nextRow < this.map.height) {
				checkRow = this.column + 1;
				if ((dryRun || this.canEnter(this.column, this.nextRow)) && (this.follower.layout.free || this.canEnter(checkRow, this.nextRow))) {
					this.reserve(this.column, this.nextRow);
					this.reserve(checkRow, this.nextRow);
					if (!dryRun) {
						this.map.tiles[this.row][this.column] = 0;
					}

					if (!this.follower.layout.free) {
						this.map.tiles[this.row][checkRow] = 0;
					}

					this.movingDown = true;
					this.stepCounter = 20;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (this.nextRow < this.map.height && (dryRun || this.canEnter(this.column, this.nextRow))) {
			if (!dryRun) {
				this.reserve(this.column, this.nextRow);
			}

			this.movingDown = true;
			this.stepCounter = 20;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Horizontal counterpart of moveUp: it moves by -speed, commits column from nextColumn at step
	 * end and recentres horizontally.
	 */
	@Override
	public final boolean moveLeft() {
		this.faceLeft();
		if (this.movingLeft || this.tryMoveLeft(this.free)) {
			this.move(-this.speed, 0);
			if (this.follower != null) {
				this.follower.layout.move(-this.speed, 0);
			}

			if (this.stepCounter % 8 == 0 && this.playSteps) {
				this.animateStep();
			}

			this.stepCounter -= this.speed;
			if (this.stepCounter <= 0) {
				++this.steps;
				this.map.tiles[this.row][this.column] = 0;
				this.column = this.nextColumn;
				if (this.follower != null) {
					syncFollower();
				}

				if (this.swapping) {
					this.swapping = false;
					this.swapPending = false;
				}

				this.movingLeft = false;
			}

			GameScreen.instance.centerHorizontal();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean tryMoveLeft(boolean dryRun) {
		this.speed = this.baseSpeed;
		// nextColumn is column - 1 cast to byte; from column 0 it is -1 and is refused by the >= 0
		// checks.
		this.nextColumn = (byte) (this.column - 1);
		int checkRow;
		// With the follower above or below, both the walker's target and the tile beside it in the
		// follower's row must be enterable, unless the follower is free.
		if (this.goUp) {
			if (this.nextColumn >= 0) {
				checkRow = this.row - 1;
				if ((dryRun || this.canEnter(this.nextColumn, this.row)) && (this.follower.layout.free || this.canEnter(this.nextColumn, checkRow))) {
					this.reserve(this.nextColumn, this.row);
					this.reserve(this.nextColumn, checkRow);
					if (!dryRun) {
						this.map.tiles[this.row][this.column] = 0;
					}

					if (!this.follower.layout.free) {
						this.map.tiles[checkRow][this.column] = 0;
					}

					this.movingLeft = true;
					this.stepCounter = 20;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (this.goDown) {
			if (this.nextColumn >= 0) {
				checkRow = this.row + 1;
				if ((dryRun || this.canEnter(this.nextColumn, this.row)) && (this.follower.layout.free || this.canEnter(this.nextColumn, checkRow))) {
					this.reserve(this.nextColumn, this.row);
					this.reserve(this.nextColumn, checkRow);
					if (!dryRun) {
						this.map.tiles[this.row][this.column] = 0;
					}

					if (!this.follower.layout.free) {
						this.map.tiles[checkRow][this.column] = 0;
					}

					this.movingLeft = true;
					this.stepCounter = 20;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (this.goLeft) {
			// When pushing left, the tile two columns away, nextColumn - 1, is the one checked and
			// reserved. From column 1 it is -1, so the move fails.
			checkRow = this.nextColumn - 1;
			if (checkRow >= 0 && (this.follower.layout.free || this.canEnter(checkRow, this.row))) {
				this.reserve(checkRow, this.row);
				if (!dryRun) {
					this.map.tiles[this.row][this.column] = 0;
				}

				this.movingLeft = true;
				this.stepCounter = 20;
				return true;
			} else {
				return false;
			}
		} else if (this.goRight) {
			if (this.nextColumn >= 0) {
				checkRow = this.column + 1;
				if (!dryRun && !this.canEnter(this.nextColumn, this.row)) {
					return false;
				} else {
					this.reserve(this.nextColumn, this.row);
					if (!this.follower.layout.free) {
						this.map.tiles[this.row][checkRow] = 0;
					}

					this.movingLeft = true;
					this.stepCounter = 20;
					return true;
				}
			} else {
				return false;
			}
		} else if (this.nextColumn >= 0 && (dryRun || this.canEnter(this.nextColumn, this.row))) {
			if (!dryRun) {
				this.reserve(this.nextColumn, this.row);
			}

			this.movingLeft = true;
			this.stepCounter = 20;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirrors moveLeft with a positive horizontal offset.
	 */
	@Override
	public final boolean moveRight() {
		this.faceRight();
		if (this.movingRight || this.tryMoveRight(this.free)) {
			this.move(this.speed, 0);
			if (this.follower != null) {
				this.follower.layout.move(this.speed, 0);
			}

			if (this.stepCounter % 8 == 0 && this.playSteps) {
				this.animateStep();
			}

			this.stepCounter -= this.speed;
			if (this.stepCounter <= 0) {
				++this.steps;
				this.map.tiles[this.row][this.column] = 0;
				this.column = this.nextColumn;
				if (this.follower != null) {
					syncFollower();
				}

				if (this.swapping) {
					this.swapping = false;
					this.swapPending = false;
				}

				this.movingRight = false;
			}

			GameScreen.instance.centerHorizontal();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean tryMoveRight(boolean dryRun) {
		this.speed = this.baseSpeed;
		// The upper bound is map.width. From column width - 1, nextColumn equals width and all
		// branches return false.
		this.nextColumn = (byte) (this.column + 1);
		int checkRow;
		if (this.goUp) {
			if (this.nextColumn < this.map.width) {
				checkRow = this.row - 1;
				if ((dryRun || this.canEnter(this.nextColumn, this.row)) && (this.follower.layout.free || this.canEnter(this.nextColumn, checkRow))) {
					this.reserve(this.nextColumn, this.row);
					this.reserve(this.nextColumn, checkRow);
					if (!dryRun) {
						this.map.tiles[this.row][this.column] = 0;
					}

					if (!this.follower.layout.free) {
						this.map.tiles[checkRow][this.column] = 0;
					}

					this.movingRight = true;
					this.stepCounter = 20;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (this.goDown) {
			if (this.nextColumn < this.map.width) {
				checkRow = this.row + 1;
				if ((dryRun || this.canEnter(this.nextColumn, this.row)) && (this.follower.layout.free || this.canEnter(this.nextColumn, checkRow))) {
					this.reserve(this.nextColumn, this.row);
					this.reserve(this.nextColumn, checkRow);
					if (!this.follower.layout.free) {
						this.map.tiles[this.row][this.column] = 0;
					}

					if (!this.follower.layout.free) {
						this.map.tiles[checkRow][this.column] = 0;
					}

					this.movingRight = true;
					this.stepCounter = 20;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (this.goLeft) {
			checkRow = this.column - 1;
			if (this.nextColumn < this.map.width && (dryRun || this.canEnter(this.nextColumn, this.row))) {
				this.reserve(this.nextColumn, this.row);
				if (!this.follower.layout.free) {
					this.map.tiles[this.row][checkRow] = 0;
				}

				this.movingRight = true;
				this.stepCounter = 20;
				return true;
			} else {
				return false;
			}
		} else if (this.goRight) {
			// When pushing right, nextColumn + 1 is checked. A free follower skips the canEnter
			// test but not the bounds test.
			checkRow = this.nextColumn + 1;
			if (checkRow < this.map.width && (this.follower.layout.free || this.canEnter(checkRow, this.row))) {
				this.reserve(checkRow, this.row);
				if (!dryRun) {
					this.map.tiles[this.row][this.column] = 0;
				}

				this.movingRight = true;
				this.stepCounter = 20;
				return true;
			} else {
				return false;
			}
		} else if (this.nextColumn < this.map.width && (dryRun || this.canEnter(this.nextColumn, this.row))) {
			if (!dryRun) {
				this.reserve(this.nextColumn, this.row);
			}

			this.movingRight = true;
			this.stepCounter = 20;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Zeroes the step count and draws a new delay of minDelay plus nextInt() % delayRange. With
	 * minDelay 10, delayRange 6 and a draw of 15, the delay is 10 + 3 = 13.
	 */
	final void resetDelay() {
		this.steps = 0;
		// A zero range would make the remainder divide by zero, so that case uses minDelay alone.
		if (this.map.delayRange != 0) {
			this.delay = this.map.minDelay + random.nextInt() % this.map.delayRange;
		} else {
			this.delay = this.map.minDelay;
		}

	}

	// Starts an encounter once enough steps were taken on a map whose encounter flags allow it.
	public final void startBattle() {
		boolean unlocked = false;
		// Encounters are checked only between steps (stepCounter <= 0) and only on maps that list
		// encounter ids.
		if (SpriteData.encountersEnabled && this.stepCounter <= 0 && this.map.encounterIds != null && this.map.encounterIds.length > 0) {
			// Any one requirement is enough: an entry of -1 or a set game flag unlocks the
			// encounter list. An empty requiredFlags array leaves it locked.
			for (int j = 0; j < this.map.requiredFlags.length; ++j) {
				if (this.map.requiredFlags[j] == -1 || GameScreen.instance.gameData.flags[this.map.requiredFlags[j]]) {
					unlocked = true;
					break;
				}
			}

			// With delay 13, the encounter starts on the 14th completed step. resetDelay runs
			// first, so counting for the next encounter starts from zero.
			if (unlocked && this.steps > this.delay) {
				this.resetDelay();
				MapState.stopSound(false, 0);
				BattleScreen battle = new BattleScreen(GameScreen.instance.canvas, GameScreen.instance.graphics, this.map.encounterIds, this.map.encounterWeights, this.map.requiredFlags);
				battle.runGame();
				// redrawPending is read as the battle outcome: false leads to the game-over
				// screen, and true restores the saved map music.
				boolean result = battle.redrawPending;
				// The battle's static instance is cleared and a garbage collection is requested
				// before returning to the map.
				BattleScreen.instance = null;
				System.gc();
				if (!result) {
					GameScreen.instance.showGameOver();
				} else {
					MapState.playBgm("/sound/", MapState.savedBgm, -1);
				}

				// Image and sound caches are emptied after either outcome, so map resources are
				// loaded again on next use.
				GameScreen.instance.imageFiles.clear();
				MapState.sounds.clear();
			}
		}
	}
}
