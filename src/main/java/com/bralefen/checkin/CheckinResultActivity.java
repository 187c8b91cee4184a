/*
 * Full-screen result screen for a check-in, started either with a check-in reply under the extra
 * "checkin" or with an already opened gift under "gift". onCreate picks the mode and sets the
 * luckyGift and giftOpened flags, and onClick then reads them. A plain result or an opened gift
 * just closes the screen, while an unopened lucky gift first asks for a phone binding or sends the
 * open-gift request through CheckinManager. A successful reply replaces openGiftData and switches
 * the layout to the gift list. A level push received over the EventBus is kept and shown as a
 * popup when finish() runs.
 */
package com.bralefen.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.checkin.bean.CheckinEvent;
import com.bralefen.checkin.bean.CheckinOpenGiftResultData;
import com.bralefen.checkin.bean.CheckinResultData;
import com.bralefen.checkin.view.CheckinResultGiftListContainer;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.bean.PushUserLevelBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.LevelPopupActivity;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckinResultActivity extends Activity implements View.OnClickListener {

    private View rootLayout;
    private TextView titleText;
    private View checkinButton;
    private ProgressBar progressBar;
    private TextView checkinButtonText;

    private View expResultView;
    private View giftResultView;
    private SimpleDraweeView expIcon;
    private SimpleDraweeView giftIcon;
    private TextView expText;
    private TextView expValue;
    private TextView expDays;
    private TextView giftDays;
    private CheckinResultGiftListContainer giftListContainer;

    /**
     * When both extras are present, resultData wins in onCreate; openGiftData later also receives
     * the open-gift reply.
     */
    private CheckinResultData resultData;
    private CheckinOpenGiftResultData openGiftData;

    /**
     * Together these decide what the main button does: it closes unless luckyGift is true and
     * giftOpened is still false.
     */
    private boolean luckyGift;
    private boolean giftOpened;
    /**
     * Set by the EventBus subscriber; when non-null, finish() opens the level popup with its
     * values.
     */
    private PushUserLevelBean levelBean;

    /**
     * The extra key chooses the display mode, because onCreate reads both "checkin" and "gift".
     * NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void startWithResult(Context context, CheckinResultData data) {
        Intent intent = new Intent(context, CheckinResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("checkin", (android.os.Parcelable) data);
        context.startActivity(intent);
    }

    public static void startWithOpenGift(Context context, CheckinOpenGiftResultData data) {
        Intent intent = new Intent(context, CheckinResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gift", (android.os.Parcelable) data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second register of the same subscriber, which the EventBus rejects
        // with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // If unparcelling throws, both fields stay null, and the next check turns that into a
        // toast and finish().
        try {
            resultData = getIntent().getParcelableExtra("checkin");
            openGiftData = getIntent().getParcelableExtra("gift");
        } catch (Exception e) {
        }
        // finish() does not return here, so the layout and views below are still set up; neither
        // show method runs, because both data fields are null.
        if (resultData == null && openGiftData == null) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.checkin_checkin_data_null, new Object[0]));
            finish();
        }
        setContentView(R.layout.activity_checkin_result);
        initViews();
        // A check-in reply starts unopened and counts as a lucky gift only if giftbag is set. An
        // open-gift extra means the gift is already open, so both flags are true and the button
        // just closes the screen.
        if (resultData != null) {
            luckyGift = resultData.giftbag;
            giftOpened = false;
            showCheckinResult();
        } else if (openGiftData != null) {
            luckyGift = true;
            giftOpened = true;
            showOpenGiftResult();
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        titleText = (TextView) findViewById(R.id.text_title);
        checkinButton = findViewById(R.id.checkin_btn);
        checkinButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        findViewById(R.id.close_btn).setOnClickListener(this);
        checkinButtonText = (TextView) findViewById(R.id.checkin_btn_text);

        expResultView = findViewById(R.id.checkin_result_exp);
        giftResultView = findViewById(R.id.checkin_result_gift);
        expIcon = (SimpleDraweeView) findViewById(R.id.exp_icon);
        giftIcon = (SimpleDraweeView) findViewById(R.id.gift_icon);
        expText = (TextView) findViewById(R.id.exp_text);
        expValue = (TextView) findViewById(R.id.exp_value);
        expDays = (TextView) findViewById(R.id.exp_days);
        giftDays = (TextView) findViewById(R.id.gift_days);
        giftListContainer = (CheckinResultGiftListContainer) findViewById(R.id.checkin_result_gift_list);

        // Stretches the root to the screen width and height. When there are no params yet,
        // MATCH_PARENT is used for both.
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = DisplayUtils.getScreenWidth();
            params.height = DisplayUtils.getScreenHeight();
        }
        rootLayout.setLayoutParams(params);
    }

    /**
     * Two layouts. For a gift bag, the close button appears, the button reads open gift, and the
     * gift panel shows the bag icon and text. Otherwise the close button is hidden and the reward
     * panel shows the first reward.
     */
    private void showCheckinResult() {
        titleText.setText(getDayText(resultData.day));
        if (luckyGift) {
            EventAgentWrapper.onEvent(this, "checkin_luckygift_popup");
            findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
            checkinButtonText.setText(StringUtils.getString(R.string.checkin_open_gift, new Object[0]));
            expResultView.setVisibility(View.GONE);
            giftResultView.setVisibility(View.VISIBLE);
            giftListContainer.setVisibility(View.GONE);
            FrescoImageLoader.getInstance().loadImage(giftIcon, resultData.iconurl);
            giftDays.setText(StringUtils.fromHtml(resultData.text));
        } else {
            findViewById(R.id.close_btn).setVisibility(View.GONE);
            checkinButtonText.setText(StringUtils.getString(R.string.checkin_finish, new Object[0]));
            expResultView.setVisibility(View.VISIBLE);
            giftResultView.setVisibility(View.GONE);
            giftListContainer.setVisibility(View.GONE);
            // Only the first reward entry is shown. A null or empty list leaves the icon and texts
            // unset, but the day text below is still filled. Example: val 20 gives the label
            // "+20".
            if (resultData.reward != null && !resultData.reward.isEmpty()) {
                FrescoImageLoader.getInstance().loadImage(expIcon, resultData.reward.get(0).iconurl);
                expText.setText(resultData.reward.get(0).name);
                expValue.setText(String.valueOf("+" + resultData.reward.get(0).val));
            }
            expDays.setText(StringUtils.fromHtml(resultData.text));
        }
    }

    /**
     * An opened gift has no intermediate panel; it goes straight to the gift list.
     */
    private void showOpenGiftResult() {
        titleText.setText(getDayText(openGiftData.day));
        refreshGiftList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkin_btn:
                // Opening requires a bound phone; without one, the bind dialog is shown and no
                // request is sent.
                if (!luckyGift || giftOpened) {
                    finish();
                    return;
                } else {
                    EventAgentWrapper.onEvent(this, "checkin_luckygift_open");
                    if (UserUtils.isPhoneBound()) {
                        openGift();
                    } else {
                        showBindDialog();
                    }
                }
                break;

            // Closing while a lucky gift is unopened shows a warning toast first;
            // showOpenGiftFailTips stays silent in every other case.
            case R.id.close_btn:
                EventAgentWrapper.onEvent(this, "checkin_luckygift_close");
                showOpenGiftFailTips();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Kept so that a repeat call reuses the same dialog; the Trigger callback clears it, so the
     * next call builds a fresh one.
     */
    public CustomDialogNew bindDialog;

    public void showBindDialog() {
        if (bindDialog == null) {
            bindDialog = new CustomDialogNew(this);
            bindDialog.setContent(StringUtils.getString(R.string.checkin_open_with_phone_tips, new Object[0]));
        }
        // The button texts and the listener are reset on every call, while the content is set only
        // when the dialog is first built.
        bindDialog.setOkText(StringUtils.getString(R.string.checkin_bind_rigth_now, new Object[0]));
        bindDialog.setCancelText(StringUtils.getString(R.string.checkin_bind_cancel, new Object[0]));
        bindDialog.show();
        // Cancel ends the screen with a tip. OK opens RegisterActivity with type 1 and from 1 and
        // leaves this screen open, so the user can come back and tap again.
        bindDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.checkin_bind_cancel_tips, new Object[0]));
                finish();
            }

            @Override
            public void onCLickOk() {
                Intent intent = new Intent(CheckinResultActivity.this, RegisterActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("from", 1);
                startActivity(intent);
            }

            @Override
            public void Trigger(Object data) {
                bindDialog = null;
            }
        });
    }

    private void openGift() {
        // With no network, a toast is shown and nothing is sent. A visible progress bar means a
        // request is already pending, so repeat taps are dropped; both result handlers hide the
        // bar again.
        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.checkin_open_gift_fail, new Object[0]));
            return;
        }
        if (progressBar != null && progressBar.isShown()) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // onResponse and onFailure hand off to handleOpenGiftSuccess and handleOpenGiftFailure on
        // the activity.
        ModelRequestListener listener = new ModelRequestListener<CheckinOpenGiftResultData>() {

            @Override
            public void onAsyncResponse(CheckinOpenGiftResultData data) {
                onAsyncGiftOpened(data);
            }

            @Override
            public void onResponse(CheckinOpenGiftResultData data) {
                handleOpenGiftSuccess(data);
            }

            public void onAsyncGiftOpened(CheckinOpenGiftResultData data) {

            }

            @Override
            public void onFailure(HttpError error, int reason, String request, CheckinOpenGiftResultData data) {
                handleOpenGiftFailure(error, reason, request, data);
            }

        };

        CheckinManager.getInstance().requestOpenGift(listener);
    }

    /**
     * Skipped once the activity is finishing, so no views are touched after close. Storing the
     * reply and setting giftOpened makes the next button tap close the screen.
     */
    public void handleOpenGiftSuccess(CheckinOpenGiftResultData data) {
        if (isFinishing()) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        openGiftData = data;
        giftOpened = true;
        refreshGiftList();
    }

    /**
     * giftOpened stays false, so the user can tap open again; the toast text is the request
     * argument passed in by the listener.
     */
    public void handleOpenGiftFailure(HttpError error, int reason, String request, CheckinOpenGiftResultData data) {
        if (isFinishing()) {
            return;
        }
        ToastUtils.showToast(BaseApplication.getContext(), request);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a non-null openGiftData; it is reached from showOpenGiftResult or after a successful
     * reply. A true reddot sets the cached red-dot preference, and a false one leaves any earlier
     * value.
     */
    private void refreshGiftList() {
        showGiftList();
        giftListContainer.setData(openGiftData);
        if (openGiftData.reddot) {
            PreferenceCacheManager.setCheckinRedDot(true);
        }
    }

    private void showGiftList() {
        checkinButtonText.setText(StringUtils.getString(R.string.checkin_finish, new Object[0]));
        expResultView.setVisibility(View.GONE);
        giftResultView.setVisibility(View.GONE);
        giftListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Toasts only when the screen came from a check-in reply whose lucky gift is still unopened.
     */
    private void showOpenGiftFailTips() {
        if (resultData == null || !luckyGift || giftOpened) {
            return;
        }
        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.checkin_open_gift_fail_tips, new Object[0]));
    }

    @Override
    public void finish() {
        if (levelBean != null) {
            LevelPopupActivity.start(this, levelBean.type, levelBean.level, levelBean.rank, levelBean.privilegeStr, levelBean.url);
        }
        EventBusManager.getInstance().getEventBus().post(new CheckinEvent(CheckinEvent.Type.TYPE_SIGNED));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the guarded register in onCreate.
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Days 1 to 7 map to their own strings. Any other value, such as 0 or 12, is passed to the
     * default string as text; for example, 12 becomes "12".
     */
    private String getDayText(int day) {
        if (1 == day) {
            return StringUtils.getString(R.string.checkin_first_day, new Object[0]);
        } else if (2 == day) {
            return StringUtils.getString(R.string.checkin_second_day, new Object[0]);
        } else if (3 == day) {
            return StringUtils.getString(R.string.checkin_third_day, new Object[0]);
        } else if (4 == day) {
            return StringUtils.getString(R.string.checkin_fourth_day, new Object[0]);
        } else if (5 == day) {
            return StringUtils.getString(R.string.checkin_fifth_day, new Object[0]);
        } else if (6 == day) {
            return StringUtils.getString(R.string.checkin_sixth_day, new Object[0]);
        } else if (7 == day) {
            return StringUtils.getString(R.string.checkin_seventh_day, new Object[0]);
        } else {
            return StringUtils.getString(R.string.checkin_default_day, new Object[]{day + ""});
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushUserLevelBean pushUserLevelBean) {
        if (isFinishing()) {
            return;
        }
        levelBean = pushUserLevelBean;
    }
}
