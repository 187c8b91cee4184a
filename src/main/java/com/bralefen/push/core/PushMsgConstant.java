/*
 * Loads the default, official, following and followee-live titles and texts from app resources
 * once, when the class is first used, so later resource changes do not update them.
 */
package com.bralefen.push.core;

import com.bralefen.R;
import com.bralefen.utils.StringUtilsLite;

/**
 *  推送相关的常量
 */

public class  PushMsgConstant {

    public static final String defaultTitle = StringUtilsLite.getAppString(R.string.eQ);
    public static final String defaultContent = StringUtilsLite.getAppString(R.string.nh);
    /** 官方消息默认title */
    public static final String officialTitle = StringUtilsLite.getAppString(R.string.eP);
    public static final String FOLLOWING_TITLE = StringUtilsLite.getAppString(R.string.push_following_title);
    public static final String FOLLOWEE_LIVE_TITLE = StringUtilsLite.getAppString(R.string.push_followee_live_title);

    /**
     * Fixed title that PushMsgTogether gives type 226 messages; a string literal, not a resource.
     */
    public static final String assistantTitle = "\u82b1\u5431\u5c0f\u52a9\u624b";
}
