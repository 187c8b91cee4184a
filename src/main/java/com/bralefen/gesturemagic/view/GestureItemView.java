/*
 * One variant slot with an icon, a progress bar and a download badge. It keeps the FenleiArr it
 * shows as its view tag, which GestureBaseItemLayout reads on click and in setSelectAll. Selection
 * is tracked in its own flag, and setSelected and setUnSelected keep that flag, the View's
 * selected state and the background in step.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.manager.GestureManager;

public class GestureItemView extends RelativeLayout {

    private SimpleDraweeView iconView = null;
    private ProgressBar progressBar = null;
    private ImageView downloadIcon = null;
    public GestureItemView(Context context) {
        this(context,null);
    }

    public GestureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gesture_item_view,this);
        iconView = (SimpleDraweeView)findViewById(R.id.image_item_icon);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        downloadIcon = (ImageView) findViewById(R.id.image_download);

    }

    /**
     * isSelected returns this flag, so only setSelected() and setUnSelected() change what callers
     * see; calling View.setSelected(boolean) alone does not.
     */
    protected boolean selected = false;

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * A non-null arr becomes the tag, shows the badge when GestureManager says it still needs
     * downloading, and loads its icon URL. Null clears the tag and shows the gesture_more
     * drawable, leaving the badge as it was.
     */
    public void setData( FenleiArr arr)
    {
        if(arr!=null){
            setTag(arr);
            setShowDownload(GestureManager.needsDownload(arr));
            FrescoImageLoader.getInstance().loadImage(iconView,arr.getIconUrl());
        }
        else{
            setTag(null);
            FrescoImageLoader.getInstance().loadResource(iconView,R.drawable.gesture_more);
        }
    }     
    
    /**
     * This no-argument method is not View.setSelected(boolean), which it calls to update the
     * framework state as well.
     */
    public void setSelected() {
        selected = true;
        setSelected(true);
        setBackgroundResource(R.drawable.ic_live_gift_bg_selected_bing);
    }


    public void setUnSelected() {
        selected = false;
        setSelected(false);
        setBackgroundResource(R.color.transparent);
    }

    public void showProgress()
    {
        if(progressBar!=null)
            progressBar.setVisibility(VISIBLE);
    }
    
    public void hideProgress()
    {
        if(progressBar!=null)
            progressBar.setVisibility(GONE);
    }

    /**
     * Hidden uses GONE, so the badge takes no space.
     */
    public void setShowDownload(boolean show)
    {
        if(downloadIcon !=null)
        {
            if(show)
                downloadIcon.setVisibility(VISIBLE);
            else
                downloadIcon.setVisibility(GONE);
        }
    }
}
