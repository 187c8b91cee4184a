/*
 * A picture cell with a delete button. It inflates its layout in both constructors and exposes the
 * image and delete views. When delete is tapped, it reports the media item currently stored in
 * avatorData to a registered listener.
 */
package com.bralefen.yuewan.mainFind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.views.adapter.EasyRecyclerAdapter;
import com.bralefen.yuewan.bean.HeadLineInfoBean;

/**
 * 图片条目的自定义View
 */
public class DynamicImageItemVIew extends RelativeLayout {

    /**
     * Read when delete is clicked, not when the listener is set, so assigning a new item later
     * changes what is reported.
     */
    public LocalMediaData avatorData; //头像数据

    public SimpleDraweeView imageView; //头像

    public ImageView deleteView;//删除的按钮

    public EasyRecyclerAdapter<HeadLineInfoBean.RecentMsgBean> adapter; //recycleView的adapter

    public DynamicImageItemVIew(Context context) {
        super(context);
        initView(context);
    }

    public DynamicImageItemVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ef, this);
        imageView = (SimpleDraweeView) findViewById(R.id.IK);
        deleteView = (ImageView) findViewById(R.id.IJ);
    }

    /**
     * A null listener still installs a click handler, which then does nothing.
     */
    public void setDeleteClickListener(final OnDeleteClickListener onDeleteClickListener) {
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onDeleteClick(avatorData);
                }
            }
        });
    }

    /**
     * 删除监听
     */
    public interface OnDeleteClickListener {
        public void onDeleteClick(LocalMediaData avator);
    }

}
