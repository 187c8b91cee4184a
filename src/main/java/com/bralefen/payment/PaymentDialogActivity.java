/*
 * Bottom-sheet style top-up screen: it fills six pack views from the charge-pack result, lets the
 * user pick a pack or type a custom amount, and starts payment as soon as a payment type is
 * tapped. The pack views, the custom-amount view and both payment-type views stay disabled until
 * the agreement row is toggled on. selectChargePackView is the single shared selection: checking a
 * pack replaces it, typing an amount clears it, and submit uses it first. currPayMode and
 * currPayId record the last request (1 = pack, 2 = custom amount). Input-mode events are posted
 * with mode 1 on create and 2 on destroy.
 */
package com.bralefen.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.imchat.ui.bean.ChangeInputMode;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.view.BannerView;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeTypeView;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.util.NetworkUtils;
import com.prinono.zego.WatchAuthorInfoCache;

import java.text.DecimalFormat;
import java.util.List;

public class PaymentDialogActivity extends BasePaymentActivity implements View.OnClickListener {
    private static final String TAG = "hj-dialog-payment";

    private TextView mTitleTv;
    private ImageView zhibubaoYouhuiImage;
    /**
     * Fixed at six slots, matching the six charge_pack ids bound in initView; the loops below
     * assume this length.
     */
    private ChargePackView[] chargePackViews = new ChargePackView[6];
    private ChargeView chargeView;
    private ChargeTypeView chargeTypeWX;
    private ChargeTypeView chargeTypeAli;
    private TextView walletView;
    private View loadingView;
    private TextView loadingTextView;
    /**
     * The one checked pack, or null when none is checked or a custom amount is in use; submit
     * reads it before the custom amount.
     */
    private ChargePackView selectChargePackView;
    private View rootview;
    private BannerView paymentBannerView;

