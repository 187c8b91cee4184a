/*
 * Feeds the rotating room list as an endless loop. For types 1 and 2 with more rooms than visible
 * rows, getItemCount reports Integer.MAX_VALUE, and onBindViewHolder maps each position onto
 * dataList with modulo, so steady scrolling keeps cycling through the same rooms. Each row reuses
 * the fixed card layout, fills in the cover, title, label icon and avatars, picks a blue or violet
 * header by position parity unless the color value forces one, and opens the room on a throttled
 * click. setType and setColorValue only store values; they take effect on the next bind, such as
 * the one setNewData triggers.
 */
package com.bralefen.yuewan.party.page.proom;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.yuewan.party.bean.PartyRecomendBean;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.libpag.PAGFile;
import org.libpag.PAGView;

public class RecommentAdapter extends RecyclerView.Adapter<RecommentAdapter.MyViewHolder> {

    /**
     * Holds the last list passed to setNewData; the caller's list is copied in, not kept.
     */
    private List<PartyRecomendBean> dataList = new ArrayList<>();
    /**
     * 1 or 2 is the number of visible rows the count is sized for; any other value means no rows.
     */
    private int type;
    /**
     * 0 alternates colors by position, 1 forces blue, 2 forces violet.
     */
    private int mColorValue;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the same layout as ProomRecommendFixedView, so the view ids looked up in
        // MyViewHolder match that card.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lw, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Positions wrap onto the data, e.g. with 3 rooms, position 7 binds room 7 % 3 = 1.
        final PartyRecomendBean item = dataList.get(position % dataList.size());
        // As in the fixed card, a null user list is replaced on the bean itself so setItems gets a
        // list.
        if (item.link_in_user == null) {
            item.link_in_user = new ArrayList<PartyRecomendBean.RecomendUser>();
        }
        FrescoImageLoader.getInstance().loadImage(holder.proom_ic, item.cover);

        holder.proom_title.setText(item.prname);

        if (item.link_in_user != null) {
            holder.adapter.setItems(item.link_in_user);
        }

        holder.proom_title.getPaint().setFakeBoldText(true);

        // INVISIBLE keeps the label's space when a room has no icon.
        if (TextUtils.isEmpty(item.label_icon)) {
            holder.lockproom.setVisibility(View.INVISIBLE);
        } else {
            holder.lockproom.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(holder.lockproom, item.label_icon);
        }


        PAGFile pagFile = null;
        // Parity follows the adapter position, not the room index: with 3 rooms, position 0 shows
        // room 0 in blue and position 3 shows room 0 in violet.
        if ((position % 2) == 0) {
            holder.mImageHead.setImageResource(R.drawable.nJ);
            holder.mImageHeadBg.setImageResource(R.drawable.nI);
            pagFile = PAGFile.Load(AppEnv.getAppContext().getAssets(), "pag/proom_recomment_blue.pag");
        } else {
            holder.mImageHead.setImageResource(R.drawable.nL);
            holder.mImageHeadBg.setImageResource(R.drawable.nK);
            pagFile = PAGFile.Load(AppEnv.getAppContext().getAssets(), "pag/proom_recomment_violet.pag");
        }
        // A nonzero color value overrides the parity choice above, so a single-row carousel beside
        // one pinned card uses one color for every room.
        if (mColorValue == 1) {
            holder.mImageHead.setImageResource(R.drawable.nJ);
            holder.mImageHeadBg.setImageResource(R.drawable.nI);
            pagFile = PAGFile.Load(AppEnv.getAppContext().getAssets(), "pag/proom_recomment_blue.pag");
        } else if (mColorValue == 2) {
            holder.mImageHead.setImageResource(R.drawable.nL);
            holder.mImageHeadBg.setImageResource(R.drawable.nK);
            pagFile = PAGFile.Load(AppEnv.getAppContext().getAssets(), "pag/proom_recomment_violet.pag");
        }
        // Stopping before setFile lets a recycled holder drop the previous row's animation and
        // play this row's.
        if (holder.mPagView != null && pagFile != null) {
            holder.mPagView.stop();
            holder.mPagView.setVisibility(View.VISIBLE);
            holder.mPagView.setRepeatCount(0);
            holder.mPagView.setFile(pagFile);
            holder.mPagView.play();
        }
        // Tapping an avatar opens the same room as tapping the row, when liveid is non-empty.
        holder.adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<PartyRecomendBean.RecomendUser>() {
            @Override
            public void onItemClick(int i, PartyRecomendBean.RecomendUser recomendUser) {
                if (!(item == null || TextUtils.isEmpty(item.liveid))) {
                    ActivityJumpCenter.jumpWithDefaults(holder.mItemView.getContext(), item.liveid, "", "");
                }
            }
        });
        // throttleFirst keeps the first click per second on this row and drops the rest.
        RxView.clicks(holder.mItemView).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) throws Exception {
                        if (!(item == null || TextUtils.isEmpty(item.liveid))) {
                            ActivityJumpCenter.jumpWithDefaults(holder.mItemView.getContext(), item.liveid, "", "");
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Worked counts: type 2 with 0, 1 or 2 rooms reports exactly that many, and 3 or more
        // gives Integer.MAX_VALUE; type 1 with fewer than two rooms reports 1, and 2 or more gives
        // Integer.MAX_VALUE; other types report 0.
        int length = dataList.size();
        if (type == 2) {
            if (length == 0 || length == 1 || length == 2) {
                return length;
            }
            return Integer.MAX_VALUE;
        } else if (type == 1) {
            // 至少两个时才可以轮播
            if (length < 2) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    public void setNewData(List<PartyRecomendBean> data) {
        // Null leaves the current data and skips the refresh; otherwise the list is replaced and
        // every row rebound.
        if (data != null) {
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setColorValue(int mColorValue) {
        this.mColorValue = mColorValue;
    }

    /**
     * Holds one row's views and its own avatar adapter, built once per holder and reused across
     * binds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View mItemView;

        private ImageView mImageHead;
        private ImageView mImageHeadBg;
        private PAGView mPagView;
        private SimpleDraweeView proom_ic;
        private TextView proom_title;
        private SimpleDraweeView lockproom;
        private RecyclerView anchor_list;
        private HeaderEasyAdapter<PartyRecomendBean.RecomendUser> adapter;

        private int mAuchorSize;
        private int mAuchorSpace;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
            mPagView = itemView.findViewById(R.id.HS);
            mImageHead = itemView.findViewById(R.id.HQ);
            mImageHeadBg = itemView.findViewById(R.id.HR);
            lockproom = itemView.findViewById(R.id.HX);
            proom_ic = itemView.findViewById(R.id.HP);
            proom_title = itemView.findViewById(R.id.IB);

            anchor_list = itemView.findViewById(R.id.bO);

            // Horizontal avatar row that never scrolls, so it behaves as a static strip inside the
            // vertical list.
            anchor_list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false){
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            });
            anchor_list.setHasFixedSize(true);
            adapter = new HeaderEasyAdapter<PartyRecomendBean.RecomendUser>(itemView.getContext()) {
                @Override
                protected ItemViewHolder getViewHolder(int type) {
                    // Avatar holders get mAuchorSpace and mAuchorSize as they are at the moment
                    // each holder is created.
                    return new ProomAuchorHolder(mAuchorSpace, mAuchorSize);
                }
            };
            anchor_list.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Avatars after the first overlap the previous one by 7dp, slightly more than
                    // the 5dp used in the fixed card.
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.left = -DisplayUtils.dpToPx(7F);
                    }
                }
            });
            anchor_list.setAdapter(adapter);
        }
    }
}
