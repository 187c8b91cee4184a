/*
 * Renders a search result page made of sections, where each SearchResultMultiple carries an item
 * type and its content. Type 1 holds a block of users, and types 2 and 3 hold blocks of rooms.
 * Binding a section builds a nested vertical RecyclerView with a SearchUserAdapter or
 * SearchRoomAdapter over that block's list. The keyword from setKeyWord is copied into each room
 * adapter at bind time, so it has to be set before binding for room clicks to report it. Each
 * section's "more" view is registered as a child click and handled by the base adapter's item
 * child click listener.
 */
package com.bralefen.yuewan.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;
import com.bralefen.yuewan.bean.SearchKeywordResultBean;
import com.bralefen.yuewan.bean.SearchResultMultiple;

public class SearchResultPageAdapter extends BaseMultiItemQuickAdapter<SearchResultMultiple, BaseViewHolder> {
    /**
     * Search keyword handed to every nested SearchRoomAdapter; null until setKeyWord is called.
     */
    String keyword;

    public SearchResultPageAdapter() {
        // Starts with no data; items are supplied later through the base adapter, and each type
        // number is mapped to its own section layout.
        super(null);
        addItemType(1, R.layout.bD);
        addItemType(3, R.layout.bB);
        addItemType(2, R.layout.bC);
    }

    public void setKeyWord(String keyWord) {
        this.keyword = keyWord;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResultMultiple item) {
        switch (item.getItemType()) {
            case 1:

                // getContent has to hold a UserBean for type 1 and a RoomBean for types 2 and 3,
                // or this cast throws ClassCastException.
                SearchKeywordResultBean.UserBean userBean = (SearchKeywordResultBean.UserBean) item.getContent();
                RecyclerView recyclerView = helper.getView(R.id.Mk);
                // A new layout manager and nested adapter are created on every bind, so a recycled
                // section view is rebuilt for the new item's list.
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                SearchUserAdapter searchUserAdapter = new SearchUserAdapter(userBean.getList());
                recyclerView.setAdapter(searchUserAdapter);
                helper.setVisible(R.id.Ml,userBean.isMore());
                helper.addOnClickListener(R.id.Ml);
                break;
            case 3:

                // Types 3 and 2 run the same steps against different view ids in different
                // layouts.
                SearchKeywordResultBean.RoomBean authorRoom = (SearchKeywordResultBean.RoomBean) item.getContent();
                helper.setVisible(R.id.Mh,authorRoom.isMore());
                RecyclerView authorRoomRecyclerView = helper.getView(R.id.Mg);
                authorRoomRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                SearchRoomAdapter authorRoomAdapter = new SearchRoomAdapter(authorRoom.getList());
                authorRoomRecyclerView.setAdapter(authorRoomAdapter);
                authorRoomAdapter.setKeyWord(keyword);
                helper.setVisible(R.id.Mh, authorRoom.isMore());
                helper.addOnClickListener(R.id.Mh);
                break;
            case 2:

                SearchKeywordResultBean.RoomBean roomBean = (SearchKeywordResultBean.RoomBean) item.getContent();
                helper.setVisible(R.id.Mj,roomBean.isMore());
                RecyclerView roomRecyclerView = helper.getView(R.id.Mi);
                roomRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                SearchRoomAdapter searchRoomAdapter = new SearchRoomAdapter(roomBean.getList());
                roomRecyclerView.setAdapter(searchRoomAdapter);
                searchRoomAdapter.setKeyWord(keyword);
                helper.setVisible(R.id.Mj, roomBean.isMore());
                helper.addOnClickListener(R.id.Mj);
                break;

        }
    }
}
