/*
 * Shows a dialog that lists sunshine tasks and the user's sun balance. show() registers the dialog
 * on the event bus and with MyWalletCache, puts up the loading view, and then requests both the
 * task list and the wallet. dismiss() undoes both registrations, and the dismissed flag makes late
 * network and wallet replies return without touching the views. A task reply fills the header
 * strip from the task named "sun_watch" and hands every other task to SunShineTaskListAdapter.
 * Event-bus posts refresh the wallet, the strip or the whole list; these are a UserBean of type
 * 20, watch progress as TaskStateBean, and reward replies as SunShineTaskBean.
 */
package com.bralefen.sunshine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.bean.task.TaskProgressEventBean;
import com.bralefen.bean.task.TaskStateBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.sunshine.bean.SunShineTaskBean;
import com.bralefen.sunshine.bean.SunShineTaskProgressBean;
import com.bralefen.sunshine.bean.SunShineTasksBean;
import com.bralefen.sunshine.view.WatchLiveTaskHorizontalScrollView;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SunShineTaskDialog extends Dialog implements View.OnClickListener,
        OnBindDialogListener, MyWalletCache.GetMyWalletListener {
    private static final String logTag = "SunShineTaskDialog";
    private Context context = null;
    public CustomDialogNew customDialog;
    private View loadingView;
    private View errorView;
    private ListView listView;

    private TextView leftText;
    private ImageView helpIcon;
    private TextView rightText;// show sunshine
    private View helpRootLayout;
    private ImageView closeIcon;
    private RelativeLayout rootLayout;
    /**
     * Last non-null task reply. It is kept across later failures, so a failed or empty refresh
     * brings back the list already shown instead of the error view.
     */
    private SunShineTasksBean sunTasks;
    /**
     * Tasks other than "sun_watch", rebuilt on each reply; the adapter copies this list into its
     * own on replaceItems rather than sharing it.
     */
    private List<SunShineTaskBean> taskList = new ArrayList<SunShineTaskBean>();//其它任务
    /**
     * Blocks overlapping task requests. Both response callbacks clear it, even after dismiss, so
     * the next show can request again.
     */
    private boolean loading;

    private View headerView;
    private TextView watchTitleText;
    private TextView newUserText;
    private TextView watchDescText;
    private WatchLiveTaskHorizontalScrollView horizontalScrollView;

    /**
     * Last "sun_watch" task seen. populateTasks never resets it, so a reply without one leaves the
     * header showing the earlier task.
     */
    private SunShineTaskBean watchTask;
    /**
     * Bound to the thread that builds the dialog; it runs the delayed task re-request after a user
     * change.
     */
    private Handler handler = new Handler();
    private SunShineTaskListAdapter adapter;
    /**
     * Set by dismiss and cleared by show; the callbacks check it so replies arriving after dismiss
     * leave the views alone.
     */
    private boolean dismissed;

    public SunShineTaskDialog(Context context) {
        super(context, R.style.ReportDialog);
        this.context = context;
        // Portrait and landscape use different layouts; the same orientation check sizes the
        // window at the end of the constructor.
        int layoutId = (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? R.layout.popup_sunshine_task_list : R.layout.popup_sunshine_task_list_land;
        setContentView(layoutId);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        findViewById(R.id.top_bar_left_btn).setOnClickListener(this);

        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        listView = (ListView) findViewById(R.id.list_view);

        leftText = (TextView) findViewById(R.id.left_tv);
        helpIcon = (ImageView) findViewById(R.id.help_iv);
        rightText = (TextView) findViewById(R.id.right_tv);
        rightText.setVisibility(View.GONE);
        helpRootLayout = findViewById(R.id.help_root_layout);
        helpRootLayout.setOnClickListener(this);
        closeIcon = (ImageView) findViewById(R.id.close_iv);

        findViewById(R.id.refresh_btn).setOnClickListener(this);

        // The header is inflated without a parent and sits above the adapter rows, so it is not
        // counted in the adapter's positions.
        headerView = LayoutInflater.from(this.context).inflate(R.layout.sunshine_task_watch_live_header_view, null);
        watchTitleText = (TextView) headerView.findViewById(R.id.watch_title_tv);
        newUserText = (TextView) headerView.findViewById(R.id.new_user_tv);
        watchDescText = (TextView) headerView.findViewById(R.id.watch_desc_tv);
        horizontalScrollView = (WatchLiveTaskHorizontalScrollView) headerView.findViewById(R.id.horizontal_scrollView);
        horizontalScrollView.setOnBindDialogListener(this);
        listView.addHeaderView(headerView);

        adapter = new SunShineTaskListAdapter(this.context, taskList, this);
        listView.setAdapter(adapter);

        leftText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        // A tap on the root area outside the content is handled in onClick: it closes the help
        // panel first, or dismisses the dialog.
        rootLayout.setOnClickListener(this);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait only the width is set, to the screen width, and the height stays as the
            // style gives it; in landscape the window fills both ways.
            lp.width = DisplayUtils.getScreenWidth();
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(lp);
    }

    private void updateSunEntry() {
        // Reads the balance from WalletManager for the current user, not from the wallet passed to
        // the callback. Without a bound mobile number it shows a bind prompt that is clickable
        // instead.
        rightText.setVisibility(View.VISIBLE);
        if (UserUtils.hasMobile()) {
            rightText.setText(String.valueOf(WalletManager
                    .getSunBalance(UserUtils.getUserId())));
            rightText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_icon_sun_small, 0, 0, 0);
            rightText.setCompoundDrawablePadding(3);
            rightText.setTextColor(Color.parseColor("#fda702"));
            // Clears the click so that, once a number is bound, the balance no longer opens the
            // bind page.
            rightText.setOnClickListener(null);
        } else {
            rightText.setTextColor(Color.parseColor("#FA3A70"));
            rightText.setText(StringUtils.getString(R.string.sunshine_bind_phone_get_sunshine));
            rightText.setOnClickListener(this);
            rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * With refreshSee true, the bind-phone prompt opens on top right after the dialog shows.
     */
    public void showWithRefresh(boolean refreshSee) {
        show();
        if (refreshSee) {
            showBindDialog();
        }
    }

    @Override
    public void show() {
        // EventBus throws if an object already registered registers again, so reopening the dialog
        // needs this check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        MyWalletCache.getInstance().addListener(this);
        super.show();
        // dismissed is cleared before the requests go out, so their replies are not discarded.
        dismissed = false;
        // The balance entry stays hidden until onGetMyWalletSuccess runs. The loading view covers the
        // list until the task reply arrives.
        rightText.setVisibility(View.GONE);
        showLoadingView();
        // If an earlier request is still pending, this call returns at once and the pending reply
        // fills the list.
        requestTasks();
        refreshWallet();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Help is hidden so the next show starts on the task list.
        if (helpRootLayout != null && helpRootLayout.isShown()) {
            setHelpVisible(false);
        }
        if (horizontalScrollView != null) {
            horizontalScrollView.initialScroll = true;
        }
        // Also closes a bind prompt opened from this dialog, so it does not outlive it.
        dismissBindDialog();
        dismissed = true;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        MyWalletCache.getInstance().removeListener(this);
    }

    private void refreshWallet() {
        MyWalletCache.getInstance().fetchWallet();
    }

    /**
     * 太阳数目
     */
    @Override
    public void onGetMyWalletSuccess(WalletBean wallet) {
        // A wallet reply after dismiss leaves the hidden views untouched.
        if (dismissed) {
            return;
        }
        updateSunEntry();
    }

    /** A failed wallet request leaves the sun entry as it is. */
    @Override
    public void onGetMyWalletFailed(int errno, String msg) {
    }


    /**
     * Only one request at a time: a call made while one is pending is dropped, not queued.
     */
    private void requestTasks() {
        if (loading) {
            return;
        }
        loading = true;
        ModelRequestListener l = new ModelRequestListener<SunShineTasksBean>() {

            public void onAsyncResponse(SunShineTasksBean result) {
            }

            @Override
            public void onResponse(SunShineTasksBean result) {
                LogManager.getInstance().e("SunShineTaskDialog------/task/listSunTasks-onResponse=" + result);
                loading = false;
                // loading is cleared before the dismissed check so a request finished after
                // dismiss does not block the next show.
                if (dismissed) {
                    return;
                }
                // A null result is skipped, but an earlier reply still shows its list; the error
                // view appears only when no reply has ever arrived.
                if (result != null) {
                    sunTasks = result;
                    if (result.sun_task != null) {
                        UserUtils.setSunTaskFinish(result.sun_task.finish);//回填每天任务进度
                        UserUtils.setSunTaskLimit(result.sun_task.limit);
                        UserUtils.setSunTaskSun(result.sun_task.sun);
                        // The progress event is posted only when sun_task is present, after
                        // UserUtils holds the new values, so subscribers read the updated numbers.
                        TaskProgressEventBean taskEvent = new TaskProgressEventBean();
                        taskEvent.type = TaskProgressEventBean.TYPE_SUN_TASK;
                        EventBusManager.getInstance().getEventBus().post(taskEvent);
                    }
                }
                if (sunTasks != null) {
                    showListView();
                    populateTasks();
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg,
                                  SunShineTasksBean result) {
                LogManager.getInstance().e("SunShineTaskDialog------/task/listSunTasks-onFailure=" + result);
                loading = false;
                if (dismissed) {
                    return;
                }
                // A failure keeps any list already shown; the error view is only for the first
                // load.
                if (sunTasks == null) {
                    showErrorView();
                }
            }
        };
        HttpClient.addRequest(new ModelRequest(HttpConstant.TASK.LIST_SUN_TASKS, l));
        LogManager.getInstance().e(SunShineTaskDialog.class.getName() + "------/task/listSunTasks");
    }

    private void populateTasks() {
        if (sunTasks == null) {
            return;
        }
        // Example: tasks named "sun_watch", "a", "b" give watchTask = the first and taskList = [a,
        // b]. If several are named "sun_watch", the last one wins.
        taskList.clear();
        List<SunShineTaskBean> list = sunTasks.tasks; //有可能为0个或1个或多个
        for (int i = 0; i < list.size(); i++) {
            SunShineTaskBean task = list.get(i);
            if (TextUtils.equals(task.name, "sun_watch")) {
                watchTask = task;
            } else {
                taskList.add(task);
            }
        }
        // The header texts and strip are left unchanged when no watch task has ever been seen.
        if (watchTask != null) {
            watchTitleText.setText(watchTask.getTitle());
            watchDescText.setText(watchTask.getDesc());
            newUserText.setText(watchTask.mNew);
            horizontalScrollView.setTaskData(watchTask);
        }
        // replaceItems copies taskList and notifies the list to redraw.
        adapter.replaceItems(taskList);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                // 关闭任务赚太阳
                dismiss();
                break;
            case R.id.help_iv:
            case R.id.left_tv:
                // 显示帮助
                setHelpVisible(true);
                break;
            case R.id.close_iv:
            case R.id.help_root_layout:
                // 隐藏帮助
                setHelpVisible(false);
                break;
            // The first tap outside closes the help panel; only a tap with help hidden dismisses
            // the dialog.
            case R.id.layout_root:
                // 点击非界面区域
                if (helpRootLayout.isShown()) {
                    setHelpVisible(false);
                } else {
                    dismiss();
                }
                break;
            // This id gets its listener only in the no-mobile branch of updateSunEntry.
            case R.id.right_tv: //去绑定手机
                goBindMobile();
                break;
            default:
                break;
        }
    }

    private void goBindMobile() {
        ActivityJumpUtils.gotoBindMobile(context);
    }

    private void setHelpVisible(boolean visible) {
        helpRootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * After each of these three methods, exactly one of the error, loading and list views is
     * visible.
     */
    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /*********************************************************SUBSCRIBERS*********************************************************/

    /**
     * 用户状态变化时刷新钱包，并延迟重新拉取任务
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        // Only type 20 reacts. The wallet is fetched at once and tasks after 1000 ms. If the
        // dialog is dismissed within that second, the request still goes out and its reply is
        // discarded by the dismissed check.
        if (event.type == 20) {
            refreshWallet();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    requestTasks();
                }
            }, 1000);
        }
    }

    /**
     * 观看直播，更新进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskStateBean stateBean) {
        // Builds a throwaway "sun_watch" task from the progress alone to redraw the strip. The
        // header texts and watchTask stay as they were.
        if (stateBean != null) {
            LivingLog.d("http", "onEventMainThread---stateBean=" + stateBean);
            List<SunShineTaskProgressBean> progressList = stateBean.progress;
            SunShineTaskBean task = new SunShineTaskBean();
            task.name = "sun_watch";
            task.taskid = stateBean.taskid;
            task.category = stateBean.category;
            task.progress = progressList;
            horizontalScrollView.setTaskData(task);
        }

    }

    /**
     * 任务完成回来的，更新进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SunShineTaskBean task) {
        // SunShineTaskManager writes the new balance before posting, so updateSunEntry shows it;
        // the list is then fetched again to pick up the new states.
        if (task != null) {
            updateSunEntry();
            requestTasks();
        }
    }

    @Override
    public void showBindDialog() {
        // An open prompt is reused; its content is set only on creation, while the button texts
        // are set on every call.
        if (customDialog == null) {
            customDialog = new CustomDialogNew(context);
            customDialog.setContent(StringUtils.getString(R.string.sunshine_bind_phone_tip));
        }
        customDialog.setOkText(StringUtils.getString(R.string.checkin_bind_rigth_now));
        customDialog.setCancelText(StringUtils.getString(R.string.cancel));
        customDialog.show();
        customDialog
                .setDismissListener(new CustomDialogNew.DismissListener() {

                    @Override
                    public void Trigger(Object dialog) {
                        // Nulling the field makes the next showBindDialog build a fresh prompt.
                        customDialog = null;
                    }

                    @Override
                    public void onCLickOk() {
                        // 点击去绑定，则跳到绑定页面
                        Intent intent = new Intent(context,
                                RegisterActivity.class);
                        intent.putExtra("type", 1);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
    }

    @Override
    public void dismissBindDialog() {
        // Closes the prompt only while it is showing; clearing the field is left to the dismiss
        // listener.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    @Override
    public void onBindResult(int result, String msg) {

    }

}
