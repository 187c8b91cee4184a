/*
 * Combines an online-count header, a total-count label and a horizontal avatar list in one layout,
 * inflated into itself at construction. Tapping the header slides the list out to the left and
 * hides it, or makes it visible and slides it back in; bindAdapter must run before that tap, since
 * toggleList reads the adapter's count. Avatar taps go through the row's ViewHolder tag to a
 * listener set by the caller, with visitor entries stopped by a toast. While a finger is down, an
 * optional ViewPager is asked not to intercept, so horizontal drags move the list instead of
 * turning pages.
 */
package com.bralefen.views.userview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.listview.HorizontalListView;

import java.text.DecimalFormat;
import java.util.List;

public class UserHorizonlListLayout extends LinearLayout {


    private Context context;

    private LinearLayout userNumLayout;
    private TextView userNumText;
    private TextView totalUserNumText;
    private com.bralefen.views.listview.HorizontalListView listView;
    private ListAdapterUserHorizontalListView adapter;

    private ViewPager viewPager;

    public UserHorizonlListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Optional; with no pager set, interception follows LinearLayout's default.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (viewPager != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Disallowing on DOWN and on each MOVE keeps the pager from claiming a drag
                    // that starts here; ViewGroup also passes this request up to the pager's
                    // parents.
                    viewPager.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    viewPager.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing on UP and CANCEL lets the pager swipe again on the next gesture.
                    viewPager.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    viewPager.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // This layout adds no interception of its own, so children still get the events.
        return super.onInterceptTouchEvent(ev);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this as root the inflated views are attached to this layout, and inflate returns
        // the root, so parentView is this layout itself.
        LinearLayout parentView = (LinearLayout) inflater.inflate(R.layout.user_horizonl_list_layout, this);
        userNumLayout = (LinearLayout) parentView.findViewById(R.id.user_num_layout);
        userNumText = (TextView) parentView.findViewById(R.id.user_num_tv);
        totalUserNumText = (TextView) parentView.findViewById(R.id.user_total_num_tv);
        // Placeholder counts shown until the count setters are called.
        userNumText.setText(String.format(getResources().getString(R.string.online_user_num), "0"));
        totalUserNumText.setText(String.format(getResources().getString(R.string.total_user_num), "1"));
        listView = (HorizontalListView) parentView.findViewById(R.id.recyclerview_horizontal);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Depends on ListAdapterUserHorizontalListView storing its ViewHolder as each
                // row's tag.
                ListAdapterUserHorizontalListView.ViewHolder holder = (ListAdapterUserHorizontalListView.ViewHolder) view.getTag();
                final AuchorBean bean = holder.bean;
                if (bean == null)
                    return;
                // With no listener set, avatar taps do nothing, not even the visitor toast.
                if (null != headClickListener) {
                    // An empty uid or one of 20 or more characters counts as a visitor, e.g. a
                    // 24-character uid gets the toast and never reaches the listener.
                    if (TextUtils.isEmpty(bean.uid) || bean.uid.length() >= 20) {
                        ToastUtils.showToast(context, StringUtils.getString(R.string.views_this_is_visitor));
                        return;
                    }
                    headClickListener.onItemHeadClick(bean);
                }
            }
        });

        userNumLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleList();
            }
        });
    }

    /**
     * Both are built lazily on first use and then reused; showAnimation is the one that slides the
     * list away and hideAnimation the one that brings it back.
     */
    TranslateAnimation showAnimation, hideAnimation;

    private void toggleList() {

        // An empty adapter, including one bound to a null list, leaves the list as it is.
        if (adapter.getCount() == 0) {
            return;
        }
        // isShown also checks ancestors, so a list under a hidden parent takes the second branch.
        if (listView.isShown() && adapter.getCount() > 0) {
            if (showAnimation == null) {
                // Moves from x offset 0 to -1 times the list's own width, so the list exits to the
                // left.
                showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
                showAnimation.setInterpolator(new AccelerateInterpolator());
                showAnimation.setDuration(400);
                // With fill-after off the list jumps back to its layout position at the end, so
                // the end callback hides it to keep it from reappearing.
                showAnimation.setFillAfter(false);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // Cancels any slide still running so the new one starts from its first frame.
            listView.clearAnimation();
            listView.startAnimation(showAnimation);

        } else if (!listView.isShown()) {
            if (hideAnimation == null) {
                hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
                hideAnimation.setInterpolator(new AccelerateInterpolator());
                hideAnimation.setDuration(400);
                hideAnimation.setFillAfter(false);
            }
            listView.clearAnimation();
            // The list must be visible before starting, or the slide-in would not be drawn.
            listView.setVisibility(View.VISIBLE);
            listView.startAnimation(hideAnimation);
        }

    }

    public void hideList() {
        // Hides without animation; the next header tap slides the list back in.
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }
    }

    public void bindAdapter(Context context, List<AuchorBean> items) {
        // Creates a fresh adapter on each call; refreshUsers and notifyAdapter then work on this
        // instance.
        adapter = new ListAdapterUserHorizontalListView(context, items);
        listView.setAdapter(adapter);
    }

    private ListAdapterUserHorizontalListView.onItemHeadClickListener headClickListener;

    public void setOnItemHeadClickListener(ListAdapterUserHorizontalListView.onItemHeadClickListener clickListener) {
        headClickListener = clickListener;
    }

    public void setUserNumStr(String userNumStr) {
        // Sets the text as given, without the resource format that setUserNum applies.
        userNumText.setText(userNumStr);
    }

    public void setTotalUserNumStr(String userNumStr) {
        totalUserNumText.setText(userNumStr);
    }

    public void setUserNum(int num) {
        // The count is formatted by NumberUtils.formatNumber, then placed in the resource's format slot.
        String userNum = String.format(getResources().getString(R.string.online_user_num), NumberUtils.formatNumber(num));
        userNumText.setText(userNum);
    }

    public void setTotalUserNum(int num) {
        String totalUserNum = String.format(getResources().getString(R.string.total_user_num), NumberUtils.formatNumber(num));
        totalUserNumText.setText(totalUserNum);
    }

    public void refreshUsers(List<AuchorBean> list) {
        // Without a bound adapter the new list is dropped.
        if (adapter != null) {
            adapter.setItems(list);
        }
        notifyAdapter();
        View firstChild = listView.getChildAt(0);
        // A first visible child whose left edge is at or right of 0 is fully in view, and only
        // then is setSelection(0) called; a list with no children is left alone.
        if (firstChild != null && firstChild.getLeft() >= 0) {
            listView.setSelection(0);
        }
    }

    /**
     * Same as refreshUsers without replacing the items.
     */
    public void resetScroll() {
        notifyAdapter();
        View firstChild = listView.getChildAt(0);
        if (firstChild != null && firstChild.getLeft() >= 0) {
            listView.setSelection(0);
        }
    }

    public void onCountChanged(int liveNum) {
        // Re-notifying also refreshes the ChatMessageLossManager fields from the current list.
        notifyAdapter();
    }

    public void notifyAdapter() {
        // Does nothing until bindAdapter has created an adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    DecimalFormat decimalFormat = null;
}
