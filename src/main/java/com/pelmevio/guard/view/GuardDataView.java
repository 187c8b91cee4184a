/*
 * Shows a guard summary for an AuchorBean: the guard total with a "人" suffix and up to three
 * rounded avatars, or an empty label. bindAnchor also computes guardable, which callers read
 * through isGuardable. guardable needs a non-null bean whose uid differs from the current user's
 * id. When guards is present it also needs guard_status to equal STATUS_UNGUARD.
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.user.UserUtils;
import com.bralefen.views.RoundedImageView;
import com.pelmevio.guard.info.GuardListInfo;

public class GuardDataView extends RelativeLayout {

    private SimpleDraweeView bgImage;
    private SimpleDraweeView crownImage;
    private TextView countText;
    private TextView emptyText;
    private RelativeLayout avatarContainer;
    private RoundedImageView firstAvatar, secondAvatar, thirdAvatar;

    /**
     * true until the first bindAnchor call.
     */
    private boolean guardable=true;
    public GuardDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public GuardDataView(Context context) {
        this(context, null);
    }

    public GuardDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fq, this);
        bgImage = (SimpleDraweeView) findViewById(R.id.pV);
        crownImage = (SimpleDraweeView) findViewById(R.id.pY);
        countText = (TextView) findViewById(R.id.qk);
        emptyText = (TextView) findViewById(R.id.qj);
        firstAvatar = (RoundedImageView) findViewById(R.id.pZ);
        secondAvatar = (RoundedImageView) findViewById(R.id.qa);
        thirdAvatar = (RoundedImageView) findViewById(R.id.qb);
        avatarContainer = (RelativeLayout) findViewById(R.id.Kh);
    }

    public boolean isGuardable(){
        return guardable;
    }

    public void bindAnchor(AuchorBean bean) {
        if (bean == null || bean.guards==null) {
            // A null bean gives false. A bean without guards gives true unless it belongs to the
            // current user, because there is no status to check.
            guardable = bean != null && !TextUtils.equals(bean.getUid(), UserUtils.getUserId());
            countText.setVisibility(View.GONE);
            avatarContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // A guard_status of STATUS_GUARDING or STATUS_GUARD_PROTECT makes the anchor not guardable
        // even for another user.
        guardable = bean.guards.guard_status == GuardListInfo.STATUS_UNGUARD && !TextUtils.equals(bean.getUid(), UserUtils.getUserId());
        // A total of 0 counts as empty even if the list has items.
        if (bean.guards.total == 0 || bean.guards.list == null || bean.guards.list.size() == 0) {
            countText.setVisibility(View.GONE);
            avatarContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.VISIBLE);
            avatarContainer.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            // Shows the reported total, not the list size. A total of 12 with three entries shows
            // "12人" and three avatars.
            countText.setText(bean.guards.total + "人");
            // GONE collapses missing avatar slots, unlike the INVISIBLE slots in
            // GiftWallMiniCardView, so one guard shows a single avatar with no gaps.
            if (bean.guards.list.size() > 2) {
                thirdAvatar.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadRoundedImage(thirdAvatar, bean.guards.list.get(2).picture);
            } else {
                thirdAvatar.setVisibility(View.GONE);
            }
            if (bean.guards.list.size() > 1) {
                secondAvatar.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadRoundedImage(secondAvatar, bean.guards.list.get(1).picture);
            } else {
                secondAvatar.setVisibility(View.GONE);
            }
            if (bean.guards.list.size() > 0) {
                firstAvatar.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadRoundedImage(firstAvatar, bean.guards.list.get(0).picture);
            } else {
                firstAvatar.setVisibility(View.GONE);
            }
        }
    }
}
