/*
 * Loads push display texts from string resources once, when the class is first initialized, and
 * exposes them as constants.
 */
package com.bralefen.push;

import com.bralefen.R;
import com.bralefen.utils.StringUtilsLite;

public class PushMsgConstant {

	public static final String PUSH_NAME = StringUtilsLite.getString(R.string.bralefen_push_name);

	public static final String PUSH_REWARD_TEXT = StringUtilsLite.getString(R.string.push_offer_a_reward);

	public static final String OFFICIAL_NAME = StringUtilsLite.getString(R.string.bralefen_official);

}
