/*
 * Declares a flat catalogue of static String keys, most in snake_case such as home_tab_click, for
 * events reported from the app. Alongside them sit a few parameter keys, three patterns with a %s
 * slot, three int message-state codes and three nested enums. There are no methods, so there is no
 * call order or control flow: callers only read these fields. Fields marked final are compile-time
 * constants, and the compiler copies each one into every class that reads it, so a changed value
 * takes effect there only after those classes are recompiled. Fields without final are ordinary
 * static variables, read at run time and open to assignment by any code that can see them.
 */
package com.bralefen.statistics;

/**
 * The class has only static members and declares no constructor, so Java supplies a public
 * no-argument one. An instance would carry no state, and because the class is final it cannot be
 * extended to add any. Callers read fields as Events.NAME.
 */
public final class Events {
    /**
     * Not final, so this field, and every other public static String here without final, is an
     * ordinary variable rather than a constant expression. It is read at run time and cannot serve
     * as a case label in a switch. Any class may assign it a new value, which all later readers
     * then see.
     */
    public static String CHANNEL_TAB_SHOW = "channel_tab_show";
    public static String CHANNEL_DETAIL_CLICK = "channel_detail_click";
    public static String CHANNEL_LIST_ITEM_CLICK = "channel_list_item_click";
    public static String CHANNEL_MORE_CLICK = "channel_more_click";
    public static String RECOMMEND_TAB_SHOW = "recommend_tab_show";
    public static String RECOMMEND_DETAIL_CLICK = "recommend_detail_click";
    public static String HOT_TAB_SHOW = "hot_tab_show";
    /**
     * Declared final among non-final neighbours, so unlike CHANNEL_TAB_SHOW or HOT_TAB_SHOW it is
     * a compile-time constant. A switch over an event string may use it as a case label, and its
     * literal is copied into each class that reads it.
     */
    public static final String ME_TAB_SHOW = "me_tab_show";
    public static String LASTEST_TAB_SHOW = "lastest_tab_show";
    public static String HOME_RANKING_CLICK = "home_ranking_click";

    public static String HOT_SWITCH_SHOW = "hot_switch_show";
    /**
     * The value does not repeat the constant name: HOT_SWITCH_ONE_COLUMN carries
     * live_click_bigpic_event and HOT_SWITCH_TWO_COLUMN carries live_click_smallpic_event.
     * Searches of reported data must use these strings, not the Java names.
     */
    public static String HOT_SWITCH_ONE_COLUMN = "live_click_bigpic_event";
    public static String HOT_SWITCH_TWO_COLUMN = "live_click_smallpic_event";

    public static final String ACTION_BAR_DISPLAY = "action_bar_display";
    public static final String ACTION_BAR_CLICK = "action_bar_click";

    public static String SHARE_COPY_LINK = "share_copy_link";
    /**
     * The value has sharep where the name has SHARE, so the string reported is sharep_forward. The
     * name and the key are not interchangeable when matching data.
     */
    public static String SHARE_FORWARD = "sharep_forward";
    public static final String SEND_PIC_CANCEL = "send_pic_cancel";
    public static final String DETAIL_TOP_SHARE_EVENT = "detail_top_share_event";
    public static final String DETAIL_BOTTOM_SHARE_EVENT = "detail_bottom_share_event";
    public static final String CLICK_NO_LIVE_HINT = "click_no_live_hint";
    public static final String CLICK_TODAY_USER_HINT = "click_today_user_hint";
    public static String VIDEO_OVER_SHARE = "video_over_share";
    public static final String PUBLICROOM_SEARCH_CLICK = "publicroom_search_click";
    public static final String PUBLICROOM_SEARCH_CLICK_MORE = "publicroom_search_click_more";
    public static final String PUBLICROOM_LINKWINDOW = "publicroom_linkwindow";
    /**
     * The value speaks of a pull stream failure in a live room, while the name says publish stream
     * error. Whatever the name suggests, the key sent is the literal on the right.
     */
    public static final String PROOM_PUBLISH_STREAM_ERROR_TAG = "pelmevio_liveroom_pull_stream_failed";
    /**
     * These three values differ in wording from their names: COLLECT maps to
     * public_house_collection, CANALE_COLLECT to public_house_cancel_collection and QUANMAI to
     * public_house_whole_wheat_gift. Each name must be looked up together with its value.
     */
    public static final String PROOM_COLLECT_TAG = "public_house_collection";
    public static final String PROOM_CANALE_COLLECT_TAG = "public_house_cancel_collection";
    public static final String PROOM_QUANMAI_TAG = "public_house_whole_wheat_gift";
    /**
     * This is a separate key from LIVING_WATCH_TIME_EVENT and REPLAY_WATCH_TIME_EVENT below. The
     * three watch-time strings share only the watch_time_event ending, so reporting one never
     * counts toward another.
     */
    public static final String PROOM_WATCH_TIME_EVENT = "proom_watch_time_event";
    public static String PUBLICROOM_GIFT = "publicroom_gift";
    public static final String PUBLICROOM_MORE = "publicroom_more";
    public static String PUBLICROOM_MICLIST = "publicroom_miclist";

    public static final String ONE_SHARE_DIALOG_DISPLAY = "one_share_dialog_display";
    public static final String ONE_SHARE_DIALOG_CLICK = "one_share_dialog_click";

    /**
     * Not final. ALLIANCE_WAKEUP further down shares the alliance_ prefix but is final, so only
     * this one can be reassigned at run time.
     */
    public static String ALLIANCE_COUNT = "alliance_count";

    public static final String PULL_REFRESH_EVENT = "pull_refresh_event";
    public static final String SLIDE_CHANGE_ROOM = "slide_change_room";

    public static final String NET_ERROR_EVENT = "net_error_event";
    /**
     * Together with the enter and exit keys on the next two lines, this forms a living_watch_
     * group, and the replay_watch_ lines repeat the same three-part shape. All six strings are
     * distinct, so time, enter and exit are counted separately for live and for replay.
     */
    public static final String LIVING_WATCH_TIME_EVENT = "living_watch_time_event";
    public static final String LIVING_WATCH_ENTER_EVENT = "living_watch_enter_event";
    public static final String LIVING_WATCH_EXIT_EVENT = "living_watch_exit_event";
    /**
     * The name spells SUCESS, but the value spells success and adds _event. That makes it a
     * different key from LIVE_PLAY_SUCCESS further down, whose value is live_play_success.
     */
    public static final String LIVE_PLAY_SUCESS_EVENT = "live_play_success_event";
    public static final String REPLAY_WATCH_TIME_EVENT = "replay_watch_time_event";
    public static final String REPLAY_WATCH_ENTER_EVENT = "replay_watch_enter_event";
    public static final String REPLAY_WATCH_EXIT_EVENT = "replay_watch_exit_event";
    public static final String REPLAY_SUCESS_EVENT = "replay_success_event";
    public static final String BIG_SET_CLICK = "big_set_click";//大画面设置打开
    public static final String SMALL_SET_CLICK = "small_set_click";//小画面设置打开

    /**
     * The value starts with short_video_ rather than following the name, matching the short_video_
     * keys that come next.
     */
    public static final String OPEN_LOCAL_RECORD_VIDEO_FROM = "short_video_main_entrance_click";

    public static final String LOCAL_RECORD_EFFECT_CLICK = "short_video_special_clicked";  //本地拍摄--录制页面，特效文件点击
    public static final String LOCAL_RECORD_VIDEO_CLICK_BEAUTY_BUTTON = "short_video_soften_clicked";  //本地拍摄--录制页面，美颜按钮点击
    public static final String LOCAL_RECORD_VIDEO_FESTIVAL_CLICK = "short_video_festival_clicked";  //本地拍摄--录制页面，主题按钮点击
    public static final String LOCAL_RECORD_VIDEO_STAR_CLICK = "short_video_star_clicked";//本地拍摄--录制页面，颜值按钮点击
    public static final String LOCAL_RECORD_VIDEO_CLICK_GIFT_BUTTON = "short_video_gift_clicked";//本地拍摄--录制页面，礼物框按钮点击
    public static final String LOCAL_RECORD_VIDEO_CLICK_FACEU_BUTTON = "short_video_faceu_clicked";//本地拍摄--录制页面，手残按钮点击
    public static final String LOCAL_RECORD_VIDEO_PREVIEW_SAVE_CLICK = "short_video_save_clicked";//本地拍摄--预览页面，草稿按钮点击

    public static final String VIDEO_TIME = "video_time";  //时长
    public static final String LOCAL_RECORD_VIDEO_ONE_KEY_BEAUTY = "local_record_video_one_key_beauty";  //本地拍摄--录制页面，一键美颜按钮点击
    public static final String LOCAL_RECORD_VIDEO_BEAUTY_VALUE = "local_record_video_beauty_value";  //本地拍摄-录制页面，设置的美颜值
    public static final String LOCAL_RECORD_VIDEO_SHOULIAN_VALUE = "local_record_video_shoulian_value";  //本地拍摄-录制页面，设置的瘦脸值
    public static final String SHORT_VIDEO_START_MODE = "short_video_start_mode"; //本地拍摄--从竖直录制/水平录制界面切换
    public static final String SHORT_VIDEO_STAR_CHOICE = "short_video_star_choice"; //本地拍摄--明星选择
    public static final String SHORT_VIDEO_FESTIVAL_CHOICE = "short_video_festival_choice"; //本地拍摄--头饰选择

    /**
     * The value contains new, giving play_record_new_btn_click, so it does not equal the string
     * one would build from the constant name.
     */
    public static final String PLAY_RECORD_BTN_CLICK = "play_record_new_btn_click";
    public static final String PLAY_RECORDING_CLOSE_BTN_CLICK = "play_recording_close_btn_click";
    public static final String PLAY_RECORD_SUB_BTN_CLICK = "play_record_sub_btn_click";
    /**
     * The value spells mement where the name has MOMENT; the literal play_record_mement_click is
     * what gets matched.
     */
    public static final String PLAY_RECORD_MOMENT_CLICK = "play_record_mement_click";
    public static final String PLAY_RECORD_CLEAR_SCREEN_CLICK = "play_record_clear_screen_click";
    public static final String VERTICAL_HORIZONTAL = "vertical_horizontal";
    /**
     * The value is a single romanized phrase after share_ and is unrelated in wording to the name,
     * so the name cannot be used to search for it.
     */
    public static final String LIVE_END_WONDERFUL_HOUR = "share_jingcaishunjian";

