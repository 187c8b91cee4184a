/*
 * Row view for one channel in the channel list. bindItem stores the item and fills in the icon,
 * name and description. updateSelected shows the selected icon only on the row whose cname matches
 * the checked channel name. Child views are looked up in onFinishInflate, so the view must be
 * inflated from a layout holding those ids before it is bound.
 */
package com.bralefen.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

public class LiveChannelItemView extends RelativeLayout {

    private SimpleDraweeView channelIconView;

    private TextView channelNameView;

    private TextView channelDescView;

    private ImageView selectedIconView;

    /**
     * Item last bound; updateSelected compares the checked name against its cname.
     */
    private LiveChannelItem channelItem;

    public LiveChannelItemView(Context context) {
        super(context);
    }

    public LiveChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        channelIconView = (SimpleDraweeView) findViewById(R.id.channel_icon);
        channelNameView = (TextView) findViewById(R.id.channel_name);
        channelDescView = (TextView) findViewById(R.id.channel_desc);
        selectedIconView = (ImageView) findViewById(R.id.selected_icon);
    }

    public void bindItem(LiveChannelItem channelItem, String checkedChannelName) {
        // A null item is ignored, and the previously bound item and contents stay.
        if (channelItem == null) {
            return;
        }
        this.channelItem = channelItem;
        FrescoImageLoader.getInstance().loadImage(channelIconView, channelItem.img);
        channelNameView.setText(channelItem.cname);
        channelDescView.setText(channelItem.app_live_desc);
        updateSelected(checkedChannelName);
    }

    public LiveChannelItem getChannelItem() {
        return this.channelItem;
    }

    public void updateSelected(String checkedChannel) {
        // A null name leaves the icon as it was. When the row is not selected, INVISIBLE keeps the
        // icon's space.
        if (checkedChannel == null) {
            return;
        }
        if ((this.channelItem != null) && (checkedChannel.equals(channelItem.cname))) {
            selectedIconView.setVisibility(View.VISIBLE);
        } else {
            selectedIconView.setVisibility(View.INVISIBLE);
        }
    }
}
