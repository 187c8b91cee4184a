/*
 * Gives BaseLoadingsAdapter each moment item's cover as the URL and its videoid as the title,
 * returning an empty string when there is no item at the position.
 */
package com.bralefen.video.adapter;

import com.bralefen.moment.bean.MomentItemBean;

public class MomentVideoLoadingsAdapter extends BaseLoadingsAdapter<MomentItemBean> {

    @Override
    protected String getItemUrl(int position) {
        MomentItemBean item = getItem(position);
        if (item == null) {
            return "";
        }
        return item.cover;
    }

    @Override
    public String getItemTitle(int position) {
        MomentItemBean item = getItem(position);
        if (item == null) {
            return "";
        }
        return item.videoid;
    }
}