    // 录屏相关
    public static final String PLAY_RECORD_SUCCESS = "play_record_success";//开始录屏、录屏结束
    public static final String HARD_RECORDER_FAIL = "hard_recorder_fail";//硬件录屏启动或停止失败
    public static final String LIVE_FINISH_SHARE_ACHIVMENT = "share_achivement";//分享成就
    /**
     * The value home_click has no live_finish prefix, so the key alone does not show that the
     * click came from the finish page. It is also distinct from HOME_TAB_CLICK and the other home_
     * keys.
     */
    public static final String LIVE_FINISH_HOME_CLICK = "home_click";//回首页
    public static final String LIVE_FINISH_RECOMMENDLIVE_CLICK = "recommend_live_click";//精彩推荐
    /**
     * This key and LIVING_FINISH_SHARE_CLICK carry the same trailing description but different
     * strings, live_finish_share_click versus living_finish_share_click, so they are counted
     * apart.
     */
    public static final String LIVE_FINISH_SHARE_CLICK = "live_finish_share_click";//分享页中分享按钮点击
    public static final String LIVE_FINISH_WONDERFUL_CUT_LIVE = "wonderful_cut_live";//开启精彩剪辑
    public static final String LIVE_FINISH_WONDERFUL_CUT_PLAY = "wonderful_cut_play";//精彩重播
    public static final String FINISH_SHARE_QQ = "finish_share_qq";//结束页分享到QQ
    public static final String FINISH_SHARE_WEIXIN = "finish_share_weixin";//结束页分享到微信
    public static final String FINISH_SHARE_WEIXIN_ZONE = "finish_share_weixin_zone";//结束页分享到朋友圈
    public static final String AUTHOR_SHARE_CLICK = "author_share_click";//主播页分享按钮点击
    public static final String FEED_SHARE_CLICK = "feed_share_click";//动态页分享按钮点击
    public static final String LIVING_FINISH_SHARE_CLICK = "living_finish_share_click";//分享页中分享按钮点击
    public static final String LIVING_FINISH_MOMENTS_SHARE_CLICK = "living_finish_moments_share_click";//分享页中分享精彩时刻点击
    public static final String REPLAY_WONDERFUL_LIST_OPENANDCLOSE = "replay_moments";//精彩时刻点击展开、关闭
    public static final String REPLAY_WONDERFUL_LIST_ONITEMCLICK = "replay_moments_detail";//精彩时刻点击断点
    public static final String RECORD_VIEWER_CLICK_FEIPING = "record_viewer_click_feiping";//观众点击飞屏按钮
    public static final String RECORD_HOST_CLICK_FEIPING = "record_host_click_feiping";//主播点击管理飞屏按钮
    public static final String RECORD_FEIPING_SEND = "record_feiping_send";//观众或者主播飞屏发送点击
    public static final String RECORD_FEIPING_OPEN = "record_feiping_open";//观众或者主播飞屏弹窗打开
    public static final String RECORD_COMMENTS_BLOCK = "record_comments_block";//主播禁言观众评论
    public static final String RECORD_ADD_BLACKLIST = "record_add_blacklist";//主播加观众为黑名单成功
    public static final String RECORD_FACEU_ON = "record_faceu_on";//手残录制打开
    /**
     * PAY_USERCHATPAGE_1V1 and PAY_DETAILPAGE_1V1 share one description but differ in value,
     * userchatpage versus detailpage. Likewise, CLOSE_ANCHORCHATPAGE_1V1 and
     * CLICK_CLOSE_ANCHORCHATPAGE_1V1 below share a description and differ only by the click_
     * prefix.
     */
    public static final String PAY_USERCHATPAGE_1V1 = "pay_userchatpage_1v1";//点击购买支付
    public static final String CLOSE_USERCHATPAGE_1V1 = "close_userchatpage_1v1";//点击关闭支付界面
    public static final String CLICK_CLOSE_USERCHATPAGE_1V1 = "click_close_userchatpage_1v1";//点击购买支付关闭
    public static final String PAY_DETAILPAGE_1V1 = "pay_detailpage_1v1";//点击购买支付
    public static final String CLOSE_ANCHORCHATPAGE_1V1 = "close_anchorchatpage_1v1";//主播1v1房间的关闭按钮
    public static final String CLICK_CLOSE_ANCHORCHATPAGE_1V1 = "click_close_anchorchatpage_1v1";//主播1v1房间的关闭按钮
    public static final String CLICK_SETUP_ANCHORCHATLPAGE_1V1 = "click_setup_anchorchatlpage_1v1";//主播1v1房间的设置点击按钮
    public static final String CLICK_ANSWER_ANSWERPAGE_1V1 = "click_answer_answerpage_1v1";//主播1v1房间的接听点击
    /**
     * These three 1v1 gift keys use the spelling userchatlpage, with an l before page, as
     * CLICK_SETUP_ANCHORCHATLPAGE_1V1 and CLICK_BEAUTY_ANCHORCHATLPAGE_1V1 do with
     * anchorchatlpage. PAY_USERCHATPAGE_1V1 has userchatpage, so a prefix search for one spelling
     * misses the other.
     */
    public static final String CLICK_BALANCE_GIFT_USERCHATLPAGE_1V1 = "click_balance_gift_userchatlpage_1v1";
    public static final String CLICK_GIFT_USERCHATLPAGE_1V1 = "click_gift_userchatlpage_1v1";
    public static final String CLICK_SEND_GIFT_USERCHATLPAGE_1V1 = "click_send_gift_userchatlpage_1v1";
    public static final String CLICK_BEAUTY_ANCHORCHATLPAGE_1V1 = "click_beauty_anchorchatlpage_1v1";//主播1v1房间美颜按钮点击
    public static final String CLICK_HANGUP_DAILPAGE_1V1 = "click_hangup_dailpage_1v1";//点击拨号页的挂断按钮
    public static final String CLICK_HANGUP_ANSWERPAGE_1V1 = "click_hangup_answerpage_1v1";//点击接听页挂断按钮
    public static final String CLOSE_CHATPAGE_BAR = "close_chatpage_bar";//在聊天界面点击结束聊天
    /**
     * Not final, so it is read at run time. HOME_RANKING_CLICK near the top is a separate
     * ranking-click string with the home_ prefix instead of explore_.
     */
    public static String EXPLORE_RANKING_CLICK = "explore_ranking_click";
    public static final String ENTER_MESSAGE_PAGE = "enter_message_page";  //新消息中心
    public static final String ENTER_BAR = "enter_bar";
    public static final String ENTER_MSG_COMMENT = "enter_msg_comment";//留言消息回复点击打开
    public static final String ENTER_MSG_NEW_FANS = "enter_msg_new_fans";//留言消息回粉点击打开
    public static final String ENTER_MSG_NOTIFICATION = "enter_msg_notification";//留言通知项点击打开
    /**
     * The value enter_personal_page is also the value of WATCH_HISTORY_COMEIN_PERSONALPAGE further
     * down. Events reported through either constant arrive under one key and cannot be told apart
     * by name.
     */
    public static final String ENTER_PERSONAL_PAGE = "enter_personal_page";//进入其他的个人主页
    public static final String VIDEO_PUBLISH_CLICK = "video_publish_click";
    public static final String VIDEO_PUBLISH_CANCEL = "video_publish_cancel";
    public static final String VIDEO_DL_CLICK = "video_dl_click";
    public static final String VIDEO_CANCEL_CLICK = "video_cancel_click";
    public static final String VIDEO_RENEW_CLICK = "video_renew_click";
    public static final String DL_RESOURCE_BAR = "dl_resource_bar";
    public static final String CLOSE_BRALEFEN_BAR = "close_bralefen_bar";
    public static final String TIME__BAR = "time__bar";
    /**
     * The value ends in two spaces, so String.equals with START_MAKING_VIDEO, whose value is
     * start_making_video without them, returns false. The two constants yield different keys even
     * though their names read alike apart from case.
     */
    public static final String start_making_video = "start_making_video  ";
    public static final String CLICK_MUSIC_BAR = "click_music_bar";
    /**
     * The four INPROVE_USER_INFO_ names map to tag_choice_ values ending in _event. Reported data
     * therefore shows tag choice close, show, keyword and submit, not anything resembling the
     * constant names.
     */
    public static final String INPROVE_USER_INFO_CLOSE_CLICK = "tag_choice_close_event";
    public static final String INPROVE_USER_INFO_TAGS_SHOW = "tag_choice_show_event";
    public static final String INPROVE_USER_INFO_TAG_SELECT = "tag_choice_keyword_event";
    public static final String INPROVE_USER_INFO_TAGS_SUBMIT = "tag_choice_submit_event";
    public static final String VIDEO_SQUARE_NUMBER = "video_square_number";
    /**
     * This has no access modifier, so it is visible only inside com.bralefen.statistics.
     */
    static final String TOPIC_LIVINGPICKCOVER_CLICK = "topic_livingpickcover_click";
    public static final String CLICK_TOPIC_BAR = "click_topic_bar";
    public static final String CLICK_INVITATION_GAME = "click_invitation_game";
    public static final String POP_INVITIED_GAME = "pop_invitied_game";
    public static final String KEEP_LIVE = "keep_live";
    public static final String HELP_ENTER = "help_enter";

    /**
     * This constant and REWARD_TOPIC_CLICK are package-private, so code outside
     * com.bralefen.statistics cannot reference them.
     */
    static final String NORMAL_TOPIC_CLICK = "normal_topic_click";
    static final String REWARD_TOPIC_CLICK = "reward_topic_click";
    public static final String RECEIVE_NOTIFICATION = "receive_notification";
    public static final String DISPLAY_NOTIFICATION = "display_notification";

    public static final String CLICK_VITUAL_BAR = "click_vitual_bar";
    public static final String CLICK_VITUALSETTING_BAR = "click_vitualsetting_bar";
    public static final String CLICK_GAMELIST_VITUAL = "click_gamelist_vitual";
    public static final String CLICK_GAME_VITUAL = "click_game_vitual";
    public static final String CLICK_CAMERA_VITUAL = "click_camera_vitual";
    public static final String CLICK_EFFECTS_VITUAL = "click_effects_vitual";
    public static final String CLICK_CHAT_VITUAL = "click_chat_vitual";

    public static final String EXPLORE_SEARCH_CLICK = "explore_search_click";
    /**
     * FEED_ACTION_FORWARD, FEED_ACTION_COMMENT and FEED_ACTION_PRAISE hold bare words, not full
     * keys. They fit the placeholder of FEED_LIST_ACTION: for example,
     * String.format(FEED_LIST_ACTION, FEED_ACTION_PRAISE) yields feed_list_action_praise.
     */
    public static final String FEED_ACTION_FORWARD = "forward";
    public static final String FEED_ACTION_COMMENT = "comment";
    public static final String FEED_ACTION_PRAISE = "praise";
    /**
     * This is a java.util.Formatter pattern, not a finished key, and it needs String.format with
     * one argument. Formatting with forward gives feed_list_action_forward, and a null argument
     * gives feed_list_action_null. With no argument, String.format throws
     * MissingFormatArgumentException, and extra arguments are ignored.
     */
    public static final String FEED_LIST_ACTION = "feed_list_action_%s";
    /**
     * A distinct key from HOME_SEND_PIC_CLICK, DYNAMIC_SEND_PIC_CLICK and PERSON_SEND_PIC_CLICK
     * further down; each of those adds its own prefix to send_pic_click.
     */
    public static final String SEND_PIC_CLICK = "send_pic_click";
    public static final String VIDEO_PREPARE_HEADER_CLICK = "video_prepare_header_click";
    public static final String VIDEO_PREPARE_CAMERA_CLICK = "video_prepare_camera_click";
    public static final String VIDEO_PREPARE_GALLERY_CLICK = "video_prepare_gallery_click";
    public static final String VIDEO_PREPARE_START_LIVE_COVER = "video_prepare_start_live_cover";
    public static final String VIDEO_PREPARE_EDIT_COVER = "video_prepare_edit_cover";

    public static final String PUBLISH_FEED_CLICK = "publish_feed_click";
    public static final String VIDEO_PREPARE_COVER_CLICK = "video_prepare_cover_click";
    /**
     * Package-private like TOPIC_LIVINGPICKCOVER_CLICK and NORMAL_TOPIC_CLICK, so only classes in
     * com.bralefen.statistics can read it. VIDEO_TOPIC_CLICK and CLICK_TOPIC_BAR are public and
     * hold different strings.
     */
    static final String TOPIC_CLICK = "topic_click";
    public static final String HOME_EXPLORE_CLICK = "home_explore_click";  //探索界面按钮 被点击
    public static final String HOME_ME_CLICK = "home_me_click";  //个人中心按钮 被点击
    public static final String HOME_SEND_CLICK = "home_send_click"; //发送按钮被点击
    public static final String HOME_SEND_LIVE_CLICK = "home_send_live_click"; //发送直播被点击
    public static final String HOME_VIDEO_CLICK = "home_video_click"; //发送短视频被点击
    public static final String HOME_SEND_PIC_CLICK = "home_send_pic_click";//动态发图被点击
    /**
     * HOME_FOCUS_CLICK and HOME_FOCUSE_CLICK on the next line differ by one letter in both name
     * and value, and their descriptions name different targets. Picking the wrong one sends a
     * valid but different key.
     */
    public static final String HOME_FOCUS_CLICK = "home_focus_click"; //首页关注tab点击
    public static final String HOME_FOCUSE_CLICK = "home_focuse_click";  //首页关注数点击
    /**
     * Both square_local constants are non-final. SQUARE_LOCAL_SHOW's value,
     * ExploreHotFragment_local, is mixed case and has no square_ prefix, so it must be matched
     * exactly as written, because String comparison is case-sensitive.
     */
    public static String SQUARE_LOCAL_CLICK = "square_local_click";   //发现-同城
    public static String SQUARE_LOCAL_SHOW = "ExploreHotFragment_local";  //发现-同城
    public static final String HOME_NEARBY_CLICK = "home_nearby_click";   //我的-附近人
    public static final String DYNAMIC_DRAGON = "dynamic_dragon"; //动态界面龙
    public static final String STATIC_DRAGON = "static_dragon"; //动态界面恭喜高级人脸认证
    public static final String SWITCH_MESSAGE_TAB = "switch_message_tab";  //切换消息
    public static final String SWITCH_CHAT_TAB = "switch_chat_tab";   //切换聊天
    public static final String SWITCH_RECOMMENT_TAB = "switch_recomment_tab";  //切换推荐
    public static final String SWITCH_MINE_TAB = "switch_mine_tab";    //切换我的
    public static final String HOME_TAB_CLICK = "home_tab_click";    //切换home页
    /**
     * LOCAL_SELECT_CLICK, NEARBY_SELECT_CLICK and pengpeng_select_click further down carry the
     * same description but three different values, so each is reported under its own key.
     */
    public static final String LOCAL_SELECT_CLICK = "local_select_click";   //同城-选择
    public static final String NEARBY_SELECT_CLICK = "nearby_select_click";   //同城-选择
    public static final String NEARBY_SPECIAL_CLICK = "nearby_special_click";   //同城-特色
    public static final String NEARBY_PUBLISH_CLICK = "nearby_publish_click";   //同城-发布
    public static final String NEARBY_LIVE_GENDER_ALL = "nearby_live_gender_all";   //附近直播-全部
    public static final String NEARBY_LIVE_GENDER_MALE = "nearby_live_gender_male";   //附近直播-男
    public static final String NEARBY_LIVE_GENDER_FEMALE = "nearby_live_gender_female";   //附近直播-女
    public static final String CANCEL_FOCUSE_EVENT = "cancel_focuse_event";
    /**
     * Not final, so the payment key can be reassigned at run time. The PaymentChannel and
     * PaymentStatus enums declared later are separate types, and no code here ties them to this
     * string.
     */
    public static String PAYMENT_EVENT = "payment_event";
    public static final String FOCUSE_EVENT = "focuse_event";
    public static final String DID_EVENT = "did_event";
    public static final String SM_EVENT = "sm_event";
    public static final String SHARE_EVENT = "share_event";
    /**
     * The value android_log_event adds an android_ prefix that the name lacks.
     */
    public static final String LOG_EVENT = "android_log_event";
    public static final String START_LIVE = "start_live";
    public static final String LIVE_SCREENCAP_BUTTON_CLICK = "live_screencap_button_click";
    public static final String LIVE_PREPARATION_TITLE = "live_preparation_title";
    public static final String LIVE_PREPARATION_CHANNEL = "live_preparation_channel";
    public static final String LIVE_PREPARATION_LOCATION = "live_preparation_location";
    public static final String LIVE_PREPARATION_AUTHENTICATION = "live_preparation_authentication";
    public static final String LIVE_PREPARATION_REVERSAL = "live_preparation_reversal";
    public static final String LIVE_PREPARATION_BEAUTY = "live_preparation_beauty";
    public static final String LIVE_PREPARATION_LABEL = "live_preparation_label";
    public static final String LIVE_PREPARATION_START = "live_preparation_start";
    public static final String LIVE_PREPARATION_CLOSE = "live_preparation_close";
    /**
     * Unlike the live_preparation_ keys around them, these five values are bare lowercase words
     * with no prefix. No other constant in the class holds any of the same five words.
     */
    public static final String LIVE_PREPARATION_SHARE_PENGYOUQUAN = "pengyouquan";//朋友圈
    public static final String LIVE_PREPARATION_SHARE_QZONE = "qzone";
    public static final String LIVE_PREPARATION_SHARE_WEIXIN = "weixin";
    public static final String LIVE_PREPARATION_SHARE_WEIBO = "weibo";
    public static final String LIVE_PREPARATION_SHARE_QQ = "qq";
    public static final String LIVE_PREPARATION_TRANSVERSE = "live_preparation_transverse";

