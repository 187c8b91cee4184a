/*
 * Builds a bar from one inflated layout and switches it between several arrangements of the same
 * shared child views. init runs once from both constructors, finds the children by id and reads
 * the three dimensions that the apply*Layout methods use to size and place the left container or
 * the card background. Each apply method sets visibilities directly rather than toggling them, and
 * some also replace layout params. The avatar, loading animation and status text are driven
 * separately through setAvatarState and reset2. Callers attach one click listener to most children
 * and reach the avatar and gift views through getters.
 */
package com.prinono.zego;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

public class PlayBottomView extends RelativeLayout {
    private View accessoryView;
    private View actionView;
    private View auxView;
    private SimpleDraweeView avatarImage;
    public View badgeView;
    public View cardBackground;
    /**
     * Pixel offset read from R.dimen.ff in init, used as the left margin of the first square
     * element in several layouts.
     */
    private int edgeMargin;
    public View extraView;
    public View footerView;
    private FastGiftButton giftButton;
    private View headerView;
    /**
     * Side length in pixels of the square params given to the left container and the card
     * background; also part of the footer layout's left offset.
     */
    private int iconSize;
    public View leftContainer;
    public View liveTag;
    private LottieAnimationView loadingAnimation;
    public View moreView;
    private View overlayView;
    public View primaryDot;
    private String primaryTag;
    public View rightBadge;
    public View rightIndicator;
    public View rightPanel;
    public View secondaryDot;
    private String secondaryTag;
    public View shadowView;
    /**
     * Gap in pixels between the left container or card background and the neighbour it is placed
     * against.
     */
    private int spacing;
    private TextView statusText;
    private View subHeaderView;
    public TextView subtitleText;
    public TextView titleText;
    private View toggleView;

    public PlayBottomView(Context context) {
        // Passes null attrs so both constructors end in the same init.
        this(context, null);
    }

