/*
 * A RelativeLayout that inflates a fixed layout into itself from either constructor and exposes
 * that layout's SimpleDraweeView as the public image field.
 */
package com.pelmevio.newdynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

public class DynamicNewPreImageView extends RelativeLayout {
    public SimpleDraweeView image;

    public DynamicNewPreImageView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public DynamicNewPreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views as children, so findViewById
        // below can find the image.
        inflater.inflate(R.layout.lH, this);

        image = (SimpleDraweeView) findViewById(R.id.sj);
    }
}