    public static final String LOGIN_CLICK_PHONE = "login_click_phone"; //点击手机登录事件
    public static final String LOGIN_CLICK_OTHER = "login_click_other";  //点击其他登录方式
    /**
     * The _SUCESS names here end in _succ in their values; for example, LOGIN_WEIBO_SUCESS is
     * login_weibo_succ. LOGIN_SUCESS further down uses login_success_%s, so the spelling in a name
     * says nothing about the suffix in its value.
     */
    public static final String LOGIN_JUMP_WEIBO_SUCESS = "login_jump_weibo_succ"; //点击微博点登录事件
    public static final String LOGIN_WEIBO_SUCESS = "login_weibo_succ";
    public static final String LOGIN_JUMP_WEIXIN_SUCESS = "login_jump_weixin_succ";
    public static final String LOGIN_WECHAT_SUCESS = "login_wechat_succ";
    public static final String LOGIN_REGISTER_CLICK = "login_register_click";//注册按钮点击
    public static final String LOGIN_PHONE_SUCC = "login_phone_succ";//注册并登陆成功事件
    public static final String LOGIN_PHONE_LOGIN_CLICK = "login_phone_login_click";//立即登录按钮点击
    public static final String LOGIN_CLICK_WEIXIN = "login_click_weixin"; //点击微信登录事件
    public static final String LOGIN_CLICK_WEIXIN_CANCEL = "login_click_weixin_cancel"; //点击微信登录取消事件
    public static final String LOGIN_CLICK_WEIXIN_DENY = "login_click_weixin_deny"; //点击微信登录拒绝事件
    public static final String LOGIN_CLICK_WEIXIN_INSTALL = "login_click_weixin_install"; //点击微信未安装登录事件
    public static final String LOGIN_CLICK_WEIBO = "login_click_weibo"; //点击微博登录事件
    public static final String LOGIN_CLICK_QQ = "login_click_qq"; //点击QQ登录事件
    public static final String LOGIN_CLICK_QIHOO = "login_click_qihoo"; //点击360登录事件
    public static final String LOGIN_CLICK_SMS = "login_click_sms"; //点击短信登录事件
    public static final String REPLUGIN_START_BRALEFEN_CAMERA = "replugin_start_bralefen_camera";  //插件化
    public static final String BRALEFEN_CAMERA_PLUGIN_STATUS = "bralefen_camera_plugin_status";  //美颜插件化过程中结果
    public static final String REPLUGIN_START_TOFFEE = "replugin_start_toffee";  //Toffee插件化启动
    /**
     * The value is camelCase, startToffeeActivityFailed, unlike the snake_case
     * replugin_start_toffee on the line above. The start and its failure therefore share no prefix
     * in reported data.
     */
    public static final String REPLUGIN_START_TOFFEE_FAILED = "startToffeeActivityFailed";  //Toffee插件化启动失败

    /**
     * A separate key from LOCAL_RECORD_VIDEO_SUCCESS_PREVIEW below; the two values differ only in
     * the live_ versus local_ prefix.
     */
    public static final String LIVE_RECORD_VIDEO_SUCCESS_PREVIEW = "live_record_video_success_preview";
    public static final String LIVE_PREPARE_FRONT_CAMERA = "live_prepare_front_camera";
    public static final String LIVE_PREPARE_BACK_CAMERA = "live_prepare_back_camera";
    public static final String LIVE_PREPARE_SELECT_LIVE = "live_prepare_select_live";
    public static final String LIVE_PREPARE_ADD_TOPIC_SUCCESS = "live_prepare_add_topic_success";
    public static final String LIVE_PREPARE_SELECT_VIDEO = "live_prepare_select_video";

    public static final String LOCAL_RECORD_VIDEO_CLICK = "local_record_video_click";
    public static final String LOCAL_RECORD_VIDEO_LESS_TEN_SECOND = "local_record_video_less_ten_second";
    public static final String LOCAL_RECORD_VIDEO_PREVIEW_CLICK_PLAY = "local_record_video_preview_click_play";
    public static final String LOCAL_RECORD_VIDEO_PREVIEW_SEEKBAR_DRAG = "local_record_video_preview_seekbar_drag";
    public static final String LOCAL_RECORD_VIDEO_PREVIEW_CLICK_DELETE = "local_record_video_preview_click_delete";
    public static final String LOCAL_RECORD_VIDEO_PREVIEW_CLICK_CLOSE = "local_record_video_preview_click_close";
    public static final String LOCAL_RECORD_VIDEO_SUCCESS_PREVIEW = "local_record_video_success_preview";
    /**
     * In the four CLICK_PER_ keys, the name runs NORECORD together while the value has no_record.
     * The faceu and gift pairs each split into a no_record and a recording variant.
     */
    public static final String LOCAL_RECORD_VIDEO_CLICK_PER_FACEU_NORECORD = "local_record_video_click_per_faceu_no_record";
    public static final String LOCAL_RECORD_VIDEO_CLICK_PER_GIFT_NORECORD = "local_record_video_click_per_gift_no_record";
    public static final String LOCAL_RECORD_VIDEO_CLICK_PER_FACEU_RECORDING = "local_record_video_click_per_faceu_recording";
    public static final String LOCAL_RECORD_VIDEO_CLICK_PER_GIFT_RECORDING = "local_record_video_click_per_gift_recording";
    public static final String LOCAL_RECORD_VIDEO_CLICK_CHANGE_COVER = "local_record_video_click_change_cover";
    public static final String LOCAL_RECORD_VIDEO_CLICK_CLOSE = "local_record_video_click_close";
    public static final String LOCAL_RECORD_VIDEO_ADD_TOPIC = "local_record_video_add_topic";
    public static final String LOCAL_RECORD_VIDEO_SELECT_TOPIC = "local_record_video_select_topic";
    public static final String LOCAL_RECORD_VIDEO_SELECT_GIFT_FRAME = "local_record_video_select_gift_frame";
    public static final String LOCAL_RECORD_VIDEO_TOTAL_SELECT_TOPIC = "local_record_video_total_select_topic";
    public static final String LOCAL_RECORD_VIDEO_PREVIEW_DONEXT = "local_record_video_preview_donext";
    public static final String LOCAL_RECORD_VIDEO_TOTAL_SECONDS = "local_record_video_total_seconds";
    public static final String LOCAL_RECORD_VIDEO_SHARE_CLICK_CLOSE = "local_record_video_share_click_close";
    public static final String LOCAL_RECORD_VIDEO_SHARE_BUTTON_CLICK = "local_record_video_share_button_click";
    public static final String LOCAL_RECORD_VIDEO_SHARE_DESC_COUNT = "local_record_video_share_desc_count";
    public static final String LOCAL_RECORD_VIDEO_SHARE_SUCCESS = "local_record_video_share_success";

    /**
     * The four IM picture keys are not final. Each _NEW key repeats the description of its
     * counterpart above but holds a distinct string, so original and thumbnail are each reported
     * under two separate keys depending on which constant is used.
     */
    public static String IM_PICTURE_ORIGINAL = "im_picture_original";//im图片原图
    public static String IM_PICTURE_THUMBNAIL = "im_picture_thumbnail";//im图片缩略图
    public static String IM_PICTURE_ORIGINAL_NEW = "im_picture_original_new";//im图片原图
    public static String IM_PICTURE_THUMBNAIL_NEW = "im_picture_thumbnail_new";//im图片缩略图

    //用户注册查看
    public static final String MY_MESSAGE = "my_message";  //我的消息
    public static final String ANCHOR_ABOUT_ENTER = "anchor_about_enter";  //主播关于界面
    public static final String MY_CENTER = "my_center";//个人中心
    public static final String MY_FEED = "my_feed";//我的动态
    public static final String MY_ANCHOR_LEVEL_ENTER = "my_anchor_level_enter";  //我的主播等级
    /**
     * The value begins with me_ although the name begins with MY_, unlike the my_ values of its
     * neighbours.
     */
    public static final String MY_USER_LEVEL_ENTER = "me_user_level_enter";  //我的用户等级
    public static final String NEW_USER_LEVEL_NEWUSER_ENTER = "new_user_level_newuser_enter";  //我的新人福利
    /**
     * The value keeps MV in capitals, my_MV_enter, so a lowercase comparison would not match it.
     * MV_RELEASE_SUCESS below uses lowercase mv_.
     */
    public static final String MY_MV_ENTER = "my_MV_enter";  //我的MV

    public static final String SETTING_ENTER = "setting_enter";//设置
    /**
     * The value keeps the spelling sucess, while SMS_LOGIN_SUCESS, RESET_PWD_SUCESS and
     * MV_PUBLISH_SUCESS map to success. Constants spelled SUCESS do not share one suffix in their
     * values.
     */
    public static final String MV_RELEASE_SUCESS = "mv_release_sucess";  //发行
    /**
     * A format pattern: String.format(LOGIN_SUCESS, "sms") gives login_success_sms, which differs
     * from SMS_LOGIN_SUCESS's sms_login_success on the next line, so the two do not collide.
     * Without an argument, String.format throws MissingFormatArgumentException.
     */
    public static final String LOGIN_SUCESS = "login_success_%s";  //登录
    public static final String SMS_LOGIN_SUCESS = "sms_login_success";  //短信登录
    public static final String FORGET_PWD_CLICK = "forget_pwd_click"; //忘记密码
    public static final String RESET_PWD_SUCESS = "reset_pwd_success";//重置密码成功
    public static final String MV_RELEASE_BACK = "mv_release_back";  //返回
    public static final String MV_PUBLISH_SUCESS = "mv_publish_success";  //发布
    public static final String MV_PUBLISH_SHARE = "mv_publish_share";  //分享
    public static final String SHARE_CONTENT_SUCESS = "share_content_success";  //分享成功
    public static final String SHARE_CONTENT_FAILED = "share_content_failed";  // 分享失败
    public static final String SHARE_CONTENT_CANCEL = "share_content_cancel";  // 分享取消
    public static final String ADS_CLICK = "ads_click";  //广告页
    /**
     * The two sunshine rank keys are not final and share the new_user_level_ prefix with the final
     * NEW_USER_LEVEL_NEWUSER_ENTER above. Reassigning one at run time leaves the others unchanged.
     */
    public static String NEW_USER_LEVEL_SUNSHINE_RANK_ENTER = "new_user_level_sunshine_rank_enter";  //阳光排行榜进入
    public static String NEW_USER_LEVEL_SUNSHINE_RANK_CLICK = "new_user_level_sunshine_rank_click";  //阳光排行榜点击

    public static String SUNSHINETASK_ICON_SHOW = "sunshinetask_icon_show";//阳光任务入口展示
    public static String SUNSHINETASK_ICON_CLICK = "sunshinetask_icon_click";//阳光任务入口点击
    public static final String ENTER_REGISTER_ACTIVITY = "enter_register_activity";//进入注册界面
    public static final String ENTER_VALIDATE_CODE_ACTIVITY = "enter_validate_code_activity";//输入验证码界面
    public static final String ENTER_LOGIN_REGISTER_ACTIVITY = "enter_login_register_activity";//登陆注册聚合界面
    public static final String ENTER_FORGET_PWD_ACTIVITY = "enter_forget_pwd_activity";//进入忘记密码界面
    public static final String ENTER_SMS_LOGIN_ACTIVITY = "enter_sms_login_activity";//进入短信登录界面
    public static final String ENTER_LOGIN_ACTIVITY = "enter_login_activity";//进入登录界面

    public static final String MOBILE_PWD_LOGIN_BTN_CLICK = "mobile_pwd_login_btn_click";//密码登录点击
    public static final String REG_MOBILE_PWD_NEXT_BTN_CLICK = "reg_mobile_pwd_next_btn_click";//输入密码界面下一步点击
    public static final String REG_INPUT_YZM_NEXT_BTN_CLICK = "reg_input_yzm_next_btn_click";//输入验证码界面下一步点击
    public static final String REG_NICKNAME_NEXT_BTN_CLICK = "reg_nickname_next_btn_click";//输入昵称界面下一步点击

    public static final String BRALEFEN_ACCOUNT_ENTER = "bralefen_account_enter";  //账号入口

    public static final String ENTER_VIDEO_PUBLISH = "enter_video_publish";  // 动态短视频发布按钮
    public static final String ENTER_TOPIC = "enter_topic";  // 话题详情页

    public static final String JIAGU_WAKEUP = "jiagu_wakeup";  //加固后的拉活
    public static final String ALLIANCE_WAKEUP = "alliance_wakeup";  //联盟拉活

    public static final String DAKA_CLICK_SHARE = "daka_click_share";

    /**
     * 动态打点统计
     */
    public static final String DYNAMIC_SEND_PIC_CLICK = "dynamic_send_pic_click";

    /**
     * 动态相关统计
     */
    public static final String POST_IN = "post_in";//用户进入动态流
    /**
     * The DYNAMIC_STREAM_ names map to short post_ values: post_browse, post_play, post_like,
     * post_click_personal and post_click_room. These share the prefix of POST_IN and POST_SHARE,
     * so reported data must be searched by the post_ strings.
     */
    public static final String DYNAMIC_STREAM_SCAN = "post_browse";//动态流浏览
    public static final String DYNAMIC_STREAM_STAY = "post_play";//动态流浏览停留
    public static final String DYNAMIC_STREAM_PRAISE = "post_like";//动态流点赞
    public static final String DYNAMIC_STREAM_ENTER_PERSON = "post_click_personal";//动态流点击进入个人页
    public static final String DYNAMIC_STREAM_ENTER_LIVE = "post_click_room";//动态流点击进入直播间
    public static final String POST_SHARE = "post_share";//动态流点击分享

    /**
     * These three keys join DAKA_CLICK_SHARE further up as four daka_click_ keys; they sit apart
     * in the class but share one prefix.
     */
    public static final String DAKA_CLICK_ENTRY = "daka_click_entry";
    public static final String DAKA_CLICK_CHOOSE = "daka_click_choose";
    public static final String DAKA_CLICK_SAVE = "daka_click_save";

    public static final String HOT_AD_CLICK = "hot_ad_click";//热门广告点击
    public static final String VIDEO_AD_PARTICIPATE = "video_ad_participate";//热门视频置顶广告点击

    /**
     * Names and values here keep mixed case, such as Commentlist_Top50_Exposure. Since String
     * comparison is case-sensitive, a key lowercased anywhere along the way would no longer equal
     * these.
     */
    public static final String Commentlist_Top50_Exposure = "Commentlist_Top50_Exposure";//热门评论弹出曝光
    public static final String Commentlist_Top50_LikeAction = "Commentlist_Top50_LikeAction";//热门评论点赞
    public static final String Commentlist_Top50_Reply = "Commentlist_Top50_Reply";//热门评论弹起回复
    public static final String Commentlist_Top50_ReplyDetail = "Commentlist_Top50_ReplyDetail";//热门评论弹起回复详情

