package com.bralefen.bar.preview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar preview's face tab: a grid of the faces (tab 1 of BarResManager.getTabResources). A tap
 * on a face sends 9812 with its id to the handler, a tap on the selected one 9813 (off). A locked
 * face shows its unlock message; while the tab is closed (wine rate below its unlock level) taps do
 * nothing.
 */
public class BarChooseFaceLayout extends RecyclerView {

    private List<? extends BarConfig.BaseEffect> items = new ArrayList<>();
    private String selectedId;
    private boolean closed;
    private Handler handler;

    public BarChooseFaceLayout(Context context) {
        super(context);
        setLayoutManager(new GridLayoutManager(context, 4));
        setAdapter(adapter);
    }

    /** The tab of BarResManager.getTabResources this layout lists. */
    protected int getTab() {
        return 1;
    }

    protected int getSelectMessage() {
        return 9812;
    }

    protected int getClearMessage() {
        return 9813;
    }

    public void setData(List<? extends BarConfig.BaseEffect> items) {
        this.items = items != null ? items : new ArrayList<BarConfig.BaseEffect>();
        refresh();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        refresh();
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        setAlpha(closed ? 0.5f : 1f);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Reads the tab's list again from the resource manager. */
    public void notifyDataChanged() {
        setData(BarResManager.getInstance().getTabResources(getTab()));
    }

    public void release() {
        handler = null;
    }

    private void onItemClick(BarConfig.BaseEffect item) {
        if (closed || handler == null) {
            return;
        }
        if (item.unlocked != 1) {
            ToastUtils.showToastText(getContext(), item.unlocked_msg);
            return;
        }
        if (TextUtils.equals(item.id, selectedId)) {
            handler.sendEmptyMessage(getClearMessage());
        } else {
            handler.sendMessage(handler.obtainMessage(getSelectMessage(), item.id));
        }
    }

    private final Adapter<ViewHolder> adapter = new Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, DisplayUtils.dip2px(6), 0, DisplayUtils.dip2px(6));
            int size = DisplayUtils.dip2px(50);
            item.addView(new SimpleDraweeView(parent.getContext()), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(parent.getContext());
            name.setTextColor(Color.WHITE);
            name.setTextSize(11);
            item.addView(name);
            return new ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final BarConfig.BaseEffect item = items.get(position);
            LinearLayout view = (LinearLayout) holder.itemView;
            FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) view.getChildAt(0), item.icon);
            ((TextView) view.getChildAt(1)).setText(item.name);
            // The selected item is marked by a light backdrop.
            view.setBackgroundColor(TextUtils.equals(item.id, selectedId) ? 0x66FFFFFF : Color.TRANSPARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };
}
