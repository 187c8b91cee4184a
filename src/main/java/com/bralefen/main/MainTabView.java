/*
 * Hosts the app's bottom tab bar: it inflates a layout of MainTabItemView cells, listens for their
 * clicks and tracks which tab is current. A click goes through onClick to switchTab, which may
 * show a notification prompt and then asks the optional MainTabClickedListener whether the switch
 * is allowed before storing the new tab id. setCurrentTab highlights a cell, plays its animation
 * and logs an analytics event. selectedTab (the highlighted cell) and currentTab (the tab id) are
 * separate state.
 */
package com.bralefen.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.main.view.FloatingActionMenu;
import com.bralefen.main.view.SubActionButton;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.welcome.video.AppLaunchInfoManage;
import com.bralefen.yuewan.reserve.view.OrderCancelDialog;

public class MainTabView extends FrameLayout implements View.OnClickListener {
    private FloatingActionMenu actionMenu;

    /**
     * Tab ids used by setCurrentTab, switchTab and the click listener; setCurrentTab highlights a
     * cell only for party, mine, message, discovery and live.
     */
    public static final int TAB_FIRST = 1;
    public static final int TAB_SECOND = 2;
    public static final int TAB_THIRD = 3;
    public static final int TAB_DISCOVERY = 6;
    public static final int TAB_LIVE = 7;
    public static final int TAB_PARTY = 8;
    public static final int TAB_MESSAGE = 9;
    public static final int TAB_MINE = 10;

    /**
     * These fields mirror the last values given to setMineDotVisible and setMineBadgeCount, so
     * callers can read them without touching the view.
     */
    public boolean mineDotShown = false;
    public int mineBadgeCount = 0;

    private int currentTab;

    private MainTabItemView partyTab;
    private MainTabItemView liveTab;
    private MainTabItemView selectedTab;
    public MainTabItemView discoveryTab;
    public MainTabItemView messageTab;
    public MainTabItemView mineTab;

