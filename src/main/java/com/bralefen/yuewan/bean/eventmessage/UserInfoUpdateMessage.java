/*
 * Event payload with one private boolean flag, false until set, exposed through its getter and
 * setter.
 */
package com.bralefen.yuewan.bean.eventmessage;

public class UserInfoUpdateMessage {
    private boolean isUpdateUserInfo;

    public boolean isUpdateUserInfo() {
        return isUpdateUserInfo;
    }

    public void setUpdateUserInfo(boolean updateUserInfo) {
        isUpdateUserInfo = updateUserInfo;
    }
}
