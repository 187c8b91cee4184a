/*
 * Shows the end-of-broadcast screen for a viewer: the anchor's avatar, name, city, gender icon,
 * level, view count and follow button, a two-column grid of recommended feeds and a strip of the
 * anchor's short moments. The host sets the anchor data through the setters and then calls
 * refreshRecommend and loadFeedInfo. These send HTTP requests, and their listeners later fill the
 * grid, the view count and the moments strip. Follow and unfollow calls go through UserNetHelper,
 * and their results arrive as UserBean events on EventBus; the view listens only while attached,
 * and those events update anchorBean.followed and the button. Tapping a grid cell opens a screen
 * that depends on the feed's type and usually finishes the host activity.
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
import android.widget.TextView;

import com.bralefen.utils.DensityUtil;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.location.Location;
import com.bralefen.manager.EventBusManager;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.picturecreate.ActivityPictureDetail;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.MyNoScrollListView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithBlodFont;
import com.bralefen.views.listview.grid.BaseGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be placed in an Activity for the login jump and the finish calls to work, because those
 * paths cast the context to Activity.
 */
public class LiveFinishViewWatchError extends LinearLayout implements android.view.View.OnClickListener {

    //头像
    private RoundedImageView headerImage;
    //名字
    private TextView nameView;
    //城市
    private TextViewWithBlodFont cityView;
    //推荐
    private TextView wonderfulRecommendView;
    //观看人次
    private TextView watchNumView;
    //gridView
    private MyNoScrollListView gridView;
    //关注按钮
    private TextView focusView;
    //gohot
    private TextView goHotView;
    //标题
    private TextView titleView;
    //性别图标
    private ImageView sexImage;
    //等级
    private HostLevelView levelView;

    /**
     * Stays null until setmAuchorBean is called, and while null the follow button does nothing.
     * Its followed flag is read by toggleFollow to choose between follow and unfollow, and is
     * rewritten by onEventMainThread when a result arrives.
     */
    private AuchorBean anchorBean;

    /**
     * Opens the anchor's profile for userId, the same as tapping the avatar.
     */
    private LinearLayout hostBtn;
    /**
     * Calls toggleFollow; the text and icon below change only after the server result event
     * arrives.
     */
    private LinearLayout followBtn;
    private TextView followText;
    private ImageView followIcon;

    //gridview网格间距
    private int gridSpacing = 0;
    //网格列数
    private static final int gridColumns = 2;

    //adapter
    private MyAdapter adapter;
    //推荐数据
    private List<BaseFocusFeed> feedList;

    /**
     * Called only after the recommend grid is filled successfully, never on failure.
     */
    private FinishWonderfulViewListener wonderfulListener = null;
    /**
     * Kept from construction; isActivityFinishing and finishActivity act on it only when it is an
     * Activity.
     */
    private Context context = null;

    /**
     * Empty by default, so the avatar and host-button taps do nothing and the recommend filter
     * keeps every feed until setUserId is called.
     */
    private String userId = "";
    /**
     * Read here only for log output; loadFeedInfo and its requests use their own relateId
     * parameter.
     */
    private String relateId = "";
    /**
     * True from onDetachedFromWindow until the next onAttachedToWindow; while true, follow-result
     * events are ignored.
     */
    private boolean detached = false;
    /**
     * Notified in openFeed just before another live feed is opened.
     */
    private OnWatchesLiveRestart restartListener;

    public void setFinishWonderfulViewListener(FinishWonderfulViewListener listener) {
        wonderfulListener = listener;
    }

    /**
     * All three constructors run init, so views and the adapter exist whichever one the inflater
     * uses.
     */
    public LiveFinishViewWatchError(Context context) {
        super(context);
        init(context);
    }

