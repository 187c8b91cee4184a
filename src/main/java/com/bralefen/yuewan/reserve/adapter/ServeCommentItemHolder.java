/*
 * Fills one comment row with the commenter's avatar and name, the time, the text, a star rating
 * with its score text, and the comment's labels as tags. onCreate looks up the views once, before
 * onSetValues binds each SkillComment to them.
 */
package com.bralefen.yuewan.reserve.adapter;

import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.reserve.bean.AttrInfoBean;
import com.bralefen.yuewan.reserve.bean.SkillCommentsBean;
import com.willy.ratingbar.BaseRatingBar;

public class ServeCommentItemHolder extends ItemViewHolder<SkillCommentsBean.SkillComment> {

    private RoundedImageView comment_avatar;
    private TextView comment_name;
    private TextView comment_time;
    private TextView comment_content;
    private TextView comment_score;
    private TagContainerLayout comment_tag;
    /**
     * Rating bar fed with half the stored star value.
     */
    private BaseRatingBar comment_star;

    @Override
    public void onSetValues(SkillCommentsBean.SkillComment item, PositionInfo positionInfo) {
        // When user info is null, the avatar and name are cleared so a recycled holder does not
        // keep the previous commenter's values.
        if (item.getUser_info() != null) {
            FrescoImageLoader.getInstance().loadImage(comment_avatar, item.getUser_info().getAvatar());
            comment_name.setText(item.getUser_info().getNickname());
        } else {
            comment_avatar.setImageDrawable(null);
            comment_name.setText("");
        }
        comment_time.setText(item.getCreated_at());
        comment_content.setText(item.getContent());

        // The stored star value is halved for the rating bar, so a value of 7 shows 3.5 stars.
        float star = item.getStar() * 0.5f;
        comment_star.setRating(star);
        // The score text uses the same halved float, so 8 shows as 4.0 once inserted into the oI
        // format string.
        comment_score.setText(String.format(getContext().getString(R.string.oI), String.valueOf(star)));

        // Tags are cleared first so a recycled row shows only this comment's labels; each label
        // contributes its value text as one tag.
        comment_tag.removeAllTags();
        if (item.getLabel_info() != null && !item.getLabel_info().isEmpty()) {
            for (AttrInfoBean attrInfoBean : item.getLabel_info()) {
                comment_tag.addTag(attrInfoBean.getValue());
            }
            ViewUtils.showView(comment_tag);
        } else {
            ViewUtils.hideView(comment_tag);

        }

    }

    @Override
    public void onCreate(int viewType) {
        // Every view field is null until this runs.
        comment_avatar = (RoundedImageView) getView().findViewById(R.id.iN);
        comment_name = (TextView) getView().findViewById(R.id.iS);
        comment_time = (TextView) getView().findViewById(R.id.iW);
        comment_content = (TextView) getView().findViewById(R.id.iP);
        comment_tag = (TagContainerLayout) getView().findViewById(R.id.iV);
        comment_star = (BaseRatingBar) getView().findViewById(R.id.iU);
        comment_score = (TextView) getView().findViewById(R.id.iT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kl;
    }
}
