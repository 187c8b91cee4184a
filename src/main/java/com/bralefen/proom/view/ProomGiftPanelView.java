/*
 * Shows a gift-sending overlay for a multi-anchor room, with a gift list and a backpack (bag) list
 * that swap places through paired property animators and view animations. The mic list picks
 * target anchors, and applyContentsList fans each selection out to the follow view, the video
 * highlights, both pagers and the experience preview. Shared fields (isGiftTabActive,
 * contentsList, customRepeatBean, giftModelItem) carry the current tab, targets and gift between
 * the callbacks that feed refreshGiftProgress. showPanel starts the open animation, and
 * dismissPanel starts the close animation, whose end calls hidePanel to reset everything to the
 * gift tab. setAnchorAndFeed has to run before showPanel, because showPanel reads
 * liveFeed.relateid.
 */
package com.bralefen.proom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.GiftBurstsBean;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftPanelAnimManager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyDescription;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.views.BackpackItemCoolHelper;
import com.bralefen.detail.gift.views.PRoomAuthorListener;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.yuewan.gift.level.LevelUpgradeView;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.ExpProgressView;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.widgets.LinkVideoView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * FrameLayout that owns the whole panel; it handles its own clicks and receives experience and
 * level callbacks from ExpProgressView.
 */
public class ProomGiftPanelView extends FrameLayout implements View.OnClickListener, ExpProgressView.ExpAndLevelsListener {

    public static String TAG = "ProomGiftPanelView";
    /**
     * Posted on the event bus on every showPanel call, whether or not the panel was already
     * visible.
     */
    public static final String DISMISS_GIFT_POP_EVENT = "dismiss_gift_pop";
    /**
     * One-shot preference flag: set true two seconds after a type 1 showPanel, then read and
     * cleared in showFreeGiftBubbleIfNeeded when the panel shows.
     */
    public static final String SHOW_FREE_GIFT_BUBBLE_KEY = "is_show_free_gift_bubble";
    /**
     * Preference flag that this class only reads and clears: while it is true and the gift tab is
     * active, one dismissPanel call shows the free-gift bubble instead of closing.
     */
    public static final String SHOW_FREE_GIFT_BUBBLE_CLOSE_KEY = "is_show_free_gift_bubble_close";
    private View rootView;
    private SimpleDraweeView descriptionImage;
    private LevelUpgradeView levelUpgradeView;
    private ExpProgressView expProgressView;
    private ProomMicFollowView micFollowView;
    private ProomMicListView micListView;
    private VoteSurface voteSurface;
    private ImageView leftTabButton;
    private ImageView bagBackButton;
    private ImageView rightArrowIcon;
    private ImageView giftTabButton;
    private ImageView bagTabButton;
    private LinearLayout openPanelButton;
    private GiftListPagerView giftListPager;
    private BagListPageView bagListPager;
    private GiftBubbleView giftBubbleView;
    private GiftTabLayout giftTabLayout;
    private GiftTabLayout bagTabLayout;
    private LinearLayout giftListContainer;
    private LinearLayout bagPanelContainer;
    /**
     * True while the gift list is the active tab, false after the bag entry is tapped; hidePanel
     * and release set it back to true. The bag-item type checks only count while it is false.
     */
    private boolean isGiftTabActive = true;

    private Context context;
    private boolean isPendingStart;
    /**
     * Each animator from here to bagWidthAnimator is one half of the gift/bag swap: onClick plays
     * the gift-side ones forward and reverses the bag-side ones when opening the bag, and does the
     * opposite when returning.
     */
    private ObjectAnimator vAlphaAnimator;
    private ValueAnimator tabWidthAnimator;
    private ObjectAnimator containerAlphaAnimator;
    private ValueAnimator tabPaddingAnimator;
    private ValueAnimator tabAlphaAnimator;
    private ValueAnimator backButtonAlphaAnimator;
    private ValueAnimator arrowAlphaAnimator;
    private ValueAnimator xTranslationAnimator;
    private ValueAnimator bagTranslationAnimator;
    private ObjectAnimator bagAlphaAnimator;
    private ValueAnimator yTabPaddingAnimator;
    private ValueAnimator bagWidthAnimator;
    private Animation showGiftListAnimation;
    private Animation hideGiftListAnimation;
    private Animation showBagListAnimation;
    private Animation hideBagListAnimation;
    /**
     * Shared length for every swap animator, so the moving parts start and finish together.
     */
    private static final long ANIMATION_DURATION_MS = 500;
    private Animation openPanelAnimation;
    private Animation.AnimationListener openPanelListener;
    private Animation closePanelAnimation;
    private Animation.AnimationListener closePanelListener;
    /**
     * Set by the open and close listeners for the length of the panel animation; dismissPanel
     * returns early while it is true, so a close cannot interrupt a running animation.
     */
    private boolean isAnimating;
    private LiveFeed liveFeed;
    private AuchorBean auchorBean;
    private String authorUid;
    private String relationId;
    private PRoomAuthorListener authorListener = null;
    private List<LinkVideoView> linkVideoViews;
    private List<ContentsBean> contentsList;
    private PopupViewObserver popupViewObserver;
    /**
     * Replaced on every showPanel call; when true, returning to the gift tab or picking an
     * ordinary bag item reselects the first anchor.
     */
    public boolean isShowOneAnchor;
    public com.bralefen.proom.model.GiftModel proomGiftModel;
    public boolean isGiftPanelHidden = false;

    /**
     * Index from the last mic selection, reused when a bag item clears the selection so the pagers
     * keep the same index.
     */
    private int selectAnchorIndex;
    /**
     * Last repeat count and last gift reported by the gift pager; together with contentsList they
     * drive the experience preview in refreshGiftProgress.
     */
    private GiftCustomRepeatBean customRepeatBean;
    private GiftModel giftModelItem;
    private OnGiftPanelListener giftPanelListener;

