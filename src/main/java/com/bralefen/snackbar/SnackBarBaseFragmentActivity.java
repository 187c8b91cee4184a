/*
 * Base activity that adds a notification overlay on top of each screen and shows live-push
 * bubbles, dialogs, deep-link and award bars there. Each setContentView call inflates an overlay
 * container and adds it as the last child of the content root. The first such call also creates a
 * BaseActivityManager bound to that overlay. The activity registers with EventBus on its first
 * window-focus change and unregisters in onDestroy, so events only arrive between those two
 * points. Push events are acted on only when showSnakBar is true and this exact class is the top
 * activity of the front task. A static helper uses reflection to drop InputMethodManager
 * references to a given context.
 */
package com.bralefen.snackbar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bralefen.basecomponent.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicloader.ShareReflectUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.snackbar.bar.TSnackbar;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SnackBarBaseFragmentActivity extends RxFragmentActivity {
    /**
     * Cleared on the first focus change whatever hasFocus is, so EventBus registration happens
     * once per instance.
     */
    private boolean isFirstFocus = true;
    /**
     * Replaced by a fresh inflated container on every setContentView call, while
     * mBaseActivityManager keeps the first one.
     */
    public ViewGroup snackbsrLayout;
    /**
     * Becomes true only once an overlay has actually been added to the content root; onResume
     * passes it to the manager.
     */
    private boolean isAddSnackbsrLayout = false;
    public int activityIndex = -1;//页面的索引，有些页面需要用到该属性

    /**
     * 各个页面不同的索引
     * 如果有新页面希望后面自加1
     */
    public static int ACTIVITY_INDEX_WATCHLIST = 100;
    public static int ACTIVITY_INDEX_LIVEFRAGMENT = 101;
    public static int ACTIVITY_INDEX_IMCHAT_ACTIVITY = 102;

    private boolean showSnakBar = true;//使用该属性用来在特殊页面 停止展示气泡和深链 如果有新页面无需展示气泡和深链，在对应页面在onCreate()中加方法：mSnackBarBaseFragmentActivity.showSnakBar(false);

    /**
     * Created at most once, on the first setContentView whose overlay inflated, so it stays bound
     * to that first overlay even if content is set again.
     */
    public BaseActivityManager mBaseActivityManager;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Inflated with no parent, then attached by hand below.
        snackbsrLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.C, null);
        // Only this overload resets the index; setContentView(View) leaves any value a subclass
        // already set.
        activityIndex = -1;
        if (getRootView(this) != null) {
            int childCount = getRootView(this).getChildCount();
            // Index childCount places the overlay after every existing child, so it is drawn over
            // the screen's content.
            getRootView(this).addView(snackbsrLayout, childCount);
            isAddSnackbsrLayout = true;
        }

        if (mBaseActivityManager == null && snackbsrLayout != null) {
            mBaseActivityManager = new BaseActivityManager(this, snackbsrLayout);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        snackbsrLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.C, null);
        if (getRootView(this) != null) {
            int childCount = getRootView(this).getChildCount();
            getRootView(this).addView(snackbsrLayout, childCount);
            isAddSnackbsrLayout = true;
        }
        if (mBaseActivityManager == null && snackbsrLayout != null) {
            mBaseActivityManager = new BaseActivityManager(this, snackbsrLayout);
        }
    }

    /**
     * Returns the window's content frame; callers check it for null before adding the overlay.
     */
    private static ViewGroup getRootView(Activity context) {
        return (ViewGroup) context.findViewById(android.R.id.content);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBaseActivityManager != null) {
            // Replays deep-link state on every resume, gated by the page flag and by whether the
            // overlay is attached.
            mBaseActivityManager.showDeepLinkBack(showSnakBar, isAddSnackbsrLayout);
        }
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check covers an activity destroyed before its first focus change, which
        // never registered.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (!(activityIndex == ACTIVITY_INDEX_WATCHLIST ||
                activityIndex == ACTIVITY_INDEX_IMCHAT_ACTIVITY ||
                activityIndex == ACTIVITY_INDEX_LIVEFRAGMENT)) {
        }
        super.onDestroy();


        // The manager is released after the framework's own teardown has run.
        if (mBaseActivityManager != null) {
            mBaseActivityManager.release();
        }
    }

    /**
     * Gates run in order: page flag, null event, top-activity check, then either the push-list
     * branch or the dialog branch; an event matching neither does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SnackBarBean snackBarBean) {
        if (!showSnakBar) {
            return;
        }
        LivingLog.logWarn("PushNotification", "SnackBarBaseActivity--onEventMainThread------收到通知");
        if (snackBarBean == null)
            return;
        //只在栈顶页面处理通知
        if (!isTopActivity())
            return;
        // The bubble branch needs a non-empty list, live push enabled for the user and a false
        // result from the listener's isSnackBarEnabled; otherwise a present focusDialogBean can
        // still open the dialog.
        if (snackBarBean.snackbar != null
                && snackBarBean.snackbar.size() > 0
                && UserUtilsLite.isLivePushEnabled()//这个开关控制是否弹出直播通知
                && !(SnackBarBaseActivity.mListener.isSnackBarEnabled())
                ) {
            LivingLog.logWarn("PushNotification", "bean.snackbar.size()===" + snackBarBean.snackbar.size());
            // One entry gives type 0, formatted with that entry's nickname; more gives type 1 with
            // the first nickname and the count, e.g. three entries format the first nickname with
            // 3.
            if (snackBarBean.snackbar.size() == 1) {
                final PushLiveBean bean = snackBarBean.snackbar.get(0);
                if (bean != null) {
                    String avatar = bean.mAvatar;
                    showSnackbar(StringUtilsLite.getAppString(R.string.al, bean.mNickname), 0, avatar, bean);
                }
            } else {
                PushLiveBean bean = snackBarBean.snackbar.get(0);
                if (bean != null) {
                    String avatar = bean.mAvatar;
                    showSnackbar(StringUtilsLite.getAppString(R.string.am, bean.mNickname, snackBarBean.snackbar.size()), 1, avatar, bean);
                }
            }
        } else if (snackBarBean != null
                && snackBarBean.focusDialogBean != null
                && processFocusDialog()) {
            CustomDialogNew cdialog = new CustomDialogNew(this);
            cdialog.setTitleText(snackBarBean.focusDialogBean.msgTitle);
            cdialog.setMessageText(snackBarBean.focusDialogBean.msg);
            cdialog.setButtonsVisible(true);
            cdialog.setOkText(StringUtilsLite.getAppString(R.string.aj));
            cdialog.setCancelText(StringUtilsLite.getAppString(R.string.ak));
            cdialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onClickCancel() {
                }

                @Override
                public void onCLickOk() {
                    // Only OK forwards to the listener; cancel and Trigger do nothing.
                    SnackBarBaseActivity.mListener.onSnackBarShown(SnackBarBaseFragmentActivity.this);
                }

                @Override
                public void Trigger(Object obj) {
                }
            });
            cdialog.show();
        }


    }


    /**
     * Subclasses can return false to stop the focus dialog from showing on their page.
     */
    protected boolean processFocusDialog() {
        return true;
    }

    /**
     * 弹出气泡提示
     */
    private void showSnackbar(String text, final int type, final String avatar, final PushLiveBean bean) {
        // Empty text or a missing overlay shows nothing.
        if (TextUtils.isEmpty(text) || snackbsrLayout == null) {
            return;
        }
        final TSnackbar snackbar = TSnackbar.make(getApplicationContext(), snackbsrLayout, text, 0);
        TSnackbar.SnackbarLayout layout = (TSnackbar.SnackbarLayout) snackbar.getView();
        // Type 0 links the action to the pushed live bean; type 1 hands off to the listener's
        // dismissed callback; any other type builds the bar but never shows it.
        if (type == 0) {
            snackbar.setAvatar(avatar);
            layout.getActionView().setText(StringUtilsLite.getAppString(R.string.ao));
            snackbar.setText((CharSequence) (text));
            layout.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnackBarBaseActivity.mListener.onSnackBarPushLive(SnackBarBaseFragmentActivity.this, bean);
                    snackbar.dismiss();
                    // Each click dismisses the bar and logs the same click event as the other
                    // type.
                    EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_click");
                }
            });
            LivingLog.logWarn("PushNotification", "只有一个通知");
            // The show event is logged just before the bar appears, once per display.
            EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_show");
            snackbar.show();
        } else if (type == 1) {
            snackbar.setAvatar(avatar);
            snackbar.setText((CharSequence) (text));
            layout.getActionView().setText(StringUtilsLite.getAppString(R.string.an));
            layout.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnackBarBaseActivity.mListener.onSnackBarDismissed(SnackBarBaseFragmentActivity.this);
                    snackbar.dismiss();
                    EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_click");
                }
            });
            EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_show");
            snackbar.show();
        }
    }


    /**
     * 获取栈顶Activity
     *
     * @return
     */
    public ActivityManager.RunningTaskInfo getTopTask() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the front one; null is returned when the list is null or
        // empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);// 获取当前栈顶的Activity的ActivityManager.RunningTaskInfo

        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);// 获得最顶层的Activity对应的TaskInfo
            return info;
        }

        return null;
    }

    /**
     * 判断是否为栈顶的Activity
     *
     * @param taskInfo ActivityManager.RunningTaskInfo
     * @param pkgName  包名
     * @param clsName  完整的Activity类名
     * @return
     */

    public boolean isTopActivity(ActivityManager.RunningTaskInfo taskInfo, String pkgName, String clsName) {
        if (null != taskInfo) {
            ComponentName comp = taskInfo.topActivity;
            // Both package and class name must match exactly for a true result.
            if (comp.getPackageName().equals(pkgName) && comp.getClassName().equals(clsName)) {
                return true;
            }
        }
        return false;

    }

    private boolean isTopActivity() {
        // Compares against the runtime class's canonical name, so a base or sibling class being on
        // top gives false.
        if (isTopActivity(getTopTask(), getPackageName(), getClass().getCanonicalName())) {
            LivingLog.logWarn("zs", getPackageName() + "  " + "\n     SimpleName====" + getClass().getSimpleName() + "\n     name===" + getClass().getName());
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Registering here, not in onCreate, means events posted before the first focus change
        // never reach this activity.
        if (isFirstFocus) {
            isFirstFocus = false;
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }

        }
    }

    /**
     * Call from a subclass's onCreate to turn off push bubbles and dialogs on that page; it is
     * also passed to the manager.
     */
    public void showSnakBar(boolean value) {
        this.showSnakBar = value;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeepLinkEventBusBean deepLinkEventBusBean) {
        if (mBaseActivityManager != null) {
            // Deep-link events are handled entirely by the manager.
            mBaseActivityManager.onEventMainThread(deepLinkEventBusBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalShareAwardsEventBean globalShareEventBean) {
        if (mBaseActivityManager != null) {
            // The award bar decision is left to the manager, given the top-activity result and the
            // page flag.
            mBaseActivityManager.showAwardBar(globalShareEventBean, isTopActivity(), showSnakBar);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the manager can adjust its overlay views.
        if (mBaseActivityManager != null) {
            mBaseActivityManager.onConfigurationChanged(newConfig);
        }
    }

    /**
     * On SDK 15 to 23 only, reflectively reads four InputMethodManager fields and nulls each one
     * that holds a View created with the given context, so the system service stops referencing
     * it.
     */
    public static void clearLeak(Context context) {
        // 只处理 sdk 15 到 23
        int sdk = Build.VERSION.SDK_INT;
        if (!(sdk >= 15 && sdk <= 23)) {
            return;
        }

        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        Field f = null;
        Object obj_get = null;
        for (String param : arr) {
            try {
                // A field absent on a given platform throws here; the catch prints it and the loop
                // goes on to the next name.
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {

                    if (((View) obj_get).getContext() == context) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the view's mContentRoot field holds a View whose context is the given one; a
     * missing field, non-View value or any exception gives false.
     */
    private static boolean isNeedClearByContentRoot(Context context, View view) {
        // 这个方法里面主要是对部分机型的InputMethodManager优化处理
        try {
            // 反射的控件是一个 ViewRootImpl孙子辈的控件，可能会变，所以这里二重处理
            Field field = ShareReflectUtil.findField(view, "mContentRoot");
            if (field != null) {
                field.setAccessible(true);
                Object obj = field.get(view);
                if (obj instanceof View) {
                    View contentRoot = (View) obj;
                    // view 'mContentRoot' 的context是想要目标销毁的
                    if (contentRoot.getContext() == context) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True only when the view's context has an mActivityContext field holding a WeakReference
     * whose referent is the given context itself; any exception gives false.
     */
    private static boolean isNeedClearByActivityContext(Context context, View view) {
        try {
            Context acticityContext = view.getContext();
            Field field = ShareReflectUtil.findField(acticityContext, "mActivityContext");
            if (field != null) {
                field.setAccessible(true);
                Object obj = field.get(acticityContext);
                if (obj instanceof WeakReference<?>) {
                    WeakReference<Context> weakReference = (WeakReference<Context>) obj;
                    Object cntext = weakReference.get();
                    if (cntext instanceof Context && cntext == context) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
}
