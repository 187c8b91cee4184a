/*
 * Binds singers to rows that show a section label and a name, and forwards taps on a name to a
 * FragmentListener. setSingers copies the data into the adapter's own list and redraws. getView
 * reuses row views, keeping both a holder and one click listener as tags on each row. A recycled
 * row therefore only needs its position updated.
 */
package com.bralefen.music.chooseasong.singer.singerlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.listener.FragmentListener;

import java.util.ArrayList;

public class SingerListAdapter extends BaseAdapter {

    private Context context;
    private SingerListHolder holder;

    private SingerListAdapterOnclickListener clickListener;

    private ArrayList<SingerBean> singers = new ArrayList();
    private FragmentListener fragmentListener = null;

    public void setFragmentListener(FragmentListener activityListener) {
        this.fragmentListener = activityListener;
    }

    public SingerListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input is ignored, so the rows already shown stay. Otherwise the contents are
     * copied into the adapter's own list, so adding or removing items in the caller's list does
     * not change the rows until the next call.
     */
    public void setSingers(ArrayList<SingerBean> singers) {
        if (singers == null || singers.size() == 0)
            return;

        if (this.singers == null)
            this.singers = new ArrayList();
        this.singers.clear();
        this.singers.addAll(singers);
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return singers == null ? 0 : singers.size();
    }

    /**
     * Returns the position itself, not the SingerBean at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View realConvertView;
        if (convertView == null) {
            holder = new SingerListHolder();
            realConvertView = LinearLayout.inflate(context, R.layout.singerlistfragment_listview_item, null);
            holder.categoryView = (TextView) realConvertView.findViewById(R.id.singerlist_listview_item_text_catetory);
            holder.nameView = (TextView) realConvertView.findViewById(R.id.singerlist_listview_item_text_s);
            clickListener = new SingerListAdapterOnclickListener();

            realConvertView.setTag(holder);
            // The listener is stored under the name view's id as the tag key, apart from the
            // holder tag, so it travels with the row when the row is recycled.
            realConvertView.setTag(R.id.singerlist_listview_item_text_s, clickListener);
        } else {
            realConvertView = convertView;
            holder = (SingerListHolder) realConvertView.getTag();
            clickListener = (SingerListAdapterOnclickListener) realConvertView.getTag(R.id.singerlist_listview_item_text_s);
        }

        if(clickListener != null){
            // The position is reset on every bind, because a recycled row's listener still holds
            // the position of the row it last showed.
            clickListener.setPosition(position);
            holder.nameView.setOnClickListener(clickListener);
        }

        SingerBean singerBean = singers.get(position);
        // Only rows marked as section headers show the label. The text is set on every row, so a
        // hidden label already holds the right initial when it is made visible.
        if (singerBean.isShowPY) {
            holder.categoryView.setVisibility(View.VISIBLE);
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }
        holder.categoryView.setText(singerBean.initial);
        holder.nameView.setText(singerBean.name);

        return realConvertView;
    }

    /**
     * Each row view gets one instance. onClick acts only on the name view and only when a fragment
     * listener is set. It passes the singer at the stored position in the adapter's current list,
     * together with that position and the value 2.
     */
    public class SingerListAdapterOnclickListener implements View.OnClickListener{

        private int  position = 0;
        public void  setPosition(int pos){
            this.position = pos;
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.singerlist_listview_item_text_s:
                    if (fragmentListener != null)
                        fragmentListener.onSingerClicked(SingerListAdapter.this.singers.get(position), position, 2);
                    break;
            }
        }
    }

    public static class SingerListHolder {
        public TextView categoryView;
        public TextView nameView;
    }
}
