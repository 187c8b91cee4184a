package com.pelmevio.newmine;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/** The tags on offer for the profile: those that describe the user and those of their interests. */
public class LabelListBean extends BaseBean {
    public List<TagLabelBean> describe;
    public List<TagLabelBean> interest;
}
