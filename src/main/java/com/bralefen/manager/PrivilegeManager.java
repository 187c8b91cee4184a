/*
 * Keeps one shared set of level thresholds for user privileges. loadPrivilegeInfo saves a fresh
 * JSON string in preferences under "user_level_privilege", or falls back to the last saved string,
 * and parses it into the PrivilegeInfo held by the singleton. Each getter installs a PrivilegeInfo
 * with its built-in defaults when nothing has been loaded yet, so callers always get a value;
 * PrivilegeInfo adds further fallbacks for the praise list and the link-mic level.
 */
package com.bralefen.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeManager {
    public static PrivilegeManager getInstance() {
        if (instance == null) {
            instance = new PrivilegeManager();
        }
        return instance;
    }

    /**
     * A non-empty argument both replaces the saved copy and is parsed; a null or empty one reuses
     * the saved string, so the last value survives restarts. If both are empty, or parsing throws,
     * privilegeInfo keeps whatever it held before.
     */
    public void loadPrivilegeInfo(String privileges) {
        try {
            if (!TextUtils.isEmpty(privileges)) {
                PreferenceManager.setStringValue("user_level_privilege", privileges);
            } else {
                privileges = PreferenceManager.getStringValue("user_level_privilege");
            }
            if (!TextUtils.isEmpty(privileges)) {
                privilegeInfo = JSONUtils.fromJson(PrivilegeInfo.class, privileges);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four getters follow one pattern: install a default PrivilegeInfo when none is loaded,
     * then delegate to it.
     */
    public List<Integer> getPraiseLevel2() {
        if (privilegeInfo == null) {
            privilegeInfo = new PrivilegeInfo();
        }
        return privilegeInfo.getPraiseLevel();
    }

    public int getSecretTicketMinLevel2() {
        if (privilegeInfo == null) {
            privilegeInfo = new PrivilegeInfo();
        }
        return privilegeInfo.getSecretTicketMinLevel();
    }

    public int getLinkmicLevel2() {
        if (privilegeInfo == null) {
            privilegeInfo = new PrivilegeInfo();
        }
        return privilegeInfo.getLinkmicLevel();
    }

    public int getHiddenNearbyMinLevel2() {
        if (privilegeInfo == null) {
            privilegeInfo = new PrivilegeInfo();
        }
        return privilegeInfo.getHiddenNearbyMinLevel();
    }

    static class PrivilegeInfo implements Parcelable {
        public List<Integer> praise_level;
        public int secret_ticket_level = 11;
        public int hidden_nearby_level = 15;
        public int linkmic_level = 1;
        public int gift_competition_level = 3;

        public PrivilegeInfo() {

        }

        /**
         * Reads exactly what writeToParcel writes, in the same order: the praise list, then the
         * secret-ticket and hidden-nearby levels. linkmic_level and gift_competition_level are not
         * in the parcel, so an unparcelled copy keeps their initializer values.
         */
        protected PrivilegeInfo(Parcel in) {
            praise_level = new ArrayList<Integer>();
            in.readList(praise_level, Integer.class.getClassLoader());
            secret_ticket_level = in.readInt();
            hidden_nearby_level = in.readInt();
        }

        public static final Creator<PrivilegeInfo> CREATOR = new Creator<PrivilegeInfo>() {
            @Override
            public PrivilegeInfo createFromParcel(Parcel in) {
                return new PrivilegeInfo(in);
            }

            @Override
            public PrivilegeInfo[] newArray(int size) {
                return new PrivilegeInfo[size];
            }
        };

        public int getSecretTicketMinLevel() {
            return secret_ticket_level;
        }

        public int getHiddenNearbyMinLevel() {
            return hidden_nearby_level;
        }

        public int getLinkmicLevel() {
            // Clamps to at least MIN_LINKMIC_LEVEL: 0 or -3 become 1, and 4 stays 4.
            return linkmic_level >= MIN_LINKMIC_LEVEL ? linkmic_level : MIN_LINKMIC_LEVEL;
        }

        public List<Integer> getPraiseLevel() {
            // A list with fewer than five entries is refilled in place with the five defaults, so
            // [2, 9] becomes [5, 13, 18, 33, 43]. The stored list object itself is returned, so
            // callers share it.
            if (praise_level == null || praise_level.size() < 5) {
                if (praise_level == null) {
                    praise_level = new ArrayList<>();
                }
                praise_level.clear();
                praise_level.add(5);
                praise_level.add(13);
                praise_level.add(18);
                praise_level.add(33);
                praise_level.add(43);
            }
            return praise_level;
        }

        @Override
        public String toString() {
            return "PrivilegeInfo{" +
                    ", praise_level=" + praise_level +
                    ", secret_ticket_level=" + secret_ticket_level +
                    ", hidden_nearby_level=" + hidden_nearby_level +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(praise_level);
            dest.writeInt(secret_ticket_level);
            dest.writeInt(hidden_nearby_level);
        }

        private static final int MIN_LINKMIC_LEVEL = 1;
    }

    private PrivilegeInfo privilegeInfo;

    private static PrivilegeManager instance;

}
