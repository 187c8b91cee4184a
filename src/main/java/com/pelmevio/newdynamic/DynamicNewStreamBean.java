package com.pelmevio.newdynamic;

import com.bralefen.bean.MediaBean;
import com.bralefen.yuewan.dynamic.bean.DynamicStreamLive;
import com.bralefen.yuewan.dynamic.bean.DynamicStreamUser;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One dynamic: who posted it, its text and pictures or video, the room its poster is live in, likes, shares and
 * its review state. A single resource shows large (type 0), several show as a grid (type 1).
 */
public class DynamicNewStreamBean implements MultiItemEntity {
    public String id;
    public DynamicStreamUser user;
    public String user_id;
    public List<MediaBean> resource;
    public String description;
    public DynamicStreamLive live;
    public boolean is_liked;
    public int like_count;
    public int share_count;
    public int audit_status;
    public String audit_string;

    @Override
    public int getItemType() {
        return resource != null && resource.size() == 1 ? 0 : 1;
    }
}
