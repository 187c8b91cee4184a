/*
 * Runs the recharge screen. initView wires six preset pack slots, a custom amount input, two
 * pay-type views, an agreement toggle and a banner. The base class's pack callbacks fill the slots
 * and pick a default, and selectChargePackView holds the single chosen pack. Typing a custom
 * amount clears that choice, and checking a pay type submits straight away: the chosen pack wins
 * over the typed amount, and the result is recorded in currPayMode and currPayId. The pay-type
 * views stay disabled until the agreement is toggled on.
 */
package com.bralefen.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.env.AppEnv;
import com.bralefen.firstcharge.FirstChargeManager;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.square.question.bean.BannerBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.FirstPayJudgeBean;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeTypeView;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.keyboard.KeyBoardManger;
import com.bralefen.wallet.WalletManager;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.RechargeInputView;
import com.lidroid.xutils.util.NetworkUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Receives the clicks for the top bar, customer-service and agreement views, and the check and
 * value callbacks from the pack, pay-type, charge and input views, so all of the screen's
 * selection state changes in this class.
 */
public class PaymentActivity extends BasePaymentActivity implements View.OnClickListener {
    public static final String TAG = "hj-payment";
    private BlackProgressDialog progressDialog;
    private TextView charge_tip_view;
    private ChargeTypeView chargeTypeWX;
    private ChargeTypeView chargeTypeAli;
    private ChargePackView selectChargePackView;
    private ChargeView chargeView;
    private RechargeInputView mRechargeInputView;
    private TextView mRechargeName;
    private ImageView mMoneyTypeIv;
    private TextView mBalanceTv;
    private TextView walletView;
    private RelativeLayout agreementTv;
    /**
     * Starts false, so initView leaves both pay-type views disabled until the user toggles the
     * agreement in onClick.
     */
    private boolean agreementSelected = false;
    /**
     * Holds exactly six slots that match layout ids charge_pack_1 to charge_pack_6, and the loops
     * below hard-code the bound 6, so adding a slot means changing the layout, this array and
     * every loop together.
     */
    private ChargePackView[] chargePackViews = new ChargePackView[6];
    /**
     * When it is true on resume, onResume clears it, resets mLoadPayInfoSuccess and reloads the
     * wallet, so the reload happens once per time the flag is raised.
     */
    private boolean mPayForBi = false;
    private ImageView zhibubaoYouhuiImage;
    private ActivityView banner;
    public static final String KEY_FROM = "from";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_payment);
    }

    private FirstChargeManager mFirstChargeManager;

    /**
     * Lazy double-checked setup. The second null test inside the lock on the class object stops a
     * second thread from fetching the instance again after the first has stored it.
     */
    private FirstChargeManager getFirstChargeManager() {
        if (mFirstChargeManager == null) {
            synchronized (PaymentActivity.class) {
                if (mFirstChargeManager == null) {
                    mFirstChargeManager = FirstChargeManager.getInstance();
                }
            }
        }
        return mFirstChargeManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onResume", true);
        super.onResume();
        // The flag is cleared before getWallet runs, so a later resume does not reload again
        // unless the flag is raised anew.
        if (mPayForBi != false) {
            mPayForBi = false;
            mLoadPayInfoSuccess.set(false);
            getWallet();
        }
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Hides the soft keyboard through the RMB edit field's window token before the window goes
        // away. The null checks cover finish being called before initView has found chargeView.
        if (chargeView != null && chargeView.mRMBEt != null) {
            Utils.hideSoftInput(this, chargeView.mRMBEt.getWindowToken());
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.payment_scroll_view);
        // Lets the scroll view shift by an offset of 50 when the keyboard opens, so the amount
        // input stays reachable.
        new KeyBoardManger.Builder().offset(50).build().bindView(scrollView, null);
        charge_tip_view = findViewById(R.id.charge_tip_view);
        mRechargeInputView = findViewById(R.id.recharge_input_view);
        mRechargeInputView.setValueChangeListener(this);
        mRechargeName = findViewById(R.id.recharge_name);
        mMoneyTypeIv = findViewById(R.id.recharge_money_type);
        mBalanceTv = findViewById(R.id.recharge_balance);
        walletView = findViewById(R.id.wallet_view);
        TopBarView topBar = findViewById(R.id.payment_top_bar);
        // Only the "voice_bean" recharge type swaps the title, currency icon and name and fills in
        // the balance. Any other type keeps the layout's defaults.
        if (mReChargeType.equals("voice_bean")) {
            topBar.mCenter.setText(StringUtils.getFormattedString(R.string.recharge_voice_bean_title));
            mMoneyTypeIv.setImageResource(R.drawable.icon_voice_bean);
            mRechargeName.setText(getString(R.string.voice_bean_name));
            setTotalWallet(WalletManager.getBalance(UserUtils.getUserId()));
        }
        topBar.mRight.setText(StringUtils.getFormattedString(R.string.payment_top_right_text));
        topBar.mRight.setTextColor(getResources().getColor(R.color.payment_top_right_text));
        topBar.mRight.setOnClickListener(this);
        agreementTv = findViewById(R.id.agreement_layout);
        agreementTv.setSelected(agreementSelected);
        TextView agreementLink = findViewById(R.id.agreement_link);
        findViewById(R.id.agreement_check).setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
        chargePackViews[0] = findViewById(R.id.charge_pack_1);
        chargePackViews[1] = findViewById(R.id.charge_pack_2);
        chargePackViews[2] = findViewById(R.id.charge_pack_3);
        chargePackViews[3] = findViewById(R.id.charge_pack_4);
        chargePackViews[4] = findViewById(R.id.charge_pack_5);
        chargePackViews[5] = findViewById(R.id.charge_pack_6);
        // Every slot reports to this activity, so onPackChecked sees each check and uncheck and
        // can keep the selection to a single slot.
        for (int i = 0; i < 6; i++) {
            chargePackViews[i].setOnCheckListener(this);
        }
        chargeView = findViewById(R.id.charge_view);
        chargeView.setValueChangeListener(this);
        zhibubaoYouhuiImage = findViewById(R.id.alipay_discount_image);
        // Whether the Alipay discount image shows depends only on the stored preference as it
        // stands when the view is built.
        if (PreferenceManager.isAlipayFavourable()) {
            zhibubaoYouhuiImage.setVisibility(View.VISIBLE);
        } else {
            zhibubaoYouhuiImage.setVisibility(View.GONE);
        }
        chargeTypeWX = findViewById(R.id.charge_type_wx);
        chargeTypeAli = findViewById(R.id.charge_type_ali);
        chargeTypeWX.setOnCheckListener(this);
        // Type 28 on the WX view and 58 on the Ali view come back as chargeType in
        // onChargeTypeCheck. There 28 is logged as "wx" and any other value as "ali".
        chargeTypeWX.setType(28);
        chargeTypeAli.setOnCheckListener(this);
        chargeTypeAli.setType(58);
        // formatMoney adds the locale's grouping, so a maximum of 50000 becomes "50,000" in an
        // English locale before it goes into the tip string.
        String wxTips = StringUtils.getFormattedString(R.string.charge_max_value_tips, "" + formatMoney(PreferenceManager.getWeixinMaxValue()));
        chargeTypeWX.setMaxValueTips(wxTips);
        String aliTips = StringUtils.getFormattedString(R.string.charge_max_value_tips, "" + formatMoney(PreferenceManager.getAlipayMaxValue()));
        chargeTypeAli.setMaxValueTips(aliTips);
        // Only the pay-type views follow the agreement here. The packs and inputs stay enabled
        // until the first toggle runs setChargeEnabled.
        chargeTypeWX.setEnabled(agreementSelected);
        chargeTypeAli.setEnabled(agreementSelected);
        findViewById(R.id.payment_kefu).setOnClickListener(this);
        banner = this.findViewById(R.id.payment_banner);
        banner.setBannerListener(new ActivityView.Listener() {

            @Override
            public void onBannerShow(CardInfo info, int position) {

            }

            @Override
            public void onBannerClick(CardInfo info, int position) {
                EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_room_click_banner_feed");
            }
        });
        banner.setLooping(false);
        banner.setBannerLayout(0, 8, 49.0f, 343.0f);

    }

    @Override
    protected void setChargeTip(String chargeTip) {
        if (!TextUtils.isEmpty(chargeTip)) {
            // Replace the QQ contact hint with a clickable link to online customer service
            String chargeTip2 = chargeTip.replace("添加客服小助手的QQ号【100000001】", "联系在线客服");
            StringBuilder tag = new StringBuilder("联系在线客服");
            // If the tag is missing after the replacement, startIndex is -1 and endIndex is
            // meaningless. The guard below then skips both spans and the tip shows as plain text.
            int startIndex = chargeTip2.indexOf(tag.toString());
            int endIndex = startIndex + tag.length();
            SpannableStringBuilder spannableString = new SpannableStringBuilder(chargeTip2);

            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {

                    ds.setColor(getResources().getColor(R.color.charge_tip_link_color));
                }

                @Override
                public void onClick(@NonNull View widget) {
                    JumpUtils.H5Inner.open(H5UrlConstants.RECHARGE_KEFU_URL).setShare(false).launch();
                }
            };

            if (startIndex >= 0) {
                // The click and underline spans cover the same range, so the coloured text is also
                // the underlined, tappable text.
                spannableString.setSpan(clickSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                spannableString.setSpan(underlineSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            charge_tip_view.setText(spannableString);
            // Without LinkMovementMethod the ClickableSpan never receives taps. The transparent
            // highlight stops a coloured block from flashing over the link when it is pressed.
            charge_tip_view.setMovementMethod(LinkMovementMethod.getInstance());
            charge_tip_view.setHighlightColor(BaseApplication.getContext().getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    protected void setTotalWallet(float total) {
        if (!isDestroy && walletView != null) {
            walletView.setText(String.valueOf(WalletManager.getBalance(UserUtils.getUserId())));
        }
        // The second balance label is refreshed only for the "voice_bean" type, matching the
        // set-up in initView.
        if (!isDestroy && mBalanceTv != null && mReChargeType.equals("voice_bean")) {
            mBalanceTv.setText(String.valueOf(WalletManager.getBalance(UserUtils.getUserId())));
        }
    }

    @Override
    protected void getFirstCharge() {
        ModelRequestListener<FirstPayJudgeBean> listener = new ModelRequestListener<FirstPayJudgeBean>() {

            @Override
            public void onResponse(FirstPayJudgeBean response) {
                LivingLog.logFormat(TAG, "onGetWalletSuccess:onResponse:response:", response);
                // Stops a late response from opening a dialog over a destroyed activity.
                if (isDestroy) {
                    return;
                }

                if (response == null) {
                    return;
                }

                if (!TextUtils.isEmpty(response.url)) {
                    JumpUtils.H5RoundDialog.openRound(response.url)
                            .setWidth(280)
                            .setHeight(297)
                            .launch();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FirstPayJudgeBean response) {
                LivingLog.logFormat(TAG, "onGetWalletSuccess:onFailure:errno:", errno, "msg:", msg, "response:", response);
            }

            @Override
            public void onAsyncResponse(FirstPayJudgeBean response) {
                LivingLog.logFormat(TAG, "onGetWalletSuccess:onAsyncResponse:response:", response);

            }

        };
        getFirstChargeManager().requestFirstChargeInfo(listener);
    }

    @Override
    protected void showProgress(String message) {
        if (isDestroy) return;
        if (progressDialog == null) {
            progressDialog = new BlackProgressDialog(this);
        }
        progressDialog.showProgressWithMessage(message);
    }

    @Override
    protected void hideProgress() {
        if (isDestroy) return;
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
    }

    @Override
    public void onGetChargePackSuccess(ChargePackBean chargePackBean) {
        if (chargePackBean != null && chargePackBean.pack_list != null) {
            List<ChargePackItem> list = chargePackBean.pack_list;
            int size = list.size();
            if (size > 5) {
                for (int i = 0; i < 6; i++) {
                    chargePackViews[i].setValue(list.get(i), mReChargeType);
                }
            } else if (size < 6) {
                for (int i = 0; i < size; i++) {
                    chargePackViews[i].setValue(list.get(i), mReChargeType);
                }
                for (int i = size; i < 6; i++) {
                    chargePackViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }

        // The custom bounds and ratio are applied even when pack_list is null, as long as the bean
        // itself exists.
        if (mRechargeInputView != null && chargePackBean != null) {
            mRechargeInputView.setMinAndMaxValue(chargePackBean.custom_min, chargePackBean.custom_max, chargePackBean.rmb_to_bean_ratio);
        }

        // The default selection runs unless currPayMode is 2 and currPayId is non-empty.
        // hideProgress runs last, so the spinner closes after the slots are filled.
        if (currPayMode != 2 || TextUtils.isEmpty(currPayId)) {
            selectDefaultItem(chargePackBean);
        }
        hideProgress();
    }

    /**
     * Checks slot 0 first, then looks through the first min(size, 6) items for an rmb equal to
     * mAmount. For example, with mAmount "30" and rmb values "6","30",… slot 1 ends up checked. An
     * empty mAmount, or a missing bean or list, keeps slot 0.
     */
    private void selectDefaultItem(ChargePackBean chargePackBean) {
        //默认选中第一个
        chargePackViews[0].setChecked(true);
        selectChargePackView = chargePackViews[0];
        if (TextUtils.isEmpty(mAmount) || chargePackBean == null || chargePackBean.pack_list == null) {
            return;
        }
        List<ChargePackItem> list = chargePackBean.pack_list;
        int size = list.size();
        int count = size < 6 ? list.size() : 6;
        for (int i = 0; i < count; i++) {
            if (mAmount.equals(list.get(i).rmb)) {
                //选中第几个
                chargePackViews[0].setChecked(false);
                chargePackViews[i].setChecked(true);
                selectChargePackView = chargePackViews[i];
                return;
            }
        }
    }

    @Override
    public void onGetChargePackFailed() {
        if (selectChargePackView != null) {
            selectChargePackView.setChecked(false);
            selectChargePackView = null;
        }
        hideProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_kefu://客服
                EventAgentWrapper.onEvent(this, "payment_click_kefu");
                gotoKefu();
                break;
            case R.id.top_bar_right_btn:
                // On a false result a toast is shown and the bill record page is not opened.
                if (!NetworkUtils.b(this)) {
                    ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.network_unavailable));
                    return;
                }
                JumpUtils.H5Inner.open(H5UrlConstants.BILL_RECORD_URL).setShare(false).launch();
                break;
            case R.id.agreement_check://协议勾选
            case R.id.agreement_layout:
                // The checkbox and its layout share one toggle. setChargeEnabled then applies the
                // new state to every pay-type, pack and input view.
                agreementSelected = !agreementSelected;
                agreementTv.setSelected(agreementSelected);
                setChargeEnabled(agreementSelected);
                break;
            case R.id.agreement_link://协议点击跳转
                gotoRechargeAgreement();
                break;
            default:
                break;
        }
    }

    /**
     * Enables or disables both pay-type views, all six slots, the charge view and the custom input
     * together.
     */
    private void setChargeEnabled(boolean enabled) {
        chargeTypeWX.setEnabled(enabled);
        chargeTypeAli.setEnabled(enabled);
        for (int i = 0; i < chargePackViews.length; i++) {
            chargePackViews[i].setEnabled(enabled);
        }
        chargeView.setEnabled(enabled);
        mRechargeInputView.setEnabled(enabled);
    }

    /**
     * Submits in this order: a selected pack with a value first, then a custom value above 0,
     * otherwise a toast. With no paymentHelper the attempt is only logged, and no progress dialog
     * is shown.
     */
    private void onClickChargeSubmitBtn() {
        if (!NetworkUtils.b(this)) {
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.network_unavailable));
            return;
        }
        HLog.log(TAG, "onClickChargeSubmitBtn");
        if (selectChargePackView != null && selectChargePackView.getValue() != null) {
            if (paymentHelper != null) {
                showProgress(StringUtils.getFormattedString(R.string.payment_progress_tip));
                HLog.log(TAG, "onClickChargeSubmitBtn currPayMode:1" + ",chargeType:" + chargeType + ",mReChargeType:" + mReChargeType);
                paymentHelper.payChargePack(selectChargePackView.getValue(), chargeType, true, mReChargeType);
                // The mode and id are recorded after the request starts. Mode 1 keeps the pack_id,
                // and mode 2 stores an empty id.
                currPayMode = 1;
                currPayId = selectChargePackView.getValue().pack_id;
            } else {
                HLog.log(TAG, "onClickChargeSubmitBtn currPayMode:1" + ",paymentHelper is null");
            }
        } else if (mRechargeInputView.getChargeValue() > 0) {
            if (paymentHelper != null) {
                showProgress(StringUtils.getFormattedString(R.string.payment_progress_tip));
                HLog.log(TAG, "onClickChargeSubmitBtn currPayMode:2" + ",chargeType:" + chargeType + ",mReChargeType:" + mReChargeType);
                paymentHelper.payCharge(mRechargeInputView.getChargeValue(), chargeType, true, mReChargeType);
                currPayMode = 2;
                currPayId = "";
            } else {
                HLog.log(TAG, "onClickChargeSubmitBtn currPayMode:2" + ",paymentHelper is null");
            }
        } else {
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.input_charge_amount));
            HLog.log(TAG, "onClickChargeSubmitBtn " + "toast 请输入充值数量");
        }
    }

    private void gotoKefu() {
        JumpUtils.H5Inner.open(H5UrlConstants.RECHARGE_HELP_URL).setShare(false).launch();
    }

    private void gotoRechargeAgreement() {
        JumpUtils.H5Inner.open(H5UrlConstants.RECHARGE_AGREEMENT_URL).setShare(false).launch();
    }

    @Override
    public void onPackChecked(boolean isChecked, View view, int index, ChargePackItem item) {
        if (isChecked) {
            if (selectChargePackView != null) {
                selectChargePackView.setChecked(false);
            }
            selectChargePackView = (ChargePackView) view;
            if (mRechargeInputView != null) {
                mRechargeInputView.setSelectState(false);
            }
            if (chargeView != null) {
                chargeView.showCursor(false);
                // 关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the charge view's window token, because a preset
                // pack needs no typing.
                imm.hideSoftInputFromWindow(chargeView.getWindowToken(), 0);
            }

        } else {
            selectChargePackView = null;
        }
        chargeTypeWX.setEnabled(agreementSelected);
        chargeTypeAli.setEnabled(agreementSelected);
    }

    @Override
    public void onChargeTypeCheck(View checkedView, int chargeType) {
        this.chargeType = chargeType;
        onClickChargeSubmitBtn();
        // The click event is logged even when the submit stopped early for lack of network or an
        // amount.
        EventAgentWrapper.onReChargeClick(this, this.chargeType == 28 ? "wx" : "ali", UserUtils.getUserId());
    }

    @Override
    public void onValueChanged() {
        if (selectChargePackView != null) {
            selectChargePackView.setChecked(false);
            selectChargePackView = null;
        }
    }

    @Override
    public void onValueChangedState(float rmb) {
        chargeTypeWX.setEnabled(agreementSelected);
        chargeTypeAli.setEnabled(agreementSelected);
    }

    private String formatMoney(int money) {
        // Uses the default locale's number format, so the grouping and separators follow the
        // device's language.
        return DecimalFormat.getNumberInstance().format(money);
    }

    @Override
    protected void getBanners() {
        HttpNetHelper.getBannerList("charge", new ModelRequestListener<BannerBean>() {
            @Override
            public void onAsyncResponse(BannerBean response) {

            }

            @Override
            public void onResponse(BannerBean response) {
                if (response.errno == 0) {
                    if (response != null && response.getList() != null && !response.getList().isEmpty()) {
                        banner.setVisibility(View.VISIBLE);
                        // Passes the server's rotation time with the list. Looping was turned off
                        // in initView.
                        banner.setBannersWithInterval(response.getList(), response.getRotation_time());
                    } else {
                        banner.setVisibility(View.GONE);
                    }
                } else {
                    banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BannerBean response) {
                banner.setVisibility(View.GONE);
            }
        });
    }

    public static void startToActivity(Context context, String rechargeType) {
        // The recharge type is sent as the "payment_act_recharge_type" extra, so whichever code
        // reads it must use this same key.
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("payment_act_recharge_type", rechargeType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks the start (true) and the end (false) of the traced callback around the super call.
        // The other lifecycle overrides follow the same pattern.
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onCreate", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.payment.PaymentActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
