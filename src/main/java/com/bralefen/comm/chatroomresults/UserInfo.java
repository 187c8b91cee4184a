/*
 * Pairs a member's user name with optional extra bytes. The one-argument constructor leaves the
 * extra bytes null.
 */
package com.bralefen.comm.chatroomresults;

public class UserInfo {
    private String userName;
    private byte[] extraData;

    public String getUserName() {
        return userName;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public UserInfo(String userName, byte[] data) {
        this.userName = userName;
        this.extraData = data;
    }

    public UserInfo(String userName) {
        this.userName = userName;
        this.extraData = null;
    }
}
