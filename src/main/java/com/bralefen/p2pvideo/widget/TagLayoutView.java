/*
 * Lays out adapter tag views left to right in a RelativeLayout and wraps to a new row when the
 * next tag would not fit in the known width. That width comes from onSizeChanged and onMeasure. No
 * layout happens until the first global layout callback sets laidOut. After that, setAdapter and
 * adapter change notifications rebuild the children through ItemObserver. Each rebuild discards
 * and recreates every tag view and chains them with RIGHT_OF, ALIGN_TOP and BELOW rules on
 * sequential ids.
 */
package com.bralefen.p2pvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class TagLayoutView extends RelativeLayout {

    /**
     * 水平间距
     */
    private int horizontalSpacing;

    /**
     * 垂直间距
     */
    private int verticalSpacing;

    private ViewTreeObserver treeObserver;

    private Context context;

    private TagLayoutBaseAdapter adapter = TagLayoutBaseAdapter.EMPTY;

    private ItemObserver itemObserver = new ItemObserver();

    private TagLayoutBaseAdapter observedAdapter;


    private boolean laidOut = false;
    private int viewWidth;

    private LayoutInflater inflater;

    public TagLayoutView(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public TagLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TagLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        treeObserver = getViewTreeObserver();
        // The listener removes itself after its first call, so the deferred first layout runs only
        // once. Any refresh before that call is skipped inside layoutTags.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LivingLog.log("selnetor_tag", "onGlobalLayout");
                if (!laidOut) {
                    laidOut = true;
                    itemObserver.refresh();
                }
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagView, defStyleAttr, defStyleAttr);

        // Index 0 of TagView is the vertical spacing and index 1 the horizontal spacing. Both fall
        // back to DisplayUtils.dip2px(5.0F).
        verticalSpacing = (int) ta.getDimension(0, DisplayUtils.dip2px(5.0F));
        horizontalSpacing  = (int) ta.getDimension(1, DisplayUtils.dip2px(5.0F));

        ta.recycle();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        LivingLog.log("selnetor_tag" , "onMeasure " + measuredWidth);
        // A zero width from a measure pass keeps the previous viewWidth instead of overwriting it.
        if (measuredWidth <= 0) {
            return;
        }
        viewWidth = getMeasuredWidth();
    }

    private void layoutTags() {
        LivingLog.log("selnetor_tag" , "drawTags  return? =  width=?" + (!laidOut) + viewWidth );
        if (!laidOut) {
            return;
        }

        removeAllTags();

        // curWidth tracks the width used by the current row and starts from the horizontal
        // padding.
        float curWidth = getPaddingLeft() + getPaddingRight();
        // id of the first tag in the current line
        int lineLeftId = 1;
        // id of the first tag in the previous line, new lines are placed below it
        int lineTopId = 1;
        TagLayoutBaseAdapter.ViewHolder lastHolder = null;
        int i = 1;
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            TagLayoutBaseAdapter.ViewHolder tagView = adapter.createViewHolder(this, position);
            if (tagView == null || tagView.itemView == null) {
                continue;
            }
            // Ids start at 1 and count only added views. So i - 1 always names the previously
            // added tag, and lineLeftId and lineTopId always name real children.
            tagView.itemView.setId(i);


            float tagWidth = adapter.getItemWidth(tagView, position);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = verticalSpacing;

            // Example with viewWidth 300, no padding, spacing 5 and tags 100 wide. Tag 1 fits (300
            // > 100) and curWidth becomes 105. Tag 2 fits (300 > 205), goes right of tag 1, and
            // curWidth becomes 210. Tag 3 fails (300 > 310 is false) and starts a new row below
            // tag 1.
            if (viewWidth > curWidth + tagWidth) {
                // Every tag in a row aligns its top with the row's first tag. Only tags after the
                // first are placed right of their predecessor, with the horizontal gap.
                layoutParams.addRule(ALIGN_TOP, lineLeftId);
                if (i != lineLeftId) {
                    layoutParams.addRule(RIGHT_OF, i - 1);
                    layoutParams.leftMargin = horizontalSpacing;
                }
            } else {
                if (lastHolder == null || lastHolder.itemView != null) {
                    layoutParams.addRule(BELOW, lineTopId);
                }
                // The new row's first tag becomes the anchor for the rest of its row and for the
                // row placed below it.
                curWidth = getPaddingLeft() + getPaddingRight();
                lineLeftId = i;
                lineTopId = i;
            }
            // Spacing is added after every tag, so the fit test for the next tag already includes
            // the gap before it.
            curWidth += tagWidth + horizontalSpacing;
            addView(tagView.itemView, layoutParams);
            i++;
            lastHolder = tagView;

        }
    }

    /**
     * Unregisters from the previous adapter first so its notifications no longer rebuild this
     * view. A null adapter returns early and leaves the current children in place.
     */
    public void setAdapter(TagLayoutBaseAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(itemObserver);
            observedAdapter = null;
        }
        this.adapter = adapter;
        if (this.adapter == null) {
            return;
        }
        this.adapter.registerDataSetObserver(itemObserver);
        observedAdapter = this.adapter;
        itemObserver.refresh();
    }

    public void removeAllTags() {
        removeAllViews();
    }

    class ItemObserver extends DataSetObserver {

        private boolean dirty = false;

        private ItemObserver() {
        }

        @Override
        public void onChanged() {
            LivingLog.log("selnetor_tag" , "ItemObserver onChanged");
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }

        private void refresh() {
            layoutTags();
        }
    }
}
