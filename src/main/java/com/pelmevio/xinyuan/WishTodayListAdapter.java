package com.pelmevio.xinyuan;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.WishTodayListBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's wished gifts with their progress; on someone else's wish an unfinished gift can be given from here.
 */
public class WishTodayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(WishTodayListBean.GiftBean gift);
    }

    private final List<WishTodayListBean.GiftBean> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private String receiverUid;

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

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        int size = DisplayUtils.dpToPx(40f);
        row.addView(new SimpleDraweeView(parent.getContext()), new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.parseColor("#FF151F24"));
        text.setPadding(size / 4, 0, size / 4, 0);
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView give = new TextView(parent.getContext());
        give.setText("去赠送");
        give.setTextColor(Color.parseColor("#FF8F5CF6"));
        row.addView(give);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        final WishTodayListBean.GiftBean gift = data.get(position);
        FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) row.getChildAt(0), gift.gift_image);
        ((TextView) row.getChildAt(1)).setText(gift.gift_name + " " + gift.progress + "/" + gift.number);
        View give = row.getChildAt(2);
        boolean canGive = gift.is_finish == 0 && !TextUtils.equals(receiverUid, UserUtils.getUid());
        give.setVisibility(canGive ? View.VISIBLE : View.GONE);
        give.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(gift);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
