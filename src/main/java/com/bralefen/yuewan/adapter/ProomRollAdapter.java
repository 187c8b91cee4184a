/*
 * Pages blurred room covers in a pager. It loops by reporting a large page count and mapping each
 * page back onto the list with a modulo. With one cover or none, or before any data is set, it
 * shows a single page blurred from the background image given at construction.
 */
package com.bralefen.yuewan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.yuewan.bean.RoomRollBean;

import java.util.ArrayList;
import java.util.List;

public class ProomRollAdapter extends PagerAdapter{

    private List<RoomRollBean> mRoomRollList;
    private String mImageBg;

    public ProomRollAdapter(String imageUrl) {
        mImageBg = imageUrl;
    }

    public void setNewData(@Nullable List<RoomRollBean> data) {
        if (data == null) {
            mRoomRollList = new ArrayList<>();
        } else {
            mRoomRollList = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mRoomRollList != null && mRoomRollList.size() > 1) {
            // Gives the pager a thousand laps to scroll through. With 3 rolls the count is 3000,
            // and page 1234 shows roll 1234 % 3 = 1.
            return mRoomRollList.size()*1000;
        }
        return 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged,
        // so new data replaces the old covers.
        return POSITION_NONE;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.lr,null);
        SimpleDraweeView simpleDraweeView = view.findViewById(R.id.Qy);
        if (mRoomRollList != null && mRoomRollList.size() > 1) {
            FrescoImageLoader.getInstance().loadBlurredWithRadius(simpleDraweeView,mRoomRollList.get(position%mRoomRollList.size()).getCover(),10);
        } else {
            FrescoImageLoader.getInstance().loadBlurredWithRadius(simpleDraweeView, mImageBg, 10);
        }
        // The page position becomes the view id so that destroyItem can find the page again with
        // findViewById.
        view.setId(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(container.findViewById(position));
    }
}
