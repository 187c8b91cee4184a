/*
 * Maps each cloud-control key to the processor that turns its JSON entry into a stored record,
 * using the static processors map that the static initializer fills when the class loads. Plain
 * keys share a few stock instances: defaultProcessor for most entries, plus zeroIntProcessor,
 * floatProcessor and booleanProcessor. Keys that need extra work get anonymous subclasses, which
 * either override applyInfo to write preferences or BlackWhiteList settings from the value, or
 * override onCallback to hand the value to other components or just notify them. Because
 * processors is a HashMap filled by put, a key registered twice keeps only its last processor.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.GlobalFunctions;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.fansgroup.castle.CastleCloudManagerManager;
import com.bralefen.fansgroup.castle.CastleTipsProcessor;
import com.bralefen.live.info.LiveConfig;
import com.bralefen.main.exploretag.nearby.CityIconManager;
import com.bralefen.main.exploretag.nearby.NearByIconManager;
import com.bralefen.main.feed.SignIconManager;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.utils.NumberUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Only static members; the registry is complete as soon as the class is initialized and nothing
 * here needs an instance.
 */
public class ControlManageHelper {
    // key 为云控键值，value 为对应的处理器
    public final static Map<String, ControlProcessor> processors = new HashMap();
    /**
     * A single instance serves dozens of keys in the static block, so anything it stored between
     * calls would be shared across all of them.
     */
    private final static ControlProcessor defaultProcessor = new DefaultControlProcessor();
    /**
     * These typed instances are shared by keys below: zeroIntProcessor by
     * link_mic_limit_apply_level, floatProcessor by chat_message_advance_loadimage_capacity, and
     * booleanProcessor by near_by_reorder and use_near_coming_text. Other int keys each get their
     * own IntControlProcessor with a specific argument.
     */
    private final static ControlProcessor zeroIntProcessor = new IntControlProcessor(0);
    private final static ControlProcessor floatProcessor = new FloatControlProcessor(0);
    private final static ControlProcessor booleanProcessor = new BooleanControlProcessor();
    /**
     * For chat_pull_message_switch. onCallback converts the value with NumberUtils.parseInt,
     * giving the inherited defaultValue as its second argument, and passes the resulting int to
     * BralefenPushUtils.applyPullMessageSwitch.
     */
    private final static ControlProcessor chatPullMessageProcessor = new IntControlProcessor(7) {
        @Override
        public void onCallback(ControlDBInfo info) {
            BralefenPushUtils.applyPullMessageSwitch(NumberUtils.parseInt(info.value, defaultValue));
        }
    };

    /**
     * For push_pull_miss_max_value_config. onCallback reads nothing from the record and only calls
     * BralefenPushUtils.applyPullMissConfig, which takes no arguments.
     */
    private static final ControlProcessor pushPullMissProcessor = new IntControlProcessor(0){
        @Override
        public void onCallback(ControlDBInfo info) {
            BralefenPushUtils.applyPullMissConfig();
            BralefenPushUtils.applyPullMissConfig();
        }
    };
    /**
     * For adjust_datarate_switch, which turns one value into two preference flags.
     * adjust_datarate_switch is false only for exactly "0", and adjust_datarate_switch_shipei is
     * true only for exactly "1". So "0" gives false and false, "1" gives true and true, and "2"
     * gives true and false.
     */
    private final static ControlProcessor datarateProcessor = new DefaultControlProcessor() {
        @Override
        protected void applyInfo(ControlDBInfo info) {
            // A null record or empty value writes neither flag, so both keep whatever they held
            // before.
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            // This is a plain string comparison, not a numeric one, so "00" sets the first flag
            // true and the second false. Surrounding spaces were already removed by createInfo.
            if (info.value.equals("0")) {
                PreferenceManagerLite.setBoolean("adjust_datarate_switch", false);
            } else {
                PreferenceManagerLite.setBoolean("adjust_datarate_switch", true);
            }
            if (info.value.equals("1")) {
                PreferenceManagerLite.setBoolean("adjust_datarate_switch_shipei", true);
            } else {
                PreferenceManagerLite.setBoolean("adjust_datarate_switch_shipei", false);
            }
        }
    };

