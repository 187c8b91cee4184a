/*
 * Turns pages of InfoList rounds into one flat list in which each round's header row is followed
 * by its LotteryUser winner rows. onHeadData replaces the list and onFootData appends to it. In
 * both cases a round that has winners starts out expanded. Tapping a header inserts or removes
 * that round's winners directly after it, and the round's expand flag records the current state.
 * The raw items list holds both types, so getDataViewType and bindDataViewHolder depend on
 * instanceof checks and casts that agree with each other.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.focuslottery.bean.InfoList;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class LotteryPastWinnerAdapter extends RecyclerListViewWrapper.RefreshAdapter {

    private Context context2;
    /**
     * Both values are final ints set to literal constants, which lets them serve as case labels in
     * the switch in bindDataViewHolder.
     */
    public final int titleType = 10001;
    public final int contentType = 10002;

    /**
     * Holds InfoList headers and LotteryUser rows interleaved in display order.
     */
    private List items = new ArrayList();

    public ItemBtnListener itemListener;

    interface ItemBtnListener{
        void onItemClick(LotteryUser user);
    }

    @Override
    public void onHeadData(Object data) {
        // The data is cast to List<InfoList>; each InfoList carries its winners in its win field.
        replaceItems((List<InfoList>) data);
    }

    @Override
    public void onFootData(Object data) {
        appendItems((List<InfoList>) data);
    }


    public LotteryPastWinnerAdapter(AdapterLoadingView.Listener listener, Context context, ItemBtnListener itemListener){
        super(listener,context);
        this.context2 = context;
        this.itemListener = itemListener;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getDataViewType(int position) {
        // For example, items [round A, user1, user2, round B] produce the types title, content,
        // content, title.
        if (items.get(position) instanceof InfoList){
            return titleType;
        }else{
            return contentType;
        }
    }


    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout itemView = null;
        if (viewType == titleType){
            itemView = new LotteryPastWinnerTitleItem(context2);
        }else{
            // Winner rows receive the item listener so their message button can report the bound
            // user.
            itemView = new LotteryPastWinnerContentItem(context2,itemListener);
        }
        return new FeedViewHolder(itemView);
    }

    /**
     * Rebuilds the list from scratch. Each round is added, then its winners if it has any, and the
     * round is marked expanded. A round with no winners is added alone and its expand flag is left
     * unchanged. A full data-set change is then notified.
     */
    protected void replaceItems(List<InfoList> _items) {
        items.clear();
        for (InfoList item : _items){
            items.add(item);
            List<LotteryUser> users = getWinners(item);
            if (users != null){
                items.addAll(users);
                item.expand = true;
            }
        }
        notifyDataSetChanged();
    }

    protected void appendItems(List<InfoList> _items) {
        // The size is taken before any rows are added, so the inserted range starts at the old
        // end. For example, with 4 rows, appending one round with 2 winners notifies an insert at
        // position 4 with a count of 3.
        int oldSize = getDataCount();
        if (_items == null || _items.size() == 0) {
            return;
        }
        for (InfoList item : _items){
            items.add(item);
            List<LotteryUser> users = getWinners(item);
            if (users != null){
                items.addAll(users);
                item.expand = true;
            }
        }
        notifyItemRangeInserted(oldSize, getDataCount() - oldSize);
    }

    /**
     * Returns null for a null round and for a missing or empty win list, so callers need only one
     * null check.
     */
    private List<LotteryUser> getWinners(InfoList infoList){
        if (infoList == null || infoList.win == null || infoList.win.size() <= 0){
            return null;
        }
        return infoList.win;
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        int type = getItemViewType(position);
        final View itemView = holder.itemView;
        switch (type){
            case titleType:
                final LotteryPastWinnerTitleItem  titleItem = (LotteryPastWinnerTitleItem)itemView;
                titleItem.bind((InfoList) items.get(position), new LotteryPastWinnerTitleItem.LotteryPastWinnerItemClickListener() {
                    @Override
                    public void onTitleClick() {
                        // The round is read from the view at click time instead of using the bound
                        // position, because positions move as other rounds expand or collapse.
                        InfoList info = titleItem.getInfoList();
                        // 点击标题展开或收起该期的中奖者
                        if (info != null && info.win != null && info.win.size() > 0){
                            // The header's current position is looked up with indexOf, and the
                            // winners belong right after it. For example, a header at 3 with 2
                            // winners inserts at 4 with a count of 2.
                            int ind = items.indexOf(info);
                            if (!info.expand){
                                info.expand = !info.expand;
                                items.addAll(ind + 1, info.win);
                                notifyItemRangeInserted(ind + 1, info.win.size());
                            }else{
                                info.expand = !info.expand;
                                // removeAll drops every entry equal to one of this round's
                                // winners. The notified range, starting at ind + 1, covers the
                                // rows they occupied under the header.
                                items.removeAll(info.win);
                                notifyItemRangeRemoved(ind + 1, info.win.size());
                            }
                        }
                    }
                });
                break;
            case contentType:
                LotteryPastWinnerContentItem contentItem = (LotteryPastWinnerContentItem)itemView;
                contentItem.bindUser((LotteryUser) items.get(position));
                break;
        }
    }
}
