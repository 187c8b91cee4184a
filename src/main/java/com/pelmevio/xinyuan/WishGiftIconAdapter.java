package com.pelmevio.xinyuan;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.WishTodayListBean;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The icons of the day's wished gifts, a blank slot for a gift not set; a tap on any opens the wish.
 */
public class WishGiftIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick();
    }

    private final List<WishTodayListBean.GiftBean> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setData(List<WishTodayListBean.GiftBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SimpleDraweeView icon = new SimpleDraweeView(parent.getContext());
        int size = DisplayUtils.dpToPx(24f);
        icon.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(icon) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SimpleDraweeView icon = (SimpleDraweeView) holder.itemView;
        String image = data.get(position).gift_image;
        if (image == null) {
            FrescoImageLoader.getInstance().loadResourceId(icon, R.drawable.wish_avatar_default);
        } else {
            FrescoImageLoader.getInstance().loadRoundedImage(icon, image);
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
