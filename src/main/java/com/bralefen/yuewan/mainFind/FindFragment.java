/*
 * Shows a discovery screen: a paged, pull-to-refresh list of recommended users, topped by two
 * header views, a one-line ticker and a row of up to five ad images. loadingData fires three
 * independent requests (ad config, ticker headline, first list page), and each callback updates
 * only its own part of the screen. List pages are fetched by a server-supplied offset kept in
 * mOffset and are deduplicated by uid before display. The ticker content comes from the headline
 * request, pushed headline updates and group-chat events delivered over EventBus, which share
 * headlineBean and the pending recentMsgBean. A Handler runnable rotates the ticker every
 * delayMillis between onResume and onPause.
 */
package com.bralefen.yuewan.mainFind;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.bean.CommonJumpData;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.bean.PushHeadlineUpdateBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.MultiClickUtil;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.bralefen.yuewan.bean.HeadLineInfoBean;
import com.bralefen.yuewan.bean.HomepagerTabBean;
import com.bralefen.yuewan.message.chat.common.PrivateMsgDialog;
import com.bralefen.yuewan.message.chat.group.ChatCommonEvent;
import com.bralefen.yuewan.message.chat.group.GroupChatActivity;
import com.bralefen.yuewan.message.chat.message.CommonMessage;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.bralefen.yuewan.view.recyclerstateview.LoadingStateView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFragment extends BaseFragmentNew {

    /**
     * Also used as the log tag for request failures in this fragment.
     */
    public static final String FRAGMENT_TAG = "homepage_tag_fragment";

    private RecyclerView findRecycler;
    private FindAdapter findAdapter;
    /**
     * Paging cursor for the user list: 0 requests the first page, and after each successful
     * response it is overwritten with the offset the server returns, which the next load-more call
     * sends back.
     */
    private int mOffset = 0;
    private SmartRefreshLayout smartRefresh;
    private FindEmptyView notDataView;
    private AbsRefreshHeader mRefreshHeader;

    // 上半部banner
    private FindBannerView bannerView;
    private ToutiaoView toutiaoView;
    /**
     * Latest headline; it takes priority over group messages in the ticker whenever
     * isAvailableToutiao accepts it.
     */
    private HeadLineInfoBean.HeadlineBean headlineBean;
    /**
     * A group message waiting to be shown in the ticker; setGroupMsg and addGroupMsg set it back
     * to null once it is in the list, so each pending message is displayed once.
     */
    private HeadLineInfoBean.RecentMsgBean recentMsgBean;
    //头条和群消息滚动
    private ToutiaoScrollListener scroller;
    /**
     * Bound to the looper of the thread that constructs the fragment; the ticker runnable is
     * posted to it, so it runs there.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private int msgnum = 0;//群消息数量
    /**
     * Interval in milliseconds between ticker steps, also the first delay used by onResume and by
     * group-chat events.
     */
    private int delayMillis = 3000;
    /**
     * Index the ticker scrolls to next; it grows by one on each tick and is not reset here.
     */
    private int scrollPosition = 0;
    /**
     * One ticker step: a valid headline replaces the ticker list with that single item, otherwise
     * any pending group message is appended. It then smooth-scrolls one position further and
     * reposts itself, so it keeps running until stopScroller removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isAvailableToutiao()) {
                setToutiaoData();
            } else {
                if (isAvailableGroupMsg()) {
                    addGroupMsg();
                }
            }
            //滚动下一条
            scrollPosition++;
            Log.i("BaseFragment", "FindFragment startSmoothScroll index:" + scrollPosition);
            // A fresh scroller is created for each step because a smooth scroller is started with
            // one target position.
            scroller = new ToutiaoScrollListener(getContext(), 0);
            scroller.setTargetPosition(scrollPosition);
            toutiaoView.layoutManager.startSmoothScroll(scroller);
            handler.postDelayed(runnable, delayMillis);
        }
    };
    private Button testView;
    private Button testtoutiaoView;
    private HomepagerTabBean mHomepagerTabBean;

    /**
     * Standard factory; the bundle becomes the fragment arguments so it survives recreation.
     */
    public static FindFragment newInstance(Bundle bundle) {
        FindFragment fragment = new FindFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.eq;
    }

    @Override
    public Object loadingPagerHostView() {
        // The loading/error state page is hosted on the same view that initView later uses as the
        // refresh layout.
        return mView.findViewById(R.id.Po);
    }

    private void initBanner() {
        bannerView = new FindBannerView(getContext());
        // Each ad slot carries its jump target as the view tag, set by updateTab. Clicks do
        // nothing until updateTab has stored a non-null config, are debounced by isNotFastClick,
        // and are ignored when the tag is not CommonJumpData. The next four listeners repeat this
        // for the remaining slots.
        bannerView.mAdvertising1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomepagerTabBean != null) {
                    if (MultiClickUtil.isNotFastClick()) {
                        if(v.getTag() instanceof CommonJumpData){
                            CommonJumpUtils.getInstance().jump(mContext, (CommonJumpData) v.getTag());
                        }
                    }
                }
            }
        });
        bannerView.mAdvertising2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomepagerTabBean != null) {
                    if (MultiClickUtil.isNotFastClick()) {
                        if(v.getTag() instanceof CommonJumpData){
                            CommonJumpUtils.getInstance().jump(mContext, (CommonJumpData) v.getTag());
                        }
                    }
                }
            }
        });
        bannerView.mAdvertising3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomepagerTabBean != null) {
                    if (MultiClickUtil.isNotFastClick()) {
                        if(v.getTag() instanceof CommonJumpData){
                            CommonJumpUtils.getInstance().jump(mContext, (CommonJumpData) v.getTag());
                        }
                    }
                }
            }
        });
        bannerView.mAdvertising4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomepagerTabBean != null) {
                    if (MultiClickUtil.isNotFastClick()) {
                        if(v.getTag() instanceof CommonJumpData){
                            CommonJumpUtils.getInstance().jump(mContext, (CommonJumpData) v.getTag());
                        }
                    }
                }
            }
        });
        bannerView.mAdvertising5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomepagerTabBean != null) {
                    if (MultiClickUtil.isNotFastClick()) {
                        if(v.getTag() instanceof CommonJumpData){
                            CommonJumpUtils.getInstance().jump(mContext, (CommonJumpData) v.getTag());
                        }
                    }
                }
            }
        });
    }

    private void initToutiao() {
        toutiaoView = new ToutiaoView(getContext());
        // Opens group chat, passing the headline only when isAvailableToutiao accepts it,
        // otherwise null.
        toutiaoView.itemClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(getContext(), "huazhinew_group_chat");
                HeadLineInfoBean.HeadlineBean data = isAvailableToutiao() ? headlineBean : null;
                GroupChatActivity.start(getContext(), 1, data);
            }
        });
    }

    @Override
    public void initView(View view) {
        // Both header views must exist before they are added to the adapter below.
        initToutiao();
        initBanner();
        findRecycler = view.findViewById(R.id.Lv);
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 15 recycled views of view type 0 in a pool owned by this list.
        recycledViewPool.setMaxRecycledViews(0, 15);
        findRecycler.setRecycledViewPool(recycledViewPool);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        findRecycler.setLayoutManager(layoutManager);
        mRefreshHeader = getView().findViewById(R.id.Pp);
        smartRefresh = view.findViewById(R.id.Po);

        findAdapter = new FindAdapter();
        findAdapter.setLoadMoreView(new LoadingStateView());
        // Load-more requests use the current mOffset, which updateView advanced from the last
        // response.
        findAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestFindList(mOffset);
            }
        }, findRecycler);
        findAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<RespFindList.ListBean> data = findAdapter.getData();
                RespFindList.ListBean bean = data.get(position);
                NewNobleBean nobleBean = bean.new_noble;
                if (nobleBean == null || nobleBean.my_privilege == null) {
                    UserDetailActivity.start(getContext(), bean.uid);
                    return;
                }
                NewNobleBean.PrivilegeBean invisible = nobleBean.my_privilege.get("12");
                if (invisible != null) {
                    ToastUtils.showToastText(getContext(), "神秘人拒绝你的访问哦~");
                } else {
                    UserDetailActivity.start(getContext(), bean.uid);
                }
            }
        });
        // Clearing first keeps the headers from being added twice if initView runs again; the
        // ticker is added first, so it sits above the banner.
        findAdapter.removeAllHeaderView();
        findAdapter.addHeaderView(toutiaoView);
        findAdapter.addHeaderView(bannerView);
        findRecycler.setAdapter(findAdapter);
        notDataView = view.findViewById(R.id.mp);
        notDataView.textView.setText("暂时没有合适的人推荐哦~");
        initListener();

    }

    /**
     * 请求首页广告配置
     */
    private void requestHomeMain() {

        // Success and failure both go through updateTab, so a failed request hides the ad row and
        // clears mHomepagerTabBean.
        HttpNetHelper.homeMain(new ModelRequestListener<HomepagerTabBean>() {
            @Override
            public void onResponse(HomepagerTabBean homepagerTabBean) {
                updateTab(homepagerTabBean);
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, HomepagerTabBean homepagerTabBean) {
                HLog.log(FRAGMENT_TAG, "requestHomeMain--请求失败null");
                updateTab(null);
            }

            @Override
            public void onAsyncResponse(HomepagerTabBean homepagerTabBean) {

            }
        });
    }

    /**
     * Sizes and fills the ad row from the config. Only a response with errno 0 and at least two
     * ad_module entries shows the row; anything else hides it. The stored config is replaced in
     * every case, and the click listeners check it.
     */
    private void updateTab(HomepagerTabBean homepagerTabBean) {
        if (homepagerTabBean != null && homepagerTabBean.errno == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.mLinAdvertising.getLayoutParams();
            int realHeight = 0;
            int num = 0;
            if(homepagerTabBean.getAd_module() != null){
                num =  homepagerTabBean.getAd_module().size();
            }
            int itemWidth = 0;
            if(num > 0){
                // Row width is split evenly among the entries, and the row height keeps the
                // configured width/height ratio with integer division. Example: screen 1080 px,
                // dip2px(70) returning 210, 3 entries gives itemWidth 290; with height 100 and
                // width 200, the height is 290*100/200 = 145. A width of 0 or less gives height 0.
                itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(70.0F)) / num;
            }else{
                itemWidth = 0;
            }
            if (homepagerTabBean == null || homepagerTabBean.getWidth() <= 0) {
                realHeight = 0;
            } else {
                realHeight = itemWidth * homepagerTabBean.getHeight() / homepagerTabBean.getWidth();
            }
            params.height = realHeight;
            bannerView.mLinAdvertising.setLayoutParams(params);
            if (homepagerTabBean.getAd_module() != null && homepagerTabBean.getAd_module().size() > 1) {
                if(bannerView.mLinAdvertising != null){
                    bannerView.mLinAdvertising.setVisibility(View.VISIBLE);
                }
                if(bannerView.mAdvertising5 != null){
                    // Slot n (1 to 5) is shown only when the list holds a non-null entry at index
                    // n-1; otherwise it is hidden. With 3 entries, slots 1 to 3 show and slots 4
                    // and 5 are gone. The tag carries the jump data read by the click listeners.
                    if(homepagerTabBean.getAd_module().size() > 4 && homepagerTabBean.getAd_module().get(4) != null){
                        bannerView.mAdvertising5.setVisibility(View.VISIBLE);
                        FrescoImageLoader.getInstance().loadImage(bannerView.mAdvertising5, homepagerTabBean.getAd_module().get(4).getImage());
                        bannerView.mAdvertising5.setTag(homepagerTabBean.getAd_module().get(4).getJump_data());
                    }else{
                        bannerView.mAdvertising5.setVisibility(View.GONE);
                    }
                }
                if(bannerView.mAdvertising4 != null){
                    if(homepagerTabBean.getAd_module().size() > 3 && homepagerTabBean.getAd_module().get(3) != null){
                        bannerView.mAdvertising4.setVisibility(View.VISIBLE);
                        FrescoImageLoader.getInstance().loadImage(bannerView.mAdvertising4,homepagerTabBean.getAd_module().get(3).getImage());
                        bannerView.mAdvertising4.setTag(homepagerTabBean.getAd_module().get(3).getJump_data());
                    }else{
                        bannerView.mAdvertising4.setVisibility(View.GONE);
                    }
                }
                if(bannerView.mAdvertising3 != null){
                    if(homepagerTabBean.getAd_module().size() > 2 && homepagerTabBean.getAd_module().get(2) != null){
                        bannerView.mAdvertising3.setVisibility(View.VISIBLE);
                        FrescoImageLoader.getInstance().loadImage(bannerView.mAdvertising3,homepagerTabBean.getAd_module().get(2).getImage());
                        bannerView.mAdvertising3.setTag(homepagerTabBean.getAd_module().get(2).getJump_data());
                    }else{
                        bannerView.mAdvertising3.setVisibility(View.GONE);
                    }
                }
                if(bannerView.mAdvertising2 != null){
                    if(homepagerTabBean.getAd_module().size() > 1 && homepagerTabBean.getAd_module().get(1) != null){
                        bannerView.mAdvertising2.setVisibility(View.VISIBLE);
                        FrescoImageLoader.getInstance().loadImage(bannerView.mAdvertising2,homepagerTabBean.getAd_module().get(1).getImage());
                        bannerView.mAdvertising2.setTag(homepagerTabBean.getAd_module().get(1).getJump_data());
                    }else{
                        bannerView.mAdvertising2.setVisibility(View.GONE);
                    }
                }
                if(bannerView.mAdvertising1 != null){
                    if(homepagerTabBean.getAd_module().size() > 0 && homepagerTabBean.getAd_module().get(0) != null){
                        bannerView.mAdvertising1.setVisibility(View.VISIBLE);
                        FrescoImageLoader.getInstance().loadImage(bannerView.mAdvertising1,homepagerTabBean.getAd_module().get(0).getImage());
                        bannerView.mAdvertising1.setTag(homepagerTabBean.getAd_module().get(0).getJump_data());
                    }else{
                        bannerView.mAdvertising1.setVisibility(View.GONE);
                    }
                }
            } else{
                if(bannerView.mLinAdvertising != null){
                    bannerView.mLinAdvertising.setVisibility(View.GONE);
                }
            }
        } else {
            if(bannerView.mLinAdvertising != null){
                bannerView.mLinAdvertising.setVisibility(View.GONE);
            }
        }
        mHomepagerTabBean = homepagerTabBean;
    }

    /**
     * Removing first ensures only one pending ticker runnable at a time, so repeated calls restart
     * the countdown rather than speeding up the rotation.
     */
    private void startScroller(int delay) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    private void stopScroller() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticker while the fragment is not resumed, then logs an event with the user id
        // and the current time in seconds.
        stopScroller();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", UserUtils.getUserId());
        map.put("end", String.valueOf(System.currentTimeMillis() / 1000));
        EventAgentWrapper.onEvent(getContext(),
                "huazhinew_discovery", map);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rotation only starts when the ticker holds more than one item, since a single item
        // has nothing to scroll to.
        if (toutiaoView.adapter != null && toutiaoView.adapter.getItems() != null && toutiaoView.adapter.getItems().size() > 1) {
            startScroller(delayMillis);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initListener() {
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting mOffset to 0 makes the reload fetch the first page, which updateView
                // then treats as a refresh that replaces the list.
                mRefreshHeader.action_normal_to_refresh();
                mOffset = 0;
                initData();
            }
        });

        findAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only the child view with id xb reacts: it logs a click event, then opens a
            // private-message dialog for that user. isInvisible is true when the user's
            // my_privilege map has an entry under key "12".
            if (view.getId() == R.id.xb) {
                HashMap<String, String> map = new HashMap<>();
                map.put("clickID", UserUtils.getUserId());
                map.put("clicktime", String.valueOf(System.currentTimeMillis() / 1000));
                EventAgentWrapper.onEvent(getContext(), "huazhinew_find_find_sayhi", map);
                RespFindList.ListBean data = (RespFindList.ListBean) findAdapter.getData().get(position);
                boolean isInvisible = data != null && data.new_noble != null && data.new_noble.my_privilege != null && data.new_noble.my_privilege.get("12") != null;
                PrivateMsgDialog.start(getContext(), data.uid, data.nickname, data.avatar, "", isInvisible, true);
            }
        });
    }

    /**
     * 刷新完成
     */
    private void refreshComplete() {
        smartRefresh.g();
        // Called after every list response, success or failure, to end the pull-to-refresh state.
        mRefreshHeader.action_refresh_to_success();
    }

    @Override
    public void loadingData() {
        super.loadingData();
        if (mStatePageLayout != null) {
            // The three requests below run independently; only the list request hides the loading
            // page again, on both success and failure.
            mStatePageLayout.showLoading();
        }
        requestHomeMain();
        requestFindHeadLine();
        requestFindList(mOffset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the @Subscribe handlers below to receive headline pushes and
        // group-chat events; the check avoids registering twice.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this))
           EventBusManager.getInstance().getEventBus().register(this);
    }

    @Override
    public void initData() {
        loadingData();
    }

    public void setCateTab(String cateName, String tabList, int channelId) {
    }

    private void requestFindHeadLine() {
        // Callbacks update headlineBean and recentMsgBean, then redraw the ticker; failures and
        // async responses leave the ticker unchanged.
        ModelRequest modelRequest = new ModelRequest(0,
                HttpConstant.Play.newHeadlineInfoUrl,
                new ModelRequestListener<HeadLineInfoBean>() {
                    @Override
                    public void onResponse(final HeadLineInfoBean headLineInfoBean) {
                        if (headLineInfoBean != null) {
                            headlineBean = headLineInfoBean.getHeadline();
                            //返回全部 取最新一条
                            List<HeadLineInfoBean.RecentMsgBean> bean = headLineInfoBean.getRecent_msg();
                            if (bean != null && bean.size() > 0) {
                                // Of all recent messages returned, only the last element of the
                                // list is kept as pending.
                                recentMsgBean = bean.get(bean.size() - 1);
                            }
                            // A valid headline wins and replaces the ticker; otherwise the pending
                            // group message replaces the ticker contents through setGroupMsg. A
                            // null response hides the ticker and stops rotation.
                            if (isAvailableToutiao()) {
                                setToutiaoData();
                            } else {
                                if (isAvailableGroupMsg()) {
                                    setGroupMsg();
                                }
                            }
                        } else {
                            hideToutiaoLayout();
                        }
                    }

                    @Override
                    public void onAsyncResponse(final HeadLineInfoBean response) {

                    }

                    @Override
                    public void onFailure(final HttpError error, final int errno, final String message, final HeadLineInfoBean headLineInfoBean) {

                    }
                });
        HttpClient.addRequest(modelRequest);
    }

    private void hideToutiaoLayout() {
        toutiaoView.setVisibility(View.GONE);
        stopScroller();
    }

    /**
     * Copies the headline into a RecentMsgBean flagged as a headline so the ticker adapter holds a
     * single item type. The ticker is then reduced to just this item.
     */
    private void setToutiaoData() {
        HeadLineInfoBean.RecentMsgBean msgBean = new HeadLineInfoBean.RecentMsgBean();
        msgBean.setUid(headlineBean.getUid());
        msgBean.setContent(headlineBean.getContent());
        msgBean.setLevel(headlineBean.getLevel());
        msgBean.setToutiao(true);
        msgBean.setAvatar(headlineBean.getAvatar());
        msgBean.setNickname(headlineBean.getNickname());
        msgBean.setHeadline_id(headlineBean.getHeadline_id());
        msgBean.setNew_noble(headlineBean.getNew_noble());
        toutiaoView.adapter.getItems().clear();
        toutiaoView.adapter.getItems().add(msgBean);
        toutiaoView.adapter.notifyDataSetChanged();
        toutiaoView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the ticker contents with the pending message and consumes it. Callers must check
     * isAvailableGroupMsg first, because a null would otherwise be added to the list.
     */
    private void setGroupMsg() {
        toutiaoView.adapter.getItems().clear();
        toutiaoView.adapter.getItems().add(recentMsgBean);
        toutiaoView.adapter.notifyDataSetChanged();
        toutiaoView.setVisibility(View.VISIBLE);
        recentMsgBean = null;
    }

    /**
     * Like setGroupMsg but appends, so earlier items stay and the runnable can scroll to the new
     * one. It has the same precondition that a pending message exists.
     */
    private void addGroupMsg() {
        toutiaoView.adapter.getItems().add(recentMsgBean);
        toutiaoView.adapter.notifyDataSetChanged();
        toutiaoView.setVisibility(View.VISIBLE);
        recentMsgBean = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate; stopping the scroller removes
        // the runnable that still references the ticker view.
        if(EventBusManager.getInstance().getEventBus().isRegistered(this))
           EventBusManager.getInstance().getEventBus().unregister(this);
       stopScroller();
    }


    /**
     * 推送头条更新消息
     * @param bean 更新内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushHeadlineUpdateBean bean) {
        if (bean != null) {
            // A null push leaves the previous headline in place, but the ticker is still redrawn
            // from whatever state exists.
            headlineBean = HeadLineInfoBean.HeadlineBean.transform(bean);
        }
        if (isAvailableToutiao()) {
            setToutiaoData();
        } else {
            if (isAvailableGroupMsg()) {
                addGroupMsg();
            }
        }
    }

    private boolean isAvailableToutiao() {
        // An empty uid or a uid of "0" counts as having no headline.
        if (headlineBean == null || TextUtils.equals(headlineBean.getUid(), "") || TextUtils.equals(headlineBean.getUid(), "0")) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isAvailableGroupMsg() {
        return recentMsgBean != null;
    }

    /**
     * Returns the first ticker index whose message id is non-empty and equals the event's id, or
     * -1 when none matches.
     */
    private int findMessageIdIndex(CommonMessage message) {
        for (int i = 0; i < toutiaoView.adapter.getItems().size(); i++) {
            HeadLineInfoBean.RecentMsgBean bean = toutiaoView.adapter.getItems().get(i);
            if (!TextUtils.isEmpty(bean.getMsg_id()) && TextUtils.equals(bean.getMsg_id(), message.msgId)) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(final ChatCommonEvent event) {
        // Only events for conversation type 2 carry a message to show. If that message is already
        // in the ticker, the item is updated in place. If it matches the pending message by id,
        // the pending one is updated. Otherwise it becomes the new pending message, replacing any
        // earlier one not yet shown.
        if (event.refreshEvent != null && event.refreshEvent.conversationType == 2) {
            CommonMessage message = event.refreshEvent;
            int index = findMessageIdIndex(message);
            if (index >= 0) {
                //列表里有 替换
                HeadLineInfoBean.RecentMsgBean recentMsgBean = toutiaoView.adapter.getItems().get(index);
                recentMsgBean.setContent(message.text);
                recentMsgBean.setUid(message.fromUser.getUid());
                recentMsgBean.setAvatar(message.fromUser.getAvatar());
                recentMsgBean.setNickname(message.fromUser.getNickname());
                recentMsgBean.setLevel(message.fromUser.level);
                // The sender's noble data is preferred; the message-level new_noble is the
                // fallback.
                if (message.fromUser.getNewNoble() != null) {
                    recentMsgBean.setNew_noble(message.fromUser.getNewNoble());
                } else {
                    recentMsgBean.setNew_noble(message.new_noble);
                }
                toutiaoView.adapter.getItems().set(index, recentMsgBean);
                toutiaoView.adapter.notifyDataSetChanged();
            } else {
                //列表里没有 检测是否在避让里
                if (!(recentMsgBean != null && TextUtils.equals(recentMsgBean.getMsg_id(), message.msgId))) {
                    HeadLineInfoBean.RecentMsgBean bean = new HeadLineInfoBean.RecentMsgBean();
                    bean.setMsg_id(message.msgId);
                    bean.setContent(message.text);
                    bean.setUid(message.fromUser.getUid());
                    bean.setAvatar(message.fromUser.getAvatar());
                    bean.setNickname(message.fromUser.getNickname());
                    bean.setLevel(message.fromUser.level);
                    if (message.fromUser.getNewNoble() != null) {
                        bean.setNew_noble(message.fromUser.getNewNoble());
                    } else {
                        bean.setNew_noble(message.new_noble);
                    }
                    recentMsgBean = bean;
                } else {
                    //有更新
                    recentMsgBean.setContent(message.text);
                    recentMsgBean.setUid(message.fromUser.getUid());
                    recentMsgBean.setAvatar(message.fromUser.getAvatar());
                    recentMsgBean.setNickname(message.fromUser.getNickname());
                    recentMsgBean.setLevel(message.fromUser.level);
                    if (message.fromUser.getNewNoble() != null) {
                        recentMsgBean.setNew_noble(message.fromUser.getNewNoble());
                    } else {
                        recentMsgBean.setNew_noble(message.new_noble);
                    }
                }
            }
            // Restarts the countdown so the pending message is shown one interval later by the
            // runnable.
            startScroller(delayMillis);
        } else {
            // Removal or headline events refetch the headline when any ticker item matches the
            // removed message id or the headline id. A request is issued for each matching item.
            if (!TextUtils.isEmpty(event.removeId) || !TextUtils.isEmpty(event.headline_id)) {
                //遍历当前数据 命中则重新请求头条
                for (int i = 0; i < toutiaoView.adapter.getItems().size(); i++) {
                    HeadLineInfoBean.RecentMsgBean bean = toutiaoView.adapter.getItems().get(i);
                    if (TextUtils.equals(bean.getMsg_id(), event.removeId) || TextUtils.equals(bean.getHeadline_id(), event.headline_id)) {
                        requestFindHeadLine();
                    }
                }
            }
        }
    }


    /**
     * Hides the empty view up front so it only reappears when the response leaves the list empty.
     */
    private void requestFindList(int offset) {
        notDataView.setVisibility(View.GONE);
        HttpNetHelper.homeFindList(offset, new ModelRequestListener<RespFindList>() {
            @Override
            public void onResponse(RespFindList respFindList) {
                if (respFindList != null) {
                    // Offset 0 marks a refresh, which replaces the data; any other offset appends.
                    updateView(offset == 0, respFindList);
                } else {
                    if (findAdapter.getData() == null || findAdapter.getData().size() <= 0) {
                        notDataView.setVisibility(View.VISIBLE);
                    }
                    if (respFindList == null ? false : respFindList.more) {
                        findAdapter.loadMoreComplete();
                    } else {
                        // The response is null in this branch, so the else side always runs and
                        // loading more ends.
                        findAdapter.loadMoreEnd(offset == 0);
                    }

                }
                if (mStatePageLayout != null) {
                    mStatePageLayout.hide();
                }
                refreshComplete();
            }

            @Override
            public void onAsyncResponse(RespFindList respFindList) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, RespFindList respFindList) {
                HLog.log(FRAGMENT_TAG, "requestHomeMain--请求失败null");
                // A failed load-more marks the footer as failed; a failed first page instead shows
                // the error page.
                if (offset != 0) {
                    findAdapter.loadMoreFail();
                }
                dismissLoading();
                if (mStatePageLayout != null) {
                    mStatePageLayout.showError();
                }
                // Error number 2 gets a fixed parse-error toast, and other failures show the
                // server message.
                if (2 == errno) {
                    ToastUtils.showToastText(getActivity(), "数据解析异常");
                } else {
                    ToastUtils.showToastText(getActivity(), message);
                }
                refreshComplete();
            }
        });
    }

    private void updateView(boolean isRefresh, RespFindList respFindList) {
        if (respFindList != null) {
            // Storing the server's offset here is what makes the next load-more call continue from
            // this page.
            mOffset = respFindList.offset;
        }
        // On refresh the old rows are cleared before the new page is set, so an empty first page
        // leaves the list empty and shows the empty view below.
        if (isRefresh) {
            findAdapter.getData().clear();
            findAdapter.notifyDataSetChanged();
            if (respFindList.list != null && respFindList.list.size() > 0) {
                clearRepeatCurrentPage(respFindList.list);
                ///当刷新的时候 先显示当前页数据
                findAdapter.setNewData(respFindList.list);
            }
        } else {
            if (respFindList.list != null && respFindList.list.size() > 0) {
                // Appended pages are deduplicated both within themselves and against rows already
                // shown.
                clearRepeatData(respFindList.list);
                findAdapter.addData(respFindList.list);
            }
        }
        if (respFindList != null && respFindList.more) {
            findAdapter.loadMoreComplete();
        } else {
            // With more false, loading more stops; passing isRefresh tells the adapter whether to
            // hide the end footer when the list ended on its first page.
            findAdapter.loadMoreEnd(isRefresh);
        }
        if (findAdapter.getData() == null || findAdapter.getData().size() <= 0) {
            notDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 如果分页数据有重复 清除重复的
     */
    private void clearRepeatData(List<RespFindList.ListBean> list) {

        // The order matters: duplicates within the page are dropped first, and the remaining rows
        // are then checked against the adapter data.
        clearRepeatCurrentPage(list);
        clearRepeatNextPage(list);
    }

    /**
     * 清除这一页的重复id
     */
    private void clearRepeatCurrentPage(List<RespFindList.ListBean> list) {

        HLog.log("FindFragment", "---page:pageSize:clearRepeatCurrentPage:size:" + list.size());
        // Keeps the first row for each uid and collects the indexes of later repeats. An index can
        // be collected more than once: uids [a, b, a, a] give i=0 → 2, 3 and i=2 → 3, so the list
        // is [2, 3, 3].
        List<Integer> removeList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            RespFindList.ListBean itemBean = list.get(i);
            for (int j = i + 1; j < list.size(); j++) {
                RespFindList.ListBean laterBean = list.get(j);
                if (TextUtils.equals(itemBean.uid, laterBean.uid)) {
                    removeList.add(j);
                }
            }
        }

        try {
            // 从大到小删除，避免下标错位，跳过重复下标
            Collections.sort(removeList, Collections.reverseOrder());
            for (int i = 0; i < removeList.size(); i++) {
                if (i > 0 && removeList.get(i).equals(removeList.get(i - 1))) {
                    continue;
                }
                // The int cast selects remove(int index); passing the Integer would call
                // remove(Object) and look for an equal element instead.
                list.remove((int) removeList.get(i));
            }
            removeList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除未来页的重复id
     */
    private void clearRepeatNextPage(List<RespFindList.ListBean> list) {

        HLog.log("FindFragment", "---page:pageSize:clearRepeatNextPage:size:" + list.size());
        List<Integer> removeList = new ArrayList<>();

        //判断的是对于前一页的重复
        for (int i = 0; i < list.size(); i++) {
            RespFindList.ListBean itemBean = list.get(i);
            for (int m = 0; m < findAdapter.getData().size(); m++) {
                RespFindList.ListBean adapterItemBean = findAdapter.getData().get(m);
                if (TextUtils.equals(itemBean.uid, adapterItemBean.uid)) {
                    removeList.add(i);
                }
            }

        }
        try {
            // 从大到小删除，避免下标错位，跳过重复下标
            Collections.sort(removeList, Collections.reverseOrder());
            for (int i = 0; i < removeList.size(); i++) {
                if (i > 0 && removeList.get(i).equals(removeList.get(i - 1))) {
                    continue;
                }
                list.remove((int) removeList.get(i));
            }
            removeList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Smooth scroller for the ticker. The offset passed in is only stored and returned by
     * getOffset; the scrolling behaviour itself comes from LinearSmoothScroller, with only the
     * speed changed.
     */
    public static class ToutiaoScrollListener extends LinearSmoothScroller {
        private int offset;

        public ToutiaoScrollListener(Context context, int offset) {
            super(context);
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        public void stopSmooth() {
            super.stop();
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // LinearSmoothScroller reads this as milliseconds per pixel, so a larger value scrolls
            // more slowly; a fixed 4 ms per pixel does not scale with screen density.
            return 4f;//控制头条消息滚动速度
        }
    }

}
