/*
 * A bubble view that inflates an avatar and a close button into itself and holds one SlaveLink.
 * Setting a link loads the guest's avatar through the Fresco loader, and clicks on the close
 * button go to the listener supplied through setOnCloseClickListener.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.views.RoundedImageView;

public class LinkBubbleView extends RelativeLayout {
    private RoundedImageView avatarView;
    private ImageView closeButton;
    private View.OnClickListener closeClickListener;
    private SlaveLink slaveLink;

    public LinkBubbleView(Context context) {
        super(context);
        initView(context);
    }

    public LinkBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View root = inflate(context, R.layout.link_bubbble_view, this);
        this.avatarView = ((RoundedImageView) root.findViewById(R.id.icon_jiav));
        this.closeButton = ((ImageView) root.findViewById(R.id.btn_small_video_close));
        // The close listener must be set before the button can be clicked, since this handler
        // calls it directly.
        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClickListener.onClick(v);
            }
        });
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setCloseVisible(int visible) {
        closeButton.setVisibility(visible);
    }

    public SlaveLink getSlaveLink() {
        return slaveLink;
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
    }

    /**
     * A null link clears the stored link but leaves the previous avatar image on screen. A
     * non-null link must have a non-null guest, because its avatar is read at once.
     */
    public void setSlaveLink(SlaveLink slave) {
        slaveLink = slave;
        if(slave != null)
            FrescoImageLoader.getInstance().loadImage(this.avatarView, slave.getGuest().avatar);
    }
}
