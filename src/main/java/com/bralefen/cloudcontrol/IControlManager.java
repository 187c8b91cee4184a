/*
 * Gathers in one interface the string keys under which cloud-control values are stored and looked
 * up; RecordScreenConfig, for one, passes watchRecordScreenVideoConfig to
 * PreferenceManagerLite.getStringValue to read its JSON. Field names and key strings differ: some
 * keys carry a "hualian_" prefix that the field name lacks, so callers must use the constant
 * rather than rebuild the string from the name.
 */
package com.bralefen.cloudcontrol;

/**
 * Has no methods; each member is implicitly public static final, so every value is a compile-time
 * constant inlined where it is used. Editing a value therefore changes which stored entry every
 * reader and writer refers to, and entries already saved under the old string are no longer found
 * through it. The danmu join-text keys are separate entries, one for each user level band plus one
 * for each of two entry sources.
 */
public interface IControlManager {
    /**
     * 用户等级特权数据
     */
    String userLevelPrivilege = "user_level_privilege";

    /**
     * 点赞开关
     */
    String dianzanSwitch = "dianzan_switch";

    /**
     * 昵称修改周期
     */
    String changeNamePeriod = "hualian_change_name_period";

    /**
     * 我的任务开关
     */
    String mytaskTaskSwitch = "mytask_task_switch";

    /**
     * 封面列表
     */
    String coverList = "hualian_cover_list";

    /**
     * 支付宝充值优惠
     */
    String payAlipayFavourable = "pay_alipay_favourable";

    /**
     * 直播抽奖
     */
    String liveChoujiang = "live_choujiang";

    /**
     * WebView schema 黑白名单列表
     */
    String webviewBlackWhiteSchemaList = "hualian_webview_black_white_schema_list";

    /**
     * 华为麒麟970硬解码
     */
    String huaweiKirin970HardwareDecode = "huawei_kirin970_hardware_decode";

    /**
     * 上次请求注册引导链接的时间
     */
    String lastRequestRegistGuideUrlTime = "last_request_regist_guide_url_time";

    /**
     * 上次请求的注册引导链接
     */
    String lastRequestRegistGuideUrl = "last_request_regist_guide_url";

    /**
     * 经验等级列表
     */
    String expLevelList = "exp_level_list";

    /**
     * webview 预加载开关
     */
    String webviewPreloadSwitch = "webview_preload_switch";
    /**
     * webview sonic 开关
     **/
    String webviewSonicSwitch = "webview_sonic_switch";
    /**
     * 直播播放器硬解码配置
     */
    String livePlayerHardDecode = "live_player_hard_decode";

    /**
     * 新人声明文字
     */
    String newcomerLocatedDeclaration = "newcomer_located_declaration";

    /**
     * 用户个性签名默认内容
     */
    String userDefaultSignatureConfig = "hualian_user_default_signature_config";


    /**
     * 加入弹幕文案
     */
    String danmuJoinText = "danmu_join_text";
    //加入等级1
    String danmuLevel1JoinText = "danmu_level1_join_text";
    //加入等级2
    String danmuLevel2JoinText = "danmu_level2_join_text";
    //加入等级3-10
    String danmuLevel3To10JoinText = "danmu_level3_10_join_text";
    //加入等级10-20
    String danmuLevel10To20JoinText = "danmu_level10_20_join_text";
    //加入等级20-30
    String danmuLevel20To30JoinText = "danmu_level20_30_join_text";
    //加入等级30-40
    String danmuLevel30To40JoinText = "danmu_level30_40_join_text";
    //加入等级40-50
    String danmuLevel40To50JoinText = "danmu_level40_50_join_text";
    //加入等级50+
    String danmuLevel50MaxJoinText = "danmu_level50_max_join_text";
    //从发现页加入
    String danmuDiscoveryJoinText = "danmu_discovery_join_text";
    //从新福利加入
    String danmuNewwelfareJoinText = "danmu_newwelfare_join_text";
    /**
     * 热词列表
     */
    String hotWordsListConfig = "hot_words_list_config";
    /**
     * 礼物动画时长配置1
     */
    String giftAnimationDurationConfig1 = "gift_animation_durtion_config_1";
    /**
     * 礼物动画时长配置2
     */
    String giftAnimationDurationConfig2 = "gift_animation_durtion_config_2";
    /**
     * 礼物动画时长配置3
     */
    String giftAnimationDurationConfig3 = "gift_animation_durtion_config_3";
    /**
     * 游客模式配置
     */
    String youkeModeConfigNew = "youke_mode_config_new";

    /**
     * 直播安全提示配置
     */
    String strLiveSafeTipConfig = "hualian_str_live_safe_tip_config";

    /**
     * 新分享通道开关配置
     */
    String newShareChannelSwitchConfig = "new_share_channel_switch_config";
    /**
     * 微信单次充值最大值
     */
    String paymentWeixinMaxValue = "payment_weixin_max_value";
    /**
     * 支付宝单次充值最大值
     */
    String paymentAlipayMaxValue = "payment_alipay_max_value";

    /**
     * 录屏录制间隔
     */
    String recordScreenIntervalConfig = "record_screen_interval_config";

    /**
     * 视频分享弹出界面文案
     */
    String videoShareHints = "video_share_hints";
    /**
     * 观看录屏视频配置
     */
    String watchRecordScreenVideoConfig = "watch_record_screen_video_config";
    /**
     * 敬请期待文案
     */
    String useNearComingText = "use_near_coming_text";
}
