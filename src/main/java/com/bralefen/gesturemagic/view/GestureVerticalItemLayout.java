/*
 * Vertical version of GestureHorizontalItemLayout. It inflates gesture_vertical_item, stacks its
 * children top to bottom and binds the same five view ids, which the layout must contain because
 * the base class uses those fields without checks. GestureHorizontalLayout places three of these
 * side by side.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.R;

public class GestureVerticalItemLayout extends GestureBaseItemLayout implements View.OnClickListener {


    public GestureVerticalItemLayout(Context context) {
        this(context,null);
    }

    public GestureVerticalItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        // Called from the base constructor, so the slot fields are ready before any setData call.
        LayoutInflater.from(context).inflate(R.layout.gesture_vertical_item,this);
        setOrientation(LinearLayout.VERTICAL);

        typeView = (GestureTypeItemView) findViewById(R.id.image_type);
        itemOne = (GestureItemView) findViewById(R.id.image_one);
        itemTwo = (GestureItemView) findViewById(R.id.image_two);
        itemThree = (GestureItemView) findViewById(R.id.image_three);
        itemFour = (GestureItemView) findViewById(R.id.image_four);

    }
}
