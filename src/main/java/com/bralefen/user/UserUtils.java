/*
 * Keeps the logged-in user's profile on the device and answers questions about it from anywhere in
 * the app. saveUserInfo takes an AuchorMeBean, stores the whole bean in Hawk under
 * user_login_info, and spreads its fields over many PreferenceManagerLite keys. The getters and
 * setters below read and write those keys, each with its own default when nothing is stored.
 * buildAuchorBean goes the other way: when a token exists it rebuilds a partial bean from the
 * stored keys. clearUserData removes most keys at logout, and the static cachedMe copy is shared
 * state that is only filled by loadUserInfo or setCachedMe.
 */
package com.bralefen.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.MedalBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.bean.VerifiedResultBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.userhelper.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.youke.YoukeHelper;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static except the region and code accessors. Calls such as getUid, hasToken,
 * getNickname, getAvatar and isVerified are not declared here, so they resolve to the superclass
 * UserUtilsLite.
 */
public class UserUtils extends UserUtilsLite {
    /**
     * These option keys are filled from me.profiles in saveUserInfo. Their getters use different
     * defaults when nothing is stored: follow, dnd, reply, message, sixin and student read true,
     * while notice, followed-sixin and check-device read false.
     */
    public static final String optionFollow = "option_follow";
    public static final String optionDnd = "option_dnd";
    public static final String optionReply = "option_reply";
    public static final String optionNotice = "option_notice";
    /**
     * K 直播间
     */
    public static final String optionHiddenLive = "option_hidden_live";
    /**
     * K 动态
     */
    public static final String optionHiddenFeed = "option_hidden_feed";
    /**
     * K 用户信息
     */
    public static final String optionHiddenUser = "option_hidden_user";
    /**
     * L 隐藏守护排行
     */
    public static final String optionHiddenGuardRank = "option_hidden_guard_rank";
    /**
     * saveUserInfo writes profiles.getOptionOfficial() under this key, so isOptionMessage reports
     * that profile value.
     */
    public static final String optionMessage = "option_message";
    public static final String optionSixin = "option_sixin";
    /**
     * 是否接听我关注的人的私信
     */
    public static final String optionFollowedSixin = "option_followed_sixin";
    /**
     * 取消设备验证
     */
    public static final String optionCheckDevice = "option_check_device";
    /**
     * 学生认证小窗口
     */
    public static final String optionStudent = "option_student";
    /*群消息通知*/
    public static final String optionGroupMessageNotice = "option_group_message_notice";
    /**
     * 拒绝连麦邀请
     */
    public static final String rejectLinkpk = "reject_linkpk";
    /**
     * 拒绝qpk连麦
     */
    public static final String rejectOrderpk = "reject_orderpk";
    /**
     * Unlike the final keys around them, these three are mutable static fields. Reassigning one at
     * runtime would move every later read and write to a different preference key.
     */
    public static String sunTaskSun = "sun_task_sun";
    public static String pengpengFollowOption = "option_pengpeng_follow";
    public static String switchNotice = "switch_notice";
    /**
     * flagYes is matched case-insensitively by the four hidden-profile helpers but
     * case-sensitively by isBigAnimEnabled. For example, "y" counts as yes in the helpers and as
     * no in isBigAnimEnabled.
     */
    public static final String flagYes = "Y";
    public static final String flagNo = "N";
    public static final String showAddMoment = "show_add_moment";//是否在个人主页底部显示添加动态按钮
    public static final String userShowAddSkill = "user_is_show_add_skill";//添加技能
    public static final String isSkillAuth = "is_skill_auth";//技能认证
    public static final String flyCommentCount = "fly_comment_count";//剩余飞屏次数
    /**
     * Holds a long value that defaults to 0 until setBubbleTime first stores one.
     */
    public static final String userShowBubbleTime = "user_show_bubble_time";//已读直播气泡的时间
    public static final String designationCard = "designation_card";
    public static final String livesKey = "lives";
    /**
     * These two keys are private, so code outside this class reaches them only through
     * setRealnameStatus, setRealnameAdult and their getters.
     */
    private static final String realnameStatus = "realname_status";
    private static final String realnameAdult = "realname_adult";
    public static final String dynamicSeatBox = "dynamic_seat_box";
    public static final String seatBox = "seat_box";
    public static final String isAnchor = "is_anchor";
    public static final String keyPrivacyProtocolDialogType = "key_privacy_protocol_dialog_type";
    /**
     * Holds a single "id_value" record. Each saveBigAnimRecord call replaces the previous record,
     * so only the most recently saved id is remembered.
     */
    public static final String isShowBigAnim = "is_show_big_anim";

    /**
     * This is a prefix rather than a full key: the current uid is appended to it, which gives each
     * account its own search-history list.
     */
    public static final String searchHistoryUid = "search_history_uid";
    /**
     * saveUserInfo rewrites the teen-mode flag and the two dialog values on every call. The
     * time-length and start/end keys are written only when the incoming value is positive or
     * non-empty, so otherwise the earlier stored value remains.
     */
    public static final String teenagersMode = "teenagers_mode";
    public static final String showTeenModeDialog = "show_teen_mode_dialog";
    public static final String teenModeDialogType = "teen_mode_dialog_type";
    public static final String avlTimeLen = "avl_time_len";
    public static final String fbdStartTime = "fbd_start_time";
    public static final String fbdEndTime = "fbd_end_time";
    public static final String avlTimeLenMax = "avl_time_len_max";
    /**
     * The Hawk key under which the whole AuchorMeBean is stored. getLoginInfo, saveLoginInfo and
     * clearUserData all go through it.
     */
    public static final String userLoginInfo = "user_login_info";

    public static final String praisesKey = "praises";
    /**
     * Created lazily by getInstance. It is needed only for the non-static methods setMbRegion,
     * setMbCode, getMbRegion and getMbCode.
     */
    private static UserUtils instance;
    /**
     * Neither saveUserInfo nor saveLoginInfo touches this field. It keeps its old value until
     * setCachedMe, loadUserInfo (when it is null) or clearUserData changes it.
     */
    private static AuchorMeBean cachedMe;
    /**
     * Private preference keys for fields that saveUserInfo stores and the accessors below read.
     * The string literals are the stored key names, so editing one orphans any value already saved
     * under the old spelling.
     */
    private static String userDefaultTags = "user_default_tags";
    private static String userTagLive = "user_tag_live";
    private static String userTagOccupation = "user_tag_occupation";
    private static String userTagMakingsList = "user_tag_makings_list";
    private static String userTempTagLive = "user_temp_tag_live";
    private static String userTagTopic1 = "user_tag_topic_1";
    private static String userTagTopic2 = "user_tag_topic_2";
    /**
     * The literal is the key exactly as stored; isWelfare and clearUserData read and remove this
     * same spelling.
     */
    private static String userWelfare = "user_walfare";
    private static String userBindMobile = "user_bind_mobile";
    private static String openAuthorTaskLimit = "open_author_task_limit";
    private static String openAuthorTaskFinish = "open_author_task_finish";
    private static String sunTaskLimit = "sun_task_limit";
    private static String sunTaskFinish = "sun_task_finish";
    private static String mbRegion = "mbregion";
    private static String mbCode = "mbcode";
    private static String signinStatus = "signin_status";
    private static String signinOpenGift = "signin_opengift";
    private static String signinTotalDays = "signin_totaldays";
    private static String hadSignIn = "had_sign_in";
    private static String signInUrl = "sign_in_url";
    private static String sinceRegKey = "sinceReg";
    private static String flyFreeNum = "fly_free_num";
    private static String equipments = "equipments";
    private static String hiddenPrivilege = "hidden_privilege";
    private static String isModifyGender = "is_modify_gender";
    private static String nobleId = "noble_id";
    private static String mysteryId = "mystery_id";
    private static String mysteryOnline = "mystery_online";


    /**
     * 关注人数
     */
    public static final String followingsKey = "followings";
    /**
     * 粉丝数
     */
    public static final String followersKey = "followers";
    /**
     * 观看数
     */
    public static final String watchesKey = "watches";
    /**
     * 是否有密码
     */
    public static final String haspassKey = "haspass";
    /**
     * 注册方式
     */
    public static final String sourceKey = "source";
    /**
     * 手机号
     */
    public static final String phoneNumberKey = "phone_number";
    /**
     * 实名认证状态
     */
    public static final String verifiedResultStatusKey = "verifiedresultstatus";
    /**
     * 实名认证URL
     */
    public static final String verifiedResultUrlKey = "verifiedresulturl";
    /**
     * 个人才艺入口的URL
     */
    public static final String talentVerifiedUrlKey = "talent_verified_url";
    /**
     * Returned by getTalentVerifiedUrl when no URL has been stored under talentVerifiedUrlKey.
     */
    public static final String talentVerifiedDefaultUrl = "http://h.liveapp.example/static/html/author/index.html";
    /**
     * 个人才艺入口的展示字段
     */
    public static final String talentVerifiedDisplayKey = "talent_verified_display";
    /**
     * saveUserInfo derives vs_verified from vs_status: it is true only when vs_status is 2.
     */
    public static final String vsVerifiedKey = "vs_verified";
    public static final String vsStatusKey = "vs_status";
    public static final String vsSchoolKey = "vs_school";
    public static final String idenSourceKey = "iden_source";

