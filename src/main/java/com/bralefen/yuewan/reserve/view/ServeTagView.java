/*
 * Arranges ServeTagItemView children in wrapped rows by giving each one RelativeLayout rules. Ids
 * run from 1 to n in list order. A view that fits goes to the right of the previous one and aligns
 * with its row's first view; a view that does not fit starts a new row below the previous row's
 * first view. Drawing waits for the first global layout, so tags added earlier are only stored
 * until then. drawTags rebuilds every child from mTags, while reLayout only recomputes the rules
 * for existing children.
 */
package com.bralefen.yuewan.reserve.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 标签页面
 */
public class ServeTagView extends RelativeLayout {

    private Context mContext;
    private ViewTreeObserver mViewTreeObserber;
    private LayoutInflater mInflater;
    private List<Tag> mTags = new ArrayList<>();
    /**
     * 容器宽度
     */
    private int mWidth;
    /**
     * 行距
     */
    private int lineMargin;
    /**
     * 列距
     */
    private int tagMargin;
    public ServeTagContainerLayout.OnItemSelectedListener onSelectedListener;
    private boolean mInitialized = false;
    private List<Integer> selectedList = new ArrayList<Integer>();


    public ServeTagView(Context context) {
        super(context, null);
        initialize(context, null, 0);
    }

    public ServeTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public ServeTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewTreeObserber = getViewTreeObserver();
        // Runs once: after the first layout pass it sets mInitialized, draws whatever mTags holds
        // by then and unregisters itself.
        mViewTreeObserber.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LivingLog.logWarn("tagviewdev","onGlobalLayout--mInitialized="+mInitialized);

