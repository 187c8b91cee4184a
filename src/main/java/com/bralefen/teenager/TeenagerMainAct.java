/*
 * Runs the restricted-mode home page. On start it sets the mode flag in UserUtils, closes every
 * other tracked page, loads a two-column grid of items from the server and starts a time check.
 * The check runs a countdown over avlTimeLen and tests the fbd start/end window on each tick. When
 * the window applies or the countdown ends, it shows a forced password dialog, or posts a
 * TimeCountDownBean if another page is in front. Entering a password in the type-0 dialog turns
 * the mode off and returns to MainActivity. Other entries fetch a new time config, which sets the
 * static passwordVerified flag and restarts the check.
 */
package com.bralefen.teenager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.UserStateBean;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.Utils.DateUtils;
import com.bralefen.yuewan.bean.TeenagerListBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeenagerMainAct extends BaseActivityNew  {
    /**
     * Static, so it is shared by all instances and kept for the life of the process. It is set
     * true only after requestAvailableTime succeeds and is never reset in this class; while it is
     * true, the forbidden-window check is skipped.
     */
    public static boolean passwordVerified = false;
    private String endTime;
    private String startTime;
    private int avlTimeLen;
    private long lastBackTime = 0L;
    private TeenagerAdapter adapter;
    private RecyclerView recyclerView;
    private TextView remainTimeView;
    private TextView switchButton;
    private TeenagerPasswordDialog passwordDialog;
    /**
     * Type of the dialog last built: 0 for the turn-off dialog, 1 for the forced time dialog.
     */
    private int passwordDialogType;
    /**
     * True from initView and onResume until onStop; showTimeDialog uses it to decide between
     * showing the dialog and posting an event.
     */
    private boolean inForeground;
    /**
     * Current countdown subscription, kept so that a restart can cancel the previous countdown
     * before starting a new one.
     */
    private Disposable countdownDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.K;
    }

    @Override
    public void initView() {
        EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_child_protection_switch");
        UserUtils.setTeenagersMode(true);
        inForeground = true;
        // The extra may be absent, in which case applyTeenConfig falls back to the values stored
        // in UserUtils.
        OpenTeenagerBean bean = (OpenTeenagerBean) getIntent().getParcelableExtra("teenMode");
        applyTeenConfig(bean);
        List<String> activityNames = new ArrayList<>();
        activityNames.add(TeenagerMainAct.class.getSimpleName());
        // Finishes every page tracked by AppPageManager whose simple name is not in this one-item
        // list, leaving only this page.
        AppPageManager.getInstance().finishActivitiesNotIn(activityNames);
        remainTimeView = (TextView) findViewById(R.id.Rg);
        switchButton = (TextView) findViewById(R.id.Rh);
        recyclerView = (RecyclerView) findViewById(R.id.Ri);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each grid cell gets 5 dp on the left, top and right, and 6 dp at the bottom.
                outRect.set(DisplayUtils.dpToPx(5f), DisplayUtils.dpToPx(5f), DisplayUtils.dpToPx(5f), DisplayUtils.dpToPx(6f));
            }
        });
        adapter = new TeenagerAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent i = new Intent(TeenagerMainAct.this, TeenagePlayActivity.class);
                i.putExtra("musicData", (TeenagerListBean) adapter.getData().get(position));
                TeenagerMainAct.this.startActivity(i);
            }
        });
        recyclerView.setAdapter(adapter);
        // The list loads asynchronously, while the time check starts immediately with the config
        // applied above.
        loadRoomList();
        scheduleTimeCheck(avlTimeLen);
    }

    @Override
    public void initData() {
        // The guard prevents registering twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        remainTimeView.setText(String.format(getString(R.string.qR), avlTimeLen));
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog(0, false);
            }
        });
    }

    /**
     * type 0 builds the user-opened turn-off dialog, and type 1 builds the forced time dialog. For
     * type 1, remain true means the time is used up and shows UserUtils.getAvlTimeLenMax() / 60
     * (for example, 3600 shows "60"); remain false shows the start and end times.
     */
    private void showPasswordDialog(final int type, final boolean remain) {
        // A new dialog is built only when none is showing, so repeated timer ticks and events
        // don't stack dialogs.
        // A showing turn-off dialog gives way to the forced time dialog.
        if (type == 1 && passwordDialogType == 0 && passwordDialog != null && passwordDialog.isDialogShowing()) {
            passwordDialog.dismissDialog();
        }
        if (passwordDialog == null || !passwordDialog.isDialogShowing()) {
            // Recorded so that a later type-1 request can tell whether the dialog now showing is a
            // turn-off dialog.
            passwordDialogType = type;
            passwordDialog = new TeenagerPasswordDialog(this, new TeenagerPasswordDialog.OnInputPswListener() {
                @Override
                public void onInputError(String psw) {
                    passwordDialog.clearInput();
                }

                @Override
                public void onInputComplete(String password) {
                    // Only a type-0 entry of exactly 4 characters turns the mode off. Every other
                    // entry, including type-0 entries of other lengths, goes to the time request.
                    if (type == 0 && !TextUtils.isEmpty(password) && password.length() == 4) {
                        disableTeenMode(password);
                    } else {
                        requestAvailableTime(password);
                    }
                }

                @Override
                public void onClose() {

                }
            });
            if (type == 0) {
                passwordDialog.setTitleText(getString(R.string.bR));
                passwordDialog.setContentText(getString(R.string.mq));
                passwordDialog.setConfirmText(getString(R.string.dO));
            } else {
                passwordDialog.setTitleText(getString(R.string.ap));
                if (remain) {
                    passwordDialog.setContentText(String.format(getString(R.string.an), String.valueOf(UserUtils.getAvlTimeLenMax() / 60)));
                } else {
                    passwordDialog.setContentText(String.format(getString(R.string.ao), startTime, endTime));
                }
                passwordDialog.setConfirmText(getString(R.string.dO));
                passwordDialog.setForceShow(true);
            }
            passwordDialog.showDialog();
        }
    }

    private void disableTeenMode(String password) {
        showLoading();
        // The password is passed through getMD5String before it is sent; the plain text is not
        // included in the request.
        HttpNetHelper.turnOffTeenMode(MD5FileUtil.getMD5String(password), new ModelRequestListener<BaseBean>() {


            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                dismissLoading();
                // errno 0 means success: the dialog closes, the mode flag is cleared, and
                // MainActivity opens with key_from_teen before this page finishes.
                if (response.errno == 0) {
                    if (passwordDialog != null) {
                        passwordDialog.dismissDialog();
                    }
                    ToastUtils.showToastText(TeenagerMainAct.this, "切换成功");
                    UserUtils.setTeenagersMode(false);
                    Intent i = new Intent(TeenagerMainAct.this, MainActivity.class);
                    i.putExtra("key_from_teen", true);
                    startActivity(i);
                    TeenagerMainAct.this.finishAct();
                } else {
                    // On a non-zero errno the server's message is shown and the password dialog
                    // stays open.
                    ToastUtils.showToastText(TeenagerMainAct.this, response.errmsg);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                ToastUtils.showToastText(TeenagerMainAct.this, errmsg);
                dismissLoading();
            }
        });
    }

    private void loadRoomList() {
        HttpNetHelper.teenagerRoomList(new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean.errno == 0) {
                    // data is parsed as a TeenagerListBean array, and setNewData replaces the
                    // adapter's list with it.
                    List<TeenagerListBean> list = JSONUtils.toList(TeenagerListBean[].class, baseBean.data);
                    adapter.setNewData(list);
                    // A centered, full-width text line is added as a footer below the grid.
                    TextView last = new TextView(TeenagerMainAct.this);
                    last.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    last.setGravity(Gravity.CENTER);
                    last.setText("这是我的底线");
                    adapter.addFooterView(last);

                } else {
                    ToastUtils.showToastText(TeenagerMainAct.this, baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {

                ToastUtils.showToastText(TeenagerMainAct.this, errmsg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the last toast finishes the page. For example, presses
        // at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms each show the toast.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtils.showToastWithDuration(getApplicationContext(), StringUtils.getFormattedString(R.string.ha), true);
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Cases are checked in order: the forbidden window (unless passwordVerified), then remain == 0
     * meaning the time is used up, then a countdown. For example, remain 0 outside the window
     * shows the used-up dialog at once.
     */
    private void scheduleTimeCheck(int remain) {
        // Cancels any earlier countdown so that only one runs after a config change.
        cancelCountdown();
        if (!passwordVerified && isInForbiddenTime()) {
            showTimeDialog(false);
        } else if (remain == 0) {
            showTimeDialog(true);
        } else {
            // bindUntilEvent ends the stream when the activity is destroyed; each emission
            // rechecks the window, and completion means the length has run out.
            RxUtils.countdown(remain).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Observer<Integer>() {


                @Override
                public void onSubscribe(Disposable d) {
                    countdownDisposable = d;
                }

                @Override
                public void onNext(Integer integer) {
                    // Repeated ticks inside the window do not stack dialogs, because
                    // showPasswordDialog builds one only when none is showing.
                    if (!passwordVerified && isInForbiddenTime()) {
                        showTimeDialog(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    showTimeDialog(true);
                }
            });
        }
    }

    private boolean isInForbiddenTime() {
        return DateUtils.isTimeRange(startTime, endTime);
    }

    // When another page is on top, the event lets that page show the dialog instead
    private void showTimeDialog(boolean remain) {
        // Shows the dialog here when this page is in the foreground, or when AppPageManager's
        // backup activity has this class's simple name.
        if (inForeground || getClass().getSimpleName().equals(AppPageManager.getInstance().getBackupActivity().getClass().getSimpleName())) {
            showPasswordDialog(1, remain);
        } else {
            TimeCountDownBean bean = new TimeCountDownBean();
            // timeUp carries the same used-up versus forbidden-window choice to whichever page
            // handles the event.
            bean.timeUp = remain;
            EventBusManager.getInstance().getEventBus().post(bean);
        }
    }

    private void cancelCountdown() {
        // The disposable is null until the first countdown subscribes, and it stays null when
        // scheduleTimeCheck shows a dialog directly.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so a page that only partly covers this one still
        // counts as foreground.
        inForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        cancelCountdown();
    }

    public static void launch(Context context) {
        // No "teenMode" extra is added, so the new page reads its config from UserUtils.
        context.startActivity(new Intent(context, TeenagerMainAct.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OpenTeenagerBean openTeenagerBean) {
        // A config event replaces the current values and restarts the time check from the new
        // length.
        applyTeenConfig(openTeenagerBean);
        scheduleTimeCheck(avlTimeLen);
    }

    private void requestAvailableTime(String password) {
        HttpNetHelper.getAVLTime(MD5FileUtil.getMD5String(password), new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean.errno == 0) {
                    if (passwordDialog != null) {
                        passwordDialog.dismissDialog();
                    }
                    // Set before the config is reapplied, so the restarted check skips the
                    // forbidden window and counts down the new length.
                    passwordVerified = true;
                    Gson gson = new Gson();
                    // The reply's data is parsed directly into the bean with Gson, not through the
                    // Parcelable path.
                    OpenTeenagerBean openTeenagerBean = gson.fromJson(baseBean.data, OpenTeenagerBean.class);
                    applyTeenConfig(openTeenagerBean);
                    scheduleTimeCheck(avlTimeLen);

                } else {
                    ToastUtils.showToastText(TeenagerMainAct.this, baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                ToastUtils.showToastText(TeenagerMainAct.this, errmsg);
            }
        });
    }

    private void applyTeenConfig(OpenTeenagerBean bean) {
        // A null bean falls back to the values stored in UserUtils.
        if (bean != null) {
            avlTimeLen = bean.getAvl_time_len();
            startTime = bean.getFbd_start_time();
            endTime = bean.getFbd_end_time();
        } else {
            avlTimeLen = UserUtils.getAvlTimeLen();
            startTime = UserUtils.getFbdStartTime();
            endTime = UserUtils.getFbdEndTime();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserStateBean event) {
        if (isFinishing()) {
            return;
        }
        // Only type 39 is handled: a toast is shown, the account logs out, and the page finishes.
        // All other types are ignored.
        if (event.type == 39) {
            ToastUtils.showToastText(this, getString(R.string.rp));
            AccountManager.getInstance().logout();
            finishAct();
        }
    }
}
