/*
 * Shows a list of image URLs one at a time in a single drawee view. setWidgetInfo stores the list,
 * resets to the first image and shows the view, or hides it when the list is null or empty. Each
 * tap moves forward one image and stops at the last one, with no wrap. The index, the last index
 * and the list are shared between setWidgetInfo and the click listener.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

import java.util.List;

public class HomePagerWidgetView extends FrameLayout{
    private SimpleDraweeView simpleDraweeView;
    private int mCurrentPostion = 0;
    private int mMaxPostion = 0;
    private List<String> mList;
    public HomePagerWidgetView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HomePagerWidgetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomePagerWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout straight into this frame. It wires the tap handler once, and the handler
     * reads whatever list setWidgetInfo stored most recently.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.lR,this);
        simpleDraweeView = findViewById(R.id.XH);
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap advances only while a next index exists. With 3 URLs the last index is
                // 2, so taps show 0→1→2 and every further tap does nothing.
                if (mCurrentPostion + 1 <= mMaxPostion){
                    mCurrentPostion = mCurrentPostion + 1;
                    FrescoImageLoader.getInstance().loadImage(simpleDraweeView,mList.get(mCurrentPostion));
                }
            }
        });
    }

    public void setWidgetInfo(List<String> list){
        mList = list;
        // The index is reset on every call so that a new list always starts at its first image.
        mCurrentPostion = 0;
        if(mList != null && mList.size() > 0){
            mMaxPostion = mList.size() - 1;
            FrescoImageLoader.getInstance().loadImage(simpleDraweeView,mList.get(mCurrentPostion));
            setVisibility(VISIBLE);
        }else{
            setVisibility(GONE);
        }
    }
}
