/*
 * Compound view inflated from a layout, holding a horizontal row of overlapping gift icons fed by
 * a WishGiftIconAdapter plus two image views found by id. The fields are public, so callers fill
 * the adapter and the images directly.
 */
package com.pelmevio.xinyuan;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class WishUserMiniView extends RelativeLayout {
    public WishUserMiniView(Context context) {
        super(context);
        initView(context);
    }

    public WishUserMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public RecyclerView giftList;
    public WishGiftIconAdapter giftAdapter;
    public SimpleDraweeView avatarView;
    public SimpleDraweeView decorView;
    private void initView(Context context){
        // Inflating with this as root attaches the layout's views to this RelativeLayout, which is
        // why findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.lN,this);
        giftList = (RecyclerView) findViewById(R.id.JW);
        giftList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The base call zeroes outRect; only the right edge is then set, so each icon's
                // neighbor starts 8 dp to its left.
                super.getItemOffsets(outRect, view, parent, state);
                // negative spacing makes the gift icons overlap
                outRect.right = DisplayUtils.dpToPx(-8.0F);
            }
        });
        // A horizontal linear layout keeps all the icons in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftList.setLayoutManager(layoutManager);
        giftAdapter = new WishGiftIconAdapter();
        giftList.setAdapter(giftAdapter);

        avatarView = (SimpleDraweeView) findViewById(R.id.nq);
        decorView = (SimpleDraweeView) findViewById(R.id.Ym);
    }
}
