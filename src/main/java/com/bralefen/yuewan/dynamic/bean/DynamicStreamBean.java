/*
 * Plain data holder for one feed entry: poster, media resource, optional live link, like and share
 * counts and audit state.
 */
package com.bralefen.yuewan.dynamic.bean;

import com.bralefen.bean.MediaBean;
import com.bralefen.share.ShareInfo;

public class DynamicStreamBean {
    public String id;
    public DynamicStreamUser user;
    public String user_id;
    public MediaBean resource;

    public String description;

    public DynamicStreamLive live;

    public boolean is_followed;
    public boolean is_liked;
    public int like_count;
    public int share_count;
    public ShareInfo share_info;
    public boolean startVideo;

    public int audit_status;
    public String audit_string;

    /**
     * A null resource gives false, so callers need no null check before asking whether an entry
     * holds a video.
     */
    public boolean isVideo() {
        return resource != null && resource.isVideo();
    }
}
