/*
 * Lets a host set up and launch a lottery for one live room. It loads the host's fund balance and
 * eligibility for liveId, shows a form for total diamonds, winner count, winning rules and prize,
 * and posts the lottery. One state field (loading, ready, failed, not eligible, launched) drives
 * applyState, which picks which of the form, spinner, error view and not-eligible view are
 * visible. The number, rule and gift pickers are separate dialogs: this dialog dismisses itself
 * when one opens, is shown again from the picker's dismiss listener, and gets the choice back
 * through a listener interface. Four flags, fed by the input watcher and the picker callbacks,
 * decide whether submit is enabled.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dispatch.CloseActivityEvent;
import com.bralefen.env.AppEnv;
import com.bralefen.focuslottery.gift.LotteryGiftDialog;
import com.bralefen.focuslottery.rules.LotteryRule;
import com.bralefen.focuslottery.rules.LotteryRulesDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播发起抽奖对话框
 */

public class LotterySettingDialog extends BaseLotteryDialog implements View.OnClickListener, LotteryNumDialog.LotteryNumSelectListener, LotteryGiftDialog.OnLotteryGiftSelectedListener, LotteryRulesDialog.LotteryRuleListener {

    /**
     * Values for state; applyState maps each one to a set of visible views. The field is only ever
     * assigned these five constants.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_NO_CERT = 4;

    private static final int STATE_LAUNCHED = 7;

    private static final int DEFAULT_NUM = 1; // 默认中奖人数

    private LotteryProgressDialog progressDialog;
    private LotteryRulesDialog rulesDialog;
    private LotteryNumDialog numDialog;

    private LotteryTopBar topBar; // 顶部Bar

    private View tabLayout; // 标签栏
    private View firstLayout; // 第一条
    private View secondLayout; // 第二条
    private View thirdLayout; // 第三条
    private View fourthLayout; // 第四条

    private TextView fundBalanceView; // 抽奖基金储备池 钻石数
    /**
     * Upper bound for the diamond input; set from fund_balance, and zeroed by openSetting before
     * each reload so a stale balance is not shown.
     */
    private long fundBalance; // 抽奖基金储备池 钻石数

    private EditText balanceInput; // 设置钻石数

    private TextView markThresholdTips; // 标记抽奖的阈值提示
    /**
     * Only displayed, through markThresholdTips; it takes no part in validation.
     */
    private long markThreshold;

    private TextView numView; // 抽奖人数
    /**
     * Winner count; the divisor in updateWinnerCount and the lower bound that totalBeans must
     * reach.
     */
    private int luckyNum; // 幸运观众人数

    private TextView winnerCountTips; // 中奖组数
    /**
     * Last accepted diamond input. It changes only when the box is empty (to 0) or the value is
     * between 0 and fundBalance, so an entry over the balance leaves the previous value in place.
     */
    private long totalBeans; // 共?钻石

    private TextView rulesView; // 中奖条件
    private TextView giftView; // 奖品
    private GiftModel selectedGift; // 选择的奖品

    private TextView submitButton;
    private View bottomView;

    /**
     * Both request guards are cleared in the success and the failure callback, so a failed request
     * does not block a retry.
     */
    private boolean loadingAnchor = false; // 加载主播信息
    private boolean submitting = false; // 提交过程中

    private String liveId;

    private ViewLoading certLoading;

    /**
     * refreshSubmitEnabled enables submit only when all four flags are true; numAffordable is
     * recomputed there on each call, while the other three are set by the watcher and the picker
     * callbacks.
     */
    private boolean balanceEnough; // 钻石数量是否足够
    private boolean numAffordable; // 钻石是否可以满足中奖人数
    private boolean numReady; // 中奖人数选择
    private boolean giftChosen; // 奖品选择

    private int state;

    private ViewError certError;

    private View noCertView; // 未认证
    private TextView noCertText; // 未认证话术

