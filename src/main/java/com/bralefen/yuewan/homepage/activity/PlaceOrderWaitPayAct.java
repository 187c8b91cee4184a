/*
 * Shows one order that is waiting for payment and counts down its payment deadline. loadingData
 * refreshes the wallet and requests the order detail for order_id. A successful detail response
 * fills the views and starts a Timer. The timer decrements timeout once per second on its own
 * thread and posts the remaining time to the UI thread. When the countdown reaches zero, the timer
 * stops and isTimeout is set. The pay button opens PayOrderDialog with the loaded order's id and
 * price, and finishAct always returns to MainActivity.
 */
package com.bralefen.yuewan.homepage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.main.MainActivity;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.view.LableTextView;
import com.bralefen.yuewan.view.dialog.CenterDialog;
import com.bralefen.yuewan.view.dialog.PayOrderDialog;
import com.willy.ratingbar.BaseRatingBar;

import java.util.Timer;
import java.util.TimerTask;

@Route(
        path = "/activity/quick_order/wait_pay"
)
public class PlaceOrderWaitPayAct extends BaseActivityNew {

    private SimpleDraweeView mUserImgSdv;
    private TextView mNameTv, mSkillName, mTime, mPriceTv, mOrderUmberTv, mReMarks, mTotalPrice,mWaitPayTime;
    private LableTextView mLableTextView;

    /**
     * Set by the router injector from the "order_id" intent extra, so it is null when the activity
     * is opened without that extra.
     */
    @Autowired
    public String order_id;
    /**
     * Holds the last detail whose errno was 0 and stays null until then; the pay button does
     * nothing while it is null.
     */
    private OrderDetailBean mOrderStateDetailBean;
    private CenterDialog mCenterTimeOutDialog;
    /**
     * Set on the UI thread once the countdown reaches zero, and read by finishAct.
     */
    private boolean isTimeout;
    private TextView mShowStar;
    private BaseRatingBar mBaseRatingBar;
    /**
     * Seconds left to pay, taken from getCountdown and decremented only by the timer task.
     */
    private int timeout;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        mTitleTv.setText(getString(R.string.ml));

