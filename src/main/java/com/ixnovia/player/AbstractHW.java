package com.ixnovia.player;

import android.view.Surface;

/** A hardware transcoding control of the player: set up, its listener handed to the engine, an output surface, release. */
public abstract class AbstractHW {
	public abstract int init();

	public abstract int SethwListener();

	public abstract int setSurface(Surface surface);

	public abstract int release();
}