    public static final String FeedDetail_Origin_Exposure = "FeedDetail_Origin_Exposure";//查看原图
    public static final String FeedDetail_Origin_Action = "FeedDetail_Origin_Action";//动态详情，查看原图停留

    public static final String PHOTO_SHOW_DETAIL = "photo_show_detail";//照片墙进入详情页


    public static final String MY_ACCOUNT_CLICK = "my_account_click";//我的帐号 被点击
    public static final String MY_ACCOUNT_NUMBER_CLICK = "my_account_number_click";//我的帐号 数字
    public static final String MY_ACCOUNT_NEW_CLICK = "my_account_new_click";//我的帐号 新帐号 被点击
    public static final String MY_ACCOUNT_MANAGE_CLICK = "my_account_manage_click";//我的帐号 管理帐号
    public static final String MY_INCOME_CLICK = "my_income_click";//我的收益 被点击
    public static final String MY_ACCOUNT_DELETE_CLICK = "my_account_delete_click";//我的帐号 删除帐号

    public static final String PELMEVIO_SEARCH_CLICK = "pelmevio_search_click";
    /**
     * Each search key has a twin with _tourist appended, such as pelmevio_search_click and
     * pelmevio_search_click_tourist, so the same action is split across two keys.
     */
    public static final String PELMEVIO_SEARCH_CLICK_TOURIST = "pelmevio_search_click_tourist";
    public static final String PELMEVIO_SEARCH_EXECUTE = "pelmevio_search_execute";//tab
    public static final String PELMEVIO_SEARCH_CLICK_HISTORY = "pelmevio_search_click_history";//搜索记录
    public static final String PELMEVIO_SEARCH_CLICK_HISTORY_TOURIST = "pelmevio_search_click_history_tourist";//游客搜索记录
    public static final String PELMEVIO_SEARCH_EXECUTE_TOURIST = "pelmevio_search_execute_tourist";//游客搜索结果
    public static final String PELMEVIO_SEARCH_USER_CLICK_PERSONAL = "pelmevio_search_user_click_personal";//搜索用户/点击页面
    public static final String PELMEVIO_SEARCH_USER_CLICK_PERSONAL_TOURIST = "pelmevio_search_user_click_personal_tourist";//游客搜索用户/点击页面
    public static final String PELMEVIO_SEARCH_USER_CLICK_ROOM = "pelmevio_search_user_click_room";//搜索用户直接关注
    public static final String PELMEVIO_SEARCH_USER_CLICK_ROOM_TOURIST = "pelmevio_search_user_click_room_tourist";//游客搜索用户直接关注
    public static final String PELMEVIO_SEARCH_ROOM_CLICK_ROOM = "pelmevio_search_room_click_room";//搜索房间/点击
    public static final String PELMEVIO_SEARCH_ROOM_CLICK_ROOM_TOURIST = "pelmevio_search_room_click_room_tourist";//游客搜索房间/点击

    public static final String PELMEVIO_ROOM_CHANGE_ORDER_SUCCESS = "pelmevio_room_change_order_success";  //换屏
    public static final String PELMEVIO_ROOM_CHANGE_ORDER = "pelmevio_room_change_order";  //切换模式

    public static final String PELMEVIO_ROOM_SHARE = "pelmevio_room_share";  //房间右上角分享点击
    /**
     * The value keeps a capital T, pelmevio_bottomTab_click, as do the camelCase segments in
     * several pelmevio_ values below, such as publicChat and splashScreen.
     */
    public static final String PELMEVIO_BOTTOMTAB_CLICK = "pelmevio_bottomTab_click"; //底部tab切换
    public static final String PELMEVIO_PERSONAL_CLICK_ROOM = "pelmevio_personal_click_room"; //个人主页关注直播间
    public static final String PELMEVIO_FOLLOWLIST_CLICK_ROOM = "pelmevio_followlist_click_room"; //关注列表直接进房间
    public static final String PELMEVIO_FANLIST_CLICK_ROOM = "pelmevio_fanlist_click_room"; //粉丝列表直接进房间
    public static final String PELMEVIO_MESSAGE_CLICK_ROOM = "pelmevio_message_click_room"; //消息中心item进房间

    public static final String PELMEVIO_PERSONALROOM_CLICK = "pelmevio_personalroom_click"; //消息中心-在线直接点开直播间进入
    public static final String PELMEVIO_PERSONALROOM_CODE = "pelmevio_personalroom_code";//扫码/输入
    public static final String PELMEVIO_PERSONAL_CLICK_ROOM_TOURIST = "pelmevio_personal_click_room_tourist";  //游客查看房间
    public static final String PELMEVIO_SETUP_PROFILE = "pelmevio_setup_profile";  //设置-个人资料(编辑状态替换)

    public static final String PELMEVIO_ROOM_WELCOME_FAST = "pelmevio_room_welcome_fast"; //房间内欢迎秒回
    public static final String PELMEVIO_ROOM_MESSAGE_FAST_USER = "pelmevio_room_message_fast_user"; //回应观众秒回
    public static final String PELMEVIO_ROOM_MESSAGE_FAST = "pelmevio_room_message_fast"; //发送-秒回
    public static final String PELMEVIO_ROOM_QUICKCHAT = "pelmevio_room_quickchat"; //私信-快捷留言
    public static final String PELMEVIO_ROOM_PRIVATECHAT = "pelmevio_room_privatechat"; //送礼私聊
    public static final String PELMEVIO_PUBLICCHAT_HEADLINE = "pelmevio_publicChat_headline"; //欲聊广场头条
    public static final String PELMEVIO_PUBLICCHAT_IN = "pelmevio_publicChat_in"; //欲聊广场点击kol到房间（头条）
    public static final String PELMEVIO_PUBLICCHAT_HEADLINE_TIME = "pelmevio_publicChat_headline_time";  //头条展示时间
    public static final String PELMEVIO_PUBLICCHAT_HEADLINE_CLICK_ROOM = "pelmevio_publicChat_headline_click_room";  //游客欲聊广场头条点击时所处房间
    public static final String PELMEVIO_PUBLICCHAT_CONFIRM_CANCEL = "pelmevio_publicChat_confirm_cancel";  //我的欲聊广场进入欲聊取消
    public static final String PELMEVIO_PUBLICCHAT_CHAT = "pelmevio_publicChat_chat";  //在欲聊广场点头像进入欲聊
    public static final String PELMEVIO_BIND_PHONE = "pelmevio_bind_phone";  //绑定手机号
    public static final String PELMEVIO_NEW_CHECKIN_POPUP = "pelmevio_new_checkin_popup"; //新签到-弹窗展示
    public static final String PELMEVIO_NEW_CHECKIN_CHECK = "pelmevio_new_checkin_check"; //新签到-签到按钮点击
    public static final String PELMEVIO_NEW_CHECKIN_CLOSE = "pelmevio_new_checkin_close"; //新签到-关闭弹窗
    public static final String PELMEVIO_BOOMCARD_USE = "pelmevio_boomcard_use"; //爆粉卡使用

    /**
     * The value uses camelCase segments, popup_outsideRoom_loadingTime, while the name splits the
     * words as POP_OUT_SIDE; search by the value.
     */
    public static final String PELMEVIO_POP_OUT_SIDE_ROOM_LOADING_TIME = "pelmevio_popup_outsideRoom_loadingTime"; //上滑屏-加载时长
    /**
     * These are parameter keys sent with PELMEVIO_POP_OUT_SIDE_ROOM_LOADING_TIME, not event names.
     * The values are the plain words "time" and "type".
     */
    public static final String PELMEVIO_POP_OUT_SIDE_ROOM_LOADING_KEY_TIME = "time"; //上滑屏-加载时长（传入时长）
    public static final String PELMEVIO_POP_OUT_SIDE_ROOM_LOADING_KEY_TYPE = "type"; //上滑屏-加载时长（传入类型）
    /**
     * The privacy and authority keys come in first-time and second-time forms. The _SECOND_
     * variants add second_ before agree or refuse, so the same choice made on the two passes lands
     * under different keys.
     */
    public static final String PELMEVIO_PRIVACY_CLOSE = "pelmevio_privacy_close"; //首次打开隐私弹窗
    public static final String PELMEVIO_PRIVACY_SECOND_AGREE = "pelmevio_privacy_second_agree"; //再次点击阅读，同意协议
    public static final String PELMEVIO_PRIVACY_SECOND_REFUSE = "pelmevio_privacy_second_refuse"; //再次点击阅读，拒绝协议
    public static final String PELMEVIO_PRIVACY_AGREE = "pelmevio_privacy_agree";//首次弹窗点击同意并使用
    public static final String PELMEVIO_PRIVACY_REFUSE = "pelmevio_privacy_refuse";//首次弹窗点击拒绝
    public static final String PELMEVIO_AUTHORITY_SECOND_AGREE = "pelmevio_authority_second_agree"; //再次点击阅读，授权同意
    public static final String PELMEVIO_AUTHORITY_SECOND_REFUSE = "pelmevio_authority_second_refuse"; //再次点击阅读，授权拒绝
    public static final String PELMEVIO_AUTHORITY_AGREE = "pelmevio_authority_agree"; //首次点击阅读，同意
    public static final String PELMEVIO_AUTHORITY_REFUSE = "pelmevio_authority_refuse"; //首次点击阅读，拒绝
    public static final String PELMEVIO_REFUSE_PRIVACYPOLICY = "pelmevio_refuse_privacypolicy"; //拒绝隐私政策
    public static final String PELMEVIO_GIFT_PANEL_OPEN = "pelmevio_gift_panel_open"; //礼物面板人气值充值按钮点击
    public static final String PELMEVIO_ACTION_DEVICE = "pelmevio_action_device"; //开始开机播放
    public static final String PELMEVIO_CHILD_PROTECTION_POPUP = "pelmevio_child_protection_popup";//青少年弹窗展示
    public static final String PELMEVIO_CHILD_PROTECTION_CLOSE = "pelmevio_child_protection_close"; //青少年关闭
    public static final String PELMEVIO_CHILD_PROTECTION_SWITCH = "pelmevio_child_protection_switch"; //青少年开关点击
    public static final String PELMEVIO_DOWNLOAD = "pelmevio_download"; //活动页面安装下载按钮
    public static final String PELMEVIO_FIRST_CHARGE_POPUP = "pelmevio_first_charge_popup";  //首充弹窗展示
    public static final String PELMEVIO_FIRST_CHARGE_GO = "pelmevio_first_charge_go"; //弹窗-去充值
    public static final String PELMEVIO_FIRST_CHARGE_CLOSE = "pelmevio_first_charge_close"; //弹窗-关闭
    public static final String PELMEVIO_GUARD_OPEN = "pelmevio_guard_open";  //开通守护
    public static final String PELMEVIO_GUARD_STOP = "pelmevio_guard_stop";  //停止补差价
    public static final String PELMEVIO_GUARD_OVERTIME = "pelmevio_guard_overtime";  //守护过期
    public static final String PELMEVIO_GUARD_ENTRANCE_CLICK = "pelmevio_guard_entrance_click"; //首页-我要做守护入口点击
    public static final String PELMEVIO_REGISTER_ROOM_CLICK_SPEAK = "pelmevio_register_room_click_speak";  //登录引导点击发送
    public static final String PELMEVIO_REGISTER_ROOM_CLICK_GIFT = "pelmevio_register_room_click_gift"; //登录引导点击礼物
    public static final String PELMEVIO_REGISTER_ROOM_CLICK_FOLLOW = "pelmevio_register_room_click_follow"; //登录引导点击关注
    /**
     * This value is the start of PELMEVIO_REGISTER_ROOM_MESSAGE_FAST's value and differs only by
     * _fast. A match on the start of the string would catch both, while an exact match catches
     * one.
     */
    public static final String PELMEVIO_REGISTER_ROOM_MESSAGE = "pelmevio_register_room_message";
    public static final String PELMEVIO_REGISTER_ROOM_CLICK_COLLECT = "pelmevio_register_room_click_collect";  //登陆引导点击收藏
    public static final String PELMEVIO_REGISTER_ROOM_MESSAGE_FAST = "pelmevio_register_room_message_fast";  //登录引导秒回
    public static final String PELMEVIO_REGISTER_WALLET_CLICK_PAY = "pelmevio_register_wallet_click_pay"; //登录引导来自钱包-充值点击
    public static final String PELMEVIO_REGISTER_UESD_YUEWAN = "pelmevio_register_uesd_yuewan";//登录引导欲聊广场点击
    public static final String PELMEVIO_REGISTER_UESD_ELSE = "pelmevio_register_uesd_else";  //其他登录方式点击
    public static final String PELMEVIO_REGISTER_CLICK_MY = "pelmevio_register_click_my"; //登录引导点击“我”

