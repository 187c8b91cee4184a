/*
 * Shows a list of PropBean entries in a RecyclerView, where each entry's own getItemType picks the
 * row layout and holder. Only image cells can be clicked. A click stores that cell's position as
 * selectedIndex, reports it to the selection and click listeners, and redraws the whole list so
 * that only the selected cell gets the highlighted background. The selection listener also fires
 * whenever the selected cell is bound again, so it can run more than once for a single click.
 * listType decides whether status markers may appear.
 */
package com.pelmevio.pretend;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.imchat.imchatview.SquareLayout;

import java.util.List;

public class PretendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PropBean> items;
    /**
     * -1 means nothing is selected; the value is set from outside or by a click on an image cell.
     */
    private int selectedIndex = -1;
    /**
     * Compared with PretendListFragment.MODE_SHOP; in that mode the status markers stay hidden.
     */
    private int listType;

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores only the reference; nothing is redrawn here.
     */
    public void setItems(List<PropBean> items) {
        this.items = items;
    }

    public List<PropBean> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("zsn", "PretendListAdapter---onCreateViewHolder:");
        RecyclerView.ViewHolder holder = null;
        // view types: 1 title, 2 image, 3 empty
        switch (viewType) {
            case 3:
                holder = new EmptyItemHolder(View.inflate(parent.getContext(), R.layout.gD, null));
                break;
            case 1:
                holder = new TitleItemHolder(View.inflate(parent.getContext(), R.layout.gF, null));
                break;
            case 2:
                holder = new ImageItemHolder(View.inflate(parent.getContext(), R.layout.gE, null));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.i("zsn", "PretendListAdapter---onBindViewHolder:");
        // Uses the same type lookup as holder creation, so the cast below matches the holder built
        // for this row.
        switch (getItemViewType(position)) {
            case 3:
                ((EmptyItemHolder) holder).bind(position);
                break;
            case 1:
                ((TitleItemHolder) holder).bind(position);
                break;
            case 2:
                ((ImageItemHolder) holder).bind(position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items this falls back to the default type; getItemCount is zero in that case, so
        // no row asks for it.
        if (items != null && items.size() > 0) {
            PropBean bean = items.get(position);
            if (bean != null) {
                return bean.getItemType();
            }
        }
        return super.getItemViewType(position);
    }

    private class ImageItemHolder extends RecyclerView.ViewHolder {

        private SquareLayout container;
        private SimpleDraweeView image;
        private TextView titleView;
        private TextView statusView;
        /**
         * Updated on every bind, so a recycled cell's click reports the row it shows now, not the
         * row it was created for.
         */
        private int position;

        public ImageItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    PropBean bean = items.get(selectedIndex);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(selectedIndex, bean);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(selectedIndex, bean);
                    }
                    // A full refresh is needed because the previously highlighted cell must be
                    // bound again to lose its highlight.
                    notifyDataSetChanged();
                }
            });
            container = itemView.findViewById(R.id.Gp);
            image = itemView.findViewById(R.id.rE);
            titleView = itemView.findViewById(R.id.AG);
            statusView = itemView.findViewById(R.id.Gr);
        }

        public void bind(int position) {
            this.position = position;
            PropBean bean = items.get(position);
            boolean choose = selectedIndex == position;
            if (choose) {
                // Runs on each bind of the selected row; for example, a click on row 4 reports
                // index 4 from the click handler and again when notifyDataSetChanged binds row 4
                // again.
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(selectedIndex, bean);
                }
                container.setBackgroundResource(R.drawable.zk);
            } else {
                container.setBackgroundResource(R.drawable.zj);
            }
            if (bean != null) {

                // For example, status 1 in owned mode shows the marker; status 0, or any status in
                // shop mode, hides it.
                if (bean.status != 0 && listType != PretendListFragment.MODE_SHOP) {
                    statusView.setVisibility(View.VISIBLE);
                }else{
                    statusView.setVisibility(View.GONE);
                }

                titleView.setText(bean.title);
                // The tag records which icon the cell last loaded, so binding again with the same
                // list_icon skips a reload; the empty-icon branch stores a fixed marker string
                // instead.
                String tag = (String) image.getTag() ;
                if(TextUtils.isEmpty(bean.list_icon)){
                    FrescoImageLoader.getInstance().loadResourceId(image, R.drawable.gD);
                    image.setTag("2131231119");
                }else if(!TextUtils.equals(bean.list_icon, tag)){
                    Log.i("zsn", "updateView-->:" + bean.list_icon);
                    FrescoImageLoader.getInstance().loadImage(image, bean.list_icon);
                    image.setTag(bean.list_icon);
                }
            }
        }
    }

    private class TitleItemHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TitleItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.SG);
        }

        /**
         * Title rows and empty rows both show the entry's tab_title.
         */
        public void bind(int position) {
            if (items != null) {
                PropBean bean = items.get(position);
                titleView.setText(bean.tab_title);
            }
        }
    }

    private class EmptyItemHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public EmptyItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.SG);
        }

        public void bind(int position) {
            if (items != null) {
                PropBean bean = items.get(position);
                titleView.setText(bean.tab_title);
            }
        }
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index, PropBean bean);
    }

    private OnItemSelectedListener itemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index, PropBean bean);
    }

}
