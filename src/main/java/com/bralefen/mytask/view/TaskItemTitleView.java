/*
 * Custom RelativeLayout that inflates a title row into itself and exposes setters for its title
 * text and the color of its divider view.
 */
package com.bralefen.mytask.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class TaskItemTitleView extends RelativeLayout{

    private TextView titleText;
    private View dividerLine;

    public TaskItemTitleView(Context context) {
        super(context);
        // With attachToRoot true the inflated children join this layout, so bindViews can find
        // them by id right after.
        LayoutInflater.from(context).inflate(R.layout.task_item_title_view,this,true);
        bindViews();
    }

    public TaskItemTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.task_item_title_view,this,true);
        bindViews();
    }

    public void bindViews(){
        titleText = (TextView) findViewById(R.id.tv_task_item_title);
        dividerLine = findViewById(R.id.diving_line);
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    /**
     * A null, empty or unparseable color string falls back to the default; parseColor throws
     * IllegalArgumentException on bad input, which is caught here.
     */
    public void setDividerColor(String color){
        int defaultColor = Color.parseColor("#FFFEC541");
        if (!TextUtils.isEmpty(color)){
            try {
                defaultColor = Color.parseColor(color);
            } catch (IllegalArgumentException e){
                defaultColor = Color.parseColor("#FFFEC541");
            }
        }
        dividerLine.setBackgroundColor(defaultColor);
    }
}