    public static final String PELMEVIO_ROOM_CLICK_LIST = "pelmevio_room_click_list";  //观赛界面，点击主播列表，进入房间
    public static final String PELMEVIO_ROOM_PLAY_TIME = "pelmevio_room_play_time";  //观赛界面，停留展示时长
    public static final String PELMEVIO_ROOM_CLICK_BANNER_YUEWAN = "pelmevio_room_click_banner_yuewan"; //观赛房banner行为点击（直播插入）
    public static final String PELMEVIO_ROOM_CLICK_BANNER_FEED = "pelmevio_room_click_banner_feed";  //观赛房banner行为点击（feed流）
    public static final String PELMEVIO_USER_REGISTERED = "pelmevio_user_registered"; //注册用户
    public static final String PELMEVIO_ROOM_CLICK_ALL = "pelmevio_room_click_all";  //观赛界面，点击互动按钮
    public static final String PELMEVIO_ROOM_CHAT = "pelmevio_room_chat";  //互动页面,发起聊天点击
    public static final String PELMEVIO_ANCHORRECOMMEND_CLICK_ROOM = "pelmevio_anchorRecommend_click_room";  //房间内主播推荐点击
    public static final String PELMEVIO_SLIDE_SWITCH_ROOM = "pelmevio_slide_switch_room";  //上下切房
    public static final String PELMEVIO_REALCHECK_RESUCC = "pelmevio_realCheck_reSucc";  //真人校验-重新上传成功
    public static final String PELMEVIO_SPLASH_SCREEN_CLICK_ROOM = "pelmevio_splashScreen_click_room";  //启动页/房间按钮
    public static final String PELMEVIO_SPLASH_SCREEN_CLICK_H5 = "pelmevio_splashScreen_click_h5";  //启动页/H5
    /**
     * The name ends CLICK_SKIP, but the value is pelmevio_splashScreen_skip with no click, unlike
     * the two splashScreen_click_ keys above.
     */
    public static final String PELMEVIO_SPLASH_SCREEN_CLICK_SKIP = "pelmevio_splashScreen_skip";  //启动页/跳过
    public static final String PELMEVIO_NORMAL_CHECKIN_POPUP = "pelmevio_normal_checkin_popup";  //签到弹窗
    public static final String PELMEVIO_NORMAL_CHECKIN_CHECK = "pelmevio_normal_checkin_check";  //签到按钮
    public static final String PELMEVIO_NORMAL_CHECKIN_CLOSE = "pelmevio_normal_checkin_close";  //关闭签到
    public static final String PELMEVIO_NEWSUSERGUIDE_POPUP = "pelmevio_newsuserguide_popup";  //新用户引导弹窗
    public static final String PELMEVIO_NEWSUSERGUIDE_CLOSE = "pelmevio_newsuserguide_close";  //关闭
    public static final String PELMEVIO_NEWSUSERGUIDE_PLAY = "pelmevio_newsuserguide_play";  //算了看直播
    public static final String PELMEVIO_NEWSUSERGUIDE_CLICK_ROOM = "pelmevio_newsuserguide_click_room";  //去充值
    public static final String PELMEVIO_REALCHECK_CALL = "pelmevio_realCheck_call";  //真人校验-来电校验
    /**
     * The value pelmevio_signIn is camelCase and distinct from the checkin keys above and below,
     * which spell checkin in lowercase.
     */
    public static final String PELMEVIO_SIGNIN = "pelmevio_signIn";

    public static final String FIRST_CHARGE_ENTER_CHARGEPAGE = "first_charge_enter_chargepage";//首充进入充值动画页

    public static final String MY_NEWS_CLICK = "my_news_click";  //我的-消息
    public static final String MY_NEWS_CLOSE_CLICK = "my_news_close_click";  //我的-消息-全部关闭
    public static final String MY_NEWS_OPEN_CLICK = "my_news_open_click";  //我的-消息-全部打开
    public static final String NOTICE_LATER = "notice_later";  //稍后
    public static final String NOTICE_GOSET = "notice_goset";    //去设置
    public static final String SET_SHOWNOTICE = "set_shownotice";
    /**
     * These and the remind and disturb keys below carry camelCase values such as showRemind_set
     * and notDisturb_unset. Each setting has a _set and an _unset key, and only the show reminder
     * also has an _enter form.
     */
    public static final String SHOWREMIND_SET = "showRemind_set";
    public static final String SHOWREMIND_UNSET = "showRemind_unset";
    public static final String SHOWREMIND_ENTER = "showRemind_enter";
    public static final String COMMENTREMIND_SET = "commentRemind_set";//评论通知
    public static final String COMMENTREMIND_UNSET = "commentRemind_unset";//评论通知
    public static final String FOLLOWREMIND_SET = "followRemind_set";//关注通知
    public static final String FOLLOWREMIND_UNSET = "followRemind_unset";//关注通知
    public static final String PRIVATELETTERREMIND_SET = "privateLetterRemind_set";//私信通知
    public static final String PRIVATELETTERREMIND_UNSET = "privateLetterRemind_unset";//私信通知
    public static final String NOTDISTURB_SET = "notDisturb_set";//免打扰
    public static final String NOTDISTURB_UNSET = "notDisturb_unset";//免打扰
    public static final String OFFICAILNEWSREMIND_SET = "officailNewsRemind_set";//公告系
    public static final String OFFICAILNEWSREMIND_UNSET = "officailNewsRemind_unset";//公告系
    /**
     * The WATCH_HISTORY_ names map to values that do not mention watch: empty_history_success and
     * my_history_enter. The line after next reuses enter_personal_page.
     */
    public static final String WATCH_HISTORY_DELETEALL = "empty_history_success";  //我的-观看历史-清空历史
    public static final String WATCH_HISTORY_IN = "my_history_enter";  //我的-观看历史-进入
    /**
     * Holds the same string as ENTER_PERSONAL_PAGE. Both are final literals, so both fields refer
     * to one interned String: even == between them is true, and reported data cannot show which
     * constant was used.
     */
    public static final String WATCH_HISTORY_COMEIN_PERSONALPAGE = "enter_personal_page";  //我的-观看历史-进入主播
    public static final String MY_CUSTOM_CLICK = "my_custom_click";  //我的-个性-头像/昵称/hostID/星座
    public static final String ME_MESSAGE_CLICK = "me_message_click";  //我的-个性设置

    public static final String CLICK_COVER_HOMEPAGE_1V1 = "click_cover_homepage_1v1";
    public static final String CLICK_IMPRESSION_HOMEPAGE_1V1 = "click_impression_homepage_1v1";
    public static final String CLICK_CORNER_HOMEPAGE_1V1 = "click_corner_homepage_1v1";
    /**
     * Both name and value have a doubled underscore, click__chat_detailpage_1v1, so the value does
     * not equal a version with a single underscore.
     */
    public static final String CLICK__CHAT_DETAILPAGE_1V1 = "click__chat_detailpage_1v1";
    public static final String PERSON_SEND_PIC_CLICK = "person_send_pic_click";
    public static final String MY_FANS_LIST_ENTER = "my_fans_list_enter";
    public static final String MY_ACCOST_CLICK = "my_accost_click"; //我的-搭讪
    public static final String MY_FOCUS_LIST_ENTER = "my_focus_list_enter";
    /**
     * The value follows neither the name nor the English wording of its neighbours; the literal
     * change_fengmiantu is what gets reported.
     */
    public static final String START_LIVE_COVER_SELECT_CLICK = "change_fengmiantu";
    public static final String FEED_COVER_CLICK = "feed_cover_click";
    public static final String SHARE_INVITE_CLICK = "share_invite_click";//秀场仅查看邀请
    public static final String SHARE_RED_PACKET_SET_SUCCESS = "share_red_packet_set_success";//秀场红包设置成功
    public static final String SHARE_RED_PACKET_OPEN_SUCCESS = "share_red_packet_open_success";//秀场红包拆开成功
    public static final String SHARE_RED_PACKET_OPEN_FAIL = "share_red_packet_open_fail";//秀场红包拆开失败
    /**
     * Not final, and the value is spelled recharge_type_cilck, so comparing against a hand-typed
     * recharge_type_click would not match. Match through the field rather than a typed literal.
     */
    public static String RECHARGE_TYPE_CLICK = "recharge_type_cilck";  //充值点击支付方式
    public static final String SKILL_DETAIL_TO_ORDER = "skill_detail_to_order";  //技能界面点击立即下单
    public static final String SKILL_DETAIL_TO_CHAT = "skill_detail_to_chat";  //跳转聊天
    public static final String PLACE_ORDER_CLICK = "click_place_order";
    /**
     * The CLCIK_ names map to values spelled click_, so the Java spelling and the reported
     * spelling differ. The same holds for the CLCIK_HOME_PAGER_ and CLCIK_PAY_DIALOG_ keys below.
     */
    public static final String CLCIK_PLACE_ORDER_CHIOCE_ANCHOR_CANCEL_ORDER = "click_place_order_chioce_anchor_cancel_order";
    public static final String CLCIK_PLACE_ORDER_CHIOCE_ANCHOR_TO_PLACE_ORDER = "click_place_order_chioce_anchor_to_place_order";
    public static final String CLCIK_PLACE_ORDER_CHIOCE_ANCHOR_TIME_OUT_CANCEL_ORDER = "click_place_order_chioce_anchor_time_out_cancel_order";
    public static final String PLACE_ORDER_PAY_CANCEL_TO_WAIT_PAY = "place_order_pay_cancel_to_wait_pay";
    /**
     * The value place_order_pay_to_give_up does not end in order as the name does.
     * PLACE_ORDER_WAIT_PAY_TO_PAY_SUCCESS below carries an extra pay_ in its value,
     * place_order_pay_wait_pay_to_pay_success.
     */
    public static final String PLACE_ORDER_PAY_GIVE_UP_ORDER = "place_order_pay_to_give_up";
    public static final String PLACE_ORDER_PAY_SUCCESS_TO_ORDER_DETAIL = "place_order_pay_success_to_order_detail";
    public static final String PLACE_ORDER_PAY_FAIL_TO_WAIT_PAY = "place_order_pay_fail_to_wait_pay";
    public static final String PLACE_ORDER_WAIT_PAY_TO_PAY_SUCCESS = "place_order_pay_wait_pay_to_pay_success";
    public static final String PLACE_ORDER_PAY_TO_REMARKS = "place_order_pay_to_remarks";
    public static final String PLACE_ORDER_REMARK_FINISH = "place_order_remark_finish";
    public static final String CLCIK_PLACE_ORDER_CHIOCE_ANCHOR_TO_SKILL_DETAIL = "click_place_order_chioce_anchor_to_skill_detail";

    //首页
    public static final String CLCIK_HOME_PAGER_BANNER = "click_home_pager_banner";
    public static final String CLCIK_HOME_PAGER_ALL_ANCHOR = "click_home_pager_all_anchor";
    public static final String CLCIK_HOME_PAGER_ANCHOR_TO_SKILL_DETAIL = "click_home_pager_anchor_to_skill_detail";
    public static final String CLCIK_HOME_PAGER_QUICK_ORDER = "click_home_pager_quick_order";
    /**
     * The value adds accept_ before order_list, a word the name lacks.
     */
    public static final String CLCIK_HOME_PAGER_DYNAMIC_LIST_TO_ORDER_LIST = "click_home_pager_dynamic_list_to_accept_order_list";
    public static final String CLCIK_HOME_PAGER_DYNAMIC_LIST_TO_QUICK_ORDER = "click_home_pager_dynamic_list_to_quick_order";
    public static final String CLCIK_PAY_DIALOG_TO_PAY = "click_pay_dialog_to_pay";
    public static final String CLCIK_PAY_DIALOG_TO_RECHARGE = "click_pay_dialog_to_recharge";
    /**
     * The value is click_pay_dialog_cancel, without the _pay that ends the name
     * CLCIK_PAY_DIALOG_CANCEL_PAY.
     */
    public static final String CLCIK_PAY_DIALOG_CANCEL_PAY = "click_pay_dialog_cancel";
    public static final String CLCIK_PAY_DIALOG_TO_PAY_SUCCESS = "click_pay_dialog_to_pay_success";
    public static final String CLCIK_PAY_DIALOG_TO_PAY_FAIL = "click_pay_dialog_to_pay_fail";
    /**
     * The name spells DIOLOG while the value spells dialog. The PAYMENT_NO_ENOUGH_DIALOG_ keys
     * that follow use dialog in both name and value.
     */
    public static final String PAYMENT_DIOLOG_CANCEL = "payment_dialog_cancel";
    public static final String PAYMENT_NO_ENOUGH_DIALOG_RECHARGE_CLICK = "payment_no_enough_dialog_recharge_click";
    public static final String PAYMENT_NO_ENOUGH_DIALOG_CANCEL_CLICK = "payment_no_enough_dialog_cancel_click";
    public static final String MORE_BUTTON_CLICK = "more_button_click";
    public static final String SNAPSHOT_BTN_CLICK = "snapshot_btn_click";

    public static final String WATCH_LIST_SCROLL = "watch_list_scroll";
    /**
     * The value time_cost_of_watch_live drops the e that the name WATCHE carries.
     */
    public static final String TIME_COST_OF_WATCHE_LIVE = "time_cost_of_watch_live";


    public static final String LIVE_MESSAGE_DISPLAYED = "live_message_displayed";
    public static final String LIVE_MESSAGE_RECEIVED = "live_message_received";
    public static final String LIVE_MESSAGE_LIVE_ID = "live_message_live_id";
    public static final String LIVE_PLAY_START_TIMECOST = "live_play_start_timecost";
    public static final String LIVE_BIG_PIC_SET = "live_big_pic_set";
    public static final String LIVE_SMALL_PIC_SET = "live_small_pic_set";
    public static final String LIVE_PRIVATE_LETTER_BUTTON_CLICK = "live_privateletter_button_click";
    public static final String LIVE_CONNECT_BUTTON_CLICK = "live_connect_button_click";

    public static final String FEED_TAG_CLICK = "feed_tag_click";
    public static final String FEED_BROWSE = "feed_browse";

    //push打点分析
    public static final String SYSTEM_NOTIFICATION_PUSH_NEW_DISPLAY_ = "push_new_dispaly_";
    public static final String SYSTEM_NOTIFICATION_PUSH_NEW_OPEN_ = "push_new_open_";
    public static final String SYSTEM_NOTIFICATION_PUSH_NEW_CLICK_ = "push_new_click_";
    public static final String SYSTEM_NOTIFICATION_PUSH_NEW_POP_DISPALY = "push_new_pop_dispaly";
    public static final String SYSTEM_NOTIFICATION_PUSH_NEW_POP_OPEN = "push_new_pop_open";
    public static final String SYSTEM_NOTIFICATION_PUSH_NEW_POP_CLICK = "push_new_pop_click";
    public static final String SYSTEM_NOTIFICATION_PUSH_NEW_POP_CLICK_NO = "push_new_pop_click_no";

    public static final String ENTER_FROM_NOTIFICATION = "enter_from_notification";

    public static final String LIVE_TAB_BROWSE = "live_tab_browse";
    public static final String LIVE_TAB_CLICK = "live_tab_click";

    /**
     * The value message_video carries neither gift nor click, so beyond message and video it
     * shares no words with the name.
     */
    public static final String MESSAGE_VIDEO_GIFT_CLICK = "message_video";
    public static final String EDIT_MY_PROFILE = "edit_my_profile";

