/*
 * Shows a modal ring-progress dialog while model files load through DynamicLoaderMgr and,
 * optionally, a RePlugin plugin's code is preloaded, then reports the outcome to an
 * ILoadStatusListener. Loader and preload callbacks do not touch views: they post MSG_PROGRESS,
 * MSG_DOWNLOAD_SUCCESS or MSG_DOWNLOAD_FAIL to a WeakHandler, and handleMessage applies them only
 * while the dialog is showing. Success needs two conditions: downloaded set by the loader, and
 * preloadState not PRELOAD_RUNNING. Whichever of the two finishes last triggers onSuccess. If
 * preloadPlugin has not set a running preload before the download completes, success fires on the
 * download alone. dismiss and dismissIfActive both unregister the loader listener and latch the
 * dialog closed.
 */
package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.view.CircleProgressIndicator;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.plugin.IPluginPreloadListener;
import com.bralefen.plugin.RepluginPreloadManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.util.HashMap;

public class VideoResLoadingDialog extends Dialog implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Message codes for handleMessage; every callback path posts one of these so progress, success
     * and failure all pass through the same isShowing check before reaching the views.
     */
    private static final int MSG_PROGRESS = 100;
    private static final int MSG_DOWNLOAD_SUCCESS = 101;
    private static final int MSG_DOWNLOAD_FAIL = 102;

    /**
     * PRELOAD_IDLE means no preload is pending, either because the plugin is not installed or none
     * was requested. PRELOAD_RUNNING holds back success and caps the shown progress at 99.
     * PRELOAD_DONE lets success through.
     */
    private static final int PRELOAD_IDLE = 0;
    private static final int PRELOAD_RUNNING = 1;
    private static final int PRELOAD_DONE = 2;

    /**
     * onSuccess follows both download and any preload finishing; onCancel follows a button tap
     * before any failure; onCloseAfterFailure follows a tap once a failure has been shown.
     */
    public interface ILoadStatusListener{
        void onSuccess();
        void onCancel();
        void onCloseAfterFailure();
        void onFailure();
    }

    private ILoadStatusListener statusListener = null;

    private CircleProgressIndicator progressIndicator;
    private TextView cancelText;

    private WeakHandler handler = new WeakHandler(this);

    private Activity activity;

    /**
     * Highest percentage shown so far, 0 to 100; handleMessage only raises it, so a late smaller
     * ratio never moves the ring backwards.
     */
    private int progress = 0;
    private boolean downloaded = false; //已下载完成，但是可能正在解压缩
    /**
     * Set when a failure message is handled; it switches what the button tap reports to the
     * listener.
     */
    private boolean failed = false;
    private int preloadState = PRELOAD_IDLE;

    /**
     * Set by dismiss(), or by dismissIfActive when it skips dismiss, and never cleared, so a
     * dismissed dialog cannot be shown again and late preload callbacks are ignored.
     */
    private boolean dismissed = false;

    /**
     * The Activity is kept only when the context is one, so dismissIfActive can skip dismiss for a
     * finishing activity; with any other Context, activity stays null and that check is not made.
     */
    public VideoResLoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initView();
    }

    public void initView(){
        setContentView(R.layout.dialog_download_indicator);
        bindViews();
        setCanceledOnTouchOutside(false);
    }

    public void bindViews(){
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        progressIndicator = (CircleProgressIndicator) findViewById(R.id.progress_indicator);
        cancelText.setOnClickListener(this);
        cancelText.setText(StringUtils.getString(R.string.dialog_cancel, new Object[0]));
    }

    /**
     * Sets a label prefix for the two named plugins, or a single space for others, and picks
     * preloadState from RePlugin's info: not installed gives IDLE, dex already extracted gives
     * DONE, otherwise RUNNING with a preload started. An empty name returns with nothing changed.
     */
    public void preloadPlugin(String pluginName){
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        if (progressIndicator != null) {
            String preFix = " ";
            if (TextUtils.equals(pluginName, "bralefen_camera")) {
                preFix = StringUtils.getString(R.string.dialog_upgradeing, new Object[0]);
            } else if (TextUtils.equals(pluginName, "toffee")) {
                preFix = StringUtils.getString(R.string.dialog_meiyancamera_init, new Object[0]);
            }
            progressIndicator.setDownloadingPrefix(preFix);
        }
        PluginInfo pluginInfo = RePlugin.getPluginInfo(pluginName);
        if (pluginInfo != null) {
            //目标plugin状态正常，但通常代码还没被初始化。
            if (!pluginInfo.isDexExtracted()) {
                LivingLog.debug("GNM673", "setPluginPreload: Preloading " + pluginName);
                preloadState = PRELOAD_RUNNING;
                // The two named plugins go through preloadBatch with a one-name array and 0; every
                // other plugin uses the single preload. Both report to preloadListener.
                if (TextUtils.equals(pluginName, "bralefen_camera") || TextUtils.equals(pluginName, "toffee")) {
                    RepluginPreloadManager.preloadBatch(new String[] {pluginName}, 0, preloadListener);
                } else {
                    RepluginPreloadManager.preload(pluginName, preloadListener);
                }
            } else {
                LivingLog.debug("GNM673", "setPluginPreload: plugin " + pluginName + " has already preloaded");
                preloadState = PRELOAD_DONE;
            }
        } else {
            LivingLog.debug("GNM673", "setPluginPreload: plugin " + pluginName + " not installed");
            preloadState = PRELOAD_IDLE;
        }
    }

    /**
     * Writes straight to the indicator, without the never-decrease rule or the 99 cap that
     * handleMessage applies before calling it.
     */
    public void updateProgress(int progress){
        progressIndicator.setProgress(progress);
    }

    /**
     * A dismissed dialog stays closed. Posting the stored progress redraws the ring at once; then
     * loadListener is registered for every name in FilesWishList.modelFileNames, each mapped to
     * 100.
     */
    @Override
    public void show() {
        if (dismissed) {
            return;
        }
        super.show();
        Message msg = handler.obtainMessage();
        msg.what = MSG_PROGRESS;
        msg.arg1 = progress;
        handler.sendMessage(msg);

        DynamicLoaderMgr instance = DynamicLoaderMgr.getInstance();
        HashMap<String, Integer> files = new HashMap<>();
        for (String name : FilesWishList.modelFileNames) {
            files.put(name, 100);
        }
        instance.addFilesListener(loadListener, files);
    }

    public void setStatusListener(ILoadStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * The latch is set before unregistering, so preload callbacks that arrive afterwards are
     * dropped.
     */
    @Override
    public void dismiss(){
        dismissed = true;
        DynamicLoaderMgr instance = DynamicLoaderMgr.getInstance();
        instance.removeListener(loadListener);
        super.dismiss();
    }

    /**
     * tv_sure and tv_cancel share one path: the listener gets onCloseAfterFailure if a failure was
     * handled, otherwise onCancel, and then the dialog closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_sure:
            case R.id.tv_cancel:
                if (failed){
                    if (statusListener != null){
                        statusListener.onCloseAfterFailure();
                    }
                } else if (statusListener != null) {
                    statusListener.onCancel();
                }
                dismissIfActive();
                break;
        }
    }

    /**
     * Converts the loader's ratio to a whole percentage by truncation and posts it; for example,
     * 0.456 becomes 45.
     */
    DynamicLoadListener loadListener = new DynamicLoadListener(){

        @Override
        public void onProgress(float ratio){
            Message msg = handler.obtainMessage();
            msg.what = MSG_PROGRESS;
            msg.arg1 = (int) (100 * ratio);
            handler.sendMessage(msg);
        }

        // On success, downloaded and progress are set here before posting, so handleMessage
        // already sees the files as present. On failure, the text from CompleteMessage.describe
        // travels as msg.obj and replaces the default failure text when it is non-null.
        @Override
        public void onComplete2(boolean success, DynamicLoadListener.CompleteType completeType) {
            LivingLog.debug("GNM673", "onComplete  " + success);
            Message msg = handler.obtainMessage();
            if (success){
                msg.what = MSG_DOWNLOAD_SUCCESS;
                msg.arg1 = 100;
                progress = 100;
                downloaded = true;
            } else {
                msg.what = MSG_DOWNLOAD_FAIL;
                msg.arg1 = 100;
                msg.obj = CompleteMessage.describe(completeType);
            }
            handler.sendMessage(msg);
        }
    };

    /**
     * Every callback is dropped after dismissal. onSuccess marks the preload done and reposts
     * success, so a download that finished earlier can now complete; onFailure posts a failure
     * with no text, so the default string is shown.
     */
    IPluginPreloadListener preloadListener = new IPluginPreloadListener() {

        @Override
        public void onStart() {
            LivingLog.debug("GNM673", "onPreloadStart");
            if (dismissed) {
                return;
            }
            preloadState = PRELOAD_RUNNING;
        }

        @Override
        public void onSuccess() {
            LivingLog.debug("GNM673", "onPreloadFinish");
            if (dismissed) {
                return;
            }
            preloadState = PRELOAD_DONE;
            Message msg = handler.obtainMessage();
            msg.what = MSG_DOWNLOAD_SUCCESS;
            // The 99 cap is lifted only if the files are already loaded; otherwise progress waits
            // for the loader's own success.
            if (downloaded) {
                progress = 100;
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onFailure() {
            LivingLog.debug("GNM673", "onPreloadFailed");
            if (dismissed) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = MSG_DOWNLOAD_FAIL;
            msg.arg1 = 100;
            handler.sendMessage(msg);
        }

    };

    /**
     * Messages that arrive while the dialog is not showing are discarded, not queued.
     */
    @Override
    public void handleMessage(Message msg) {
        if (!isShowing()){
            return;
        }
        switch (msg.what){
            case MSG_PROGRESS:
                // Example: progress 40, arg1 100 with the preload running gives 100, capped to 99;
                // a later arg1 of 60 leaves it at 99.
                int curProgress = msg.arg1;
                if (curProgress > progress) {
                    progress = curProgress;
                }
                //下载完成但是还没解压好，此时进度上限99
                if (preloadState == PRELOAD_RUNNING && progress == 100) {
                    progress = 99;
                }
                LivingLog.debug("GNM673", "VideoResLoadingDialog  onProgress  progress=" + curProgress + ",  cur=" + progress);
                updateProgress(progress);
                break;
            case MSG_DOWNLOAD_SUCCESS:
                // Example: the loader succeeds while the preload is running, so this case breaks
                // with downloaded true, and the preload's onSuccess later reposts and completes.
                // If the preload finishes first, downloaded is false and the loader's later
                // success completes instead.
                if (preloadState == PRELOAD_RUNNING) {
                    LivingLog.debug("GNM673", "VideoResLoadingDialog  MSG_ON_DOWNLOAD_SUCCESS  but preloading");
                    break;
                }
                if (downloaded == false) {
                    LivingLog.debug("GNM673", "VideoResLoadingDialog  MSG_ON_DOWNLOAD_SUCCESS  but progress is " + progress);
                    break;
                }
                LivingLog.debug("GNM673", "VideoResLoadingDialog  download SUCCESS!");
                if (statusListener !=null){
                    statusListener.onSuccess();
                }
                dismissIfActive();
                break;
            // A failure keeps the dialog open: it shows the text, relabels the button to confirm,
            // and sets failed so the next tap reports onCloseAfterFailure.
            case MSG_DOWNLOAD_FAIL:
                LivingLog.debug("GNM673", "VideoResLoadingDialog  download FAIL!");
                progressIndicator.setLoadingText(msg.obj == null ? StringUtils.getString(R.string.dialog_init_fail, new Object[0]) : msg.obj.toString());
                cancelText.setText(StringUtils.getString(R.string.dialog_confirm, new Object[0]));
                failed = true;
                break;
        }
    }

    /**
     * dismiss is called only while the dialog is showing and its activity, if any, is not
     * finishing; otherwise the latch and listener removal are done directly without touching the
     * window.
     */
    private void dismissIfActive() {
        if (isShowing() && (activity == null || !activity.isFinishing())) {
            dismiss();
        } else {
            dismissed = true;
            DynamicLoaderMgr.getInstance().removeListener(loadListener);
        }
    }

}
