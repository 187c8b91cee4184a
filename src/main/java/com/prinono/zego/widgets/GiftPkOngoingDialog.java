/*
 * Shows a full-width panel pinned to the bottom of the screen with two circular avatars for a gift
 * PK, in one of three modes: an ongoing PK between two anchors, random matching, or a pending
 * invite. Callers pick the mode with showPk, showMatching, showMatchingHidden or showInviting.
 * Each of these calls show and sets the isMatching/isInviting flags, the avatars, the description
 * text and the finish button. Dialog creates its views on the first show, so the view fields are
 * null-checked, and initViews replays whatever flags and anchors are set at that moment. The
 * finish button tells PKOngoingFinishCallback whether a match or a PK ended, then closes the
 * dialog. The top-bar title is chosen from LianmaiPkController.sCounter each time the window
 * attaches.
 */
package com.prinono.zego.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.prinono.zego.lianmaipk.LianmaiPkController;

public class GiftPkOngoingDialog extends Dialog {
    /**
     * Sizes teamColors. Index 0 holds the left team's colour and index 1 the right team's.
     */
    private static final int PK_TEAM_COUNT = 2;

    /**
     * These texts are read once, when the class is initialised, so later resource changes do not
     * reach them.
     */
    private static final String giftPkingText = StringUtils.getString(R.string.lvv_gift_pking);
    private static final String randomMatchingText = StringUtils.getString(R.string.lvv_random_matching);
    private static final String invitingGiftPkText = StringUtils.getString(R.string.lvv_inviting_gift_pk);

    private static final String endCompeteText = StringUtils.getString(R.string.lvv_end_compete);
    private static final String endMatchText = StringUtils.getString(R.string.lvv_end_match);

    private PkDialogTopBar topBar;
    private SimpleDraweeView leftUserView;
    private SimpleDraweeView rightUserView;
    private TextView descText;
    private TextView finishBtn;
    private ImageView centerImage;

    /**
     * isMatching decides which callback the finish button fires, and together with isInviting it
     * gives the result of isPkActive.
     */
    private boolean isMatching = false;
    private boolean isInviting = false;

    /**
     * Stored by showPk and showInviting so that initViews can load the avatars if the views are
     * created after the anchors were set.
     */
    private AuchorBean leftAnchor;
    private AuchorBean rightAnchor;

    private int[] teamColors = new int[PK_TEAM_COUNT];
    private PKOngoingFinishCallback finishCallback;
    private View actionBar;

    public interface PKOngoingFinishCallback {
        void onPkFinished();

        void onMatchFinished();
    }

    /**
     * Both team colours are resolved here, once per dialog, and reused by every avatar border
     * drawn later.
     */
    public GiftPkOngoingDialog(@NonNull Context context, PKOngoingFinishCallback finishCallback) {
        super(context, R.style.GiftPkDialog);
        this.finishCallback = finishCallback;

        teamColors[0] = context.getResources().getColor(R.color.gift_pk_left_color);
        teamColors[1] = context.getResources().getColor(R.color.gift_pk_right_color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_pk_ongoing);

        // Stretches the window to the full width and pins it to the bottom, with a fixed height
        // taken from resources.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.pk_ongoing_dialog_height);
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initViews();
    }

