/*
 * Builds a list header holding a grid of singers. setSingers replaces the list, sizes the grid to
 * one or two rows of square cells one sixth of the screen wide, then refreshes the grid adapter.
 * Tapping a cell forwards that SingerBean, its position and the constant 1 to
 * FragmentListener.onSingerClicked. The grid adapter reads the outer singers list directly, so
 * data and display always share one list.
 */
package com.bralefen.music.chooseasong.singer;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.listener.FragmentListener;

import java.util.ArrayList;

public class SingerFragmentHeadView implements View.OnClickListener {
    private View rootView;

    /**
     * @return the rootView
     */
    public View getRootView() {
        return rootView;
    }

    private Context context;
    private FragmentListener listener = null;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;
    private LinearLayout leftLayout;
    private LinearLayout centerLayout;
    private LinearLayout rightLayout;
    private GridView gridView;
    private GridviewAdapter adapter;
    private ArrayList<SingerBean> singers = new ArrayList<SingerBean>();

    /**
     * @param listener the listener to set
     */
    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public SingerFragmentHeadView(Context context) {
        this.context = context;
        initView(context);
    }
    private void initView(Context context) {
        rootView = LinearLayout.inflate(context, R.layout.singerfragmentheadview_layout, null);
        gridView = (GridView) rootView.findViewById(R.id.singer_headview_gridview);
        adapter = new GridviewAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (listener != null) {
                    // The position indexes singers directly because GridviewAdapter is backed by
                    // the same list.
                    listener.onSingerClicked(singers.get(position), position, 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    /**
     * @param list the singers to set
     */
    public void setSingers(ArrayList<SingerBean> list) {
        // A null or empty input is ignored and the previous singers stay.
        if (list == null || list.size() == 0)
            return;
        if (singers == null)
            singers = new ArrayList<SingerBean>();
        if (singers.size() > 0)
            singers.clear();
        singers.clear();
        singers.addAll(list);
        // The height is set before notifyDataSetChanged, so the grid is laid out at its new size
        // when the cells redraw.
        updateGridHeight(singers.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * The count is capped at 8. Up to four singers get one row's height, and more get two rows.
     * For example, on a 1080px-wide screen the width is 180. With n=3 the height is 180 + dp(40).
     * With n=10, num is 8 and the height is (180 + dp(43)) * 2.
     */
    private void updateGridHeight(int n) {
        int num = n > 8 ? 8 : n;
        DisplayMetrics dm = new DisplayMetrics();
        int width = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels / 6;
        // The cast requires the grid's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        if (num <= 4) {
            params.height = width + ImChatUitl.dpToPx(BaseApplication.getContext(), 40.0F);
        } else {
            params.height = (width + ImChatUitl.dpToPx(BaseApplication.getContext(), 43.0F)) * 2;
        }
        gridView.setLayoutParams(params);
    }

    class GridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return singers == null ? 0 : singers.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private SGridHolder holder;

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new SGridHolder();
                convertView = LinearLayout.inflate(context, R.layout.singerfragment_headview_grid_item, null);
                holder.container = (LinearLayout) convertView.findViewById(R.id.singer_linear_singer);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.singer_image);
                holder.name = (TextView) convertView.findViewById(R.id.singer_textname);
                // The image is sized only when the cell is first inflated, and recycled cells keep
                // that size.
                setItemSize(holder.image, 6);
                convertView.setTag(holder);
            } else {
                holder = (SGridHolder) convertView.getTag();
            }
            SingerBean bean = singers.get(pos);
            if (bean != null) {
                FrescoImageLoader.getInstance().loadImage(holder.image, bean.icon);
                // A null or empty name is shown as "", so a recycled cell does not keep the
                // previous singer's name.
                if (TextUtils.isEmpty(bean.name)) {
                    holder.name.setText("");
                } else {
                    holder.name.setText(bean.name);
                }
            }
            return convertView;
        }

        /**
         * Makes the view a square whose side is the screen width divided by count. For example,
         * 1080 / 6 gives a 180 by 180 square.
         */
        private void setItemSize(View view, int count) {
            if (view == null)
                return;
            DisplayMetrics dm = new DisplayMetrics();
            int width = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels / count;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = width;
            view.setLayoutParams(params);
        }
    }

    public static class SGridHolder {
        public SimpleDraweeView image;
        public TextView name;
        public LinearLayout container;
    }
}
