/*
 * Holds static constants and mutable static state for the bar feature: state codes, type strings,
 * level numbers, key strings with default levels, and the current effect paths and status. The
 * non-final fields are shared across the process and may be changed by any code.
 */
package com.bralefen.bar;

import android.os.Build;

public class BarConstant {

    /**
     * True on API 21 and above.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * State codes stored in barStatus, which starts at STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    /** 1 once a link has started in the bar. */
    public static int linkState;


    public static final String LIVE_TYPE = "barlive";
    public static final String LIVE_ROOM_TYPE = "live_bralefen_bar";

    public static final String DEFAULT_BAR_ID = "100001";
    /**
     * Values 0 to 3 match LEVEL_LOW through LEVEL_MAX below.
     */
    public static interface WineLevel{  //华酒等级
        int LEVEL_ZERO = 0;
        int LEVEL_ONE = 1;
        int LEVEL_TWO = 2;
        int LEVEL_THREE = 3;  //满级
    }

    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_MEDIUM = 1;
    public static final int LEVEL_HIGH = 2;
    public static final int LEVEL_MAX = 3;

    /**
     * Equals 3, the top level.
     */
    public static final int DEFAULT_LEVEL = LEVEL_MAX;
    /**
     * Not final, so it can be changed at runtime.
     */
    public static int MAX_BAR_COUNT = 76;

    /**
     * The effect and faceu settings each use three keys: the selection, its URL and its MD5.
     */
    public static final String EFFECT_KEY = "bar_select_effect";
    public static final String EFFECT_URL_KEY = "bar_select_effect_url";
    public static final String EFFECT_MD5_KEY = "bar_select_effect_md5";
    public static final String FACEU_KEY = "bar_select_faceu";
    public static final String FACEU_URL_KEY = "bar_select_faceu_url";
    public static final String FACEU_MD5_KEY = "bar_select_faceu_md5";

    /**
     * Null until some code assigns them.
     */
    public static String currentEffectPath;
    public static String currentFaceuPath;

    /**
     * Each key has a default level of 0.25F declared beside it.
     */
    public static final String NENFU_KEY = "bar_save_nenfu_key";
    public static final float NENFU_DEFAULT_LEVEL = 0.25F;
    public static final String BEAUTY_KEY = "bar_save_beauty_key";
    public static final float BEAUTY_DEFAULT_LEVEL = 0.25F;
    public static final String DAYAN_KEY = "bar_save_dayan_key";
    public static final float DAYAN_DEFAULT_LEVEL = 0.25F;
    public static final String SHOULIAN_KEY = "bar_save_shoulian_key";
    public static final float SHOULIAN_DEFAULT_LEVEL = 0.25F;

    public static final String MUTE_CHECKED_KEY = "bar_mute_checked";

    public static int barStatus = STATE_IDLE;
}
