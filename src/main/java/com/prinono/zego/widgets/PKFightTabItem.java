/*
 * A tab label made of a text view and a selection indicator, whose text can come from the first
 * attribute of the PKFightTabItem styleable. setSelected switches the indicator's visibility and
 * the text color and records the state, which isSelectedItem reports.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;

public class PKFightTabItem extends LinearLayout {
    private TextView nameView = null;
    private View selectView = null;

    private String name;
    private boolean selected;

    public PKFightTabItem(Context context) {
        this(context, null);
    }

    /**
     * Reads the name before initView so initView can apply it. The three-argument constructor
     * skips this step, which leaves name null.
     */
    public PKFightTabItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PKFightTabItem);
        // first attribute of the PKFightTabItem styleable: the tab text
        name = typedArray.getString(0);
        typedArray.recycle();
        initView(context);
    }

    public PKFightTabItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.pk_fight_tab_item, this);
        nameView = (TextView) findViewById(R.id.text_name);
        selectView = findViewById(R.id.view_select);
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
    }

    /**
     * Updates only the displayed text, not the name field; an empty name or a view not yet
     * inflated is ignored.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(name) && nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * Does not call super, so the View's own selected state is left unchanged and isSelectedItem
     * reports the stored value instead. INVISIBLE rather than GONE keeps the indicator's space, so
     * the tab does not change size.
     */
    @Override
    public void setSelected(boolean select) {
        selected = select;
        if (select) {
            if (selectView != null) {
                selectView.setVisibility(View.VISIBLE);
            }
            if (nameView != null) {
                nameView.setTextColor(getContext().getResources().getColor(R.color.pk_fight_tab_item_select));
            }
        } else {
            if (selectView != null) {
                selectView.setVisibility(View.INVISIBLE);
            }
            if (nameView != null) {
                nameView.setTextColor(getContext().getResources().getColor(R.color.pk_fight_tab_item_normal));
            }
        }
    }

    public boolean isSelectedItem() {
        return selected;
    }
}
