/*
 * Base holder for a banner that pages horizontally, with a dot indicator and a live-state badge.
 * onCreate builds a horizontal LinearLayoutManager and a snap helper, and the snap helper's page
 * callback feeds onPageSelectInner. That method stores the adapter position and passes the index
 * from getRealPosition on to the dots and the page listener. A scroll listener calls start when
 * the list settles and stop while it moves; stop pauses refreshTimer if one is set.
 * setBannerContent rebuilds the dots, one per item.
 */
package com.bralefen.yuewan.user.banner;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.main.media.MyPageSnapHelper;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.player.RefreshTimer;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;

import java.util.List;

public abstract class UserBaseBanner<T> extends ItemViewHolder<T> {

    public RecyclerView bannerContent;
    public SimpleDraweeView borderView;
    public ImageView bordeBgView;
    protected LinearLayoutManager layoutManager;
    private ViewGroup mDotLayout;
    private RefreshTimer refreshTimer;
    protected MyPageSnapHelper snapHelper;
    private UserBannerListener mOnPageChangeListener;
    private LinearLayout mLivingState;
    private LottieAnimationView user_live_state;
    private TextView user_fans_info;
    /**
     * Last adapter position passed to onPageSelectInner; -1 before any page is selected.
     */
    protected int currentStatePos = -1;

    protected void onPageSelectEvent(int position) {
        // position is the real index, matching the dot children created one per item.
        toggleCheckItem(position);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(UserBannerListener userBannerListener) {
        this.mOnPageChangeListener = userBannerListener;
    }

    @Override
    public void onCreate(int viewId) {
        mLivingState = getView().findViewById(R.id.qN);
        borderView = getView().findViewById(R.id.et);
        bordeBgView = getView().findViewById(R.id.eu);
        bannerContent = getView().findViewById(R.id.dQ);
        user_fans_info = getView().findViewById(R.id.VX);
        user_live_state = getView().findViewById(R.id.Wr);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        bannerContent.setLayoutManager(layoutManager);
        // The RecyclerView's own size is declared independent of adapter changes, which suits the
        // notifyItemChanged payload calls.
        bannerContent.setHasFixedSize(true);
        addScrollListener();
        // Page selection comes from the snap helper rather than from scroll offsets, so a fling
        // reports the page it snapped to.
        snapHelper = new MyPageSnapHelper();
        snapHelper.attachToRecyclerView(bannerContent);
        snapHelper.setOnPageSelectListener(new MyPageSnapHelper.OnPageSelectLisener() {
            @Override
            public void onPageSelected(int position) {
                onPageSelectInner(position);
            }
        });
    }

    public void updatePersonState(final AuchorBean data) {
        if (data == null) {
            return;
        }
        // The badge shows only for an anchor who is linking and whose uid differs from the current
        // user's.
        if (data.is_anchor && data.is_linking &&
                !TextUtils.equals(data.uid, UserUtilsLite.getUid())) {
            ViewUtils.showView(mLivingState);
            mLivingState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without liveinfo the click does nothing. The statistics event name depends
                    // on whether the user has a token.
                    if (data.liveinfo != null) {
                        EventAgentWrapper.onEvent(AppEnv.getAppContext(), UserUtils.hasToken() ? "pelmevio_personal_click_room" : "pelmevio_personal_click_room_tourist");
                        ActivityJumpCenter.jumpWithExtras(getContext(), String.valueOf(data.liveinfo.liveid), "uc", data.nickname, data.uid);

                    }
                }
            });
            user_live_state.playAnimation();
        } else {
            ViewUtils.hideView(mLivingState);
        }
    }

    /**
     * Identity by default; subclasses with a wrapping adapter map positions to real indexes.
     */
    protected int getRealPosition(int pos) {
        return pos;
    }

    protected void onPageSelectInner(int pos) {
        currentStatePos = pos;
        onPageSelectEvent(getRealPosition(currentStatePos));
    }

    public void setBannerContent(List<LocalMediaData> data, boolean autoStart) {
        createDotList(data);
    }

    /**
     * The dot container is looked up on first use. Each item gets a dot, with the first marked
     * selected. With one or no items the container is INVISIBLE, keeping its space.
     */
    private void createDotList(List<LocalMediaData> data) {
        if (mDotLayout == null) {
            mDotLayout = (ViewGroup) getView().findViewById(R.id.ly);
        }
        mDotLayout.removeAllViews();
        mDotLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            toggleBackground(dot, 0, i);
            // setPadding takes pixels, so the spacing is 6 px on each side regardless of density.
            dot.setPadding(6, 0, 6, 0);
            mDotLayout.addView(dot);
        }
        mDotLayout.setVisibility(data.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void toggleCheckItem(int pos) {
        // Needs createDotList, through setBannerContent, to have run first, because mDotLayout is
        // only assigned there.
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            toggleBackground((ImageView) mDotLayout.getChildAt(i), pos, i);
        }
    }

    private void toggleBackground(ImageView iv, int pos, int currentPos) {
        // The dot at the selected index gets one drawable and every other dot gets the other.
        if (pos == currentPos) {
            iv.setImageResource(R.drawable.bt);
        } else {
            iv.setImageResource(R.drawable.gY);
        }
    }


    protected abstract void onRefreshEvent();


    /**
     * Does nothing in this class; it is called when scrolling settles, from setBannerContent, and
     * from TopBannerHolder.onResume.
     */
    public void start() {
    }

    protected void addScrollListener() {
        bannerContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Idle calls start; dragging or settling calls stop, so auto-advance pauses while
                // the user moves the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    start();
                } else {
                    stop();
                }
            }
        });
    }

    public void stop() {
        // refreshTimer may be null, so this pauses only when a timer is set.
        if (refreshTimer != null) {
            refreshTimer.pause();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.kS;
    }


}
