/*
 * Adds the direct-message settings on top of the base preference helpers: a per-peer
 * sensitive-word filter, tips and switches the server sends, and the choices saved from the noble
 * invisible dialog. The filter reads its words from a stored comma list and keeps one expiry time
 * per peer, written by isSensitiveMessageBlocked and removed by clearSixinSensitiveExpires.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.bralefen.im.R;
import com.bralefen.utils.StringUtilsLite;

public class PreferenceManagerIM extends PreferenceManagerLite {

    public static final String upgradedSixinSessionKey = "upgradedSixinSession";
    public static final String recentlyNotificationKey = "recentlyNotification";

    public static final String recentlyFollowerKey = "recentlyFollower";
    public static final String recentlyDatePlayKey = "recently_dateplay";
    public static final String recentlyCommentKey = "recentlyComment";
    public static final String recentlyAreaControllerKey = "recentlyAreaController";
    public static final String recentlyPrivilegeKey = "recentlyPrivilege";
    public static final String recentlyFollowingKey = "recentlyFollowing";

    public static final String recentlyTimeKey = "recentlyTime";
    public static final String upgradedSecretaryFollowerKey = "upgradedSecretaryFollower";



    private static final String sixinSensitiveExpiresKeyPrefix = "uid_sixin_sensitive_expires_time";
    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3600000.
     */
    private static final long sixinSensitiveExpireDealyMilliseconds = 1000 * 60 * 60;
    public static final String sixinSensitiveWordsKey = "hualian_sixin_sensitive_words_config";
    public static final String sixinSensitiveWordsTipsKey = "hualian_sixin_sensitive_words_tips_config";

    public static final String chatImageLoadCapacityKey = "chat_message_advance_loadimage_capacity";
    public static final String sixinKefuDisplayKey = "sixin_kefu_display";
    public static final String nobleInvisibleDialogAllowedKey = "noble_invisible_dialog_allowed";

    /**
     * A createTime with exactly 10 digits is taken as seconds and multiplied by 1000; any other
     * length is used as milliseconds.
     */
    public static boolean isSensitiveMessageBlocked(String message, boolean belongUs, String toUid, long createTime){
        if(String.valueOf(createTime).length()==10){
            createTime = createTime*1000;
        }

        // Messages the user sent are never blocked, and the method returns before reading or
        // writing any stored state.
        if(belongUs) {
            return false;
        }

        // Expiry stored for this peer, 0 when none. A message created before it passes without a
        // word check: after a hit at time T, messages from that peer until T plus 3600000 ms are
        // not blocked.
        long delay = getLongValue(sixinSensitiveExpiresKeyPrefix + toUid, 0);
        if(createTime < delay) {
            return false;
        }
        String sensitiveWords = getStringValue(sixinSensitiveWordsKey);
        if(!TextUtils.isEmpty(sensitiveWords) && !TextUtils.isEmpty(message)) {
            // The first listed word found anywhere in the message blocks it and moves the expiry
            // to createTime plus one hour; String.contains is a case-sensitive substring search.
            String[] words = sensitiveWords.split(",");
            if(words != null && words.length > 0) {
                for(String w : words) {
                    if(message.contains(w)) {
                        delay = createTime + sixinSensitiveExpireDealyMilliseconds;
                        setLongValue(sixinSensitiveExpiresKeyPrefix + toUid, delay);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A non-empty server tip wins, else the bundled resource string.
     */
    public static String getSixinSensitiveWordsTips() {
        String tips = getStringValue(sixinSensitiveWordsTipsKey);
        if(TextUtils.isEmpty(tips)) {
            tips = StringUtilsLite.getAppString(R.string.sixin_sensitive_words_tips);
        }
        return tips;
    }

    /**
     * Once the expiry is gone, the next message from this peer goes straight to the word check.
     */
    public static void clearSixinSensitiveExpires(String toUid) {
        removeValue(sixinSensitiveExpiresKeyPrefix + toUid);
    }

    /**
     * Both return fixed answers and read nothing from storage.
     */
    public static boolean isSixinFeatureEnabled() {
        return true;
    }

    public static boolean isSixinFeatureDisabled() {
        return false;
    }

    /**
     * Only the exact string "1" turns it on; a key never written reads as "" and is off.
     */
    public static boolean isSixinKefuDisplayed(){
        return TextUtils.equals(PreferenceManager.getStringValue(sixinKefuDisplayKey), "1");
    }
    /**
     * Reads as 1024 when the server never sent a value or sent a non-number.
     */
    public static float getChatImageLoadCapacity(){
        return PreferenceManager.getFloatValue(chatImageLoadCapacityKey, 1024);
    }
    /**
     * Uses nobleInvisibleDialogKey, defined in the base class.
     */
    public static void setNobleInvisibleDialogNotShowAgain(boolean dontShowAgain){
        setBooleanValue(nobleInvisibleDialogKey, dontShowAgain);
    }
    public static boolean isNobleInvisibleDialogNotShowAgain(){
        return getBooleanValue(nobleInvisibleDialogKey,false);
    }
    /** True when "not show again" was ticked with cancel, the choice that allows. */
    public static void setNobleInvisibleDialogAllowed(boolean allowed){
        setBooleanValue(nobleInvisibleDialogAllowedKey, allowed);
    }
    public static boolean isNobleInvisibleDialogAllowed(){
        return getBooleanValue(nobleInvisibleDialogAllowedKey,false);
    }

    /** The contacts page's group chat entry (server switch), on unless turned off ("0"). */
    public static boolean isGroupChatEnabled() {
        return !TextUtils.equals(PreferenceManager.getStringValue("group_chat_switch"), "0");
    }

    /** The people counts a red packet can be limited to: the cloud's comma list, else 10,20,30,50. */
    public static int[] getRedPacketPeopleNums() {
        // Entries are trimmed and parsed one by one, and a bad entry is dropped rather than the
        // whole list. Example: "5, 8,x" gives {5, 8}. An empty config splits into one empty entry,
        // which fails to parse, so the defaults are returned.
        String[] parts = getString("share_red_packet_limit_person_count_group", "").split(",");
        int[] nums = new int[parts.length];
        int n = 0;
        for (String part : parts) {
            try {
                nums[n] = Integer.parseInt(part.trim());
                n++;
            } catch (NumberFormatException e) {
                // an empty or bad entry is skipped
            }
        }
        // copyOf trims the array to the n entries that parsed; n of 0 means nothing usable was
        // stored.
        return n > 0 ? java.util.Arrays.copyOf(nums, n) : new int[]{10, 20, 30, 50};
    }

    /** Whether the world red packet page shows beside the room one (cloud world_red_packet_switch, on by default). */
    public static boolean isLottKitOpen() {
        return getInt("world_red_packet_switch", 1) == 1;
    }
}