    public static final String VIDEO_GIFT_MESSAGE = "video_gift_message";
    public static final String VIDEO_GIFT_NOMESSAGE = "video_gift_nomessage";
    public static final String VIDEO_GIFT_BALANCE = "video_gift_balance";
    public static final String VIDEO_GIFT_SEND = "video_gift_send";
    /**
     * The VISUAL_ names end in _CLICK, but their values stop before it, as in
     * visual_invitation_link, so the reported keys carry no click marker.
     */
    public static final String VISUAL_INVITATION_LINK_CLICK = "visual_invitation_link";
    public static final String VISUAL_INVITATION_REJECT_CLICK = "visual_invitation_reject";
    public static final String VISUAL_INVITATION_VIEWER_LINK_CLICK = "visual_invitation_viewer_link";
    public static final String VISUAL_TELEPHONE_CLOSE_CLICK = "visual_telephone_close";
    public static final String VISUAL_TELEPHONE_PROPOS_CLICK = "visual_telephone_propos";

    public static final String ENTER_DETAIL_EVENT = "enter_detail_event";
    public static final String DETAIL_TOP_PRAISE_EVENT = "detail_top_praise_event";
    public static final String DETAIL_TOP_COMMENT_EVENT = "detail_top_comment_event";
    public static final String DETAIL_BOTTOM_PRAISE_EVENT = "detail_bottom_praise_event";
    public static final String DETAIL_BOTTOM_COMMENT_EVENT = "detail_bottom_comment_event";

    public static final String SHARED_INVITE_SHOW = "shared_invite_show";
    public static final String BEFORELIVE_REVERSAL = "beforelive_reversal";
    public static final String BEAUTYLIFT_SLIDER_CLICK_EVENT = "beautylift_slider_click_event";
    public static final String FACELIFT_OPEN_EVENT = "facelift_open_event";
    public static final String FACELIFT_SLIDER_CLICK_EVENT = "facelift_slider_click_event";
    public static final String DAYANLIFT_SLIDER_CLICK_EVENT = "dayanlift_slider_click_event";
    public static final String NENFULIFT_SLIDER_CLICK_EVENT = "nenfulift_slider_click_event";

    public static final String URI_JUMP = "uri_jump";
    public static final String TRENDS_PICTURE_CLICK = "trends_picture_click";
    public static final String TRENDS_VIDEO_AUTOPLAYTIME = "trends_video_autoplaytime";//视频首次自动播放

    /**
     * The eight XIAONENG_ keys are non-final, so any of them can be reassigned at run time; each
     * differs from the others only in the word before _anchor_service, apart from
     * XIAONENG_CHAT_ANCHOR_SERVICE, which has no such word.
     */
    public static String XIAONENG_CHAT_LIVE_ANCHOR_SERVICE = "xiaoneng_chat_live_anchor_service";//直播间
    public static String XIAONENG_CHAT_RECHARGE_ANCHOR_SERVICE = "xiaoneng_chat_recharge_anchor_service";//充值服务
    public static String XIAONENG_CHAT_VIP_ANCHOR_SERVICE = "xiaoneng_chat_vip_anchor_service";//会员服务
    public static String XIAONENG_CHAT_COMPLAINT_ANCHOR_SERVICE = "xiaoneng_chat_complaint_anchor_service";//举报投诉
    public static String XIAONENG_CHAT_FAMILY_ANCHOR_SERVICE = "xiaoneng_chat_family_anchor_service";//家族
    public static String XIAONENG_CHAT_ANCHOR_SERVICE = "xiaoneng_chat_anchor_service";//主播服务
    /**
     * The value has accounts, plural, while the name has the singular ACCOUNT.
     */
    public static String XIAONENG_CHAT_ACCOUNT_ANCHOR_SERVICE = "xiaoneng_chat_accounts_anchor_service";//账号服务
    public static String XIAONENG_CHAT_OTHER_ANCHOR_SERVICE = "xiaoneng_chat_other_anchor_service";//其他

    public static final String FOCUS_RECOMMEND_CONTENT_COLUMN_CLICK = "focus_recommend_content_column_click";
    public static final String FOCUS_RECOMMEND_USERS_COLUMN_CLICK = "focus_recommend_users_column_click";
    public static final String VIDEO_TOPIC_TAB_SHOW = "video_topic_tab_show";
    public static final String VIDEO_TOPIC_CLICK = "video_topic_click";
    public static String EXPLORE_SEE_ALL = "explore_see_all";
    public static String EXPLORE_ADD_FRIENDS = "explore_add_friends";

    /**
     * The constant name is lowercase and mirrors its value exactly. hitword_click, click_gift_cate
     * and the other lowercase names below follow the same pattern, so their Java name and key are
     * the same text.
     */
    public static final String live_attention_click = "live_attention_click";

    //提现
    public static String ME_WITHDRAW = "me_withdraw";//我的页面
    public static String SETTING_WITHDRAW = "setting_withdraw";//设置页面

    //流水
    public static final String CATEGORY_TO_ACCEPT_SET_ORDER = "category_to_accept_set_order";
    public static final String CATEGORY_TO_PLACE_ORDER = "category_to_place_order";
    public static final String CATEGORY_TO_SKILL_AUTH = "category_to_skill_auth";
    public static final String SWITCH_PLACE_ORDER_TAB = "switch_place_order_tab";

    public static String SHARE_OTHERS_PROFILE = "share_others_profile";

    /**
     * VIDEO_AUTO_PLAY_SUCCESS and the lowercase video_auto_play_success further down hold the same
     * string, so either field reports under the same key.
     */
    public static final String VIDEO_AUTO_PLAY_SUCCESS = "video_auto_play_success";

    //二维码邀请绑定
    public static String INVITE_SHARE_QQ = "invite_share_qq";
    public static String INVITE_SHARE_QZONE = "invite_share_qzone";
    public static String INVITE_SHARE_WEIXIN = "invite_share_weixin";
    public static String INVITE_SHARE_WEIBO = "invite_share_weibo";
    public static String INVITE_SHARE_CIRCLE = "invite_share_circle";
    public static String INVITE_CODE_CONFIRM_SUC = "invite_code_confirm_suc";
    public static String INVITE_CODE_CANCEL = "invite_code_cancel";
    public static String INVITE_CODE_CONFIRM = "invite_code_confirm";

    /**
     * The LIVE_CLOSE_ keys are non-final. The click, confirm and cancel keys are followed by four
     * share keys that differ only in the target after share_.
     */
    public static String LIVE_CLOSE_CLICK = "live_close_click";
    public static String LIVE_CLOSE_CONFIRM = "live_close_confirm";
    public static String LIVE_CLOSE_CANCEL = "live_close_cancel";
    public static String LIVE_CLOSE_SHARE_WEIXIN = "live_close_share_weixin";
    public static String LIVE_CLOSE_SHARE_WEIXIN_CIRCLE = "live_close_share_weixin_circle";
    public static String LIVE_CLOSE_SHARE_QQZONE = "live_close_share_qqzone";
    public static String LIVE_CLOSE_SHARE_QQ = "live_close_share_qq";

    public static final String LIVE_PK_VOTE = "live_pk_vote";
    public static final String LIVE_PK_RANDOM_MATCH = "live_pk_random_match";
    public static final String LIVE_PK_NEW = "live_pk_new";
    public static final String LIVE_PK_INVITE_WECHAT = "live_pk_invite_wechat";//邀请微信好友
    public static final String LIVE_PK_INVITE_FRIENDS = "live_pk_invite_friends";//邀请好友


    public static final String PUBLICROOM_APPLY_LINK = "publicroom_apply_link";
    public static final String video_auto_play_success = "video_auto_play_success";
    /**
     * This final lowercase constant holds the same string as the non-final
     * LOCAL_SELECT_GENDER_FEMALE a few lines down, and local_select_gender_male likewise matches
     * LOCAL_SELECT_GENDER_MALE. If the non-final ones are reassigned at run time, the pairs stop
     * being equal while the final ones keep their literals.
     */
    public static final String local_select_gender_female = "local_select_gender_female";
    public static final String local_select_gender_male = "local_select_gender_male";
    public static String LOCAL_SELECT_GENDER_ALL = "local_select_gender_all";
    public static String LOCAL_SELECT_GENDER_FEMALE = "local_select_gender_female";
    public static String LOCAL_SELECT_GENDER_MALE = "local_select_gender_male";
    public static String LOCAL_SLIDE_ENTER = "local_slide_enter";
    public static String LOCAL_SLIDE_LIVINGROOM = "local_slide_livingroom";
    /**
     * The value begins with a capital L, Local_click_enter, unlike the other local_ values around
     * it, so String.equals with local_click_enter returns false.
     */
    public static String LOCAL_CLICK_ENTER = "Local_click_enter";
    public static String LOCAL_ENTER_CLICK_LOCAL = "local_enter_click_local";
    public static String LOCAL_ENTER_CLICK_CITY = "local_enter_click_city";
    public static String LOCAL_ENTER_GENDER_MALE = "local_enter_gender_male";
    public static String LOCAL_ENTER_GENDER_FEMALE = "local_enter_gender_female";
    public static String LOCAL_ENTER_GENDER_ALL = "local_enter_gender_all";
    public static String LOCAL_ENTER_LIVINGROOM = "local_enter_livingroom";
    public static String LOCAL_ENTER_BROWSE_COUNT = "local_enter_browse_count";

    public static final String ENTER_PIC_CREATE = "enter_pic_create";

    /**
     * The DANMU_ names map to message_on and message_off, values that share no word with the name
     * except on or off and drop the click.
     */
    public static final String DANMU_ON_CLICK = "message_on";
    public static final String DANMU_OFF_CLICK = "message_off";

    public static final String hitword_click = "hitword_click";
    public static final String MOMENTS_PHOTO_CLICK = "moments_photo_click";
    public static final String MOMENTS_VIDEO_CLICK = "moments_video_click";
    public static final String MOMENTS_VIDEO_PLAY_SUCCESS = "moments_video_play_success";

    public static final String DEFAULT_LIVE_CLICK = "default_live_click";
    public static final String DEFAULT_PLAYBACK_CLICK = "default_playback_click";
    public static final String DEFAULT_FOLLOW_CLICK = "default_follow_click";
    public static final String DEFAULT_BOX_CLICK = "default_box_click";
    public static final String DEFAULT_ANCHOR_CLICK = "default_anchor_click";

    public static final String START_MAKING_PICTURE = "start_making_picture";//发图
    public static final String PLAY_RECORD_FLY_CLICK = "play_record_fly_click";//飞屏
    public static final String PLAY_RECORD_FLY_SEND = "play_record_fly_send";
    public static final String click_gift_cate = "click_gift_cate";//点击对应礼物分类
    public static final String show_gift_cate_pagenum = "show_gift_cate_pagenum";//礼物上滑分类
    public static final String select_giftid = "select_giftid";//每次选择礼物
    public static final String hitword_send = "hitword_send";//点击发送热词
    public static final String SQUARE_MORE_CLICK = "square_more_click";//点击更多
    public static final String SQUARE_SEARCH_CLICK = "square_search_click";//搜索
    public static final String SQUARE_COVER_CLICK = "square_cover_click";//点击广场封面图
    /**
     * START_MAKING_VIDEO holds start_making_video with no trailing spaces. It is therefore not
     * equal to the lowercase start_making_video constant declared earlier, whose value ends in two
     * spaces.
     */
    public static final String START_MAKING_VIDEO = "start_making_video";//发视频

    public static final String HUAZHINEW_OPEN = "huazhinew_open";  //新UI
    //feed流
    public static final String HUAZHINEW_DISCOVERY = "huazhinew_discovery";
    public static final String HUAZHINEW_PROFILE_GUARD = "huazhinew_profile_guard";
    //私信
    public static final String HUAZHINEW_MESSAGE = "huazhinew_message";
    //我的
    public static final String HUAZHINEW_MINE = "huazhinew_mine";
    //我的-身份等级
    public static final String HUAZHINEW_MINE_LEVEL = "huazhinew_mine_level";
    //我的-装扮优化
    public static final String HUAZHINEW_MINE_DRESS = "huazhinew_mine_dress";
    //我的-私享主播
    public static final String HUAZHINEW_MINE_PRIVATEROOM = "huazhinew_mine_privateroom";
    //我的-我的钱包（S+）
    public static final String HUAZHINEW_MINE_WALLET = "huazhinew_mine_wallet";
    //我的-贵族优化S+
    public static final String HUAZHINEW_MINE_NOBLE = "huazhinew_mine_noble";
    public static final String HUAZHINEW_PROFILE_GIFTWALL = "huazhinew_profile_giftwall";
    public static final String HUAZHINEW_PARTY = "huazhinew_party";
    public static final String HUAZHINEW_PARTY_JOIN = "huazhinew_party_join";

    public static final String PELMEVIO_POST_CLASS_SWITCH = "pelmevio_post_class_switch";//粉友圈-上下分类切换
    public static final String PELMEVIO_LIVE_CLASS_SWITCH = "pelmevio_live_class_switch";//粉友圈-直播间上下分类切换
    public static final String PELMEVIO_PARTY_CLASS_SWITCH = "pelmevio_party_class_switch";//party-上下分类切换

    public static final String PELMEVIO_VOICE_MAKE = "pelmevio_voice_make";//个人主页-声音后+
    public static final String PELMEVIO_VOICE_ENTRANCE_CLICK = "pelmevio_voice_entrance_click";//私信列表页-声音后入口
    public static final String PELMEVIO_VOICE_SIGNATURE_CLICK = "pelmevio_voice_signature_click";//个人主页-点击个人语音
    public static final String PELMEVIO_VOICE_ACTION = "pelmevio_voice_action";//多功能图标点击

    //线下主播日志统计
    public static final String LIVE_ANCHOR_LOCAL_ENTRANCE = "live_anchor_local_entrance";
    public static final String LIVE_ANCHOR_LOCAL_NEARBY = "live_anchor_local_nearby";
    public static final String LIVE_ANCHOR_LOCAL_SHARE = "live_anchor_local_share";
    public static final String LIVE_AUDIENCE_LOCAL_ENTRANCE = "live_audience_local_entrance";