    //立体声耳返白名单
    private final static ControlProcessor earFeedBackProcessor = new DefaultControlProcessor() {
        // For white_list_ear_feed_back. A non-empty value goes to
        // BlackWhiteList.setWhiteListEarFeedBack and an empty one is skipped. The list processors
        // further down check only the key, so they forward empty values as well.
        @Override
        public void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            BlackWhiteList.setWhiteListEarFeedBack(info.value);
            return;
        }
    };

    /**
     * For user_level_privilege. This works in onCallback rather than applyInfo and gives the raw
     * value to PrivilegeManager.loadPrivilegeInfo, skipping null records and empty values.
     */
    private final static ControlProcessor privilegeProcessor = new DefaultControlProcessor() {
        @Override
        public void onCallback(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            PrivilegeManager.getInstance().loadPrivilegeInfo(info.value);
        }
    };

    /**
     * For user_level_sunshine_switch. It never reads the record, so the call to
     * PreferenceManager.onSunshineSwitchChanged depends neither on the value nor on info being
     * non-null.
     */
    public static final ControlProcessor userLevelSunshineProcessor = new DefaultControlProcessor() {
        @Override
        public void onCallback(ControlDBInfo info) {
            PreferenceManager.onSunshineSwitchChanged();
        }
    };

    /**
     * For dianzan_switch. Like the sunshine processor, it ignores the record and only calls
     * GlobalFunctions.loadLikeMode.
     */
    public static final ControlProcessor dianzanProcessor = new DefaultControlProcessor() {
        @Override
        public void onCallback(ControlDBInfo info) {
            GlobalFunctions.loadLikeMode();
        }
    };

    /**
     * For chat_message_loss_switch. It ignores the record and only calls
     * ChatMessageLossManager.refreshSwitch.
     */
    public static final ControlProcessor messageLossProcessor=new DefaultControlProcessor(){
        @Override
        public void onCallback(ControlDBInfo info) {
            ChatMessageLossManager.refreshSwitch();
        }
    };

    /**
     * For hardware_config. It parses the value as a LiveConfig and copies only in-range fields
     * into PreferenceManager: facescale, livelowbit and livelargebit when above 0, and
     * showviewtype and showpnggift when 0 or above. For example, a config with livelowbit 0 and
     * showviewtype 0 writes hard_live_show_view_type but not hard_live_low_bit.
     */
    public static final ControlProcessor hardwareConfigProcessor = new DefaultControlProcessor() {
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            try {
                // Any exception from parsing or from a setter lands in the empty catch below.
                // Settings written before it stay written and the rest are skipped.
                LiveConfig config = JSONUtils.parseObject(LiveConfig.class, info.value);
                if (config == null) {
                    return;
                }
                if (config.facescale > 0) {
                    PreferenceManager.setInt("hard_face_scale", config.facescale);
                }
                if (config.livelowbit > 0) {
                    PreferenceManager.setInt("hard_live_low_bit", config.livelowbit);
                }
                if (config.livelargebit > 0) {
                    PreferenceManager.setInt("hard_live_large_bit", config.livelargebit);
                }
                // Zero passes here, unlike the three checks above, so 0 is a storable setting for
                // these two fields.
                if (config.showviewtype >= 0) {
                    PreferenceManager.setInt("hard_live_show_view_type", config.showviewtype);
                }
                if (config.showpnggift >= 0) {
                    PreferenceManager.setInt("hard_live_show_png_gift", config.showpnggift);
                }
            } catch (Exception e) {
            }
        }
    };

    //Camera畅玩黑名单
    public final static ControlProcessor cameraPluginBlackListProcessor = new DefaultControlProcessor() {
        // For black_list_support_camera_plugin. It checks only info and its key, so an empty value
        // is still forwarded to BlackWhiteList.setBlackListCameraPlugin as an empty string.
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setBlackListCameraPlugin(info.value);
        }
    };

    //TOFFEE畅玩黑名单
    public final static ControlProcessor toffeePluginBlackListProcessor = new DefaultControlProcessor() {
        // For black_list_support_toffee_plugin, with the same key-only check as the camera list.
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setBlackListToffeePlugin(info.value);
        }

    };

    //hw解码黑名单
    public final static ControlProcessor hwBlackListProcessor = new DefaultControlProcessor() {
        // For not_use_hw_black_list_config. It writes setBlackListHardEncode, the black-list
        // counterpart of the setWhiteListHardEncode call made by lowVersionWhiteProcessor.
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setBlackListHardEncode(info.value);
        }
    };

    //允许直播时修改视频分辨率的白名单
    public final static ControlProcessor liveVideoSizeWhiteListProcessor = new DefaultControlProcessor() {
        // For livevideo_size_change_white_list. The value is forwarded to setWhiteListSizeChange
        // whether it is empty or not.
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setWhiteListSizeChange(info.value);
        }
    };

    //lowversion_white低版本白名单
    public final static ControlProcessor lowVersionWhiteProcessor = new DefaultControlProcessor() {
        // For lowversion_white. The key name differs from the setter it drives,
        // setWhiteListHardEncode.
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setWhiteListHardEncode(info.value);
        }
    };

    //ios播放错误名单
    public final static ControlProcessor iosPlayErrorListProcessor = new DefaultControlProcessor() {
        // For localvideo_ios_play_error_list. It forwards the value to
        // BlackWhiteList.setIosPlayError.
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setIosPlayError(info.value);
        }
    };

    //pTextures为空错误名单
    public final static ControlProcessor previewTextureNullListProcessor = new DefaultControlProcessor() {
        // For livevideo_not_setpreviewtexture_null_list. It forwards the value to
        // setLiveVideoNotSetPreviewTexture.
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setLiveVideoNotSetPreviewTexture(info.value);
        }
    };

    //禁用通知栏黑名单
    public final static ControlProcessor notificationBlackListProcessor = new DefaultControlProcessor() {
        // For black_list_not_use_custom_notification, the last of the key-only list processors.
        @Override
        protected void applyInfo(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setBlackListNotUseCustomNotification(info.value);
        }
    };

    /**
     * 附近页图标
     */
    public final static ControlProcessor nearbyIconProcessor = new  CallbackOnlyProcessor(){
        // For nearby_show_icon. Gson needs the anonymous TypeToken subclass to keep the element
        // type of List<NearbyIconBean>, which List.class alone would lose. The decoded list goes
        // to NearByIconManager.setIcons without a null check, and any exception is only printed.
        @Override
        public void onCallback(ControlDBInfo info) {
            String value = info.value;
            try {
                List<NearByIconManager.NearbyIconBean> list = JSONUtils.fromJson(value, new TypeToken<List<NearByIconManager.NearbyIconBean>>() {
                }.getType());
                NearByIconManager.getInstance().setIcons(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /*
     * 附近页面
     * */
    public final static ControlProcessor cityIconsProcessor = new CallbackOnlyProcessor(){
        // For city_icons_pic. It decodes the same way as nearbyIconProcessor but into
        // CityIconBean, and skips setCities when the decoded list is null.
        @Override
        public void onCallback(ControlDBInfo info) {
            String value = info.value;
            try {
                List<CityIconManager.CityIconBean> threePkLogoBeans = JSONUtils.fromJson(value, new TypeToken<List<CityIconManager.CityIconBean>>() {
                }.getType());
                if (threePkLogoBeans != null) {
                    CityIconManager.getInstance().setCities(threePkLogoBeans);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 签到图标
     */
    public final static ControlProcessor signIconProcessor = new CallbackOnlyProcessor(){
        // For sign2icon. It decodes a list of SignBean and hands it to SignIconManager.updateSigns
        // without a null check, as nearbyIconProcessor does.
        @Override
        public void onCallback(ControlDBInfo info) {
            String value = info.value;
            try {
                List<SignIconManager.SignBean> list = JSONUtils.fromJson(value, new TypeToken<List<SignIconManager.SignBean>>() {
                }.getType());
                SignIconManager.getInstance().updateSigns(list);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 附近弹框Key
     */
    public final static ControlProcessor popNearbyProcessor = new DefaultControlProcessor() {
        // For pop_nearby_switch. It ignores the record and only calls
        // PreferenceManager.onPopNearbySwitchChanged.
        @Override
        public void onCallback(ControlDBInfo info) {
            PreferenceManager.onPopNearbySwitchChanged();
        }
    };

    /**
     * 直播礼物下雨比例
     */
    public final static ControlProcessor liveGiftDrawProcessor = new CallbackOnlyProcessor(){
        // For live_gift_draw, which expects one JSON object holding pdraw_begin, pdraw_end,
        // ldraw_begin and ldraw_end. optString yields an empty string for a missing key, and
        // Float.parseFloat throws on that as on any non-numeric text; the exception is only
        // printed.
        @Override
        public void onCallback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject jsonObject=new JSONObject(value);
                String pdraw_begin=jsonObject.optString("pdraw_begin");
                String pdraw_end=jsonObject.optString("pdraw_end");
                String ldraw_begin=jsonObject.optString("ldraw_begin");
                String ldraw_end=jsonObject.optString("ldraw_end");
                // Values are parsed and stored one at a time in this order, so a failure keeps the
                // earlier ones. For example, {"pdraw_begin":"0.2","pdraw_end":"x"} sets PdrawBegin
                // to 0.2 and leaves the other three as they were.
                PreferenceManager.setPdrawBegin(Float.parseFloat(pdraw_begin));
                PreferenceManager.setPdrawEnd(Float.parseFloat(pdraw_end));
                PreferenceManager.setLdrawBegin(Float.parseFloat(ldraw_begin));
                PreferenceManager.setLdrawEnd(Float.parseFloat(ldraw_end));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    static {
        // 访客模式
        processors.put("visitor_mode", new IntControlProcessor(1));
        // 聊天拉消息开关
        processors.put("chat_pull_message_switch", chatPullMessageProcessor);
        // 聊天进出房间提醒
        processors.put("chat_member_join_switch", defaultProcessor);
        // Each put binds one exact, case-sensitive key to the processor that handles it. Shared
        // instances like defaultProcessor appear under many keys, while each new
        // IntControlProcessor carries its own int argument for that key only.
        processors.put("newcomer_located_declaration", defaultProcessor);
        // 土豪榜 菜单名
        processors.put("tuhao_rank_config", defaultProcessor);
        // 粉丝榜 菜单名
        processors.put("fans_rank_config", defaultProcessor);
        // 守莉榜 菜单名
        processors.put("shouli_rank_config", defaultProcessor);
        // 送莉榜 菜单名
        processors.put("songli_rank_config", defaultProcessor);
        // 斗播默认签名
        processors.put("hualian_user_default_signature_config", defaultProcessor);
        // 主播榜 菜单名
        processors.put("host_rank_title_config", defaultProcessor);
        // 播播视频默认码率
        processors.put("media_setting_avg_bitrate_config", defaultProcessor);
        // 播播视频最大码率
        processors.put("media_setting_max_bitrate_config", defaultProcessor);
        // 斗播弹幕提示语
        processors.put("danmu_join_text", defaultProcessor);
        // 斗播客服单聊显示
        processors.put("sixin_kefu_display", defaultProcessor);
        //即将进房推荐游戏多开时合并文案
        processors.put("chat_who_coming_merge_value_config", defaultProcessor);
        // 搜索热词设置
        processors.put("hot_words_list_config", defaultProcessor);
        // 礼物动画持续播放时间
        processors.put("gift_animation_durtion_config_1", defaultProcessor);
        // 礼物动画持续播放时间
        processors.put("gift_animation_durtion_config_2", defaultProcessor);
        // 礼物动画持续播放时间
        processors.put("gift_animation_durtion_config_3", defaultProcessor);

        //不调用硬编码名单
        processors.put("not_use_hw_black_list_config", hwBlackListProcessor);
        //设置允许直播时修改视频分辨率的白名单
        processors.put("livevideo_size_change_white_list", liveVideoSizeWhiteListProcessor);

        //拉流错误，达到最大次数时仍开始直播，0为不开启，1为开启
        processors.put("push_pull_miss_max_value_config", pushPullMissProcessor);

        //实时日志上传的uid
        processors.put("real_time_log_upload_uids_config", defaultProcessor);
        //聊天列表保留条数
        processors.put("chat_list_count_config", new IntControlProcessor(1000));

        //游客模式配置
        processors.put("youke_mode_config_new", defaultProcessor);
        //发现等级直播列表
        processors.put("find_app_channel_config", defaultProcessor);
        //游戏补贴
        processors.put("display_subsidy_config", defaultProcessor);
        //开播后邀请延时
        processors.put("live_new_share_click_invite_delay_config", defaultProcessor);
        //神秘人直播开关
        processors.put("secret_live_switch_config", defaultProcessor);
        //oppo推送
        processors.put("oppo_push_config", defaultProcessor);
        //vivo推送
        processors.put("vivo_push_config", defaultProcessor);
        //开播改封面最低等级
        processors.put("start_live_change_pic_min_level_config", new IntControlProcessor(8));
        //连麦功能开关
        processors.put("open_lianmai_switch_config", defaultProcessor);
        //连麦申请榜显示等级限制
        processors.put("link_mic_limit_apply_level", zeroIntProcessor);
        //开播计时开关
        processors.put("open_live_timer_count_switch_config", defaultProcessor);


		//即构key
        processors.put("zego_config_signkey", defaultProcessor);

        //开播安全提示参数
        processors.put("hualian_sixin_sensitive_words_config", defaultProcessor);
        // The sensitive-words and tip keys all map to defaultProcessor and get no extra handling
        // defined in this class.
        processors.put("hualian_sixin_sensitive_words_tips_config", defaultProcessor);
        processors.put("hualian_str_live_safe_tip_config", defaultProcessor);
        processors.put("hualian_str_huajiaodou_tip_config", defaultProcessor);

        processors.put("new_live_host_active_switch_config", defaultProcessor);
        //分享渠道开关
        processors.put("new_share_channel_switch_config", defaultProcessor);
        //true为升级原创演唱
        processors.put("ksing_switch_config_new", defaultProcessor);
        //热门直播
        processors.put("hot_recommend", defaultProcessor);
        //存储列表资源链接
        processors.put("bingbing_fullscreen_gift_anim_config", defaultProcessor);

        processors.put("bingbing_fullscreen_gift_anim_switch_config", defaultProcessor);
        // 座驾弹框
        processors.put("show_zuojia_dialog", defaultProcessor);

        processors.put("hualian_realname_ver_switch_config", defaultProcessor);
        processors.put("hualian_realname_force_ver_config", defaultProcessor);
        processors.put("hualian_realname_ver_living_Interaction_config", defaultProcessor);
        processors.put("hualian_realname_force_ver_living_Interaction_config", defaultProcessor);
        processors.put("realname_ver_channel_type", defaultProcessor);

        //最大支持微信支付金额
        processors.put("payment_weixin_max_value", new IntControlProcessor(3000));
        //最大支持支付宝支付金额
        processors.put("payment_alipay_max_value", new IntControlProcessor(200000));
        //「我的」打分开关
        processors.put("my_rate_switch", defaultProcessor);
        // my_rate_switch above and these five keys form two switch, title and link sets. The
        // share_encourage set below has the same shape, and all nine keys map to defaultProcessor.
        processors.put("my_rate_title", defaultProcessor);
        processors.put("my_rate_link", defaultProcessor);
        processors.put("my_rate_second_switch", defaultProcessor);
        processors.put("my_rate_second_title", defaultProcessor);
        processors.put("my_rate_second_link", defaultProcessor);

        processors.put("share_encourage_switch", defaultProcessor);
        processors.put("share_encourage_title", defaultProcessor);
        processors.put("share_encourage_link", defaultProcessor);

        // 个性化兴趣
        processors.put("individuation_interest", defaultProcessor);

        //地图相关设置
        processors.put("map_open_user_sufix", defaultProcessor);

        processors.put("sv_effect_list_new", defaultProcessor);
        // 直播录屏间隔"record_screen_interval_config"
        processors.put("record_screen_interval_config", new IntControlProcessor(60));
        // 视频分享提示video_share_hints
        processors.put("video_share_hints", defaultProcessor);

        //低版本白名单
        processors.put("lowversion_white", lowVersionWhiteProcessor);
        processors.put("watch_record_screen_video_config", defaultProcessor);
        processors.put("video_faceu_black_list_config", defaultProcessor);

        //刷礼物提示最低梯度"capture_gift_min_amount_in_living_room"
        processors.put("capture_gift_min_amount_in_living_room", new IntControlProcessor(88));
        // 附近页按照国家码与城市名自动排序"near_by_reorder"
        processors.put("near_by_reorder", booleanProcessor);
        // 附近页使用新版“现在来”交互文字描述"use_near_coming_text"
        processors.put("use_near_coming_text", booleanProcessor);

        processors.put("kmusic_singer_category", defaultProcessor);
        processors.put("kmusic_song_category", defaultProcessor);
        // Built with -1, the same argument allow_save_cr_msg_log uses further down; the two kmusic
        // category keys above stay with defaultProcessor.
        processors.put("kmusic_version", new IntControlProcessor(-1));

        // The key matches the first preference name written by datarateProcessor, which also sets
        // adjust_datarate_switch_shipei from the same value.
        processors.put("adjust_datarate_switch", datarateProcessor);

        processors.put("vip_live_feeds_json", defaultProcessor);

        processors.put("start_live_share", new IntControlProcessor(5));

        //立体声耳返白名单
        processors.put("white_list_ear_feed_back",earFeedBackProcessor);
        processors.put("share_red_packet_limit_person_count_group", defaultProcessor);
        // 用户等级特权
        processors.put("user_level_privilege", privilegeProcessor);

        // This key and the two after it, dianzan_switch and chat_message_loss_switch, use
        // processors that read nothing from the record and only call into other code.
        processors.put("user_level_sunshine_switch",userLevelSunshineProcessor);
        //点赞开关
        processors.put("dianzan_switch",dianzanProcessor);
        //聊天丢消息修改
        processors.put("chat_message_loss_switch",messageLossProcessor);
        //聊天加载自定义表情图片占用容量
        processors.put("chat_message_advance_loadimage_capacity",floatProcessor);
        //游戏下载开关
        processors.put("game_download",defaultProcessor);
        //附近弹框开关
        processors.put("pop_nearby_switch",popNearbyProcessor);
        //动态硬件配置
        processors.put("hardware_config",hardwareConfigProcessor);
        //Gif图像文件最大为1M
        processors.put("gif_max_file_size", new IntControlProcessor(1048576));

        // Built with 1, like visitor_mode and the checkin, mytask and plugin switch keys below.
        processors.put("world_red_packet_switch", new IntControlProcessor(1));

        processors.put("world_red_packet_config", defaultProcessor);
        //搜索热门标签 search_hot_tags
        processors.put("search_hot_tags", defaultProcessor);

        //本地视频播放器 默认播放模式
        //不传或传0或传1表示横屏播放，传2或其它值表示默认原尺寸(竖屏)播放
        //localvideo_defult_open_type
        processors.put("localvideo_defult_open_type", defaultProcessor);
        //节日贴纸小视频配置项
        processors.put("localvideo_festival_config", defaultProcessor);
        //小视频发布页面faceu 默认开关打开
        processors.put("localvideo_defult_open_faceu", defaultProcessor);
        //小视频编码控制
        processors.put("localvideo_encode_config", defaultProcessor);
        //视频异常播放名单
        processors.put("localvideo_ios_play_error_list",iosPlayErrorListProcessor);
        //pTextures为空黑名单,避免黑屏
        processors.put("livevideo_not_setpreviewtexture_null_list",previewTextureNullListProcessor);
        //连麦合流
        processors.put("linkvideo_mix_stream", defaultProcessor);
        //连麦合流独立clientVersion
        processors.put("linkvideo_back_change_sn", defaultProcessor);
        //连麦强制硬编推流
        processors.put("linkvideo_hard_code", defaultProcessor);
        //连麦AB测试用户uid尾号配置
        processors.put("linkMicABTestTailNumberList", defaultProcessor);
        //手势特效
        processors.put("gestures_effect_config", defaultProcessor);
        //即构appid
        processors.put("zego_config_appid", new LongControlProcessor(2923556350L));
        //斗播直播封面种类 cover
        processors.put("cover", new CoverProcessor());
        //斗播直播faceu默认开关 hualian_default_faceu_type
        processors.put("hualian_default_faceu_type", new IntControlProcessor(1));
        //禁止创建自定义通知栏 black_list_not_use_custom_notification
        processors.put("black_list_not_use_custom_notification", notificationBlackListProcessor);
        //发现页图标
        processors.put("nearby_show_icon", nearbyIconProcessor);
        //斗播直播faceu默认开关 key值为hualian_default_faceu_type
        processors.put("hualian_default_faceu_type", new IntControlProcessor(0));
        //附近页面城市图标
        processors.put("city_icons_pic", cityIconsProcessor);
        //斗播用户改名周期 key值为hualian_change_name_period
        processors.put("hualian_change_name_period", defaultProcessor);

        //签到是否弹框  checkin_popup_switch 1表示开启
        processors.put("checkin_popup_switch", new IntControlProcessor(1));
        //是否可以查看签到信息  checkin_mycheck_switch 1表示开启
        processors.put("checkin_mycheck_switch", new IntControlProcessor(1));
        //签到规则 checkin_mycheck_rules
        processors.put("checkin_mycheck_rules", defaultProcessor);
        //签到赠送金额的图标key
        processors.put("sign2icon", signIconProcessor);
        //初始化abtest用的key，只有设置了的才可以在abtest中配置
        processors.put("ab_numbers", defaultProcessor);
        //任务中心签到开关 mytask_checkin_switch
        processors.put("mytask_checkin_switch", new IntControlProcessor(1));
         //任务中心任务开关 mytask_task_switch
        processors.put("mytask_task_switch", new IntControlProcessor(1));
        //enable_bralefen_camera_plugin   1 则开启Camera畅玩
        processors.put("enable_bralefen_camera_plugin", new IntControlProcessor(1));
        //black_list_support_camera_plugin   Camera畅玩黑名单
        processors.put("black_list_support_camera_plugin", cameraPluginBlackListProcessor);
        // enable_toffee_plugin 1 则开启Toffee畅玩
        processors.put("enable_toffee_plugin", new IntControlProcessor(1));
        //black_list_support_toffee_plugin    Toffee畅玩黑名单
        processors.put("black_list_support_toffee_plugin", toffeePluginBlackListProcessor);
        //allow_save_cr_msg_log  控制CR后是否开启私信log的上传。0 表示不上传，1表示上传    默认不上传
        processors.put("allow_save_cr_msg_log", new IntControlProcessor(-1));
        //新版连续刷礼物普通房 key值为new_consecutive_normal_switch
        processors.put("new_consecutive_normal_switch", new IntControlProcessor(1));
        //新版连续刷礼物pk房 key值为new_consecutive_pk_switch
        processors.put("new_consecutive_pk_switch", new IntControlProcessor(0));
        //禁言提示 key值为announce_forbidden_tips
        processors.put("announce_forbidden_tips", defaultProcessor);
       //我的装备开关 my_equipment_switch
        processors.put("my_equipment_switch", new IntControlProcessor(0));
        //我的装备文案 my_equipment_title
        processors.put("my_equipment_title", defaultProcessor);
        // 我的装备H5地址 my_equipment_h5
        processors.put("my_equipment_h5", defaultProcessor);

        //直播看播 观看时长 live_attention_time
        processors.put("live_attention_time", defaultProcessor);
        //直播看播 观看人数 live_attention_people_quantity
        processors.put("live_attention_people_quantity", defaultProcessor);

        //斗播可选用的所有的封面图片
        processors.put("hualian_cover_list", new CoverMultiProcessor());

        //直播礼物下雨比例
        processors.put("live_gift_draw", liveGiftDrawProcessor);
        //公共房间开启key
        processors.put("public_room_open_key", defaultProcessor);

        //支付宝优惠开关
        processors.put("pay_alipay_favourable", new IntControlProcessor(0));

        //直播抽奖开关
        processors.put("live_choujiang", new IntControlProcessor(0));
        //h5 webview 黑白名单
        processors.put("hualian_webview_black_white_schema_list", defaultProcessor);
        //新版pk开关
        processors.put("switch_pk_competition", new IntControlProcessor(1));
        //新版猜拳开关
        processors.put("switch_guessing_competition", new IntControlProcessor(1));
        //dsp中心开关
        processors.put("switch_dsp_center", new IntControlProcessor(0));
        //华为麒麟970硬件解码 key值为 huawei_kirin970_hardware_decode
        processors.put("huawei_kirin970_hardware_decode", new IntControlProcessor(1));
        //手机认证开关
        processors.put("switch_mobile_cert", new IntControlProcessor(1));
        //不同等级的弹窗文案
        processors.put("exp_level_list", defaultProcessor);
        //pk惩罚弹窗主播文案
        processors.put("live_pk_punish_dialog_content_zhubo", defaultProcessor);
        //pk惩罚弹窗观众文案
        processors.put("live_pk_punish_dialog_content_kanbo", defaultProcessor);
        //webview 预加载开关
        processors.put("webview_preload_switch", new IntControlProcessor(1));
        // The entry after anchor_mission is the one key that is not a literal.
        // CastleCloudManagerManager.Companion.getTipsKey() is evaluated once, while this
        // initializer runs, and the resulting key gets a new CastleTipsProcessor.
        processors.put("anchor_mission", new IntControlProcessor(0));
        //1v1等级限制
        processors.put("userlevel_1v1_camera", new IntControlProcessor(10));
        //城堡 云控
        processors.put(CastleCloudManagerManager.Companion.getTipsKey(), new CastleTipsProcessor());
        //webview Sonic开关
        processors.put("webview_sonic_switch", new IntControlProcessor(1));

        //实名 云控 key值为realname_huajiaobar_config
        processors.put("realname_huajiaobar_config", new IntControlProcessor(0));
        // public_room_list_dressup and live_zuixiaohua_title close the table. A later put replaces
        // an earlier one, so hualian_default_faceu_type, registered twice above, ends up with
        // IntControlProcessor(0) rather than the IntControlProcessor(1) put first.
        processors.put("public_room_list_dressup", new IntControlProcessor(0));
        //直播标题
        processors.put("live_zuixiaohua_title", defaultProcessor);
    }
}
