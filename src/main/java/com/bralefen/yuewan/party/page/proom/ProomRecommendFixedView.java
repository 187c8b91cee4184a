/*
 * Shows one pinned party room as a clickable card. init inflates the layout into this view, sets
 * up a horizontal avatar row that never scrolls, and subscribes a click handler that opens the
 * stored room. setData then fills in the cover, label icon, title, up to five avatars, and a
 * header image pair plus PAG animation picked by lock_position. The click handler reads
 * partyRecomendBean, so clicks do nothing until setData has stored a bean with a non-empty liveid.
 */
package com.bralefen.yuewan.party.page.proom;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.utils.DisplayUtils;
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

public class ProomRecommendFixedView extends FrameLayout {
    private TextView proom_title;
    private ImageView mImageHead;
    private ImageView mImageHeadBg;
    private PAGView mPagView;
    /**
     * Last bean given to setData; a later null call hides the card but leaves this value in place.
     */
    private PartyRecomendBean partyRecomendBean;

    public ProomRecommendFixedView(@NonNull Context context) {
        super(context);
        init();
    }

    public ProomRecommendFixedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProomRecommendFixedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private SimpleDraweeView lockproom;
    private SimpleDraweeView proom_ic;

    private RecyclerView anchor_list;

    private HeaderEasyAdapter<PartyRecomendBean.RecomendUser> adapter;

    /**
     * Called by every constructor, so each inflation path gets the same child views and listeners;
     * the layout is attached to this FrameLayout itself.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.lw, this, true);
        mImageHead = findViewById(R.id.HQ);
        mPagView = findViewById(R.id.HS);
        mImageHeadBg = findViewById(R.id.HR);
        proom_ic = findViewById(R.id.HP);
        lockproom = findViewById(R.id.HX);
        proom_title = findViewById(R.id.IB);
        anchor_list = findViewById(R.id.bO);

        // Horizontal scrolling is disabled so the avatars act as a static row and the list does
        // not take the card's touches.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        anchor_list.setLayoutManager(linearLayoutManager);
        anchor_list.setHasFixedSize(true);
        // Every row uses the same ProomAuchorHolder built with 0 and 0, whatever the view type.
        adapter = new HeaderEasyAdapter<PartyRecomendBean.RecomendUser>(getContext()) {
            @Override
            protected ItemViewHolder getViewHolder(int type) {
                return new ProomAuchorHolder(0, 0);
            }
        };
        anchor_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Items after the first get a negative 5dp left offset so each avatar overlaps the
                // previous one; the first keeps its full position.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = -DisplayUtils.dpToPx(5F);
                }
            }
        });
        anchor_list.setAdapter(adapter);

        // throttleFirst passes the first click and drops any others within the next second, so a
        // double tap opens the room once.
        RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) throws Exception {
                        if (partyRecomendBean != null && !TextUtils.isEmpty(partyRecomendBean.liveid)) {
                            ActivityJumpCenter.jumpWithDefaults(getContext(), partyRecomendBean.liveid, "", "");
                        }
                    }
                });
    }

    public void setData(PartyRecomendBean data) {
        // Null hides the whole card and returns before any child view is touched.
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        partyRecomendBean = data;
        setVisibility(VISIBLE);
        // A missing user list becomes an empty list on the bean itself, so the size check and
        // setItems below never see null.
        if (data.link_in_user == null) {
            data.link_in_user = new ArrayList<PartyRecomendBean.RecomendUser>();
        }
        FrescoImageLoader.getInstance().loadImage(proom_ic, data.cover);
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when a
        // room has no label icon.
        if (TextUtils.isEmpty(data.label_icon)) {
            lockproom.setVisibility(View.INVISIBLE);
        } else {
            lockproom.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(lockproom, data.label_icon);
        }
        proom_title.setText(data.prname);
        List<PartyRecomendBean.RecomendUser> recomendUserList = data.link_in_user;
        // At most five avatars are shown; subList is a view over the bean's list, e.g. eight users
        // yield positions 0 to 4.
        if (recomendUserList.size() > 5) {
            recomendUserList = recomendUserList.subList(0, 5);
        }
        adapter.setItems(recomendUserList);

        PAGFile pagFile = null;
        // Odd lock_position picks the blue images and animation, even picks violet: position 1
        // gives blue, 2 gives violet; a negative odd value yields -1 here and also falls to
        // violet.
        if ((data.lock_position % 2) == 1) {
            mImageHead.setImageResource(R.drawable.nJ);
            mImageHeadBg.setImageResource(R.drawable.nI);
            pagFile = PAGFile.Load(AppEnv.getAppContext().getAssets(), "pag/proom_recomment_blue.pag");
        } else {
            mImageHead.setImageResource(R.drawable.nL);
            mImageHeadBg.setImageResource(R.drawable.nK);
            pagFile = PAGFile.Load(AppEnv.getAppContext().getAssets(), "pag/proom_recomment_violet.pag");
        }
        proom_title.getPaint().setFakeBoldText(true);
        // The running animation is stopped before the new file is set, so each setData call
        // replaces it with the one chosen above.
        if (mPagView != null && pagFile != null) {
            mPagView.stop();
            mPagView.setVisibility(View.VISIBLE);
            mPagView.setRepeatCount(0);
            mPagView.setFile(pagFile);
            mPagView.play();
        }
    }
}