    /**
     * Each constructor delegates to initViews, so the layout is inflated and wired whichever path
     * creates the view.
     */
    public ProomGiftPanelView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ProomGiftPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProomGiftPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Lookup order matters: giftListContainer has to be found before initAnimations, because
     * setupTabWidthAnimation sets its pivot, and initListeners runs last because it ends in
     * hidePanel, which touches both pagers.
     */
    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.proom_gift_panel_view, this, true);
        descriptionImage = (SimpleDraweeView) findViewById(R.id.gift_description_image);
        levelUpgradeView = (LevelUpgradeView) findViewById(R.id.level_upgrade_view);
        expProgressView = (ExpProgressView) findViewById(R.id.exp_progress_view);
        micFollowView = (ProomMicFollowView) findViewById(R.id.proom_mic_follow_view);
        micListView = (ProomMicListView) findViewById(R.id.proom_mic_list_view);
        // Giving the content area a click listener makes it absorb taps; otherwise a tap inside
        // the panel would reach this view's own listener and dismiss it. onClick ignores this id
        // through its default branch.
        findViewById(R.id.gift_panel_content).setOnClickListener(this);
        giftBubbleView = (GiftBubbleView) findViewById(R.id.gift_bubble_view);
        giftTabLayout = (GiftTabLayout) findViewById(R.id.gift_tab_layout);
        bagTabLayout = (GiftTabLayout) findViewById(R.id.bag_tab_layout);
        giftTabButton = (ImageView) findViewById(R.id.iv_gift_text);
        bagTabButton = (ImageView) findViewById(R.id.iv_gift_icon);
        bagPanelContainer = (LinearLayout) findViewById(R.id.bag_tab_container);
        openPanelButton = (LinearLayout) findViewById(R.id.bag_entry_layout);
        leftTabButton = (ImageView) findViewById(R.id.iv_gift_left);
        rightArrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        bagBackButton = (ImageView) findViewById(R.id.iv_bag_back);
        giftListPager = (GiftListPagerView) findViewById(R.id.gift_list_pager);
        giftListPager.setTabLayout(giftTabLayout);
        bagListPager = (BagListPageView) findViewById(R.id.bag_list_pager);
        bagListPager.setTabLayout(bagTabLayout);
        // Bag item types 2, 3 and 4 clear the anchor choice and lock the mic list, then push an
        // empty target list with the old index. Any other item reselects the first anchor when
        // only one anchor is shown. The type checks only apply while the bag tab is active.
        bagListPager.setOnBagListPageViewListener(new BagListPageView.OnBagListPageViewListener() {
            @Override
            public void onItemSelected(int position, boolean isSelected, Object data, View view) {
                if (data != null && data instanceof BackpackItem) {
                    BackpackItem selectItem = (BackpackItem) data;
                    if (selectItem != null && selectItem.type == 2 && !isGiftTabActive) {
                        HLog.log(TAG, "BagListPageView--ProomGiftPanelView--setOnBagListPageViewListener：selectItem.type==2");
                        micListView.clearSelection();
                        micListView.setMicSelectable(false);
                        applyContentsList(new ArrayList<ContentsBean>(), selectAnchorIndex);
                    } else if ((selectItem.type == 3 || selectItem.type == 4) && !isGiftTabActive) {
                        micListView.clearSelection();
                        micListView.setMicSelectable(false);
                        applyContentsList(new ArrayList<ContentsBean>(), selectAnchorIndex);
                    } else {
                        if (isShowOneAnchor) {
                            HLog.log(TAG, "BagListPageView--ProomGiftPanelView--setOnBagListPageViewListener：isShowOneAnchor=true");
                            micListView.selectFirstAnchor();
                        }
                    }
                }
            }
        });
        // Tapping the bag entry goes to onClick, which starts the swap to the bag.
        this.openPanelButton.setOnClickListener((OnClickListener) this);
        giftListContainer = (LinearLayout) findViewById(R.id.gift_tab_container);
        giftListPager.setTabContainer(giftListContainer);
        giftListPager.setPanelView(this);

        // The bag pager reuses the gift pager's send view rather than having its own.
        bagListPager.setSendView(giftListPager.sendView);
        bagListPager.setGiftPanel(this);
        giftListPager.setRightSideTarget(openPanelButton);
        bagListPager.setLeftSideView(giftTabButton);
        this.initAnimations(context);
        // The first gift list load waits one second and runs on the main thread, so a relation id
        // set by setAnchorAndFeed or setRelateId in the meantime is used. It is skipped if the
        // activity is finishing by then.
        Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (isActivityFinishing() || giftListPager == null) {
                    return;
                }
                giftListPager.setRelateId(relationId);
                giftListPager.loadGiftList();
            }
        });
        this.initListeners();
        // Taps that land on this view itself, outside any child that consumes them, close the
        // panel.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPanel();
            }
        });
    }

    /**
     * The tags are passed on as extra gift ids for the gift list.
     */
    public void setGiftTags(List<String> tags) {
        giftListPager.setExtraGiftIds(tags);
    }

    /**
     * Builds every swap animator, then starts the bag-side ones forward once at the end, so the
     * bag entry begins in its collapsed, faded state and the gift tab is shown first.
     */
    private void initAnimations(Context context) {
        // Fades the bag tab button 0 → 0.5 → 1 and makes it visible when the fade starts, so
        // reversing it leaves the button transparent but not hidden.
        vAlphaAnimator = ObjectAnimator.ofFloat(bagTabButton, "alpha", 0.0F, 0.5F, 1.0F);
        vAlphaAnimator.setDuration(ANIMATION_DURATION_MS);
        vAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bagTabButton.setVisibility(View.VISIBLE);
            }
        });
        // Passing 0 for both widths picks the defaults of 130dp → 75dp for the gift tab container.
        this.setupTabWidthAnimation(0, 0);
        // Shrinks the gift tab padding from 12 to 0 as the bag opens, and grows it back on
        // reverse.
        this.tabPaddingAnimator = ValueAnimator.ofFloat(12.0F, 0.0F);
        this.tabPaddingAnimator.setDuration(ANIMATION_DURATION_MS);
        this.tabPaddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                giftTabLayout.setTabPadding(value);
            }
        });
        this.tabAlphaAnimator = ObjectAnimator.ofFloat(giftTabLayout, "alpha", 1.0F, 0.0F);
        this.tabAlphaAnimator.setDuration(ANIMATION_DURATION_MS);
        this.tabAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        this.containerAlphaAnimator = ObjectAnimator.ofFloat(giftListContainer, "alpha", 1.0F, 0.0F);
        this.containerAlphaAnimator.setDuration(ANIMATION_DURATION_MS);
        // The back button starts transparent, so the first forward fade (0 → 1) has no jump.
        bagBackButton.setAlpha(0.0F);
        this.backButtonAlphaAnimator = ObjectAnimator.ofFloat(bagBackButton, "alpha", 0.0F, 1.0F);
        this.backButtonAlphaAnimator.setDuration(ANIMATION_DURATION_MS);
        this.backButtonAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Whether the back button should show at all is decided when its fade starts, from
                // the bag pager's selected title.
                updateBackButtonVisibility(bagListPager.selectedTitle);
            }
        });
        this.arrowAlphaAnimator = ObjectAnimator.ofFloat(rightArrowIcon, "alpha", 1.0F, 0.0F);
        this.arrowAlphaAnimator.setDuration(ANIMATION_DURATION_MS);
        this.arrowAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rightArrowIcon.setVisibility(View.VISIBLE);
            }
        });
        // Slides the bag entry left by the bag_entry_translation dimension when the bag opens.
        float targetX = getResources().getDimension(R.dimen.bag_entry_translation);
        this.xTranslationAnimator = ObjectAnimator.ofFloat(openPanelButton, "translationX", 0.0F, -targetX);
        this.xTranslationAnimator.setDuration(ANIMATION_DURATION_MS);
        bagPanelContainer.setPivotX(DensityUtil.dpToPx(130));
        bagPanelContainer.setPivotY(DensityUtil.dpToPx(13));
        // Bag tab container moves from 0 to 100dp right when played forward, which is the
        // collapsed position used while the gift tab is active.
        float translationX = DensityUtil.dpToPx(100);
        this.bagTranslationAnimator = ObjectAnimator.ofFloat(bagPanelContainer, "translationX", 0.0F, translationX);
        this.bagTranslationAnimator.setDuration(ANIMATION_DURATION_MS);
        this.bagAlphaAnimator = ObjectAnimator.ofFloat(bagPanelContainer, "alpha", 1.0F, 0.0F);
        this.bagAlphaAnimator.setDuration(ANIMATION_DURATION_MS);
        this.yTabPaddingAnimator = ValueAnimator.ofFloat(12.0F, 0.0F);
        this.yTabPaddingAnimator.setDuration(ANIMATION_DURATION_MS);
        this.yTabPaddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                bagTabLayout.setTabPadding(value);
            }
        });
        // The bag container width runs 160dp → 60dp forward; halfway through it is about 110dp.
        // Each frame writes the width into the layout params and calls requestLayout, because
        // changing the params alone does not trigger a new layout.
        int bagStartWidth = DensityUtil.dpToPx(160);
        int bagEndWidth = DensityUtil.dpToPx(60.0F);
        bagWidthAnimator = ValueAnimator.ofFloat(bagStartWidth, bagEndWidth);
        bagWidthAnimator.setDuration(ANIMATION_DURATION_MS);
        bagWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                bagPanelContainer.getLayoutParams().width = (int) value;
                bagPanelContainer.requestLayout();
            }
        });
        // Starting these four forward right away places the bag container in its collapsed,
        // transparent state before the panel is first shown.
        bagPanelContainer.setVisibility(View.VISIBLE);
        bagTranslationAnimator.start();
        bagWidthAnimator.start();
        yTabPaddingAnimator.start();
        bagAlphaAnimator.start();
        // View animations that slide the two pager views in and out; their listeners switch
        // visibility and reload content.
        showGiftListAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_list_enter);
        hideGiftListAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_list_exit);
        showBagListAnimation = AnimationUtils.loadAnimation(context, R.anim.bag_list_enter);
        hideBagListAnimation = AnimationUtils.loadAnimation(context, R.anim.bag_list_exit);
        // When the gift list has finished entering, the experience preview and the description
        // image are restored from the last selected gift. The image is only shown again here; it
        // is not reloaded.
        showGiftListAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                refreshGiftProgress(contentsList, customRepeatBean, giftModelItem);
                if (giftModelItem != null && giftModelItem.property != null && giftModelItem.property.description != null && giftModelItem.property.description.isShow()) {
                    ViewUtils.show(descriptionImage);
                } else {
                    ViewUtils.hide(descriptionImage);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                giftListPager.setVisibility(VISIBLE);
            }
        });

        hideGiftListAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the pager's layout space. isHidden is a static flag on the pager
                // class, so it is shared by every instance.
                giftListPager.setVisibility(INVISIBLE);
                GiftListPagerView.isHidden = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showBagListAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the bag list is in, the bag pager is told to update the panel, and the
                // description image is hidden because bag items do not use it.
                bagListPager.notifyGiftPanel();
                ViewUtils.hide(descriptionImage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                bagListPager.setVisibility(VISIBLE);
                // Backpack data is fetched as soon as the enter animation starts, so loading
                // overlaps the slide.
                bagListPager.fetchBackpackData();
            }
        });

        hideBagListAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bagListPager.setVisibility(INVISIBLE);
                // Same static, class-wide hidden flag as the gift pager, here on the bag pager
                // class.
                BagListPageView.isHidden = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * At the top level the back button is GONE. In a clusterable category it shows only if a type
     * 2 bag item is selected or exactly one anchor is targeted. For example, two anchors with a
     * type 3 item gives GONE; every other case gives GONE too.
     */
    public void updateBackButtonVisibility(String title) {
        if (bagListPager.isTopLevel()) {
            bagBackButton.setVisibility(View.GONE);
        } else if (bagListPager.isCategoryClusterable(title)) {
            if (hasSingleAnchorItem()){
                bagBackButton.setVisibility(View.VISIBLE);
            }else if (contentsList!=null&&contentsList.size()==1){
                bagBackButton.setVisibility(View.VISIBLE);
            }else {
                bagBackButton.setVisibility(View.GONE);
            }
        } else {
            bagBackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Zero for either width means its default (130dp start, 75dp end); for example (0, 200) runs
     * from 130dp to 200px. Each call replaces tabWidthAnimator, so it must not be called while a
     * swap is running.
     */
    public void setupTabWidthAnimation(int startWidth, int endWidth) {
        if (startWidth == 0) {
            startWidth = DensityUtil.dpToPx(130);
        }
        if (endWidth == 0) {
            endWidth = DensityUtil.dpToPx(75);
        }
        giftListContainer.setPivotX(0.0F);
        giftListContainer.setPivotY(DensityUtil.dpToPx(13.0F));
        tabWidthAnimator = ValueAnimator.ofFloat((float) startWidth, (float) endWidth);
        tabWidthAnimator.setDuration(ANIMATION_DURATION_MS);
        tabWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // As with the bag width, the width is written into the layout params every frame,
                // and requestLayout makes the change take effect.
                giftListContainer.getLayoutParams().width = (int) value;
                giftListContainer.requestLayout();
            }
        });
    }

    /**
     * Releases both pagers, whereas release() only releases the gift pager.
     */
    public void releaseViews() {
        if (giftListPager != null) {
            giftListPager.release();
        }

        if (bagListPager != null) {
            bagListPager.release();
        }
    }

    /**
     * Starts the first experience load, routes gift pager events into the shared fields, lets the
     * mic list ask which bag item type is selected, and builds the open and close listeners. It
     * ends by hiding the panel, so a new view starts invisible and disabled.
     */
    private void initListeners() {
        expProgressView.setExpAndLevelsListener(this);
        loadExpAndLevels();
        giftListPager.setGiftViewListener(new GiftListPagerView.OnGiftViewListener() {
            @Override
            public void onRepeatBeanChanged(GiftCustomRepeatBean repeatBean) {
                // A new repeat count changes the experience preview at once, using the current
                // targets and gift.
                customRepeatBean = repeatBean;

                refreshGiftProgress(contentsList, customRepeatBean, giftModelItem);
            }

            @Override
            public void onGiftSelected(GiftModel giftModel) {
                // Stored before the refresh, because refreshGiftProgress reads its per-gift
                // experience from this field.
                giftModelItem = giftModel;

                showDescriptionImage(giftModel);
                refreshGiftProgress(contentsList, customRepeatBean, giftModelItem);
            }

            @Override
            public void onGiftSent(GiftModel selectedGiftModel, GiftCustomRepeatBean repeatCountItem, GiftBurstsBean burstsBean, int state) {
                // One gift unless a positive repeat number is set; for example number 10 sends 10.
                // descexp is parsed with Long.valueOf, so it must hold digits; a missing property
                // or an empty value counts as 0.
                long giftCount = 1;
                if (repeatCountItem != null && repeatCountItem.number > 0) {
                    giftCount = repeatCountItem.number;
                }
                // burstsBean and its giftModel must not be null here; the repeat comes from its
                // quanmaiSize.
                int repeat = burstsBean.giftModel.quanmaiSize;
                expProgressView.sendGiftSuccess(selectedGiftModel.amount, giftCount, repeat, selectedGiftModel.property == null || TextUtils.isEmpty(selectedGiftModel.property.descexp) ? 0 : Long.valueOf(selectedGiftModel.property.descexp));
            }
        });
        // The mic list asks the panel about the selected bag item: hasHeatCard means type 3,
        // isLoverMode means type 4, hasGift means type 2, and each is false while the gift tab is
        // active.
        micListView.setSelectAnchorListener(new ProomMicListView.OnSelectAnchorListener() {
            @Override
            public boolean hasHeatCard() {
                return hasMicAllItem();
            }

            @Override
            public boolean isLoverMode() {
                return hasMultiAnchorItem();
            }

            @Override
            public boolean hasGift() {
                return hasSingleAnchorItem();
            }

            @Override
            public void onSelectAnchors(List<ContentsBean> selectContentList, int index) {
                applyContentsList(selectContentList, index);
            }
        });
        // onPanelShown runs at both start and end: at start so the panel is visible while it
        // slides in, and at end (unless the activity is finishing) to settle the enabled state and
        // the bubble check.
        openPanelListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                onPanelShown();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                if (isActivityFinishing()) {
                    return;
                }
                onPanelShown();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // hidePanel runs only when the close animation ends, so the panel stays visible while it
        // slides out, and nothing runs at all if the activity is finishing.
        closePanelListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                if (isActivityFinishing()) {
                    return;
                }
                hidePanel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // Loaded with the application context, so these animations do not hold on to the activity.
        openPanelAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.gift_panel_show);
        openPanelAnimation.setAnimationListener(openPanelListener);
        closePanelAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.gift_panel_hide);
        closePanelAnimation.setAnimationListener(closePanelListener);
        // Begins hidden; the open animation is the only path from here to visible.
        hidePanel();
    }

    /**
     * Central fan-out for a new target list. contentsList is set first so
     * updateBackButtonVisibility sees the new count, and the video highlights are reset before the
     * new selection is drawn. The gift pager cast requires an ArrayList. The bag preview uses
     * count, multiplier 1 and the bag price: 3 anchors with giftPrice 20 gives (3, 1, 20), or (3,
     * 1, 0) at the bag's top level.
     */
    private void applyContentsList(List<ContentsBean> selectContentList, int index) {
        this.contentsList = selectContentList;
        selectAnchorIndex = index;
        updateBackButtonVisibility(bagListPager.selectedTitle);
        micFollowView.bindData(selectContentList);
        GiftPanelAnimManager.getInstance().reset(linkVideoViews);
        GiftPanelAnimManager.getInstance().showSelected(selectContentList, linkVideoViews);
        if (authorListener != null) {
            authorListener.onContentsUpdated(selectContentList);
        }
        refreshGiftProgress(contentsList, customRepeatBean, giftModelItem);
        giftListPager.setContents((ArrayList<ContentsBean>) selectContentList, index);
        bagListPager.setSelectedMicAnchors(selectContentList);
        bagListPager.setSelectIndex(index);
        long costExpNum = selectContentList.size();
        updateBagExp(costExpNum,1,bagListPager.giftPrice);

    }

    /**
     * True only for a selected type 2 bag item while the bag tab is active; the next two helpers
     * differ only in the type code (4 and 3).
     */
    private boolean hasSingleAnchorItem() {
        if (bagListPager != null) {
            BackpackItem tag = bagListPager.getSelectedItem();
            if (tag != null && tag.type == 2 && !isGiftTabActive) {
                return true;
            }
        }
        return false;
    }

    private boolean hasMultiAnchorItem() {
        if (bagListPager != null) {
            BackpackItem tag = bagListPager.getSelectedItem();
            if (tag != null && tag.type == 4 && !isGiftTabActive) {
                return true;
            }
        }
        return false;
    }

    private boolean hasMicAllItem() {
        if (bagListPager != null) {
            BackpackItem tag = bagListPager.getSelectedItem();
            if (tag != null && tag.type == 3 && !isGiftTabActive) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a comma-terminated list of author uids and skips any entry whose content or author is
     * null; a null or empty list logs an empty string.
     */
    private void logContentsUserIds(String tag, List<ContentsBean> contentsBeans) {
        String temp = "";
        if (contentsBeans != null && contentsBeans.size() > 0) {
            for (ContentsBean contentsBean : contentsBeans) {
                if (contentsBean != null) {
                    if (contentsBean.getContent() != null) {
                        if (contentsBean.getContent().getAuthor() != null) {
                            temp += (contentsBean.getContent().getAuthor().getUid() + ",");
                        }
                    }
                }
            }
        }

        HLog.log(TAG, "ProomGiftPanelView--" + tag + "--userids：" + temp);
    }

    /**
     * Only when the panel is hidden does it start the open animation and reload gifts and
     * backpack; this reads liveFeed.relateid, so setAnchorAndFeed must have run. The event post,
     * popup notice and mic list rebinding happen on every call, even when the panel is already
     * open.
     */
    public void showPanel(AuchorBean auchor, List<ContentsBean> contents, ShowGiftPannelParams showGiftPannelParams, boolean isMultipenal, boolean isShowOneAnchor) {
        if (isPanelVisible() == false) {
            this.startAnimation(this.openPanelAnimation);
            giftListPager.setRelateId(liveFeed.relateid);
            giftListPager.resetToFirstTab();
            giftListPager.loadGiftList();
            bagListPager.fetchBackpackData();
            giftListPager.refreshVisibleHolders();

            if (showGiftPannelParams != null) {
                // With no source tag, both the source tag and the source id are filled from
                // PreferenceManager before the gift pager gets the params.
                if (TextUtils.isEmpty(showGiftPannelParams.sourceTag)) {
                    String userId = PreferenceManager.getString(String.valueOf(new char[]{}));
                    showGiftPannelParams.sourceTag = PreferenceManager.getString(String.valueOf(new char[]{}));
                    showGiftPannelParams.sourceId = userId;
                }
            }
            giftListPager.showGiftPanel(showGiftPannelParams);

        }
        EventBusManager.getInstance().getBus().post(DISMISS_GIFT_POP_EVENT);
        if (popupViewObserver != null) {
            popupViewObserver.showPopup("gift");
        }
        this.isShowOneAnchor = isShowOneAnchor;

        logContentsUserIds("showProomGiftPanel--setData list:", contents);
        // The mic list is rebound with the params' type, or 0 when no params are given.
        micListView.bindData(auchor, contents, showGiftPannelParams != null ? showGiftPannelParams.type : 0, isMultipenal, isShowOneAnchor);
        //刷新经验和等级
        if (expProgressView.getVisibility() == INVISIBLE) {
            loadExpAndLevels();
        }

        // Type 1 opens straight onto the bag tab, as if the entry had been tapped, and sets the
        // free-gift bubble flag two seconds later.
        if (showGiftPannelParams != null && showGiftPannelParams.type == 1) {
            onClick(openPanelButton);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    PreferenceManagerLite.putBoolean(SHOW_FREE_GIFT_BUBBLE_KEY, true);
                }
            }, 2000L);
        }

    }

    public boolean isPanelVisible() {
        return getVisibility() == VISIBLE ? true : false;
    }

    /**
     * A null context counts as finishing. Otherwise the context is cast to Activity, so this view
     * must be created with an Activity context or the cast throws.
     */
    boolean isActivityFinishing() {
        if (getContext() == null) {
            return true;
        }
        return ((Activity) getContext()).isFinishing();
    }

    /**
     * Runs twice per open (animation start and end); the bubble flag is cleared on the first pass,
     * so the bubble is shown at most once per flag.
     */
    public void onPanelShown() {
        setVisibility(View.VISIBLE);
        setEnabled(true);
        showFreeGiftBubbleIfNeeded();
    }

    /**
     * The list is kept by reference, and release() clears that same list.
     */
    public void setLinkVideoViews(List<LinkVideoView> videoViews) {
        this.linkVideoViews = videoViews;
    }

    /**
     * Puts the panel back to its initial state. callOnClick on the gift tab button has an effect
     * only while the bag is open, because that is the only time the button has a listener; in that
     * case it swaps back to the gift tab. The panel ends invisible and disabled, and the close
     * listener is told.
     */
    public void hidePanel() {
        if (authorListener != null) {
            authorListener.onContentsUpdated(null);
        }
        if (micListView != null) {
            micListView.clearSelection();
        }
        giftTabButton.callOnClick();
        giftListPager.clearSelection();
        giftListPager.dismissPopups();

        bagListPager.resetTabToFirst();
        isGiftTabActive = true;
        setVisibility(View.INVISIBLE);
        setEnabled(false);
        if (popupViewObserver != null) {
            popupViewObserver.hidePopup("gift");
        }

        if (giftPanelListener != null) {
            giftPanelListener.onPanelClosed();
        }
    }

    /**
     * Waits the given number of seconds on the main thread, and checks that the activity is not
     * finishing both when scheduling and when the timer fires.
     */
    public void dismissDelayed(int delaySeconds) {
        if (isActivityFinishing()) {
            return;
        }
        Observable.timer(delaySeconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (isActivityFinishing()) {
                    return;
                }
                dismissPanel();
            }
        });
    }

    /**
     * If the close-bubble flag is set and the gift tab is active, this call only clears the flag
     * and shows the bubble; the panel stays open. Otherwise targets and video highlights are
     * cleared even during an animation, while the close animation starts only when no animation is
     * running and the panel is visible.
     */
    public void dismissPanel() {
        boolean isShowFree = PreferenceManagerLite.getBoolean(SHOW_FREE_GIFT_BUBBLE_CLOSE_KEY, false);
        if (isShowFree && isGiftTabActive) {
            PreferenceManagerLite.putBoolean(SHOW_FREE_GIFT_BUBBLE_CLOSE_KEY, false);
            showFreeGiftBubble(giftListPager.getFreeGiftCount());
        } else {
            if (authorListener != null) {
                authorListener.onContentsUpdated(null);
            }
            GiftPanelAnimManager.getInstance().reset(linkVideoViews);
            if (this.isAnimating) {
                return;
            }
            if (this.getVisibility() == View.VISIBLE) {
                this.startAnimation(closePanelAnimation);
            }
            HLog.log(TAG, "BagListPageView--ProomGiftPanelView--dismiss--clearAllMic");
            micListView.clearSelection();
            if (popupViewObserver != null) {
                popupViewObserver.hidePopup("gift");
            }
        }
    }

    /**
     * Clears the shared video view list, closes the panel, unregisters from the event bus if
     * registered, and clears the process-wide BackpackItemCoolHelper and GiftManagerCache state.
     */
    public void release() {
        if (linkVideoViews != null) {
            linkVideoViews.clear();
        }
        dismissPanel();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        if (giftListPager != null) {
            giftListPager.release();
        }
        isGiftTabActive = true;
        BackpackItemCoolHelper.clear();
        GiftManagerCache.getInstance().clear();

        if (giftBubbleView != null) {
            giftBubbleView.release();
        }
    }

    /**
     * Click listeners are swapped on every change: while the bag is shown, only the tab buttons
     * and the back button respond, and while the gift list is shown, only the bag entry does. This
     * keeps either direction from being started twice in a row.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bag_back:
                bagListPager.goBack();
                break;
            case R.id.bag_entry_layout:
                isGiftTabActive = false;
                this.vAlphaAnimator.start();
                this.tabWidthAnimator.start();
                this.tabPaddingAnimator.start();
                this.tabAlphaAnimator.start();
                this.containerAlphaAnimator.start();
                this.backButtonAlphaAnimator.start();
                this.arrowAlphaAnimator.start();
                this.xTranslationAnimator.start();
                // The bag-side animators were started forward in initAnimations, so reversing them
                // brings the bag container back to full width, position and opacity.
                this.bagTranslationAnimator.reverse();
                this.bagWidthAnimator.reverse();
                this.bagAlphaAnimator.reverse();
                this.yTabPaddingAnimator.reverse();
                this.giftListPager.startAnimation(hideGiftListAnimation);
                this.bagListPager.startAnimation(showBagListAnimation);
                this.giftTabButton.setOnClickListener(this);
                this.bagTabButton.setOnClickListener(this);
                this.openPanelButton.setOnClickListener(null);
                bagBackButton.setOnClickListener(this);
                break;
            case R.id.iv_gift_text:
            // Both the gift text and the gift icon return to the gift tab.
            case R.id.iv_gift_icon:
                isGiftTabActive = true;
                // Made visible before the reversed fades run, so the gift tab and the bag
                // container can fade back in.
                this.giftTabLayout.setVisibility(View.VISIBLE);
                this.bagPanelContainer.setVisibility(View.VISIBLE);
                this.vAlphaAnimator.reverse();
                this.tabWidthAnimator.reverse();
                this.tabPaddingAnimator.reverse();
                this.tabAlphaAnimator.reverse();
                this.containerAlphaAnimator.reverse();
                this.backButtonAlphaAnimator.reverse();
                this.arrowAlphaAnimator.reverse();
                this.xTranslationAnimator.reverse();
                this.bagTranslationAnimator.start();
                this.bagWidthAnimator.start();
                this.bagAlphaAnimator.start();
                this.yTabPaddingAnimator.start();
                this.giftListPager.startAnimation(showGiftListAnimation);
                this.bagListPager.startAnimation(hideBagListAnimation);
                this.giftTabButton.setOnClickListener(null);
                this.bagTabButton.setOnClickListener(null);
                this.openPanelButton.setOnClickListener(this);
                this.bagBackButton.setOnClickListener(null);
                // With a single anchor shown, that anchor is reselected, because bag items may
                // have cleared the selection.
                if (isShowOneAnchor==true) {
                    HLog.log(TAG, "BagListPageView--ProomGiftPanelView--iv_giftText--isShowOneAnchor--true");
                    micListView.selectFirstAnchor();
                }
                break;
            default:
                break;

        }
    }

    /**
     * liveFeed must not be null, since relateid is read from it. relationId is only replaced when
     * the feed carries a non-empty relateid, so a value set earlier survives an empty one.
     */
    public void setAnchorAndFeed(AuchorBean auchorBean, LiveFeed liveFeed) {
        this.liveFeed = liveFeed;
        this.auchorBean = auchorBean;
        if (auchorBean != null) {
            this.authorUid = auchorBean.getUid();
        }
        if (!TextUtils.isEmpty(liveFeed.relateid)) {
            this.relationId = liveFeed.relateid;
        }
        giftListPager.setLiveFeed(liveFeed);
        bagListPager.setLiveFeed(liveFeed);
        micFollowView.setFeed(liveFeed);
    }

    /**
     * Overwrites unconditionally, including with null; the delayed first load in initViews uses
     * this value.
     */
    public void setRelateId(String relateId) {
        this.relationId = relateId;
    }

    public void updateFollowState(HashMap<String, Boolean> followedHashMap) {
        logFollowState("updatePRoomFollow", followedHashMap);
        micListView.updateFollowStates(followedHashMap);
    }

    /**
     * Logs each uid with its follow flag as "uid : flag,"; a null or empty map logs an empty
     * string.
     */
    private void logFollowState(String tag, Map<String, Boolean> followedMap) {
        String temp = "";
        if (followedMap != null && followedMap.size() > 0) {
            Iterator<String> iterator = followedMap.keySet().iterator();
            while (iterator.hasNext()) {
                String uid = iterator.next();
                Boolean isFollowd = followedMap.get(uid);
                temp += (uid + " : " + isFollowd + ",");
            }
        }

        HLog.log(TAG, "BagListPageView--" + tag + "--userids：" + temp);
    }

    public void setAuthorListener(PRoomAuthorListener authorListener) {
        this.authorListener = authorListener;
        micFollowView.setAuthorListener(authorListener);
    }

    /**
     * Does nothing unless the panel is visible. It removes, from the caller's own list, the first
     * entry whose author is the current user, then hands the list to the mic list. The break right
     * after the remove stops the for-each loop before it would throw
     * ConcurrentModificationException.
     */
    public void removeSelfAndSend(List<ContentsBean> contentsBeans) {
        if (isPanelVisible()) {
            for (ContentsBean contentsBean : contentsBeans) {
                if (contentsBean != null
                        && contentsBean.getContent() != null
                        && contentsBean.getContent().getAuthor() != null
                        && contentsBean.getContent().getAuthor().uid.equals(UserUtils.getUserId())) {
                    contentsBeans.remove(contentsBean);
                    break;
                }
            }

            micListView.setContents(contentsBeans);
        }
    }

    /**
     * All three values must be non-null. The preview is anchors × repeat number × per-gift
     * experience; for example 2 anchors, number 5 and descexp "30" give (2, 5, 30). descexp is
     * read from the giftModelItem field, and every caller in this class passes that field as the
     * third argument.
     */
    public void refreshGiftProgress(List<ContentsBean> contentsList, GiftCustomRepeatBean customRepeatBean, GiftModel customRepeatGiftModel) {
        if(contentsList!=null&&customRepeatBean!=null&&customRepeatGiftModel!=null){
            long costExpNum =  contentsList.size();
            long quanMult = customRepeatBean.number;
            long singleExp = giftModelItem.property == null || TextUtils.isEmpty(giftModelItem.property.descexp) ? 0 : Long.valueOf(giftModelItem.property.descexp);
            updateExpIfGiftVisible(costExpNum,quanMult,singleExp);
        }

    }

    /**
     * The preview only changes while the gift pager is visible, so gift events do not overwrite a
     * bag preview.
     */
    public void updateExpIfGiftVisible(long costExpNum, long quanMult, long singleExp) {
        //updateExp
        if(giftListPager.getVisibility() == VISIBLE){
            this.expProgressView.updateSelectMicAnchor(costExpNum,quanMult,singleExp);
        }
    }
    /**
     * At the bag's top level the per-item experience is zeroed, and the preview only changes while
     * the bag pager is visible.
     */
    public void updateBagExp(long costExpNum, long quanMult, long singleExp) {
        if(bagListPager.isTopLevel()){
            singleExp = 0;
        }
        //updateExp
        if(bagListPager.getVisibility() == VISIBLE){
            this.expProgressView.updateSelectMicAnchor(costExpNum,quanMult,singleExp);
        }
    }

    private BackpackAnimLayer backpackAnimLayer;

    /**
     * The layer over the panel where used bag items animate, made on first use.
     */
    public BackpackAnimLayer getBackpackAnimLayer() {
        if (backpackAnimLayer == null) {
            backpackAnimLayer = new BackpackAnimLayer(getContext());
            // Added as the last child, so it draws above the rest of the panel and fills it.
            addView(backpackAnimLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return backpackAnimLayer;
    }

    /**
     * The wallet changed: the panel asks for its balance again.
     */
    public void refreshBalance() {
        if (giftListPager != null) {
            giftListPager.loadGiftPanel();
        }
    }

    /**
     * A pocket item was used: the pocket's balance is asked for with the wallet's.
     */
    public void refreshPocket() {
        refreshBalance();
    }

    /**
     * Sends 0 as the amount, and the multiplier goes into the repeat slot that onGiftSent fills
     * from quanmaiSize.
     */
    public void sendGiftSuccess(int quanMult, long giftCount, long exp) {
        this.expProgressView.sendGiftSuccess(0, giftCount, quanMult, exp);
    }

    /**
     * A successful response shows the experience view with its data, and a failure hides it; the
     * asynchronous callback does nothing.
     */
    public void loadExpAndLevels() {
        HttpNetHelper.expAndLevel(new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
                onAsyncExpData(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                onExpFailed(error, errno, msg, errObj);
            }

            @Override
            public void onResponse(BaseBean response) {
                showExpData(response);
            }


            public void showExpData(BaseBean data) {
                expProgressView.setIsShowExpView(true);
                expProgressView.setExpData(data.data);
            }


            public void onAsyncExpData(BaseBean data) {
            }


            public void onExpFailed(HttpError error, int errno, String msg, BaseBean errObj) {
                expProgressView.setIsShowExpView(false);
            }
        });
    }

    /**
     * ExpProgressView callback: the gained experience is animated on the upgrade view.
     */
    @Override
    public void addExpNum(long exp) {
        levelUpgradeView.addExpAnimation(exp);
    }

    /**
     * On a level-up the user's own info is requested again, with no listener, before the level
     * animation plays.
     */
    @Override
    public void upgradeShow(int level, int expProcent) {
        new UserHttpManager().getSelfInfo(null);
        levelUpgradeView.addLevelAnimation(level, expProcent);
    }

    public void setProomGiftModel(com.bralefen.proom.model.GiftModel mDataModel) {
        this.proomGiftModel = mDataModel;
    }

    public VoteSurface getVoteSurface() {
        return voteSurface;
    }

    public void setVoteSurface(VoteSurface voteSurface) {
        this.voteSurface = voteSurface;
    }

    /**
     * A gift with a shown description gets the image loaded and a tap action that opens its url as
     * a half-screen page, with ratio 0.7 plus the live and room ids. liveFeed must be set when the
     * image is tapped. Any other gift, or none, hides the image.
     */
    private void showDescriptionImage(GiftModel giftModelItem) {
        if (descriptionImage == null) {
            return;
        }
        if (giftModelItem != null && giftModelItem.property != null && giftModelItem.property.description != null && giftModelItem.property.description.isShow()) {
            final GiftPropertyDescription description = giftModelItem.property.description;
            descriptionImage.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().displayImage(descriptionImage, giftModelItem.property.description.getImage());
            descriptionImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseJumpData data = new BaseJumpData();
                    data.type = "";
                    data.data = new HashMap<>();
                    data.data.put("url", description.getUrl());
                    data.data.put("liveid", liveFeed.relateid);
                    data.data.put("roomid", liveFeed.publicroom);
                    data.data.put("ratio", "0.7");
                    data.data.put("screen_type", "half");
                    CommonJumpUtils.getInstance().jump(context, data);
                }
            });
        } else {
            descriptionImage.setVisibility(View.GONE);
        }

    }

    public void setPopupObserver(PopupViewObserver popupObserver) {
        this.popupViewObserver = popupObserver;
    }

    /**
     * Any touch passing through the panel hides the bubble; interception itself is left to the
     * default, so children still get the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        hideBubble();
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Hides the bubble after six seconds on the main thread. Each call starts its own timer and
     * none is cancelled, so an earlier timer can hide a bubble shown later.
     */
    public void scheduleBubbleHide() {
        if (isActivityFinishing()) {
            return;
        }
        Observable.timer(6, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                if (isActivityFinishing()) {
                    return;
                }
                hideBubble();
            }
        });
    }

    /**
     * A count of zero shows nothing; otherwise the count goes into the bubble text, and the bubble
     * animates and hides after six seconds.
     */
    private void showFreeGiftBubble(int freeCount) {
        if (freeCount == 0) {
            return;
        }
        giftBubbleView.setText(BaseApplication.getContext().getString(R.string.free_gift_bubble_count, freeCount));
        giftBubbleView.setVisibility(VISIBLE);
        giftBubbleView.playAnimation();
        scheduleBubbleHide();
    }

    /**
     * The argument is divided by 60 with integer division for the minutes text: 150 gives 2 and 59
     * gives 0. Unlike showFreeGiftBubble, zero is not filtered out.
     */
    public void showBubbleMinutes(int freeCount) {
        giftBubbleView.setText(BaseApplication.getContext().getString(R.string.gift_bubble_minutes, freeCount / 60));
        giftBubbleView.setVisibility(VISIBLE);
        giftBubbleView.playAnimation();
        scheduleBubbleHide();
    }

    private void hideBubble() {
        giftBubbleView.stopAnimation();
        giftBubbleView.setVisibility(GONE);
    }

        /**
         * One-shot: the flag is cleared before the bubble is shown, so the bubble appears once per
         * time the flag is set.
         */
        private void showFreeGiftBubbleIfNeeded() {
        boolean isShowFree = PreferenceManagerLite.getBoolean(SHOW_FREE_GIFT_BUBBLE_KEY, false);
        if (isShowFree) {
            PreferenceManagerLite.putBoolean(SHOW_FREE_GIFT_BUBBLE_KEY, false);
            showFreeGiftBubble(giftListPager.getFreeGiftCount());
        }
    }

    public void refreshGiftPager() {
        giftListPager.refreshVisibleHolders();
    }

    /**
     * onPanelClosed is called from every hidePanel, including the one at the end of initListeners;
     * no listener is set that early, so nothing is notified then.
     */
    public interface OnGiftPanelListener {
        void onPanelClosed();
    }

    public void setPanelListener(OnGiftPanelListener listener) {
        this.giftPanelListener = listener;
    }

    /**
     * Forwards gift item clicks to the gift pager.
     */
    public void setItemClickListener(GiftListPagerView.OnItemClickGiftListener listener){
        giftListPager.setGiftClickListener(listener);
    }
}
