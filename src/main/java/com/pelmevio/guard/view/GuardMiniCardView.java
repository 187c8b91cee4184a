/*
 * Shows a small card with up to three guard avatars for an anchor, or an empty label when there
 * are none, and stores the anchor's uid, name, avatar URL and a source for the host to read back.
 * bindData does all the work: it copies the anchor fields, works out guardable, then chooses
 * between the empty label and the avatar row. The getters and isGuardable return what the latest
 * bindData stored; before the first call guardable is true and the other fields are null.
 */
package com.pelmevio.guard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.user.UserUtils;
import com.bralefen.views.RoundedImageView;

public class GuardMiniCardView extends RelativeLayout {

    private RoundedImageView firstAvatar = null;
    private RoundedImageView secondAvatar = null;
    private RoundedImageView thirdAvatar = null;

    private TextView emptyView = null;

    private RelativeLayout avatarsLayout = null;

    private String uid = null;

    private String avatarUrl = null;

    private String anchorName = null;

    private String source = null;

    private boolean guardable = true;

    public GuardMiniCardView(Context context) {
        this(context, null);
    }

    public GuardMiniCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardMiniCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ft, this);

        this.firstAvatar = (RoundedImageView) this.findViewById(R.id.pZ);
        this.secondAvatar = (RoundedImageView) this.findViewById(R.id.qa);
        this.thirdAvatar = (RoundedImageView) this.findViewById(R.id.qb);

        this.avatarsLayout = (RelativeLayout) this.findViewById(R.id.Kh);

        this.emptyView = (TextView) this.findViewById(R.id.RM);
    }

    public boolean isGuardable() {
        return this.guardable;
    }

    /**
     * A null anchor is accepted and leaves uid, avatar URL and name null. When there is no guards
     * object, guardable only requires the anchor's uid to differ from the logged-in user's uid.
     * For example, a null anchor gives a null uid, so guardable is true unless UserUtils.getUid
     * also returns null.
     */
    public void bindData(AuchorBean anchor, String source) {
        this.uid = anchor != null ? anchor.uid : null;
        this.avatarUrl = anchor != null ? anchor.getAvatarM() : null;
        this.anchorName = anchor != null ? anchor.nickname : null;
        this.source = source;

        if (anchor == null || anchor.guards == null) {
            this.guardable = !TextUtils.equals(this.uid, UserUtils.getUid());
            this.emptyView.setVisibility(View.VISIBLE);
            this.avatarsLayout.setVisibility(View.GONE);

            return;
        }

        // With guard data present, guardable also needs guard_status to be 0.
        this.guardable = (anchor.guards.guard_status == 0 && !TextUtils.equals(this.uid, UserUtils.getUid()));

        // The empty label wins if total is 0 or the list is null or empty, even when the other
        // value says there are guards.
        if (anchor.guards.total == 0 || anchor.guards.list == null || anchor.guards.list.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.avatarsLayout.setVisibility(View.GONE);

            return;
        }

        this.emptyView.setVisibility(View.GONE);
        this.avatarsLayout.setVisibility(View.VISIBLE);

        // The slots are filled from third to first, and a slot with no guard gets a placeholder
        // drawable; for example, a list of two puts the placeholder in the third slot and pictures
        // in the second and first.
        if (anchor.guards.list.size() > 2) {
            FrescoImageLoader.getInstance().loadImage(this.thirdAvatar, anchor.guards.list.get(2).picture);
        } else {
            FrescoImageLoader.getInstance().loadResourceId(this.thirdAvatar, R.drawable.uv);
        }

        if (anchor.guards.list.size() > 1) {
            FrescoImageLoader.getInstance().loadImage(this.secondAvatar, anchor.guards.list.get(1).picture);
        } else {
            FrescoImageLoader.getInstance().loadResourceId(this.secondAvatar, R.drawable.uv);
        }

        if (anchor.guards.list.size() > 0) {
            FrescoImageLoader.getInstance().loadImage(this.firstAvatar, anchor.guards.list.get(0).picture);
        } else {
            FrescoImageLoader.getInstance().loadResourceId(this.firstAvatar, R.drawable.uv);
        }
    }

    public String getUid() {
        return this.uid;
    }

    public String getAnchorName() {
        return this.anchorName;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getSource() {
        return this.source;
    }
}
