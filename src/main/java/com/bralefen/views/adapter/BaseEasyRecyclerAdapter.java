/*
 * Base RecyclerView adapter that hands each row to an ItemViewHolder from the subclass, wrapped in
 * RecyclerViewHolder. Creation inflates the holder's layout and lets it set up listeners once.
 * Each bind builds a PositionInfo for the row (first, last, selected, edit mode, extras, total
 * count) and passes it, with the item and the first payload if any, to onSetValues. Adapter-wide
 * state (edit mode, selected position and two extras) is read on every bind, and the setters that
 * notify make the affected rows rebind. Subclasses supply getItem and the counts, and can shift
 * positions by overriding innerGetHeaderCount.
 */
package com.bralefen.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.LivingLog;

import java.util.List;

public abstract class BaseEasyRecyclerAdapter<T> extends RecyclerView.Adapter<BaseEasyRecyclerAdapter.RecyclerViewHolder> {
    private static  String TAG=BaseEasyRecyclerAdapter.class.getSimpleName();
    protected LayoutInflater mInflater;
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;
    /**
     * Extras copied into every PositionInfo on bind; they default to 0 and an empty string.
     */
    private int mIntExtra;
    private String mStringExtra="";
    /**
     * Number of leading positions with no item behind them; a position minus this value indexes
     * the real items. Zero here.
     */
    protected int innerGetHeaderCount() {
        return 0;
    }

    /**
     * Adapts an ItemViewHolder to RecyclerView by using its view as the item view.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder itemViewHolder;

        public RecyclerViewHolder(ItemViewHolder itemViewHolder) {
            super(itemViewHolder.getView());
            this.itemViewHolder = itemViewHolder;
        }
    }

    /**
     * Called once per created holder with its view type; the layout id it reports is inflated
     * next.
     */
    protected abstract ItemViewHolder getViewHolder(int viewType);

    private boolean isInEditMode;
    /**
     * Raw adapter position of the selected row, header offset included, or -1 when nothing is
     * selected.
     */
    private int selectedItem = -1;
    /**
     * Handed to each holder when it is created, so setting it later affects only holders created
     * afterwards.
     */
    private Object mListener;

    public void setListener(Object mListener) {
        this.mListener = mListener;
    }

    public BaseEasyRecyclerAdapter(Context context){
        init(context);
    }

