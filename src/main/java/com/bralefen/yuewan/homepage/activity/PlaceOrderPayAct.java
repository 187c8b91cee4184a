/*
 * Screen that loads a skill's order details, lets the user pick a quantity, a service time and a
 * remark, then creates an order and opens a payment dialog. loadingData fetches the wallet and
 * requests the preparation data; the response fills the views and seeds a total equal to price
 * times quantity. Tapping the time view rebuilds three parallel picker lists (day, hour, minute)
 * from the current clock, and a selection writes chioceTime; the submit click sends nothing until
 * chioceTime is set. The remark comes back from PlaceOrderRemaksAct through onActivityResult under
 * PACLE_ORDER_REMARKS. After the order is created, payment success finishes this screen, failure
 * or cancel opens the wait-to-pay screen, and a back press goes through a confirmation dialog.
 */
package com.bralefen.yuewan.homepage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.bean.OrderPrepearBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.view.ChioceNumberTextView;
import com.bralefen.yuewan.view.dialog.PayOrderDialog;
import com.lidroid.xutils.BaseBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/activity/quick_order/go_pay")
public class PlaceOrderPayAct extends BaseActivityNew {
    private TextView mNameTv;
    private TextView mChioceTime;
    private TextView mRemarksTv;
    private TextView mPriceTv;
    private TextView mTotalTv;
    private TextView mSkillNameTv;
    private TextView mUnitNameTv;
    private TextView mUnitTypeTv;
    private String mUnitType;
    private long mPrice;
    private SimpleDraweeView mSimpleDraweeView;
    private ChioceNumberTextView mChioceNumberTextView;
    private long mPayMoney;
    private OptionsPickerView mOptionsPickerView;
    /**
     * Remark sent with the order; stays empty until the remark screen returns a non-empty text.
     */
    private String mRemakeStr = "";
    /**
     * Chosen quantity kept as text: starts at 1, is replaced by the range minimum once preparation
     * data arrives, then by every quantity change.
     */
    private String mOrderNumber = "1";
    private PayOrderDialog mPayDialog;
    /**
     * Set only by the picker's selection, as a yyyy-MM-dd date, a space, then hour and minute
     * joined by a colon; while it is empty the submit click is blocked.
     */
    private String chioceTime;//下单选择时间
    /**
     * First picker level, the day labels; index i here lines up with index i in mSeconderArray and
     * mThirdArray, so all three are rebuilt together.
     */
    private ArrayList<String> mFirstArray = new ArrayList<>();// 页面选择列表

