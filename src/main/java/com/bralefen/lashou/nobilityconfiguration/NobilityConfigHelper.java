package com.bralefen.lashou.nobilityconfiguration;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.HashMap;

public class NobilityConfigHelper {
    /**
     * A null or empty map gives false. Only the presence of the key counts; its value is never
     * read.
     */
    public static boolean hasHiddenRoomAccess(HashMap<String, String> map) {
        if (map == null || map.size() == 0) {
            return false;
        }
        return map.containsKey("option_hidden_room_access");
    }

    public static boolean hasHiddenGiftRank(HashMap<String, String> map) {
        if (map == null || map.size() == 0) {
            return false;
        }
        return map.containsKey("option_hidden_gift_rank");
    }

    public static boolean hasHiddenFollowings(HashMap<String, String> map) {
        if (map == null || map.size() == 0) {
            return false;
        }
        return map.containsKey("option_hidden_followings");
    }

    /**
     * Resolves the nameplate's resource name to a drawable id in this app's package. The result is
     * 0 when the bean or nameplate is null, when the name is null or empty, or when no drawable has
     * that name.
     */
    public static int getNameplateResId(PrivilegePropertyBean bean) {
        int nameplate = 0;
        if (bean != null && bean.noble_nameplate != null) {
            String res = bean.noble_nameplate.getResourceName();
            if (! TextUtils.isEmpty(res)) {
                nameplate = AppEnvLite.getContext().getResources().getIdentifier(res,
                        "drawable", AppEnvLite.getContext().getPackageName());
            }
        }
        return nameplate;
    }

    /**
     * The default text is used only when the bean or its welcome entry is null. A present entry's
     * text is returned as is, even if it is null.
     */
    public static String getWelcomeText(PrivilegePropertyBean bean) {
        if (bean != null && bean.welcome != null) {
            return bean.welcome.getText();
        }
        return getDefaultWelcomeText();
    }

    public static String getDefaultWelcomeText() {
        return StringUtilsLite.getString(R.string.lashou_nobility_flash_in);
    }
}