                if (!mInitialized) {
                    mInitialized = true;
                    drawTags();
                }
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Indices 0 and 1 of the ServeTagView styleable give line and tag spacing, each 5 dp by
        // default; setLineMargin and setTagMargin replace them later.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ServeTagView, defStyle, defStyle);
        lineMargin = (int) a.getDimension(0, DisplayUtils.dpToPx(5.0F));
        tagMargin = (int) a.getDimension(1, DisplayUtils.dpToPx(5.0F));
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        LivingLog.logWarn("tagviewdev","onSizeChanged--mInitialized="+mInitialized);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A zero width from a measure pass is ignored, so the last known width is kept.
        if (width <= 0) {
            return;
        }
        mWidth = getMeasuredWidth();

    }

    private void drawTags() {
        LivingLog.logWarn("tagviewdev","drawTags--mInitialized="+mInitialized);

        if (!mInitialized) {
            return;
        }

        // All children are recreated, so older item views, such as those held in the container's
        // selectedViews, are no longer the ones displayed.
        removeAllViews();
        selectedList.clear();

        float currentWidth = getPaddingLeft() + getPaddingRight();
        int index = 0;
        Tag currentTag = null;

        int currentRowFirstViewId = 1;
        int currentRowLastViewId = 1;
        int currentViewId = 1;

        for (Tag tag : mTags) {
            tag.position = index;
            if (tag.selected) {
                selectedList.add(index);
            }
            index++;
            //新建标签
            ServeTagItemView itemView = new ServeTagItemView(mContext);
            itemView.setValue(tag);
            itemView.setId(currentViewId);
            itemView.setOnSelectedListener(onSelectedListener);
            float tagWidth = itemView.getMeasureTextWidth();
            LivingLog.logWarn("tagviewdev","Text="+tag.getLabel());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = lineMargin;

            LivingLog.logWarn("tagviewdev","drawTags--totalWidth="+currentWidth+",tagWidth="+tagWidth+",tagMargin="+tagMargin+",mShowWidth="+mWidth);

            // Example with mWidth 300, no padding, tagMargin 10 and three 100 px tags: the first
            // fits (300 > 100) and ends at 110, the second fits (300 > 210) and sits right of id
            // 1, ending at 320, and the third wraps (300 <= 320) and goes below id 1. While mWidth
            // is still 0, every tag wraps and sits below the previous one.
            if (mWidth <= currentWidth + tagWidth) {
                LivingLog.logWarn("tagviewdev"," need add  a new row");

                //控件超出容器宽度，需要添加到新的一行。
                if (currentTag != null) {
                    // The first tag has no earlier row, so when it is wider than the container it
                    // takes this branch without a BELOW rule.
                    layoutParams.addRule(RelativeLayout.BELOW, currentRowLastViewId);
                }
                 /*
                  * 开始新的一行
                  */
                currentWidth = getPaddingLeft() + getPaddingRight();
                currentRowFirstViewId = currentViewId;
                // The new view becomes its row's reference, which the next row's BELOW rule uses.
                currentRowLastViewId = currentRowFirstViewId;
            } else {
                LivingLog.logWarn("tagviewdev","not need add  a new row");

                //同行的处理
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, currentRowFirstViewId);
                if (currentViewId != currentRowFirstViewId) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, currentViewId - 1);
                    layoutParams.leftMargin = tagMargin;
                }
            }

            //累计宽度
            currentWidth += tagWidth + tagMargin;

            addView(itemView, layoutParams);
            currentViewId++;
            currentTag = tag;
        }
        // Selected tags are clicked again on their new views; these start unselected, so each
        // click selects the view and reports through onSelectedListener, which rebuilds the
        // container's selection for the new views.
        if (!selectedList.isEmpty()) {
            for (Integer pos : selectedList) {
                ServeTagItemView view = (ServeTagItemView) getChildAt(pos);
                if (view != null) {
                    view.mTextView.performClick();
                }
            }
        }

    }

    /**
     * 重新布局所有标签位置
     */
    public void reLayout() {
        // Uses the same row rules as drawTags on the existing children, with an explicit width and
        // the serve_tag_height height; it assumes child ids are still 1 to n in child order, as
        // drawTags assigned them.
        float currentWidth = getPaddingLeft() + getPaddingRight();
        int currentRowFirstViewId = 1;
        int currentRowLastViewId = 1;
        int currentViewId = 1;
        int childCount = getChildCount();

        for (int position = 0; position < childCount; position++) {

            //遍历子view，重新调整位置
            ServeTagItemView childAt = (ServeTagItemView) getChildAt(position);
            float tagWidth = childAt.getMeasureTextWidth();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) tagWidth, getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.serve_tag_height));
            layoutParams.bottomMargin = lineMargin;

            if (mWidth <= currentWidth + tagWidth) {

                //控件超出容器宽度，需要添加到新的一行。
                if (position > 0) {
                    layoutParams.addRule(RelativeLayout.BELOW, currentRowLastViewId);
                }
                 /*
                  * 开始新的一行
                  */
                currentWidth = getPaddingLeft() + getPaddingRight();
                currentRowFirstViewId = currentViewId;
                currentRowLastViewId = currentRowFirstViewId;
            } else {
                //同行的处理
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, currentRowFirstViewId);
                if (currentViewId != currentRowFirstViewId) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, currentViewId - 1);
                    layoutParams.leftMargin = tagMargin;
                }
            }

            //累计宽度
            currentWidth += tagWidth + tagMargin;
            childAt.setLayoutParams(layoutParams);

            currentViewId++;
        }
    }

    public List<Tag> getList() {
        return mTags;
    }


    public void addTags(List<Tag> tags) {
        if (tags == null) {
            return;
        }
        // Keeps the caller's list object, so later addTag and remove calls change that list too.
        mTags = tags;
        drawTags();
    }

    /**
     * 动态添加一个标签
     *
     * @param tag
     */
    public void addTag(Tag tag) {
        if (tag == null) {
            return;
        }
        // Inserts before the last entry, so the list must not be empty; the last entry stays last.
        mTags.add(mTags.size()-1, tag);
        drawTags();
    }

    /**
     * 移除某个tag
     *
     * @param position
     */
    public void remove(int position) {
        if (position < mTags.size()) {
            mTags.remove(position);
            drawTags();
        }
    }

    /**
     * 移除全部
     */
    public void removeAll() {
        // Unlike remove, this does not call drawTags; the views are dropped directly.
        mTags.clear();
        removeAllViews();
    }


    public void setLineMargin(float lineMargin) {
        // Rounds to the nearest pixel, so 10.4 gives 10 and 10.6 gives 11; the new value takes
        // effect at the next drawTags or reLayout.
        this.lineMargin = (int) (lineMargin + 0.5f);
    }

    public void setTagMargin(float tagMargin) {
        this.tagMargin = (int) (tagMargin + 0.5f);
    }

    public void setOnSelectedListener(ServeTagContainerLayout.OnItemSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }
}
