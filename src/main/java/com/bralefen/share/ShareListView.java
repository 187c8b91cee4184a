/*
 * A ListView whose only adapter is a three-column ShareGridAdapter, so share targets show as rows
 * of a grid; callers pass the item list and click listener through, and both are forwarded to that
 * adapter.
 */
package com.bralefen.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bralefen.R;
import com.bralefen.share.bean.ShareViewType;

import java.util.List;

public class ShareListView extends ListView {

    private ShareGridAdapter gridAdapter;

    public ShareListView(Context context) {
        this(context, null);
    }

    public ShareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is built in the constructor, so setListener and setItems always find it set.
        gridAdapter = new ShareGridAdapter(context);
        gridAdapter.setColumnCount(3);
        gridAdapter.setItemSpacing(context.getResources().getDimensionPixelOffset(R.dimen.share_list_item_spacing));
        setAdapter(gridAdapter);
    }

    public void setListener(ShareViewListener shareViewListener) {
        if (gridAdapter != null) {
            gridAdapter.setListener(shareViewListener);
        }
    }

    public void setItems(List<ShareViewType> items) {
        if (gridAdapter != null) {
            gridAdapter.setData(items);
        }
    }
}
