package com.bralefen.share;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.share.bean.ShareViewType;

import java.util.List;

/**
 * A share panel of one page: a title above the share targets, all in one row.
 */
public class OnePageShareView extends LinearLayout {

    private final TextView titleView;
    private final GridView gridView;
    private final ShareGridAdapter adapter;

    public OnePageShareView(Context context) {
        this(context, null);
    }

    public OnePageShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#FF151F24"));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gridView = new GridView(context);
        adapter = new ShareGridAdapter(context);
        gridView.setAdapter(adapter);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setShareTypes(List<ShareViewType> types) {
        gridView.setNumColumns(Math.max(1, types == null ? 1 : types.size()));
        adapter.setData(types);
    }

    public void setShareViewListener(ShareViewListener listener) {
        adapter.setListener(listener);
    }

    /** Whether the targets take taps; off while the thing to share is not ready. */
    public void setEnable(boolean enable) {
        gridView.setEnabled(enable);
        setAlpha(enable ? 1f : 0.5f);
    }
}