    public static final String qrcodeKey = "qrcode";
    public static final String isAuthorTaskKey = "is_author_task";
    public static final String authorLevelKey = "authorlevel";
    public static final String authorExpKey = "authorexp";
    public static final String charmLinkedKey = "charm_linked";
    public static final String charmLevelKey = "charmlevel";
    public static final String optionHiddenNearbyKey = "option_hidden_nearby";
    /**
     * hasMobile consults this flag only when the stored source is not "mobile".
     */
    public static final String hasMbKey = "hasmb";
    public static final String settingSoundKey = "setting_sound";

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private UserUtils() {
    }

    /**
     * The method is synchronized so two threads cannot both see null and each create an instance.
     * The static methods do not depend on this lock.
     */
    public static synchronized UserUtils getInstance() {
        if (instance == null) {
            instance = new UserUtils();
        }
        return instance;
    }

    public static AuchorMeBean getCachedMe() {
        return cachedMe;
    }

    public static void setCachedMe(AuchorMeBean me) {
        cachedMe = me;
    }

    /** Fills the in-memory copy from the stored login info when it is empty. */
    public static void loadUserInfo() {
        if (cachedMe == null) {
            // If Hawk holds no login info, cachedMe stays null after this call.
            cachedMe = getLoginInfo();
        }
    }

    public static AuchorMeBean getLoginInfo() {
        // Hawk returns null when nothing is stored under the key, for example after clearUserData.
        return Hawk.get(userLoginInfo);
    }

    public static void saveLoginInfo(AuchorMeBean me) {
        Hawk.put(userLoginInfo, me);
    }

    /**
     * A plugin screen reads the logged-in user from the stored login info; when none is stored,
     * the profile rebuilt from preferences is stored there before the plugin starts.
     */
    public static void prepareUserForPlugin() {
        if (getLoginInfo() != null) {
            return;
        }
        // buildAuchorBean returns null when there is no token. The instanceof test is false for
        // null, so in that case nothing is written to Hawk.
        AuchorBean me = buildAuchorBean();
        if (me instanceof AuchorMeBean) {
            saveLoginInfo((AuchorMeBean) me);
        }
    }

    public static boolean isAnchor() {
        // Mirrors the bean's is_anchor flag that saveUserInfo writes on every call. It reads false
        // before any save and after clearUserData, which does not remove this key.
        return PreferenceManagerLite.getBoolean(isAnchor, false);
    }

