/*
 * Base adapter for the tag layout. Subclasses create a holder for each position and report its
 * width. The layout asks for a holder per position, places it by that width, and rebuilds when
 * notified. Change notification goes through a DataSetObservable that the layout subscribes to.
 * The separate DataObserverListener lets an adapter report user edits to whatever host sets it.
 */
package com.bralefen.p2pvideo.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;

public abstract class TagLayoutBaseAdapter<VH extends TagLayoutBaseAdapter.ViewHolder> {


    private final DataSetObservable observable = new DataSetObservable();

    protected DataObserverListener listener = null;

    public void setListener(DataObserverListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the holder, binds it and tags its view with the position in one call, so any holder
     * returned here is already bound. The position is also passed as the viewType argument. A null
     * holder throws IllegalArgumentException.
     */
    public VH createViewHolder(ViewGroup parent, int position) {
        VH result = onCreateViewHolder2(parent, position);

        if (result == null) {
            throw new IllegalArgumentException("onCreateViewHolder() -> viewHolder is null");
        }
        onBindViewHolder(result, position);
        ViewHolder.setPosition(result.itemView, position);
        return result;
    }

    abstract public VH onCreateViewHolder2(ViewGroup parent, int viewType);

    abstract public  void onBindViewHolder(VH holder, int position);


    public abstract float getItemWidth(VH holder, int position);

    public int getItemViewType(int position) {
        return 0;
    }

    abstract  public int getItemCount();


    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Reports zero items, so a layout using it never calls createViewHolder, which would throw on
     * the null holder this returns.
     */
    public static TagLayoutBaseAdapter<?> EMPTY = new TagLayoutBaseAdapter<ViewHolder>() {

        @Override
        public float getItemWidth(ViewHolder holder, int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return 0;
        }

        @Override
        public ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }
    };

    /**
     * 重放TagView，把它作为一个ListView的Item来使用
     */
    public abstract static class ViewHolder {

        public View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }


        public static void setPosition(View v, int position) {
            v.setTag(R.id.sl_item_pos, position);
        }

        /**
         * Unboxing the tag throws NullPointerException for a view that never went through
         * setPosition.
         */
        public static int getPosition(View v) {
            return ((Integer) v.getTag(R.id.sl_item_pos)).intValue();
        }

    }

    public interface DataObserverListener {

        public void onDataChanged();
    }

}