    private LotteryPastWinnerDialog pastWinnerDialog;

    private String pendingTitle;
    private String pendingMessage;

    /**
     * Read by the number and rules pickers' dismiss listeners; set by closeAll and cleared by
     * openSetting.
     */
    private boolean closing; // 退出抽奖中，选择框关闭后不再显示本弹窗

    /**
     * Starts in loading, so the first applyState call shows the spinner until loadAnchorInfo
     * answers.
     */
    public LotterySettingDialog(FragmentActivity activity, String liveId) {
        super(activity, R.style.imchatDialog);
        this.liveId = liveId;
        state = STATE_LOADING;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lottery_setting_dialog;
    }

    @Override
    protected int getDialogHeight() {
        // The same 468dp height is used by showInstructions to size its web dialog as a share of
        // the screen.
        return DisplayUtils.dip2px(468f);
    }

    @Override
    protected void initViews() {

        topBar = (LotteryTopBar) findViewById(R.id.lottery_setting_topbar);
        topBar.setTitle(StringUtils.getString(R.string.lottery_setting, new Object[0]));
        topBar.setRightText(StringUtils.getString(R.string.lottery_winning_record, new Object[0]));
        topBar.setRightColor(AppEnv.getContext().getResources().getColor(R.color.focus_lottery_setting_color));
        // Registering this as the top bar listener routes the right button, id
        // lottery_dialog_top_right, into onClick, which opens the past winners dialog.
        topBar.setTopBarListener(this);
        topBar.hideBackButton();

        tabLayout = findViewById(R.id.lottery_tab_layout);
        firstLayout = findViewById(R.id.lottery_setting_first_layout);
        secondLayout = findViewById(R.id.lottery_setting_second_layout);
        thirdLayout = findViewById(R.id.lottery_setting_third_layout);
        fourthLayout = findViewById(R.id.lottery_setting_fourth_layout);


        fundBalanceView = (TextView) findViewById(R.id.lottery_fund_balance);
        balanceInput = (EditText) findViewById(R.id.lottery_setting_balance);
        markThresholdTips = (TextView) findViewById(R.id.lottery_mark_threshold_tips);
        numView = (TextView) findViewById(R.id.lottery_setting_num);
        winnerCountTips = (TextView) findViewById(R.id.lottery_winner_count_tips);
        rulesView = (TextView) findViewById(R.id.lottery_setting_rules);
        giftView = (TextView) findViewById(R.id.lottery_setting_gift);

        submitButton = (TextView) findViewById(R.id.lottery_setting_submit);
        bottomView = findViewById(R.id.lottery_setting_bottom);

        numView.setOnClickListener(this);
        rulesView.setOnClickListener(this);
        giftView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.lottery_setting_instr).setOnClickListener(this);

        // 默认中奖条件
        firstRule = LotteryRulesDialog.createFansRule();
        // The first rule supplies the condition id and the second the countdown sent by
        // submitLottery.
        secondRule = LotteryRulesDialog.createMinuteRule();
        rulesView.setText(firstRule.text + "，" + secondRule.text);
        numReady = true;
        // 默认中奖人数为1
        luckyNum = DEFAULT_NUM;
        numView.setText("" + luckyNum);
        // Provisional only: the refreshSubmitEnabled call at the end runs hasEnoughBeans, which
        // turns this false because totalBeans is still 0 and luckyNum is 1.
        numAffordable = true;

        certLoading = (ViewLoading) findViewById(R.id.lottery_cert_loading);
        certError = (ViewError) findViewById(R.id.lottery_cert_error);
        certError.setErrorText(StringUtils.getString(R.string.lottery_get_anchor_info_fail, new Object[0]));
        noCertView = findViewById(R.id.lottery_no_cert);
        noCertText = (TextView) findViewById(R.id.lottery_no_cert_tv);

