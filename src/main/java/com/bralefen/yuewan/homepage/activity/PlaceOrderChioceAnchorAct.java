/*
 * Shows the anchors who accept a placed demand while a countdown runs, and lets the user cancel
 * that demand. The demand id, the countdown length and whether accepted anchors already exist
 * arrive as intent extras, are read in initView, and drive initData. A Timer thread decrements
 * timeout each second and hands the value to showTime, which posts the text update to the UI
 * thread. IM push events arriving on the main thread trigger accepted-list requests one at a time
 * through mPushMessageNumber. Each response merges new anchors into the adapter and appends their
 * ids to except_id, which is sent back with the next request. The cancel paths and the timeout
 * dialog end in cancelDemand and a return to MainActivity.
 */
package com.bralefen.yuewan.homepage.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.imchat.newVersion.IMMessageEvent;
import com.bralefen.imchat.newVersion.message.SheetMessage;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.yuewan.adapter.PlaceOrderChioceAnchorAdapter;
import com.bralefen.yuewan.bean.SearchAnchorListBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.view.WaterRippleView;
import com.bralefen.yuewan.view.dialog.BottomDialog;
import com.bralefen.yuewan.view.dialog.CenterDialog;
import com.lidroid.xutils.BaseBean;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The path here must match the one built in startToActivity, or navigation will not reach this
 * screen.
 */
@Route(path = "/activity/quick_order/search_chioce_anchor")
public class PlaceOrderChioceAnchorAct extends BaseActivityNew {

