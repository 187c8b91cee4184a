package com.aldania.entry;

import com.aldania.player.SGPlayManager;

/**
 * The media engine's player entry: SGPlayManager, made for a player style (0: the default
 * decoder, the only one that the engine here has).
 */
public class SGEntry extends SGPlayManager {
	public SGEntry(int style) {
		super();
	}
}