    public LiveFinishViewWatchError(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveFinishViewWatchError(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A null bean is stored, so follow toggling stops, but the widgets keep what they showed
     * before. Gender is compared without regard to case: "f" or "F" shows the female icon, "m" or
     * "M" the male icon, and any other value, null included, hides the icon. An empty or null
     * location shows the unknown_planet string.
     */
    public void setmAuchorBean(AuchorBean authorBean) {
        anchorBean = authorBean;
	    if(anchorBean != null){
		    if (sexImage != null) {
			    if ("F".equalsIgnoreCase(authorBean.gender)) {
				    sexImage.setVisibility(VISIBLE);
				    sexImage.setImageResource(R.drawable.ic_sex_female);
			    } else if ("M".equalsIgnoreCase(authorBean.gender)) {
				    sexImage.setVisibility(VISIBLE);
				    sexImage.setImageResource(R.drawable.ic_sex_male);
			    } else {
				    sexImage.setVisibility(GONE);
			    }
		    }
		    if (levelView != null) {
			    levelView.setLevel(authorBean.charmlevel);
		    }
		    // Shows the bean's own followed flag, so the button matches the server state at the
		    // time the bean was built.
		    updateFollowState(authorBean.followed);

		    LivingLog.debug("zs-live", "mAuchorBean===" + authorBean.toString());
		    if (cityView != null) {
			    if (TextUtils.isEmpty(authorBean.location)) {
				    cityView.setText(StringUtils.getString(R.string.unknown_planet));
			    } else {
				    cityView.setText(authorBean.location);
			    }
		    }
	    }

    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    /**
     * Hidden instead of finishing the host when a live feed is opened while the host is already a
     * WatchesListActivity.
     */
    private View parentContainer;

    public void setParentContainer(View view) {
        this.parentContainer = view;
    }

    /**
     * Inflates the layout, binds the views, wires the clicks and creates the adapter. feedList
     * must exist before updateGridLayout runs, because that method reads its size.
     */
    private void init(Context context) {
        this.context = context;
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        setBackgroundResource(android.R.color.transparent);

        // Passing this as the root attaches the inflated children directly to this vertical
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.live_finish_view_watch_error, this);
        nameView= (TextView) findViewById(R.id.tv_name);
        watchNumView= (TextView) findViewById(R.id.tv_watch_num);
        focusView= (TextView) findViewById(R.id.tv_focus);
        goHotView= (TextView) findViewById(R.id.tv_go_hot);
        titleView= (TextView) findViewById(R.id.tv_error_title);
        gridView= (MyNoScrollListView) findViewById(R.id.gridview);
        headerImage= (RoundedImageView) findViewById(R.id.img_header);
        wonderfulRecommendView= (TextView) findViewById(R.id.tv_wonderful_recommend);

        wonderfulView= (LiveFinishAuchorWonderfulView) findViewById(R.id.live_finish_wonderfulview_auchor);
        cityView = (TextViewWithBlodFont) findViewById(R.id.tv_city);
        sexImage = (ImageView) findViewById(R.id.img_sex);
        levelView= (HostLevelView) findViewById(R.id.host_level_view);

        hostBtn = (LinearLayout) findViewById(R.id.host_btn);
        followBtn = (LinearLayout) findViewById(R.id.follow_btn);
        followText = (TextView) findViewById(R.id.follow_tv);
        followIcon = (ImageView) findViewById(R.id.follow_icon_tv);

        hostBtn.setOnClickListener(this);
        followBtn.setOnClickListener(this);

        headerImage.setOnClickListener(this);
        focusView.setOnClickListener(this);
        // Hidden here, so following normally goes through followBtn and toggleFollow instead of
        // the tv_focus branch of onClick.
        focusView.setVisibility(View.GONE);
        goHotView.setOnClickListener(this);

        feedList = new ArrayList<BaseFocusFeed>();
        adapter = new MyAdapter(this.context);
        gridView.setAdapter(adapter);
        updateGridLayout();
        // Stays blank until loadFeedInfo gets a positive count.
        watchNumView.setText("");
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each call sends a new request; a good result replaces the grid contents, while a failure
     * keeps the old ones.
     */
    public void refreshRecommend() {
        loadRecommendFeeds();
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * The exact string "0" clears the text; any other value is formatted into
     * views_audience_number, so "1200" becomes that template filled with 1200.
     */
    public void setWatchNumberText(String number) {
        if (watchNumView != null) {
            if(TextUtils.equals(number, "0")) {
                watchNumView.setText("");
            } else {
                watchNumView.setText(StringUtils.getString(R.string.views_audience_number,number));
            }

        }
    }

    public void setUserName(String text) {
        if (TextUtils.isEmpty(text)) {
            nameView.setText("");
        } else {
            nameView.setText(text);
        }
    }

    /**
     * The verified and medal values are handed to the avatar view to draw its badge.
     */
    public void setHeaderIcon(String url, int verified, int medalStatus) {
        FrescoImageLoader.getInstance().loadImage(headerImage, url);
        headerImage.setVerified(verified, medalStatus);
    }

	public void setFollowed(boolean followed,String focusCount) {
	}

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and both the avatar and the host button lead to the
        // same profile page.
        switch (v.getId()) {
            case R.id.tv_focus:
		        // The network check comes before the login check, so an offline guest sees the
		        // toast and is not sent to the login screen.
		        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
			        ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
			        return;
		        }
		        if (UserUtils.isLogin()) {
			        if (!TextUtils.isEmpty(userId)) {
				        UserNetHelper.follow(userId, "");
			        }
		        } else {
			        // The cast assumes the host context is an Activity.
			        ActivityJumpUtils.jumpLoginActivity((Activity) this.getContext());
			        return;
		        }
                break;
            case R.id.follow_btn:
            	toggleFollow();
            	break;
            case R.id.tv_go_hot:
                goBack();
                break;
            case R.id.img_header:
                openAnchorPage(userId);
                break;
            case R.id.host_btn:
            	openAnchorPage(userId);
            	break;
            default:
                break;
        }
    }

    /**
     * Does nothing without an anchor id or while the host is finishing; otherwise it opens the
     * profile and records a home_click event.
     */
    private void openAnchorPage(String anchorId) {
        if (TextUtils.isEmpty(anchorId)) {
            return;
        }

        if (isActivityFinishing()) {
            return;
        }

        PersonalActivity.start(context, anchorId, "", 0);
		EventAgentWrapper.onEvent(context,"home_click");
    }

    /**
     * Finishes the host unless it is already finishing, which avoids calling finish twice.
     */
    private void goBack() {
        if (isActivityFinishing()) {
            return;
        }
        finishActivity();
    }

    /**
     * A null context counts as finishing so callers bail out, and a context that is not an
     * Activity is never treated as finishing.
     */
    private boolean isActivityFinishing() {
        if (context == null) return true;
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;
    }

    private void finishActivity() {
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 照片墙推荐
     */
    private void loadRecommendFeeds() {
        // Only onResponse does work; onAsyncResponse's handler is empty, and onFailure goes to the
        // same handleFailure that short responses use.
        ModelRequestListener<FocusData> listener = new ModelRequestListener<FocusData>() {
            @Override
            public  void onAsyncResponse(FocusData response) {
                handleAsyncData(response);
            }
            @Override
            public  void onFailure(HttpError error, int errno, String msg, FocusData response) {
                handleFailure(error, errno, msg, response);
            }
            @Override
            public  void onResponse(FocusData response) {
                handleFocusData(response);
            }

            public  void handleAsyncData(FocusData response){

            }

            // A null response, or fewer than 8 feeds before filtering, is handled as a failure.
            // Feeds that are not BaseFocusFeed are dropped. When userId is set, feeds by that
            // anchor and feeds with no author are dropped too.
            public  void handleFocusData(FocusData response){
                if (response == null) {
                    handleFailure(null, 0, null, response);
                    return ;
                }

                List<BaseFeed> list = response.feeds;
                // With 9 requested, a reply of 7 feeds fails here even though 7 could fill most of
                // the grid.
                if (list == null || list.size() < 8) {
                    handleFailure(null, 0, null, response);
                    return ;
                }

                LivingLog.e("zs","mRelateId===="+relateId);
                LivingLog.e("zs","mUid===="+userId);
                LivingLog.e("zs","uid===="+UserUtils.getUserId());

                List<BaseFocusFeed> recommendFeeds = new ArrayList<BaseFocusFeed>();
                // True once an anchor uid is known, which turns on the filter that drops the
                // anchor's own feeds.
                boolean bIfShowName= !TextUtils.isEmpty(userId);
                for (int i = 0 ; i < list.size(); ++i )
                {
                    LivingLog.e("zs","feed:"+i+"==="+list.get(i));
                    BaseFeed feed = list.get(i);
                    if (feed == null || !(feed instanceof BaseFocusFeed)) {
                        continue;
                    }

                    BaseFocusFeed baseFocusFeed = (BaseFocusFeed) feed;
                    boolean needAdd = false;
                    if(!bIfShowName) {
                        needAdd = true;
                    } else {
                        if (bIfShowName && baseFocusFeed.author != null
                                && !userId.equals(baseFocusFeed.author.getUid())) {
                            needAdd = true;
                        }
                    }
                    if (needAdd) {
                        recommendFeeds.add(baseFocusFeed);
                    }
                }

				// Drops only the last element. For example, 9 feeds with none filtered become 8,
				// which fills 2 columns by 4 rows; 9 left after filtering would still become 8.
				if (recommendFeeds.size() > 8) {
					int size = recommendFeeds.size();
					recommendFeeds.remove(size - 1);
				}
                gridView.setFocusable(false);
                // The list the adapter reads is refilled in place and then announced, so the
                // adapter and this view keep sharing the same list object.
                feedList.clear();
                feedList.addAll(recommendFeeds);
                adapter.notifyDataSetChanged();
                // Re-applies the fixed grid size and, now that the list is non-empty, clears the
                // top margin.
                updateGridLayout();
                wonderfulRecommendView.setVisibility(View.VISIBLE);
                wonderfulRecommendView.setText(StringUtils.getString(R.string.views_guess_your_favorite_anchor));

                if (wonderfulListener != null) {
                    wonderfulListener.onRecommendLoaded();
                }
            }

            // Leaves feedList untouched, so an earlier successful grid stays visible while the
            // heading above it is hidden.
            public  void handleFailure(HttpError error, int errno, String msg, FocusData response){
                updateGridLayout();
                wonderfulRecommendView.setVisibility(View.GONE);
                wonderfulRecommendView.setText("");
            }
        };

        // Asks for 9 live-category feeds from offset 0 near the device's province, city and
        // district. With the trim above, one of the anchor's own feeds can be filtered out and 8
        // still remain.
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(
                0, HttpConstant.FEED.CATEGORY_FEEDS, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.addParam("num", "9");
        request.addParam("name", "live");
        request.addParam("offset", "0");
        request.addParam("province", Location.getProvince());
        request.addParam("city", Location.getCity());
        request.addParam("district", Location.getDistrict());

        // Returns at once; the listener runs when the response arrives, possibly after the view is
        // detached.
        HttpClient.addRequest(request);
    }

    //以下是直播结束页添加观看小视频的代码
    private LiveFinishAuchorWonderfulView wonderfulView;

    /**
     * An empty relateId sends nothing, not even the moments request. Otherwise it sends two
     * requests at once, one for the moments strip and one for the view count.
     */
    public void loadFeedInfo(final String relateId) {
        LivingLog.e("zs","finishview, getFeedInfo, relateId:"+relateId);
        if (TextUtils.isEmpty(relateId)) {
            return ;
        }

        loadWonderfulMoments(relateId);

        final String url = HttpConstant.FEED.feedInfoUrl;
        ModelRequestListener<BaseFocusFeed> listener = new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public  void onAsyncResponse(BaseFocusFeed response) {
                handleAsyncFeed(response);
            }
            @Override
            public  void onFailure(HttpError error, int errno, String msg, BaseFocusFeed response) {
                handleFailure(error, errno, msg, response);
            }
            @Override
            public  void onResponse(BaseFocusFeed response) {
                handleFeed(response);
            }

            public  void handleAsyncFeed(BaseFocusFeed response){

            }

            // Responses are ignored if the host is finishing or if the reply's relateid differs
            // from the one requested, so an answer that arrives late or refers to another feed
            // cannot overwrite the count.
            public  void handleFeed(BaseFocusFeed response){
                if (isActivityFinishing()) {
                    return ;
                }

                if (response == null) {
                    return ;
                }
                if (!TextUtils.equals(response.relateid, relateId)) {
                    return ;
                }

                // Zero or negative watches go through as "0", which blanks the label; 1200 is
                // passed on as "1200".
                if (response.watches <= 0) {
                    setWatchNumberText("0");
                } else {
                    setWatchNumberText(String.valueOf(response.watches));
                }
            }

            public  void handleFailure(HttpError error, int errno, String msg, BaseFocusFeed response){

            }
        };

        // Here the parameters are built into the URL with buildUrl, whereas the other two requests
        // add them through addParam.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("relateid", relateId);
        params.put("privacy", "Y");

        String fullUrl = HttpUtils.buildUrl(url, params);

        ModelAdapterRequest<BaseFocusFeed> request = new ModelAdapterRequest<BaseFocusFeed>(
                0, fullUrl, listener);
        request.setParser(new BaseFocusFeed.FocusFeedParser());
        HttpClient.addRequest(request);
    }

    /**
     * 获取精彩视频列表
     * @param relateId
     */
    private void loadWonderfulMoments(final String relateId){
        // The live id reaches the moments view before the request, so its own clicks can use it
        // whatever the response turns out to be.
        if(wonderfulView!= null){
            wonderfulView.setLiveid(relateId);
        }

        ModelRequestListener<MomentBean> listener = new ModelRequestListener<MomentBean>() {
            @Override
            public  void onAsyncResponse(MomentBean response) {
                handleAsyncMoments(response);
            }
            @Override
            public  void onFailure(HttpError error, int errno, String msg, MomentBean response) {
                handleFailure(error, errno, msg, response);
            }
            @Override
            public  void onResponse(MomentBean response) {
                handleMoments(response);
            }

            public  void handleAsyncMoments(MomentBean response){

            }

            // A null response leaves the strip as it was, and an empty list hides it. At most the
            // first 3 moments are bound, along with the total small-video count from head, or 0
            // without a head.
            public  void handleMoments(MomentBean response){
                if(response == null) return;

                LivingLog.e("zs", "finishview, updateMoment success, mRelateId:"
                        + LiveFinishViewWatchError.this.relateId + ", relateId:" + relateId);
                if(response.list == null || response.list.size() ==0){
                    LivingLog.e("zs","看播----没有精彩小视频,执行精彩时刻逻辑") ;
                    wonderfulView.setVisibility(GONE);
                    return;
                }
                ArrayList<MomentItemBean> moments = response.list;
                LivingLog.e("zs","看播----精彩小视频num-----" +
                        "moment size:"+moments.get(0).toString()+"    response=="+response.toString()+"") ;
                wonderfulView.setVisibility(VISIBLE);
                int smallVideoNum = 0;
                if(response.head != null){
                    smallVideoNum = response.head.smallvideos;
                }
                // For example, with 5 moments and a head count of 12, items 0 to 2 are bound and
                // 12 is passed as the total.
                if (moments.size() > 3) {
                    ArrayList<MomentItemBean> momentList = new ArrayList<MomentItemBean>();
                    for( int i=0 ;i<3;i++){
                        momentList.add(response.list.get(i));
                    }
                    wonderfulView.bindItems(momentList,smallVideoNum);
                    return ;
                }
                wonderfulView.bindItems(response.list,smallVideoNum);

            }

            // Any failure hides the strip so no empty moments area is left on screen.
            public  void handleFailure(HttpError error, int errno, String msg, MomentBean response){
                if(wonderfulView!= null){
                    wonderfulView.setVisibility(GONE);
                }
                LivingLog.e("hj-finish", "finishview, updateMoment, failed:"
                        + LiveFinishViewWatchError.this.relateId + ", relateId:" + relateId );
            }
        };

        ModelRequest<MomentBean> request = new ModelRequest<MomentBean>(HttpConstant.FEED.MOMENTS,
                listener);
        request.addParam("relateid", relateId);
        request.addParam("offset","");
        HttpClient.addRequest(request);
    }

    /**
     * The grid is sized from the shorter screen side, not from its item count. On a 1080x1920
     * screen where 2dp becomes 6px, the width is 1080 and the height is 1080*2 + 6*3 = 2178. The
     * top margin is zeroed only when there are feeds; otherwise it keeps the layout's value.
     * Nothing changes while the grid has no layout params.
     */
    private void updateGridLayout() {
        boolean emptyList = (feedList.size()==0);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();

        if(params != null) {
            DisplayMetrics dm = BaseApplication.getContext().getResources().getDisplayMetrics();
            int gridWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            params.width = gridWidth;
            int lineSpace = DensityUtil.dip2px(context, 2);
            params.height = gridWidth * 2 + lineSpace * (2 + 1);

            if(!emptyList){
                params.topMargin = 0;
            }

            gridView.setLayoutParams(params);
        }


    }

    /**
     * Routes by feed type. A VR live feed only shows a toast. Other live feeds open
     * WatchesListActivity, notify restartListener, and then finish the host, or, when the host is
     * itself a WatchesListActivity, hide parentContainer instead. Replay, image and video feeds
     * open their own screens and finish the host. Any other type only shows a toast.
     */
    private void openFeed(BaseFocusFeed feed) {
        if (isActivityFinishing()) {
            return ;
        }
        if (feed == null) {
            return ;
        }

        //跳转后结束当前页面
        if (feed instanceof LiveFeed) {
            LiveFeed liveFeed = (LiveFeed)feed;
            if (liveFeed.isVR()) {
                ToastUtils.showToast(context, StringUtils.getString(R.string.numbered_mode));
                return ;
            }
            WatchesListActivity.WatchIntent.start(context, liveFeed, Events.VideoFrom.FOCUSES.name(), 0,"",0);
            EventAgentWrapper.onEvent(context,"recommend_live_click");
            if(restartListener != null) {
                restartListener.onRestart();
            }
			// Finishing a WatchesListActivity host would close the live screen that was just
			// started, so only the overlay container is hidden there.
			if (!(context instanceof WatchesListActivity)) {
				finishActivity();
			} else {
				if (parentContainer != null) {
					parentContainer.setVisibility(GONE);
				}
			}
        }else if(feed instanceof ReplayFeed) {
            ReplayFeed replayFeed = (ReplayFeed)feed;
            ReplayActivity.startFeed(context, replayFeed, Events.VideoFrom.FOCUSES.name());
            finishActivity();
        }else if(feed instanceof ImageFeed) {
            Intent intent = new Intent(context, ActivityPictureDetail.class);
            intent.putExtra("relateid", feed.relateid);
            context.startActivity(intent);
            finishActivity();
        } else if (feed instanceof VideoFeed) {
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("relateid", feed.relateid);
            context.startActivity(intent);
            finishActivity();
        }else {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.views_numbered_mode_tip));
        }
    }

    /**
     * Cached in each cell's tag so recycled cells skip findViewById.
     */
    class Holder {
        SimpleDraweeView photoView;
        TextView labelView;

        public Holder(View view) {
            photoView = (SimpleDraweeView) view.findViewById(R.id.img_photo);
            labelView = (TextView)view.findViewById(R.id.tv_label);
        }
    }

    /**
     * Lays out feedList in gridColumns columns across the shorter screen side, with 2dp gaps and
     * gridSpacing as side padding.
     */
    class MyAdapter extends BaseGridAdapter {
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGridCount() {
            return feedList.size();
        }

        public BaseFocusFeed getFeed(int position) {
            return feedList.get(position);
        }

        @Override
        public int getContentViewWidth() {
            DisplayMetrics dm = new DisplayMetrics();
            dm = BaseApplication.getContext().getResources().getDisplayMetrics();
            int gridWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            return gridWidth;
        }

        @Override
        public int getHorizontalSpacing() {
            return DensityUtil.dip2px(context, 2);
        }

        @Override
        public int getVerticalSpacing() {
            return DensityUtil.dip2px(context, 2);
        }

        @Override
        public Object getGridItem(int position) {
            return getFeed(position);
        }

        @Override
        public int getPaddingLeft() {
            return gridSpacing;
        }

        @Override
        public int getPaddingRight() {
            return gridSpacing;
        }

        /**
         * A new cell is made square, each side getColumnWidth, and gets a Holder in its tag; a
         * recycled cell reuses that Holder. The click listener is set again on every bind, so a
         * recycled cell opens its current feed and not the one it showed before.
         */
        @Override
        public View getGridView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_finish_wonderful, null);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(getColumnWidth(), getColumnWidth());
                } else {
                    params.width = getColumnWidth() ;
                    params.height = getColumnWidth();
                }
                convertView.setLayoutParams(params);

                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final BaseFocusFeed feed = getFeed(position);

