/*
 * Builds the top bar of the profile screen: it inflates its layout, wires the back and edit
 * buttons, and shows the author's name and avatar in a center block. setScrollProgress and setIsMe
 * both feed updateIcons, which fades the center block as the page scrolls and picks the back and
 * share icons. Any non-zero override resource takes precedence over the computed icon. Back
 * finishes the hosting Activity, and edit opens the profile editor only on the user's own profile.
 */
package com.bralefen.profile.ta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.GoldBorderRoundedView;

public class PersonalTopBarView extends RelativeLayout implements View.OnClickListener {
    public ImageView backButton;
    private GoldBorderRoundedView avatarView;
    private TextView titleView;
    public ImageView shareButton;
    private ImageView editButton;
    private View centerLayout;

    private LayoutInflater inflater;

    /**
     * Scroll fraction read by updateIcons: below 0.3 the center block is hidden, and from 1 on it
     * is fully opaque.
     */
    private float scrollProgress = 0f;
    private int backIconRes;
    private int shareIconRes;
    private boolean isMe;
    private int pendingIconRes;
    /**
     * Non-zero values replace the computed icons in updateIcons; 0 means no override.
     */
    private int backOverrideRes = 0;
    private int shareOverrideRes = 0;

    public PersonalTopBarView(Context context) {
        super(context);
        init(context);
    }

    public PersonalTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersonalTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor nothing is inflated, so every view field stays null.
        if (isInEditMode()) {
            return;
        }
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.personal_tobar, this);

        backButton = (ImageView) findViewById(R.id.top_bar_left_btn);
        backButton.setOnClickListener(this);
        avatarView = (GoldBorderRoundedView) findViewById(R.id.top_auchor_iv);
        titleView = (TextView) findViewById(R.id.top_bar_center_tv);
        editButton = (ImageView) findViewById(R.id.topbar_edit_iv);
        shareButton = (ImageView) findViewById(R.id.topbar_share_iv);
        centerLayout = findViewById(R.id.personal_center_layout);

        editButton.setOnClickListener(this);
        backIconRes = R.drawable.personal_topbar_back_selector;
        shareIconRes = R.drawable.personal_share_white;
        backButton.setImageResource(backIconRes);
        setBackgroundColor(Color.WHITE);
        // Alpha comes from scrollProgress, which is 0 here, so the white background starts fully
        // transparent; no other method in this class changes it.
        getBackground().setAlpha((int) (scrollProgress * 255));
    }

    /**
     * For other users the share button is pinned to the more icon through shareOverrideRes, so
     * later updateIcons calls keep that icon; on the user's own profile the override is cleared.
     */
    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
        if (editButton != null) {
            if (this.isMe) {
                editButton.setVisibility(View.VISIBLE);
                shareButton.setImageResource(R.drawable.personal_share_white);
                shareOverrideRes = 0;
            } else {
                editButton.setVisibility(View.GONE);
                shareButton.setImageResource(R.drawable.more_peng);
                shareOverrideRes = R.drawable.more_peng;
            }
        }
        updateIcons();
    }

    public void bindAuthor(AuchorBean author) {
        if (author != null) {
            titleView.setText(author.getVerifiedName());
            avatarView.loadData(author, null, 0, 0);
        }
    }

    public void setScrollProgress(float progress) {
        this.scrollProgress = progress;
        updateIcons();
    }

    /**
     * Stored as an override so later updateIcons calls don't replace it; passing 0 hands the
     * button back to the computed icon at the next update.
     */
    public void setmBackDrawable(int res) {
        backButton.setImageResource(res);
        backOverrideRes = res;
    }

    /**
     * Progress 0.2 gives center alpha 0, 0.5 gives 0.5, and 1.4 is clamped to 1. Both branches
     * pick the same back and share icons, so only the alpha depends on scroll.
     */
    private void updateIcons() {
        if (scrollProgress < 0.3) {
            centerLayout.setAlpha(0f);
            backIconRes = R.drawable.personal_topbar_back_selector;
            if (isMe) {
                shareIconRes = R.drawable.personal_share_white;
            } else {
                shareIconRes = R.drawable.personal_topbar_more_selector;
            }
        } else {
            if (scrollProgress < 1.0f) {
                centerLayout.setAlpha(scrollProgress);
            } else {
                centerLayout.setAlpha(1.0f);
            }
            backIconRes = R.drawable.personal_topbar_back_selector;
            if (isMe) {
                shareIconRes = R.drawable.personal_share_white;
            } else {
                shareIconRes = R.drawable.personal_topbar_more_selector;
            }
        }

        if (backButton != null) {
            if (backOverrideRes == 0) {
                backButton.setImageResource(backIconRes);
            } else {
                backButton.setImageResource(backOverrideRes);
            }
        }
        if (shareButton != null) {
            if (shareOverrideRes == 0) {
                shareButton.setImageResource(shareIconRes);
            } else {
                shareButton.setImageResource(shareOverrideRes);
            }
        }
    }

    /**
     * INVISIBLE keeps the share button's space. Setting empty back to false shows the button again
     * but leaves the center alpha at 0 until the next updateIcons.
     */
    public void setEmpty(boolean empty) {
        if (empty) {
            centerLayout.setAlpha(0f);
            if (shareButton != null) {
                shareButton.setVisibility(INVISIBLE);
            }
        } else {
            if (shareButton != null) {
                shareButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                Context context = getContext();
                // Only an Activity context can be finished; with any other context, back does
                // nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;
            case R.id.topbar_edit_iv:
                // The edit button is hidden for other users, and this check also blocks the action
                // if it is clicked anyway.
                if (isMe) {
                    openEditProfile();
                }
                break;
        }
    }

    private void openEditProfile() {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, ModifyUserActivity.class);
            context.startActivity(intent);
            EventAgentWrapper.onEvent(context, "edit_my_profile");
        }
    }
}
