package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The party room's link users as the server lists them: those on the mic (linking), those in the
 * room (livings) and those who applied for a mic (applies), each a page of users.
 */
public class LinkUserListData extends BaseBean {

    public LinkUserListBean linking;
    public LinkUserListBean livings;
    public LinkUserListBean applies;

    /** One page of users: the next page starts at offset while more is true. */
    public static class LinkUserListBean {
        public List<LinkUserItemBean> list;
        public String offset;
        public boolean more;
        public int total;
    }

    /**
     * A user and their link: its id and status, the mic position, whether the mic is the host's
     * or the boss's seat, and whether it is audio only (audio 0 is video).
     */
    public static class LinkUserItemBean {
        public AuchorBean user;
        public String linkid;
        public String liveid;
        public int status;
        public int position;
        public int audio;
        public boolean use_host;
        public boolean boss_position;
    }
}
