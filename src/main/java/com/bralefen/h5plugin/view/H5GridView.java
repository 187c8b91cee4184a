/*
 * Shows a horizontally scrolling row of H5 entries, each cell a quarter of the screen wide with an
 * icon and a name. init inflates the layout and gives the RecyclerView a horizontal
 * LinearLayoutManager; setData stores the list, the click listener and the cell width, and only
 * then attaches the adapter. Each bound cell carries its item as the view tag, so the one shared
 * click listener can tell which entry was tapped.
 */
package com.bralefen.h5plugin.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class H5GridView extends LinearLayout {


    private LayoutInflater inflater;

    private RecyclerView gridView;

    /**
     * Replaced by reference in setData; the adapter reads whatever list this field holds at bind
     * time.
     */
    public List<WebAppWatchLiveItemBean> items = new ArrayList<>();

    private LinearLayoutManager layoutManager;

    private RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A null entry skips bind, so that cell keeps what its holder showed before.
            WebAppWatchLiveItemBean item = items.get(position);
            if (item != null) {
                holder.bind(item);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.h5_gridview_item, parent,  false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // itemWidth is computed in setData before the adapter is attached, so cells built
            // through setData get the quarter-screen width.
            params.width = itemWidth;
            view.setLayoutParams(params);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.iconView = (SimpleDraweeView) view.findViewById(R.id.h5_icon);
            viewHolder.textView = (TextView) view.findViewById(R.id.h5_text);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    private View.OnClickListener itemClickListener;

    private int itemWidth;

    public H5GridView(Context context) {
        super(context);
        init(context);
    }

    public H5GridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public H5GridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.h5_gridview, this);
        setOrientation(LinearLayout.VERTICAL);
        gridView = (RecyclerView) findViewById(R.id.h5_grid_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gridView.setLayoutManager(layoutManager);
    }

    public void setData(List<WebAppWatchLiveItemBean> items, OnClickListener onClickListener) {
        // A null list leaves the previous items, listener and adapter in place.
        if (items == null) {
            return;
        }
        this.items = items;
        this.itemClickListener = onClickListener;
        // four items per screen width
        itemWidth = DisplayUtils.getScreenWidth() / 4;
        // Setting the adapter again makes the RecyclerView drop its current cells and bind fresh
        // ones from the new list.
        gridView.setAdapter(adapter);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView iconView;

        public TextView textView;


        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(WebAppWatchLiveItemBean item) {
            textView.setText(item.name);
            iconView.setImageURI(item.icon);
            FrescoImageLoader.getInstance().loadImage(iconView, item.icon);
            // The tag lets the shared click listener read the tapped item from the view it
            // receives.
            itemView.setTag(item);
            itemView.setOnClickListener(itemClickListener);
        }
    }
}