    /**
     * me must not be null, because its fields are read right after it is saved. Fields come in
     * three patterns: some are written only when non-empty or non-zero (an absent value keeps the
     * previous one), some are removed when empty (the stored value then tracks the latest bean
     * exactly), and some are written unconditionally.
     */
    public static void saveUserInfo(AuchorMeBean me) {
        saveLoginInfo(me);
        // Removing the key before the conditional put means a bean without display_uid clears any
        // earlier value instead of leaving it in place.
        PreferenceManagerLite.remove("display_uid");
        if (!TextUtils.isEmpty(me.display_uid)) {
            PreferenceManagerLite.putString("display_uid", me.display_uid);
        }
        // Only teen_mode 1 turns the mode on; 0, 2 or any other number stores false.
        setTeenagersMode(me.teen_mode == 1);
        setShowTeenModeDialog(me.show_teen_mode_dialog);
        setTeenModeDialogType(me.teen_mode_dialog_type);
        // A zero or negative avl_time_len leaves the previously stored length unchanged rather
        // than resetting it.
        if (me.avl_time_len > 0) {
            setAvlTimeLen(me.avl_time_len);
        }
        if (!TextUtils.isEmpty(me.fbd_start_time)) {
            setFbdStartTime(me.fbd_start_time);
        }
        if (!TextUtils.isEmpty(me.fbd_end_time)) {
            setFbdEndTime(me.fbd_end_time);
        }
        if (me.avl_time_len_max > 0) {
            setAvlTimeLenMax(me.avl_time_len_max);
        }
        // An empty token is never written here, so an earlier token survives this call; only
        // clearUserData removes the "token" key.
        if (!TextUtils.isEmpty(me.token)) {
            PreferenceManagerLite.putString("token", me.token);
        }
        if (!TextUtils.isEmpty(me.sign)) {
            setTokenSignature(me.sign);
        }
        PreferenceManagerLite.putBoolean(isAnchor, me.is_anchor);
        // These three keys are removed when the bean's value is empty, so getSeatBox and the other
        // two getters then fall back to "".
        if (!TextUtils.isEmpty(me.seat_box)) {
            PreferenceManagerLite.putString(seatBox, me.seat_box);
        } else {
            PreferenceManagerLite.remove(seatBox);
        }
        if (!TextUtils.isEmpty(me.dynamic_seat_box)) {
            PreferenceManagerLite.putString(dynamicSeatBox, me.dynamic_seat_box);
        } else {
            PreferenceManagerLite.remove(dynamicSeatBox);
        }
        if (!TextUtils.isEmpty(me.designation_card)) {
            PreferenceManagerLite.putString(designationCard, me.designation_card);
        } else {
            PreferenceManagerLite.remove(designationCard);
        }
        NewNobleBean newNoble = me.new_noble;
        // The flag is true only when new_noble, its my_privilege map and that map's "12" entry are
        // all non-null. Any missing link in that chain gives false.
        boolean hidden = newNoble != null && newNoble.my_privilege != null &&
                newNoble.my_privilege.get("12") != null;
        setMysteryMan(hidden);
        if (!TextUtils.isEmpty(me.nickname)) {
            PreferenceManagerLite.putString("nickname", me.nickname);
        }
        if (!TextUtils.isEmpty(me.avatar)) {
            PreferenceManagerLite.putString("avatar", me.avatar);
        }
        if (!TextUtils.isEmpty(me.avatar_l)) {
            PreferenceManagerLite.putString("avatar_1", me.avatar_l);
        }
        if (!TextUtils.isEmpty(me.signature)) {
            PreferenceManagerLite.putString("signature", me.signature);
        }

        // These counts are stored only when non-zero. A count that drops to 0 therefore leaves the
        // previous number in place: for example, stored followers 5 with an incoming followers 0
        // still reads 5.
        if (me.lives != 0) {
            PreferenceManagerLite.putInt(livesKey, me.lives);
        }
        if (me.praises != 0) {
            PreferenceManagerLite.putLong(praisesKey, me.praises);
        }
        if (me.followings != 0) {
            PreferenceManagerLite.putInt(followingsKey, me.followings);
        }
        if (me.followers != 0) {
            PreferenceManagerLite.putInt(followersKey, me.followers);
        }
        if (me.watches != 0) {
            PreferenceManagerLite.putInt(watchesKey, me.watches);
        }

        if (!TextUtils.isEmpty(me.source)) {
            PreferenceManagerLite.putString(sourceKey, me.source);
        }

        if (!TextUtils.isEmpty(me.qrcode)) {
            PreferenceManagerLite.putString(qrcodeKey, me.qrcode);
        }

        if (me.since_reg != 0) {
            PreferenceManagerLite.putLong(sinceRegKey, me.since_reg);
        }

        // The adult flag is stored as given. Its getter defaults to true only when nothing has
        // been stored yet.
        setRealnameStatus(me.iscert);
        setRealnameAdult(me.isadult);
        PreferenceManagerLite.putBoolean(userShowAddSkill, me.show_add_skill);
        PreferenceManagerLite.putBoolean(isSkillAuth, me.is_skill_auth);
        PreferenceManagerLite.putBoolean("verified", me.verified);
        PreferenceManagerLite.putBoolean(haspassKey, me.haspass);
        PreferenceManagerLite.putBoolean(showAddMoment, me.show_add_moment);
        PreferenceManagerLite.putBoolean("verified", me.verified);

        // When profiles is null, none of these option keys are touched and all of them keep
        // whatever was stored before.
        if (me.profiles != null) {
            PreferenceManagerLite.putBoolean(optionFollow, me.profiles.getOptionFollow());
            PreferenceManagerLite.putBoolean(optionDnd, me.profiles.getOptionDnd());
            PreferenceManagerLite.putBoolean(optionNotice, me.profiles.getOptionNotice());
            PreferenceManagerLite.putBoolean(optionReply, me.profiles.getOptionReply());
            PreferenceManagerLite.putBoolean(optionMessage, me.profiles.getOptionOfficial());
            PreferenceManagerLite.putBoolean(rejectLinkpk, me.profiles.getRejectLinkPk());
            //隐藏守护排行
            PreferenceManagerLite.putInt(optionHiddenGuardRank, me.profiles.getOptionHiddenGuardRank());
            PreferenceManagerLite.putBoolean(optionSixin, me.profiles.getOptionSiXin());
            PreferenceManagerLite.putBoolean(optionCheckDevice, me.profiles.getCheckDevice());
            PreferenceManagerLite.putString("timezone", me.profiles.timezone);
            PreferenceManagerLite.putBoolean(optionFollowedSixin, me.profiles.getOptionFollowedSiXin());
            // This value comes from me.isShowSchool() on the bean itself, not from profiles, even
            // though it sits inside the profiles block.
            PreferenceManagerLite.putBoolean(optionStudent, me.isShowSchool());
            PreferenceManagerLite.putBoolean(optionHiddenNearbyKey, me.profiles.getOptionHiddenNearby());
            PreferenceManagerLite.putBoolean(switchNotice, me.profiles.getSwitchNotice());
            // option_mystery_man is written again further down: it is overwritten from
            // hidden_privilege, or removed when hidden_privilege is null. The value from profiles
            // therefore never survives this method.
            PreferenceManagerLite.putBoolean("option_mystery_man", me.profiles.getOptionMysteryMan());
            setOptionHiddenLive(me.profiles.getOptionHiddenNearbyLive());
            setOptionHiddenFeed(me.profiles.getOptionHiddenNearbyFeed());
            setOptionHiddenUser(me.profiles.getOptionHiddenNearbyUser());
            PreferenceManagerLite.putBoolean(pengpengFollowOption, me.profiles.getOptionPengpengFollow());
        }
        // Verified type and name are stored from the bean's getters in both branches. Without
        // verifiedinfo, credentials are set to "" and official to false, so stale values from an
        // earlier user are replaced.
        if (me.verifiedinfo != null) {
            PreferenceManagerLite.putInt("verifiedtype", me.getVerifiedType());
            PreferenceManagerLite.putString("realname", me.getVerifiedName());
            PreferenceManagerLite.putString("credentials", me.getVerifiedDes());
            PreferenceManagerLite.putBoolean("official", me.isOfficial());
        } else {
            PreferenceManagerLite.putInt("verifiedtype", me.getVerifiedType());
            PreferenceManagerLite.putString("realname", me.getVerifiedName());
            PreferenceManagerLite.putString("credentials", "");
            PreferenceManagerLite.putBoolean("official", false);
        }
        // A missing talent_verification keeps the earlier URL and display text; the getters fall
        // back to their defaults only while nothing is stored.
        if (me.talent_verification != null) {
            setTalentVerifiedUrl(me.talent_verification.url);
            setTalentVerifiedDisplay(me.talent_verification.display);
        }
        if (!TextUtils.isEmpty(me.gender)) {
            PreferenceManagerLite.putString("gender", me.gender);
        }
        if (!TextUtils.isEmpty(me.astro)) {
            PreferenceManagerLite.putString("astro", me.astro);
        }

        if (!TextUtils.isEmpty(me.birthday)) {
            PreferenceManagerLite.putString("birthday", me.birthday);
        }

        if (!TextUtils.isEmpty(me.location)) {
            PreferenceManagerLite.putString("location", me.location);
        }
        // Level and exp are written on every call, even when 0. The tuhao medal is updated only
        // when the bean carries a medal list.
        setLevel(me.level);
        if (me.medal != null) {
            setTuhaoMedal(me.getTuHaoMedal());
        }
        setExp(me.exp);
        if (me.verifiedresult != null) {
            PreferenceManagerLite.putInt(verifiedResultStatusKey, me.verifiedresult.status);
            PreferenceManagerLite.putString(verifiedResultUrlKey, me.verifiedresult.url);
        }
        if (!TextUtils.isEmpty(me.usign)) {
            setUsign(me.usign);
        }

        // vs_verified is true only for vs_status 2. The school is stored only in that case; every
        // other status stores "", so getVsSchool returns "" for unverified users.
        if (me.vs_status == 2) {
            PreferenceManagerLite.putBoolean(vsVerifiedKey, true);
        } else {
            PreferenceManagerLite.putBoolean(vsVerifiedKey, false);
        }
        PreferenceManagerLite.putInt(vsStatusKey, me.vs_status);
        if (me.vs_status == 2 && !TextUtils.isEmpty(me.vs_school)) {
            PreferenceManagerLite.putString(vsSchoolKey, me.vs_school);
        } else {
            PreferenceManagerLite.putString(vsSchoolKey, "");
        }
        // A null iden_source is stored as "", which matches the "" default in getIdenSource.
        if (me.iden_source != null) {
            PreferenceManagerLite.putString(UserUtils.idenSourceKey, me.iden_source);
        } else {
            PreferenceManagerLite.putString(UserUtils.idenSourceKey, "");
        }

        //偏好标签接口
        PreferenceManagerLite.remove(userTagLive);
        // All three tag keys are removed first, so a tag category missing from this bean ends up
        // empty. Only the first live and occupation entries are kept, and at most three makings
        // entries are kept through saveMakingsTags.
        PreferenceManagerLite.remove(userTagMakingsList);
        PreferenceManagerLite.remove(userTagOccupation);
        if (me.tags != null) {
            if (me.tags.live != null && me.tags.live.size() > 0) {
                PreferenceManagerLite.putString(userTagLive, me.tags.live.get(0));
            }
            if (me.tags.makings != null && me.tags.makings.size() > 0) {
                saveMakingsTags(me.tags.makings);
            }
            if (me.tags.occupation != null && me.tags.occupation.size() > 0) {
                PreferenceManagerLite.putString(userTagOccupation, me.tags.occupation.get(0));
            }
        }
        //添加主播等级
        if (me.authorlevel != 0) {
            // A zero authorlevel leaves the earlier level in place, and getHostLevelState reads
            // that stored value.
            setAuthorLevel(me.authorlevel);
        }
        if (me.authorexp != 0) {
            setAuthorExp(me.authorexp);
        }
        //是否验证魅力值
        setCharmLinked(me.charm_linked);
        if (me.charmlevel != 0) {
            setCharmLevel(me.charmlevel);
        }
        //是否是主播任务
        setIsAuthorTask(me.is_author_task);
        // Stored as an int; isWelfare treats only 1 as true.
        PreferenceManagerLite.putInt(userWelfare, me.is_welfare);
        if (me.open_author_task != null) {
            PreferenceManagerLite.putInt(openAuthorTaskLimit, me.open_author_task.limit);
            PreferenceManagerLite.putInt(openAuthorTaskFinish, me.open_author_task.finish);
        }
        if (me.sun_task != null) {
            PreferenceManagerLite.putInt(sunTaskLimit, me.sun_task.limit);
            PreferenceManagerLite.putInt(sunTaskFinish, me.sun_task.finish);
        }

        // Region and code are written even when empty or null, unlike setMbRegion and setMbCode.
        // getMbRegion and getMbCode substitute the defaults when the stored string is empty.
        PreferenceManagerLite.putString(mbRegion, me.mbregion);
        PreferenceManagerLite.putString(mbCode, me.mbcode);

        if (me.signin != null) {
            PreferenceManagerLite.putBoolean(signinStatus, me.signin.status);
            PreferenceManagerLite.putBoolean(signinOpenGift, me.signin.openGift);
            PreferenceManagerLite.putInt(signinTotalDays, me.signin.totaldays);
        }

        PreferenceManagerLite.putBoolean(hadSignIn, me.had_sign_in);
        PreferenceManagerLite.putString(signInUrl, me.sign_in_url);

        // The equipments are stored as a JSON string, which getEquipments parses back into an
        // EquipmentsBean. If serialization yields an empty string, the old JSON is left in place;
        // a null equipments removes the key.
        if (me.equipments != null) {
            String equipmentsStr = JSONUtils.toJson(me.equipments);
            if (!TextUtils.isEmpty(equipmentsStr)) {
                PreferenceManagerLite.putString(equipments, equipmentsStr);
            }
        } else {
            PreferenceManagerLite.remove(equipments);
        }

        // Stores the privilege JSON and derives four flags from hidden_profiles. A value of "Y" or
        // "y" gives true, while "N", any other text or a missing entry gives false. For example,
        // {option_hidden_gift_rank: "y"} stores option_hidden_gift_rank true and the other three
        // flags false.
        if (me.hidden_privilege != null) {
            String hiddenPrivilegeStr = JSONUtils.toJson(me.hidden_privilege);
            if (!TextUtils.isEmpty(hiddenPrivilegeStr)) {
                PreferenceManagerLite.putString(hiddenPrivilege, hiddenPrivilegeStr);
            }
            boolean optHiddenRoomAcc = isHiddenRoomAccess(me.hidden_privilege.hidden_profiles);
            PreferenceManagerLite.putBoolean("option_hidden_room_access", optHiddenRoomAcc);
            boolean optHiddenGiftRank = isHiddenGiftRank(me.hidden_privilege.hidden_profiles);
            PreferenceManagerLite.putBoolean("option_hidden_gift_rank", optHiddenGiftRank);
            boolean optHiddenFollowings = isHiddenFollowings(me.hidden_privilege.hidden_profiles);
            PreferenceManagerLite.putBoolean("option_hidden_followings", optHiddenFollowings);
            boolean optHiddenMysteryMan = isMysteryMan(me.hidden_privilege.hidden_profiles);
            PreferenceManagerLite.putBoolean("option_mystery_man", optHiddenMysteryMan);
        } else {
            // Without hidden_privilege, all four derived flags are removed. isMysteryManEnabled
            // then reads its default of true, while the other three read false.
            PreferenceManagerLite.remove(hiddenPrivilege);
            PreferenceManagerLite.remove("option_hidden_room_access");
            PreferenceManagerLite.remove("option_hidden_gift_rank");
            PreferenceManagerLite.remove("option_hidden_followings");
            PreferenceManagerLite.remove("option_mystery_man");
        }
        PreferenceManagerLite.putBoolean(isModifyGender, me.is_modify_gender);
        // These three keys are what buildAuchorBean uses to rebuild a NobleBean; removing them
        // here stops buildAuchorBean from attaching one.
        if (me.noble != null) {
            PreferenceManagerLite.putString(nobleId, me.noble.id);
            PreferenceManagerLite.putString(mysteryId, me.noble.mystery_id);
            PreferenceManagerLite.putBoolean(mysteryOnline, me.noble.mystery_online);
        } else {
            PreferenceManagerLite.remove(nobleId);
            PreferenceManagerLite.remove(mysteryId);
            PreferenceManagerLite.remove(mysteryOnline);
        }
    }

