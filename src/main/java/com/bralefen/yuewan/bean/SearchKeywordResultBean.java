package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * What a keyword finds: users, party rooms and personal rooms, each with whether more can be listed.
 */
public class SearchKeywordResultBean extends BaseBean {
    private UserBean user;
    private RoomBean room;
    private RoomBean personal_room;

    public UserBean getUser() {
        return user;
    }

    public RoomBean getRoom() {
        return room;
    }

    public RoomBean getPersonal_room() {
        return personal_room;
    }

    public static class UserBean {
        private List<SearchResultUserInfoBean> list;
        private boolean more;

        public List<SearchResultUserInfoBean> getList() {
            return list;
        }

        public boolean isMore() {
            return more;
        }
    }

    public static class RoomBean {
        private List<SearchResultRoomInfoBean> list;
        private boolean more;

        public List<SearchResultRoomInfoBean> getList() {
            return list;
        }

        public boolean isMore() {
            return more;
        }
    }
}