    private void initViews() {
        topBar = (PkDialogTopBar) findViewById(R.id.top_bar);
        topBar.setRightVisible(false);
        topBar.setBackVisible(false);

        leftUserView = (SimpleDraweeView) findViewById(R.id.gift_pk_ongoing_user_left);
        rightUserView = (SimpleDraweeView) findViewById(R.id.gift_pk_ongoing_user_right);
        descText = (TextView) findViewById(R.id.gift_pk_ongoing_desc);
        finishBtn = (TextView) findViewById(R.id.gift_pk_ongoing_finish_btn);
        centerImage = (ImageView) findViewById(R.id.gift_pk_ongoing_center_iv);

        findViewById(R.id.gift_pk_ongoing_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishCallback != null) {
                    // The choice is made from isMatching at click time. In matching mode the
                    // button fires onMatchFinished; in PK mode it fires onPkFinished. The dialog
                    // closes even when no callback is set.
                    if (isMatching) {
                        finishCallback.onMatchFinished();
                    } else {
                        finishCallback.onPkFinished();
                    }
                }
                dismiss();
            }
        });

        // Replays the current mode when the views are first created. The PK branch loads plain
        // avatars here; the coloured borders are added later by showPk.
        if (isMatching) {
            descText.setText(giftPkingText);
            loadAvatarRes(leftUserView, teamColors[0], R.drawable.ic_dengdailianjie);
            loadAvatarRes(rightUserView, teamColors[1], R.drawable.ic_wenhao);
        } else {
            descText.setText(randomMatchingText);
            if (leftAnchor != null && !TextUtils.isEmpty(leftAnchor.avatar)) {
                FrescoImageLoader.getInstance().loadImage(leftUserView, leftAnchor.avatar);
            }
            if (rightAnchor != null && !TextUtils.isEmpty(rightAnchor.avatar)) {
                FrescoImageLoader.getInstance().loadImage(rightUserView, rightAnchor.avatar);
            }
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // sCounter 1 gives the friends title and 2 gives the war title. Any other value sets an
        // empty title, which clears the previous one.
        String title = "";
        if (LianmaiPkController.sCounter == 1) {
            title = StringUtils.getString(R.string.link_pk_friends);
        } else if (LianmaiPkController.sCounter == 2) {
            title = StringUtils.getString(R.string.link_pk_war);
        }
        topBar.setTitle(title);
    }

    /**
     * Both flags are cleared before the null check. If either anchor is null, the dialog is
     * neither shown nor updated, and isPkActive then returns false.
     */
    public void showPk(AuchorBean leftAnchor, AuchorBean rightAnchor, boolean isActor) {
        isMatching = false;
        isInviting = false;
        if (leftAnchor == null || rightAnchor == null) {
            return;
        }
        super.show();

        this.leftAnchor = leftAnchor;
        this.rightAnchor = rightAnchor;
        // border colours are swapped when isActor is false
        int leftColor = isActor ? teamColors[0] : teamColors[1];
        int rightColor = isActor ? teamColors[1] : teamColors[0];

        if (leftUserView != null && !TextUtils.isEmpty(leftAnchor.avatar)) {
            loadAvatar(leftUserView, leftColor, leftAnchor.avatar);
        }
        if (rightUserView != null && !TextUtils.isEmpty(rightAnchor.avatar)) {
            loadAvatar(rightUserView, rightColor, rightAnchor.avatar);
        }

        // A non-actor sees the centre image turned 180 degrees, matching the swapped border
        // colours. For example, with isActor false the left avatar gets teamColors[1].
        if (centerImage != null) {
            if (isActor) {
                centerImage.setRotation(0);
            } else {
                centerImage.setRotation(180);
            }
        }

        if (descText != null) {
            descText.setText(giftPkingText);
        }

        if (actionBar != null) {
            actionBar.setVisibility(View.VISIBLE);
        }
        if (finishBtn != null) {
            finishBtn.setVisibility(View.VISIBLE);
            finishBtn.setText(endCompeteText);
        }
    }

    /**
     * show runs before the flags are set. On the first show, initViews therefore sees the previous
     * flag values; the avatar and text updates below then override what it set.
     */
    public void showMatching() {
        super.show();
        isMatching = true;
        isInviting = false;

        if (leftUserView != null) {
            loadAvatarRes(leftUserView, teamColors[0], R.drawable.ic_dengdailianjie);
        }
        if (rightUserView != null) {
            loadAvatarRes(rightUserView, teamColors[1], R.drawable.ic_wenhao);
        }

        if (descText != null) {
            descText.setText(randomMatchingText);
        }

        if (actionBar != null) {
            actionBar.setVisibility(View.VISIBLE);
        }
        if (finishBtn != null) {
            finishBtn.setText(endMatchText);
            finishBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flags are set before the null check. With a null anchor the method returns without
     * showing anything, yet isPkActive already reports true.
     */
    public void showInviting(AuchorBean leftAnchor, AuchorBean rightAnchor) {
        isMatching = false;
        isInviting = true;
        if (leftAnchor == null || rightAnchor == null) {
            return;
        }
        super.show();

        this.leftAnchor = leftAnchor;
        this.rightAnchor = rightAnchor;

        if (leftUserView != null && !TextUtils.isEmpty(leftAnchor.avatar)) {
            loadAvatar(leftUserView, teamColors[0], leftAnchor.avatar);
        }
        if (rightUserView != null && !TextUtils.isEmpty(rightAnchor.avatar)) {
            loadAvatar(rightUserView, teamColors[1], rightAnchor.avatar);
        }

        if (descText != null) {
            descText.setText(invitingGiftPkText);
        }

        // Inviting mode offers no finish action, so the button and the action bar are removed from
        // the layout with GONE.
        if (actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }
        if (finishBtn != null) {
            finishBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showMatching, except that the action bar and finish button are made INVISIBLE.
     * Unlike GONE, this keeps their space, so the layout does not shift.
     */
    public void showMatchingHidden() {
        super.show();
        isMatching = true;
        isInviting = false;

        if (leftUserView != null) {
            loadAvatarRes(leftUserView, teamColors[0], R.drawable.ic_dengdailianjie);
        }
        if (rightUserView != null) {
            loadAvatarRes(rightUserView, teamColors[1], R.drawable.ic_wenhao);
        }

        if (descText != null) {
            descText.setText(randomMatchingText);
        }

        if (actionBar != null) {
            actionBar.setVisibility(View.INVISIBLE);
        }
        if (finishBtn != null) {
            finishBtn.setText(endMatchText);
            finishBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a new drawee hierarchy on each call, with circular rounding and a 1dp border in
     * borderColor, replacing the view's previous hierarchy. The URL is loaded only when it is
     * non-empty.
     */
    private void loadAvatar(SimpleDraweeView view, int borderColor, String url) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        roundingParams.setBorder(borderColor, DisplayUtils.dip2px(1.0f));

        GenericDraweeHierarchyBuilder builder =
                GenericDraweeHierarchyBuilder.newInstance(getContext().getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setRoundingParams(roundingParams)
                .build();
        view.setHierarchy(hierarchy);

        if (!TextUtils.isEmpty(url)) {
            FrescoImageLoader.getInstance().loadImage(view, url);
        }
    }

    /**
     * Same hierarchy setup as loadAvatar, but it loads a drawable resource. The id is boxed to
     * Integer for loadResource.
     */
    private void loadAvatarRes(SimpleDraweeView view, int borderColor, int resId) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        roundingParams.setBorder(borderColor, DisplayUtils.dip2px(1.0f));

        GenericDraweeHierarchyBuilder builder =
                GenericDraweeHierarchyBuilder.newInstance(this.getContext().getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setRoundingParams(roundingParams)
                .build();
        view.setHierarchy(hierarchy);

        FrescoImageLoader.getInstance().loadResource(view, Integer.valueOf(resId));
    }

    /**
     * Returns true while matching or inviting. showPk clears both flags, so during an ongoing PK
     * this returns false.
     */
    public boolean isPkActive() {
        return isInviting || isMatching;
    }
}
