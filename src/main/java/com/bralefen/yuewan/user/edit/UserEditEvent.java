package com.bralefen.yuewan.user.edit;

import com.bralefen.bean.MediaBean;

import java.util.List;

/**
 * Event object whose only data is the refreshImages list; no constructor sets it.
 */
public class UserEditEvent {
    public List<MediaBean> refreshImages;
}
