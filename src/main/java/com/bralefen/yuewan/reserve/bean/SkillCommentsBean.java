package com.bralefen.yuewan.reserve.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * One page of a skill's comments.
 */
public class SkillCommentsBean extends BaseBean {

    private List<SkillComment> list;

    public List<SkillComment> getList() {
        return list;
    }

    /** A comment as the skill page's recent comments carry it. */
    public static class SkillComment extends AnchorSkillDetailBean.CommentRecentBean {
    }
}
