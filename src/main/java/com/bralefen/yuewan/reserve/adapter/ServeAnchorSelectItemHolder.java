/*
 * Fills one row of an anchor list from an AnchorListBean.AnchorItemBean: avatar, nickname, an
 * optional voice clip, the first attribute as a rank line, the labels as tags, and the price,
 * order and score hints. onCreate looks up the child views once and must run before onSetValues.
 * On every bind, onSetValues reads those views and rewires the row and tag clicks to the bound
 * item's id. When the row leaves the window, the voice view is told to detach.
 */
package com.bralefen.yuewan.reserve.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.reserve.bean.AnchorListBean;
import com.bralefen.yuewan.reserve.view.PlayVoiceShortView;

public class ServeAnchorSelectItemHolder extends ItemViewHolder<AnchorListBean.AnchorItemBean> {


    /**
     * Whole row; its click listener is replaced on each bind.
     */
    private ConstraintLayout root;
    private RoundedImageView anchor_avatar;


    private TextView anchor_name;
    private TextView category_rank;
    private TagContainerLayout category_tags;
    private TextView anchor_price;
    private TextView anchor_score;
    private TextView anchor_count;

    /**
     * Shown only when the item has both user info and a voice; notified through onDetach whenever
     * the row is detached.
     */
    private PlayVoiceShortView anchor_play_voice;


    @Override
    public void onSetValues(AnchorListBean.AnchorItemBean item, PositionInfo positionInfo) {


        // A new listener is set on every bind and captures the current item, so a recycled row
        // acts on the item it now shows; the tap passes that item's id, as a string, to
        // ServeAnchorSkillDetailFragment.newInstance.
        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ServeAnchorSkillDetailFragment.newInstance(String.valueOf(item.getId()));

            }
        });


        // A tag tap makes the same call as a row tap, with the same item id; the tag's position
        // and text are ignored, and long and cross clicks do nothing.
        this.category_tags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                ServeAnchorSkillDetailFragment.newInstance(String.valueOf(item.getId()));
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });


        // Avatar, name and voice all need user info. When it is null, they are cleared so a
        // recycled holder does not keep an earlier item's values.
        if (item.getUser_info() != null) {
            FrescoImageLoader.getInstance().loadImage(anchor_avatar, item.getUser_info().getAvatar());
            anchor_name.setText(item.getUser_info().getNickname());

            if (item.getVoice() != null) {
                // Gender comes from user info, so the voice view stays hidden whenever user info is
                // null, even if the item has a voice.
                anchor_play_voice.initData(LocalMediaData.fromNetVoice(item.getVoice()), item.getUser_info().getGender());
                ViewUtils.showView(anchor_play_voice);
            } else {
                ViewUtils.hideView(anchor_play_voice);
            }
        } else {
            anchor_avatar.setImageDrawable(null);
            anchor_name.setText("");
            ViewUtils.hideView(anchor_play_voice);
        }

        anchor_price.setText(item.getPrice_hint());

        // Only the first attribute is shown, and only if the list is non-null, non-empty and that
        // first entry is non-empty: attributes A and B show A, while a list whose first entry is
        // empty hides the rank line.
        if (item.getAttrs() != null && !item.getAttrs().isEmpty() && !TextUtils.isEmpty(item.getAttrs().get(0))) {
            category_rank.setText(item.getAttrs().get(0));
            ViewUtils.showView(category_rank);
        } else {
            ViewUtils.hideView(category_rank);
        }


        // Tags are cleared first so a recycled holder does not pile the new labels onto the old
        // ones; each label, duplicates included, becomes its own tag.
        category_tags.removeAllTags();
        if (item.getLabels() != null && !item.getLabels().isEmpty()) {

            for (String label : item.getLabels()) {
                category_tags.addTag(label);
            }
            ViewUtils.showView(category_tags);

        } else {
            ViewUtils.hideView(category_tags);
        }

        anchor_count.setText(item.getOrder_hint());
        anchor_score.setText(item.getScore_hint());

    }

    @Override
    public void onCreate(int viewType) {

        // Runs once per holder; every view field stays null until this has run.
        root = (ConstraintLayout) getView().findViewById(R.id.Lm);
        anchor_avatar = (RoundedImageView) getView().findViewById(R.id.bI);
        anchor_name = (TextView) getView().findViewById(R.id.bP);
        category_rank = (TextView) getView().findViewById(R.id.gx);
        category_tags = (TagContainerLayout) getView().findViewById(R.id.gC);
        anchor_price = (TextView) getView().findViewById(R.id.bR);
        anchor_score = (TextView) getView().findViewById(R.id.bS);
        anchor_count = (TextView) getView().findViewById(R.id.bK);
        anchor_play_voice = (PlayVoiceShortView) getView().findViewById(R.id.bQ);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        Log.e("info", "onViewAttachedToWindow: ");
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();

        Log.e("info", "onViewDetachedFromWindow: ");
        // The voice view is told to detach each time the row leaves the window, whether or not it
        // was shown.
        anchor_play_voice.onDetach();

    }


    @Override
    public int getLayoutId() {
        return R.layout.ki;
    }
}