    public BaseEasyRecyclerAdapter(Context context, Object listener) {
        init(context);
        this.mListener = listener;
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static abstract class InnerOnItemClickListener<T> implements View.OnClickListener {

        private int position;
        T data;

        public int getPosition() {
            return position;
        }

        public InnerOnItemClickListener(int position, T data) {
            this.position = position;
            this.data = data;
        }

        public T getExtra() {
            return data;
        }
    }

    private static abstract class InnerOnLongClickListener<T> implements View.OnLongClickListener {

        private int position;
        T data;

        public int getPosition() {
            return position;
        }

        public InnerOnLongClickListener(int position, T data) {
            this.position = position;
            this.data = data;
        }

        public T getExtra() {
            return data;
        }
    }

    /**
     * The view is bound before setListener, onSetListeners and onCreate run, so those calls see
     * the inflated view. This runs once per holder, unlike onSetValues.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = getViewHolder(viewType);
        View view = mInflater.inflate(viewHolder.getLayoutId(), parent, false);
        viewHolder.bindView(view);
        viewHolder.setListener(mListener);
        viewHolder.onSetListeners();
        viewHolder.onCreate(viewType);
        return new RecyclerViewHolder(viewHolder);
    }

    /**
     * Only the first payload is used and any others are ignored; an empty list means a full rebind
     * with a null payload.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && payloads.size() > 0) {
            Object payload = payloads.get(0);
            excuteRefreshHolder(holder, position,payload);
        } else {
            excuteRefreshHolder(holder, position,null);
        }
    }

    private void excuteRefreshHolder(RecyclerViewHolder holder, final int position,Object payload) {
        T item = getItem(position);
        ItemViewHolder itemViewHolder = holder.itemViewHolder;
        // The second argument is true at the first item after the headers, and the third at the
        // last real item. With 2 headers and 5 items, position 2 is first and position 6 is last
        // (6 - 2 == 4).
        final PositionInfo info = new PositionInfo(position, position == innerGetHeaderCount(),
                position - innerGetHeaderCount() == getRealItemCount() - 1);
        if (position == selectedItem) {
            info.setSelected(true);
        } else {
            info.setSelected(false);
        }
        info.size = getRealItemCount();
        info.isEditMode = isInEditMode;
        info.setExtra(mIntExtra);
        info.setStringExtra(mStringExtra);
        itemViewHolder.setItem(item);
        // Exceptions from the subclass's binding are logged rather than rethrown, so one bad row
        // does not stop the bind, and the listeners below are still attached.
        try {
            itemViewHolder.onSetValues(item, info,payload);
        } catch (Exception e) {
            LivingLog.log(TAG,"recyclerview bind holder error!",e);
        }
        // A new listener carrying this bind's position and item replaces the previous one on the
        // view; the view's tag is set to the raw position.
        if (onItemClickListener != null) {
            itemViewHolder.getView().setTag(position);
            itemViewHolder.getView().setOnClickListener(new InnerOnItemClickListener<T>(position, item) {
                @Override
                public void onClick(View v2) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getPosition(), getExtra());
                    }
                }
            });
        }
        if (onItemLongClickListener != null) {
            itemViewHolder.getView().setTag(position);
            itemViewHolder.getView().setOnLongClickListener(new InnerOnLongClickListener<T>(position, item) {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(getPosition(), getExtra());
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder,final int position) {
        excuteRefreshHolder(holder, position,null);
    }

    @Override
    public void onViewRecycled(RecyclerViewHolder holder) {
        if (holder.itemViewHolder != null) {
            holder.itemViewHolder.onDestroy();
        }
    }

    /**
     * Notifies only on a real change, which rebinds every row with the new edit mode.
     */
    public void setEditMode(boolean editMode) {
        if (isInEditMode != editMode) {
            isInEditMode = editMode;
            notifyDataSetChanged();
        }
    }

    public void setStringExtra(String extra){
        mStringExtra=extra;
        notifyDataSetChanged();
    }
    /**
     * Like setIntExtraOnly, this updates the value without notifying, so bound rows keep the old
     * extra until they are next rebound.
     */
    public void setStringExtraOnly(String extra){
        mStringExtra=extra;
    }
    public void setIntExtra(int extra) {
        mIntExtra = extra;
        notifyDataSetChanged();
    }
    public void setIntExtraOnly(int extra) {
        mIntExtra = extra;
    }
    public boolean getEditMode(){
        return isInEditMode;
    }
    /**
     * Refreshes the old and new rows, each only when it falls inside the real items after the
     * header offset, so -1 or out-of-range positions notify nothing. With no headers and 3 items,
     * moving from -1 to 1 notifies only position 1.
     */
    public void setSelectedItem(int selectedItem) {
        if (this.selectedItem != selectedItem) {
            int oldSelectedItem = this.selectedItem;
            this.selectedItem = selectedItem;
            if (oldSelectedItem - innerGetHeaderCount() >= 0 && oldSelectedItem - innerGetHeaderCount() < getRealItemCount()) {
                notifyItemChanged(oldSelectedItem);
            }
            if (this.selectedItem - innerGetHeaderCount() >= 0 && this.selectedItem - innerGetHeaderCount() < getRealItemCount()) {
                notifyItemChanged(this.selectedItem);
            }
        }
    }
	
    /**
     * Same bounds checks as the one-argument version, but it passes payload, which the
     * payload-aware onBindViewHolder hands on to onSetValues.
     */
    public void setSelectedItem(int selectedItem, Object payload) {
        if (this.selectedItem != selectedItem) {
            if (this.selectedItem - innerGetHeaderCount() >= 0 && this.selectedItem - innerGetHeaderCount() < getRealItemCount()) {
                notifyItemChanged(this.selectedItem,payload);
            }
            this.selectedItem = selectedItem;
            if (this.selectedItem - innerGetHeaderCount() >= 0 && this.selectedItem - innerGetHeaderCount() < getRealItemCount()) {
                notifyItemChanged(this.selectedItem,payload);
            }
        }
    }
	
    /**
     * Sets the selection without any refresh; rows show the change only when they are next bound.
     */
    public void setSelectedItemOnly(int selectedItem) {
		this.selectedItem = selectedItem;
    }
	
    /**
     * Passes the raw selected position, header offset included, straight to getItem.
     */
    public T getSelectedItem() {
        return getItem(selectedItem);
    }
	
    public int getSelectedItemIndex(){
        return selectedItem;
    }

    public abstract T getItem(int pos);

    public interface OnItemClickListener<W> {
        public void onItemClick(int pos, W extra);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemLongClickListener<W> {
        public void onItemLongClick(int pos, W extra);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Defaults to zero. First/last detection, the count in PositionInfo and the selection bounds
     * all depend on subclasses overriding it.
     */
    public int getRealItemCount() {
        return 0;
    }

}
