/*
 * Response model for the discovery user list: a page of ListBean entries plus offset and more,
 * with each entry holding the profile data that FindAdapter shows.
 */
package com.bralefen.yuewan.mainFind;

import com.bralefen.bean.NewNobleBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RespFindList extends BaseBean {
    public int offset;
    public boolean more;
    public List<ListBean> list;

    /**
     * FindAdapter reads nickname, avatar, new_noble, location, signature, gender, age and
     * new_seat_box_url; age is a String, so it is shown exactly as received.
     */
    public static class ListBean  {

        public String uid;
        public String avatar;
        public String nickname;
        public String gender;
        public String signature;
        public String age;
        public String location;
        public int level;
        public NewNobleBean new_noble;
        public String new_seat_box_url;
        public String seat_box_hash;
        public String new_seat_box_url_hash;
        public String seat_box;

    }
}