    private Animation clickAnimation;
    public MainTabView(Context context) {
        super(context);
        initViews();
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * removeAllViews lets this run again to rebuild the bar without stacking a second inflated
     * layout. Tab visibility is decided from launch info at that moment: discovery is hidden when
     * the play tab is shown, and live appears only when the FM flag equals 1.
     */
    public void initViews() {
        this.removeAllViews();

        View view = inflate(getContext(), R.layout.ht, MainTabView.this);
        discoveryTab = (MainTabItemView) view.findViewById(R.id.eN);
        partyTab = (MainTabItemView) view.findViewById(R.id.eL);
        liveTab = (MainTabItemView) view.findViewById(R.id.eM);
        mineTab = (MainTabItemView) view.findViewById(R.id.eS);
        messageTab = (MainTabItemView) view.findViewById(R.id.eQ);
        partyTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
        discoveryTab.setOnClickListener(this);
        liveTab.setOnClickListener(this);
        discoveryTab.setVisibility(AppLaunchInfoManage.instance.isShowPlayTab() ? GONE : VISIBLE);
        liveTab.setVisibility(AppLaunchInfoManage.instance.getShowFmTab() == 1 ? VISIBLE : GONE);
        // The animation scales around the view's centre over 260 ms. CycleInterpolator(1) runs one
        // sine period, so the scale goes from 1 down to 0.8 at a quarter of the time, back to 1 at
        // half, up to 1.2 at three quarters and back to 1 at the end.
        clickAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        clickAnimation.setInterpolator(new CycleInterpolator(1));
        clickAnimation.setDuration(260);
        refreshMessageBadge();
    }

    public void refreshMessageBadge() {
        if (messageTab == null) {
            return;
        }
        // The message tab shows only a dot, not a number. Any unread item, for example 0
        // notifications plus 3 conversations, turns the dot on, and 0 plus 0 hides it.
        int unreadCount = NotifyInfoProvider.getInstance().getTotalUnreadCount() + ConversationInfoProvider.getInstance().getTotalUnreadCount();
        boolean show = unreadCount > 0;
        messageTab.setIndicatorVisible(show);
    }

    /**
     * Each image view is wrapped in a 90dp square sub-action button with the image filling it, and
     * the buttons are added to a new menu builder in argument order.
     */
    public void setupActionMenu(ImageView... imageViews) {
        Context context = getContext();
        SubActionButton.Builder builder = new SubActionButton.Builder(context);
        int size = DisplayUtils.dip2px(90f);
        builder.setLayoutParams(new FrameLayout.LayoutParams(size, size));

        DisplayUtils.dip2px(130f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FloatingActionMenu.Builder menuBuilder = new FloatingActionMenu.Builder(context);
        for (int i = 0; i < imageViews.length; ++i) {
            menuBuilder.addSubActionView(builder.setContentView(imageViews[i], params).build());
        }

    }

    /**
     * Returns true only when a menu exists and was open and has now been told to close; false
     * means nothing was done.
     */
    public boolean closeActionMenu(boolean animate) {
        if (actionMenu == null) {
            return false;
        }

        if (actionMenu.isOpen()) {
            actionMenu.close(animate);
            return true;
        }

        return false;
    }

    public interface TriggerListener {
        boolean shouldTrigger();
    }

    private MainTabClickedListener tabClickedListener;

    public interface MainTabClickedListener {

        /**
         * called when a main tab clicked
         *
         * @param from previous tab which was selected
         * @param to   target tab which would be selected
         * @return true, the target tab will be selected; false will not be selected
         */
        boolean onTabClicked(int from, int to);
    }

    public void setTabClickedListener(MainTabClickedListener tabClickedListener) {
        this.tabClickedListener = tabClickedListener;
    }

    /**
     * The id is stored even when it matches no branch, such as TAB_FIRST; in that case no cell is
     * highlighted and no event is sent. Every recognised id logs the same click event that a user
     * tap would produce.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (currentTab == TAB_PARTY) {
            selectTab(partyTab);
            EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_bottomTab_click", "which", "party");
        } else if (currentTab == TAB_MINE) {
            selectTab(mineTab);
            EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_bottomTab_click", "which", "mine");
        } else if (currentTab == TAB_MESSAGE) {
            selectTab(messageTab);
            EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_bottomTab_click", "which", "message");
        } else if (currentTab == TAB_DISCOVERY) {
            selectTab(discoveryTab);
            EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_bottomTab_click", "which", "discovery");
        } else if (currentTab == TAB_LIVE) {
            selectTab(liveTab);
            EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_bottomTab_click", "which", "live");
        }
    }

    public void playSelectedAnimation() {
        if (selectedTab != null) {
            selectedTab.playAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the party tab is highlighted directly on click. The other tabs change currentTab
        // through switchTab, and their cells are highlighted only through setCurrentTab.
        switch (v.getId()) {
            case R.id.eL:
                selectTab(partyTab);
                switchTab(TAB_PARTY);
                break;
            case R.id.eN:
                switchTab(TAB_DISCOVERY);
                break;
            case R.id.eM:
                switchTab(TAB_LIVE);
                break;
            case R.id.eS:
                switchTab(TAB_MINE);
                break;
            case R.id.eQ:
                switchTab(TAB_MESSAGE);
                break;
            default:
        }
    }

    /**
     * Re-selecting the current cell returns early, so its animation is not replayed and the badge
     * is not refreshed. The old cell is rewound before the new one plays, so only one tab animates
     * at a time.
     */
    private void selectTab(MainTabItemView target) {
        if (selectedTab == target) {
            return;
        }

        if (selectedTab != null) {
            selectedTab.resetAnimation();
            selectedTab.setSelected(false);
        }

        selectedTab = target;
        selectedTab.setSelected(true);
        selectedTab.playAnimation();

        refreshMessageBadge();
    }

    private void switchTab(int target) {
        // This runs before the listener and before currentTab changes, because the prompt tests
        // whether the user is moving into the message tab from another tab. It therefore appears
        // even if the listener then rejects the switch.
        checkNotificationPermission(target);

        boolean select = true;
        if (tabClickedListener != null) {
            select = tabClickedListener.onTabClicked(currentTab, target);
        }

        if (select) {
            currentTab = target;
        }
    }

    private void checkNotificationPermission(int target) {
        // The preference is written before the notification state is checked, so it is recorded
        // even when notifications are already enabled and no dialog appears.
        if (currentTab != TAB_MESSAGE && target == TAB_MESSAGE) {
            if (!PreferenceCacheManagerLite.isNotificationSettingShown()) {
                PreferenceCacheManager.putInt("key_notification_setting_show", 1);
                if (!NotificationsUtils.isNotificationEnabled(getContext())) {
                    // The dialog gets its message text; confirming opens the notification settings
                    // through NotificationsUtils, and dismissing does nothing.
                    OrderCancelDialog notificationDailog = new OrderCancelDialog(getContext());
                    notificationDailog.setContextText("\u672a\u6253\u5f00\u5e94\u7528\u901a\u77e5\u5f00\u5173\uff0c\u662f\u5426\u524d\u5f80\u6253\u5f00\uff1f");
                    notificationDailog.setClickListener(new OrderCancelDialog.OnDialogClickListener() {
                        @Override
                        public void clickConfirm() {
                            NotificationsUtils.openNotificationSettings(getContext());
                        }
                    });
                    notificationDailog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    notificationDailog.show();
                }
            }
        }
    }

    /**
     * The dot uses the cell's first indicator. The field is updated only when the cell exists,
     * unlike setMineBadgeCount, which stores the count first.
     */
    public void setMineDotVisible(boolean isVisible) {
        if (mineTab == null) {
            return;
        }
        mineTab.setIndicatorVisible(isVisible);
        mineDotShown = isVisible;
    }

    public void setMineBadgeCount(int count) {
        mineBadgeCount = count;
        if (mineTab == null) {
            return;
        }
        mineTab.setBadgeCount(count);
    }

    /**
     * This reads the badge view's actual visibility, so after setMineBadgeCount with 0 or less it
     * returns false, because the badge was set to GONE.
     */
    public boolean isMineBadgeVisible(){
        return mineTab != null && mineTab.getBadgeView() != null &&
                mineTab.getBadgeView().getVisibility() == VISIBLE;
    }

    public void onMenuOpened(boolean isVideoPlaying) {
    }

    public void onMenuClosed(boolean closePlayer) {
    }

    public boolean flagN;
    public boolean flagO;

    @SuppressLint("AppCompatCustomView")
    public static class SelectorImageView extends ImageView {

        public SelectorImageView(Context context) {
            super(context);
        }

        /**
         * Pressing darkens the background by multiplying each colour channel by 0x88/0xFF, about
         * 53%, with nothing added; release or cancel removes the filter. Without a background no
         * tint is applied, and in every case the event still goes to ImageView.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            Drawable background = getBackground();
            if (background == null) {
                return super.onTouchEvent(event);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    background.setColorFilter(new LightingColorFilter(0xff888888, 0));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    background.clearColorFilter();
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(event);
        }
    }
 }