    /**
     * Serves both as the analytics page name in every EventAgentWrapper call and as a tag value.
     */
    public static final String PLACE_ORDER_CHIOCE_ANCHOR = "PlaceOrderChioceAnchorAct";
    /**
     * Set once the search is known to have found nothing, either from a no_data push or from the
     * countdown ending with an empty adapter; finishAct then skips the exit toast.
     */
    private boolean isNoData = false;
    private RecyclerView mRecyclerView;
    private FrameLayout mContentFl;
    private ImageView mRightBtnIv;
    private BottomDialog mCancelDialog;
    private TextView mSearchTimeTv;
    private TextView mTimeTv;
    private Timer mTimer;
    /**
     * Remaining seconds, decremented on the Timer thread. It goes negative once the countdown has
     * passed zero, and that is the signal for showTime to stop the timer.
     */
    public int timeout;
    public String demand_id;
    /**
     * The three extra keys below are shared by startToActivity, which writes them, and initView,
     * which reads them back.
     */
    public static final String PLACE_ORDER_CHIOCE_ANCHOR_TIME_OUT = "timeout";
    public static final String PLACE_ORDER_CHIOCE_ANCHOR_DEMAIND_ID = "demand_id";
    public static final String PLACE_ORDER_CHIOCE_ANCHOR_HAD_ACCEPTED_LIST = "had_accepted_list";
    public boolean had_accepted_list;
    private View mReleaseView;
    private CenterDialog mCenterTimeOutDialog;
    private View mFootView;
    /**
     * Counts the accepted-list request in flight plus the pushes queued behind it; 0 means no
     * request is outstanding.
     */
    private int mPushMessageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onStart", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void initView() {
        // A missing extra gives 0, so the first timer tick moves timeout to -1 and the countdown
        // stops at once.
        timeout = getIntent().getIntExtra(PLACE_ORDER_CHIOCE_ANCHOR_TIME_OUT, 0);
        demand_id = getIntent().getStringExtra(PLACE_ORDER_CHIOCE_ANCHOR_DEMAIND_ID);
        had_accepted_list = getIntent().getBooleanExtra(PLACE_ORDER_CHIOCE_ANCHOR_HAD_ACCEPTED_LIST, false);
        if (had_accepted_list) {
            mTitleTv.setText(getString(R.string.place_order_chioce_anchor_accepted_title));
        } else {
            mTitleTv.setText(getString(R.string.place_order_chioce_anchor_searching_title));
        }
        mContentFl = findViewById(R.id.content_fl);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRightBtnIv = findViewById(R.id.right_btn_iv);
        // The searching layout with the ripple animation is only added while no anchor has
        // accepted yet. When it is skipped, mReleaseView stays null and removeWaterRippleView has
        // nothing to remove.
        if (!had_accepted_list) {
            mReleaseView = LayoutInflater.from(this).inflate(R.layout.layout_place_order_release, null);
            mSearchTimeTv = mReleaseView.findViewById(R.id.search_time_tv);
            mContentFl.addView(mReleaseView);
        }
    }

    @Override
    public void initData() {
        // The check guards against registering twice if initData runs again. onDestroy removes the
        // registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        mRightBtnIv.setVisibility(View.VISIBLE);
        mRightBtnIv.setImageResource(R.drawable.ic_title_more);
        mRightBtnIv.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before any request runs, because showAnchorListView and showTime
        // dereference it without a null check.
        mPlaceOrderChioceAnchorAdapter = new PlaceOrderChioceAnchorAdapter(demand_id);
        mPlaceOrderChioceAnchorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ServeAnchorSkillDetailFragment.newInstance(((SearchAnchorListBean.ListBean) adapter.getData().get(position)).getId());
                EventAgentWrapper.onClickEvent(PlaceOrderChioceAnchorAct.this, PLACE_ORDER_CHIOCE_ANCHOR, "click_place_order_chioce_anchor_to_skill_detail");
            }
        });
        mRecyclerView.setAdapter(mPlaceOrderChioceAnchorAdapter);
        // Anchors already exist, so the list is fetched right away. Setting the counter to 1 first
        // makes any push that arrives meanwhile queue behind this request rather than start a
        // parallel one.
        if (had_accepted_list) {
            mPushMessageNumber = 1;
            requestSearchAcceptedList(demand_id, except_id);
        }
        MyWalletCache.getInstance().fetchWallet();
        // The Timer is created before startTime, which does nothing while mTimer is null.
        mTimer = new Timer();
        startTime();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.cancel_dialog_close_btn:
                if (mCancelDialog != null) {
                    mCancelDialog.dismiss();
                }
                break;
            // From the bottom sheet, cancelling goes through a confirmation dialog. The timeout
            // dialog's button below cancels the demand directly.
            case R.id.cancel_dialog_cancel_order_btn:
                if (mCancelDialog != null) {
                    mCancelDialog.dismiss();
                }
                onCancelOrderTip();
                EventAgentWrapper.onClickEvent(this, PLACE_ORDER_CHIOCE_ANCHOR, "click_place_order_chioce_anchor_cancel_order");
                break;
            case R.id.time_out_cancel_order_btn:
                cancelOrder(demand_id);
                if (mCenterTimeOutDialog != null) {
                    mCenterTimeOutDialog.dismiss();
                }
                EventAgentWrapper.onClickEvent(this, PLACE_ORDER_CHIOCE_ANCHOR, "click_place_order_chioce_anchor_time_out_cancel_order");
                break;
            case R.id.right_btn_iv:
                showCancelDialog();
                break;
            default:
                break;
        }
    }

    // Counts the remaining seconds down once per second
    private void startTime() {
        // With delay 0 the first tick runs immediately, so a timeout of 5 first shows 4. The task
        // runs on the Timer's own thread, not the UI thread.
        if (mTimer != null) {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeout--;
                    showTime(timeout);
                }
            }, 0, 1000);
        }
    }

    private void showCancelDialog() {
        // The sheet is built once and reused; its buttons route back to onClick through this
        // activity as listener.
        if (mCancelDialog == null) {
            mCancelDialog = BottomDialog.create(getSupportFragmentManager()).setLayoutRes(R.layout.dialog_place_order_cancel).setCancelOutside(false).setViewListener(new BottomDialog.ViewListener() {
                @Override
                public void bindView(View v) {
                    v.findViewById(R.id.cancel_dialog_cancel_order_btn).setOnClickListener(PlaceOrderChioceAnchorAct.this);
                    v.findViewById(R.id.cancel_dialog_close_btn).setOnClickListener(PlaceOrderChioceAnchorAct.this);
                }
            });
        }
        mCancelDialog.show();
    }

    private void setEmptyLayout() {
        View emptyView;
        TextView orderTv;
        TextView orderTipTv;
        // The empty view is attached only while the adapter reports zero items. It says nothing
        // new anchors can be found instead of leaving a blank list.
        if (mPlaceOrderChioceAnchorAdapter != null) {
            if (mPlaceOrderChioceAnchorAdapter.getItemCount() == 0) {
                emptyView = LayoutInflater.from(this).inflate(R.layout.layout_place_order_empty, null);
                orderTv = emptyView.findViewById(R.id.empty_title_tv);
                orderTv.setText(this.getString(R.string.place_order_chioce_anchor_empty_title));
                orderTipTv = emptyView.findViewById(R.id.empty_tip_tv);
                orderTipTv.setVisibility(View.VISIBLE);
                orderTipTv.setText(this.getString(R.string.place_order_chioce_anchor_empty_tip));
                mPlaceOrderChioceAnchorAdapter.setEmptyView(emptyView);
            }
        }
    }

    /**
     * The ripple is removed first so the dialog is not shown over a running search animation.
     */
    private void showTimeOverCancelOrderTip() {
        removeWaterRippleView();
        if (mCenterTimeOutDialog == null) {
            mCenterTimeOutDialog = CenterDialog.create(getSupportFragmentManager());
            mCenterTimeOutDialog.setCancelOutside(false);
            mCenterTimeOutDialog.setLayoutRes(R.layout.dialog_place_order_time_out);
            mCenterTimeOutDialog.setViewListener(new CenterDialog.ViewListener() {
                @Override
                public void bindView(View v) {
                    v.findViewById(R.id.time_out_cancel_order_btn).setOnClickListener(PlaceOrderChioceAnchorAct.this);
                }
            });
        }
        // Shows the dialog only when it is not already on screen, so repeated disp_over pushes do
        // not stack copies.
        if (!(mCenterTimeOutDialog.getDialog() != null && mCenterTimeOutDialog.getDialog().isShowing())) {
            mCenterTimeOutDialog.show();
        }
    }

    /**
     * Hiding the more button removes the way to open the cancel sheet once the search reports no
     * data.
     */
    private void noDataShow() {
        removeWaterRippleView();
        isNoData = true;
        mRightBtnIv.setVisibility(View.INVISIBLE);
        mTitleTv.setText(getString(R.string.place_order_chioce_anchor_searching_title));
    }

    /**
     * Success and failure both toast the server message and go back to MainActivity, so the user
     * leaves this screen either way.
     */
    private void cancelOrder(String demand_id) {
        HttpNetHelper.cancelDemand(demand_id, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                ToastUtils.showToastText(PlaceOrderChioceAnchorAct.this, baseBean.errmsg);
                MainActivity.start(PlaceOrderChioceAnchorAct.this);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean baseBean) {
                MainActivity.start(PlaceOrderChioceAnchorAct.this);
                ToastUtils.showToastText(PlaceOrderChioceAnchorAct.this, baseBean.errmsg);
            }
        });
    }

    /**
     * Comma-separated ids of anchors already shown, each followed by a comma; after ids 7 and 9 it
     * reads "7,9,". It only grows during the activity's life.
     */
    private StringBuffer except_id = new StringBuffer();


    /**
     * Nothing is requested once the activity is finishing. Otherwise every response or failure
     * ends in onAcceptedListRequestEnd, which decides whether a queued push needs another request.
     */
    private synchronized void requestSearchAcceptedList(final String demand_id, final StringBuffer exceptId) {
        if (!isFinishing()) {
            HttpNetHelper.searchAcceptedList(demand_id, exceptId.toString(), new ModelRequestListener<SearchAnchorListBean>() {
                @Override
                public void onAsyncResponse(SearchAnchorListBean searchAnchorListBean) {

                }

                @Override
                public void onResponse(SearchAnchorListBean searchAnchorListBean) {
                    if (searchAnchorListBean.errno == 0) {

                        try {
                            // The exceptId snapshot is taken before showAnchorListView appends the
                            // new ids. An empty snapshot therefore marks the first batch.
                            showAnchorListView(searchAnchorListBean, exceptId.toString());
                        } catch (Exception e) {
                        }

                    } else {
                        ToastUtils.showToastText(PlaceOrderChioceAnchorAct.this, searchAnchorListBean.errmsg);
                    }
                    // Runs on both error and success paths so the counter always drains one step
                    // per finished request.
                    onAcceptedListRequestEnd();
                }

                @Override
                public void onFailure(HttpError error, int errno, String message, SearchAnchorListBean searchAnchorListBean) {
                    ToastUtils.showToastText(PlaceOrderChioceAnchorAct.this, message);
                    onAcceptedListRequestEnd();
                }
            });
        }
    }

    private void onAcceptedListRequestEnd() {
        // mPushMessageNumber counts the request in flight plus the pushes waiting behind it. Each
        // waiting push triggers one more request once this one ends, so pushes are handled one
        // request at a time.
        if (mPushMessageNumber > 0) {
            mPushMessageNumber--;
        }
        if (mPushMessageNumber > 0) {
            requestSearchAcceptedList(demand_id, except_id);
        }
    }

    /**
     * Worked example: 3725 gives hour 1, minute 62 % 60 = 2 and second 5, so the hour form shows
     * 01, 02 and 05. 125 gives hour 0, so only minutes 02 and seconds 05 appear.
     */
    private void showTime(final long midTime) {
        if (midTime < 0) {
            // Stops further ticks, then on the UI thread marks no data if nothing was accepted and
            // drops the search animation.
            mTimer.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPlaceOrderChioceAnchorAdapter.getItemCount() == 0) {
                        isNoData = true;
                    }
                    removeWaterRippleView();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long hour = (midTime / 60 / 60) % 60;
                    long minute = (midTime / 60) % 60;
                    long second = midTime % 60;
                    if (hour > 0) {
                        // mTimeTv exists only after the first non-empty result adds the footer.
                        // Before that, only the searching layout's label is updated, and only
                        // while that layout is still attached.
                        if (mTimeTv != null) {
                            mTimeTv.setText("倒计时：" + String.format("%02d", hour) + "时" + String.format("%02d", minute) + "分" + String.format("%02d", second) + "秒");
                        }
                        if (mReleaseView != null && mSearchTimeTv != null) {
                            mSearchTimeTv.setText("倒计时：" + String.format("%02d", hour) + "时" + String.format("%02d", minute) + "分" + String.format("%02d", second) + "秒");
                        }
                    } else {
                        if (mTimeTv != null) {
                            mTimeTv.setText("倒计时：" + String.format("%02d", minute) + "分" + String.format("%02d", second) + "秒");
                        }
                        if (mReleaseView != null && mSearchTimeTv != null) {
                            mSearchTimeTv.setText("倒计时：" + String.format("%02d", minute) + "分" + String.format("%02d", second) + "秒");
                        }
                    }
                }
            });
        }
    }

    private synchronized void showAnchorListView(SearchAnchorListBean searchAnchorListBean, String exceptId) {
        // An empty or null list changes nothing, so the searching view stays as it is.
        if (searchAnchorListBean.getList() != null && searchAnchorListBean.getList().size() > 0) {
            removeWaterRippleView();
            mTitleTv.setText(getString(R.string.place_order_chioce_anchor_accepted_title));
            addExceptId(searchAnchorListBean.getList());
            // The footer holding the countdown label is added once, on the first non-empty result.
            if (mPlaceOrderChioceAnchorAdapter.getFooterLayoutCount() == 0) {
                mFootView = LayoutInflater.from(this).inflate(R.layout.layout_place_order_foot, null);
                mTimeTv = mFootView.findViewById(R.id.foot_time_tv);
                mPlaceOrderChioceAnchorAdapter.addFooterView(mFootView);
            }
            // The first batch replaces the data outright. Later batches are prepended with a
            // slide-in animation, and isFirstOnly(false) makes the animation run on every insert.
            if (TextUtils.isEmpty(exceptId)) {
                mPlaceOrderChioceAnchorAdapter.setNewData(searchAnchorListBean.getList());
            } else {
                mPlaceOrderChioceAnchorAdapter.isFirstOnly(false);
                mPlaceOrderChioceAnchorAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT);
                // Walking backwards while inserting at index 0 keeps the batch's order. For [A,
                // B], B is inserted first, then A in front of it, giving A, B on top. Items the
                // adapter's data already contains are skipped.
                for (int i = searchAnchorListBean.getList().size() - 1; i >= 0; i--) {
                    if (!mPlaceOrderChioceAnchorAdapter.getData().contains(searchAnchorListBean.getList().get(i))) {
                        mPlaceOrderChioceAnchorAdapter.addData(0, searchAnchorListBean.getList().get(i));
                    }
                }

            }
        }
    }

    /**
     * Stops the animation before detaching, and nulls the reference so later calls skip the
     * removal. setEmptyLayout still runs on every call.
     */
    private void removeWaterRippleView() {
        if (mReleaseView != null) {
            ((WaterRippleView) mReleaseView.findViewById(R.id.water_ripple_view)).stop();
            mContentFl.removeView(mReleaseView);
            mReleaseView = null;
        }
        setEmptyLayout();
    }

    private PlaceOrderChioceAnchorAdapter mPlaceOrderChioceAnchorAdapter;

    /**
     * The trailing comma is kept on every id, so the string is sent to the server as built.
     */
    private void addExceptId(List<SearchAnchorListBean.ListBean> list) {
        for (SearchAnchorListBean.ListBean bean : list) {
            except_id.append(bean.getId() + ",");
        }
    }

    /**
     * OK cancels the demand. Dismiss and Trigger do nothing, so the user simply stays on the
     * screen.
     */
    private void onCancelOrderTip() {
        CustomDialogNew cdn = new CustomDialogNew(this);
        cdn.setTitleText("");
        cdn.setCanceledOnTouchOutside(false);
        cdn.setMessageText(getString(R.string.place_order_chioce_anchor_cancel_tip));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                cancelOrder(demand_id);
                if (mCancelDialog != null) {
                    mCancelDialog.dismiss();
                }
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object object) {

            }

        });
        cdn.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ripple animation if it is still attached, and cancels the Timer so no tick
        // posts to this destroyed activity.
        removeWaterRippleView();
        mTimer.cancel();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMMessageEvent event) {
        if (!isFinishing()) {
            SheetMessage message = event.message;
            // Pushes without a type are ignored. Types not listed below also fall through with no
            // effect.
            if (message.type == null) {
                return;
            }
            if (message.type.equals("update_accepted_list")) {
                // A push only starts a request when none is counted; otherwise it is added to the
                // count that the response handlers drain.
                if (mPushMessageNumber == 0) {
                    mPushMessageNumber = 1;
                    requestSearchAcceptedList(demand_id, except_id);
                } else {
                    mPushMessageNumber++;
                }
            } else if (message.type.equals("no_data")) {
                noDataShow();
            } else if (message.type.equals("disp_over")) {
                if (mPlaceOrderChioceAnchorAdapter == null || mPlaceOrderChioceAnchorAdapter.getItemCount() == 0) {
                    removeWaterRippleView();
                } else {
                    showTimeOverCancelOrderTip();
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_place_order_chioce_anchor;
    }

    @Override
    public Object loadingPagerHostView() {
        // Returning null means this screen supplies no host view for a loading page.
        return null;
    }

    @Override
    public void finishAct() {
        // The exit toast appears only while the search is still live, that is, results may still
        // come and time remains.
        if (!isNoData) {
            if (timeout > 0) {
                ToastUtils.showToastText(this, getString(R.string.place_order_chioce_anchor_exit_tip));
            }
        }
        // Leaving this screen always returns to MainActivity, not to whichever screen opened it.
        MainActivity.start(this);
        finish();
    }

    /**
     * Navigates by the route path with the same extra keys that initView reads back.
     */
    public static void startToActivity(String demand_id, int timeout, boolean had_accepted_list) {
        ARouter.getInstance()
                .build("/activity/quick_order/search_chioce_anchor")
                .withString(PlaceOrderChioceAnchorAct.PLACE_ORDER_CHIOCE_ANCHOR_DEMAIND_ID, demand_id)
                .withInt(PlaceOrderChioceAnchorAct.PLACE_ORDER_CHIOCE_ANCHOR_TIME_OUT, timeout)
                .withBoolean(PlaceOrderChioceAnchorAct.PLACE_ORDER_CHIOCE_ANCHOR_HAD_ACCEPTED_LIST, had_accepted_list)
                .navigation();
    }
}
