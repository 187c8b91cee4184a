/*
 * Author header for a linear feed item, built on LinearHeaderView. It hides the follow button,
 * title, tags and forward section, and shows the status text. bindAuthor fills in the avatar,
 * name, gender badge, status and a relative time, and keeps the author so that clicks on the
 * avatar or name reach the Listener.
 */
package com.bralefen.main.feed.linear.component.header;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.TimeUtils;

public class LinearAuchorView extends LinearHeaderView {

    private Listener listener;

    private AuchorBean author;

    public LinearAuchorView(Context context) {
        super(context);
    }

    public LinearAuchorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearAuchorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initView(Context context) {
        // Runs after the base initView, so the visibility changes below override whatever it set.
        super.initView(context);
        //hide follow icon
        focusButton.setVisibility(GONE);
        titleContainer.setVisibility(GONE);
        tagContainer.setVisibility(GONE);
        forwardContainer.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.author_icon:
            case R.id.author_name:
                // Avatar and name clicks both pass the last bound author, which is null before
                // bindAuthor.
                if (listener != null) listener.onAuthorClick(author, v);
                break;
        }
    }


    public void bindAuthor(AuchorBean author, String status, String createTime) {
        // A null author leaves the previous binding in place.
        if (author == null) return;
        this.author = author;
        avatarView.loadData(author, null, 0, 0);
        nameView.setText(author.getVerifiedName());
        sexAgeView.setTextSize(9);
        sexAgeView.setData(author.gender, 0);
        statusText.setText(status);
        timeText.setText(TimeUtils.formatTimeAgoOrDate(createTime));
    }

    /**
     * @param listener
     * @see Listener
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public interface Listener {
        void onAuthorClick(AuchorBean author, View view);

    }

}
