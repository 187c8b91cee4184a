/*
 * Compact card that previews up to three photos from an AuchorBean's gift_wall, or an empty label
 * when there is nothing to show. bindAnchor sets photo visibility, starts image loads and stores
 * the gift wall's url. A caller reads that url back through getMoreUrl after binding.
 */
package com.pelmevio.guard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.views.RoundedImageView;

public class GiftWallMiniCardView extends RelativeLayout{

    private RoundedImageView firstPhoto, secondPhoto, thirdPhoto;
    private RelativeLayout photoContainer;
    private TextView emptyView;

    private String moreUrl = null;

    /**
     * Only this constructor inflates the layout; the other two delegate to it, so initViews runs
     * exactly once per instance.
     */
    public GiftWallMiniCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public GiftWallMiniCardView(Context context) {
        this(context, null);
    }

    public GiftWallMiniCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fk, this);
        firstPhoto = (RoundedImageView) findViewById(R.id.pA);
        secondPhoto = (RoundedImageView) findViewById(R.id.pB);
        thirdPhoto = (RoundedImageView) findViewById(R.id.pC);

        photoContainer = (RelativeLayout) findViewById(R.id.Kg);
        emptyView = (TextView) findViewById(R.id.RM);
    }

    public void bindAnchor(AuchorBean bean) {

        // A missing bean or gift_wall clears moreUrl, so getMoreUrl then returns null.
        if (bean == null || bean.gift_wall==null) {
            moreUrl = null;
            emptyView.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
            return;
        }

        // The url is kept even when the photo list turns out to be empty, so a caller can still
        // follow it from the empty card.
        moreUrl = bean.gift_wall.url;
        // A total of 0 counts as empty even if the list has items.
        if (bean.gift_wall.total == 0 || bean.gift_wall.list == null || bean.gift_wall.list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            photoContainer.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the empty photo slots in place. With two photos, for example, the
            // third slot is blank while the first two load. firstPhoto's visibility is never
            // changed here.
            thirdPhoto.setVisibility(bean.gift_wall.list.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            secondPhoto.setVisibility(bean.gift_wall.list.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            if (bean.gift_wall.list.size() > 2)
                FrescoImageLoader.getInstance().loadImage(thirdPhoto, bean.gift_wall.list.get(2).picture);
            if (bean.gift_wall.list.size() > 1)
                FrescoImageLoader.getInstance().loadImage(secondPhoto, bean.gift_wall.list.get(1).picture);
            if (bean.gift_wall.list.size() > 0)
                FrescoImageLoader.getInstance().loadImage(firstPhoto, bean.gift_wall.list.get(0).picture);


        }
    }

    /**
     * Returns the url from the latest bindAnchor call, or null before any bind.
     */
    public String getMoreUrl(){
        return moreUrl;
    }
}
