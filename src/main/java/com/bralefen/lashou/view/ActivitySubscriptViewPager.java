/*
 * Shows activity icons as a horizontally looping pager that advances by itself, with optional
 * share and world red packet pages placed ahead of the icons. The inner adapter keeps the entry
 * list and maps a very large virtual page count onto it by modulo. The pager starts near the
 * middle of that range, at a page showing the first entry, so it can scroll either way. Each page
 * selection schedules the next auto-scroll message on a main-thread handler, and any touch cancels
 * the pending one. After the list changes, the changing methods empty ViewPager's internal item
 * list by reflection and jump back to the start page, reporting it as selected.
 */
package com.bralefen.lashou.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.ActivityIconBean;
import com.bralefen.lashou.bean.LashouActivityBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.redpacket.ShareRedPacketHelper;
import com.bralefen.lashou.redpacket.WorldRedPacketHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.Icon_list;
import com.prinono.zego.bean.LiveRoomConfigBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActivitySubscriptViewPager extends ViewPager implements WeakHandler.IHandler, ActivitySubscript {
    private static final String TAG = "ActivitySubscriptViewPager";
    /**
     * What the handler posts to advance one page; a pending one is always removed before a new one
     * is sent, so at most one waits.
     */
    private static final int MSG_AUTO_SCROLL = 17;
    /**
     * Runs handleMessage on the main looper, so auto-scroll paging happens on the UI thread.
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Created with the view and kept for its lifetime; reset detaches it from the pager and
     * setIcons attaches it again.
     */
    private final ActivitySubscriptAdapter adapter = new ActivitySubscriptAdapter();
    /**
     * Attached to each inner icon pager when that page is created, so pages built before it is set
     * don't get it.
     */
    private OnPageChangeListener outerPageChangeListener;
    /**
     * Registered on this pager and also called directly with the start page after each rebuild.
     */
    private OnPageChangeListener pageChangeListener;
    /**
     * Given to each inner icon pager when that page is created.
     */
    private ActivitySubscriptInnerViewpager.InnerViewPagerClickListener innerClickListener;
    /**
     * Consulted first on every touch event.
     */
    private OnDispatchTouchEventListener dispatchTouchListener;
    /**
     * Handed to the red packet page helpers when those pages are built.
     */
    private onRedPacketClickListener redPacketClickListener;

    public ActivitySubscriptViewPager(Context context) {
        this(context, null);
    }

    public ActivitySubscriptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Raw screen coordinates of the last down, compared on each move against the touch slop.
     */
    private float downX;
    private float downY;
    /**
     * Set once a move passes the slop; read and cleared on up or cancel to decide whether children
     * see the release.
     */
    private boolean moved;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true from dispatchTouchListener ends handling before anything else, so the pending
        // auto-scroll is not cancelled either.
        if (dispatchTouchListener != null) {
            if (dispatchTouchListener.onDispatchTouch(ev)) {
                return true;
            }
        }

        int action = ev.getAction();
        action &= MotionEvent.ACTION_MASK;
        // Every other event cancels the pending auto-scroll; up or cancel schedules it again
        // through adapter.onPageSelected.
        handler.removeMessages(MSG_AUTO_SCROLL);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            // A release after a drag goes straight to onTouchEvent, so child pages get no up for
            // it and no click fires; a release without a drag is dispatched normally.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                adapter.onPageSelected(getCurrentItem());
                boolean isMoved = moved;
                moved = false;
                if (isMoved) {
                    return onTouchEvent(ev);
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Every move goes to this pager's own onTouchEvent, bypassing children and
                // interception, so ViewPager follows the finger. If the slop were 8 px, a 10 px
                // shift on either axis would mark the gesture as moved.
                final float x = ev.getRawX();
                final float y = ev.getRawY();
                if (Math.abs(x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() || Math.abs(y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Called both from dispatchTouchEvent and through normal dispatch, so up or cancel can
        // reschedule auto-scroll twice; the second call simply replaces the first message.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // A move whose local x is less than this view's x offset in its parent is consumed
                // without paging.
                if (ev.getX() < getX()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                adapter.onPageSelected(getCurrentItem());
                break;
        }
        // An exception from ViewPager's own handling is dropped, and the event is then reported as
        // unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Advances one virtual page, and the selection that follows schedules the next step, so
     * auto-scroll runs as a chain. At or past the count it stops without rescheduling.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_AUTO_SCROLL) {
            final int currentItem = getCurrentItem();
            if (currentItem >= adapter.getCount()) return;
            final int nextItem = currentItem + 1;
            setCurrentItem(nextItem);
        }
    }

    @Override
    public void applyRoomConfig(LiveRoomConfigBean data) {
        // Null or empty config hides the pager. Otherwise the offscreen limit is the icon count
        // minus one, but at least 1: 4 icons give 3, keeping every page alive, and 1 icon gives 1.
        // Icons are appended to any already held.
        if (data != null && data.icon_list != null && !data.icon_list.isEmpty()) {
            setVisibility(VISIBLE);
            final int offscreenPageLimit = data.icon_list.size() - 1;
            setOffscreenPageLimit(offscreenPageLimit < 1 ? 1 : offscreenPageLimit);
            adapter.setIcons(data.icon_list);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void showIcons(final List<? extends Icon_list> iconList) {
        LivingLog.e(TAG, "**onFetchData**iconList=" + iconList);
        setVisibility(VISIBLE);
        final int offscreenPageLimit = iconList.size() - 1;
        setOffscreenPageLimit(offscreenPageLimit < 1 ? 1 : offscreenPageLimit);
        adapter.setIcons(iconList);
    }

    @Override
    public void showChat(BaseChat chat) {
        // Only LashouActivityBean chats that carry a subscript bean change anything.
        adapter.addChat(chat);
    }

    @Override
    public void showSubscripts(List<? extends LashouSubscriptDefaultBean> subscripts, ActivityIconBean activityIconBean) {
        adapter.addSubscriptDefaults(subscripts, activityIconBean);
    }

    @Override
    public void setVisibility(boolean isVisible) {
        if (isVisible) {
            EventAgentWrapper.onEvent(getContext(), "activity_label_view_show");
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public boolean isShowing() {
        return adapter != null && adapter.hasIcons();
    }

    /**
     * Counts every entry in the adapter's list, red packet pages included.
     */
    public int getIconCount() {
        return adapter == null ? 0 : adapter.iconList.size();
    }

    /**
     * Adds the share red packet page at index 0, or updates it where it is. The offscreen limit
     * uses the count before the insert, plus one for the new page.
     */
    @Override
    public void showLabel(String shareText, boolean isHost, boolean isStart) {
        setOffscreenPageLimit(getIconCount() + 1);
        // Child views go first, so the rebuild after the list change starts with no old pages.
        removeAllViews();
        adapter.showShareRedPacket(shareText, isHost, isStart);
        // Clearing ViewPager's private mItems drops its records of the removed pages, so
        // setCurrentItem lays pages out again from the new list. If reflection fails, the virtual
        // count drops to 10000 and the adapter is notified instead.
        try {
            Field declaredFieldItems = this.getClass().getSuperclass().getDeclaredField("mItems");
            //将可访问设为true
            declaredFieldItems.setAccessible(true);
            //移除集合中所有元素
            List mItemList = (List) declaredFieldItems.get(this);
            mItemList.clear();
        } catch (Exception e) {
            LogManagerLite.getInstance().e("拉收活动角标反射失败,最大值由Integer.MaxValue更改为10000");
            adapter.maxCount = 10000;
            adapter.notifyDataSetChanged();
        }
        // Jumps without animation to a page showing index 0, then reports it to the adapter to
        // restart auto-scroll and to pageChangeListener.
        setCurrentItem(adapter.getStartPosition(), false);
        final int currentItem = getCurrentItem();
        adapter.onPageSelected(currentItem);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(currentItem);
        }
    }

    @Override
    public void hide() {
        // Removes the share red packet page wherever it sits and rebuilds the pages as in
        // showLabel. The limit uses the count before removal.
        setOffscreenPageLimit(getIconCount());
        removeAllViews();
        adapter.removeShareRedPacket();
        try {
            Field declaredFieldItems = this.getClass().getSuperclass().getDeclaredField("mItems");
            //将可访问设为true
            declaredFieldItems.setAccessible(true);
            //移除集合中所有元素
            List mItemList = (List) declaredFieldItems.get(this);
            mItemList.clear();
        } catch (Exception e) {
            LogManagerLite.getInstance().e("拉收活动角标反射失败,最大值由Integer.MaxValue更改为10000");
            adapter.maxCount = 10000;
            adapter.notifyDataSetChanged();
        }
        setCurrentItem(adapter.getStartPosition(), false);
        final int currentItem = getCurrentItem();
        adapter.onPageSelected(currentItem);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(currentItem);
        }
    }

    /**
     * Puts a world red packet page at index 0 when none exists and rebuilds the way showLabel
     * does; the offscreen limit counts the page about to be added.
     */
    public void showWorldRedPacket() {
        setOffscreenPageLimit(getIconCount() + 1);
        removeAllViews();
        adapter.showWorldRedPacket();
        try {
            Field declaredFieldItems = this.getClass().getSuperclass().getDeclaredField("mItems");
            //将可访问设为true
            declaredFieldItems.setAccessible(true);
            //移除集合中所有元素
            List mItemList = (List) declaredFieldItems.get(this);
            mItemList.clear();
        } catch (Exception e) {
            LogManagerLite.getInstance().e("拉收活动角标反射失败,最大值由Integer.MaxValue更改为10000");
            adapter.maxCount = 10000;
            adapter.notifyDataSetChanged();
        }
        setCurrentItem(adapter.getStartPosition(), false);
        final int currentItem = getCurrentItem();
        adapter.onPageSelected(currentItem);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(currentItem);
        }
    }

    /**
     * Stores the text on the world red packet's model so pages created later show it. It also
     * pushes the text to live pages whose tag is a WorldRedPacketHelper.
     */
    public void setWorldRedPacketText(String text) {
        int worldIndex = adapter == null ? -1 : adapter.indexOfRedPacket(true);
        if (worldIndex >= 0) {
            adapter.iconList.get(worldIndex).worldRedPacketText = text;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof WorldRedPacketHelper) {
                ((WorldRedPacketHelper) tag).setWorldText(text);
            }
        }
    }

    /**
     * Time counterpart of setWorldRedPacketText: the text is kept on the world packet's entry for
     * pages built later and pushed to attached pages tagged with a WorldRedPacketHelper.
     */
    public void setWorldRedPacketTime(String timeText) {
        int worldIndex = adapter == null ? -1 : adapter.indexOfRedPacket(true);
        if (worldIndex >= 0) {
            adapter.iconList.get(worldIndex).worldRedPacketTimeText = timeText;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof WorldRedPacketHelper) {
                ((WorldRedPacketHelper) tag).setTimeText(timeText);
            }
        }
    }

    /**
     * Removes the world red packet page wherever it sits, then rebuilds as in hide.
     */
    public void removeWorldRedPacket() {
        setOffscreenPageLimit(getIconCount());
        removeAllViews();
        adapter.removeWorldRedPacket();
        try {
            Field declaredFieldItems = this.getClass().getSuperclass().getDeclaredField("mItems");
            //将可访问设为true
            declaredFieldItems.setAccessible(true);
            //移除集合中所有元素
            List mItemList = (List) declaredFieldItems.get(this);
            mItemList.clear();
        } catch (Exception e) {
            LogManagerLite.getInstance().e("拉收活动角标反射失败,最大值由Integer.MaxValue更改为10000");
            adapter.maxCount = 10000;
            adapter.notifyDataSetChanged();
        }
        setCurrentItem(adapter.getStartPosition(), false);
        final int currentItem = getCurrentItem();
        adapter.onPageSelected(currentItem);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(currentItem);
        }
    }

    /**
     * Returns true when there are no entries, when the entry under the current page has no default
     * bean in LashouSubscriptManager, or when that bean's type equals 1000; newState is not read.
     */
    public boolean isCurrentIconAllowed(int newState) {
        if (adapter == null || adapter.iconList.isEmpty()) {
            return true;
        }
        // Virtual page to list index: with 3 entries, page 4998 maps to index 0.
        final int iconPosition = toRealPosition(getCurrentItem());
        final LashouSubscriptDefaultBean defaultBean = LashouSubscriptManager.getInstance().getDefaultBean(adapter.iconList.get(iconPosition).activity_id);
        return defaultBean == null || defaultBean.type == 1000;
    }

    /**
     * 50 dp converted to pixels for the current display.
     */
    public int getSubscriptHeight() {
        return DisplayUtils.dip2px(50.0F);
    }

    int toRealPosition(int position) {
        return adapter != null ? adapter.toRealPosition(position) : position;
    }

    /**
     * A null argument is ignored, so the listener can't be cleared this way.
     */
    void setOuterPageChangeListener(OnPageChangeListener outerPageChangeListener) {
        if (outerPageChangeListener == null) return;
        this.outerPageChangeListener = outerPageChangeListener;
    }

    void setInnerClickListener(ActivitySubscriptInnerViewpager.InnerViewPagerClickListener listener) {
        this.innerClickListener = listener;
    }

    /**
     * Null is ignored; each non-null call also registers the listener with ViewPager.
     */
    void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        if (pageChangeListener == null) return;
        this.pageChangeListener = pageChangeListener;
        addOnPageChangeListener(this.pageChangeListener);
    }

    /**
     * Cancels auto-scroll, resets the shared manager, detaches the adapter, drops the views, then
     * empties the list; tag and extra become empty strings. The next setIcons attaches the adapter
     * again.
     */
    public void reset() {
        subscriptTag = "";
        subscriptExtra = "";
        handler.removeMessages(MSG_AUTO_SCROLL);
        LashouSubscriptManager.getInstance().reset();
        setAdapter(null);
        removeAllViews();
        adapter.iconList.clear();
    }

    /**
     * Set by callers and read through getSubscriptTag.
     */
    private String subscriptTag;

    public void setSubscriptTag(String subscriptTag) {
        this.subscriptTag = subscriptTag;
    }

    String getSubscriptTag() {
        return subscriptTag;
    }

    /**
     * Set by callers and read through getSubscriptExtra.
     */
    private String subscriptExtra;

    public void setSubscriptExtra(String subscriptExtra) {
        this.subscriptExtra = subscriptExtra;
    }

    String getSubscriptExtra() {
        return subscriptExtra;
    }

    void setDispatchTouchListener(OnDispatchTouchEventListener dispatchTouchListener) {
        this.dispatchTouchListener = dispatchTouchListener;
    }

    /**
     * Returning true claims the event before this pager handles it.
     */
    public interface OnDispatchTouchEventListener {
        boolean onDispatchTouch(MotionEvent event);
    }

    void setRedPacketClickListener(onRedPacketClickListener listener) {
        this.redPacketClickListener = listener;
    }

    public interface onRedPacketClickListener {
        void onShareRedPacketClick();

        void onWorldRedPacketClick();
    }

    /**
     * Acts as both the pager's adapter and its page listener: it builds a page for each list
     * entry, reports a looping count and reschedules auto-scroll on each selection.
     */
    class ActivitySubscriptAdapter extends BaseAdapter {

        static final int MAX_LOOP_COUNT = Integer.MAX_VALUE;
        private final LashouSubscriptManager subscriptManager = LashouSubscriptManager.getInstance();
        /**
         * Virtual page count used while more than one entry exists; lowered to 10000 when mItems
         * can't be cleared.
         */
        int maxCount = MAX_LOOP_COUNT;

        /**
         * Page order of all entries: red packet entries go in at index 0 and icons are appended in
         * arrival order.
         */
        @NonNull
        private final List<Icon_list> iconList = new ArrayList<>();

        /**
         * ViewPager passes virtual positions, but pages are built from the list index, so
         * onViewAdded receives that index too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, toRealPosition(position));
        }

        @Override
        protected View createItemView(ViewGroup parent, int position) {
            // Picks the page kind from the entry: world red packet, share red packet or an inner
            // icon pager.
            final Icon_list icon = iconList.get(position);
            if (icon != null && icon.isWorldRedPacket()) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.actvity_subscript_world_red_packet, parent, false);
                WorldRedPacketHelper worldRedPacketHelper = new WorldRedPacketHelper(root);
                worldRedPacketHelper.bind(icon, redPacketClickListener);
                return root;
            } else if (icon != null && icon.isShareRedPacket()) {
                int layoutRes;
                // The watching layout is used only for a non-host after start; hosts, and anyone
                // before start, get the host layout.
                if (!icon.isHost && icon.isStart) {
                    layoutRes = R.layout.actvity_subscript_share_red_packet_watch;
                } else {
                    layoutRes = R.layout.actvity_subscript_share_red_packet_host;
                }
                View root = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                ShareRedPacketHelper shareRedPacketHelper = new ShareRedPacketHelper(root);
                shareRedPacketHelper.bind(icon, redPacketClickListener);
                return root;
            } else {
                // Icon pages take activity_id as their view id, which addSubscriptDefault matches
                // to push updates.
                final ActivitySubscriptInnerViewpager viewpager = new ActivitySubscriptInnerViewpager(getContext(), icon, ActivitySubscriptViewPager.this);
                viewpager.setId(icon.activity_id);
                subscriptManager.bindViewpager(viewpager);
                if (outerPageChangeListener != null) {
                    viewpager.addOnPageChangeListener(outerPageChangeListener);
                }
                if (innerClickListener != null) {
                    viewpager.setInnerViewPagerClickListener(innerClickListener);
                }
                return viewpager;
            }
        }

        void setIcons(@NonNull List<? extends Icon_list> icons) {
            // Appends rather than replaces; the manager gets its own list holding only the new
            // icons.
            iconList.addAll(icons);
            subscriptManager.updateIcons(new ArrayList<Icon_list>(icons));
            // Attaches itself as adapter and page listener, then rebuilds and selects the start
            // page as showLabel does.
            setAdapter(this);
            addOnPageChangeListener(this);
            try {
                Field declaredFieldItems = ActivitySubscriptViewPager.this.getClass().getSuperclass().getDeclaredField("mItems");
                //将可访问设为true
                declaredFieldItems.setAccessible(true);
                //移除集合中所有元素
                List mItemList = (List) declaredFieldItems.get(ActivitySubscriptViewPager.this);
                mItemList.clear();
            } catch (Exception e) {
                LogManagerLite.getInstance().e("拉收活动角标反射失败,最大值由Integer.MaxValue更改为10000");
                maxCount = 10000;
                notifyDataSetChanged();
            }
            setCurrentItem(getStartPosition(), false);
            final int currentItem = getCurrentItem();
            onPageSelected(currentItem);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(currentItem);
            }
        }

        /**
         * Middle of the virtual range, rounded down to a multiple of the list size so it maps to
         * index 0: maxCount 10000 with 3 entries gives 5000 - 2 = 4998. An empty list gives 0.
         */
        private int getStartPosition() {
            int startPosition = maxCount / 2;
            if (iconList != null && iconList.size() > 0) {
                return startPosition - startPosition % iconList.size();
            }
            return 0;
        }

        @Override
        public int getCount() {
            // With zero or one entry the real size is returned, so a single icon doesn't loop.
            if (this.iconList.size() <= 1) return this.iconList.size();
            return maxCount;
        }

        @Override
        public void onPageSelected(int position) {
            // Each selection replaces the pending auto-scroll with one timed by the entry now
            // shown.
            handler.removeMessages(MSG_AUTO_SCROLL);
            handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, getLoopDuration(toRealPosition(position)));
        }

        /**
         * Position modulo list size, or 0 for an empty list.
         */
        private int toRealPosition(int position) {
            if (this.iconList != null && iconList.size() > 0)
                return position % iconList.size();
            return 0;
        }

        /**
         * Seconds to milliseconds: loop_duration 3 gives 3000 ms. The index is past the list only
         * when the list is empty, and then 5 s is used.
         */
        private int getLoopDuration(int position) {
            return (position >= iconList.size() ? 5 : iconList.get(position).loop_duration) * 1000;
        }

        public void addChat(BaseChat chat) {
            if (chat instanceof LashouActivityBean) {
                final LashouSubscriptDefaultBean defaultBean = ((LashouActivityBean) chat).mScriptBean;
                if (defaultBean != null) {
                    addSubscriptDefault(defaultBean);
                }
            }
        }

        /**
         * With no pages yet, the beans are dropped and a sync pull is started instead; otherwise
         * the manager decides from iconBean whether any apply.
         */
        public void addSubscriptDefaults(List<? extends LashouSubscriptDefaultBean> defaultBeans, ActivityIconBean iconBean) {
            if (getChildCount() == 0) {
                SyncPull.getInstance().startNow();
                return;
            }
            if (!subscriptManager.shouldUpdateIcon(iconBean)) return;
            for (LashouSubscriptDefaultBean defaultBean : defaultBeans) {
                addSubscriptDefault(defaultBean);
            }
        }

        /**
         * Server time is updated even when the bean is then rejected. Accepted beans are stored in
         * the manager and applied to each attached icon pager whose id equals the bean's
         * activity_id.
         */
        private void addSubscriptDefault(LashouSubscriptDefaultBean defaultBean) {
            subscriptManager.setServerTime(defaultBean.time);
            if (!subscriptManager.shouldUpdateSubscript(defaultBean)) return;
            subscriptManager.updateDefaultBean(defaultBean);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child instanceof ActivitySubscriptInnerViewpager)) continue;
                if (child.getId() != defaultBean.activity_id) continue;
                ((ActivitySubscriptInnerViewpager) child).applyBean(defaultBean);
            }

        }

        public boolean hasIcons() {
            return !iconList.isEmpty();
        }

        /**
         * An existing share packet is updated in place, wherever a world packet put it; otherwise a
         * new one is inserted ahead of every icon.
         */
        void showShareRedPacket(String shareText, boolean isHost, boolean isStart) {
            int shareIndex = indexOfRedPacket(false);
            if (shareIndex >= 0) {
                Icon_list shareRedPacket = iconList.get(shareIndex);
                shareRedPacket.setShareRedPacketText(shareText);
                shareRedPacket.isHost = isHost;
                shareRedPacket.isStart = isStart;
            } else {
                Icon_list shareRedPacket = new Icon_list();
                shareRedPacket.isHost = isHost;
                shareRedPacket.isStart = isStart;
                shareRedPacket.setShareRedPacket(true);
                shareRedPacket.setShareRedPacketText(shareText);
                iconList.add(0, shareRedPacket);
            }
            // Attaching the adapter again makes ViewPager rebuild its pages from the changed list.
            setAdapter(this);
            addOnPageChangeListener(this);
            notifyDataSetChanged();
        }

        /**
         * Removes the share packet wherever it sits. An empty list is left alone.
         */
        void removeShareRedPacket() {
            if (iconList.isEmpty()) return;
            int shareIndex = indexOfRedPacket(false);
            if (shareIndex >= 0) {
                iconList.remove(shareIndex);
                notifyDataSetChanged();
            }
        }

        /**
         * Inserted at index 0 unless the list already holds a world red packet.
         */
        void showWorldRedPacket() {
            if (indexOfRedPacket(true) < 0) {
                Icon_list worldRedPacket = new Icon_list();
                worldRedPacket.setWorldRedPacket(true);
                iconList.add(0, worldRedPacket);
            }
            setAdapter(this);
            addOnPageChangeListener(this);
            notifyDataSetChanged();
        }

        /**
         * Drops the world packet entry wherever it sits; nothing happens when the list is empty or
         * holds none.
         */
        void removeWorldRedPacket() {
            if (iconList.isEmpty()) return;
            int worldIndex = indexOfRedPacket(true);
            if (worldIndex >= 0) {
                iconList.remove(worldIndex);
                notifyDataSetChanged();
            }
        }

        /**
         * Index of the world (world true) or share red packet in iconList, or -1 without one.
         */
        int indexOfRedPacket(boolean world) {
            for (int i = 0; i < iconList.size(); i++) {
                Icon_list icon = iconList.get(i);
                // Null entries are skipped, and the first match is returned.
                if (icon != null && (world ? icon.isWorldRedPacket() : icon.isShareRedPacket())) {
                    return i;
                }
            }
            return -1;
        }
    }
}
