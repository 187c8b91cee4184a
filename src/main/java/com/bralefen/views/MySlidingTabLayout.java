package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.R;
import com.bralefen.mytask.slidingTabLayout.OnTabSelectListener;
import com.bralefen.mytask.slidingTabLayout.SlidingTabLayout;

/**
 * The sliding tab strip with the calls the app's pages make on it: titles given apart from the adapter, the tab
 * views (their title found by R.id.Ve), the current tab, and a rebuild after the adapter changed.
 */
public class MySlidingTabLayout extends SlidingTabLayout {

    private ViewPager viewPager;
    private android.support.v4.view.ViewPager supportViewPager;
    private String[] titles;
    private OnTabSelectListener listener;

    public MySlidingTabLayout(Context context) {
        super(context);
    }

    public MySlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        // Tabs are tagged before the caller hears of them, so its onTabUpdate finds each title.
        super.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                MySlidingTabLayout.this.listener.onTabSelect(position);
            }

            @Override
            public void onTabReselect(int position) {
                MySlidingTabLayout.this.listener.onTabReselect(position);
            }

            @Override
            public void onTabUpdate() {
                tagTabs();
                MySlidingTabLayout.this.listener.onTabUpdate();
            }
        });
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        super.setViewPager(viewPager);
        tagTabs();
    }

    /** Tabs titled from titles instead of the adapter's page titles. */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.titles = titles;
        setViewPager(viewPager);
    }

    @Override
    public void setViewPager(android.support.v4.view.ViewPager viewPager) {
        this.supportViewPager = viewPager;
        super.setViewPager(viewPager);
        tagTabs();
    }

    /** Tabs titled from titles instead of the adapter's page titles. */
    public void setViewPager(android.support.v4.view.ViewPager viewPager, String[] titles) {
        this.titles = titles;
        setViewPager(viewPager);
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        if (viewPager != null) {
            setViewPager(viewPager);
        } else if (supportViewPager != null) {
            setViewPager(supportViewPager);
        }
    }

    public void setCurrentTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        } else if (supportViewPager != null) {
            supportViewPager.setCurrentItem(position);
        }
    }

    public int getCurrentTab() {
        if (supportViewPager != null) {
            return supportViewPager.getCurrentItem();
        }
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public View getTagView(int position) {
        return tabs().getChildAt(position);
    }

    public void hideMsg(int position) {
        hideDot(position);
    }

    private LinearLayout tabs() {
        return (LinearLayout) getChildAt(0);
    }

    private void tagTabs() {
        LinearLayout tabs = tabs();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RelativeLayout tab = (RelativeLayout) tabs.getChildAt(i);
            TextView title = (TextView) tab.getChildAt(0);
            if (title.getId() == R.id.Ve) {
                continue;
            }
            title.setId(R.id.Ve);
            if (titles != null && i < titles.length) {
                title.setText(titles[i]);
            }
            // The dot keeps its place beside the title under the title's new id.
            View dot = tab.getChildAt(1);
            RelativeLayout.LayoutParams dotParams = (RelativeLayout.LayoutParams) dot.getLayoutParams();
            dotParams.addRule(RelativeLayout.RIGHT_OF, R.id.Ve);
            dotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.Ve);
            dot.setLayoutParams(dotParams);
        }
    }
}
