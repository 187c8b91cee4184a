/*
 * Holds a version, a total count kept as a string, and a list of entries, each pairing a receiver
 * and a sender with a gift id.
 */
package com.bralefen.proom.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class NamingInfo extends BaseBean {

    public String version;
    public String totalnum;
    public List<ListBean> list;

    public static class ListBean {

        public UserInfo receiver;
        public UserInfo sender;
        public String giftid;

        public static class UserInfo {

            public String uid;
            public String nickname;
            public String jump;
            public String type;
        }
    }
}
