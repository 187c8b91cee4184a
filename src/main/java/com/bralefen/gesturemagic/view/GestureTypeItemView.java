/*
 * Shows a gesture's category icon: it inflates gesture_type_item_view and loads a URL into its
 * SimpleDraweeView through FrescoImageLoader. GestureBaseItemLayout calls setIcon only with a
 * non-empty URL.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

public class GestureTypeItemView extends RelativeLayout {


    private SimpleDraweeView iconView = null;
    public GestureTypeItemView(Context context) {
        this(context,null);
    }

    public GestureTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gesture_type_item_view,this);
        iconView = (SimpleDraweeView)findViewById(R.id.image_item_type);
    }

    public void setIcon(String url)
    {
        // Each call replaces the image with the one at the new URL.
        FrescoImageLoader.getInstance().loadImage(iconView,url);
    }
}
