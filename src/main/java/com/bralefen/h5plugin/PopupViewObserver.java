/*
 * Lets popups be shown and hidden by a string key rather than by type, and the fourteen constants
 * below are those keys.
 */
package com.bralefen.h5plugin;

public interface PopupViewObserver {
    public static final String SHARE = "share";
    public static final String SUNTASK = "suntask";
    public static final String CHAT = "chat";
    public static final String GIFT = "gift";
    public static final String SUNRANK = "sunrank";
    public static final String ONLINE = "online";
    public static final String MINICARD = "minicard";
    public static final String FACEU = "faceu";
    public static final String BEAUTY = "beauty";
    public static final String GUARD = "guard";
    public static final String MORE = "more";
    public static final String SOUNDEFFECT = "soundeffect";
    public static final String MYCONTROL = "mycontrol";
    public static final String BIGSUBTITLE = "bigsubtitle";

    // name 为 PopupViewObserver 定义的 PopupDialog 控制显示/隐藏
    void showPopup(String name);
    /**
     * Takes the same key that was passed to showPopup.
     */
    void hidePopup(String name);
}
