/*
 * Abstract data source for the card stack: it reports how many items exist, creates and binds a
 * holder per item, and tells registered observers when the data changes. obtainHolder is the
 * creation path: create, bind, then tag the item view with its adapter index so getItemPosition
 * can read it back. DraftingView registers its observer on this class and reacts to
 * notifyDataSetChanged by refilling its stack.
 */
package com.bralefen.draft;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;

public abstract class DraftingBaseAdapter<VH extends DraftingBaseAdapter.ViewHolder> {

    /**
     * Reports zero items and returns null from createHolder, so obtainHolder on it would throw. It
     * serves only as a zero-count default.
     */
    public static DraftingBaseAdapter<?> EMPTY = new DraftingBaseAdapter<ViewHolder>() {

        @Override
        public int getItemCount() {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public ViewHolder createHolder(ViewGroup parent, int position) {
            return null;
        }

        @Override
        public void bindHolder(ViewHolder holder, int position) {

        }
    };

    private final DataSetObservable observable = new DataSetObservable();


    public abstract int getItemCount();


    /**
     * Throws if createHolder returns null, and binds before tagging, so bindHolder cannot read the
     * position tag of a freshly created view.
     */
    public VH obtainHolder(ViewGroup parent, int position){
        VH holder = createHolder(parent, position);
        if (holder == null) {
            throw new IllegalArgumentException("onCreateViewHolder() -> viewHolder is null");
        }
        bindHolder(holder, position);
        ViewHolder.setItemPosition(holder.itemView, position);
        return holder;
    }


    /**
     * Every item reports type 0 unless a subclass overrides this.
     */
    public int getItemViewType(int position) {
        return 0;
    }


    public abstract VH createHolder(ViewGroup parent, int position);


    public abstract  void bindHolder(VH holder, int position);

    public abstract static class ViewHolder {
        public final View itemView;


        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public static void setItemPosition(View view, int position) {
            // The position is kept in a keyed view tag, so it does not clash with any other tag
            // set on the same view.
            view.setTag(R.id.sl_item_pos, position);
        }

        public static int getItemPosition(View view) {
            // Unboxing the tag throws if the view was never tagged through setItemPosition.
            return (int)view.getTag(R.id.sl_item_pos);
        }

    }

    public final void notifyDataSetChanged() {
        // DataSetObservable calls onChanged on every registered observer. In DraftingView that
        // recomputes the visible count and tops up the stack.
        observable.notifyChanged();
    }

    public final void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

}