    /**
     * For the first sixteen constants, ordinal() is one less than the number in the comment, so
     * EXPLORE_HOT_ONE_COLUMN is 0 and EXPLORE_HOT_AD is 15; the rest carry no number. Adding,
     * removing or reordering constants shifts ordinal() for every constant after the change, and
     * renaming one changes name() and what valueOf accepts.
     */
    public enum VideoFrom {EXPLORE_HOT_ONE_COLUMN, //1. 首页 热门信息流(大图):
        EXPLORE_HOT_TWO_COLUMN_RECOMMAN, //2. 首页热门信息流(小图):
        EXPLORE_LOCAL_NEARBY, //3.所有同城/附近人的大图
        EXPLORE_LOCAL_NEARBY_PERSONAL, //4.所有同城/附近人的小图
        COMMON_TWO_COLUMN, //5.视频广场推荐信息流
        FOCUSES,//6. 首页 关注界面点击进入别人个人主页
        FOCUSES_PROOM, //7.首页 关注界面点击房间列表
        COLLECT_PROOM,  //8.  搜索界面--我的关注
        PERSON, // 9. 个人发布的短视频
        TOPIC,//10. 关于话题内容
        NOTIFICATION,//11. 系统返回（notification）
        LATEST,//12. 首页最新界面
        SQUARE,//13. 视频广场
        TOPICLIST,//14.首页热门界面 点击更多进入话题列表
        /**
         * Numbered 15 in its comment but at ordinal 14. This is a separate constant from
         * EXPLORE_HOT_ONE_COLUMN even though their comments match.
         */
        EXPLORE_HOT_ONE_COLUMN_RECOMMAN, //. 15.首页 热门信息流(大图):
        EXPLORE_HOT_AD,//16.热门页面的热门广告点击页面
        /**
         * The only lowercase constant, at ordinal 16, spelled like the enum type apart from its
         * first letter. VideoFrom.valueOf("videoFrom") returns it, while valueOf("VIDEOFROM")
         * throws IllegalArgumentException because valueOf is case-sensitive.
         */
        videoFrom,
        COMMAND,//话题下命令
        /**
         * At ordinal 18, a distinct constant from EXPLORE_HOT_TWO_COLUMN_RECOMMAN at ordinal 1, so
         * comparing the two always gives false.
         */
        EXPLORE_HOT_TWO_COLUMN,//新增小图打点
        DISCOVERY,//新增探索feed点位（动态）
        EXPLORE_LOCAL_NEARBY_NEW,//新增发现同城最新
        EXPLORE_LOCAL_NEARBY_HOT,//新增发现同城热门
        EXPLORE_VIDEO,//新增,视频广场
        TOPIC_SCHOOL,//新增学校话题打点
        SEARCH_RECOMMAND_LIVE,//新增搜索推荐直播点击
        SEARCH_RECOMMAND_ANCHOR,//新增搜索推荐主播点击
        NEWER_WELFARE,//新人专享礼物页
        NEARBY_DYNAMICS,//同城身边动态
        SMALL_VIDEO,//新增短视频点位的筛选
        PK_SQUARE,//pk对战广场上麦
        /**
         * The last constant, at ordinal 30, so values() returns 31 constants. The semicolon after
         * it would allow fields or methods to follow, though none are declared.
         */
        HOT_DYNAMIC;//热门动态
    }

    /**
     * Three constants with ordinals 0 to 2. As a nested enum it is implicitly static, so it is
     * referenced as Events.PaymentChannel and needs no Events instance.
     */
    public enum PaymentChannel {
        IPAY_WEIXIN, HEEPAY_WEIXIN, ALIPAY
    }

    /**
     * Four constants at ordinals 0 to 3, in the order SUCCESS, PROCESSING, FAIL, CANCEL. No method
     * in this class converts a status to or from a string.
     */
    public enum PaymentStatus {//支付状态
        SUCCESS, PROCESSING, FAIL, CANCEL
    }

    public static final String BANNER_CLICK = "banner_click";
    public static final String BANNER_SHOW = "banner_show";
    public static final String HOT_ONE_COLUMN_CLICK = "hot_one_column_click";
    public static final String HOT_TWO_COLUMN_CLICK = "hot_two_column_click";
    public static final String LOCAL_CITY_ENTER = "local_city_enter";
    public static final String FOCUS_RECOMMEND_VIEW_COUNT = "focus_recommend_view_count";
    public static final String HOT_VIEW_COUNT = "hot_view_count";
    public static final String VIEW_BROWSE_COUNT = "view_browse_count";
    public static final String VIEW_ENLARGE = "view_enlarge";

    public static final String VOTE_BTN_CLICK = "vote_btn_click";

    public static final String item_use_cancel = "item_use_cancel";
    public static final String item_use_failed = "item_use_failed";
    public static final String item_use_success = "item_use_success";
    /**
     * The value 3d_ar_red begins with a digit, which a Java identifier cannot, so the name
     * ar_3d_red puts the words in a different order from the value.
     */
    public static final String ar_3d_red = "3d_ar_red";
    public static final String chair_ar_red = "chair_ar_red";
    public static final String ready_ar_red = "ready_ar_red";
    public static final String play_ar_red = "play_ar_red";

    public static final String VIP_SHARE_NOTICE = "vip_share_notice";


    public static final String CHECKIN_MYCHECK_CHECKIN_CLICK = "checkin_mycheck_checkin_click";
    public static final String CHECKIN_MYCHECK_VIEW = "checkin_mycheck_view";
    public static final String CHECKIN_LUCKYGIFT_OPEN = "checkin_luckygift_open";
    public static final String CHECKIN_LUCKYGIFT_CLOSE = "checkin_luckygift_close";
    public static final String CHECKIN_LUCKYGIFT_POPUP = "checkin_luckygift_popup";

    public static final String CHECKIN_HOMECHECK_CLOSE = "checkin_homecheck_close";
    public static final String CHECKIN_HOMECHECK_CHECKIN = "checkin_homecheck_checkin";
    public static final String CHECKIN_CHECKBUBBLE_POPUP = "checkin_checkbubble_popup";//气泡
    public static final String CHECKIN_HOMECHECK_POPUP = "checkin_homecheck_popup";//首页签到弹窗
    public static final String CHECKIN_MISSGIFT_CLICK = "checkin_missgift_click";

    public static final String PENGPENG_MY_ID_VIDEO = "pengpeng_my_id_video";//上传视频页面
    public static final String enter_my_id_video_success = "enter_my_id_video_success";//进入上传视频页成功
    public static final String upload_my_id_video_success = "upload_my_id_video_success";//上传成功
    public static final String upload_id_video_failed = "upload_id_video_failed";//上传失败
    /**
     * Repeats the description of LOCAL_SELECT_CLICK and NEARBY_SELECT_CLICK but holds its own
     * value, pengpeng_select_click, distinct from both.
     */
    public static final String pengpeng_select_click = "pengpeng_select_click";//同城-选择
    public static final String pengpeng_select_gender_all = "pengpeng_select_gender_all";
    public static final String pengpeng_message_click = "pengpeng_message_click";//同城-发消息
    public static final String pengpeng_dislike = "pengpeng_dislike";//踩
    public static final String pengpeng_like = "pengpeng_like";//赞
    public static final String pengpeng_paired_success = "pengpeng_paired_success";//配对成功
    public static final String pengpeng_back_to_card = "pengpeng_back_to_card";//返回滑动匹配卡片
    public static final String pengpeng_relieve_pair_success = "pengpeng_relieve_pair_success";//解除配对
    public static final String pengpeng_empty_chat_success = "pengpeng_empty_chat_success";//清空聊天记录
    public static final String pengpeng_start_messsage = "pengpeng_start_messsage";//开始私信
    public static final String exit_pengpeng = "exit_pengpeng";//退出碰碰主页