    /**
     * Second level: the hour strings offered for each day label.
     */
    private ArrayList<ArrayList<String>> mSeconderArray = new ArrayList<>();
    /**
     * Third level: for each day and hour, the minute strings offered.
     */
    private List<List<List<String>>> mThirdArray = new ArrayList<>();
    /**
     * Extra key under which PlaceOrderRemaksAct returns the remark text.
     */
    public static final String PACLE_ORDER_REMARKS = "place_order_remarks_str";
    /**
     * Filled from the launching Intent's string extras by the ARouter injector; each is null when
     * its extra was not passed.
     */
    @Autowired
    public String user_skill_id;
    @Autowired
    public String demand_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {

        mTitleTv.setText(getString(R.string.mj));
        initCustomOptionPicker();
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.Fi);
        mRemarksTv = (TextView) findViewById(R.id.Ff);
        mChioceTime = (TextView) findViewById(R.id.Fa);
        mPriceTv = (TextView) findViewById(R.id.Fd);
        mTotalTv = (TextView) findViewById(R.id.Fl);
        mNameTv = (TextView) findViewById(R.id.Fo);
        mUnitNameTv = (TextView) findViewById(R.id.Fc);
        mUnitTypeTv = (TextView) findViewById(R.id.EZ);
        mSkillNameTv = (TextView) findViewById(R.id.Fn);
        mChioceNumberTextView = (ChioceNumberTextView) findViewById(R.id.EY);

    }

    @Override
    public void initData() {
        findViewById(R.id.Fj).setOnClickListener(this);
        findViewById(R.id.Fa).setOnClickListener(this);
        mRemarksTv.setOnClickListener(this);

    }

    @Override
    public void loadingData() {
        // Starts the wallet fetch and the preparation request; the views are filled only once that
        // request's onResponse runs.
        super.loadingData();
        MyWalletCache.getInstance().fetchWallet();
        requestOrderPrepear(user_skill_id);
    }


    @Override
    public Object loadingPagerHostView() {
        return findViewById(R.id.Fb);
    }

    /**
     * Fills the header, unit and quantity views and seeds the total, which is always the price
     * text parsed as int times the quantity: price 30 and quantity 3 give 90, so mPriceTv must
     * hold the price before any quantity change.
     */
    private void updateOrderPrepearUI(OrderPrepearBean prepearBean) {
        FrescoImageLoader.getInstance().loadImage(mSimpleDraweeView, prepearBean.getAvatar());
        mNameTv.setText(prepearBean.getNickname());
        mSkillNameTv.setText(prepearBean.getSkill_name());
        OrderPrepearBean.ConditionBean conditionBean = prepearBean.getCondition();
        mUnitNameTv.setText(conditionBean.getDesc());
        mUnitTypeTv.setText(conditionBean.getUnit_hint());
        // Each quantity change stores the new value and recomputes the total from the displayed
        // price.
        mChioceNumberTextView.setOnChioceNumberListener(new ChioceNumberTextView.OnChioceNumberListener() {
            @Override
            public void onNumberChange(String number) {
                mOrderNumber = number;
                mTotalTv.setText("" + Integer.valueOf(mPriceTv.getText().toString()) * Integer.valueOf(mOrderNumber));
            }
        });
        // Quantity minimum, step and maximum arrive as strings in the condition's range and are
        // parsed to ints here.
        mChioceNumberTextView.setAttribute(Integer.valueOf(conditionBean.getRange().getMin()), Integer.valueOf(conditionBean.getRange().getStep()),
                Integer.valueOf(conditionBean.getRange().getMax()));
        mUnitType = conditionBean.getKey();
        mPrice = prepearBean.getPrice();
        mPriceTv.setText(prepearBean.getPrice() + "");
        // Resets the quantity to the range minimum so the first total matches the starting count.
        mOrderNumber = conditionBean.getRange().getMin();
        mTotalTv.setText("" + Integer.valueOf(mPriceTv.getText().toString()) * Integer.valueOf(mOrderNumber));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.Fa:
                showPickView();
                break;
            case R.id.Fj:
                // A time must be picked first; otherwise only a toast is shown and no request is
                // sent.
                if (TextUtils.isEmpty(chioceTime)) {
                    ToastUtils.showToastText(this, getString(R.string.mi));
                    return;
                }
                // The displayed total is sent as the money field and the quantity as unit_number.
                requestCreateOrder(user_skill_id, chioceTime, mRemakeStr, mTotalTv.getText().toString() +"",Integer.valueOf(mOrderNumber)+"");
                break;
            case R.id.Ff:
                // Opens the remark editor prefilled with the current remark text; onActivityResult
                // does not check the request code 1.
                Intent intent = new Intent(this, PlaceOrderRemaksAct.class);
                intent.putExtra(PlaceOrderRemaksAct.REMAEK_STR, mRemarksTv.getText().toString().trim());
                startActivityForResult(intent, 1);
                EventAgentWrapper.onEvent(this, "place_order_pay_to_remarks");
                break;

        }
    }

    /**
     * 初始化选择器
     */
    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局

        // Built once here and filled later by showPickView. On selection, the day label at
        // options1 sets the date (today uses now, the next label adds 24 hours, the last adds 48
        // hours). tempStr is built for display and chioceTime for the request.
        mOptionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tempStr = "";
                if (mFirstArray.get(options1).equals("今天")) {
                    tempStr = getDateString(new Date(), "MM月dd日 ");
                    chioceTime = getDateString(new Date(), "yyyy-MM-dd ");
                } else if (mFirstArray.get(options1).equals("明天")) {
                    tempStr = getDateString(new Date(new Date().getTime() + 24 * 60 * 60 * 1000), "MM月dd日 ");
                    chioceTime = getDateString(new Date(new Date().getTime() + 24 * 60 * 60 * 1000), "yyyy-MM-dd ");
                } else if (mFirstArray.get(options1).equals("后天")) {
                    tempStr = getDateString(new Date(new Date().getTime() + 2 * 24 * 60 * 60 * 1000), "MM月dd日 ");
                    chioceTime = getDateString(new Date(new Date().getTime() + 2 * 24 * 60 * 60 * 1000), "yyyy-MM-dd ");
                }

                // When the chosen hour has no minute list, the display shows that hour with :00.
                if (mThirdArray.get(options1).get(options2) == null || mThirdArray.get(options1).get(options2).size() <= 0) {
                    tempStr = tempStr + mSeconderArray.get(options1).get(options2) + ":00";
                } else {
                    tempStr = tempStr + mSeconderArray.get(options1).get(options2) + ":" + mThirdArray.get(options1).get(options2).get(options3);

                }
                // The request string takes the minute from the third list: hour 14 with minute 45
                // appends 14:45 after the date.
                chioceTime = chioceTime +mSeconderArray.get(options1).get(options2) + ":" + mThirdArray.get(options1).get(options2).get(options3);
                mChioceTime.setTextColor(getResources().getColor(R.color.ar));
                mChioceTime.setText(tempStr);
            }
        })
                .c(getString(R.string.mc))
                .i(18)
                .j(22)
                .a(0, 0, 0)
                .g(getResources().getColor(R.color.ar))
                .b(getResources().getColor(R.color.aB))
                .a(getResources().getColor(R.color.aA))
                .l(getResources().getColor(R.color.ar))
                .m(getResources().getColor(R.color.aB))
                .d(true)
                .d(Integer.MIN_VALUE)
                .a();
    }

    /**
     * 设置选择器数据
     */
    private void getOptionData() {

        // Rebuilds the three picker levels from the current clock so that today offers only future
        // slots, in 15-minute steps.
        mFirstArray.clear();
        mSeconderArray.clear();
        mThirdArray.clear();
        int hourOfDay = Integer.valueOf(getDateString(new Date(new Date().getTime()), "HH"));////获取当前小时
        int minuteofHour = Integer.valueOf(getDateString(new Date(new Date().getTime()), "mm"));////获取当前分钟
        // minuteToday keeps the quarter marks still open in the first offered hour, judged from
        // the minute ten minutes ahead: at 14:20 that minute is 30, so only 45 remains.
        int minuteofHourNow15Minutes = Integer.valueOf(getDateString(new Date(new Date().getTime() + 1000 * 60 * 10), "mm"));// 11分加10分进行15分钟的判断
        int hourofHourNowPlus15Minutes = Integer.valueOf(getDateString(new Date(new Date().getTime() + 1000 * 60 * 15), "HH"));//小时加15分钟
        ArrayList<String> minuteToday = new ArrayList<>();//当前小时的剩余分钟
        ArrayList<String> hourToday = new ArrayList<>();//今天剩余选择小时
        int currentHour = hourOfDay;
        if (minuteofHourNow15Minutes < 15) {//当前59分减15分钟不够的话，从15分开始。
            minuteToday.add("15");
            minuteToday.add("30");
            minuteToday.add("45");

        } else if (minuteofHourNow15Minutes < 30) {
            minuteToday.add("30");
            minuteToday.add("45");
        } else if (minuteofHourNow15Minutes < 45) {
            minuteToday.add("45");
        }
        // Today starts at the next hour when no quarter is left or when fifteen minutes ahead
        // falls in another hour. At 14:50, ten minutes ahead is 15:00 (minute 0, so 15, 30 and 45
        // are kept) and fifteen minutes ahead is hour 15, so today's hours run from 15 to 23.
        if (minuteToday.size() == 0||hourofHourNowPlus15Minutes!=currentHour) {//分钟不够从下小时为准。
            currentHour = hourOfDay + 1;
        }


        // Hours are zero-padded to two digits; when currentHour is 24 this list stays empty.
        for (int j = currentHour; j < 24; j++) {
            if (j > 9) {
                hourToday.add(String.valueOf(j));
            } else {
                hourToday.add("0" + j);
            }
        }
        // Late in the day the today label is dropped. At 23:40, ten minutes ahead is 23:50, no
        // quarter is left, currentHour becomes 24 and minute 40 is at least 35, so only the next
        // two days are offered.
        if (currentHour > 23 && minuteofHour >= 35) {
            mFirstArray.add("明天");
            mFirstArray.add("后天");

        } else {
            mFirstArray.add("今天");
            mFirstArray.add("明天");
            mFirstArray.add("后天");

        }


        // Days other than today offer every hour from 00 to 23, each with the four quarter marks.
        ArrayList<String> hourLeft = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i > 9) {
                hourLeft.add(String.valueOf(i));
            } else {
                hourLeft.add("0" + i);
            }

        }


        ArrayList<String> minuteLeft = new ArrayList<>();
        minuteLeft.add("00");
        minuteLeft.add("15");
        minuteLeft.add("30");
        minuteLeft.add("45");

        /**
         * 判断当天的情况
         */
        for (int i = 0; i < mFirstArray.size(); i++) {
            // Today's row gets the remaining hours and every other day gets the full hour list;
            // rows share these same list objects.
            if (mFirstArray.get(i).equals("今天")) {
                mSeconderArray.add(hourToday);

            } else {
                mSeconderArray.add(hourLeft);
            }
        }
        for (int i = 0; i < mFirstArray.size(); i++) {
            List<List<String>> tempList = new ArrayList<>();
            for (int j = 0; j < mSeconderArray.get(i).size(); j++) {
                // Only the first hour of today gets the reduced minute list; the label check keeps
                // it off tomorrow when today was dropped and tomorrow sits at index 0.
                if (i == 0 && j == 0 && minuteToday.size() > 0 && mFirstArray.get(i).equals("今天")) {
                    tempList.add(minuteToday);

                } else {
                    tempList.add(minuteLeft);
                }


            }
            mThirdArray.add(tempList);
        }
    }

    /**
     * Formats with the device's default locale and time zone, creating a new formatter on each
     * call.
     */
    public String getDateString(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * 弹出选择器
     */
    private void showPickView() {//弹出条件选择器

        // The lists are rebuilt on every open so the offered slots follow the current time.
        getOptionData();
        mOptionsPickerView.a(mFirstArray, mSeconderArray, mThirdArray);
        mOptionsPickerView.d();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reply is accepted whatever the request code; an empty remark leaves the
        // earlier remark and its text unchanged.
        if (resultCode == RESULT_OK && data != null) {
            String reMakeStr = data.getStringExtra(PACLE_ORDER_REMARKS);
            if (!TextUtils.isEmpty(reMakeStr)) {
                mRemakeStr = reMakeStr;
                mRemarksTv.setTextColor(getResources().getColor(R.color.ar));
                mRemarksTv.setText(data.getStringExtra(PACLE_ORDER_REMARKS));
            }


        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.aN;
    }

    /**
     * 下单支付页面
     * user_skill_id 用户技能id(商品id)
     */
    public static void startToActivity(String user_skill_id) {
        // Uses the same path as @Route and passes only user_skill_id, so demand_id stays null on
        // screens opened this way.
        ARouter.getInstance()
                .build("/activity/quick_order/go_pay")
                .withString("user_skill_id", user_skill_id)
                .navigation();
    }

    /**
     * 获取订单前奏
     *
     * @param user_skill_id
     */
    private void requestOrderPrepear(String user_skill_id) {
        // Success fills the views and dismisses the loading view; failure only toasts the server
        // message.
        HttpNetHelper.orderPrepear(user_skill_id, new ModelRequestListener<OrderPrepearBean>() {
            @Override
            public void onAsyncResponse(OrderPrepearBean response) {

            }

            @Override
            public void onResponse(OrderPrepearBean response) {
                updateOrderPrepearUI(response);
                dismissLoading();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, OrderPrepearBean response) {
                ToastUtils.showToastText(PlaceOrderPayAct.this, msg);
            }
        });
    }

    /**
     * 创建订单，服务支支付
     *
     * @param user_skill_id 服务id
     * @param service_time  服务时间
     * @param remark        备注信息
     * @param money         支付金额
     * @param unit_number   单位数量
     */
    private void requestCreateOrder(String user_skill_id, String service_time, String remark, String money, String unit_number) {
        HttpNetHelper.createOrder(user_skill_id, service_time, remark, money, unit_number, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                try {
                    // The reply's data field is JSON holding an int price and a string order_id,
                    // which open the payment dialog; on a parse error the trace is only printed
                    // and the user stays on this screen.
                    JSONObject jsonObject = new JSONObject(response.data);
                    int order_price = jsonObject.getInt("price");
                    String order_id = jsonObject.getString("order_id");
                    showPayDialog(order_id, order_price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                ToastUtils.showToastText(PlaceOrderPayAct.this, msg);

            }
        });

    }

    /**
     * 弹出支付dialog    //支付失败、取消至待支付页面
     */
    private void showPayDialog(final String orderId, int price) {
        // Success finishes this screen; on the fail and cancel paths this screen is not finished
        // and stays under the wait-to-pay screen.
        PayOrderDialog dialog = new PayOrderDialog();
        dialog.setBundler(orderId, price);
        dialog.show(getSupportFragmentManager());
        dialog.setOnPayOrderListener(new PayOrderDialog.OnPayOrderListener() {
            @Override
            public void onPaySuccess(OderResultBean oderResultBean) {//支付成功，订单支付成功
                ServeOrderDetailFragment.newInstance(orderId, true);
                EventAgentWrapper.onEvent(PlaceOrderPayAct.this, "place_order_pay_success_to_order_detail");
                finish();
            }

            @Override
            public void onPayFail() {
                EventAgentWrapper.onEvent(PlaceOrderPayAct.this, "place_order_pay_fail_to_wait_pay");
                PlaceOrderWaitPayAct.startToActivity(orderId);


            }

            @Override
            public void onCancel() {
                EventAgentWrapper.onEvent(PlaceOrderPayAct.this, "place_order_pay_cancel_to_wait_pay");
                PlaceOrderWaitPayAct.startToActivity(orderId);

            }
        });
    }

    @Override
    public void finishAct() {
        // Back navigation asks for confirmation instead of closing at once.
        onCancelOrderTip();
    }

    /**
     * 按钮提示，供给取消下单，返回上级页面,继续支付
     */
    private void onCancelOrderTip() {
        // Only the cancel callback finishes the screen and logs the give-up event; the OK callback
        // does nothing, so the user stays on the order.
        CustomDialogNew cdn = new CustomDialogNew(this);
        cdn.setTitleText("");
        cdn.setCancelText(getString(R.string.me));
        cdn.setOkText(getString(R.string.md));
        // Outside touches do not dismiss the dialog.
        cdn.setCanceledOnTouchOutside(false);
        String messageText = getString(R.string.mf);
        cdn.setMessageText(messageText);


        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {//退到前一个页面
                finish();
                EventAgentWrapper.onEvent(PlaceOrderPayAct.this, "place_order_pay_to_give_up");
            }

            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onCLickOk() {//继续支付
            }
        });

        cdn.show();
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
