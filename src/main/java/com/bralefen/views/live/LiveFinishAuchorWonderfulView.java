/*
 * Shows a small grid of moment video covers on the live-finish screen, sized from the screen
 * width. bindItems copies the given moments into the shared items list, picks one, two or three
 * columns and a cell size from the number of items, resizes the grid and its header row, and
 * notifies MyAdapter. MyAdapter then reads items and those size fields to build each cell. Tapping
 * a cell opens that moment's video along with the whole list, and tapping the all text opens
 * MomentActivity. Both tap paths read the id stored by setLiveid, so it should be set before the
 * view is shown.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.utils.DensityUtil;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.moment.MomentActivity;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.MyNoScrollListView;
import com.bralefen.views.listview.grid.BaseGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveFinishAuchorWonderfulView extends LinearLayout implements
        View.OnClickListener {

    private TextView allText;

    private TextView tipText;

    private MyNoScrollListView wonderfulGrid;

    private RelativeLayout videoTextLayout;

    /**
     * Shared with MyAdapter. bindItems replaces its contents, and the adapter reads it for the
     * cell count, for each cell's moment and for the list handed to the video player.
     */
    private ArrayList<MomentItemBean> items = null;

    private Context context = null;

    /**
     * Gap between cells, set once in initView as 2dp converted to pixels and handed to the grid
     * through getHorizontalSpacing.
     */
    private int spacing;

    private int columns = 1;

    private int reserved = 0;

    /**
     * gridWidth, itemWidth, itemHeight and halfWidth are computed by bindItems and read by
     * MyAdapter. They stay zero until bindItems runs.
     */
    private int gridWidth = 0;

    private int itemWidth = 0;

    private int itemHeight = 0;

    private int halfWidth = 0;

    private MyAdapter adapter = null;

    private String liveId;

    /**
     * Stores the id passed as the relateid extra to MomentActivity, and to
     * VideoUtil.openMomentVideo when a cell is tapped.
     */
    public void setLiveid(String id) {
        this.liveId = id;
    }

    public LiveFinishAuchorWonderfulView(Context context) {
        super(context);
        initView(context);
    }

    public LiveFinishAuchorWonderfulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(android.R.color.transparent);
        spacing = DensityUtil.dip2px(context, 2.0F);
        this.context = context;

        // Inflates with this view as the attached parent, so the findViewById calls below search
        // the inflated children.
        LayoutInflater.from(context).inflate(
                R.layout.livefinishauchorwonderfulview_layout, this);

        videoTextLayout = (RelativeLayout) findViewById(R.id.live_finish_videotext);
        allText = (TextView) findViewById(R.id.text_all);
        wonderfulGrid = (MyNoScrollListView) findViewById(R.id.gridview_wonderful);
        tipText = (TextView) findViewById(R.id.video_text_tishi);
        allText.setOnClickListener(this);

        items = new ArrayList<MomentItemBean>();
        adapter = new MyAdapter(this.context);
        wonderfulGrid.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_all:
            case R.id.live_finish_videotext:
                // Both ids share this path. MomentActivity is started only when the context is an
                // Activity; with any other context the tap does nothing.
                Intent intent = new Intent(context, MomentActivity.class);
                intent.putExtra("relateid", liveId);
                if (context instanceof Activity) {
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * count is the total number of moments and only decides whether the all link is shown, so it
     * can exceed momentItemBeans.size(). The moments are copied into items, so later changes to
     * the caller's list do not reach the grid.
     */
    public void bindItems(List<MomentItemBean> momentItemBeans, int count) {
        items.clear();
        items.addAll(momentItemBeans);
        DisplayMetrics dm = new DisplayMetrics();
        dm = BaseApplication.getContext().getResources().getDisplayMetrics();
        // The grid width is the screen width minus ImChatUitl.dip2px(context, 110). For example,
        // if that call returns 330 on a 1080-pixel-wide screen, gridWidth is 750 and halfWidth is
        // 375.
        gridWidth = dm.widthPixels
                - ImChatUitl.dip2px(context, 110.0F);
        itemWidth = 0;
        itemHeight = 0;
        halfWidth = gridWidth / 2;
        // One item fills the width at half height, 750 by 375 in the example. Two items split the
        // width minus one gap into squares, and three or more use three square columns with two
        // gaps. With a 6-pixel gap that gives (750-6)/2 = 372 for two items and (750-12)/3 = 246
        // for three. An empty list also takes the three-column branch.
        if (items.size() == 1) {
            columns = 1;
            itemWidth = gridWidth;
            itemHeight = halfWidth;
        } else if (items.size() == 2) {
            columns = 2;
            itemWidth = (gridWidth - ImChatUitl.dip2px(context, 2.0F)) / 2;
            itemHeight = itemWidth;
        } else {
            itemWidth = (gridWidth - ImChatUitl.dip2px(context, 2.0F) * 2) / 3;
            itemHeight = itemWidth;
            columns = 3;
        }
        adapter.notifyDataSetChanged();
        // The grid gets the full grid width and the height of one cell.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wonderfulGrid
                .getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(gridWidth, itemHeight);
        } else {
            params.width = gridWidth;
            params.height = itemHeight;
        }
        wonderfulGrid.setLayoutParams(params);
        // The header row takes the grid width. It gets a fixed 40dp height only when it has no
        // layout params yet.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) videoTextLayout
                .getLayoutParams();
        if (params1 == null) {
            params1 = new LinearLayout.LayoutParams(gridWidth,
                    com.bralefen.utils.DensityUtil.dip2px(BaseApplication.getContext(), 40.0F));
        } else {
            params1.width = gridWidth;
        }
        videoTextLayout.setLayoutParams(params1);
        // More than three moments shows the all link with the total count. Otherwise the link is
        // hidden and the tip text is centered horizontally in its RelativeLayout parent instead.
        if (count > 3) {
            allText.setVisibility(View.VISIBLE);
            allText.setText(StringUtils.getString(R.string.views_unit_count, count));
        } else {
            allText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tipText
                    .getLayoutParams();
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tipText.setLayoutParams(params2);
        }
        // The view becomes visible only after data has been bound.
        setVisibility(View.VISIBLE);
    }

    /**
     * Supplies cells from the enclosing view's items list. It reports the layout values computed
     * by bindItems through BaseGridAdapter's hooks.
     */
    class MyAdapter extends BaseGridAdapter {

        LayoutInflater inflater = null;

        public MyAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGridCount() {
            return items.size();
        }

        @Override
        public Object getGridItem(int position) {
            return this.getMoment(position);
        }

        public MomentItemBean getMoment(int position) {
            return items.get(position);
        }

        @Override
        public View getGridView(final int position, View v,
                                ViewGroup parent) {
            final Holder holder;
            // New cells are inflated at the current item size and keep a Holder in their tag.
            // Recycled cells reuse that Holder and keep the size they were created with.
            if (v == null) {
                v = inflater.inflate(R.layout.grid_item_finish_auchor, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(
                        this.getItemWidth(), this.getItemHeight()));
                holder = new Holder(v);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            final MomentItemBean moment = getMoment(position);
            if (moment != null) {
                String coverUrl = moment.cover;
                // A null or empty cover URL shows the bundled default background instead of
                // loading an image.
                if (TextUtils.isEmpty(coverUrl)) {
                    holder.cover.setImageURI(FrescoImageLoader.getResourceUri(R.drawable.main_def_bg));
                } else {
                    FrescoImageLoader.getInstance().loadImage(holder.cover, coverUrl);
                }
                // The listener passes this moment's videoid together with the whole items list to
                // VideoUtil.openMomentVideo. The play event is logged only when the context is an
                // Activity.
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VideoUtil.openMomentVideo(context, "",
                                liveId, moment.videoid, "", items);
                        if (context instanceof Activity) {
                            EventAgentWrapper.onEvent(context,
                                    "wonderful_cut_play");
                        }
                    }
                });
            }
            // Every cell hides the check mark and shows the video icon, whether or not a moment
            // was found at that position.
            holder.checkedIcon.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.VISIBLE);
            return v;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public int getItemWidth() {
            return itemWidth;
        }

        @Override
        public int getColumnCount() {
            return columns;
        }

        @Override
        public int getContentViewWidth() {
            return gridWidth;
        }

        @Override
        public int getHorizontalSpacing() {
            return spacing;
        }

        @Override
        public int getPaddingLeft() {
            return 0;
        }

        @Override
        public int getPaddingRight() {
            return 0;
        }

        @Override
        public int getVerticalSpacing() {
            return 0;
        }
    }

    /**
     * Caches a cell's cover, video icon and check icon views, so rebinding a recycled cell skips
     * the findViewById lookups.
     */
    class Holder {

        SimpleDraweeView cover;
        ImageView videoIcon;
        ImageView checkedIcon;

        public Holder(View v) {
            cover = (SimpleDraweeView) v
                    .findViewById(R.id.img_finish_auchor);
            checkedIcon = (ImageView) v.findViewById(R.id.img_checked);
            videoIcon = (ImageView) v.findViewById(R.id.img_video_icon);
        }

    }
}