    public static final String ACTIVE_CENTER_ENTER = "active_center_enter";
    /**
     * A format pattern like LOGIN_SUCESS: String.format(ACTIVE_SUCESS, 7) yields active_success_7,
     * because %s accepts any object and uses its string form.
     */
    public static final String ACTIVE_SUCESS = "active_success_%s";
    public static final String ACTIVITY_LABEL_VIEW_CLICK = "activity_label_view_click";
    public static final String ACTIVITY_LABEL_VIEW_CLICK_URL = "activity_label_view_click_url";
    public static final String ACTIVITY_LABEL_VIEW_SHOW = "activity_label_view_show";
    public static final String AUDIENCE_GIFT_BTN_CLICK = "audience_gift_btn_click";
    public static final String AUDIENCE_GIFT_READPACKET_CLICK = "audience_gift_readpacket_click";
    public static final String AUDIENCE_GIFT_READPACKET_SEND_SUCCESS = "audience_gift_readpacket_send_success";
    public static final String AUDIENCE_GIFT_SEND_BURST_CLICK = "audience_gift_send_burst_click";
    public static final String AUDIENCE_GIFT_SEND_CLICK = "audience_gift_send_click";
    public static final String AUDIENCE_GIFT_SEND_SUCCESS = "audience_gift_send_success";
    public static final String AUDIENCE_GIFT_SHOW_NO_ENOUGH_DIALOG = "audience_gift_show_no_enough_dialog";
    public static final String BING_SEFFECTS_APPEAR_SUCCESS = "bing_seffects_appear_success";
    public static final String CHECK_UPDATE_CLICK = "check_update_click";
    public static final String CLICK_AUTHENTICATION_BAR = "click_authentication_bar";
    public static final String CLICK_COIN = "click_coin";
    public static final String CLICK_FOCUS_BRALEFEN = "click_focus_bralefen";
    public static final String CLICK_HIGHLIGHTS_DETAILS = "click_highlights_details";
    /**
     * CLICK_LIVE_REMIND_TOPBAR_ZS here and SHOW_LIVE_REMIND_TOPBAR_ZS much further down map to
     * topbar_push_click and topbar_push_show, values that share nothing with the names beyond
     * topbar.
     */
    public static final String CLICK_LIVE_REMIND_TOPBAR_ZS = "topbar_push_click";
    public static final String CLICK_MOMENTS_HIGHLIGHTS = "click_moments_highlights";
    public static final String CLICK_NO_NEW_HINT = "click_no_new_hint";
    public static final String CLICK_ONLINEUSER = "click_onlineuser";
    public static final String COVER_ACTIVITY_BG_CLICK = "cover_activity_bg_click";
    public static final String COVER_CLICK = "cover_pic_clicked";
    /**
     * The four EXPLORE_CATEGORY_SUPER_ keys are non-final, and their values drop the
     * explore_category_ part. SUPER_TAG_AD_CLICK also drops super_, giving tag_ad_click.
     */
    public static String EXPLORE_CATEGORY_SUPER_FEED_BROWSE = "super_feed_browse";
    public static String EXPLORE_CATEGORY_SUPER_JOIN_CLICK = "super_join_click";
    public static String EXPLORE_CATEGORY_SUPER_TAG_AD_CLICK = "tag_ad_click";
    public static String EXPLORE_CATEGORY_SUPER_TAG_LIVE_CLICK = "super_tag_live_click";
    public static final String FEED_FAVORITE = "feed_favorite";
    public static final String FEED_REPLY = "feed_reply";
    public static final String FIRST_CHARGE_DIALOG_SHOW = "first_charge_dialog_show";
    public static final String FLY_SCREEN_CLICK = "click_fly_screen";
    public static final String FOLLOWPAGE_MY_HISTORY_CLICK = "followpage_my_history_click";
    /**
     * The value starts with a mixed-case ExploreFocusFragment_ segment, like SQUARE_LOCAL_SHOW's
     * value, and must be matched exactly as written.
     */
    public static final String FOLLOW_CHANGE_COLLECT = "ExploreFocusFragment_follow_change_collect";
    public static final String GIFT_BONUSTAB = "gift_bonustab";
    public static final String GIFT_DOWNLOAD_FAILURE = "gift_download_failure";
    public static final String GIFT_DOWNLOAD_START = "gift_download_start";
    public static final String GIFT_FIX_AMOUNT = "gift_fix_amount";
    public static final String GIFT_RENDER_FAILURE = "gift_render_failure";
    /**
     * GIFT_SEND_SUCC and GIVE_PRESENT two lines down both hold gift_send_succ, so the two
     * constants produce one key.
     */
    public static final String GIFT_SEND_SUCC = "gift_send_succ";
    public static final String GIFT_SWITCH = "gift_switch";
    public static final String GIVE_PRESENT = "gift_send_succ";
    public static final String GROUP_APPLICATION_LIVING_CLICK = "group_application_living_click";
    public static final String GROUP_APPLICATION_PERSONAL_PAGE_CLICK = "group_application_personal_page_click";
    public static final String GROUP_CONTACTS_CLICK = "group_contacts_click";
    public static String HIDE_COMMENT_BTN_CLICK = "hide_comment_btn_click";
    public static final String HOME_SEND_VIDEO_CLICK = "home_send_video_click";
    public static final String HORIZONTAL_LIVE_BEAUTY = "horizontal_live_beauty";
    public static final String HORIZONTAL_LIVE_CAMERA = "horizontal_live_camera";
    public static final String HORIZONTAL_LIVE_CLEAR = "horizontal_live_clear";
    public static final String HORIZONTAL_LIVE_CUTSCREEN = "horizontal_live_cutscreen";
    public static final String HORIZONTAL_LIVE_FACEU = "horizontal_live_faceu";
    public static final String HORIZONTAL_LIVE_MESSAGE = "horizontal_live_message";
    public static final String HORIZONTAL_LIVE_MORE = "horizontal_live_more";
    public static final String HORIZONTAL_LIVE_SHARE = "horizontal_live_share";
    public static final String HORIZONTAL_PLAY_CHAT = "horizontal_play_chat";
    public static final String HORIZONTAL_PLAY_CUTSCREEN = "horizontal_play_cutscreen";
    public static final String HORIZONTAL_PLAY_CUTSCREEN_SHARE = "horizontal_play_cutscreen_share";
    public static final String HORIZONTAL_PLAY_FOLLOW = "horizontal_play_follow";
    public static final String HORIZONTAL_PLAY_GIFT = "horizontal_play_gift";
    public static final String HORIZONTAL_PLAY_MESSAGE = "horizontal_play_message";
    public static final String HORIZONTAL_PLAY_REDUCE = "horizontal_play_reduce";
    public static final String HORIZONTAL_PLAY_SHARE = "horizontal_play_share";
    /**
     * The names spell ABTETS while the values spell abtest. The A and B variants differ only in
     * their final letter.
     */
    public static final String PELMEVIO_ABTETS_A = "pelmevio_abtest_a";
    public static final String PELMEVIO_ABTETS_B = "pelmevio_abtest_b";
    public static final String PELMEVIO_OPEN = "pelmevio_open";
    public static final String PELMEVIO_QUDAO_CLICK = "pelmevio_qudao_click";
    public static final String PELMEVIO_VIDEO_CLICK_CLOSE = "pelmevio_video_click_close";
    public static final String PELMEVIO_VIDEO_CLICK_ROOM = "pelmevio_video_click_room";
    public static final String PELMEVIO_VIDEO_PLAY_BEGIN = "pelmevio_video_play_begin";
    public static final String PELMEVIO_VIDEO_PLAY_END = "pelmevio_video_play_end";
    /**
     * The INVITATION_ names end in _CLICK, but the values do not, as in invitation_friend. The
     * _INVIT_ names map to values ending in _invit.
     */
    public static final String INVITATION_FRIEND_CLICK = "invitation_friend";
    public static final String INVITATION_FRIEND_INVIT_CLICK = "invitation_friend_invit";
    public static final String INVITATION_RECOMMEND_CLICK = "invitation_recommend";
    public static final String INVITATION_RECOMMEND_INVIT_CLICK = "invitation_recommend_invit";
    public static final String INVITATION_REJECT_CLOSE_CLICK = "invitation_reject_close";
    public static final String INVITATION_VIEWER_CLICK = "invitation_viewer";
    public static final String INVITATION_VIEWER_INVIT_CLICK = "invitation_viewer_invit";
    public static final String K_LISTENER_CHOOSESONG = "k_listener_choosesong";
    public static final String K_LISTENER_CHOOSESONG_BARRAGE = "k_listener_choosesong_barrage";
    public static final String K_LISTENER_DIANGE = "k_listener_diange";
    public static final String K_NOSONGS = "k_nosongs";
    public static final String K_SHARE_GIVEUP = "k_share_giveup";
    public static final String K_SINGER_CLOSE_DIANGE = "k_singer_close_diange";
    public static final String K_SINGER_DIANGE = "k_singer_diange";
    public static final String K_SINGER_DIANGE_IO = "k_singer_diange_io";
    public static final String K_SINGER_SINGING = "k_singer_singing";
    public static final String K_SINGER_YICHANG = "k_singer_yichang";
    public static String LIVE_HUODONGBIAO = "live_huodongbiao";
    /**
     * live_play_success is distinct from LIVE_PLAY_SUCESS_EVENT near the top, whose value adds
     * _event.
     */
    public static final String LIVE_PLAY_SUCCESS = "live_play_success";
    public static String LIVE_READPACKET_CLICK = "live_readpacket_click";
    public static final String LIVE_SNAPSHOT_BTN_CLICK = "live_snapshot_btn_click";
    public static final String LIVING_CLICK_PRAISE = "living_click_praise";
    public static final String LIVING_MSG_CLICK = "living_msg_click";
    public static final String LIVING_PREPARE = "living_prepare";
    public static final String LIVING_ROOM_CLOSE = "living_room_close";
    public static final String LIVING_ROOM_COMMENT = "living_room_comment";
    public static final String LIVING_ROOM_MINI = "living_room_mini";
    public static final String LIVING_ROOM_MORE = "living_room_more";
    public static final String LIVING_ROOM_PRESEND_GIFT = "living_room_presend_gift";
    public static final String LOCAL_TAG_CLICK = "local_tag_click";
    public static final String MEIYAN_CLICK = "meiyan_click";
    // 消息状态：收到、点击、展示
    public static final int MESSAGER_CLICKED = 2;
    public static final int MESSAGER_RECEIVED = 1;
    public static final int MESSAGER_SHOWED = 3;
    /**
     * The value minicard_living carries no click, though the name has one.
     */
    public static final String MINICARD_LIVING_CLICK = "minicard_living";
    public static String MUSIC_BTN_CLICK = "music_btn_click";
    public static String MUSIC_PLAY_CLICK = "music_play_click";
    public static final String MY_FEED_ENTER = "my_feed_enter";
    public static final String MY_ID_VIDEO = "my_id_video";
    public static final String MY_PERSONAL_PAGE_ADD_TAG = "my_personal_page_add_tag";
    public static final String MY_PROFILE_ADD_TAG = "my_profile_add_tag";
    public static final String MY_TASKS_CLICK = "my_tasks_click";
    public static final String MY_TASKS_GOTO_CLICK = "my_tasks_goto_click";
    public static final String NEARBYPOP_SHOW = "nearbypop_show";
    public static final String NEARBY_ENTER_HOT = "nearby_enter_hot";
    public static final String NEARBY_ENTER_NEW = "nearby_enter_new";
    public static final String NEARBY_PEOPLE_SELECT_CLICK = "nearby_people_select_click";
    public static final String NEARBY_TAB_SHOW = "nearby_tab_show";
    /**
     * The value new_user_level_newuser_click shares its prefix with NEW_USER_LEVEL_NEWUSER_ENTER's
     * new_user_level_newuser_enter, a link the names do not show.
     */
    public static final String NEWER_WELFARE_LIVE_CLICK = "new_user_level_newuser_click";
    public static final String NOTIFICATION_ENTER = "notification_enter";
    public static final String OTHERS_COMMENTS_FEED_ADD_TAG = "others_comments_feed_add_tag";
    public static final String OTHERS_MINICARD_ADD_TAG = "others_minicard_add_tag";
    public static final String OTHERS_PERSONAL_PAGE_ADD_TAG = "others_personal_page_add_tag";
    public static final String PARTY_BUTTON_CLICK = "party_button_click";
    public static final String PARTY_INVITE_METHOD_CLICK = "party_invite_method_click";
    public static final String PAYMENT_BANNER_CLICK = "payment_banner_click";
    public static final String PAYMENT_BTN_CLICK = "payment_btn_click";
    public static final String PAYMENT_CLICK_KEFU = "payment_click_kefu";
    public static final String PERSONAL_ACCUSE_CLICK = "personal_accuse_click";
    public static final String PERSONAL_AVATAR_CLICK = "personal_avatar_click";
    public static final String PERSONAL_BAN_CLICK = "personal_ban_click";
    public static final String PERSONAL_CONTRIBUTE_LIST_CLICK = "personal_contribute_list_click";
    /**
     * PERSONAL_DYNAMIC_TAB_CLICK, PERSONAL_FOLLOWS_TAB_CLICK and PERSONAL_PROFILE_TAB_CLICK map to
     * mixed-case values ending in _enter, such as personal_Activity_enter. Neither the all-caps
     * form nor the click in the names carries over.
     */
    public static final String PERSONAL_DYNAMIC_TAB_CLICK = "personal_Activity_enter";
    public static final String PERSONAL_FANS_LIST_CLICK = "personal_fans_list_click";
    public static final String PERSONAL_FOCUS_CANCEL_CLICK = "personal_focus_cancel_click";
    public static final String PERSONAL_FOCUS_CLICK = "personal_focus_click";
    public static final String PERSONAL_FOCUS_LIST_ENTER = "personal_focus_list_enter";
    public static final String PERSONAL_FOLLOWS_TAB_CLICK = "personal_FocusTab_enter";
    public static final String PERSONAL_MESSAGE_CLICK = "personal_message_click";
    public static final String PERSONAL_MORE_CLICK = "personal_more_click";
    public static final String PERSONAL_MORE_SHARE = "personal_more_share";
    public static final String PERSONAL_PROFILE_TAB_CLICK = "personal_Profile_enter";
    public static final String PERSONAL_TAG_CLICK = "personal_tag_click";
    public static final String PERSONAL_VIDEO_PLAY_SUCCESS = "personal_video_play_success";
    public static final String POP_CHEERS_CHATPAGE = "pop_cheers_chatpage";
    public static final String POP_DRINK_CHATPAGE = "pop_drink_chatpage";
    public static final String PUBLISH_PERSONAL_FEED_CLICK = "publish_personal_feed_click";
    public static final String REDPACKET_SEND_FOR_ANCHOR = "redpacket_send_for_anchor";
    public static final String REDPACKET_SEND_FOR_ANCHOR_NO_ENOUGH = "redpacket_send_for_anchor_no_enough";
    public static final String REDPACKET_SEND_FOR_GROUP = "redpacket_send_for_group";
    public static final String REDPACKET_SEND_FOR_GROUP_NO_ENOUGH = "redpacket_send_for_group_no_enough";
    public static final String REDPACKET_SEND_FOR_RENQI = "redpacket_send_for_renqi";
    public static final String REDPACKET_SEND_FOR_RENQI_NO_ENOUGH = "redpacket_send_for_renqi_no_enough";
    public static final String REDPACKET_SEND_FOR_WORLD = "redpacket_send_for_world";
    public static final String REDPACKET_SEND_FOR_WORLD_NO_ENOUGH = "redpacket_send_for_world_no_enough";
    public static final String REMIND_FOLLOW = "remind_follow";
    public static final String REMIND_UNFOLLOW = "remind_unfollow";
    public static final String ROOMVIEW_MOMENT = "roomview_moment";
    public static final String SCHOOL_SEARCH_CLICK = "school_search_click";
    public static final String SEACH_ANCHOR_CLICK = "seach_anchor_click";
    public static final String SEACH_ANOTHER_CLICK = "seach_another_click";
    public static final String SEACH_FOLLOW_CLICK = "seach_follow_click";
    public static final String SEACH_PLAYBACK_CLICK = "seach_playback_click";
    public static final String SEACH_SUG_CLICK = "seach_sug_click";
    public static final String SEARCH_CLICK = "search_click";
    /**
     * The three SECRET_LIVE_ keys are non-final and are the only values in the class that separate
     * words with hyphens; each must be kept exactly as written.
     */
    public static String SECRET_LIVE_LEVEL = "simizhibo-dengji";
    public static String SECRET_LIVE_PASSWORD = "simizhibo-mima";
    public static String SECRET_LIVE_TICKET = "simizhibo-menpiao";
    public static final String SELF_TIMER_PUBLISH_SHARE = "self_timer_publish_share";
    public static final String SELF_TIMER_PUBLISH_SUCESS = "self_timer_publish_success";
    public static final String SELF_TIMER_RELEASE_BACK = "self_timer_release_back";
    /**
     * The value self_timer_release_sucess keeps the sucess spelling, while
     * SELF_TIMER_PUBLISH_SUCESS above maps to self_timer_publish_success.
     */
    public static final String SELF_TIMER_RELEASE_SUCESS = "self_timer_release_sucess";
    public static final String SHARE_BUTTON_CLICK = "share_button_click";
    public static final String SHARE_PAGE_NOSHARE_FINISH_BTN_CLICK = "share_page_noshare_finish_btn_click";
    public static final String SHARE_RED_PACKET_CLICK = "share_red_packet_click";
    public static String SHOW_COMMENT_BTN_CLICK = "show_comment_btn_click";
    public static final String SHOW_LIVE_REMIND_TOPBAR_ZS = "topbar_push_show";
    public static final String SQUARE_TAB_SHOW = "square_tab_show";
    public static final String START_LIVE_WITH_TOPIC_CLICK = "start_live_with_topic_click";
    public static final String SUNSHINE_AMOUNT_CLICK = "sunshine_amount_click";
    public static final String SUPER_TAG_CLICK = "super_tag_click";
    public static final String TAGGING_DIALOG_CANCEL_CLICK = "tagging_dialog_cancel_click";
    public static final String TAGGING_DIALOG_OK_CLICK = "tagging_dialog_ok_click";
    public static final String TAGGING_DIALOG_REFRESH_CLICK = "tagging_dialog_refresh_click";
    public static final String TAGGING_DIALOG_SHOW = "tagging_dialog_show";
    /**
     * Holds my_tasks_click, the same string as MY_TASKS_CLICK, so the two constants report one
     * key.
     */
    public static final String TASK_MY_TASKS_CLICK = "my_tasks_click";
    public static final String TASK_RC_BANNER_BTN_CLICK = "rc_banner_btn_click";
    public static final String TASK_SQPJ_BTN_CLICK = "sqpj_btn_click";
    public static final String TASK_XS_TASK_PAGE_ENTER = "xs_task_page_enter";
    public static final String TASK_ZHIBO_TASK_BTN_CLICK = "zhibo_task_btn_click";
    public static final String VIDEO_PLAY_SUCCESS = "video_play_success";
    public static final String VIDEO_TABAD_RECOMMEND = "video_tabad_recommend";
    public static final String VIDEO_TAB_AD = "video_tab_ad";
    public static final String VIDEO_TAB_BROWSE = "video_tab_browse";
    public static final String VIDEO_TAB_CLICK = "video_tab_click";
    public static final String VIDEO_TAB_SHOW = "video_tab_show";
    public static final String VIDEO_TOPIC_JOIN = "video_topic_join";
    /**
     * The two watches_redpacket keys are non-final and differ only in their final word, failure or
     * success.
     */
    public static String WATCHES_REDPACKET_FAILURE = "watches_redpacket_failure";
    public static String WATCHES_REDPACKET_SUCCESS = "watches_redpacket_success";
    public static final String WORLD_GIFT_CLICK = "world_gift_click";
    public static final String WORLD_RED_PACKET_SET_SUCCESS = "world_red_packet_set_success";
    public static final String YEARBAG_CLICK = "yearbag_click";
    public static final String YEARBAG_LISTBAR = "yearbag_listbar";
    public static final String YEARBAG_LIST_CLICK = "yearbag_list_click";
    public static final String YEARBAG_NOTICE = "yearbag_notice";
    public static final String YEARBAG_TOROOM = "yearbag_toroom";
    public static final String click_onlineuser_player = "click_onlineuser_player";
    public static final String player_nearbyuser = "player_nearbyuser";
    public static final String video_detail_enter_living = "video_detail_enter_living";
    public static final String video_detail_momentandrecordmend = "video_detail_momentandrecordmend";
    public static final String video_detail_payattention = "video_detail_payattention";
    /**
     * Same string as VIDEO_PLAY_SUCCESS. Both are final literals, so both fields refer to one
     * interned String, and == and equals both return true between them.
     */
    public static final String video_play_success = "video_play_success";
}
