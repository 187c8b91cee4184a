/*
 * Base for one page of gestures. Subclasses inflate their view in initView, which the constructor
 * calls, and implement addGesture, reset and the select and unselect passes. Selection and
 * download-failure callbacks from the page's item rows are relayed to the one listener given to
 * setOnItemClikListener, and dropped when none is set.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.info.Gesture;

public abstract class GestureBaseLayout extends LinearLayout implements View.OnClickListener,GestureBaseItemLayout.onItemClikListener {

    /**
     * Number of gestures placed so far; subclasses use it to pick the next free slot and reset it
     * in reset.
     */
    protected int count = 0;
    public GestureBaseLayout(Context context) {
        this(context,null);
    }

    public GestureBaseLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    protected abstract void initView(Context context);

    public abstract void addGesture(Gesture gesture);
    public abstract void reset();
    public abstract void setSelectAll();

    public abstract void setUnSelectAll();
    @Override
    public void onClick(View v) {

        // Shows a toast with the clicked view's tag; subclasses may override it.
        Toast.makeText(getContext(),"View "+v.getTag(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemSelected(int gestureId, FenleiArr arr) {
        if(itemClickListener!=null)
            itemClickListener.onItemSelected(gestureId,arr);
    }

    @Override
    public void onItemDownloadFailed(FenleiArr arr, int gestureId) {
        if(itemClickListener!=null)
            itemClickListener.onItemDownloadFailed(arr,gestureId);
    }

    public void setOnItemClikListener(onItemClikListener listener){
        itemClickListener = listener;
    }
    private onItemClikListener itemClickListener =null;
    public interface onItemClikListener{
        void onItemSelected(int gestureId,FenleiArr arr);

        void onItemDownloadFailed(FenleiArr arr, int gestureId);

    }
}