    public PlayBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            // In the layout editor nothing is inflated, so every view field stays null and the
            // three dimensions stay 0.
            return;
        }
        // With this view as root, inflate attaches the layout and returns this view, so the
        // lookups below search its new children.
        View subRoot = inflate(context, R.layout.iO, this);
        this.headerView = subRoot.findViewById(R.id.FM);
        this.subHeaderView = subRoot.findViewById(R.id.FN);
        this.actionView = subRoot.findViewById(R.id.fq);
        this.leftContainer = subRoot.findViewById(R.id.eX);
        this.badgeView = subRoot.findViewById(R.id.fs);
        this.rightBadge = subRoot.findViewById(R.id.fj);
        this.primaryDot = subRoot.findViewById(R.id.fB);
        this.secondaryDot = subRoot.findViewById(R.id.fM);
        this.rightIndicator = subRoot.findViewById(R.id.fF);
        this.rightPanel = subRoot.findViewById(R.id.uf);
        this.cardBackground = subRoot.findViewById(R.id.fb);
        this.liveTag = subRoot.findViewById(R.id.fL);
        this.titleText = (TextView) subRoot.findViewById(R.id.eY);
        this.footerView = subRoot.findViewById(R.id.ue);
        this.subtitleText = (TextView) subRoot.findViewById(R.id.rv);
        this.toggleView = subRoot.findViewById(R.id.eZ);
        this.auxView = subRoot.findViewById(R.id.ft);
        this.accessoryView = subRoot.findViewById(R.id.fr);
        this.avatarImage = (SimpleDraweeView) subRoot.findViewById(R.id.fx);
        this.giftButton = (FastGiftButton) subRoot.findViewById(R.id.fh);
        this.loadingAnimation = (LottieAnimationView) subRoot.findViewById(R.id.fy);
        this.statusText = (TextView) subRoot.findViewById(R.id.fP);
        this.overlayView = subRoot.findViewById(R.id.fA);
        this.shadowView = subRoot.findViewById(R.id.fz);
        this.extraView = subRoot.findViewById(R.id.FJ);
        this.moreView = subRoot.findViewById(R.id.FK);
        // Must come after the avatar, loading animation and status text are found, since it writes
        // all three; the bar starts with the plain avatar and the animation and status text gone.
        setAvatarState(false, false, false);
        // The dimensions are read here, before any apply*Layout call can run and use them.
        Resources res = context.getResources();
        this.iconSize = res.getDimensionPixelOffset(R.dimen.fg);
        this.spacing = res.getDimensionPixelOffset(R.dimen.fe);
        this.edgeMargin = res.getDimensionPixelOffset(R.dimen.ff);
        // Needs titleText, so it runs after the lookups.
        updateTitle();
    }

    public View getActionView() {
        return this.actionView;
    }

    public View getGiftButton() {
        return this.giftButton;
    }

    public View getAvatarView() {
        return this.avatarImage;
    }

    /**
     * R.string.fM is chosen only while UserUtils.getDefaultInt() is above 0 and the preference
     * flag reads false, otherwise R.string.nR; e.g. a value of 0 gives nR whatever the flag says.
     * Public so callers can run it again after either input changes.
     */
    public void updateTitle() {
        if (UserUtils.getDefaultInt() > 0 && !PreferenceManager.isFlyFreeDanmuIndicatorShown()) {
            this.titleText.setText(StringUtils.getFormattedString(R.string.fM));
        } else {
            this.titleText.setText(StringUtils.getFormattedString(R.string.nR));
        }
    }

    /**
     * One listener serves all eighteen views, so it must tell them apart by the clicked view;
     * subHeaderView, toggleView, auxView, accessoryView, footerView, rightBadge, statusText and
     * moreView get none here. A second call replaces the listener on each view, and null views are
     * skipped.
     */
    public void setOnClickListeners(View.OnClickListener listener) {
        bindClick(this.headerView, listener);
        bindClick(this.leftContainer, listener);
        bindClick(this.titleText, listener);
        bindClick(this.badgeView, listener);
        bindClick(this.avatarImage, listener);
        bindClick(this.loadingAnimation, listener);
        bindClick(this.primaryDot, listener);
        bindClick(this.secondaryDot, listener);
        bindClick(this.rightIndicator, listener);
        bindClick(this.liveTag, listener);
        bindClick(this.rightPanel, listener);
        bindClick(this.cardBackground, listener);
        bindClick(this.subtitleText, listener);
        bindClick(this.overlayView, listener);
        bindClick(this.shadowView, listener);
        bindClick(this.actionView, listener);
        bindClick(this.giftButton, listener);
        bindClick(this.extraView, listener);
    }

    public void setToggleVisible(boolean isVisible) {
        // These three setters go through applyVisibility, which hides with GONE so the view gives
        // up its space.
        applyVisibility(this.toggleView, isVisible);
    }

    public void setHeaderVisible(boolean isVisible) {
        applyVisibility(this.subHeaderView, isVisible);
    }

    public void setAccessoryVisible(boolean isVisible) {
        applyVisibility(this.accessoryView, isVisible);
    }

    /**
     * Resets the drawee hierarchy, then picks one of three resources; isEmpty wins over isLoading,
     * so (true, true) shows R.drawable.ff with no animation, and only (false, true) starts the
     * loading animation.
     */
    public void setAvatarState(boolean isEmpty, boolean isLoading, boolean isResetCard) {
        this.avatarImage.getHierarchy().reset();
        if (isEmpty) {
            this.avatarImage.setImageResource(R.drawable.ff);
            switchLoadingState(false);
        } else if (isLoading) {
            this.avatarImage.setImageResource(R.drawable.qo);
            switchLoadingState(true);
        } else {
            this.avatarImage.setImageResource(R.drawable.fa);
            switchLoadingState(false);
        }
    }

    /**
     * The loading state swaps the avatar for the playing animation plus the status text; the other
     * state reverses all three, so this method never shows the avatar and the animation together.
     */
    private void switchLoadingState(boolean isLoading) {
        if (isLoading) {
            this.avatarImage.setVisibility(View.GONE);
            this.loadingAnimation.setVisibility(View.VISIBLE);
            this.loadingAnimation.playAnimation();
            this.statusText.setVisibility(View.VISIBLE);
            return;
        }
        this.avatarImage.setVisibility(View.VISIBLE);
        this.loadingAnimation.setVisibility(View.GONE);
        this.loadingAnimation.clearAnimation();
        this.statusText.setVisibility(View.GONE);
    }

    /**
     * Only the background resource changes; whether the card shows at all is set by the
     * apply*Layout methods.
     */
    public void setCardBackground(boolean isHighlight) {
        if (isHighlight) {
            this.cardBackground.setBackgroundResource(R.drawable.jf);
        } else {
            this.cardBackground.setBackgroundResource(R.drawable.jc);
        }
    }

    public void setGiftButtonVisible(boolean isVisible) {
        // Uses GONE rather than INVISIBLE, so the hidden button frees its space, as
        // setVisibleOrGone does in the expanded layouts.
        if (isVisible) {
            this.giftButton.setVisibility(View.VISIBLE);
        } else {
            this.giftButton.setVisibility(View.GONE);
        }
    }

    public SimpleDraweeView getGiftIcon() {
        return this.giftButton.getGiftImage();
    }

    public int getGiftCount() {
        return this.giftButton.getSize();
    }

    public void setViewVisible(boolean isVisible) {
        // Hides with INVISIBLE, so the whole bar keeps its size in the parent while hidden.
        if (isVisible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    private void applyVisibility(View targetView, boolean isVisible) {
        // The null check lets these setters run on a layout that lacks one of the optional views.
        if (targetView != null) {
            if (isVisible) {
                targetView.setVisibility(View.VISIBLE);
            } else {
                targetView.setVisibility(View.GONE);
            }
        }
    }

    private void bindClick(View targetView, View.OnClickListener listener) {
        if (targetView != null) {
            targetView.setOnClickListener(listener);
        }
    }

    /**
     * The six views at the top are hidden with GONE in both modes. Collapsed turns the main
     * content INVISIBLE, so it still holds its space while only the live tag and at most one dot
     * show. Expanded shows the content, each badge per its flag and the gift button only when
     * isGifting.
     */
    public void applyLayoutMode(boolean isCollapsed, boolean isPrimaryDotVisible, boolean isSecondaryDotVisible, boolean isGifting, boolean isRightBadgeVisible, boolean isRightIndicatorVisible) {
        this.footerView.setVisibility(View.GONE);
        this.rightPanel.setVisibility(View.GONE);
        this.cardBackground.setVisibility(View.GONE);
        this.shadowView.setVisibility(View.GONE);
        this.overlayView.setVisibility(View.GONE);
        this.badgeView.setVisibility(View.GONE);
        if (isCollapsed) {
            this.leftContainer.setVisibility(View.INVISIBLE);
            this.rightIndicator.setVisibility(View.INVISIBLE);
            this.rightBadge.setVisibility(View.INVISIBLE);
            this.actionView.setVisibility(View.INVISIBLE);
            this.giftButton.setVisibility(View.GONE);
            this.liveTag.setVisibility(View.VISIBLE);
            // The primary dot outranks the secondary one: flags (true, true) show only the primary
            // dot, (false, true) only the secondary, (false, false) neither.
            if (isPrimaryDotVisible) {
                this.primaryDot.setVisibility(View.VISIBLE);
                this.secondaryDot.setVisibility(View.INVISIBLE);
            } else {
                this.primaryDot.setVisibility(View.INVISIBLE);
                if (isSecondaryDotVisible) {
                    this.secondaryDot.setVisibility(View.VISIBLE);
                } else {
                    this.secondaryDot.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Expanded hides both dots with GONE, whereas the collapsed branch and every other
            // layout hide them with INVISIBLE.
            this.primaryDot.setVisibility(View.GONE);
            this.secondaryDot.setVisibility(View.GONE);
            this.liveTag.setVisibility(View.INVISIBLE);
            this.leftContainer.setVisibility(View.VISIBLE);
            this.actionView.setVisibility(View.VISIBLE);
            setVisibleOrInvisible(this.rightBadge, isRightBadgeVisible);
            setVisibleOrInvisible(this.rightIndicator, isRightIndicatorVisible);
            setVisibleOrGone(this.giftButton, isGifting);
            // A fresh params object carries none of the container's earlier rules, so it becomes
            // an iconSize square placed only by a left margin of edgeMargin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.iconSize, this.iconSize);
            params.setMargins(this.edgeMargin, 0, 0, 0);
            this.leftContainer.setLayoutParams(params);
        }
    }

    public void applyDefaultLayout(boolean isCollapsed, boolean isPrimaryDotVisible, boolean isSecondaryDotVisible, boolean isGifting, boolean isRightBadgeVisible, boolean isRightIndicatorVisible) {
        // Forwards every flag unchanged to applyLayoutMode.
        applyLayoutMode(isCollapsed, isPrimaryDotVisible, isSecondaryDotVisible, isGifting, isRightBadgeVisible, isRightIndicatorVisible);
    }

    public void applyRightLayout(boolean isCollapsed, boolean isPrimaryDotVisible, boolean isSecondaryDotVisible, boolean isGifting, boolean isRightBadgeVisible, boolean isRightIndicatorVisible) {
        // Like applyLayoutMode, but the right panel is shown and the action view is GONE in both
        // modes, and the dots follow their flags whether or not the bar is collapsed.
        this.rightPanel.setVisibility(View.VISIBLE);
        this.cardBackground.setVisibility(View.GONE);
        this.footerView.setVisibility(View.GONE);
        this.shadowView.setVisibility(View.GONE);
        this.overlayView.setVisibility(View.GONE);
        this.badgeView.setVisibility(View.GONE);
        this.actionView.setVisibility(View.GONE);
        if (isPrimaryDotVisible) {
            this.primaryDot.setVisibility(View.VISIBLE);
            this.secondaryDot.setVisibility(View.INVISIBLE);
        } else {
            this.primaryDot.setVisibility(View.INVISIBLE);
            if (isSecondaryDotVisible) {
                this.secondaryDot.setVisibility(View.VISIBLE);
            } else {
                this.secondaryDot.setVisibility(View.INVISIBLE);
            }
        }
        if (isCollapsed) {
            this.leftContainer.setVisibility(View.INVISIBLE);
            this.rightIndicator.setVisibility(View.INVISIBLE);
            this.rightBadge.setVisibility(View.INVISIBLE);
            this.giftButton.setVisibility(View.GONE);
            // The card background was set GONE above; collapsed turns it INVISIBLE, so it holds
            // its space while the content is hidden.
            this.cardBackground.setVisibility(View.INVISIBLE);
            this.liveTag.setVisibility(View.VISIBLE);
        } else {
            this.liveTag.setVisibility(View.INVISIBLE);
            this.leftContainer.setVisibility(View.VISIBLE);
            setVisibleOrInvisible(this.rightBadge, isRightBadgeVisible);
            setVisibleOrInvisible(this.rightIndicator, isRightIndicatorVisible);
            setVisibleOrGone(this.giftButton, isGifting);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.iconSize, this.iconSize);
            // Verb 0 is RelativeLayout.LEFT_OF and R.id.fh is the gift button's id, so the
            // container sits just left of the gift button, with spacing between them.
            params.addRule(0, R.id.fh);
            params.setMargins(0, 0, this.spacing, 0);
            this.leftContainer.setLayoutParams(params);
        }
    }

    /**
     * Adds the card background beside the left container. Expanded shows the card at edgeMargin
     * with the container to its right, while collapsed hides both with INVISIBLE. The gift button
     * is GONE in both modes, since this variant takes no gifting flag.
     */
    public void applyCardLayout(boolean isCollapsed, boolean isPrimaryDotVisible, boolean isSecondaryDotVisible, boolean isRightBadgeVisible, boolean isRightIndicatorVisible) {
        this.footerView.setVisibility(View.GONE);
        this.rightPanel.setVisibility(View.GONE);
        this.shadowView.setVisibility(View.GONE);
        this.overlayView.setVisibility(View.GONE);
        this.giftButton.setVisibility(View.GONE);
        this.badgeView.setVisibility(View.GONE);
        if (isCollapsed) {
            this.leftContainer.setVisibility(View.INVISIBLE);
            this.rightIndicator.setVisibility(View.INVISIBLE);
            this.rightBadge.setVisibility(View.INVISIBLE);
            // In collapsed mode the badge view, set GONE above, becomes INVISIBLE and so keeps its
            // space like the other hidden content.
            this.badgeView.setVisibility(View.INVISIBLE);
            this.actionView.setVisibility(View.INVISIBLE);
            this.secondaryDot.setVisibility(View.INVISIBLE);
            this.cardBackground.setVisibility(View.INVISIBLE);
            this.liveTag.setVisibility(View.VISIBLE);
            if (isPrimaryDotVisible) {
                this.primaryDot.setVisibility(View.VISIBLE);
                this.secondaryDot.setVisibility(View.INVISIBLE);
            } else {
                this.primaryDot.setVisibility(View.INVISIBLE);
                if (isSecondaryDotVisible) {
                    this.secondaryDot.setVisibility(View.VISIBLE);
                } else {
                    this.secondaryDot.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            this.liveTag.setVisibility(View.INVISIBLE);
            this.leftContainer.setVisibility(View.VISIBLE);
            this.cardBackground.setVisibility(View.VISIBLE);
            this.actionView.setVisibility(View.VISIBLE);
            this.primaryDot.setVisibility(View.INVISIBLE);
            this.secondaryDot.setVisibility(View.INVISIBLE);
            setVisibleOrInvisible(this.rightBadge, isRightBadgeVisible);
            setVisibleOrInvisible(this.rightIndicator, isRightIndicatorVisible);
            // The left container sits to the right of the card background
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.iconSize, this.iconSize);
            // With edgeMargin 16, iconSize 48 and spacing 8, the card spans 16 to 64 px and the
            // container starts at 72 px, the same offset that applyFooterLayout gives the
            // container as a plain margin.
            params.setMargins(this.spacing, 0, 0, 0);
            params.addRule(1, R.id.fb);
            this.leftContainer.setLayoutParams(params);
            // The card gets its own fresh iconSize square at edgeMargin, so the container anchored
            // to it lands in the same place on every call.
            RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(this.iconSize, this.iconSize);
            cardParams.setMargins(this.edgeMargin, 0, 0, 0);
            this.cardBackground.setLayoutParams(cardParams);
        }
    }

    /**
     * Same as applyLayoutMode without the gift button or the card, which stay GONE in both modes;
     * expanded hides the dots with INVISIBLE rather than GONE.
     */
    public void applyTrailingLayout(boolean isCollapsed, boolean isPrimaryDotVisible, boolean isSecondaryDotVisible, boolean isRightBadgeVisible, boolean isRightIndicatorVisible) {
        this.footerView.setVisibility(View.GONE);
        this.rightPanel.setVisibility(View.GONE);
        this.shadowView.setVisibility(View.GONE);
        this.overlayView.setVisibility(View.GONE);
        this.giftButton.setVisibility(View.GONE);
        this.cardBackground.setVisibility(View.GONE);
        this.badgeView.setVisibility(View.GONE);
        if (isCollapsed) {
            this.leftContainer.setVisibility(View.INVISIBLE);
            this.rightIndicator.setVisibility(View.INVISIBLE);
            this.rightBadge.setVisibility(View.INVISIBLE);
            this.actionView.setVisibility(View.INVISIBLE);
            this.liveTag.setVisibility(View.VISIBLE);
            if (isPrimaryDotVisible) {
                this.primaryDot.setVisibility(View.VISIBLE);
                this.secondaryDot.setVisibility(View.INVISIBLE);
            } else {
                this.primaryDot.setVisibility(View.INVISIBLE);
                if (isSecondaryDotVisible) {
                    this.secondaryDot.setVisibility(View.VISIBLE);
                } else {
                    this.secondaryDot.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            this.liveTag.setVisibility(View.INVISIBLE);
            this.leftContainer.setVisibility(View.VISIBLE);
            this.primaryDot.setVisibility(View.INVISIBLE);
            this.secondaryDot.setVisibility(View.INVISIBLE);
            this.actionView.setVisibility(View.VISIBLE);
            setVisibleOrInvisible(this.rightBadge, isRightBadgeVisible);
            setVisibleOrInvisible(this.rightIndicator, isRightIndicatorVisible);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.iconSize, this.iconSize);
            params.setMargins(this.edgeMargin, 0, 0, 0);
            this.leftContainer.setLayoutParams(params);
        }
    }

    public void applyCardRightLayout(boolean isCollapsed, boolean isPrimaryDotVisible, boolean isSecondaryDotVisible, boolean isRightBadgeVisible, boolean isRightIndicatorVisible) {
        // The right panel, card background, footer, right indicator and right badge are shown on
        // every call, and the left container, action view, badge view and gift button are GONE;
        // the dots follow their flags with the primary dot first.
        this.rightPanel.setVisibility(View.VISIBLE);
        this.shadowView.setVisibility(View.GONE);
        this.overlayView.setVisibility(View.GONE);
        this.leftContainer.setVisibility(View.GONE);
        this.actionView.setVisibility(View.GONE);
        this.badgeView.setVisibility(View.GONE);
        this.giftButton.setVisibility(View.GONE);
        if (isPrimaryDotVisible) {
            this.primaryDot.setVisibility(View.VISIBLE);
            this.secondaryDot.setVisibility(View.INVISIBLE);
        } else {
            this.primaryDot.setVisibility(View.INVISIBLE);
            if (isSecondaryDotVisible) {
                this.secondaryDot.setVisibility(View.VISIBLE);
            } else {
                this.secondaryDot.setVisibility(View.INVISIBLE);
            }
        }
        this.liveTag.setVisibility(View.INVISIBLE);
        this.cardBackground.setVisibility(View.VISIBLE);
        this.footerView.setVisibility(View.VISIBLE);
        this.rightIndicator.setVisibility(View.VISIBLE);
        this.rightBadge.setVisibility(View.VISIBLE);
        // The card background sits to the left of the right badge
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.iconSize, this.iconSize);
        params.addRule(0, R.id.fj);
        params.setMargins(0, 0, this.spacing, 0);
        this.cardBackground.setLayoutParams(params);
    }

    /**
     * Unlike the layouts above, this one edits the container's current params instead of replacing
     * them. Any rule an earlier apply call set, such as LEFT_OF the gift button, stays along with
     * the size, and only the margins change. The dots, gift button and card stay hidden in both
     * modes.
     */
    public void applyIconLayout(boolean isCollapsed, boolean isRightIndicatorVisible) {
        this.footerView.setVisibility(View.GONE);
        this.shadowView.setVisibility(View.GONE);
        this.overlayView.setVisibility(View.GONE);
        this.badgeView.setVisibility(View.GONE);
        this.primaryDot.setVisibility(View.INVISIBLE);
        this.secondaryDot.setVisibility(View.INVISIBLE);
        this.giftButton.setVisibility(View.GONE);
        this.cardBackground.setVisibility(View.GONE);
        if (isCollapsed) {
            this.leftContainer.setVisibility(View.INVISIBLE);
            this.rightBadge.setVisibility(View.INVISIBLE);
            this.actionView.setVisibility(View.INVISIBLE);
            this.liveTag.setVisibility(View.VISIBLE);
            this.rightIndicator.setVisibility(View.INVISIBLE);
        } else {
            this.actionView.setVisibility(View.VISIBLE);
            this.rightBadge.setVisibility(View.VISIBLE);
            this.leftContainer.setVisibility(View.VISIBLE);
            this.liveTag.setVisibility(View.INVISIBLE);
            if (isRightIndicatorVisible) {
                this.rightIndicator.setVisibility(View.VISIBLE);
            } else {
                this.rightIndicator.setVisibility(View.INVISIBLE);
            }
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.leftContainer.getLayoutParams();
        params.setMargins(this.edgeMargin, 0, 0, 0);
        this.leftContainer.setLayoutParams(params);
    }

    /**
     * The right badge, dots, footer, card and gift button are hidden and the action view is
     * INVISIBLE in both modes; expanded shows the overlay, the shadow and the container, with the
     * right indicator per its flag.
     */
    public void applyFooterLayout(boolean isCollapsed, boolean isRightIndicatorVisible) {
        this.rightBadge.setVisibility(View.INVISIBLE);
        this.primaryDot.setVisibility(View.INVISIBLE);
        this.secondaryDot.setVisibility(View.INVISIBLE);
        this.footerView.setVisibility(View.GONE);
        this.cardBackground.setVisibility(View.GONE);
        this.giftButton.setVisibility(View.GONE);
        this.actionView.setVisibility(View.INVISIBLE);
        if (isCollapsed) {
            this.leftContainer.setVisibility(View.INVISIBLE);
            this.rightIndicator.setVisibility(View.INVISIBLE);
            this.rightBadge.setVisibility(View.INVISIBLE);
            this.badgeView.setVisibility(View.INVISIBLE);
            this.shadowView.setVisibility(View.INVISIBLE);
            this.overlayView.setVisibility(View.INVISIBLE);
        } else {
            // The shadow is shown only on API 21 (Lollipop) and above; older versions keep it
            // INVISIBLE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.shadowView.setVisibility(View.VISIBLE);
            } else {
                this.shadowView.setVisibility(View.INVISIBLE);
            }
            this.overlayView.setVisibility(View.VISIBLE);
            this.leftContainer.setVisibility(View.VISIBLE);
            this.liveTag.setVisibility(View.INVISIBLE);
            if (isRightIndicatorVisible) {
                this.rightIndicator.setVisibility(View.VISIBLE);
            } else {
                this.rightIndicator.setVisibility(View.INVISIBLE);
            }
        }
        // Keeps the current params and rules, as applyIconLayout does; the margin leaves room for
        // one iconSize square plus spacing, e.g. 16 + 48 + 8 = 72 px, where applyCardLayout puts
        // the container right of the card.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.leftContainer.getLayoutParams();
        params.setMargins(this.edgeMargin + this.iconSize + this.spacing, 0, 0, 0);
        this.leftContainer.setLayoutParams(params);
    }

    /**
     * Unlike applyVisibility, neither helper checks for null; INVISIBLE here keeps the view's
     * space, while GONE in the helper below frees it.
     */
    private void setVisibleOrInvisible(View targetView, boolean isVisible) {
        if (isVisible) {
            targetView.setVisibility(View.VISIBLE);
        } else {
            targetView.setVisibility(View.INVISIBLE);
        }
    }

    private void setVisibleOrGone(View targetView, boolean isVisible) {
        if (isVisible) {
            targetView.setVisibility(View.VISIBLE);
        } else {
            targetView.setVisibility(View.GONE);
        }
    }

    public void setStatusText(String text) {
        // The status text is visible only while the loading state set by setAvatarState is active.
        this.statusText.setText(text);
    }

    /**
     * Returns the bar to an idle state. It hides the header and accessory views, sets the gift
     * image URI to an empty string and hides the gift button, then shows the plain avatar again
     * with the loading views hidden. Unlike setAvatarState, it leaves the drawee hierarchy as it
     * is.
     */
    public void reset2() {
        setHeaderVisible(false);
        setAccessoryVisible(false);
        FastGiftButton fastGiftButton = this.giftButton;
        // The null checks let this run when init found no views, as in edit mode.
        if (fastGiftButton != null) {
            if (fastGiftButton.getGiftImage() != null) {
                this.giftButton.getGiftImage().setImageURI("");
            }
            this.giftButton.setVisibility(View.GONE);
        }
        SimpleDraweeView avatarView = this.avatarImage;
        if (avatarView != null) {
            avatarView.setImageResource(R.drawable.fa);
            switchLoadingState(false);
        }
    }

    public String getPrimaryTag() {
        return this.primaryTag;
    }

    public void setPrimaryTag(String primaryTag) {
        this.primaryTag = primaryTag;
    }

    public String getSecondaryTag() {
        return this.secondaryTag;
    }

    public void setSecondaryTag(String secondaryTag) {
        this.secondaryTag = secondaryTag;
    }

    public SimpleDraweeView getAvatarImage() {
        // Returns the same object as getAvatarView, typed as SimpleDraweeView.
        return this.avatarImage;
    }
}
