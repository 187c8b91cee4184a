package com.qihoo.qchat.net.longlink;

/** The login of one user on the long link, handed to the native login (field names as it reads them). */
public class UserInfo {
    public int app_id;
    public String dev_id;
    public String user_id;
    public String token;
    public String dev_type;
    public int sdk_ver;
}