            // Draws the corner label for this feed through ViewUtils.
            ViewUtils.setRtopText(holder.labelView, feed);

            FrescoImageLoader.getInstance().loadImage(holder.photoView, feed.image);
            holder.photoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeed(feed);
                }
            });

            return convertView;
        }

        @Override
        public int getColumnCount() {
            return gridColumns;
        }
    }

    /**
     * Checking isRegistered first avoids the exception EventBus throws on a second registration
     * when the view is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        detached = false;
    }

    /**
     * Unregistering on detach stops the bus from calling this view after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        detached = true;
    }

    /**
     * Guests are sent to login. Otherwise the call is picked from the cached followed flag, and
     * the UI changes only once the matching UserBean event arrives.
     */
    private void toggleFollow() {
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
            return;
        }
        if (anchorBean != null) {
            if (anchorBean.followed) {
                unfollowAnchor();
            } else {
                followAnchor();
            }
        }
    }

    /**
     * Sends the anchor uid as a string along with the value "0".
     */
    private void followAnchor() {
        if (anchorBean != null) {
            UserNetHelper.follow(String.valueOf(anchorBean.getUid()), "0");
        }
    }

    private void unfollowAnchor() {
        if (anchorBean != null) {
            UserNetHelper.unfollow(String.valueOf(anchorBean.getUid()));
        }
    }

    /**
     * Both views must be bound, or nothing changes; the label and the icon are always switched
     * together.
     */
    private void updateFollowState(boolean followed) {
        if (followed) {
            if (followText != null && followIcon != null) {
                followText.setText(StringUtils.getString(R.string.followed));
                followIcon.setImageResource(R.drawable.index_btnicon_okbingbing);
            }
        } else {
            if (followText != null && followIcon != null) {
                followText.setText(StringUtils.getString(R.string.follow));
                followIcon.setImageResource(R.drawable.interface_icon_add_bingbing);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Events that arrive while detached, or for another user, are ignored, so a stale view
        // does not toast or change its follow state.
        if (detached || anchorBean == null || !TextUtils.equals(bean.mUserId, String.valueOf(anchorBean.getUid()))) {
            return;
        }

        // Type 3 is handled as a follow result and type 4 as an unfollow result. A successful
        // follow changes the button without a toast, while a successful unfollow shows a toast. A
        // failed follow shows the server's message when there is one, but a failed unfollow always
        // shows the generic one. Other types are ignored.
        switch (bean.type) {
            case 3:
                if (bean.errno == 0) {
                    anchorBean.followed = true;
                    updateFollowState(true);
                } else {
                    if (TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showToast(context, R.string.toast_operation_failed);
                    } else {
                        ToastUtils.showToast(context, bean.errmsg);
                    }
                }
                break;
            case 4:
                if (bean.errno == 0) {
                    ToastUtils.showToast(context, R.string.toast_focus_cancel_success);
                    anchorBean.followed = false;
                    updateFollowState(false);
                } else {
                    ToastUtils.showToast(context, R.string.toast_operation_failed);
                }
                break;
        }
    }

    /**
     * Lets the host reset its live playback before openFeed starts another live feed.
     */
    public interface OnWatchesLiveRestart{
        void onRestart();
    }

    public void setOnWatchesLiveRestart(OnWatchesLiveRestart listener) {
        restartListener = listener;
    }

    /**
     * Tells the host that the recommend grid now has feeds.
     */
    public interface FinishWonderfulViewListener {

        public void onRecommendLoaded();

    }
}
