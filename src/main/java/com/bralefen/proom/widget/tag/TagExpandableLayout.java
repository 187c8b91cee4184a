package com.bralefen.proom.widget.tag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.proom.bean.CateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's category tags, one selectable chip each. Single select keeps one tag chosen, multi
 * select toggles each; while not editable the chips don't react. getSelectedTags gives the chosen
 * ids joined by commas, in list order.
 */
public class TagExpandableLayout extends ExpandableLayout implements View.OnClickListener {
    private static final int SELECTED_COLOR = 0xFFFF4D7C;
    private static final int NORMAL_COLOR = 0xFFF0F0F0;

    private final List<CateInfo> cates = new ArrayList<>();
    private boolean multiSelect;
    private boolean editable = true;

    public TagExpandableLayout(Context context) {
        super(context);
    }

    public TagExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setData(List<CateInfo> data, List<Integer> selectedIndexes) {
        removeAllViews();
        cates.clear();
        if (data != null) {
            cates.addAll(data);
        }
        for (int i = 0; i < cates.size(); i++) {
            TextView tag = createTagView(cates.get(i).name);
            tag.setSelected(selectedIndexes != null && selectedIndexes.contains(i));
            addView(tag);
        }
    }

    public String getSelectedTags() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < getChildCount() && i < cates.size(); i++) {
            if (getChildAt(i).isSelected()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(cates.get(i).id);
            }
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        if (!editable) {
            return;
        }
        if (multiSelect) {
            v.setSelected(!v.isSelected());
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == v);
        }
    }

    private TextView createTagView(String text) {
        float density = getResources().getDisplayMetrics().density;
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setGravity(Gravity.CENTER);
        tag.setTextSize(13);
        tag.setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        tag.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, Color.DKGRAY}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, chip(SELECTED_COLOR, density));
        background.addState(new int[]{}, chip(NORMAL_COLOR, density));
        tag.setBackground(background);
        tag.setOnClickListener(this);
        return tag;
    }

    private static GradientDrawable chip(int color, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(14 * density);
        return drawable;
    }
}
