/*
 * Horizontal version of the gesture row. It inflates gesture_horizontal_item into itself, lays its
 * children side by side and binds the type icon and four slot views that the base class needs
 * before setData.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.R;

public class GestureHorizontalItemLayout extends GestureBaseItemLayout implements View.OnClickListener {
    public GestureHorizontalItemLayout(Context context) {
        this(context,null);
    }

    public GestureHorizontalItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        // Each of these ids must exist in the inflated layout, because the base class uses the
        // fields without null checks.
        LayoutInflater.from(context).inflate(R.layout.gesture_horizontal_item,this);
        setOrientation(LinearLayout.HORIZONTAL);
        typeView = (GestureTypeItemView) findViewById(R.id.image_type);
        itemOne = (GestureItemView) findViewById(R.id.image_one);
        itemTwo = (GestureItemView) findViewById(R.id.image_two);
        itemThree = (GestureItemView) findViewById(R.id.image_three);
        itemFour = (GestureItemView) findViewById(R.id.image_four);
    }


}
