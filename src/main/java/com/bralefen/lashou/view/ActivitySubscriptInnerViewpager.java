/*
 * Shows one activity icon as a vertical pager of four fixed template pages and turns a tap on any
 * page into navigation. InnerAdapter inflates one page layout per position. onViewAdded wires the
 * click and asks ActivitySubscriptTemplateLoader to fill the page with the manager's default bean
 * for the icon's activity id. applyBean scrolls to the page whose layout matches a bean's type and
 * refills it. A click notifies the manager, logs an event, opens the icon's URL, and then tells
 * the outer listener set through setInnerViewPagerClickListener.
 */
package com.bralefen.lashou.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.bean.Icon_list;

/**
 * Description :模板的展示UI
 */

public class ActivitySubscriptInnerViewpager extends VerticalViewPager implements View.OnClickListener {

    /**
     * Supplies url, action_type, popup_height and activity_id here. The template loader also reads
     * it directly when it fills the countdown page.
     */
    final Icon_list icon;
    final LashouSubscriptManager manager = LashouSubscriptManager.getInstance();

    private final InnerAdapter adapter;
    /**
     * Source of the subscript extra and tag attached to opened pages. When it is null, init stops
     * after the app-scheme check, so ordinary URLs open nothing.
     */
    private ActivitySubscriptViewPager viewPager;

    private ActivitySubscriptInnerViewpager(Context context, AttributeSet attrs, Icon_list icon) {
        super(context, attrs);
        this.icon = icon;
        adapter = new InnerAdapter();
        setAdapter(adapter);
    }

    public ActivitySubscriptInnerViewpager(Context context, Icon_list icon, ActivitySubscriptViewPager viewPager) {
        this(context, null, icon);
        this.viewPager = viewPager;
    }


    @Override
    public void onClick(View v) {
        // The manager is notified and the event logged before navigation. The outer listener runs
        // last, even when init returned early because the URL was empty.
        manager.notifyItemClick("");
        EventAgentWrapper.onLiveBusiness(BaseApplication.getContext(), icon.url);
        init();
        if (clickListener != null) {
            clickListener.onItemClicked(icon);
        }
    }

    private void init() {
        String url = icon.url;
        if (TextUtils.isEmpty(url)) return;

        EventAgentWrapper.activityLabelViewClickUrl(getContext(), url);

        // App-scheme URLs open in an inner H5 page without a title bar, whatever action_type says.
        // The exception is live-room links, which only show a toast saying that jump is not
        // supported here.
        if (StringUtilsLite.isAppSchemeUrl(url)) {
            if (url.contains("goto/live")) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_not_support_goto_live), true);
            } else {
                JumpUtils.H5Inner
                        .create(url)
                        .showTitleBar(false)
                        .start();
            }
            return;
        }
        if (viewPager == null) {
            return;
        }

        // action_type 0 opens a regular inner H5 page and 1 opens it as a sized popup. Any other
        // value opens nothing.
        switch (icon.action_type) {
            case 0:
                JumpUtils.H5Inner
                        .create(url)
                        .setSubscriptExtra(viewPager.getSubscriptExtra())
                        .setSubscriptTag(viewPager.getSubscriptTag())
                        .start();
                break;
            case 1: {
                JumpUtils.SubscriptH5Inner mH5Inner = JumpUtils.SubscriptH5Inner.openSubscript(url);
                mH5Inner
                        .setSubscriptExtra(viewPager.getSubscriptExtra())
                        .setSubscriptTag(viewPager.getSubscriptTag());

                boolean full = false;
                Context context = getContext();

                // The popup spans the screen width. Its full-screen setting copies the host
                // Activity's FLAG_FULLSCREEN. When the context is not an Activity, only popup mode
                // is set and setFullScreen is never called.
                int width = DisplayUtils.getScreenWidth();
                mH5Inner.setWidth(width);
                if (context instanceof Activity) {
                    full = (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            == WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    mH5Inner.setFullScreen(full)
                            .setPopupMode(true);
                } else {
                    mH5Inner.setPopupMode(true);
                }
                mH5Inner.setPopupHeight(icon.popup_height).start();
                break;
            }
            default:
        }
    }

    public void applyBean(LashouSubscriptDefaultBean bean) {
        adapter.bindBean(bean);
    }

    public void setInnerViewPagerClickListener(InnerViewPagerClickListener listener) {
        clickListener = listener;
    }

    InnerViewPagerClickListener clickListener;

    interface InnerViewPagerClickListener {
        void onItemClicked(Icon_list listener);
    }

    // touch is not handled, so the inner viewpager cannot be slid
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    class InnerAdapter extends BaseAdapter {
        private final ActivitySubscriptTemplateLoader loader = new ActivitySubscriptTemplateLoader(
                ActivitySubscriptInnerViewpager.this);
        /**
         * Page order: position n inflates layoutIds[n]. The loader treats positions 0 to 3 as the
         * countdown, three-row, PK and avatar templates.
         */
        private final int[] layoutIds = new int[]{
                R.layout.actvity_label_1,
                R.layout.actvity_label_2,
                R.layout.actvity_label_3,
                R.layout.actvity_label_4
        };

        /**
         * Maps a bean's type (1000 to 1003) to the layout of the page that displays it, so
         * bindBean can find the matching page.
         */
        private final SparseIntArray layoutTypes = new SparseIntArray();

        private InnerAdapter() {
            layoutTypes.put(1000, R.layout.actvity_label_1);
            layoutTypes.put(1001, R.layout.actvity_label_2);
            layoutTypes.put(1002, R.layout.actvity_label_3);
            layoutTypes.put(1003, R.layout.actvity_label_4);
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        protected View createItemView(ViewGroup parent, int position) {
            // The layout id is stored as the tag so that bindBean can pick this page out of the
            // pager's children.
            int layoutId = layoutIds[position];
            View view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            view.setTag(layoutId);
            return view;
        }

        @Override
        public void onViewAdded(View child, int position) {
            // Children that are not ViewGroups are skipped, because the loader looks up its views
            // inside the page.
            if (!(child instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) child;
            child.setOnClickListener(ActivitySubscriptInnerViewpager.this);
            // The bean is fetched from the manager by activity id on every call rather than passed
            // in. A refill through bindBean therefore shows the manager's current bean, and the
            // caller's bean only chooses the page.
            LashouSubscriptDefaultBean bean = manager.getDefaultBean(icon.activity_id);
            loader.bindTemplate(position, parent, bean);
        }

        public void bindBean(LashouSubscriptDefaultBean bean) {
            if (bean == null) {
                return;
            }
            // An unknown type maps to 0, SparseIntArray's default, which matches no layout id, so
            // nothing happens. For example, type 1002 maps to actvity_label_3 at index 2: the
            // pager scrolls to page 2 and refills the child tagged with that layout.
            int mappedId = layoutTypes.get(bean.type);
            // we should find the page show this bean, then locate it
            for (int index = 0; index < layoutIds.length; index++) {
                int layoutId = layoutIds[index];
                if (layoutId == mappedId) {
                    setCurrentItem(index, true);
                    // If no current child carries the tag, the method only moves the page and
                    // refills nothing.
                    for (int i = 0; i < getChildCount(); i++) {
                        View view = getChildAt(i);
                        // The tag is the boxed Integer set in createItemView, so equals compares
                        // it with the boxed mappedId by value.
                        if (view.getTag().equals(mappedId)) {
                            onViewAdded(view, index);
                            return;
                        }
                    }
                }
            }
        }
    }
}
