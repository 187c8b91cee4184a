/*
 * Integer codes for push message types, compared with BasePushMessage.mType; PushMsgTogether and
 * PushStatistic branch on several of them. The values are distinct but not in numeric order, and
 * two are negative. Code that ranges over types must not assume a contiguous or positive range,
 * and a new code must not reuse an existing value.
 */
package com.bralefen.push.core;

/**
 * Interface fields are implicitly public static final, so a class that implements PushState can
 * use these names without qualification.
 */
public interface PushState {
    public static final int PUSH_TYPE_WEB = 71;
    public static final int PUSH_TYPE_MATCH_CLOSE = 83;
    // 主播中签
    public static final int PUSH_TYPE_LOTTERY = 85;
    public static final int PUSH_TYPE_LOTTERY2 = 93;
    public static final int PUSH_TYPE_STAR_LOTTERY = 104;

    public static final int PUSH_TYPE_MATCHROUND_START = 117;
    public static final int PUSH_TYPE_MATCHROUND_END = 118;
    public static final int PUSH_TYPE_MATCHROUND_RESULT = 126;

    /**
     * -9999 breaks the 147–156 numbering of its neighbours, so range checks over the match-round
     * codes miss it.
     */
    public static final int PUSH_TYPE_MATCHROUND_APPLYRESULT = -9999;
    public static final int PUSH_TYPE_MATCHROUND_MANINFO = 147;

    public static final int PUSH_TYPE_MATCHROUND_APPLY = 150;

    public static final int PUSH_TYPE_MATCHROUND_BANNED = 151;

    public static final int PUSH_TYPE_MATCHROUND_RESTORE = 152;
    //赛车冠军赛初态
    public static final int PUSH_TYPE_MATCHROUND_PREPARE_KING = 156;

    //主播路演开始
    public static final int PUSH_TYPE_MANIFEST_START = 183;
    //主播路演结束
    public static final int PUSH_TYPE_MANIFEST_END = 178;

    //切换为点播
    public static final int PUSH_TYPE_SWITCHLIVE = 158;

    public static final int PUSH_TYPE_MIRROR = 163;
    public static final int PUSH_TYPE_164 = 164;
    // 新版点赞
    public static final int PUSH_TYPE_PRAISE_UPDATE = 172;
    //pk
    public static final int PUSH_TYPE_165 = 165;

    public static final int PUSH_TYPE_LINK = 166;
    public static final int PUSH_TYPE_170 = 170;
    public static final int PUSH_TYPE_169 = 169;
    public static final int PUSH_TYPE_168 = 168;
    public static final int PUSH_TYPE_167 = 167;
    public static final int PUSH_TYPE_162 = 162;
    /**
     * -1 is a real type code here, so code that switches on these values cannot also use -1 to
     * mean "no type".
     */
    public static final int PUSH_TYPE_NEG1 = -1;
    public static final int PUSH_TYPE_252 = 252;

    public static final int PUSH_TYPE_257 = 257;

    public static final int PUSH_TYPE_253 = 253;

    public static final int PUSH_TYPE_254 = 254;

    public static final int PUSH_TYPE_255 = 255;

    public static final  int PUSH_TYPE_256 = 256;
    public static final int PUSH_TYPE_260 = 260;

    public static final int PUSH_TYPE_261 = 261;

    public static final int PUSH_TYPE_262 = 262;

    public static final int PUSH_TYPE_265 = 265;

    public static final int PUSH_TYPE_269 = 269;

    public static final int PUSH_TYPE_271 = 271;

    public static final int PUSH_TYPE_304 = 304;

    public static final int PUSH_TYPE_309 = 309;

    public static final int PUSH_TYPE_310 = 310;

    public static final int PUSH_TYPE_311 = 311;

    public static final int PUSH_TYPE_173 = 173;
    public static final int PUSH_TYPE_175 = 175;
    public static final int PUSH_TYPE_201 = 201;

    public static final int PUSH_TYPE_213 = 213;

    public static final int PUSH_TYPE_219 = 219;

    public static final int PUSH_TYPE_301 = 301;
    public static final int PUSH_TYPE_302 = 302;
    public static final int PUSH_TYPE_303 = 303;
    //小助手推送
    public static final int PUSH_TYPE_226 = 226;
    public static final int PUSH_TYPE_227 = 227;
    public static final int PUSH_TYPE_228 = 228;
    public static final int PUSH_TYPE_229 = 229;
    public static final int PUSH_TYPE_231 = 231;

    public static final int PUSH_TYPE_232 = 232;

    public static final int PUSH_TYPE_233 = 233;

    public static final int PUSH_TYPE_234 = 234;
    public static final int PUSH_TYPE_251 = 251;

    public static final int PUSH_TYPE_235 = 235;

    public static final int PUSH_TYPE_237 = 237;
    public static final int PUSH_TYPE_239 = 239;

    public static final int PUSH_TYPE_238 = 238;

    public static final int PUSH_TYPE_246 = 246;
    public static final int PUSH_TYPE_247 = 247;
    public static final int PUSH_TYPE_248 = 248;
    public static final int PUSH_TYPE_250 = 250;

    /**
     * PushMsgTogether merges type 1 pushes as follow notices and gates them on the follow setting.
     */
    public static final int PUSH_TYPE_1 = 1;
    /**
     * 2 and 6 make PushStatistic.getTraceId use a PushLiveBean's live id as the trace id.
     */
    public static final int PUSH_TYPE_2 = 2;
    /**
     * Deprecated codes are still defined, so their values stay taken.
     */
    @Deprecated
    public static final int PUSH_TYPE_4 = 4;
    @Deprecated
    public static final int PUSH_TYPE_5 = 5;
    public static final int PUSH_TYPE_6 = 6;
    @Deprecated
    public static final int PUSH_TYPE_7 = 7;
    public static final int PUSH_TYPE_21 = 21;
    /**
     * 22 praise, 23 forward, 24 comment and 25 official messages are handled in PushMsgTogether;
     * 26 and 28 only pass its message-setting check.
     */
    public static final int PUSH_TYPE_22 = 22;
    public static final int PUSH_TYPE_23 = 23;
    public static final int PUSH_TYPE_24 = 24;
    public static final int PUSH_TYPE_25 = 25;
    public static final int PUSH_TYPE_26 = 26;
    public static final int PUSH_TYPE_27 = 27;
    public static final int PUSH_TYPE_28 = 28;
    public static final int PUSH_TYPE_32 = 32;
    public static final int PUSH_TYPE_36 = 36;
    public static final int PUSH_TYPE_39 = 39;
    public static final int PUSH_TYPE_44 = 44;

    public static final int PUSH_TYPE_45 = 45;
    public static final int PUSH_TYPE_52 = 52;
    public static final int PUSH_TYPE_60 = 60;
    public static final int PUSH_TYPE_63 = 63;
    public static final int PUSH_TYPE_67 = 67;
    public static final int PUSH_TYPE_75 = 75;
    public static final int PUSH_TYPE_70 = 70;
}
