package com.bralefen.main.exploretag.manager.easytagdragview.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one grid, in their shown order; a category tag shows its name.
 */
public class DragTipAdapter extends BaseAdapter {
    private final ArrayList<Tip> data = new ArrayList<>();

    public ArrayList<Tip> getData() {
        return data;
    }

    public void setData(List<Tip> tips) {
        data.clear();
        if (tips != null) {
            data.addAll(tips);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Tip getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(36)));
        Tip tip = data.get(position);
        view.setText(tip instanceof TitleCategoryBean ? ((TitleCategoryBean) tip).name : String.valueOf(tip.getId()));
        return view;
    }
}
