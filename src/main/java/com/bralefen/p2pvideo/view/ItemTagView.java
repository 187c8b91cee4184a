/*
 * Wraps one inflated tag TextView that shows a value followed by a unit and mirrors its selected
 * state onto that TextView; callers set the unit first, then the data.
 */
package com.bralefen.p2pvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.R;

public class ItemTagView extends FrameLayout {
    public boolean selected = false;
    private View contentView;
    public TextView tagView;
    public String unitText = "";
    public String data;

    public ItemTagView(Context context) {
        super(context);
        initView();
    }

    public ItemTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ItemTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Stores the flag and forwards it to tagView without calling the superclass, so the frame's
     * own selected state is not changed.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        tagView.setSelected(this.selected);
    }

    private void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.p2p_tag_item, this, true);
        tagView = (TextView) findViewById(R.id.tag);
    }

    /**
     * The unit is only stored here and is appended the next time setData runs, so text already
     * shown does not change.
     */
    public void setUnitTxt(final String unit) {
        unitText = unit;
    }

    public void setData(String tag, boolean selected) {
        this.selected = selected;
        data = tag;
        tagView.setText(data + unitText);
        tagView.setSelected(selected);
    }

    /**
     * Width of data alone, without unitText, plus tagView's left and right padding.
     */
    public float measureTextWidth() {
        return tagView.getPaint().measureText(data) + tagView.getPaddingLeft() + tagView.getPaddingRight();
    }

    public CharSequence getData() {
        return data;
    }
}
