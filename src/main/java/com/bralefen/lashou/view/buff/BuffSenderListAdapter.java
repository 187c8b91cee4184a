/*
 * Feeds a RecyclerView whose position 0 is a header and whose other positions are sender entries.
 * HeaderDelegate claims position 0 and CommonItemDelegate every other position. Creation, view
 * type and binding are each routed through the delegate list. setListBean puts a null at index 0,
 * so list indexes equal adapter positions. The last methods let holders reach the owning dialog.
 */
package com.bralefen.lashou.view.buff;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class BuffSenderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int TYPE_HEADER = 0x21A;
    private static final int TYPE_COMMON_ITEM = 0xA3;

    private final List<AdapterDelegate<? extends RecyclerView.ViewHolder>> delegates = new ArrayList<>();
    private BuffSenderListBean listBean;
    private BuffGiftTimer timer;

    {
        delegates.add(new HeaderDelegate(TYPE_HEADER));
        delegates.add(new CommonItemDelegate(TYPE_COMMON_ITEM));
    }

    private final BuffGiftSenderListDialog dialog;

    BuffSenderListAdapter(BuffGiftSenderListDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (AdapterDelegate<? extends RecyclerView.ViewHolder> delegate : delegates) {
            if (delegate.matchesViewType(viewType)) {
                // Holders get the timer when they are created, so holders built before setTimer
                // receive null.
                return delegate.createViewHolder(parent, viewType, this,timer);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemCount();
        for (AdapterDelegate<? extends RecyclerView.ViewHolder> delegate : delegates) {
            // The two delegates claim disjoint positions (0 and not 0), so exactly one of them
            // binds each holder.
            if (delegate.isSupported(position)) {
                delegate.bindViewHolder(holder, listBean, position, timer);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        for (AdapterDelegate<? extends RecyclerView.ViewHolder> delegate : delegates) {
            if (delegate.isSupported(position)) {
                return delegate.getViewType();
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getItemCount() {
        // The count includes the header placeholder, so a single sender gives 2.
        if (listBean == null || listBean.list == null) {
            return 0;
        }
        return listBean.list.size();
    }


    /**
     * Out-of-range positions are ignored. Otherwise the entry is dropped from the shared list and
     * the whole range is refreshed.
     */
    void removeItem(int position){
        if (position>=getItemCount()||position<0){
            return;
        }
        notifyItemRemoved(position);
        listBean.list.remove(position);
        notifyItemRangeChanged(0,getItemCount());
        notifyDataSetChanged();
    }

    void notifyDialogItem(int position){
        dialog.refreshPosition(position);
    }


    /**
     * Null or empty input is ignored and the current data is kept. The list passed in is changed
     * in place.
     */
    void setListBean(BuffSenderListBean listBean){
        if (listBean==null||listBean.list==null||listBean.list.isEmpty()){
            return;
        }
        if (this.listBean!=null){
            List<BuffSenderBean> l = this.listBean.list;
            // The old list's index 1 is its first sender, because its index 0 is the header null.
            // Example: with old [null, A] and new [B], where A and B differ in both begin and end
            // time, the result is [null, A, B].
            if (l!=null&&l.size()>=2){
                BuffSenderBean firstBean = l.get(1);
                BuffSenderBean bean = listBean.list.get(0);
                //新数据首项与旧数据首项的时间都不同时，把旧首项保留在最前
                if (firstBean.begintime!=bean.begintime&&firstBean.endtime!=bean.endtime){
                    listBean.list.add(0,firstBean);
                }
            }
        }

        this.listBean = listBean;
        //为头布局提供空数据
        this.listBean.list.add(0,null);
        notifyDataSetChanged();
    }

    public void setTimer(BuffGiftTimer timer) {
        this.timer = timer;
    }

    void dismissDialog(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    long getLeftTime() {
        return dialog.getRemainMillis();
    }

    long getEndTime(){
        return dialog.getEndMillis();
    }

    void startCountdown(long endTime) {
        dialog.updateTimer(endTime,true);
    }
}