    public static boolean isShowAddMoment() {
        return PreferenceManagerLite.getBoolean(showAddMoment, false);
    }

    /**
     * Stores id and value joined by "_": id "42" with value "Y" becomes "42_Y". An empty id stores
     * nothing, and any earlier record for a different id is overwritten.
     */
    public static void saveBigAnimRecord(String id, String value) {
        if (!TextUtils.isEmpty(id)) {
            String record = id + "_" + value;
            PreferenceManagerLite.putString(isShowBigAnim, record);
        }
    }

    /**
     * Returns true when nothing is stored. Otherwise it splits the record on "_"; if a piece
     * equals id, the result is whether the second piece is exactly "Y". With "42_N" stored, id
     * "42" gives false and id "7" gives true.
     */
    public static boolean isBigAnimEnabled(String id) {
        String value = PreferenceManagerLite.getString(isShowBigAnim);
        boolean enabled = true;
        if (!TextUtils.isEmpty(value)) {
            String[] arr = value.split("_");
            if (arr != null && arr.length > 1) {
                for (String aRr : arr) {
                    if (aRr.equals(id)) {
                        enabled = arr[1].equals(flagYes);
                        break;
                    }
                }
            }
        }
        return enabled;
    }

    /**
     * Returns true only when the map exists and its "option_mystery_man" entry equals "Y" ignoring
     * case. A missing entry passes null to equalsIgnoreCase, which returns false.
     */
    public static boolean isMysteryMan(HashMap<String, String> privilege) {
        if (privilege != null && flagYes.equalsIgnoreCase(privilege.get("option_mystery_man"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isMysteryMan, applied to the "option_hidden_followings" entry.
     */
    public static boolean isHiddenFollowings(HashMap<String, String> privilege) {
        if (privilege != null && flagYes.equalsIgnoreCase(privilege.get("option_hidden_followings"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isMysteryMan, applied to the "option_hidden_gift_rank" entry.
     */
    public static boolean isHiddenGiftRank(HashMap<String, String> privilege) {
        if (privilege != null && flagYes.equalsIgnoreCase(privilege.get("option_hidden_gift_rank"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isMysteryMan, applied to the "option_hidden_room_access" entry.
     */
    public static boolean isHiddenRoomAccess(HashMap<String, String> privilege) {
        if (privilege != null && flagYes.equalsIgnoreCase(privilege.get("option_hidden_room_access"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the in-memory copy and the Hawk bean, then removes the stored profile keys. With type
     * 0, the password flag, source and phone number are removed too; any other type keeps them.
     * Keys not named here, such as the sound setting, the teen-mode limits and the per-live
     * gift-effect switches, stay after this call.
     */
    public static void clearUserData(int type) {
        // cachedMe is nulled together with the Hawk entry, so a later loadUserInfo finds nothing
        // to load until saveLoginInfo runs again.
        cachedMe = null;
        Hawk.delete(userLoginInfo);
        PreferenceManagerLite.remove(teenagersMode);
        PreferenceManagerLite.remove(userShowAddSkill);
        PreferenceManagerLite.remove(isSkillAuth);
        PreferenceManagerLite.remove("my_map_option");
        PreferenceManagerLite.remove("uid");
        PreferenceManagerLite.remove("uid");
        PreferenceManagerLite.remove("display_uid");
        PreferenceManagerLite.remove("token");
        PreferenceManagerLite.remove("token_signature");
        PreferenceManagerLite.remove("nickname");
        PreferenceManagerLite.remove("avatar");
        PreferenceManagerLite.remove("avatar_m");
        PreferenceManagerLite.remove("avatar_1");
        PreferenceManagerLite.remove("signature");
        PreferenceManagerLite.remove(livesKey);
        PreferenceManagerLite.remove(praisesKey);
        PreferenceManagerLite.remove(followingsKey);
        PreferenceManagerLite.remove(followersKey);
        PreferenceManagerLite.remove(watchesKey);

        PreferenceManagerLite.remove(hasMbKey);
        PreferenceManagerLite.remove(designationCard);
        PreferenceManagerLite.remove(seatBox);
        PreferenceManagerLite.remove(dynamicSeatBox);

        PreferenceManagerLite.remove("isnew");
        PreferenceManagerLite.remove("newbie");
        PreferenceManagerLite.remove("verifiedtype");
        PreferenceManagerLite.remove("realname");
        PreferenceManagerLite.remove("credentials");
        PreferenceManagerLite.remove("gender");
        PreferenceManagerLite.remove("location");
        PreferenceManagerLite.remove("astro");
        PreferenceManagerLite.remove("birthday");
        if (type == 0) {
            PreferenceManagerLite.remove(haspassKey);
            PreferenceManagerLite.remove(sourceKey);
            PreferenceManagerLite.remove(phoneNumberKey);
        }
        PreferenceManagerLite.remove("verified");
        PreferenceManagerLite.remove("verifiedtype");
        PreferenceManagerLite.remove("realname");
        PreferenceManagerLite.remove("credentials");
        PreferenceManagerLite.remove(optionMessage);
        PreferenceManagerLite.remove(switchNotice);
        PreferenceManagerLite.remove(rejectLinkpk);
        PreferenceManagerLite.remove("option_mystery_man");
        PreferenceManagerLite.remove(optionNotice);
        PreferenceManagerLite.remove(optionReply);
        PreferenceManagerLite.remove(optionDnd);
        PreferenceManagerLite.remove(optionFollow);
        PreferenceManagerLite.remove(optionSixin);
        PreferenceManagerLite.remove(optionFollowedSixin);
        PreferenceManagerLite.remove(optionCheckDevice);
        PreferenceManagerLite.remove(optionStudent);
        PreferenceManagerLite.remove("verified");
        PreferenceManagerLite.remove(verifiedResultStatusKey);
        PreferenceManagerLite.remove(verifiedResultUrlKey);
        PreferenceManagerLite.remove(vsStatusKey);
        PreferenceManagerLite.remove(vsSchoolKey);
        PreferenceManagerLite.remove(vsVerifiedKey);
        PreferenceManagerLite.remove("level");
        PreferenceManagerLite.remove("exp");
        PreferenceManagerLite.remove(charmLinkedKey);
        PreferenceManagerLite.remove(charmLevelKey);
        PreferenceManagerLite.remove(qrcodeKey);

        YoukeHelper.setYoukeInfo(YoukeHelper.getYoukeInfo());
        PreferenceManagerLite.remove(optionGroupMessageNotice);

        PreferenceManagerLite.remove(realnameStatus);
        PreferenceManagerLite.remove(realnameAdult);
        PreferenceManagerLite.remove(userDefaultTags);
        PreferenceManagerLite.remove(userTagLive);

        PreferenceManagerLite.remove(userTagMakingsList);
        PreferenceManagerLite.remove(userTagOccupation);

        PreferenceManagerLite.remove(authorLevelKey);
        PreferenceManagerLite.remove(authorExpKey);
        PreferenceManagerLite.remove(isAuthorTaskKey);
        PreferenceManagerLite.remove(optionHiddenNearbyKey);
        PreferenceManagerLite.remove(userBindMobile);
        PreferenceManagerLite.remove(openAuthorTaskLimit);
        PreferenceManagerLite.remove(openAuthorTaskFinish);
        PreferenceManagerLite.remove(sunTaskLimit);
        PreferenceManagerLite.remove(sunTaskFinish);

        PreferenceManagerLite.remove(mbRegion);
        PreferenceManagerLite.remove(mbCode);

        PreferenceManagerLite.remove(userWelfare);
        PreferenceManagerLite.remove(sinceRegKey);
        PreferenceManagerLite.remove(signinStatus);
        PreferenceManagerLite.remove(signinOpenGift);
        PreferenceManagerLite.remove(signinTotalDays);
        PreferenceManagerLite.remove(equipments);

        PreferenceManagerLite.remove(hiddenPrivilege);
        PreferenceManagerLite.remove("option_hidden_room_access");
        PreferenceManagerLite.remove("option_hidden_gift_rank");
        PreferenceManagerLite.remove("option_hidden_followings");
        PreferenceManagerLite.remove(pengpengFollowOption);
        PreferenceManagerLite.remove("option_mystery_man");
        PreferenceManagerLite.remove(isModifyGender);
        PreferenceManagerLite.remove(nobleId);
        PreferenceManagerLite.remove(mysteryId);

        PreferenceManagerLite.remove("noble_invisible_dialog_not_show_again");
        PreferenceManagerLite.remove(keyPrivacyProtocolDialogType);

        PreferenceManagerLite.remove("is_show_big_anim");
        PreferenceManagerLite.remove("search_history_uid");
    }

    static public void saveSearchHistory(List<String> lst) {
        // The key is the prefix plus the current uid: uid "1001" gives "search_history_uid1001". A
        // list saved under one account is not seen after switching to another uid.
        String key = searchHistoryUid + getUid();
        PreferenceManagerLite.putList(key, lst);
    }

    static public List<String> getSearchHistory(Class<String> tclass) {
        // tclass tells getList what element type to read back. It must match the type the list was
        // stored with in saveSearchHistory.
        return PreferenceManagerLite.getList(searchHistoryUid + getUid(), tclass);
    }

    public static void setReserved(int status) {

    }

    public static int getDefaultInt() {
        return 0;
    }

    public static long getBubbleTime() {
        // Returns 0 until setBubbleTime has stored a time.
        return PreferenceManagerLite.getLong(userShowBubbleTime, 0L);
    }

    public static void setBubbleTime(long time) {
        PreferenceManagerLite.putLong(userShowBubbleTime, time);
    }

    public static boolean isSkillAuth() {
        return PreferenceManagerLite.getBoolean(isSkillAuth, false);
    }

    public static boolean isShowAddSkill() {
        return PreferenceManagerLite.getBoolean(userShowAddSkill, false);
    }

    public static boolean isSigninStatus() {
        return PreferenceManagerLite.getBoolean(signinStatus, false);
    }

    public static boolean hadSignIn() {
        return PreferenceManagerLite.getBoolean(hadSignIn, false);
    }

    public static String getSignInUrl() {
        return PreferenceManagerLite.getString(signInUrl);
    }

    public static void setHadSignIn(boolean hadSignIn) {
        PreferenceManagerLite.putBoolean(UserUtils.hadSignIn, hadSignIn);
    }

    public static boolean isSigninOpenGift() {
        // Unlike the other sign-in getters, this one defaults to true when nothing has been
        // stored.
        return PreferenceManagerLite.getBoolean(signinOpenGift, true);
    }

    public static int getSigninTotalDays() {
        return PreferenceManagerLite.getInt(signinTotalDays, 0);
    }

    public static long getSinceReg() {
        return PreferenceManagerLite.getLong(sinceRegKey, 0L);
    }

    public static String getOccupation() {
        return PreferenceManagerLite.getString(userTagOccupation);
    }

    public static void setOccupation(String occupation) {
        PreferenceManagerLite.putString(userTagOccupation, occupation);
    }

    public static int getOptionHiddenGuardRank() {
        return PreferenceManagerLite.getInt(optionHiddenGuardRank, 0);
    }

    public static void setOptionHiddenGuardRank(int value) {
        PreferenceManagerLite.putInt(optionHiddenGuardRank, value);
    }

    public void setMbRegion(String region) {
        // Empty or null regions are skipped, so the last non-empty region stays stored.
        if (!TextUtils.isEmpty(region)) {
            PreferenceManagerLite.putString(mbRegion, region);
        }
    }

    public void setMbCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            PreferenceManagerLite.putString(mbCode, code);
        }
    }

    public String getMbRegion() {
        // Falls back to StringUtilsLite's default region when the stored string is null or empty,
        // for example after clearUserData.
        String code = PreferenceManagerLite.getString(mbRegion);
        if (TextUtils.isEmpty(code)) {
            return StringUtilsLite.getDefaultRegion();
        }
        return code;
    }

    public String getMbCode() {
        // Falls back to StringUtilsLite's default code when the stored string is null or empty.
        String region = PreferenceManagerLite.getString(mbCode);
        if (TextUtils.isEmpty(region)) {
            return StringUtilsLite.getDefaultCode();
        }
        return region;
    }

    public static String getPhoneNumber() {
        return PreferenceManagerLite.getString(phoneNumberKey);
    }

    public static void setPhoneNumber(String phone) {
        PreferenceManagerLite.putString(phoneNumberKey, phone);
    }

    public static void setLevel(int level) {
        PreferenceManagerLite.putInt("level", level);
    }

    public static void setTuhaoMedal(int medal) {
        // buildAuchorBean turns a positive value stored here into a single "tuhao" MedalBean; 0 or
        // a negative value adds no medal.
        PreferenceManagerLite.putInt("tuhao_medal", medal);
    }

    public static int getTuhaoMedal() {
        return PreferenceManagerLite.getInt("tuhao_medal", 0);
    }

    public static String getUsign() {
        return PreferenceManagerLite.getString("usign");
    }

    public static void setUsign(String usign) {
        PreferenceManagerLite.putString("usign", usign);
    }

    public static void setExp(long exp) {
        // Written by saveUserInfo on every call, even with 0, and removed by clearUserData.
        PreferenceManagerLite.putLong("exp", exp);
    }

    public static boolean isNew() {
        return PreferenceManagerLite.getBoolean("isnew", false);
    }

    public static void setNew(boolean isNew) {
        PreferenceManagerLite.putBoolean("isnew", isNew);
    }

    public static void setNew2(boolean isNew) {
        PreferenceManagerLite.putBoolean("isnew2", isNew);
    }

    public static void setShowUserNew2H5(boolean bNew2h5) {
        PreferenceManagerLite.putBoolean("show_user_new2_h5", bNew2h5);
    }

    public static void setUserNew2H5Url(String url) {
        PreferenceManagerLite.putString("user_new2_h5_url", url);
    }

    public static boolean isShowUserNew2H5() {
        return PreferenceManagerLite.getBoolean("show_user_new2_h5", false);
    }

    public static String getUserNew2H5Url() {
        return PreferenceManagerLite.getString("user_new2_h5_url");
    }

    public static void setNewbie(boolean isNewbie) {
        PreferenceManagerLite.putBoolean("newbie", isNewbie);
    }

    public static String getSource() {
        return PreferenceManagerLite.getString(sourceKey);
    }

    public static void setSource(String source) {
        PreferenceManagerLite.putString(sourceKey, source);
    }

    public static boolean hasPass() {
        return PreferenceManagerLite.getBoolean(haspassKey, false);
    }

    public static void setHasPass(boolean hasPass) {
        PreferenceManagerLite.putBoolean(haspassKey, hasPass);
    }

    public static boolean isHideRealname() {
        return PreferenceManagerLite.getBoolean("hide_realname", false);
    }

    public static void setHideRealname(boolean hide) {
        PreferenceManagerLite.putBoolean("hide_realname", hide);
    }

    public static boolean isHideCredentials() {
        return PreferenceManagerLite.getBoolean("hide_credentials", false);
    }

    public static void setHideCredentials(boolean hide) {
        PreferenceManagerLite.putBoolean("hide_credentials", hide);
    }

    public static String getTalentVerifiedUrl() {
        // Uses talentVerifiedDefaultUrl when no URL has been stored.
        return PreferenceManagerLite.getString(talentVerifiedUrlKey, talentVerifiedDefaultUrl);
    }

    public static void setTalentVerifiedUrl(String url) {
        PreferenceManagerLite.putString(talentVerifiedUrlKey, url);
    }

    public static String getTalentVerifiedDisplay() {
        // The default is the R.string.default_value text. hasOccupation treats that same text as
        // "no occupation".
        return PreferenceManagerLite.getString(talentVerifiedDisplayKey,
                StringUtilsLite.getString(R.string.default_value));
    }

    public static void setTalentVerifiedDisplay(String display) {
        PreferenceManagerLite.putString(talentVerifiedDisplayKey, display);
    }

    public static boolean isVsVerified() {
        return PreferenceManagerLite.getBoolean(vsVerifiedKey, false);
    }

    public static int getVsStatus() {
        return PreferenceManagerLite.getInt(vsStatusKey, 0);
    }

    public static String getVsSchool() {
        return PreferenceManagerLite.getString(vsSchoolKey);
    }

    public static String getIdenSource() {
        return PreferenceManagerLite.getString(idenSourceKey, "");
    }

    /** The verified name that saveUserInfo stores under "realname". */
    public static String getRealName() {
        return PreferenceManagerLite.getString(realname);
    }

    public static boolean isRealnameStatus() {
        return PreferenceManagerLite.getBoolean(realnameStatus, false);
    }

    public static boolean isRealnameAdult() {
        // Defaults to true when nothing is stored, while isRealnameStatus defaults to false.
        return PreferenceManagerLite.getBoolean(realnameAdult, true);
    }

    public static void setRealnameStatus(boolean isRealname) {
        PreferenceManagerLite.putBoolean(realnameStatus, isRealname);
    }

    public static void setRealnameAdult(boolean isAdult) {
        PreferenceManagerLite.putBoolean(realnameAdult, isAdult);
    }

    public static void setNickname(String nickname) {
        PreferenceManagerLite.putString("nickname", nickname);
    }

    public static void setUserDefaultTags(String tags) {
        PreferenceManagerLite.putString(userDefaultTags, tags);
    }

    public static String getUserDefaultTags() {
        return PreferenceManagerLite.getString(userDefaultTags);
    }

    public static void setSignature(String signature) {
        PreferenceManagerLite.putString("signature", signature);
    }

    public static void setAvatar(String avatar) {
        PreferenceManagerLite.putString("avatar", avatar);
    }

    public static void setAvatarM(String avatar) {
        PreferenceManagerLite.putString("avatar_m", avatar);
    }

    public static void setAvatarL(String avatar) {
        PreferenceManagerLite.putString("avatar_1", avatar);
    }

    public static int getGenderCode() {
        // "F" maps to 2 and "M" maps to 1. Anything else, including null, lowercase "f" or an
        // empty string, maps to 0.
        int genderCode = 0;
        String gender = getGender();
        if (gender != null) {
            if ("F".equals(gender)) {
                genderCode = 2;
            } else if ("M".equals(gender)) {
                genderCode = 1;
            }
        }
        return genderCode;
    }

    public static void setGender(String gender) {
        PreferenceManagerLite.putString("gender", gender);
    }

    public static void setLocation(String location) {
        PreferenceManagerLite.putString("location", location);
    }

    public static void setAstro(String astro) {
        PreferenceManagerLite.putString("astro", astro);
    }

    public static void setBirthday(String birthday) {
        PreferenceManagerLite.putString("birthday", birthday);
    }

    public static String getBirthday() {
        return PreferenceManagerLite.getString("birthday");
    }

    public static boolean hasOccupation() {
        boolean hasOccupation = true;
        String occupation = getOccupation();
        // The occupation counts as unset when it is empty or equals the placeholder text, so a
        // stored placeholder from the tag screens still reads as false.
        if (TextUtils.isEmpty(occupation)
                || StringUtilsLite.getString(R.string.default_value).equals(occupation)) {

            hasOccupation = false;
        }
        return hasOccupation;
    }

    public static boolean isModifyGender() {
        return PreferenceManagerLite.getBoolean(isModifyGender, false);
    }

    public static void clearModifyGender() {
        // Writes false rather than removing the key. isModifyGender reads false either way, but
        // the key stays stored until clearUserData removes it.
        PreferenceManagerLite.putBoolean(isModifyGender, false);
    }

    public static void saveVerifiedResult(VerifiedResultBean verifiedResult) {
        // A null result leaves both stored values unchanged.
        if (verifiedResult != null) {
            PreferenceManagerLite.putInt(verifiedResultStatusKey, verifiedResult.status);
            PreferenceManagerLite.putString(verifiedResultUrlKey, verifiedResult.url);
        }
    }

    public static String getNobleId() {
        return PreferenceManagerLite.getString(nobleId);
    }

    public static String getMysteryId() {
        return PreferenceManagerLite.getString(mysteryId);
    }

    @Nullable
    public static AuchorBean buildAuchorBean() {
        // Without a token it returns null. Otherwise each call builds a new AuchorMeBean from the
        // preferences, so edits made to the returned object are not written back.
        if (UserUtils.hasToken()) {
            AuchorMeBean me = new AuchorMeBean();
            me.uid = UserUtils.getUid();
            me.display_uid = UserUtils.getDisplayUid();
            me.nickname = UserUtils.getNickname();
            me.avatar = UserUtils.getAvatar();
            me.avatar_m = UserUtils.getAvatarMedium();
            // avatar_l is filled from getAvatarSmall, which matches saveUserInfo storing avatar_l
            // under the "avatar_1" key.
            me.avatar_l = UserUtils.getAvatarSmall();
            me.signature = UserUtils.getSignature();
            me.vs_status = UserUtils.getVsStatus();
            me.equipments = UserUtils.getEquipments();
            me.hidden_privilege = UserUtils.getHiddenPrivilege();
            // vehicle_enable is always set to true here, whatever the server last sent.
            me.vehicle_enable = true;
            me.newbiew = UserUtils.isNewbie();
            // A NobleBean is attached only when a noble id is stored. Its mystery_online comes
            // from option_mystery_man, which defaults to true.
            if (!TextUtils.isEmpty(UserUtils.getNobleId())) {
                NobleBean noble = new NobleBean();
                noble.id = UserUtils.getNobleId();
                noble.mystery_online = UserUtils.isMysteryManEnabled();
                noble.mystery_id = UserUtils.getMysteryId();
                me.noble = noble;
            }
            // verifiedinfo is created only when isVerified reports true. Its realname uses
            // getRealNameOrNickname rather than the stored "realname" alone.
            if (UserUtils.isVerified()) {
                me.verifiedinfo = new VerifiedBean();
                me.verifiedinfo.type = UserUtils.getVerifiedType();
                me.verifiedinfo.credentials = UserUtils.getCredentials();
                me.verifiedinfo.realname = UserUtils.getRealNameOrNickname();
            }
            int tuhao = UserUtils.getTuhaoMedal();
            // For example, a stored medal of 5 yields a list holding one MedalBean("tuhao", "5").
            if (tuhao > 0) {
                ArrayList<MedalBean> medal = new ArrayList<>();
                MedalBean medalBean = new MedalBean("tuhao", String.valueOf(tuhao));
                medal.add(medalBean);
                me.medal = medal;
            }
            me.is_modify_gender = UserUtils.isModifyGender();
            return me;
        }
        return null;
    }

    /** The logged-in user, or null when none. */
    @Nullable
    public static AuchorBean getCurrentUser() {
        // Each call rebuilds the bean from preferences, so callers that read it many times in a
        // row repeat all of those lookups.
        return buildAuchorBean();
    }

    @Nullable
    public static AuchorBean getUserBean() {
        // Behaves exactly like getCurrentUser: a new bean built from preferences on each call, or
        // null without a token.
        return buildAuchorBean();
    }

    public static String getUserAvatar() {
        return getAvatar();
    }

    public static String getUserNickname() {
        return getNickname();
    }

    public static boolean isPhoneBound() {
        // isPhoneBound and isBindPhone both return the same answer as hasMobile.
        return hasMobile();
    }

    public static boolean isBindPhone() {
        return hasMobile();
    }

    public static boolean isRealNameVerified() {
        return isRealnameStatus();
    }

    /** Fly comments the user still has; each one sent with command "2" uses one up. */
    public static int getFlyCommentCount() {
        return PreferenceManagerLite.getInt(flyCommentCount, 0);
    }

    public static void setFlyCommentCount(int count) {
        PreferenceManagerLite.putInt(flyCommentCount, count);
    }

    public static EquipmentsBean getEquipments() {
        // Returns null when no equipments JSON is stored. Otherwise it returns a new object parsed
        // from the saved string.
        String equipmentsStr = PreferenceManagerLite.getString(equipments);
        if (!TextUtils.isEmpty(equipmentsStr)) {
            return JSONUtils.fromJson(EquipmentsBean.class, equipmentsStr);
        }
        return null;
    }

    public static HiddenPrivilegeBean getHiddenPrivilege() {
        // Returns null when nothing is stored. Otherwise it parses the JSON that saveUserInfo
        // wrote from hidden_privilege.
        String hiddenPrivilegeStr = PreferenceManagerLite.getString(hiddenPrivilege);
        if (!TextUtils.isEmpty(hiddenPrivilegeStr)) {
            return JSONUtils.fromJson(HiddenPrivilegeBean.class, hiddenPrivilegeStr);
        }
        return null;
    }

    public static int getVerifiedResultStatus() {
        return PreferenceManagerLite.getInt(verifiedResultStatusKey, 0);
    }

    public static void setVerifiedResultStatus(int status) {
        PreferenceManagerLite.putInt(verifiedResultStatusKey, status);
    }

    public static String getVerifiedResultUrl() {
        return PreferenceManagerLite.getString(verifiedResultUrlKey);
    }

    public static boolean isSettingSound() {
        // Defaults to true, and clearUserData does not remove this key, so the setting persists
        // across logouts.
        return PreferenceManagerLite.getBoolean(settingSoundKey, true);
    }

    public static void setSettingSound(boolean setting) {
        PreferenceManagerLite.putBoolean(settingSoundKey, setting);
    }

    public static boolean isOptionFollow() {
        return PreferenceManagerLite.getBoolean(optionFollow, true);
    }

    public static void setOptionFollow(boolean option) {
        PreferenceManagerLite.putBoolean(optionFollow, option);
    }

    public static boolean isOptionDnd() {
        return PreferenceManagerLite.getBoolean(optionDnd, true);
    }

    public static void setOptionDnd(boolean option) {
        PreferenceManagerLite.putBoolean(optionDnd, option);
    }

    public static boolean isRejectLinkpk() {
        return PreferenceManagerLite.getBoolean(rejectLinkpk, false);
    }

    public static void setRejectLinkpk(boolean option) {
        PreferenceManagerLite.putBoolean(rejectLinkpk, option);
    }

    public static boolean isRejectOrderpk() {
        // Unlike the boolean options, this one is stored as an int: 1 means reject and 0 means
        // accept. A missing key reads 0, which gives false.
        return PreferenceManagerLite.getInt(rejectOrderpk, 0) == 1;
    }

    public static void setRejectOrderpk(boolean option) {
        PreferenceManagerLite.putInt(rejectOrderpk, option ? 1 : 0);
    }

    public static boolean isOptionNotice() {
        return PreferenceManagerLite.getBoolean(optionNotice, false);
    }

    public static void setOptionNotice(boolean option) {
        PreferenceManagerLite.putBoolean(optionNotice, option);
    }

    public static boolean isOptionSixin() {
        return PreferenceManagerLite.getBoolean(optionSixin, true);
    }

    public static void setOptionSixin(boolean option) {
        PreferenceManagerLite.putBoolean(optionSixin, option);
    }

    /**
     * 是否接听我关注的人的私信
     */
    public static void setOptionFollowedSixin(boolean option) {
        PreferenceManagerLite.putBoolean(optionFollowedSixin, option);
    }

    /**
     * 是否接听我关注的人的私信
     */
    public static boolean isOptionFollowedSixin() {
        return PreferenceManagerLite.getBoolean(optionFollowedSixin, false);
    }

    /**
     * 取消设备验证
     */
    public static void setOptionCheckDevice(boolean option) {
        PreferenceManagerLite.putBoolean(optionCheckDevice, option);
    }

    /**
     * 是否延迟设备验证
     */
    public static boolean isOptionCheckDevice() {
        return PreferenceManagerLite.getBoolean(optionCheckDevice, false);
    }

    public static boolean isOptionReply() {
        return PreferenceManagerLite.getBoolean(optionReply, true);
    }

    public static void setOptionReply(boolean option) {
        PreferenceManagerLite.putBoolean(optionReply, option);
    }

    public static boolean isOptionMessage() {
        return PreferenceManagerLite.getBoolean(optionMessage, true);
    }

    public static boolean isSwitchNotice() {
        return PreferenceManagerLite.getBoolean(switchNotice, true);
    }

    public static void setSwitchNotice(boolean option) {
        PreferenceManagerLite.putBoolean(switchNotice, option);
    }


    public static void setOptionMessage(boolean option) {
        PreferenceManagerLite.putBoolean(optionMessage, option);
    }

    public static boolean isOptionStudent() {
        return PreferenceManagerLite.getBoolean(optionStudent, true);
    }

    public static void setOptionStudent(boolean option) {
        PreferenceManagerLite.putBoolean(optionStudent, option);
    }

    public static void setGroupMessageNotice(String gid, int receive) {
        // The key is the prefix plus the group id, so each group keeps its own setting. For
        // example, gid "9" uses "option_group_message_notice9".
        PreferenceManagerLite.putInt(optionGroupMessageNotice + gid, receive);
    }

    public static int getGroupMessageNotice(String gid) {
        // Reads 1 for a group that has never been set. clearUserData removes only the bare prefix
        // key, not these per-group keys.
        return PreferenceManagerLite.getInt(optionGroupMessageNotice + gid, 1);
    }


    public static void setOptionHiddenLive(boolean visible) {
        // The parameter is stored as given under the hidden-live key. isOptionHiddenLive returns
        // it unchanged and defaults to false.
        PreferenceManagerLite.putBoolean(optionHiddenLive, visible);
    }

    public static boolean isOptionHiddenLive() {
        return PreferenceManagerLite.getBoolean(optionHiddenLive, false);
    }

    public static void setOptionHiddenFeed(boolean visible) {
        PreferenceManagerLite.putBoolean(optionHiddenFeed, visible);
    }

    public static boolean isOptionHiddenFeed() {
        return PreferenceManagerLite.getBoolean(optionHiddenFeed, false);
    }

    public static void setOptionHiddenUser(boolean visible) {
        PreferenceManagerLite.putBoolean(optionHiddenUser, visible);
    }

    public static boolean isOptionHiddenUser() {
        return PreferenceManagerLite.getBoolean(optionHiddenUser, false);
    }

    /**
     * 复制到剪贴板
     *
     * @param successMsg 成功提示信息
     */

    public static void copyToClipboard(String str, String successMsg) {
        // An empty or null str shows the copy_empty toast and leaves the clipboard unchanged.
        // Otherwise the text is copied with the clip_label label, and successMsg is shown, or the
        // default copy_success text when successMsg is empty.
        if (!TextUtils.isEmpty(str)) {
            // Uses the context from AppEnvLite rather than one passed in, so this method can be
            // called from code that holds no context.
            ClipboardManager clipboard = (ClipboardManager) AppEnvLite.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(StringUtilsLite.getString(R.string.clip_label), str);
            clipboard.setPrimaryClip(clip);
            if (!TextUtils.isEmpty(successMsg)) {
                ToastUtils.showToast(AppEnvLite.getContext(), successMsg);
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), R.string.copy_success);
            }
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.copy_empty);
        }
    }

    /**
     * 主播等级
     */
    public static int getAuthorLevel() {
        // Reads 0 until saveUserInfo stores a non-zero authorlevel or setAuthorLevel is called.
        return PreferenceManagerLite.getInt(authorLevelKey, 0);
    }

    public static void setAuthorLevel(int authorLevel) {
        PreferenceManagerLite.putInt(authorLevelKey, authorLevel);
    }


    public static boolean isCharmLinked() {
        return PreferenceManagerLite.getBoolean(charmLinkedKey, false);
    }

    public static void setCharmLinked(boolean charmLinked) {
        PreferenceManagerLite.putBoolean(charmLinkedKey, charmLinked);
    }

    public static void setCharmLevel(int charmLevel) {
        PreferenceManagerLite.putInt(charmLevelKey, charmLevel);
    }

    public static int getCharmLevel() {
        return PreferenceManagerLite.getInt(charmLevelKey, 0);
    }

    public static long getAuthorExp() {
        return PreferenceManagerLite.getLong(authorExpKey, 0L);
    }

    public static void setAuthorExp(long authorExp) {
        PreferenceManagerLite.putLong(authorExpKey, authorExp);
    }

    public static int getIsAuthorTask() {
        return PreferenceManagerLite.getInt(isAuthorTaskKey, 0);
    }

    public static void setIsAuthorTask(int isAuthorTask) {
        PreferenceManagerLite.putInt(isAuthorTaskKey, isAuthorTask);
    }

    public static boolean isOptionHiddenNearby() {
        return PreferenceManagerLite.getBoolean(optionHiddenNearbyKey, false);
    }

    public static void setOptionHiddenNearby(boolean hidden) {
        PreferenceManagerLite.putBoolean(optionHiddenNearbyKey, hidden);
    }

    public static boolean hasMobile() {
        // A stored source of "mobile" counts as bound even when the hasmb flag is false or
        // missing. Otherwise the flag decides, defaulting to false.
        if (TextUtils.equals(getSource(), "mobile")) {
            return true;
        }
        return PreferenceManagerLite.getBoolean(hasMbKey, false);
    }

    public static void setHasMb(boolean hasmb) {
        PreferenceManagerLite.putBoolean(hasMbKey, hasmb);
    }

    public static boolean isWelfare() {
        // Only the int 1 counts as welfare; 0, 2 or a missing key give false.
        return PreferenceManagerLite.getInt(userWelfare, 0) == 1;
    }

    public static int getOpenAuthorTaskLimit() {
        return PreferenceManagerLite.getInt(openAuthorTaskLimit, 0);
    }

    public static int getOpenAuthorTaskFinish() {
        return PreferenceManagerLite.getInt(openAuthorTaskFinish, 0);
    }

    public static void setOpenAuthorTaskLimit(int limit) {
        PreferenceManagerLite.putInt(openAuthorTaskLimit, limit);
    }

    public static String getDesignationCard() {
        // The empty-string default matches what saveUserInfo leaves behind when it removes this
        // key.
        return PreferenceManagerLite.getString(designationCard, "");
    }

    public static void setDesignationCard(String card) {
        PreferenceManagerLite.putString(designationCard, card);
    }

    public static String getSeatBox() {
        return PreferenceManagerLite.getString(seatBox, "");
    }

    public static String getDynamicSeatBox() {
        return PreferenceManagerLite.getString(dynamicSeatBox, "");
    }

    public static void setSeatBox(String seat) {
        PreferenceManagerLite.putString(seatBox, seat);
    }

    public static void setOpenAuthorTaskFinish(int finish) {
        PreferenceManagerLite.putInt(openAuthorTaskFinish, finish);
    }

    public static int getSunTaskLimit() {
        return PreferenceManagerLite.getInt(sunTaskLimit, 0);
    }

    public static int getSunTaskFinish() {
        return PreferenceManagerLite.getInt(sunTaskFinish, 0);
    }

    public static void setSunTaskLimit(int limit) {
        PreferenceManagerLite.putInt(sunTaskLimit, limit);
    }

    public static void setSunTaskFinish(int finish) {
        PreferenceManagerLite.putInt(sunTaskFinish, finish);
    }

    public static int getSunTaskSun() {
        return PreferenceManagerLite.getInt(sunTaskSun, 0);
    }

    public static void setSunTaskSun(int value) {
        PreferenceManagerLite.putInt(sunTaskSun, value);
    }

    public static void saveMakingsTags(List<String> tags) {
        // Keeps at most the first three tags, joined by ";". For example, ["a","b","c","d"] is
        // stored as "a;b;c" and ["a","b"] as "a;b". A null or empty list removes the key.
        if (tags != null && !tags.isEmpty()) {
            int size = tags.size();
            StringBuffer buffer = new StringBuffer();
            int max = 3;
            for (int i = 0; i < max && i < size; i++) {
                buffer.append(tags.get(i));
                // The separator is added only between items: it is skipped after the third item
                // and after the list's last item, so no trailing ";" is stored.
                if (i < max - 1 && i < size - 1) {
                    buffer.append(";");
                }
            }
            PreferenceManagerLite.putString(userTagMakingsList, buffer.toString());
        } else PreferenceManagerLite.remove(userTagMakingsList);

    }

    public static List<String> getMakingsTags() {
        // Always returns a new, non-null list; it is empty when nothing is stored. For example,
        // "a;b" gives ["a","b"].
        List<String> makingsTag = new ArrayList<>();
        String makings = PreferenceManagerLite.getString(userTagMakingsList);
        if (!TextUtils.isEmpty(makings)) {
            makingsTag.addAll(Arrays.asList(makings.split(";")));
        }
        return makingsTag;
    }

    public static boolean isHiddenRoomAccess() {
        // These four flags are the ones saveUserInfo derives from hidden_privilege. Values set
        // through the setters here are overwritten or removed on the next saveUserInfo call.
        return PreferenceManagerLite.getBoolean("option_hidden_room_access", false);
    }

    public static void setHiddenRoomAccess(boolean value) {
        PreferenceManagerLite.putBoolean("option_hidden_room_access", value);
    }

    public static boolean isHiddenGiftRank() {
        return PreferenceManagerLite.getBoolean("option_hidden_gift_rank", false);
    }

    public static void setHiddenGiftRank(boolean value) {
        PreferenceManagerLite.putBoolean("option_hidden_gift_rank", value);
    }

    public static boolean isHiddenFollowings() {
        return PreferenceManagerLite.getBoolean("option_hidden_followings", false);
    }

    public static void setHiddenFollowings(boolean value) {
        PreferenceManagerLite.putBoolean("option_hidden_followings", value);
    }

    public static void setMysteryMan2(boolean value) {
        PreferenceManagerLite.putBoolean("option_mystery_man", value);
    }

    public static boolean isMysteryManEnabled() {
        // Defaults to true when the key is absent, unlike the three other hidden flags.
        // saveUserInfo removes the key when hidden_privilege is null, which brings back this
        // default.
        return PreferenceManagerLite.getBoolean("option_mystery_man", true);
    }

    public static boolean isTeenagersMode() {
        // clearUserData removes teenagersMode but not the dialog values, the time lengths or the
        // start/end times stored below.
        return PreferenceManagerLite.getBoolean(teenagersMode, false);
    }

    public static void setTeenagersMode(boolean openTeenModel) {
        PreferenceManagerLite.putBoolean(teenagersMode, openTeenModel);
    }

    public static int getShowTeenModeDialog() {
        return PreferenceManagerLite.getInt(showTeenModeDialog, 0);
    }

    public static void setShowTeenModeDialog(int showDialog) {
        PreferenceManagerLite.putInt(showTeenModeDialog, showDialog);
    }

    public static int getTeenModeDialogType() {
        return PreferenceManagerLite.getInt(teenModeDialogType, 0);
    }

    public static void setTeenModeDialogType(int dialogType) {
        PreferenceManagerLite.putInt(teenModeDialogType, dialogType);
    }

    public static int getAvlTimeLen() {
        return PreferenceManagerLite.getInt(avlTimeLen, 0);
    }

    public static void setAvlTimeLen(int avlTime) {
        PreferenceManagerLite.putInt(avlTimeLen, avlTime);
    }

    public static String getFbdStartTime() {
        return PreferenceManagerLite.getString(fbdStartTime);
    }

    public static void setFbdStartTime(String fbdStart) {
        PreferenceManagerLite.putString(fbdStartTime, fbdStart);
    }


    public static String getFbdEndTime() {
        return PreferenceManagerLite.getString(fbdEndTime);
    }

    public static void setFbdEndTime(String fbdEnt) {
        PreferenceManagerLite.putString(fbdEndTime, fbdEnt);
    }

    public static int getAvlTimeLenMax() {
        return PreferenceManagerLite.getInt(avlTimeLenMax, 0);
    }

    public static void setAvlTimeLenMax(int avlMax) {
        PreferenceManagerLite.putInt(avlTimeLenMax, avlMax);
    }

    /** The user refuses game-pk invitations (the server's refuse_invite_status). */
    public static void setRefuseInviteStatus(boolean refuse) {
        PreferenceManagerLite.putBoolean("refuse_invite_status", refuse);
    }

    /** How many lives the user has started (the lives count saveUserInfo stores). */
    public static int getLiveCount() {
        return PreferenceManagerLite.getInt(livesKey, 0);
    }

    /** Whether the check-in popup is under restriction for this user (false when never stored). */
    public static boolean isCheckinRestricted() {
        return PreferenceManagerLite.getBoolean("checkin_restricted", false);
    }

    /** Under restriction, whether check-in data is asked for only on launch or on leaving a live room. */
    public static boolean isCheckinLaunchOnly() {
        return PreferenceManagerLite.getBoolean("checkin_launch_only", false);
    }

    /** Whether logins from devices outside the common-device list are refused. */
    public static boolean isAccountProtectionEnabled() {
        return isOptionCheckDevice();
    }

    public static void setAccountProtectionEnabled(boolean enabled) {
        setOptionCheckDevice(enabled);
    }

    /** A party room's gift-effect switch, kept per live id as "Y" or "N"; on until turned off. */
    public static boolean getGiftEffectSwitch(String liveId) {
        // The key is "gift_effect_switch_" plus the live id, and a missing value reads as "Y".
        // Only the exact string "N" turns the switch off, so "n", "0" or "" all leave it on.
        return !"N".equals(PreferenceManagerLite.getString("gift_effect_switch_" + liveId, "Y"));
    }

    public static void saveGiftEffectSwitch(String liveId, String value) {
        // The value is stored as given. Pass "Y" or "N" so that getGiftEffectSwitch interprets it
        // as intended.
        PreferenceManagerLite.putString("gift_effect_switch_" + liveId, value);
    }

    /**
     * 主播等级开启状态: 1 once the user has a host level (stored authorlevel of 1 or more), else 0.
     */
    public static int getHostLevelState() {
        // A stored author level of 3 gives 1, while a level of 0 (or a missing key, or a negative
        // level) gives 0.
        return getAuthorLevel() >= 1 ? 1 : 0;
    }

    /**
     * Push notifications are held back while the user's notice switch is off.
     */
    public static boolean isPushBlocked() {
        // Because isSwitchNotice defaults to true, a user with nothing stored is not blocked. Only
        // a stored false makes this return true.
        return !isSwitchNotice();
    }
}