        certError.refresh_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the spinner before the retry; loadAnchorInfo ignores the call if a request
                // is already pending.
                state = STATE_LOADING;
                applyState("");
                loadAnchorInfo();
            }
        });

        giftChosen = false;

        balanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only input typed in the ready state counts; changes while loading or launched
                // leave the flags alone.
                if (state == STATE_READY) {
                    String input = s.toString();

                    // Reset first so every branch that does not accept the value leaves submit
                    // disabled.
                    balanceEnough = false; // 钻石数量是否满足(这个与中奖人数不同)
                    if (TextUtils.isEmpty(input)) {
                        totalBeans = 0;
                    } else {
                        long beans = NumberUtils.parseLongOr(input, 0L);
                        // For example with fundBalance 100 and input 150: a toast is shown,
                        // totalBeans keeps its old value and balanceEnough stays false.
                        if (beans > fundBalance) {
                            ToastUtils.showToastRes(AppEnv.getContext(), R.string.lottery_exceed_balance);
                        } else if (beans >= 0) {

                            totalBeans = beans;
                            updateWinnerCount();

                            // For example with luckyNum 5 and input 3: totalBeans becomes 3, a
                            // toast is shown and balanceEnough stays false. Input 0 also clears
                            // the box, which runs this watcher again with empty text.
                            if (beans < luckyNum) { // 进行和中奖人数的判断
                                ToastUtils.showToastRes(AppEnv.getContext(), R.string.lottery_num_exceed_balance);
                                if (beans == 0) {
                                    balanceInput.setText("");
                                }
                            } else {
                                balanceEnough = true;
                            }
                        }
                    }
                    refreshSubmitEnabled();
                }
            }

        });

        // The gift is not chosen yet, so submit starts disabled.
        refreshSubmitEnabled();
    }

    /**
     * Groups are totalBeans / luckyNum in integer division, e.g. 100 and 3 give 33. It shows 0
     * when there are fewer diamonds than winners; the luckyNum > 0 test also avoids dividing by
     * zero.
     */
    private void updateWinnerCount() {
        if (winnerCountTips != null) {
            if (luckyNum > 0 && totalBeans >= luckyNum) {
                winnerCountTips.setText(StringUtils.getString(R.string.lottery_winner_count_tips, new Object[]{totalBeans / luckyNum}));
            } else {
                winnerCountTips.setText(StringUtils.getString(R.string.lottery_winner_count_tips, new Object[]{0}));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lottery_dialog_top_right:
                pastWinnerDialog = new LotteryPastWinnerDialog(getContext());
                pastWinnerDialog.show();
                break;
            // Built once and reused; its dismiss listener brings this dialog back unless closeAll
            // is running.
            case R.id.lottery_setting_num:
                if (numDialog == null) {
                    numDialog = new LotteryNumDialog(getContext());
                    numDialog.setSelectListener(this);
                    numDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!closing) {
                                show();
                            }
                        }
                    });
                }
                // The picker opens on the current count; this dialog then hides until the picker
                // is dismissed.
                numDialog.setSelectedNumber(luckyNum);
                numDialog.show();
                dismiss();
                break;
            case R.id.lottery_setting_rules:
                if (rulesDialog == null) {
                    rulesDialog = new LotteryRulesDialog(getContext(), this);
                    rulesDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!closing) {
                                show();
                            }
                        }
                    });
                }
                // The picker opens with the current rule pair preselected.
                rulesDialog.selectRules(firstRule, secondRule);
                rulesDialog.show();
                dismiss();
                break;
            case R.id.lottery_setting_gift:
                // A new gift picker is built on every click, and its dismiss listener shows this
                // dialog again without checking closing.
                LotteryGiftDialog giftDialog = new LotteryGiftDialog(getContext());
                giftDialog.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show();
                    }
                });
                giftDialog.setOnGiftSelectedListener(this);
                giftDialog.show();
                dismiss();
                break;
            case R.id.lottery_setting_instr:
                showInstructions();
                break;
            case R.id.lottery_setting_submit:
                submitLottery();
                break;
        }
    }

    /**
     * Works balanceEnough out again from the text now in the box: true only if it parses to the
     * accepted totalBeans and covers the new count. With 50 accepted, picking 60 makes it false
     * and shows a toast; picking 40 makes it true.
     */
    @Override
    public void onNumberSelected(int num) {
        // 要限制置灰开始抽奖
        luckyNum = num;
        if (numView != null) {
            numView.setText("" + luckyNum);
        }
        if (balanceInput != null) {
            long beans = NumberUtils.parseLongOr(balanceInput.getText().toString(), 0L);
            balanceEnough = beans == totalBeans && beans >= luckyNum;
        }
        // Besides the test, hasEnoughBeans updates numAffordable for refreshSubmitEnabled.
        if (!hasEnoughBeans()) {
            ToastUtils.showToastRes(AppEnv.getContext(), R.string.lottery_num_exceed_balance);
        }
        updateWinnerCount();
        refreshSubmitEnabled(); // 刷新可点击状态
    }

    /**
     * Returns totalBeans >= luckyNum and also stores the result in numAffordable; e.g. 0 beans for
     * 1 winner gives false.
     */
    private boolean hasEnoughBeans() {
        if (totalBeans < luckyNum) {
            numAffordable = false;
        } else {
            numAffordable = true;
        }
        return numAffordable;
    }

    @Override
    public void onRulesSelected(LotteryRule firstRule, LotteryRule secondRule) {

        // A pair with a null rule is ignored and the previous rules stay in place.
        if (firstRule != null && secondRule != null) {
            this.firstRule = firstRule;
            this.secondRule = secondRule;
            if (rulesView != null) {
                rulesView.setText(this.firstRule.text + "，" + this.secondRule.text);
            }
        }
        refreshSubmitEnabled(); // 刷新可点击状态
    }

    @Override
    public void onGiftSelected(GiftModel gift) {
        // A null gift keeps any earlier selection and giftChosen unchanged.
        if (gift != null) {
            selectedGift = gift;
            giftChosen = true;
            if (giftView != null) {
                // The label is the gift name, a slash, the amount and the unit string.
                giftView.setText(selectedGift.giftname + "/" + selectedGift.amount + StringUtils.getString(R.string.lottery_dou, new Object[0]));
            }
        }
        refreshSubmitEnabled(); // 刷新可点击状态
    }

    public void openSetting() {
        // Every state except launched reloads from the server with a fresh balance. Since state
        // only holds the five constants, the else branch means launched, where the dialog is shown
        // again with its read-only waiting layout.
        if (state == STATE_LOADING || state == STATE_FAILED || state == STATE_NO_CERT || state == STATE_READY) {
            // 这次不沿用之前的信息
            closing = false;
            state = STATE_LOADING;
            applyState("");
            fundBalance = 0;
            // totalBeans is zeroed too, so the winner count reads 0 while loading.
            totalBeans = 0;
            if (fundBalanceView != null) {
                fundBalanceView.setText(StringUtils.getString(R.string.gift_some_bean, new Object[]{fundBalance}));
            }
            updateWinnerCount();
            // Shown before the request so the spinner is visible while it runs.
            show();
            loadAnchorInfo();
        } else {
            closing = false;
            applyState("");
            show();
        }
    }

    /**
     * Moving to ready runs setContentVisible(true), which resets the form to its defaults without
     * reloading the balance.
     */
    public void markReady() { // 点开发起抽奖后才标记为ready
        state = STATE_READY;
        applyState("");
    }

    /**
     * Locks the form with the waiting text; openSetting will then only show it again rather than
     * reload.
     */
    public void markLaunched() {
        state = STATE_LAUNCHED;
        applyState("");
    }

    public boolean isLaunched() {
        return state == STATE_LAUNCHED;
    }

    /**
     * Same test as isLaunched.
     */
    public boolean isSetupDone(){
        return state == STATE_LAUNCHED;
    }

    /**
     * One request at a time. A data object with status true means ready, with status false means
     * not eligible, and a null response or missing data means failed.
     */
    private void loadAnchorInfo() {
        if (loadingAnchor) {
            return;
        }
        loadingAnchor = true;
        LotteryNetManager.fetchLotteryByLive(new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                loadingAnchor = false;
                boolean success = false;
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        boolean status = data.optBoolean("status", false);
                        if (status) {
                            // state is set before applyState so that the watcher, reacting to
                            // setContentVisible clearing the input, treats it as ready input and
                            // sets totalBeans to 0.
                            state = STATE_READY;
                            fundBalance = data.optLong("fund_balance");
                            markThreshold = data.optLong("mark_threshold");
                            if (fundBalanceView != null) {
                                fundBalanceView.setText(StringUtils.getString(R.string.gift_some_bean, new Object[]{fundBalance}));
                            }
                            if (markThresholdTips != null) {
                                markThresholdTips.setText(StringUtils.getString(R.string.lottery_mark_threshold_tips, new Object[]{markThreshold}));
                            }
                            applyState("");
                        } else {
                            state = STATE_NO_CERT;
                            String info = data.optString("info", "");
                            // The server's info text replaces the not-eligible message only when
                            // it is non-empty.
                            applyState(info);
                        }
                        success = true;
                    }
                }
                if (!success) {
                    state = STATE_FAILED;
                    applyState("");
                }
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String message, JSONObject response) {
                loadingAnchor = false;
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(getContext(), message);
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_get_anchor_info_fail, new Object[0]));
                }
                state = STATE_FAILED;
                applyState("");
            }
        }, liveId);
    }

    private void refreshSubmitEnabled() {
        // Called for its side effect on numAffordable, so the check below uses the current
        // totalBeans and luckyNum.
        hasEnoughBeans();
        if (balanceEnough && numAffordable && numReady && giftChosen) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * info is only used by the not-eligible case; the other states pass it along to hide that
     * view.
     */
    private void applyState(String info) {
        switch (state) {
            case STATE_LOADING:
                setContentVisible(false);
                setLoadingVisible(true);
                setNoCertVisible(false, info);
                setErrorVisible(false);
                break;
            case STATE_READY:
                setContentVisible(true);
                setLoadingVisible(false);
                setNoCertVisible(false, info);
                setErrorVisible(false);
                break;
            case STATE_FAILED:
                setContentVisible(false);
                setLoadingVisible(false);
                setNoCertVisible(false, info);
                setErrorVisible(true);
                break;
            case STATE_NO_CERT:
                setContentVisible(false);
                setLoadingVisible(false);
                setNoCertVisible(true, info);
                setErrorVisible(false);
                break;
            case STATE_LAUNCHED:
                // The waiting layout keeps the entered values visible but locks them, instead of
                // the reset that setContentVisible(true) does.
                showWaitingLayout();
                setLoadingVisible(false);
                setNoCertVisible(false, info);
                setErrorVisible(false);
                break;

        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            certLoading.setVisibility(View.VISIBLE);
        } else {
            certLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the form also resets it: the input is cleared, the default rules, count 1 and no
     * gift are restored. Hiding uses INVISIBLE, so the views keep their space behind the spinner
     * or error view.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            tabLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            fourthLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(StringUtils.getString(R.string.lottery_launch_a_lottery, new Object[0])); // 恢复点击可发起抽奖的字样
            submitButton.setEnabled(true);
            balanceInput.setEnabled(true);
            numView.setEnabled(true);
            rulesView.setEnabled(true);
            giftView.setEnabled(true);



            // Clearing the input runs the watcher; in the ready state that sets totalBeans to 0
            // and refreshes submit.
            balanceInput.setText("");
            firstRule = LotteryRulesDialog.createFansRule();
            secondRule = LotteryRulesDialog.createMinuteRule();
            rulesView.setText(firstRule.text + "，" + secondRule.text);
            luckyNum = DEFAULT_NUM;
            numView.setText("" + luckyNum);
            // Recomputes numAffordable for the reset count.
            hasEnoughBeans();
            giftChosen = false;
            selectedGift = null;
            giftView.setText("");
        } else {
            tabLayout.setVisibility(View.INVISIBLE);
            firstLayout.setVisibility(View.INVISIBLE);
            secondLayout.setVisibility(View.INVISIBLE);
            thirdLayout.setVisibility(View.INVISIBLE);
            fourthLayout.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same visibility and enabled states as setContentVisible(true), without resetting the entered
     * values.
     */
    private void showReadyLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        thirdLayout.setVisibility(View.VISIBLE);
        fourthLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(StringUtils.getString(R.string.lottery_launch_a_lottery, new Object[0])); // 恢复点击可发起抽奖的字样
        submitButton.setEnabled(true);
        balanceInput.setEnabled(true);
        numView.setEnabled(true);
        rulesView.setEnabled(true);
        giftView.setEnabled(true);
    }

    /**
     * Read-only form with the reviewing text on the disabled submit button.
     */
    private void showReviewingLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        thirdLayout.setVisibility(View.VISIBLE);
        fourthLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(StringUtils.getString(R.string.lottery_backstage_reviewing, new Object[0])); // 正在审核
        submitButton.setEnabled(false);
        balanceInput.setEnabled(false);
        numView.setEnabled(false);
        rulesView.setEnabled(false);
        giftView.setEnabled(false);
    }

    private void showWaitingLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        thirdLayout.setVisibility(View.VISIBLE);
        fourthLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(StringUtils.getString(R.string.lottery_wait_for_lottery, new Object[0])); // 等待抽奖
        submitButton.setEnabled(false);
        balanceInput.setEnabled(false);
        numView.setEnabled(false);
        rulesView.setEnabled(false);
        giftView.setEnabled(false);
    }

    /**
     * The submit button shows info and is disabled, while the inputs stay editable.
     */
    private void showStatusLayout(String info) {
        tabLayout.setVisibility(View.VISIBLE);
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        thirdLayout.setVisibility(View.VISIBLE);
        fourthLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(info);
        submitButton.setEnabled(false);
        balanceInput.setEnabled(true);
        numView.setEnabled(true);
        rulesView.setEnabled(true);
        giftView.setEnabled(true);
    }

    private void setErrorVisible(boolean visible) {
        if (visible) {
            certError.setVisibility(View.VISIBLE);
        } else {
            certError.setVisibility(View.GONE);
        }
    }

    /**
     * When shown, it hides the top bar's right button, the bottom area and submit. Hiding brings
     * back the right button and bottom area but leaves submit visibility to the form helpers.
     */
    private void setNoCertVisible(boolean visible, String info) { // 是否显示不满足发起抽奖条件
        if (visible) {
            if (!TextUtils.isEmpty(info)) {
                noCertText.setText(info);
            }
            noCertView.setVisibility(View.VISIBLE);
            topBar.hideRightButton();
            bottomView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        } else {
            noCertView.setVisibility(View.GONE);
            topBar.showRightButton();
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set in initViews, onRulesSelected and setContentVisible; submitLottery reads both.
     */
    private LotteryRule firstRule;
    private LotteryRule secondRule;

    /**
     * Checks diamonds against winners, then rules, then gift, each with its own toast, before
     * building the request.
     */
    private void submitLottery() {
        // 加一句校验逻辑
        if (totalBeans < luckyNum) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_num_more_balance, new Object[0]));
            return;
        }

        if (firstRule == null || secondRule == null) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_please_choose_lottery_rule, new Object[0]));
            return;
        }

        if (selectedGift == null) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_please_choose_gift, new Object[0]));
            return;
        }

        // The guard comes after validation, so a tap that fails validation never sets submitting.
        if (submitting) {
            return;
        }
        submitting = true;
        // 显示loading
        if (progressDialog == null) {
            progressDialog = new LotteryProgressDialog(getContext());
            progressDialog.showLoading(StringUtils.getString(R.string.lottery_being_set_up, new Object[0]));
        }
        progressDialog.show();
        // conditions is a JSON array of the first rule's id followed by the literal gift
        // condition.
        JSONArray condArray = new JSONArray();
        condArray.put(firstRule.id);
        condArray.put("gift");

        JSONObject objGift = new JSONObject();
        try {
            objGift.put("gift_id", selectedGift.giftid);
            objGift.put("gift_name", selectedGift.giftname);
            objGift.put("gift_price", selectedGift.amount);
        } catch (JSONException e) {
            // On a JSONException the request is still sent with whatever gift fields were already
            // put.
            e.printStackTrace();
        }

        // The second rule's value becomes the countdown parameter.
        int countdown = secondRule.value;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("liveid", liveId);
        params.put("name", "");
        params.put("total_beans", String.valueOf(totalBeans));
        params.put("num", String.valueOf(luckyNum));
        params.put("countdown", String.valueOf(countdown));
        params.put("conditions", condArray.toString());
        params.put("gift", objGift.toString());

        LotteryNetManager.postLottery(params, new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject result) {
                // 隐藏loading
                submitting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any non-null result counts as success: the dialog moves to launched, shows the
                // waiting layout and hides.
                if (result != null) {
                    if (state != STATE_LAUNCHED) {
                        state = STATE_LAUNCHED;
                    }
                    applyState("");
                    dismiss();
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_set_fail, new Object[0]));
                }
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String message, JSONObject result) {
                // 隐藏loading
                submitting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On failure the state stays as it was and the dialog stays open, so the host can
                // edit and submit again.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(getContext(), message);
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_set_fail, new Object[0]));
                }
            }
        });
    }

    public static void showInstructions() {
        // Opens the instructions page in an in-app web dialog whose height ratio is 468dp over the
        // screen height, matching getDialogHeight.
        JumpUtils.SubscriptH5Inner.create("http://activity.app.example/aj/index/pagenew/gzcjhdsm/index")
                .setSupportDialog(true)
                .setShowShare(false)
                .setShowMore(false)
                .setTitle(StringUtils.getString(R.string.lottery_explain, new Object[0]))
                .setDialogRatio(DisplayUtils.dip2px(468f) * 1.0f / DisplayUtils.getScreenHeight())
                .showTitleBar(true)
                .setShowCloseButton(true)
                .setOutsideCancelable(true)
                .start();
    }

    @Override
    public void dismiss() { // 隐藏键盘
        // Every dismissal, including the swaps to picker dialogs, passes here. The keyboard is
        // hidden when the focused view is a TextView, which covers the diamond EditText.
        View focusView = super.getCurrentFocus();
        if (focusView instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        super.dismiss();
    }

    //退出抽奖时退出全部弹窗
    public void closeAll() {
        // Any pending submit progress is closed first; its request callback still runs later.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Closing the rules or number picker fires its dismiss listener, which does not show this
        // dialog again while closing.
        closing = true;
        if (rulesDialog != null && rulesDialog.isShowing()) {
            rulesDialog.dismiss();
        }
        if (numDialog != null && numDialog.isShowing()) {
            numDialog.dismiss();
        }
        if (pastWinnerDialog != null && pastWinnerDialog.isShowing()) {
            pastWinnerDialog.dismiss();
        }
        dismiss();

        // Posted after all dialogs are dismissed.
        EventBusManager.getInstance().getEventBus().post(new CloseActivityEvent());
    }

    public boolean canShow(String title) {
        // Returns true for any title, so showIfAllowed always shows the dialog.
        return true;
    }
}
