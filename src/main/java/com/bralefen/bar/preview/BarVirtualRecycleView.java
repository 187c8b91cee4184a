package com.bralefen.bar.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;

import java.util.List;

/**
 * The bar preview's row of virtual images. Each shows its frame for the current category and
 * stage level; the one whose number is chosen is marked. A tap on an unlocked one goes to the
 * listener, a locked one shows its unlock message.
 */
public class BarVirtualRecycleView extends RecyclerView {

    public interface OnClickVirtualListener {
        void onClickVirtual(BarConfig.Virtual virtual, View view);
    }

    private List<BarConfig.Virtual> virtuals;
    private String number;
    private String category;
    private int level;
    private OnClickVirtualListener listener;

    public BarVirtualRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setOnClickVirtualListener(OnClickVirtualListener listener) {
        this.listener = listener;
    }

    public void setData(String number, String category, int level) {
        this.number = number;
        this.category = category;
        this.level = level;
        virtuals = BarResManager.getInstance().getVirtualList();
        adapter.notifyDataSetChanged();
    }

    /** Shows every virtual at the given stage level. */
    public void selectCategory(int level) {
        this.level = level;
        adapter.notifyDataSetChanged();
    }

    private final Adapter<ViewHolder> adapter = new Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            int size = DisplayUtils.dip2px(60);
            image.setLayoutParams(new LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int padding = DisplayUtils.dip2px(3);
            image.setPadding(padding, padding, padding, padding);
            return new ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final BarConfig.Virtual virtual = virtuals.get(position);
            final ImageView image = (ImageView) holder.itemView;
            image.setImageBitmap(null);
            List<String> frames = BarResManager.getInstance().getVirtualFramePaths(virtual.number, category);
            int index = BarResManager.getInstance().getVirtualIndex(level);
            if (index < frames.size()) {
                BarBitmapHelper.getInstance().loadBitmap(frames.get(index), new BarBitmapHelper.BarLoadBitmapTaskCallBack(image, frames.get(index)) {
                    @Override
                    public void onBitmapLoaded(String path, Bitmap bitmap) {
                        if (bitmap != null) {
                            image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
            // The chosen virtual is framed by a light backdrop.
            image.setBackgroundColor(TextUtils.equals(virtual.number, number) ? 0x66FFFFFF : Color.TRANSPARENT);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!virtual.isUnLock()) {
                        ToastUtils.showToastText(getContext(), virtual.unlocked_msg);
                        return;
                    }
                    number = virtual.number;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClickVirtual(virtual, v);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return virtuals != null ? virtuals.size() : 0;
        }
    };
}
