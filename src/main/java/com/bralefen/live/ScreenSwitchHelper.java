/*
 * Declares the screen-mode contract: subclasses implement switchScreenMode, and ScreenSwitchChange
 * listeners hear mode changes, switches, orientation-lock changes and animated mode changes.
 */
package com.bralefen.live;

public abstract class ScreenSwitchHelper {
	public enum ScreenMode{
		Landscape,
		Portrait,
		none
	}
	public interface ScreenSwitchChange{
		public void onScreenModeChanged(ScreenMode mode);
		public void onScreenSwitched();
		public void onOrientationLockChanged(boolean lock,boolean isLandscape);
		public void onScreenModeChangedAnimated(final ScreenMode mode, boolean isAudienceAnchor);
	}
	public abstract void switchScreenMode(ScreenMode mode);
}
