/*
 * Reads and writes the app's saved settings and server-sent switches through the typed key-value
 * helpers it inherits, each method pairing a fixed string key with a default. Numbers go through
 * getIntValue and getFloatValue, which keep them as text, while flags use the boolean helpers.
 * Several keys get the user id, a uid argument or a date appended, so one value is kept per user
 * or per day. A few answers are held in static fields after their first read (the join text map,
 * the hard decode choice, the near-coming flag), so later writes to those keys are not seen by
 * them while the process lives. The other static fields (partyState, switchValues, cachedText)
 * live in memory only and start over on each process start.
 */
package com.bralefen.manager;

import android.os.Build;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.cloudcontrol.IControlManager;
import com.bralefen.env.AppEnv;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends PreferenceManagerIM {

    public static final String isProomHostKey = "IS_PROOM_HOST";
    public static final String notificationOpsCheckedKey = "is_checked_notification_ops";

    public static String cachedText;
    public static String cachedExtraText;

    /**
     * Keyed per user: for user id 1001 the key is IS_PROOM_HOST1001, so each account on the device
     * has its own flag, and a key never written reads as true.
     */
    public static boolean isProomHost() {
        return getBooleanValue(PreferenceManager.isProomHostKey + UserUtils.getUserId(), true);
    }

    public static boolean isNotificationOpsChecked() {
        return getBooleanValue(PreferenceManager.notificationOpsCheckedKey, false);
    }

    public static void setNotificationOpsChecked(boolean value) {
        setBooleanValue(PreferenceManager.notificationOpsCheckedKey, value);
    }

    public static final String needBindKey = "is_needbind";

    public static final String isOnForceOfflineKey = "is_onforceoffline";
    public static final String isForcedKillAppKey = "is_forced_kill_app";


    /**
     * Gives "" when the server never stored this declaration, since getStringValue never returns
     * null for a missing key.
     */
    public static String getNewcomerLocatedDeclaration() {
        return getStringValue("newcomer_located_declaration");
    }

    /**
     * A non-empty server signature wins; a missing or empty one falls back to the bundled resource
     * string, so the result is never empty as long as that resource is not.
     */
    public static String getDefaultSignature() {
        String defaultSignature =getStringValue("hualian_user_default_signature_config");
        if (TextUtils.isEmpty(defaultSignature)) {
            defaultSignature = StringUtils.getFormattedString(R.string.default_user_signature);
        }
        return defaultSignature;
    }
    /**
     * Null means not read yet; the first call reads use_near_coming_text once and keeps the answer
     * for the rest of the process, so a later write to that key is not seen here.
     */
    private static Boolean useNearComingText = null;
    private static boolean isNearComingTextEnabled() {
        if (useNearComingText == null) {
            useNearComingText = getBooleanValue("use_near_coming_text", false);
        }
        return useNearComingText;
    }




    public static final String embeddedString = "KAMUGMPn1xPCvylcHzhYaSvZrysD9u28E1OM9Y/rRbY=";
    public enum PartyState {
        none,
        open,
        close
    }
    public static final String isOpenKey = "is_open";
    public static final String isForcedKey = "is_forced";
    public static final boolean debugFlag = false;
    public static final String watchesMonitorSwitchNewKey = "key_watches_monitor_switch_new";
    /**
     * Keys built with AppEnv.getEnvSuffix() hold a separate value for each environment suffix, so
     * a value saved under one environment is not read under another.
     */
    public static final String watchesMonitorSwitchKey = "key_live_monitor_switch" + AppEnv.getEnvSuffix();
    public static final String watchesMonitorSwitchShowKey = "key_watches_monitor_switch_show";
    public static final String watchesToastSwitchKey = "key_watches_toast_switch" + AppEnv.getEnvSuffix();
    public static final String autoRecordMvKey = "key_setting_auto_record_mv";
    public static final String zipLogModeKey = "key_zip_log_mode_" + AppEnv.getEnvSuffix();
    /**
     * Held in memory only; it starts at none on each process start, and this class never writes it
     * to preferences.
     */
    public static PartyState partyState = PartyState.none;
    public static final String clickCheckinStateKeyPrefix = "key_click_my_checkin_state_today_uid_";
    public static final String firstVisitMyTaskKey = "key_first_visit_mytask";
    public static final String myTaskAwardTipKey = "my_task_award_tip";
    public static final String awardNotReceivedKey = "key_award_not_received";
    /**
     * Prefix only; getTaskAwardCount appends the uid, so uid 42 uses the key
     * key_task_award_count42.
     */
    private static String taskAwardCountKey = "key_task_award_count";
    public static final String flyFreeDanmuIndicatorKeyPrefix = "key_today_flyfreedanmu_indicator_uid_";
    public static final String isShowKey = "is_show";

    public static final String cityClickedAndSelectedKey = "key_is_clicked_and_selected_city";
    public static final String lastAutoLocationCityKey = "key_last_auto_location_city";
    public static final String firstAutoLocateCityKey= "key_is_firt_auto_locate_city";

    public static final String lightThemeKey = "key_light_theme";

    /** The light (white) theme of the message pages, once it is switched on. */
    public static boolean isLightTheme() {
        return getBoolean(lightThemeKey, false);
    }

    public static final String newSearchHintKey = "key_new_search_hint";

    /** The search box shows the newer hint text once this switch is on. */
    public static boolean isNewSearchHintEnabled() {
        return getBoolean(newSearchHintKey, false);
    }

    /** Title of the city located last: a new location with the same title changes nothing. */
    public static String getLastCityTitle() {
        return getString(lastAutoLocationCityKey);
    }

    public static void setLastCityTitle(String title) {
        putString(lastAutoLocationCityKey, title);
    }

    /** Once the user has picked a city by hand, the located city no longer replaces it. */
    public static boolean isAutoLocateDisabled() {
        return getBoolean(cityClickedAndSelectedKey, false);
    }

    public static void setCitySelected(boolean selected) {
        putBoolean(cityClickedAndSelectedKey, selected);
    }

    /** The city switch tip is shown for the first located city only. */
    public static boolean isCitySwitchTipDisabled() {
        // The key defaults to true, meaning the tip is still pending; this reads as disabled only
        // after setCitySwitchTipPending(false) has stored false.
        return !getBoolean(firstAutoLocateCityKey, true);
    }

    public static void setCitySwitchTipPending(boolean pending) {
        putBoolean(firstAutoLocateCityKey, pending);
    }

    //sun layout
    public static final String sunLayoutClickedKey ="SUN_LAYOUT_ISCLICK";
    public static final String sunLayoutClickNumKey = "sun_layout_isclick_num";
    //直播页面的定时器的时间开关
    public static final String liveTimerCountSwitchKey="setting_live_timer_count_switch";
    public static final String canLoadH5PluginKey = "canLoadH5Plugin";

    public static final String pdrawBeginKey = "pdraw_begin";
    public static final String pdrawEndKey = "pdraw_end";
    public static final String ldrawBeginKey = "ldraw_begin";
    public static final String ldrawEndKey = "ldraw_end";
    public static final String fastGiftCacheKey = "fast_gift_cache";

    public static final String fastGiftNoShowCheckKey = "fast_gift_no_show_check";
    public static String userCloseColorDanmuSwitchKey = "USER_CLOSE_COLOR_DANMU_SWITCH";

    private static final String playerHardDecodeKey = "PlayerHardDecode";


    /**
     * Picks the text by level band: 1, 2, 3 to 10, 11 to 20, 21 to 30, 31 to 40, 41 to 50, and
     * above 50. For each band a non-empty server text wins, else the bundled string. Example:
     * level 15 fails every test but 10 < level <= 20 and takes danmu_level10_20_join_text. A level
     * of 0 or below matches no band and returns "".
     */
    public static String getDanmuJoinText(int level) {
        // Must run before the lookups below, because the map is built here on first use and stays
        // null until then.
        loadDanmuJoinTexts();

        String textStr = "";
        if (level == 1) {
            textStr = danmuJoinTexts.get("danmu_level1_join_text");
            // get returns null when the server config was missing or bad and the map stayed empty;
            // TextUtils.isEmpty treats null as empty, so the bundled string is used instead.
            if (TextUtils.isEmpty(textStr)) {
                textStr = StringUtils.getFormattedString(R.string.danmu_level1_join_text);
            }
        }

        if (level == 2) {
            textStr = danmuJoinTexts.get("danmu_level2_join_text");
            if (TextUtils.isEmpty(textStr)) {
                textStr = StringUtils.getFormattedString(R.string.danmu_level2_join_text);
            }
        }

        if (2 < level && level <= 10) {
            textStr = danmuJoinTexts.get("danmu_level3_10_join_text");
            if (TextUtils.isEmpty(textStr)) {
                textStr = StringUtils.getFormattedString(R.string.danmu_level3_10_join_text);
            }
        }

        if (10 < level && level <= 20) {
            textStr = danmuJoinTexts.get("danmu_level10_20_join_text");
            if (TextUtils.isEmpty(textStr)) {
                textStr = StringUtils.getFormattedString(R.string.danmu_level10_20_join_text);
            }
        }

        if (20 < level && level <= 30) {
            textStr = danmuJoinTexts.get("danmu_level20_30_join_text");
            if (TextUtils.isEmpty(textStr)) {
                textStr = StringUtils.getFormattedString(R.string.danmu_level20_30_join_text);
            }
        }

        if (30 < level && level <= 40) {
            textStr = danmuJoinTexts.get("danmu_level30_40_join_text");
            if (TextUtils.isEmpty(textStr)) {
                textStr = StringUtils.getFormattedString(R.string.danmu_level30_40_join_text);
            }
        }

        if (40 < level && level <= 50) {
            textStr = danmuJoinTexts.get("danmu_level40_50_join_text");
            if (TextUtils.isEmpty(textStr)) {
                textStr = StringUtils.getFormattedString(R.string.danmu_level40_50_join_text);
            }
        }

        if (50 < level) {
            textStr = danmuJoinTexts.get("danmu_level50_max_join_text");
            if (TextUtils.isEmpty(textStr)) {
                textStr = StringUtils.getFormattedString(R.string.danmu_level50_max_join_text);
            }
        }

        return textStr;
    }

    /**
     * Only a stored 1 counts as on; a key never written reads as 0 and a non-numeric value also
     * falls back to 0.
     */
    public static boolean isAlipayFavourable() {
        int alipayFavourable = getIntValue("pay_alipay_favourable", 0);
        if (alipayFavourable == 1) {
            return true;
        }

        return false;
    }

    /**
     * Whether the bar asks for a verified real name before the user enters (server setting
     * "bar_real_name", 1 to ask).
     */
    public static boolean isRealNameRequired() {
        return getIntValue("bar_real_name", 0) == 1;
    }

    /**
     * Same rule as above: only a stored 1 is on, anything else or nothing is off.
     */
    public static boolean isLiveChoujiang() {
        int liveChoujiang = getIntValue("live_choujiang", 0);
        if (liveChoujiang == 1) {
            return true;
        }
        return false;
    }

    /**
     * Parses the server string as an int; an empty value gives 0, and a non-integer such as "1.5"
     * throws inside parseInt, is caught and also gives 0. The two methods below do the same for
     * the _2 and _3 keys.
     */
    public static int getGiftAnimationDuration1() {
        String animationDuration = getStringValue("gift_animation_durtion_config_1");
        if (!TextUtils.isEmpty(animationDuration)) {
            try {
                return Integer.parseInt(animationDuration);
            } catch (Exception e) {
                return 0;
            }
        }

        return 0;
    }

    public static int getGiftAnimationDuration2() {
        String animationDuration = getStringValue("gift_animation_durtion_config_2");
        if (!TextUtils.isEmpty(animationDuration)) {
            try {
                return Integer.parseInt(animationDuration);
            } catch (Exception e) {
                return 0;
            }
        }

        return 0;
    }

    public static int getGiftAnimationDuration3() {
        String animationDuration = getStringValue("gift_animation_durtion_config_3");
        if (!TextUtils.isEmpty(animationDuration)) {
            try {
                return Integer.parseInt(animationDuration);
            } catch (Exception e) {
                return 0;
            }
        }

        return 0;
    }


    /**
     * A key never written means on. "all" and "no", in any case, turn it on and off for every
     * channel; any other value is read as a comma list of channels and is on only when one entry
     * equals AppEnv.getChannel() ignoring case. Example: "a,b" with channel "B" gives true, with
     * channel "c" false.
     */
    public static boolean isYoukeMode() {
        String youkeMode = getStringValue("youke_mode_config_new");
        if (!TextUtils.isEmpty(youkeMode)) {

            boolean mode = false;

            if ("all".equalsIgnoreCase(youkeMode)){
                mode = true;
            }
            else if ("no".equalsIgnoreCase(youkeMode)) {
                mode = false;
            }
            else{
                String[] modeArr = youkeMode.split(",");
                if (modeArr != null && modeArr.length > 0) {
                    for (String m : modeArr) {
                        if (!TextUtils.isEmpty(m) && m.equalsIgnoreCase(AppEnv.getChannel())) {
                            mode = true;
                            break;
                        }
                    }
                }
            }
            return mode;
        }

        return true;
    }



    /**
     * A non-empty server tip wins, else the bundled resource string.
     */
    public static String getLiveSafeTip() {
        String liveSafeTip =getStringValue("hualian_str_live_safe_tip_config");
        if (TextUtils.isEmpty(liveSafeTip)) {
            liveSafeTip = StringUtils.getFormattedString(R.string.live_safe_tip);
        }
        return liveSafeTip;
    }

    /** The server's tip under the beans earned on the live finish screen; "" when it sent none. */
    public static String getHuajiaodouTip() {
        return getStringValue("hualian_str_huajiaodou_tip_config");
    }


    public static final String liveSkipBindKey = "is_live_skip_bind";

    /**
     * Filled once by loadDanmuJoinTexts and reused on every later call; this class never resets
     * it, so a new danmu_join_text written later is not picked up by it while the process lives.
     */
    public static Map<String, String> danmuJoinTexts;


    /**
     * The map is created before parsing, so a missing or malformed config still leaves an empty,
     * non-null map, and that empty result is not retried on later calls. optString gives "" for an
     * absent field, so a partial JSON fills the other entries with empty strings, which
     * getDanmuJoinText treats as unset.
     */
    private static void loadDanmuJoinTexts() {
        if (danmuJoinTexts == null) {
            danmuJoinTexts = new HashMap<>();

            String joinText = getStringValueOrDefault("danmu_join_text", null);

            if (!TextUtils.isEmpty(joinText)) {
                // The JSONObject constructor is the only step here that throws, so a bad string
                // adds no entries at all rather than a partial set.
                try {
                    JSONObject jsonJoinText = new JSONObject(joinText);

                    danmuJoinTexts.put("danmu_level1_join_text", jsonJoinText.optString("danmu_level1_join_text"));
                    danmuJoinTexts.put("danmu_level2_join_text", jsonJoinText.optString("danmu_level2_join_text"));
                    danmuJoinTexts.put("danmu_level3_10_join_text", jsonJoinText.optString("danmu_level3_10_join_text"));
                    danmuJoinTexts.put("danmu_level10_20_join_text", jsonJoinText.optString("danmu_level10_20_join_text"));
                    danmuJoinTexts.put("danmu_level20_30_join_text", jsonJoinText.optString("danmu_level20_30_join_text"));
                    danmuJoinTexts.put("danmu_level30_40_join_text", jsonJoinText.optString("danmu_level30_40_join_text"));
                    danmuJoinTexts.put("danmu_level40_50_join_text", jsonJoinText.optString("danmu_level40_50_join_text"));
                    danmuJoinTexts.put("danmu_level50_max_join_text", jsonJoinText.optString("danmu_level50_max_join_text"));
                    danmuJoinTexts.put("danmu_discovery_join_text",jsonJoinText.optString("danmu_discovery_join_text"));
                    danmuJoinTexts.put("danmu_newwelfare_join_text",jsonJoinText.optString("danmu_newwelfare_join_text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /** Cloud switch hualian_realname_ver_switch_config; unset counts as on, only an explicit 0 turns the check off. */
    public static boolean isRealNameVerifyEnabled() {
        return getIntValue("hualian_realname_ver_switch_config", 1) != 0;
    }

    /** Cloud switch hualian_realname_force_ver_config; unset counts as on, only an explicit 0 turns it off. */
    public static boolean isForceVerifyEnabled() {
        return getIntValue("hualian_realname_force_ver_config", 1) != 0;
    }

    /** Cloud value realname_ver_channel_type; 1 means verification through the H5 page. */
    public static int getH5VerifySupport() {
        return getIntValue("realname_ver_channel_type", 0);
    }

    /**
     * The default -1 makes a switch never sent count as on; only a stored 0 turns it off, and
     * values such as 2 also read as on.
     */
    public static boolean isNewShareChannelEnabled() {
        int key = getIntValue("new_share_channel_switch_config", -1);
        if (key != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Held in memory only and never written to preferences, so every value put here is gone after
     * the process restarts.
     */
    static Map<String, Integer> switchValues = new HashMap<String, Integer>();

    public static void putSwitchValue(String key, int value) {
        switchValues.put(key, value);
    }

    /**
     * -1 marks a key that was never put, which a caller cannot tell apart from a stored -1.
     */
    public static int getSwitchValue(String key) {
        Integer value = switchValues.get(key);
        return value != null ? value.intValue() : -1;
    }

    /**
     * Only a stored 1 is on; an empty key, a key never put, and any other value such as 0, 2 or -1
     * all give false.
     */
    public static boolean isSwitchOn(String switchName, String key) {
        if (!TextUtils.isEmpty(key)) {
            Integer value = switchValues.get(key);
            if (value != null) {
                if (value.intValue() == 1) {
                    return true;
                } else if (value.intValue() == 0) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The server-set cap falls back to 3000 here and to 200000 in the method below when no value
     * was stored or the stored text is not a number.
     */
    public static int getWeixinMaxValue() {
        int maxValue = getIntValue("payment_weixin_max_value", 3000);
        return maxValue;
    }

    public static int getAlipayMaxValue() {
        int maxValue = getIntValue("payment_alipay_max_value", 200000);
        return maxValue;
    }

    /**
     * The dark theme switch; no screen of this version turns it on, so it reads false.
     */
    public static boolean isNightMode() {
        return getBooleanValue("night_mode", false);
    }

    /**
     * On by default: true until setAutoRecordMv(false) writes the key.
     */
    public static boolean isAutoRecordMv(){
        return getBooleanValue(autoRecordMvKey, true);
    }
    public static void setAutoRecordMv(boolean value){
        setBooleanValue(autoRecordMvKey, value);
    }

    public static String getChangeNamePeriod() {
        return getStringValueOrDefault("hualian_change_name_period", "");
    }

    /**
     * True until setFirstVisitMyTask(false) is stored, so callers must write it themselves after
     * the first visit.
     */
    public static boolean isFirstVisitMyTask() {
        return getBooleanValue(firstVisitMyTaskKey, true);
    }

    public static void setFirstVisitMyTask(boolean value) {
        setBooleanValue(firstVisitMyTaskKey, value);
    }

    public static void setMyTaskAwardTip(boolean value) {
        setBooleanValue(myTaskAwardTipKey, value);
    }

    public static boolean isMyTaskAwardTip() {
        return getBooleanValue(myTaskAwardTipKey, true);
    }

    /**
     * A switch never sent counts as on through the default 1; any stored value other than 1, not
     * only 0, turns it off.
     */
    public static boolean isMyTaskEnabled() {
        int key = getIntValue("mytask_task_switch", 1);
        if (key == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static void setAwardNotReceived(boolean awardNotReceived) {
        setBooleanValue(awardNotReceivedKey, awardNotReceived);
    }

    /**
     * Counts are kept per uid under taskAwardCountKey plus the uid, and read as 0 until first
     * written.
     */
    public static int getTaskAwardCount(String uid) {
        return getIntValue(taskAwardCountKey + uid, 0);
    }

    public static void setTaskAwardCount(String uid, int count) {
        setIntValue(taskAwardCountKey + uid, count);
    }

    /**
     * A read followed by a write: a stored count of 2 becomes 3. A null uid makes the key end in
     * the text "null", since string concatenation turns null into that word.
     */
    public static void incrementTaskAwardCount(String uid) {
        setTaskAwardCount(uid, getTaskAwardCount(uid) + 1);
    }

    /**
     * One claimable award was taken: the count drops by one, not below 0.
     */
    public static void setTaskAwardReceived(String uid) {
        setTaskAwardCount(uid, Math.max(0, getTaskAwardCount(uid) - 1));
    }

    /**
     * The key joins the prefix, today's date formatted in GMT and the current user id, so the flag
     * is per user and reads false again once the GMT date changes, not at local midnight.
     */
    public static boolean isFlyFreeDanmuIndicatorShown() {
        String currentTimeString = TimeUtils.formatTimeGmt(System.currentTimeMillis(), "yyyy-MM-dd");
        return getBooleanValue(flyFreeDanmuIndicatorKeyPrefix + currentTimeString + UserUtils.getUserId(), false);
    }

    /**
     * True until the key is written, so the colour comments show by default.
     */
    public static boolean isColorDanmuSwitchOn() {
        return getBooleanValue(PreferenceManager.userCloseColorDanmuSwitchKey, true);
    }

    /**
     * A non-empty server list wins, else the bundled resource string is returned.
     */
    public static String getHotWordsList() {
        String hotWordList = getStringValue("hot_words_list_config");
        if (TextUtils.isEmpty(hotWordList)) {
            hotWordList = StringUtils.getFormattedString(R.string.hot_words_list);
        }
        return hotWordList;
    }

    /**
     * On by default until setCanLoadH5Plugin(false) is stored.
     */
    public static boolean canLoadH5Plugin() {
        return getBooleanValue(canLoadH5PluginKey, true);
    }
    public static void setCanLoadH5Plugin(boolean canLoadH5Plugin) {
        setBooleanValue(canLoadH5PluginKey, canLoadH5Plugin);
    }

    private static final String forceSoftDecodeKey = "forceSoftDecode";

    /**
     * Off by default; it is a separate key from the PlayerHardDecode value that isPlayerHardDecode
     * reads.
     */
    public static boolean isForceSoftDecode() {
        return getBooleanValue(forceSoftDecodeKey, false);
    }
    public static void setForceSoftDecode(boolean forceSoftDecode) {
        setBooleanValue(forceSoftDecodeKey, forceSoftDecode);
    }

    /**
     * Set after the first isPlayerHardDecode call; the cached answer is not refreshed, so a later
     * write to PlayerHardDecode or a change of the server rollout percent takes effect only in a
     * new process.
     */
    private static boolean hardDecodeResolved = false;
    private static boolean hardDecodeValue = false;
    public static boolean isPlayerHardDecode() {
        if (!hardDecodeResolved) {
            hardDecodeValue = readPlayerHardDecode();
            hardDecodeResolved = true;
        }

        return hardDecodeValue;
    }
    /**
     * A stored PlayerHardDecode value wins. Java evaluates the default argument first, so
     * defaultPlayerHardDecode runs on this read even when a stored value exists; with the cache
     * above that happens once per process.
     */
    private static boolean readPlayerHardDecode() {
        return getBooleanValue(playerHardDecodeKey, defaultPlayerHardDecode());
    }
    /**
     * Checks run in order and the first match decides: two named chips of one manufacturer follow
     * the server switch, on by default; then any SDK above 27 is on; SDK 21 and 22 join a rollout
     * by user id; everything else, including SDK 23 to 27 and below 21, is off.
     */
    private static boolean defaultPlayerHardDecode() {
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            final String chipName = Utils.getChipName();
            if (TextUtils.equals(chipName, "kirin970") || TextUtils.equals(chipName, "kirin980")) {
                return getIntValue("huawei_kirin970_hardware_decode", 1) == 1;
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return true;
        }

        boolean autoDetect = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        if (autoDetect) {
            try {
                // percent is the number of users out of each 100 that get hard decode. Example:
                // uid 12345 gives 12345 % 100 = 45, so it is on for percent 50 and off for 30; the
                // default 0 turns it off for everyone.
                int percent = getIntValue("live_player_hard_decode", 0);
                String userId = "";
                // A logged-in user is bucketed by user id, a guest by the guest uid.
                if (UserUtilsLite.hasToken()) {
                    userId = UserUtils.getUserId();
                } else {
                    userId = YoukeHelper.getGuestUid();
                }
                if (!TextUtils.isEmpty(userId)) {
                    // A uid that is not a number, or that is too large for an int, makes
                    // Integer.valueOf throw NumberFormatException, which the catch below logs
                    // before the method returns false.
                    int uidMod = Integer.valueOf(userId) % 100;
                    if (uidMod < percent) {
                        return true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static final String supportGiftTopRenderKey = "support_gift_toprender";
    private static boolean readSupportGiftTopRender(boolean defaultValue) {
        return getBooleanValue(supportGiftTopRenderKey, defaultValue);
    }
    public static void setSupportGiftTopRender(boolean support) {
        setBooleanValue(supportGiftTopRenderKey, support);
    }
    /**
     * A stored value wins; when none was written the device check below decides the default.
     */
    public static boolean isSupportGiftTopRender() {
        return readSupportGiftTopRender(isDeviceSupportTopRender());
    }
    /**
     * On SDK 21 and above every model except the one named is supported; below 21 none is.
     */
    private static boolean isDeviceSupportTopRender() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return !"MI 5C".equals(Build.MODEL);
        }
        return false;
    }

    private static final String support3dGiftKey = "support_3d_gift";

    /**
     * On by default until setSupport3dGift(false) is stored.
     */
    public static boolean isSupport3dGift(){
        return getBooleanValue(support3dGiftKey, true);
    }

    public static void setSupport3dGift(boolean value) {
        setBooleanValue(support3dGiftKey, value);
    }

    private static final String lowPhoneModeKey = "low_phone_mode";

    /**
     * Off by default until setLowPhoneMode(true) is stored.
     */
    public static boolean isLowPhoneMode() {
        return getBooleanValue(lowPhoneModeKey, false);
    }

    public static void setLowPhoneMode(boolean value) {
        setBooleanValue(lowPhoneModeKey, value);
    }

    /**
     * Defaults are 0.1 and 0.5 for this pair and 0.1 and 0.8 for the ldraw pair; the values go
     * through the text-based float helpers, so a stored string that is not a number reads back as
     * the default.
     */
    public static float getPdrawBegin() {
        return getFloatValue(pdrawBeginKey, 0.1f);
    }

    public static float getPdrawEnd() {
        return getFloatValue(pdrawEndKey, 0.5f);
    }

    public static float getLdrawBegin() {
        return getFloatValue(ldrawBeginKey, 0.1f);
    }

    public static float getLdrawEnd() {
        return getFloatValue(ldrawEndKey, 0.8f);
    }

    public static void setPdrawBegin(float value) {
        setFloatValue(pdrawBeginKey, value);
    }

    public static void setPdrawEnd(float value) {
        setFloatValue(pdrawEndKey, value);
    }

    public static void setLdrawBegin(float value) {
        setFloatValue(ldrawBeginKey, value);
    }

    public static void setLdrawEnd(float value) {
        setFloatValue(ldrawEndKey, value);
    }

    // 阳光值等级开关与附近弹窗开关变化的通知, 目前没有监听者, 开关值由 DefaultControlProcessor 存储
    public static void onSunshineSwitchChanged() {
    }

    public static void onPopNearbySwitchChanged() {
    }

    public static final String checkinPopupShownDateKey = "checkin_popup_shown_date";

    // 云控 checkin_popup_switch, 1 表示签到弹框开启
    public static boolean isCheckinCheckEnabled() {
        // getInt parses the stored text, so a stored non-number also reads as the default 1 and
        // the popup stays on.
        return getInt("checkin_popup_switch", 1) == 1;
    }

    // 签到弹框每天最多弹一次: 记下弹出的日期
    public static void setCheckinPopupShown(boolean shown) {
        // The date is formatted in the device's default time zone; passing false writes "", which
        // never equals a date, so the popup may show again the same day.
        setString(checkinPopupShownDateKey, shown ? new SimpleDateFormat("yyyyMMdd").format(new Date()) : "");
    }

    /**
     * True only when the stored day equals today's local yyyyMMdd, so it resets at local midnight,
     * unlike the fly comment flag, which follows the GMT date.
     */
    public static boolean shouldSkipCheckinCheck() {
        return TextUtils.equals(getString(checkinPopupShownDateKey, ""), new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    public static String getWebviewBlackWhiteSchemaList() {
        return getStringValue("hualian_webview_black_white_schema_list");
    }

    /**
     * A value never written reads as "" and never matches today, so this counts as expired until
     * saveRegistGuideUrlTime has run on the current local day.
     */
    public static boolean isRegistGuideUrlTimeExpired(){
        String lastRequestDay=PreferenceManager.getStringValue("last_request_regist_guide_url_time");
        return !TextUtils.equals(lastRequestDay, new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(System.currentTimeMillis())));
    }

    /**
     * Stores today's local date, which makes isRegistGuideUrlTimeExpired return false until the
     * date changes.
     */
    public static void saveRegistGuideUrlTime(){
        PreferenceManager.setStringValue("last_request_regist_guide_url_time",new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(System.currentTimeMillis())));
    }

    /**
     * Kept beside the request day above so the last guide URL can be read back without a new
     * request on the same day.
     */
    public static void setRegistGuideUrl(String url){
        PreferenceManager.setStringValue("last_request_regist_guide_url",url);
    }
    public static String getRegistGuideUrl(){
        return PreferenceManager.getStringValue("last_request_regist_guide_url");
    }

    public static String getExpLevelList(){
        return PreferenceManager.getStringValue("exp_level_list");
    }

    /** The register guide is asked for at most once a day. */
    public static boolean shouldShowRegistGuide() {
        return isRegistGuideUrlTimeExpired();
    }

    public static void markRegistGuideRequested() {
        saveRegistGuideUrlTime();
    }

    public static final String guideSettingShownKey = "guide_setting_shown";

    public static boolean isGuideSettingShown() {
        return getBooleanValue(guideSettingShownKey, false);
    }

    public static void setGuideSettingShown(boolean shown) {
        setBooleanValue(guideSettingShownKey, shown);
    }

    public static final String mineDotEnabledKey = "mine_dot_enabled";
    public static final String newMineNoticeKey = "new_mine_notice";
    public static final String mineUnreadCountKey = "mine_unread_count_";

    public static boolean isMineDotEnabled() {
        return getBooleanValue(mineDotEnabledKey, false);
    }

    public static boolean hasNewMineNotice() {
        return getBooleanValue(newMineNoticeKey, false);
    }

    /**
     * The uid is appended to mine_unread_count_, so uid 7 reads mine_unread_count_7, and a count
     * never written reads as 0.
     */
    public static int getMineUnreadCount(String uid) {
        return getIntValue(mineUnreadCountKey + uid, 0);
    }


    /**
     * A quick gift asks for confirmation until the user confirmed that gift at that amount with
     * "don't ask again" checked.
     */
    public static boolean isFastGiftConfirmEnabled(String giftId, long amount) {
        // Key example: gift g1 at amount 10 is fast_gift_cache_g1_10, so confirming amount 10
        // leaves the same gift at amount 20 still asking.
        return !getBooleanValue(fastGiftCacheKey + "_" + giftId + "_" + amount, false);
    }

    /**
     * Writes the same key that isFastGiftConfirmEnabled reads; nothing in this class clears it
     * again.
     */
    public static void setFastGiftConfirmed(String giftId, long amount) {
        setBooleanValue(fastGiftCacheKey + "_" + giftId + "_" + amount, true);
    }

    public static boolean isFastGiftNotShowAgainChecked() {
        return getBooleanValue(fastGiftNoShowCheckKey, false);
    }

    public static void setFastGiftNotShowAgainChecked(boolean checked) {
        setBooleanValue(fastGiftNoShowCheckKey, checked);
    }
    /** Live chat: above this many member-join rows in one tip interval the list counts as busy. */
    public static int getMemberJoinBusyThreshold() {
        return getIntValue("chat_member_join_busy_threshold", 5);
    }

    /** Live chat: the most rows the list keeps. */
    public static int getMaxChatCount() {
        return getIntValue("chat_max_count", 1000);
    }

    /** Live chat: the keyword full-screen effect config (JSON; empty uses ParseFullScreenJson's default). */
    public static String getFullScreenConfig() {
        return getStringValue("full_screen_effect_config");
    }

    /**
     * On by default until the key is written with false.
     */
    public static boolean isFullScreenEffectEnabled() {
        return getBooleanValue("full_screen_effect_enabled", true);
    }

    /** Server switches of the start-live page: any user may change the cover, linking is open, private lives are allowed. */
    public static boolean isCoverEditable() {
        return getIntValue("live_cover_editable", 0) == 1;
    }

    public static boolean isLinkOpen() {
        return getIntValue("live_link_open", 0) == 1;
    }

    public static boolean isPrivacyLiveAllowed() {
        return getIntValue("live_privacy_allowed", 0) == 1;
    }

    /** The 1:1 video menu and order switches the server sends with the menu setting. */
    public static void setP2PSettingEnabled(boolean enabled) {
        setBooleanValue("p2p_setting_enabled", enabled);
    }

    /** The 1:1 video menu item shows when the last menu setting turned it on. */
    public static boolean isLive1v1Enabled() {
        return getBooleanValue("p2p_setting_enabled", false);
    }

    /** The mall page (server switch, 1 = on); off, the me page shows a to-do toast. */
    public static boolean isMallEnabled() {
        return getIntValue("mall_switch", 0) == 1;
    }

    /**
     * The karaoke player's settings, saved by KMusicPlayer and read back by LiveMusicEffectView:
     * accompaniment volume as the effect level (50 by default), voice volume as the voice level
     * (100) and pitch as the voice change (0).
     */
    public static void saveAccompanimentVolume(int percentage) {
        setIntValue("kmusic_accompaniment_volume", percentage);
    }

    public static int getEffectLevel() {
        return getIntValue("kmusic_accompaniment_volume", 50);
    }

    public static void saveVoiceVolume(int volume) {
        setIntValue("kmusic_voice_volume", volume);
    }

    public static int getVoiceLevel() {
        return getIntValue("kmusic_voice_volume", 100);
    }

    public static void savePitch(int pitch) {
        setIntValue("kmusic_pitch", pitch);
    }

    public static int getVoiceChange() {
        return getIntValue("kmusic_pitch", 0);
    }

    /**
     * Writes kmusic_vocal_volume, a separate key from kmusic_voice_volume, which is what
     * getVoiceLevel reads.
     */
    public static void saveVocalVolume(int percentage) {
        setIntValue("kmusic_vocal_volume", percentage);
    }

    /** The karaoke sound effect type (0 none), saved by KMusicPlayer.setEffectType. */
    public static void saveEffectType(int type) {
        setIntValue("kmusic_effect_type", type);
    }

    public static int getEffectType() {
        return getIntValue("kmusic_effect_type", 0);
    }

    public static void setP2POrderEnabled(boolean enabled) {
        setBooleanValue("p2p_order_enabled", enabled);
    }

    /** Battle board: the PK competition level badge (server switch, 1 = on). */
    public static boolean isPkCompetitionEnabled() {
        return getIntValue("pk_competition_switch", 0) == 1;
    }

    /** Live more-menu: the guessing competition item (server switch, 1 = on). */
    public static boolean isGuessingCompetitionEnabled() {
        return getIntValue("guessing_competition_switch", 0) == 1;
    }

    /** Live more-menu: the world red packet tip, on until turned off. */
    public static boolean isRedPackTipEnabled() {
        return getBooleanValue("world_red_pack_tip", true);
    }

    /** The camera the host last used on the start-live page (stored as live_is_front_camera); front until then. */
    public static boolean isLiveFrontCamera() {
        return getBoolean("live_is_front_camera", true);
    }

    /** Live background music (server switch), on unless turned off. */
    public static boolean isMusicEnabled() {
        return getBooleanValue("live_music_enabled", true);
    }

    /**
     * Marks today's free fly comment as used for the current user, under the key
     * isFlyFreeDanmuIndicatorShown reads.
     */
    public static void setFlyCommentUsed(boolean used) {
        // Formats the day in GMT like isFlyFreeDanmuIndicatorShown, so both build the same key on
        // the same GMT day.
        String currentTimeString = TimeUtils.formatTimeGmt(System.currentTimeMillis(), "yyyy-MM-dd");
        setBooleanValue(flyFreeDanmuIndicatorKeyPrefix + currentTimeString + UserUtils.getUserId(), used);
    }

    /** Marks that this device finished a registration. */
    public static void setRegistered(boolean registered) {
        setBooleanValue("user_registered", registered);
    }

    /** The uid that has been through the interest choice. */
    public static void saveInterestChosenUser(String uid) {
        setStringValue("interest_chosen_uid", uid);
    }

    /** The interests the user chose, as sent to the server. */
    public static void saveInterest(String interest) {
        setStringValue("user_interest", interest);
    }

    /** Live chat: the lowest level whose text messages also fly across the room (server config). */
    public static int getFlyLevelThreshold() {
        return getIntValue("fly_comment_level_threshold", 0);
    }

    /** True the first time it is asked for this anchor and room; later calls for the pair give false. */
    public static boolean isFirstFollow(String anchorUid, String roomId) {
        // Key example: anchor 5 in room 9 gives first_follow_5_9. The write happens inside this
        // getter, so just asking marks the pair as seen.
        String key = "first_follow_" + anchorUid + "_" + roomId;
        boolean first = !getBooleanValue(key, false);
        if (first) {
            setBooleanValue(key, true);
        }
        return first;
    }

    /** Room snapshots go to the album (shared pictures folder) unless turned off. */
    public static boolean isSaveCaptureToAlbum() {
        return getBooleanValue("save_capture_to_album", true);
    }

    /** Whether a viewer needs a verified real name to link with the anchor (server setting "link_real_name", 1 to ask). */
    public static boolean isLinkRealNameRequired() {
        return getIntValue("link_real_name", 0) == 1;
    }

    /** The lowest user level that may apply to link with the anchor (server setting). */
    public static int getApplyLinkLevel() {
        return getIntValue("video_apply_level", 0);
    }

    /** The room the viewer leaves for another one (a notice or a gift banner's room). */
    public static void saveLastLiveId(String liveId) {
        setStringValue("last_live_id", liveId);
    }

    /** The least seconds between two shares of a recorded video to a room (cloud config). */
    public static int getShareIntervalSeconds() {
        // The key name comes from IControlManager; a value never sent reads as 0, so no wait is
        // enforced.
        return getIntValue(IControlManager.recordScreenIntervalConfig, 0);
    }
}