        mUserImgSdv = (SimpleDraweeView) findViewById(R.id.FD);
        mNameTv = (TextView) findViewById(R.id.FC);
        mLableTextView = (LableTextView) findViewById(R.id.FA);
        mSkillName = (TextView) findViewById(R.id.XS);
        mTime = (TextView) findViewById(R.id.Fa);
        mOrderUmberTv = (TextView) findViewById(R.id.EX);
        mReMarks = (TextView) findViewById(R.id.Ff);
        mPriceTv = (TextView) findViewById(R.id.Fd);
        mTotalPrice = (TextView) findViewById(R.id.Fl);
        mWaitPayTime = (TextView) findViewById(R.id.FE);
        mShowStar = findViewById(R.id.FG);
        mBaseRatingBar = findViewById(R.id.FF);
    }

    @Override
    public void initData() {
        // Clicks on this view reach onClick below, which opens the pay dialog.
        findViewById(R.id.Fj).setOnClickListener(this);
    }

    @Override
    public void finishAct() {
        // Both branches start MainActivity; only the branch where the deadline has not passed
        // shows a toast first.
        if (isTimeout) {
            MainActivity.start(this);
        } else {
            ToastUtils.showToastText(this, getString(R.string.mm));
            MainActivity.start(this);
        }
    }

    @Override
    public void loadingData() {
        super.loadingData();
        // The wallet fetch is fired alongside the detail request, and the two do not wait for each
        // other.
        MyWalletCache.getInstance().fetchWallet();
        orderDetail(order_id);
    }


    @Override
    public Object loadingPagerHostView() {
        return findViewById(R.id.FB);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.Fj) {
            // The order id is passed as a string together with the integer price.
            if (mOrderStateDetailBean != null)
                showPayDialog(String.valueOf(mOrderStateDetailBean.getId()), mOrderStateDetailBean.getPrice());
        }
    }


    /**
     * 支付弹窗
     */
    private void showPayDialog(String orderId, int orderAmount) {
        PayOrderDialog dialog = new PayOrderDialog();
        // The order id and amount are handed to the dialog before it is shown.
        dialog.setBundler(orderId, orderAmount);
        dialog.show(getSupportFragmentManager());
        dialog.setOnPayOrderListener(new PayOrderDialog.OnPayOrderListener() {
            @Override
            public void onPaySuccess(OderResultBean bean) {
                // On success it opens the order detail for the same id with the flag true, then
                // logs the success event.
                ServeOrderDetailFragment.newInstance(orderId, true);
                EventAgentWrapper.onEvent(PlaceOrderWaitPayAct.this, "place_order_pay_wait_pay_to_pay_success");
            }

            @Override
            public void onPayFail() {
            }

            @Override
            public void onCancel() {
            }
        });
    }


    private void orderDetail(String orderId) {
        HttpNetHelper.orderDetail(orderId, new ModelRequestListener<OrderDetailBean>() {
            @Override
            public void onAsyncResponse(OrderDetailBean orderStateDetailBean) {

            }

            @Override
            public void onResponse(OrderDetailBean orderStateDetailBean) {
                dismissLoading();
                // Only errno 0 fills the page; any other value dismisses the loading state but
                // leaves the views unfilled and starts no countdown.
                if (orderStateDetailBean.errno == 0) {
                    mOrderStateDetailBean = orderStateDetailBean;
                    updateData(mOrderStateDetailBean);
                }
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, OrderDetailBean orderStateDetailBean) {
                dismissLoading();
                // The failure message from the request is shown as a toast.
                ToastUtils.showToastText(PlaceOrderWaitPayAct.this, s);
            }
        });
    }

    private void updateData(OrderDetailBean orderStateDetailBean) {
        mTime.setText(orderStateDetailBean.getService_time());
        mNameTv.setText(orderStateDetailBean.getUser_name());
        mSkillName.setText(orderStateDetailBean.getService_name());
        mLableTextView.setAgeText(orderStateDetailBean.getAge());
        // The count gets a "*" prefix, so num 2 shows as "*2".
        mOrderUmberTv.setText("*" + orderStateDetailBean.getNum());
        mReMarks.setText("" + orderStateDetailBean.getRemark());
        // String concatenation turns the amount into text, so 30 shows as "30".
        mPriceTv.setText("" + orderStateDetailBean.getAmount());
        mTotalPrice.setText("" + orderStateDetailBean.getPay_price());
        mLableTextView.setGenderText(orderStateDetailBean.getGender(), 5);
        FrescoImageLoader.getInstance().loadImage(mUserImgSdv, orderStateDetailBean.getUser_avatar());
        // The countdown seconds are read once here and then owned by the timer task.
        timeout = orderStateDetailBean.getCountdown();
        mShowStar.setText(orderStateDetailBean.getScore_hint());
        // The score is halved before it is passed on, so a score of 9 becomes 4.5f.
        mBaseRatingBar.b(orderStateDetailBean.getScore() * 0.5f);
        // startTime does nothing while mTimer is null, so the timer must exist before startTime is
        // called.
        mTimer = new Timer();
        startTime();
    }

    // counts the payment deadline down once per second
    private void startTime() {
        // A delay of 0 and a period of 1000 ms make the first tick run at once, so the first value
        // shown is countdown minus one.
        if (mTimer != null)
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // This runs on the Timer's background thread, which is why showTime posts
                    // every view change through runOnUiThread.
                    timeout--;
                    showTime(timeout);
                }
            }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread, so no more ticks try to update views after destroy.
        if (mTimer != null)
            mTimer.cancel();
    }

    private void showTime(final long midTime) {
        // At zero or below the timer is cancelled, the timeout flag is set and the expiry text
        // replaces the countdown.
        if (midTime <= 0) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isTimeout = true;
                    mWaitPayTime.setText(getString(R.string.mn));
                }
            });

            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Seconds are split into minutes and seconds, and minutes are taken modulo 60. For
                // example, 124 seconds shows as "02:04".
                long miniter = (midTime / 60) % 60;
                long second = midTime % 60;
                // Guards against the view not being bound yet when a tick arrives.
                if (mWaitPayTime != null) {
                    mWaitPayTime.setText("请在 " + String.format("%02d", miniter) + ":" + String.format("%02d", second) + " 内完成支付");
                }
            }
        });
    }

    /**
     * 订单超时提醒
     */
    private void showTimeOverCancelOrderTip() {
        // The dialog is built once and reused. Outside touches do not close it, and only its
        // button dismisses it.
        if (mCenterTimeOutDialog == null) {
            mCenterTimeOutDialog = CenterDialog.create(getSupportFragmentManager());
            mCenterTimeOutDialog.setCancelOutside(false);
            mCenterTimeOutDialog.setLayoutRes(R.layout.dZ);
            mCenterTimeOutDialog.setViewListener(new CenterDialog.ViewListener() {
                @Override
                public void bindView(View v) {

                    v.findViewById(R.id.km).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCenterTimeOutDialog.dismiss();
                        }
                    });

                }
            });
        }
        // It is shown only when it has no dialog or the dialog is not currently showing, so
        // repeated calls do not stack it.
        if (mCenterTimeOutDialog.getDialog() == null || !mCenterTimeOutDialog.getDialog().isShowing())
            mCenterTimeOutDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.aQ;
    }

    /**
     * Opens this activity through its route path, with the id placed under the same "order_id" key
     * that the injector reads.
     */
    public static void startToActivity(String orderId) {
        ARouter.getInstance().build("/activity/quick_order/wait_pay")
                .withString("order_id", orderId)
                .navigation();
    }

}