    private RelativeLayout agreementTv;
    /**
     * Starts false, so every charge control begins disabled until the user ticks the agreement.
     */
    private boolean agreementSelected = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The three start overloads differ only in extras: this one also passes an amount type, and
     * the no-type overload defaults to "voice_bean". NEW_TASK lets a non-activity context launch
     * the screen.
     */
    public static void start(final Context context,String rechargeType,String amountType) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, PaymentDialogActivity.class);
        intent.putExtra("payment_act_recharge_type", rechargeType);
        intent.putExtra("payment_act_amount_type", amountType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(final Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, PaymentDialogActivity.class);
        intent.putExtra("payment_act_recharge_type", "voice_bean");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }


    public static void start(final Context context,String reChargeType) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, PaymentDialogActivity.class);
        intent.putExtra("payment_act_recharge_type", reChargeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Posts the mode-1 input event and sizes the window before super.onCreate runs the base
        // activity's creation.
        notifyInputMode(1);
        setDialogStyle();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_payment_dialog);
    }

    @Override
    protected void initView() {
        rootview = findViewById(R.id.root_view);
        rootview.setOnClickListener(this);
        loadingView = findViewById(R.id.loading_view);
        loadingTextView= (TextView) loadingView.findViewById(R.id.loading_text);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        // mReChargeType is dereferenced directly, so it must be non-null by the time the view is
        // built.
        if(mReChargeType.equals("voice_bean")){
            mTitleTv.setText(getString(R.string.payment_voice_bean_title));
        }

        ((ImageView) findViewById(R.id.close_btn)).setOnClickListener(this);
        walletView = (TextView) findViewById(R.id.wallet_tv);
        // The wallet icon and balance are shown only for "voice_bean" or an empty recharge type;
        // other types leave the view as laid out.
        if(mReChargeType.equals("voice_bean") || TextUtils.isEmpty(mReChargeType)){
            walletView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_bean_icon,0,0,0);
            setTotalWallet(WalletManager.getBalance(UserUtils.getUid()));
        }

        chargePackViews[0] = (ChargePackView) findViewById(R.id.charge_pack_1);
        chargePackViews[1] = (ChargePackView) findViewById(R.id.charge_pack_2);
        chargePackViews[2] = (ChargePackView) findViewById(R.id.charge_pack_3);
        chargePackViews[3] = (ChargePackView) findViewById(R.id.charge_pack_4);
        chargePackViews[4] = (ChargePackView) findViewById(R.id.charge_pack_5);
        chargePackViews[5] = (ChargePackView) findViewById(R.id.charge_pack_6);

        // Every pack view reports checks back to onPackChecked on this activity.
        for (int i = 0; i < 6; i++) {
            chargePackViews[i].setOnCheckListener(this);
        }

        chargeView = (ChargeView) findViewById(R.id.charge_view);
        chargeView.setValueChangeListener(this);

        zhibubaoYouhuiImage = (ImageView) findViewById(R.id.alipay_discount_img);
        if (PreferenceManager.isAlipayFavourable()) {
            zhibubaoYouhuiImage.setVisibility(View.VISIBLE);
        } else {
            zhibubaoYouhuiImage.setVisibility(View.GONE);
        }

        chargeTypeWX = (ChargeTypeView) findViewById(R.id.charge_type_wx);
        chargeTypeAli = (ChargeTypeView) findViewById(R.id.charge_type_ali);

        chargeTypeWX.setOnCheckListener(this);
        // 28 is the type the WX view reports; submit checks it against the Weixin limit and the
        // click event logs it as "wx". 58 is the Ali type, checked against the Alipay limit.
        chargeTypeWX.setType(28);
        chargeTypeAli.setOnCheckListener(this);
        chargeTypeAli.setType(58);

        String wxTips = StringUtils.getFormattedString(R.string.payment_max_value_tips,
                new Object[]{formatMoney(PreferenceManager.getWeixinMaxValue())});
        chargeTypeWX.setMaxValueTips(wxTips);
        String aliTips = StringUtils.getFormattedString(R.string.payment_max_value_tips,
                new Object[]{formatMoney(PreferenceManager.getAlipayMaxValue())});
        chargeTypeAli.setMaxValueTips(aliTips);

        paymentBannerView = (BannerView) findViewById(R.id.payment_banner);
        // Uses the shorter screen side so the banner keeps the same size in landscape.
        int screenWidth = DisplayUtils.getWidth();
        int screenHeight = DisplayUtils.getHeight();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        int margin = getResources().getDimensionPixelOffset(R.dimen.payment_banner_margin);
        int width = screenWidth - 2 * margin;
        // Keeps a 343:52 ratio with integer math: on a 1080-pixel-wide screen with a 16-pixel
        // margin, width = 1048 and height = 52 * 1048 / 343 = 158.
        int height = 52 * width / 343;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) paymentBannerView.getLayoutParams();
        // New params get the margin explicitly; existing ones keep their margins and only get the
        // new size.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.setMargins(margin, 0, margin, margin);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        paymentBannerView.setLayoutParams(layoutParams);
        paymentBannerView.setAuthorInfo(WatchAuthorInfoCache.getInstance().getAuthorId(), WatchAuthorInfoCache.getInstance().getLiveId());

        agreementTv = (RelativeLayout) findViewById(R.id.agreement_layout);
        agreementTv.setSelected(agreementSelected);
        // Applies the initial false state, disabling all charge controls before any pack data
        // arrives.
        setChargeEnabled(agreementSelected);
        TextView agreementJumpTv = (TextView) findViewById(R.id.agreement_link_tv);
        View chargeCheckTV=findViewById(R.id.agreement_check);
        chargeCheckTV.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        agreementJumpTv.setOnClickListener(this);
    }

    private void setDialogStyle() {
        showSnakBar(false);

        //设置对话框宽度为屏幕宽度
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Stretches the dialog window to the full screen width.
        wl.width = DisplayUtils.getWidth();
        window.setAttributes(wl);
    }

    @Override
    public void finish() {
        // Hides the keyboard while the amount field still has a window token, before the activity
        // goes away.
        if (chargeView != null && chargeView.mRMBEt != null) {
            Utils.hideSoftInput(PaymentDialogActivity.this, chargeView.mRMBEt.getWindowToken());
        }
        super.finish();
        // Passing 0, 0 drops the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the mode-1 event posted in onCreate.
        notifyInputMode(2);

        if (paymentBannerView != null) {
            // Stops the banner's loop so it does not keep running after the screen is gone.
            paymentBannerView.stopLoop();
        }
    }

    @Override
    protected void setTotalWallet(float wallet) {
        // Shows the balance read from WalletManager for the current user, skipped once the
        // activity is destroyed or for other recharge types.
        if (!isDestroy && walletView != null && (mReChargeType.equals("voice_bean") || TextUtils.isEmpty(mReChargeType))) {
            walletView.setText(Html.fromHtml(StringUtils.getFormattedString(R.string.payment_wallet_balance,
                    new Object[]{String.valueOf(WalletManager.getBalance(UserUtils.getUid()))})));
        }

    }

    @Override
    protected void getBanners() {

    }

    @Override
    protected void getFirstCharge() {

    }

    @Override
    public void onGetChargePackSuccess(ChargePackBean bean) {
        if (bean != null) {
            if (bean.pack_list != null) {
                List<ChargePackItem> packList = bean.pack_list;
                int size = packList.size();
                // With six or more packs, the first six fill the views and the rest are dropped.
                // With fewer, the unused slots become INVISIBLE, which keeps their layout space.
                if (size > 5) {
                    for (int i = 0; i < 6; i++) {
                        chargePackViews[i].setValue(packList.get(i),mReChargeType);
                    }
                } else if (size < 6) {
                    for (int i = 0; i < size; i++) {
                        chargePackViews[i].setValue(packList.get(i),mReChargeType);
                    }
                    for(int i = size ; i < 6; i++)
                    {
                        chargePackViews[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // A default pack is chosen unless the last request was a custom amount with a non-empty
        // id.
        if (currPayMode != 2 || TextUtils.isEmpty(currPayId)) {
            selectDefaultItem(bean);
        }

        // Clears the loading view whatever the bean held, including null.
        hideProgress();
    }

    /**
     * Always checks the first view, then moves the check to the first of the first six packs whose
     * rmb equals mAmount. Example: mAmount "30" with pack rmb values "6","30" checks the second
     * view. Runs even when bean is null.
     */
    private void selectDefaultItem(ChargePackBean bean) {
        chargePackViews[0].setChecked(true);
        selectChargePackView = chargePackViews[0];
        if(mAmount!=null&&!TextUtils.isEmpty(mAmount)){
            if (bean != null && bean.pack_list != null) {
                List<ChargePackItem> packList = bean.pack_list;
                int size = packList.size();
                if (packList.size() < 6) {
                    size = packList.size();
                } else {
                    size = 6;
                }
                for (int i = 0; i < size; i++) {
                    if(mAmount.equals(packList.get(i).rmb)){
                        chargePackViews[0].setChecked(false);
                        chargePackViews[i].setChecked(true);
                        selectChargePackView = chargePackViews[i];
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onGetChargePackFailed() {
        // On failure no pack stays selected, so submit falls back to the custom amount.
        if (selectChargePackView != null) {
            selectChargePackView.setChecked(false);
            selectChargePackView = null;
        }
        hideProgress();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the background outside the dialog content or the close button both dismiss the
        // dialog and log a cancel event.
        if (id == R.id.root_view || id == R.id.close_btn) {
            finish();
            EventAgentWrapper.onClickEvent(PaymentDialogActivity.this, TAG, "payment_dialog_cancel");
        } else if (id == R.id.agreement_link_tv) {
            gotoRechargeAgreement();

        } else if (id == R.id.agreement_check||id==R.id.agreement_layout) {
            // Each tap flips the agreement and enables or disables every charge control to match.
            agreementSelected = !agreementSelected;
            agreementTv.setSelected(agreementSelected);

            setChargeEnabled(agreementSelected);
        }
    }

    private void gotoRechargeAgreement() {
        JumpUtils.H5Inner.open(H5UrlConstants.RECHARGE_AGREEMENT_URL).setShare(false).launch();
    }

    private void setChargeEnabled(boolean enabled) {
        chargeTypeWX.setEnabled(enabled);
        chargeTypeAli.setEnabled(enabled);
        for (int i = 0; i < chargePackViews.length; i++) {
            chargePackViews[i].setEnabled(enabled);
        }
        chargeView.setEnabled(enabled);
    }

    private void gotoPaymentActivity() {
        Intent intent = new Intent(this, PaymentActivity.class);

        startActivity(intent);
    }

    /**
     * Needs a network connection. A selected pack with a value takes priority; otherwise the
     * custom amount must be above 0 and within the chosen type's configured maximum. Each request
     * sets currPayMode (1 pack, 2 custom) and currPayId.
     */
    private void onClickChargeSubmitBtn() {
        if (!NetworkUtils.b(this)) {
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.network_unavailable));
            return;
        }

        if (selectChargePackView != null && selectChargePackView.getValue() != null) {
            // Without a paymentHelper nothing is sent and the mode and id stay as they were.
            if (paymentHelper != null) {
                showProgress(StringUtils.getFormattedString(R.string.payment_loading));
                paymentHelper.payChargePack(selectChargePackView.getValue(), chargeType, true, mReChargeType);
                currPayMode = 1;
                currPayId = selectChargePackView.getValue().pack_id;
            }
        } else {
            if (chargeView.getChargeValue() > 0) {
                float chargeValue = (float)chargeView.getChargeValue();
                // Example: 3000 entered with type 28 and a Weixin maximum of 2000 shows the
                // over-limit toast, and no request is made.
                if (chargeType == 28) {
                    if (chargeValue > PreferenceManager.getWeixinMaxValue()) {
                        ToastUtils.showToastText(BaseApplication.getContext(),
                                StringUtils.getFormattedString(R.string.payment_weixin_over_limit));
                        return;
                    }
                } else if (chargeType == 58) {
                    if (chargeValue > PreferenceManager.getAlipayMaxValue()) {
                        ToastUtils.showToastText(BaseApplication.getContext(),
                                StringUtils.getFormattedString(R.string.payment_alipay_over_limit));
                        return;
                    }
                }

                if (paymentHelper != null) {
                    showProgress(StringUtils.getFormattedString(R.string.payment_loading));
                    paymentHelper.payCharge(chargeView.getChargeValue(), chargeType, true, mReChargeType);
                    currPayMode = 2;
                    currPayId = "";
                }
            } else {
                ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.payment_input_amount));
            }
        }
    }

    @Override
    public void onPackChecked(boolean checked, View view, int pos, ChargePackItem packItem) {
        // Keeps one pack checked at a time by unchecking the previous one, and hides the amount
        // field's cursor and keyboard.
        if (checked) {
            if (selectChargePackView != null) {
                selectChargePackView.setChecked(false);
            }
            selectChargePackView = (ChargePackView) view;

            if (chargeView != null) {
                chargeView.showCursor(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chargeView.getWindowToken(), 0);
            }
        } else {
            selectChargePackView = null;
        }

        // Re-enables both types whether checked or unchecked, undoing any limit set by
        // onValueChangedState.
        chargeTypeWX.setEnabled(true);
        chargeTypeAli.setEnabled(true);
    }

    @Override
    public void onChargeTypeCheck(View v, int type) {
        // Choosing a payment type submits at once; there is no separate confirm step.
        chargeType = type;
        onClickChargeSubmitBtn();

        EventAgentWrapper.onReChargeClick(this,
                chargeType == 28 ? "wx" : "ali",
                UserUtils.getUid());
    }

    @Override
    public void onValueChanged() {
        // Typing a custom amount drops the pack selection so submit uses the typed value.
        if (selectChargePackView != null) {
            selectChargePackView.setChecked(false);
            selectChargePackView = null;
        }
    }

    @Override
    public void onValueChangedState(float value) {
        // Amounts up to 10000 allow both types, above 10000 up to 200000 allow only Ali, and above
        // 200000 allow neither. For example, 15000 disables WX only.
        if (value <= 10000.0F) {
            chargeTypeWX.setEnabled(true);
            chargeTypeAli.setEnabled(true);
        } else if (value <= 200000.0F) {
            chargeTypeWX.setEnabled(false);
            chargeTypeAli.setEnabled(true);
        } else {
            chargeTypeWX.setEnabled(false);
            chargeTypeAli.setEnabled(false);
        }
    }

    @Override
    protected void showProgress(String tips) {
        // Skipped once destroyed, so late callbacks do not touch the views.
        if (isDestroy) {
            return;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadingTextView != null) {
                loadingTextView.setText(tips);
            }
        }
    }

    @Override
    protected void hideProgress() {
        if (!isDestroy && loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private String formatMoney(int m) {
        // Formats with the default locale's grouping, e.g. 20000 becomes "20,000" in an English
        // locale.
        return DecimalFormat.getNumberInstance().format(m);
    }

    private void notifyInputMode(int mode) {
        // Posted on the app event bus; mode 1 is sent on create and 2 on destroy.
        ChangeInputMode changeMode = new ChangeInputMode();
        changeMode.mode = mode;
        EventBusManager.getInstance().getEventBus().post(changeMode);
    }
}
