/*
 * Shows one tag as a styled TextView and turns clicks on it into calls on the container's
 * listener. setValue must run before getMeasureTextWidth or setSelected, since both read the bound
 * tag. The selected state lives on the inner TextView: setSelected writes it together with
 * Tag.selected and the colors, and isSelected reads it back, so the outer layout's own selected
 * flag is not used.
 */
package com.bralefen.yuewan.reserve.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.tagging.bean.Tag;

/**
 * des: 服务列表标签控件
 */
public class ServeTagItemView extends RelativeLayout {
    public TextView mTextView;
    private Tag mTag;
    ServeTagContainerLayout.OnItemSelectedListener onItemSelectedListener;

    public ServeTagItemView(Context context) {
        super(context);
        initView(context);
    }

    public ServeTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ServeTagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.serve_tag_item_view, this);
        mTextView = (TextView) findViewById(R.id.tag_item_text);
    }

    public void setOnSelectedListener(ServeTagContainerLayout.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Overrides View.getTag() to return the bound Tag instead of the view's generic tag object.
     */
    @Override
    public Tag getTag() {
        return mTag;
    }


    public void setValue(Tag tag) {
        mTag = tag;

        mTextView.setText(mTag.getLabel());

        // The add item is drawn in the selected style but never toggles; a click on it asks the
        // listener for the add dialog instead.
        if (mTag.add) {
            //新增标签按钮样式
            mTextView.setBackgroundResource(R.drawable.serve_tag_selected_bg);
            mTextView.setTextColor(Color.parseColor("#B44CFF"));
        } else {
            mTextView.setBackgroundResource(R.drawable.serve_tag_normal_bg);
            mTextView.setTextColor(Color.parseColor("#333333"));
        }
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mTag.add) {
                    //如果点击的是新增按钮，则不需要设置选择状态
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.addEditItem();
                    }
                } else {
                    // v is mTextView, so the toggle and isSelected() read the same state. The
                    // toggle applies the selected look too, and the tag is updated before the
                    // listener runs.
                    ServeTagItemView.this.setSelected(!v.isSelected());
                    mTag.selected = v.isSelected();
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.itemSelected(mTag, mTag.position);
                    }
                }


            }
        });

    }

    /**
     * Label width plus horizontal padding, raised to serve_tag_min_width; for example a 40 px
     * label with 12 px padding on each side gives 64 px, which becomes 72 px if the minimum is 72
     * px.
     */
    public float getMeasureTextWidth() {
        final Paint paint = mTextView.getPaint();
        float tagWidth = paint.measureText(mTag.getLabel());
        tagWidth += mTextView.getPaddingLeft() + mTextView.getPaddingRight();
        float minWidth = getContext().getResources().getDimension(R.dimen.serve_tag_min_width);
        tagWidth = tagWidth >= minWidth ? tagWidth : minWidth;
        return tagWidth;
    }

    @Override
    public void setSelected(boolean selected) {
        // Writes the bound tag first, so calling this before setValue throws a
        // NullPointerException.
        mTag.selected = selected;
        mTextView.setSelected(selected);
        if (selected) {
            mTextView.setBackgroundResource(R.drawable.serve_tag_selected_bg);
            mTextView.setTextColor(Color.parseColor("#B44CFF"));
        } else {

            mTextView.setTextColor(Color.parseColor("#333333"));
            mTextView.setBackgroundResource(R.drawable.serve_tag_normal_bg);

        }
    }

    /**
     * Reads the TextView because the override above never calls super.setSelected.
     */
    @Override
    public boolean isSelected() {
        return mTextView.isSelected();
    }
}
