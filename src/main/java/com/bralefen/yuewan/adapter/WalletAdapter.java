/*
 * Builds the wallet menu as sections: each WalletSateBean becomes a row that holds a nested list
 * of its submenus. Tapping a submenu opens its URL in an in-app web page with sharing turned off.
 * Types 0 and 1 use the same layout; type 0 hides the section title and type 1 shows it with the
 * bean's name.
 */
package com.bralefen.yuewan.adapter;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;
import com.bralefen.utils.JumpUtils;
import com.bralefen.yuewan.bean.WalletSateBean;

import java.util.List;

public class WalletAdapter extends BaseMultiItemQuickAdapter<WalletSateBean, BaseViewHolder> {


    public WalletAdapter() {
        // Starts empty; both item types are mapped to the same row layout, so only the binding
        // code tells them apart.
        super(null);
        addItemType(0, R.layout.gm);
        addItemType(1, R.layout.gm);
    }


    @Override
    protected void convert(BaseViewHolder helper, WalletSateBean item) {
        switch (item.getItemType()) {
            case 0:
                // The title is hidden explicitly because the layout is shared, and a recycled
                // type-1 row would otherwise keep its title.
                helper.setGone(R.id.Au, false);
                RecyclerView recyclerView = helper.getView(R.id.At);
                // A new layout manager and nested adapter are created on every bind, so a recycled
                // row shows only the new item's submenus.
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                WalletItemAdapter adapter = new WalletItemAdapter(item.getSubmenus());
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The tapped submenu is read by position from the nested adapter's own
                        // data, not from the outer item.
                        WalletSateBean.SubmenusBean bean = (WalletSateBean.SubmenusBean) adapter.getData().get(position);
                        JumpUtils.H5Inner.open(bean.getUrl()).setShare(false).launch();
                    }
                });
                break;
            case 1:
                helper.setVisible(R.id.Au,true);
                helper.setText(R.id.Au, item.getName());
                recyclerView = helper.getView(R.id.At);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                adapter = new WalletItemAdapter(item.getSubmenus());
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        WalletSateBean.SubmenusBean bean = (WalletSateBean.SubmenusBean) adapter.getData().get(position);
                        JumpUtils.H5Inner.open(bean.getUrl()).setShare(false).launch();
                    }
                });
                break;
        }
    }


    /**
     * Row adapter for one section's submenus; each row shows only the submenu title, and the URL
     * is used only by the click handlers above.
     */
    private class WalletItemAdapter extends BaseQuickAdapter<WalletSateBean.SubmenusBean, BaseViewHolder> {

        public WalletItemAdapter(@Nullable List<WalletSateBean.SubmenusBean> data) {
            super(R.layout.gn, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WalletSateBean.SubmenusBean item) {
            helper.setText(R.id.Aw, item.getTitle());
        }
    }


}
