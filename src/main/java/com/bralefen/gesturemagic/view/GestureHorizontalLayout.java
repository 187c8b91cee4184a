/*
 * One page holding up to three gesture columns, used by GestureLayout in landscape. addGesture
 * fills the columns in order using count and registers this page as the column's listener, so item
 * results flow up through GestureBaseLayout. It then makes the column visible. Select and unselect
 * passes are forwarded to every column.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bralefen.R;
import com.bralefen.gesturemagic.info.Gesture;

public class GestureHorizontalLayout extends GestureBaseLayout implements View.OnClickListener ,GestureBaseItemLayout.onItemClikListener {

    private GestureVerticalItemLayout layoutOne;
    private GestureVerticalItemLayout layoutTwo;
    private GestureVerticalItemLayout layoutThree;
    public GestureHorizontalLayout(Context context) {
       this(context,null);
    }

    public GestureHorizontalLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gesture_horizontal,this);
        layoutOne = (GestureVerticalItemLayout) findViewById(R.id.GestureVerticalItemLayout1);
        layoutTwo = (GestureVerticalItemLayout) findViewById(R.id.GestureVerticalItemLayout2);
        layoutThree = (GestureVerticalItemLayout) findViewById(R.id.GestureVerticalItemLayout3);
    }
    @Override
    public void addGesture(Gesture gesture){
        if(gesture == null) return;
        // count picks the column: 0 fills the first, 1 the second, 2 the third. Later calls hit
        // default and change nothing, because count is not increased past 3.
        switch(count)
        {
            case 0:
                layoutOne.setData(gesture);
                layoutOne.setOnItemClikListener(this);
                layoutOne.setVisibility(View.VISIBLE);
                count++;
                break;
            case 1:
                layoutTwo.setData(gesture);
                layoutTwo.setOnItemClikListener(this);
                layoutTwo.setVisibility(View.VISIBLE);
                count++;
                break;
            case 2:
                layoutThree.setData(gesture);
                layoutThree.setOnItemClikListener(this);
                layoutThree.setVisibility(View.VISIBLE);
                count++;
                break;
            default:
                break;

        }
    }

    /**
     * INVISIBLE keeps the columns' space. Their old data stays until the next addGesture
     * overwrites it.
     */
    @Override
    public void reset() {
        count=0;
        layoutOne.setVisibility(INVISIBLE);
        layoutTwo.setVisibility(INVISIBLE);
        layoutThree.setVisibility(INVISIBLE);
    }

    @Override
    public void setSelectAll() {

        if(layoutOne!=null)
            layoutOne.setSelectAll();
        if(layoutTwo!=null)
            layoutTwo.setSelectAll();
        if(layoutThree!=null)
            layoutThree.setSelectAll();
    }

    @Override
    public void setUnSelectAll() {
        if(layoutOne!=null)
            layoutOne.setUnSelectAll();
        if(layoutTwo!=null)
            layoutTwo.setUnSelectAll();
        if(layoutThree!=null)
            layoutThree.setUnSelectAll();
    }

    /**
     * Same toast behaviour as the base class.
     */
    @Override
    public void onClick(View v) {
        Toast.makeText(getContext(),"View "+v.getTag(),Toast.LENGTH_LONG).show();
    }

}
