package com.pelmevio.newdynamic;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of a dynamic's pictures; a tap tells which one.
 */
public class DynamicNewImageAdapter extends RecyclerView.Adapter<DynamicNewImageAdapter.ImageHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<MediaBean> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setData(List<MediaBean> list) {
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
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(new DynamicNewPreImageView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
        FrescoImageLoader.getInstance().loadImage(holder.view.image, data.get(position).thumb);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final DynamicNewPreImageView view;

        ImageHolder(DynamicNewPreImageView view) {
            super(view);
            this.view = view;
        }
    }
}
