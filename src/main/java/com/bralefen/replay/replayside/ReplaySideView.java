/*
 * Side panel that fetches a list of replay clips for an id, keeps those within a time bound, and
 * shows them in a horizontal RecyclerView that slides along the X axis. loadReplays sends the HTTP
 * request and passes the response to showReplays. showReplays filters and formats the items on a
 * background executor; then, on the UI thread, it sizes items and padding for the current
 * orientation, computes slideOffset and picks the opening slide state. slideIn and slideOut
 * translate the whole inflated view, and collapsed records which one ran last. The arrow click
 * toggles between them, and a delayed MSG_AUTO_HIDE message calls slideIn.
 */
package com.bralefen.replay.replayside;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.SpaceItemDecoration;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 精彩瞬间回放侧边栏
 */
public class ReplaySideView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Sent with a 5000 ms delay on the first showing, and answered in handleMessage with
     * slideIn(250). Clicking the arrow or touching the list removes it, so it does not fire after
     * the user has interacted.
     */
    private static final int MSG_AUTO_HIDE = 100;

    /**
     * Preference flag that defaults to true. It is read and set to false the first time a
     * non-empty list is applied, so only that showing opens with slideOut and schedules the auto
     * message.
     */
    private static final String FIRST_SHOW_KEY = "first_show";

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * translationX used by slideOut. It is 0 when there are at least columnNum items. With fewer
     * items it is screenEdge minus the items' total width, so the content ends at the screen's far
     * edge.
     */
    private int slideOffset = 0;

    /**
     * Routes delayed messages back to handleMessage on this view.
     */
    private WeakHandler handler = new WeakHandler(this);

    private View rootView;
    private LinearLayout mainLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ReplayAdapter adapter;
    private LinearLayout arrowLayout;

    private ImageView arrowImage;
    private TextView arrowText;
    /**
     * Set by suspend and cleared by resume. While it is set, applyResult returns before resizing,
     * sliding or filling the adapter, but replays has already been refilled by then.
     */
    private boolean suspended = false;
    // 1: 竖屏布局, 2: 横屏布局
    private int layoutMode = 2;
    /**
     * Computed once when the class loads. It is the gap given to SpaceItemDecoration between list
     * items.
     */
    private static final int SPACE_SIZE = DisplayUtils.dip2px(20.0F);
    /**
     * Side length in pixels for each cover, derived from the screen edge minus a fixed dp margin,
     * divided by 3.5 (mode 1) or 4.5 (mode 2). itemWidth is copied from it.
     */
    private int itemSize = 0;
    private Context context;

    /**
     * onReplaySelected fires when a cover is clicked and receives that cover's item. onListLoaded
     * fires only after a non-empty filtered list is applied, and this class calls it only with
     * true.
     */
    public interface ReplayCallBack {
        void onReplaySelected(ReplayBean replay);

        void onListLoaded(boolean loaded);
    }

    private ReplayCallBack callBack = null;

    /**
     * Hides the view with GONE. resume only clears the flag and does not make the view visible
     * again.
     */
    public void suspend() {
        suspended = true;
        this.setVisibility(View.GONE);
    }

    public void resume() {
        suspended = false;
    }

    /**
     * Recomputes sizes, padding and slideOffset for mode 1 or 2, then slides in and rebinds the
     * items. A mode other than 1 or 2 keeps the previous itemSize, itemHeight and padding. It
     * needs initView to have run, because setMainLayoutHeight dereferences mainLayout.
     */
    public void applyLayout(int layoutMode) {
        updateScreenSize();
        this.layoutMode = layoutMode;
        int columnNum = 4;

        if (this.layoutMode == 1) {
            // Example for mode 1 on a 1080x1920 screen where dip2px multiplies by 3: (1080 - 360)
            // / 3.5 = 205.7, which truncates to 205 px.
            itemSize = (int) (((this.screenWidth > this.screenHeight ? this.screenHeight : this.screenWidth) - ImChatUitl.dip2px(BaseApplication.getContext(), 120)) / 3.5);

            itemHeight = ImChatUitl.dip2px(BaseApplication.getContext(), 124.0F);

            int i = this.screenWidth > this.screenHeight ? this.screenWidth : this.screenHeight;
            // Top padding is the long edge minus 300dp. On the same 1920-pixel edge this is 1920 -
            // 900 = 1020 px, which pushes the panel to the lower part of the view.
            this.setPadding(0, i - ImChatUitl.dip2px(BaseApplication.getContext(), 300.0F), 0, 0);

            setMainLayoutHeight(150);

        } else if (this.layoutMode == 2) {
            columnNum = 5;
            itemSize = (int) (((this.screenWidth > this.screenHeight ? this.screenWidth : this.screenHeight) - ImChatUitl.dip2px(BaseApplication.getContext(), 140)) / 4.5);

            itemHeight = ImChatUitl.dip2px(BaseApplication.getContext(), 70.0F);

            int i = this.screenWidth > this.screenHeight ? this.screenHeight : this.screenWidth;
            // In mode 2 the short edge is used instead: 1080 - 220dp, which is 1080 - 660 = 420 px
            // at 3x.
            this.setPadding(0, i - ImChatUitl.dip2px(BaseApplication.getContext(), 220.0F), 0, 0);

            setMainLayoutHeight(96);
        }

        itemWidth = itemSize;
        if (replays != null && replays.size() > 0) {
            int size = replays.size();
            // Example for landscape at 1920x1080 and 3x: itemSize is (1920 - 420) / 4.5 = 333.
            // With 3 items (fewer than 5) the result is 1920 - (dip2px(120) = 360 + 999) = 561.
            // This uses replays, so an empty list keeps the previous slideOffset.
            if (replays.size() < columnNum) {
                slideOffset = (isLandscape() ? this.screenWidth > this.screenHeight ? this.screenWidth : this.screenHeight : this.screenWidth > this.screenHeight ? this.screenHeight : this.screenWidth) - (ImChatUitl.dip2px(BaseApplication.getContext(), size * 20 + 40 + 20) + itemSize * size);
            } else {
                slideOffset = 0;
            }
        }

        int screenEdge = isLandscape() ? this.screenWidth > this.screenHeight ? this.screenWidth : this.screenHeight : this.screenWidth > this.screenHeight ? this.screenHeight : this.screenWidth;
        int arrowWidth = ImChatUitl.dip2px(BaseApplication.getContext(), 54.0F);

        if (rootView != null) {
            // Every applyLayout call with an inflated view ends in the slideIn state, whatever the
            // state was before.
            slideIn(250);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the height in dp. The cast to RelativeLayout.LayoutParams requires mainLayout's parent
     * to be a RelativeLayout.
     */
    private void setMainLayoutHeight(int height) {
        LayoutParams layoutParams = (LayoutParams) mainLayout.getLayoutParams();
        layoutParams.height = ImChatUitl.dip2px(BaseApplication.getContext(), height);
        mainLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Cancels a pending auto message, then toggles. When collapsed is true (the value set by
        // slideOut) it calls slideIn; otherwise it calls slideOut.
        if (id == R.id.replaysideview_layout_jt) {
            handler.removeMessages(MSG_AUTO_HIDE);

            if (collapsed) {
                slideIn(250);
            } else {
                slideOut(250);
            }

            EventAgentWrapper.onEvent(BaseApplication.getContext(), "replay_moments");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTO_HIDE:
                slideIn(250);
                break;
        }
    }

    public void setReplayCallBack(ReplayCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * This constructor does not call initView, so the views and the context field stay null and
     * isLandscape returns false. The same holds for the three- and four-argument constructors.
     */
    public ReplaySideView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * The only constructor that inflates the layout and wires up the list.
     */
    public ReplaySideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReplaySideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReplaySideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Takes the pixel size from the application context's display metrics. Callers refresh it
     * before each size computation because width and height swap on rotation.
     */
    private void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = BaseApplication.getContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initView(Context context) {
        updateScreenSize();
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.replaysideview_layout, this, true);
        arrowLayout = (LinearLayout) rootView.findViewById(R.id.replaysideview_layout_jt);
        arrowLayout.setOnClickListener(this);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.replaysideview_main_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.replaysideview_recyclerview);

        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, SPACE_SIZE));
        // Returning false leaves scrolling to the RecyclerView. The listener only cancels the
        // pending auto message.
        recyclerView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.removeMessages(MSG_AUTO_HIDE);
                return false;
            }
        });
        adapter = new ReplayAdapter();

        recyclerView.setAdapter(adapter);
        arrowImage = (ImageView) rootView.findViewById(R.id.replaysideview_image_jt);
        arrowText = (TextView) rootView.findViewById(R.id.replaysideview_text_jt);
    }

    /**
     * An empty or null id returns without a request. diff is not sent to the server; it is passed
     * on as the upper bound that showReplays uses to filter items.
     */
    public void loadReplays(final String id, final int diff) {
        LivingLog.d("liuyang", "加载精彩瞬间");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ModelRequestListener modelRequestListener = new ModelRequestListener<ReplayHttpBean>() {
            @Override
            public void onAsyncResponse(ReplayHttpBean replayHttpBean) {

            }

            @Override
            public void onResponse(ReplayHttpBean replayHttpBean) {
                LivingLog.e("liuyang", "onSuccess: " + replayHttpBean);
                // A null response or a null videos list leaves replays, the adapter and the slide
                // state unchanged. A failure below only logs.
                if (replayHttpBean != null && replayHttpBean.videos != null) {
                    LivingLog.d("ly", "精彩小视频数量===" + replayHttpBean.videos.size());
                    // If videos is empty, showReplays returns at once. In that case replays stays
                    // empty while the adapter keeps whatever it showed before.
                    replays.clear();
                    showReplays(replayHttpBean.videos, diff);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, ReplayHttpBean replayHttpBean) {
                LivingLog.e("liuyang", "Failure: errnomsg" + errmsg);

            }
        };
        ModelRequest request = new ModelRequest(HttpConstant.Replay.REPLAY_LIST, modelRequestListener);
        request.addParam("relateid", id);
        HttpClient.addRequest(request);
        LivingLog.d("liuyang", "加载精彩瞬间relateid==" + id);
    }

    /**
     * Each call runs on a newly created cached thread pool, so overlapping calls can finish in
     * either order, and the last one to finish sets the list.
     */
    private void showReplays(final ArrayList<ReplayBean> items, final int diff) {
        if (items == null || items.size() == 0) {
            return;
        }
        new AsyncTask<Void, Void, List<ReplayBean>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<ReplayBean> doInBackground(Void... params) {
                // Builds a new list; the shared replays field is refilled from it on the UI
                // thread once the task finishes.
                ArrayList<ReplayBean> result = new ArrayList<ReplayBean>();
                for (int i = 0; i < items.size(); i++) {
                    ReplayBean item = items.get(i);
                    // Keeps items whose diff, scaled by 1000, does not exceed the bound. With a
                    // bound of 45000, diff 30 gives 30000 and is kept, while diff 50 gives 50000
                    // and is dropped.
                    if (item != null && item.diff * 1000 <= diff) {
                        // formt sets showTime on the item itself, so the objects in the response
                        // list are changed as well.
                        result.add(ReplayBean.formt(item));
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<ReplayBean> list) {
                // Runs on the UI thread, so replays is only ever modified there.
                replays.clear();
                replays.addAll(list);
                applyResult(list);
            }

            protected void applyResult(List<ReplayBean> list) {
                // When suspended, the size, slide state and adapter items stay as they were.
                if (suspended) {
                    cancel(true);
                    return;
                }
                // An empty filtered list changes nothing on screen and does not call onListLoaded.
                if (list != null && list.size() > 0) {
                    updateScreenSize();
                    // The mode comes from the current orientation here, not from a caller as it
                    // does in applyLayout. The sizing that follows repeats the applyLayout
                    // formulas.
                    if (isLandscape()) {
                        layoutMode = 2;
                    } else {
                        layoutMode = 1;
                    }
                    int columnNum = 4;

                    if (layoutMode == 1) {
                        itemSize = (int) (((screenWidth > screenHeight ? screenHeight : screenWidth) - ImChatUitl.dip2px(BaseApplication.getContext(), 120)) / 3.5);
                        itemHeight = ImChatUitl.dip2px(BaseApplication.getContext(), 124.0F);
                        int i = screenWidth > screenHeight ? screenWidth : screenHeight;
                        setPadding(0, i - ImChatUitl.dip2px(BaseApplication.getContext(), 300.0F), 0, 0);
                        setMainLayoutHeight(150);
                    } else if (layoutMode == 2) {
                        columnNum = 5;
                        itemSize = (int) (((screenWidth > screenHeight ? screenWidth : screenHeight) - ImChatUitl.dip2px(BaseApplication.getContext(), 140)) / 4.5);
                        itemHeight = ImChatUitl.dip2px(BaseApplication.getContext(), 70.0F);
                        int i = screenWidth > screenHeight ? screenHeight : screenWidth;
                        setPadding(0, i - ImChatUitl.dip2px(BaseApplication.getContext(), 220.0F), 0, 0);
                        setMainLayoutHeight(96);
                    }
                    itemWidth = itemSize;
                    if (list != null && list.size() > 0) {
                        int size = list.size();
                        if (list.size() < columnNum) {
                            int screenEdge = isLandscape() ? screenWidth > screenHeight ? screenWidth : screenHeight : screenWidth > screenHeight ? screenHeight : screenWidth;
                            slideOffset = screenEdge - (ImChatUitl.dip2px(BaseApplication.getContext(), size * 20 + 40 + 20) + itemSize * size);
                        } else {
                            slideOffset = 0;
                        }
                    }

                    // Only the very first non-empty list ever shown opens with slideOut and an
                    // auto slideIn 5000 ms later. Every later list opens directly with slideIn.
                    if (PreferenceManager.getBoolean(FIRST_SHOW_KEY, true)) {
                        PreferenceManager.putBoolean(FIRST_SHOW_KEY, false);
                        slideOut(0);
                        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 5000L);
                    } else {
                        slideIn(0);
                    }
                    // The cast holds because doInBackground builds an ArrayList.
                    adapter.setItems((ArrayList<ReplayBean>) list);
                    if (callBack != null) {
                        callBack.onListLoaded(true);
                    }
                }
            }

        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
    }

    /**
     * Takes the height in pixels, not dp. The cast requires arrowLayout's parent to be a
     * LinearLayout.
     */
    private void setArrowLayoutHeight(int height) {

        if (arrowLayout != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowLayout.getLayoutParams();
            layoutParams.height = height;
            arrowLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds ReplayBean items to covers sized from the outer itemWidth and itemHeight. Because bind
     * reads those fields, applyLayout calls notifyDataSetChanged after changing them.
     */
    class ReplayAdapter extends RecyclerView.Adapter {
        private ArrayList<ReplayBean> items = new ArrayList<ReplayBean>();

        private ReplayAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ReplayHolder) holder, position);
        }

        /**
         * A null or empty list is ignored, so the adapter cannot be cleared to empty through this
         * method.
         */
        public void setItems(ArrayList<ReplayBean> items) {
            if (items != null && items.size() > 0) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        public class ReplayHolder extends RecyclerView.ViewHolder {
            public RoundedImageView coverImage;
            public TextView titleText;
            public RelativeLayout container;

            public ReplayHolder(View itemView) {
                super(itemView);
                coverImage = (RoundedImageView) itemView.findViewById(R.id.replay_imageview_userpic);
                titleText = (TextView) itemView.findViewById(R.id.replay_text_title);
                container = (RelativeLayout) itemView.findViewById(R.id.replay_layout);
            }

            /**
             * Resizes the cover to itemWidth by itemHeight and the container to itemWidth. It then
             * stores the item in the cover's tag for the shared click listener. The casts require
             * the cover's parent to be a RelativeLayout and the container's parent to be a
             * FrameLayout. A null item leaves the reused holder showing its previous content.
             */
            public void bind(ReplayBean item) {
                if (item != null) {
                    LayoutParams layoutParams = (LayoutParams) coverImage.getLayoutParams();
                    layoutParams.height = itemHeight;
                    layoutParams.width = itemWidth;
                    coverImage.setLayoutParams(layoutParams);

                    FrameLayout.LayoutParams sparams = (FrameLayout.LayoutParams) container.getLayoutParams();
                    sparams.width = itemWidth;
                    container.setLayoutParams(sparams);

                    FrescoImageLoader.getInstance().loadImage(coverImage, item.cover);
                    titleText.setText(item.showTime);
                    coverImage.setTag(item);
                    coverImage.setOnClickListener(itemClickListener);
                }

            }
        }

        /**
         * One listener is shared by every cover. It finds the clicked item through the view's tag,
         * and it logs the event even when no callback is set.
         */
        private OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplayBean item = (ReplayBean) v.getTag();
                if (item != null && callBack != null) {
                    callBack.onReplaySelected(item);
                }

                EventAgentWrapper.onEvent(BaseApplication.getContext(), "replay_moments_detail");
            }
        };

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Inflates with the outer context field, which is null unless initView has run.
         */
        public ReplayHolder createHolder(ViewGroup parent, int viewType) {
            return new ReplayHolder(LayoutInflater.from(context).inflate(R.layout.replay_item, parent, false));
        }

        public void bindHolder(ReplayHolder holder, int position) {
            // items is assigned once at construction, so this always takes get(position).
            ReplayBean item = items != null ? items.get(position) : null;
            if (holder != null) {
                holder.bind(item);
            }

        }

    }

    /**
     * Any orientation other than portrait counts as landscape, including an undefined one.
     */
    public boolean isLandscape() {
        if (context != null)
            return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        else
            return false;
    }

    /**
     * Starts as true, so an arrow click before any slide has run calls slideIn.
     */
    private boolean collapsed = true;
    /**
     * Holds the last filtered list. applyLayout reads it to recompute slideOffset.
     */
    private ArrayList<ReplayBean> replays = new ArrayList<ReplayBean>();

    /**
     * Sets collapsed to true, swaps to the off arrow icon, hides the arrow text and moves the view
     * to slideOffset. A duration of 0 jumps there at once.
     */
    private void slideOut(int duration) {
        collapsed = true;
        arrowImage.setImageResource(R.drawable.video_details_moment_off);
        if (arrowText.getVisibility() == View.VISIBLE) {
            arrowText.setVisibility(View.GONE);
        }

        int distance = 0;

        if (isLandscape()) {
            distance = slideOffset;
        } else {
            distance = slideOffset;
        }

        // inflate with attachToRoot set to true returns the parent, so rootView is this view
        // itself and the whole panel is translated.
        ViewCompat.animate(rootView).translationX(distance)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(duration)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        // Backgrounds and arrow height are switched when the animation starts, so
                        // the list backdrop is visible while the panel moves.
                        if (isLandscape()) {
                            setArrowLayoutHeight(ImChatUitl.dip2px(BaseApplication.getContext(), 96.0F));
                            mainLayout.setBackgroundResource(R.drawable.replay_list_back);
                        } else {
                            setArrowLayoutHeight(ImChatUitl.dip2px(BaseApplication.getContext(), 150.0F));
                            mainLayout.setBackgroundResource(R.drawable.replay_list_back);
                        }
                        arrowLayout.setBackgroundResource(R.drawable.transparentdrawable);
                    }

                    @Override
                    public void onAnimationEnd(View view) {

                    }
                }).start();
    }

    /**
     * Sets collapsed to false, shows the arrow text, swaps to the on arrow icon and moves the
     * view's left edge to 50dp short of screenEdge.
     */
    private void slideIn(int duration) {
        collapsed = false;

        if (arrowText.getVisibility() == View.GONE) {
            arrowText.setVisibility(View.VISIBLE);
        }

        arrowImage.setImageResource(R.drawable.video_details_moment_on);
        // screenEdge is the long side in landscape and the short side in portrait. For example, in
        // landscape at 1920x1080 and 3x, the target is 1920 - 150 = 1770.
        int screenEdge = isLandscape() ? screenWidth > screenHeight ? screenWidth : screenHeight : screenWidth > screenHeight ? screenHeight : screenWidth;
        int arrowWidth = ImChatUitl.dip2px(BaseApplication.getContext(), 50.0F);
        int distance = 0;
        if (isLandscape()) {
            distance = screenEdge - arrowWidth;
        } else {
            distance = screenEdge - arrowWidth;
        }

        ViewCompat.animate(rootView).translationX(distance)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(duration)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // Once the panel stops, the list backdrop moves from mainLayout to
                        // arrowLayout. The arrow height is 96dp in both orientations here.
                        if (isLandscape()) {
                            setArrowLayoutHeight(ImChatUitl.dip2px(BaseApplication.getContext(), 96.0F));
                            mainLayout.setBackgroundResource(R.drawable.transparentdrawable);
                        } else {
                            setArrowLayoutHeight(ImChatUitl.dip2px(BaseApplication.getContext(), 96.0F));
                            mainLayout.setBackgroundResource(R.drawable.transparentdrawable);
                        }
                        arrowLayout.setBackgroundResource(R.drawable.replay_list_back);
                    }
                }).start();
    }

}
