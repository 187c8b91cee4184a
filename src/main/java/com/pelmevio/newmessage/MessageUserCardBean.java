package com.pelmevio.newmessage;

import com.bralefen.bean.NewNobleBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The profile card over a private chat: who the other user is, whether they are live (live is
 * the live id, 0 when not live), their tags and the tags they look for.
 */
public class MessageUserCardBean extends BaseBean {
    public String uid;
    public String avatar;
    public String nickname;
    public String signature;
    public String sex;
    public String age;
    public String sound;
    public long live;
    public NewNobleBean new_noble;
    public List<TapsBean> taps;
    public List<TapsBean> target_taps;

    public static class TapsBean {
        public String name;
    }
}
