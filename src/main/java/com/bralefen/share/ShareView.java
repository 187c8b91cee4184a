/*
 * Shows share targets as pages of grids inside a BrowserViewsPager. setShareItems splits the items
 * into pages of at most PAGE_SIZE, builds one GridView page with a ShareGridAdapter for each, and
 * hands the pages to the pager. setListener stores the listener and pushes it into the adapters of
 * pages that already exist; pages built later take mListener directly.
 */
package com.bralefen.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.BrowserViewsPager;

import java.util.ArrayList;
import java.util.List;

public class ShareView extends LinearLayout implements View.OnClickListener {

    private final static int PAGE_SIZE = 10;
    private BrowserViewsPager mPager;
    protected ShareViewListener mListener;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPager(context);
    }

    protected void initPager(Context context) {
        View root = inflate(context, R.layout.aP, this);
        mPager = (BrowserViewsPager) root.findViewById(R.id.eD);
        mPager.setCanBecircle(false);
        // Runs while the pager may have no pages, in which case it changes nothing.
        updateListeners();
    }

    /**
     * A null or empty list returns without touching the pager, so earlier pages stay on screen.
     */
    public void setShareItems(List<ShareViewType> items) {
        if (items != null && items.size() > 0) {
            List<View> views = new ArrayList<>();
            List<ShareViewType> temp = new ArrayList<ShareViewType>();
            temp.addAll(items);
            // The page count is size/10 rounded up: 23 items give 2 + 1 = 3 pages, and 20 items
            // give exactly 2.
            int size = temp.size() % PAGE_SIZE == 0 ? temp.size() / PAGE_SIZE : temp.size() / PAGE_SIZE + 1;
            for (int i = 0; i < size; i++) {
                List<ShareViewType> data = new ArrayList<>();
                int pageStart = i * PAGE_SIZE;
                int pageEnd = (i + 1) * PAGE_SIZE;
                // The last page ends at the list size; for 23 items, page 2 runs from 20 to 23
                // instead of to 30.
                if (pageEnd >= temp.size()) {
                    pageEnd = temp.size();
                }
                for (int j = pageStart; j < pageEnd; j++) {
                    data.add(temp.get(j));
                }
                View child = inflate(getContext(), R.layout.aQ, null);
                GridView gridView = (GridView) child.findViewById(R.id.ba);
                // A single page gets no top padding and a centered grid. With several pages, each
                // grid is aligned to the top with 5 dp of top padding.
                if (size == 1) {
                    child.setPadding(child.getPaddingLeft(), DisplayUtils.dpToPx(0.0F), child.getPaddingRight(), child.getPaddingBottom());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                    if (params != null) {
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gridView.setLayoutParams(params);
                    }
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                    if (params != null) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        gridView.setLayoutParams(params);
                    }
                    child.setPadding(child.getPaddingLeft(), DisplayUtils.dpToPx(5.0F), child.getPaddingRight(), child.getPaddingBottom());
                }
                ShareGridAdapter adapter = new ShareGridAdapter(getContext());
                adapter.setListener(mListener);
                adapter.setData(data);
                gridView.setAdapter(adapter);
                views.add(child);
            }
            mPager.initOrUpdateViews(views);
        }
    }

    public void setListener(ShareViewListener listener) {
        mListener = listener;
        updateListeners();
    }

    /**
     * Lets a setListener call after setShareItems reach the existing grid adapters. Each page is
     * expected to hold a GridView with id ba.
     */
    protected void updateListeners() {
        List<View> views = mPager.getList();
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                GridView gridView = (GridView) view.findViewById(R.id.ba);
                if (gridView.getAdapter() != null && gridView.getAdapter() instanceof ShareGridAdapter) {
                    ((ShareGridAdapter) gridView.getAdapter()).setListener(mListener);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }


}
