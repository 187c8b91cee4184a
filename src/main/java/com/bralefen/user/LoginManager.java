/*
 * Holds fixed login settings: legacy mode off, new login on, and the default switch icon resource.
 */
package com.bralefen.user;

import com.bralefen.R;

public class LoginManager {

	static boolean enabled = true;

	public static boolean isLegacyMode() {
		return false;
	}

	public static boolean isNewLoginEnabled() {
		return true;
	}

	public static int getSwitchDefaultIcon() {
		return R.drawable.live_switch_default;
	}
}
