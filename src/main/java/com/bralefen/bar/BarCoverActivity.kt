/*
 * Drives the bar cover screen. It asks BarNetManager for the bar's state, fills the cover from the
 * answer and, for an open bar, starts both the resource download and the microphone-then-camera
 * permission chain. Three gates must hold before BarLiveActivity opens: BarResManager.isReady,
 * readyToStart (permissions and the real-name check passed) and resourceReady (user config fetched
 * after the download). DownloadListener receives both the resource download and the dynamic
 * library load; onFinish or checkLiveStart opens the live screen once its conditions hold, so
 * whichever chain ends last triggers the start. While the activity is paused, answers and errors
 * are dropped and taken up again in onResume.
 */
package com.bralefen.bar

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManager
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bar.bean.BarList
import com.bralefen.bar.bean.UserConfig
import com.bralefen.bar.manager.BarNetManager
import com.bralefen.bar.manager.BarResManager
import com.bralefen.bar.manager.BarStateManager
import com.bralefen.bar.view.DownloadIndicator
import com.bralefen.detail.view.DownloadIndicator as DetailDownloadIndicator
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.DownloadIndicatorDialog
import com.bralefen.dynamicloader.DynamicLoadListener
import com.bralefen.dynamicloader.DynamicLoaderMgr
import com.bralefen.env.AppEnv
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManager
import com.bralefen.me.realname.UnApplyRealNameActivity
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.utils.FileUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.ToastUtils
import java.io.File

class BarCoverActivity : BaseFragmentActivity() {

    /**
     * Progress bar for the resource download; onProgress feeds it the percent and onFinish pins it
     * at 100.
     */
    private lateinit var progressIndicator: DownloadIndicator

    private lateinit var loadingView: View

    private lateinit var progressDescription: TextView

    private lateinit var progressValue: TextView

    private lateinit var barTheme: TextView
    private lateinit var barOpenTime: TextView

    private lateinit var coverImage: SimpleDraweeView

    private lateinit var retryClick: View

    /**
     * Set from every bar answer, to null when the answer or its id is missing, and passed to
     * BarLiveActivity as the "barid" extra.
     */
    private var barId: String? = null

    /**
     * Set true only when the user config is fetched after the download; until then onFinish stays
     * at 99% and checkLiveStart returns early.
     */
    private var resourceReady = false
    // 资源是否下载失败
    private var downloadFailed = false
    /**
     * True between onPause and onResume. onFinish, onError, the delayed start and the bar answer
     * all check it, so no screen change or navigation happens while the activity is not in front.
     */
    private var paused = false
    // The bar's answer or a failure came while paused and was dropped; resume asks for the bar again.
    private var droppedWhilePaused = false

    /**
     * When true, onRestart asks for the microphone permission again, for example after the user
     * comes back from the settings page opened by a denial dialog. It ends up true only after an
     * answer with status 1.
     */
    private var permissionPending: Boolean = false


    /**
     * Made true only in checkRealName once the permission chain and real-name check pass; any
     * denial sets it back to false, which stops both onFinish and checkLiveStart from starting the
     * live screen.
     */
    private var readyToStart = false

    /**
     * Request code for the real-name screen; onActivityResult reads it as this.requestCode because
     * its own parameter shadows the name.
     */
    val requestCode = 110

    val tag = BarCoverActivity::class.java.simpleName

    private val permissionManager by lazy { PermissionManager() }
    /**
     * One listener instance is registered with BarResManager and DynamicLoaderMgr, so onDestroy
     * can detach the same object it registered.
     */
    private val downloadListener by lazy { DownloadListener() }

    /**
     * Exit confirmation; onFinish and the delayed start skip navigation while it is showing.
     */
    private val exitEnsureDialog: CustomDialogNew by lazy { CustomDialogNew(this) }

    private val cameraPermissionDialog: CustomDialogNew by lazy { CustomDialogNew(this) }

    private val audioPermissionDialog: CustomDialogNew by lazy { CustomDialogNew(this) }

    private val verificationDialog: CustomDialogNew by lazy { CustomDialogNew(this) }

    /**
     * Shown when the dynamic library is still loading at start time; the cancel button text is set
     * each time it shows, and the indicator starts with the in-progress text from the state
     * delegate.
     */
    private val dynamicDownloadDialog: DownloadIndicatorDialog by lazy {
        DownloadIndicatorDialog(this, null).apply {
            setInternalShowListener { cancelView.text = "确定" }
            setStateDelegate(object : DetailDownloadIndicator.StateDelegate() {
                override fun getInitText(): String {
                    return "资源动态下载中"
                }

            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcover)

        // Views are looked up before anything else reads them, since reading a lateinit field
        // before assignment throws.
        loadingView = findViewById(R.id.loading_view)
        progressDescription = findViewById(R.id.download_description)
        progressValue = findViewById(R.id.download_progress)
        progressIndicator = findViewById(R.id.download_indicator)
        barOpenTime = findViewById(R.id.open_timeline)
        barTheme = findViewById(R.id.bar_theme)
        coverImage = findViewById(R.id.bar_bg)
        retryClick = findViewById(R.id.retry_click)

        // The close button asks for confirmation instead of finishing at once.
        findViewById<View>(R.id.bar_close)?.setOnClickListener {
            with(exitEnsureDialog) {
                setTitle("")
                setCancelable(false)
                setMessageText("是否退出酒吧?")
                setCanceledOnTouchOutside(false)
                cancelButton.setTextColor(Color.parseColor("#999999"))
                okButton.setTextColor(Color.parseColor("#333333"))
                setDismissListener(object : CustomDialogNew.DismissListener() {
                    override fun onClickCancel() {
                        exitEnsureDialog.dismiss()
                        // A start that arrived while this dialog was open was skipped, so
                        // cancelling retries it; checkLiveStart returns early if any gate is still
                        // closed.
                        downloadListener.checkLiveStart()
                    }

                    override fun Trigger(tag: Any?) {
                    }

                    override fun onCLickOk() {
                        finish()
                        EventAgentWrapper.onBarExit(AppEnv.getContext(), 0)
                    }
                })
                show()
            }
        }

        // Shows the labels saved from the previous bar answer until the new one arrives:
        // lastFaceuId holds open_desc, and the theme falls back to the saved title when no theme
        // was saved, matching the fields handleResponse stores.
        BarResManager.getInstance().apply {
            barOpenTime.text = lastFaceuId
            barTheme.text = if (!TextUtils.isEmpty(lastEffectId)) lastEffectId else lastMengyanId
        }

        // The answer goes to BarListCallback.handleResponse; a failure goes to handleError, which
        // shows the retry state.
        BarNetManager.getBarList(BarListCallback())
    }

    /**
     * Uses INVISIBLE rather than GONE, so the three views keep their place in the layout.
     */
    private fun setProgressVisible(visible: Boolean) {
        val statue = if (visible) View.VISIBLE else View.INVISIBLE
        progressDescription.visibility = statue
        progressValue.visibility = statue
        progressIndicator.visibility = statue
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // Only RESULT_SKIP from the real-name screen is acted on. It re-runs the check
            // with ignoreRealName true, so the verification dialog is skipped and the start check
            // runs.
            if (resultCode == UnApplyRealNameActivity.RESULT_SKIP) {
                checkRealName(true)
            }
        }
    }

    /**
     * Detaches the shared listener from both managers so late download or library callbacks no
     * longer reach this activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        BarResManager.getInstance().clearDownloadListener()
        DynamicLoaderMgr.getInstance().removeListener(downloadListener)
    }

    private fun checkRealName(ignoreRealName: Boolean) {
        // readyToStart becomes true only on the branches that pass. The unverified branch sets it
        // false until the real-name screen returns RESULT_SKIP.
        if (PreferenceManager.isRealNameRequired()) {
            // The dialog appears only when verification is required, the user is unverified and no
            // skip was taken; cancel leaves the bar screen, OK opens the real-name screen.
            if (!UserUtils.isRealNameVerified() && !ignoreRealName) {
                // 显示提示
                readyToStart = false
                with(verificationDialog) {
                    setTitle("")
                    setCancelable(false)
                    setMessageText("酒吧交友，需要实名认证才可以使用哦~")
                    setCanceledOnTouchOutside(false)
                    cancelButton.setTextColor(Color.parseColor("#999999"))
                    okButton.setTextColor(Color.parseColor("#333333"))
                    setDismissListener(object : CustomDialogNew.DismissListener() {
                        override fun onClickCancel() {
                            finish()
                        }

                        override fun Trigger(tag: Any?) {
                        }

                        override fun onCLickOk() {
                            // The result comes back to onActivityResult under this activity's
                            // requestCode.
                            startActivityForResult(
                                Intent(
                                    this@BarCoverActivity,
                                    UnApplyRealNameActivity::class.java
                                ).apply {
                                    putExtra("from", 47)
                                },
                                this@BarCoverActivity.requestCode
                            )
                        }
                    })
                    show()
                }
            } else {
                // 已实名或忽略实名
                readyToStart = true
                downloadListener.checkLiveStart()
            }
        } else {
            // 无需实名认证
            readyToStart = true
            downloadListener.checkLiveStart()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    /**
     * Only a resume after a real pause acts. If something was dropped, the bar is fetched again,
     * which restarts the whole flow; otherwise, if the resources finished while paused, onFinish
     * is replayed now that paused is false.
     */
    override fun onResume() {
        super.onResume()
        if (paused) {
            paused = false
            // A dropped answer or failure asks for the bar again; a finish result dropped while
            // paused is taken up again here.
            if (droppedWhilePaused) {
                BarNetManager.getBarList(BarListCallback())
            } else if (BarResManager.getInstance().isReady) {
                downloadListener.onFinish(true)
            }
            droppedWhilePaused = false
        }
    }

    /**
     * Coming back from another screen, such as the settings page, re-runs the permission chain
     * from the microphone request when the last answer said the bar was open.
     */
    override fun onRestart() {
        super.onRestart()
        if (permissionPending) {
            permissionManager.requestPermission(
                this,
                Manifest.permission.RECORD_AUDIO,
                AudioPermissionCallback()
            )
        }
    }

    inner class DownloadListener : BarResManager.DownloadStateListener, DynamicLoadListener {
        /**
         * 后台下载完成
         */
        override fun onFinish(finished: Boolean) {
            // Ignored while finishing or paused; onResume replays it if BarResManager is ready.
            if (isFinishing || paused) {
                return
            }
            loadingView.visibility = View.INVISIBLE
            // The first call arrives with resourceReady false and only fetches the user config;
            // UserConfigStateListener.onSuccess sets the flag and calls back in, and that second
            // call shows 100% and schedules the start.
            if (resourceReady) {
                with(progressDescription) {
                    text = "资源加载完成"
                    visibility = View.VISIBLE
                }
                with(progressValue) {
                    text = "100%"
                    visibility = View.VISIBLE
                }
                with(progressIndicator) {
                    setMProgress(100)
                    visibility = View.VISIBLE
                }

                if (!downloadFailed) {
                    if (readyToStart && !exitEnsureDialog.isShowing) {
                        // The start runs one second later, after the 100% state has been shown.
                        progressIndicator.postDelayed({

                            // State may change during that second, so every gate is checked again
                            // before navigating.
                            if (downloadFailed || paused || isFinishing || exitEnsureDialog.isShowing) {
                                return@postDelayed
                            }

                            // If the dynamic library is not loaded yet, the start waits for it:
                            // onComplete2 calls onFinish again on success, which schedules this
                            // block anew.
                            if (!DynamicLoaderMgr.getInstance().isDownloadFinished) {
                                dynamicDownloadDialog.show()

                                // 页面开启时，这里会弹出动态库下载弹窗
                                DynamicLoaderMgr.getInstance()
                                    .addListener(this@BarCoverActivity.downloadListener)
                                return@postDelayed
                            }

                            startActivity(Intent(this@BarCoverActivity, BarLiveActivity::class.java).apply {
                                putExtra("barid", barId)
                            })
                            finish()
                        }, 1000)
                    }
                }
            } else {
                // Progress holds at 99% while the user config is fetched; autoStart true makes its
                // success call onFinish again.
                progressValue.text = "99%"
                BarStateManager.getInstance().fetchUserConfig(UserConfigStateListener(true))
            }
        }

        /**
         * 下载出错
         */
        override fun onError(i: Int) {
            if (isFinishing) {
                return
            }

            // While paused the error is only recorded; onResume then asks for the bar again
            // instead of showing the retry state.
            if (paused) {
                droppedWhilePaused = true
                return
            }

            setProgressVisible(true)
            progressDescription.text = "下载失败，点击重试"

            // The download listener is detached so nothing more arrives from this attempt; a retry
            // goes through a fresh bar request, which starts a new download for an open bar.
            BarResManager.getInstance().clearDownloadListener()
            // The click listener removes itself on the first tap, so repeated taps send one
            // request; the next error sets it again.
            retryClick.setOnClickListener { view ->
                view.setOnClickListener(null)
                BarNetManager.getBarList(BarListCallback())
            }

            // 649 and 644 select storage-space messages; 51 and every other code get the network
            // message.
            val erroMsg = when (i) {
                649 -> {
                    "剩余空间不足"
                }
                644 -> {
                    "解压失败，剩余空间不足"
                }
                51 -> {
                    "网络出现异常，请检查您的网络~"
                }
                else -> {
                    "网络出现异常，请检查您的网络~"
                }
            }

            ToastUtils.showToast(BaseApplication.getContext(), erroMsg)

            LogManager.getInstance().e("bar onFailed with error type $i")
        }

        /**
         * 下载进度
         */
        override fun onProgress(n: Int) {
            // The percent label is read back from the indicator after setting it, so the text
            // matches the value the indicator kept.
            loadingView.visibility = View.INVISIBLE
            setProgressVisible(true)

            progressDescription.text = "资源加载中"
            progressIndicator.setMProgress(n)
            progressValue.text = progressIndicator.progress.toString() + "%"
        }

        /**
         * 动态库下载结果
         */
        override fun onComplete2(success: Boolean, type: DynamicLoadListener.CompleteType?) {
            // A null type is ignored. On failure, NO_DISK_FREE_SPACE maps to 649 and every other
            // type to 51 for onError; on success onFinish runs again and re-checks the library
            // state.
            type?.let {
                if (!success) {
                    downloadListener.onError(
                        if (it == DynamicLoadListener.CompleteType.NO_DISK_FREE_SPACE)
                            649
                        else
                            51
                    )
                } else {
                    onFinish(true)
                }
            }
        }

        /***
         * 动态库下载进度，无用
         */
        override fun onProgress(progress: Float) {
        }

        /**
         * Called when the permission and real-name chain passes and when the exit dialog is
         * cancelled. It needs all three gates, so it does nothing while the download or user
         * config is pending; onFinish performs the start later in that case.
         */
        fun checkLiveStart() {
            if (!BarResManager.getInstance().isReady || !readyToStart || !resourceReady) {
                return
            }
            Log.e(tag, "start check Bar live")
            
            // Same wait as in onFinish: the library dialog is shown, this listener is registered,
            // and onComplete2 continues the flow.
            if (!DynamicLoaderMgr.getInstance().isDownloadFinished) {
                dynamicDownloadDialog.show()

                // 页面开启时，这里会弹出动态库下载弹窗
                DynamicLoaderMgr.getInstance()
                    .addListener(this@BarCoverActivity.downloadListener)
                return
            }
            
            finish()
            startActivity(Intent(this@BarCoverActivity, BarLiveActivity::class.java).apply {
                putExtra("barid", barId)
            })
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            context?.apply {
                startActivity(Intent(this, BarCoverActivity::class.java))
            }
        }
    }

    /**
     * Receives the bar answer; a failure ends in the same error path as a failed download.
     */
    inner class BarListCallback : ModelRequestListener<BarList> {

        override fun onResponse(data: BarList?) {
            handleResponse(data)
        }

        override fun onAsyncResponse(data: BarList?) {
            onBarReceived(data)
        }

        override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, userData: BarList?) {
            handleError(error, errno, errmsg, userData)
        }

        /**
         * The HTTP details are not used; every failure is shown as error 51, the network message.
         */
        fun handleError(error: HttpError?, errno: Int, errmsg: String?, data: BarList?) {
            loadingView.visibility = View.INVISIBLE
            downloadListener.onError(51)
        }

        fun onBarReceived(data: BarList?) {

        }

        /**
         * Closes any permission or real-name dialog left from an earlier answer once the bar is no
         * longer open.
         */
        private fun dismissDialogs() {
            cameraPermissionDialog.dismiss()
            audioPermissionDialog.dismiss()
            verificationDialog.dismiss()
        }

        /**
         * Runs for every answer, so the cover image and the saved labels update even when the
         * branch below returns early.
         */
        fun handleResponse(data: BarList?) {
            // This value is what remains when a branch below returns early; a null answer counts
            // as not open.
            permissionPending = data?.status == 1
            barId = data?.barid
            // status 1已开始，2休息中， 3 已关闭
            coverImage.apply {
                FrescoImageLoader.getInstance().loadImage(this, data?.poster)
            }

            // Saved so onCreate can show them on the next visit; lastFaceuId, lastEffectId and
            // lastMengyanId hold open_desc, theme and title.
            BarResManager.getInstance().apply {
                lastFaceuId = data?.open_desc
                lastEffectId = data?.theme
                lastMengyanId = data?.title
            }

            // Each listed branch returns early while finishing or paused. A pause marks the answer
            // as dropped so onResume asks again, while finishing alone sets droppedWhilePaused
            // false.
            when (data?.status) {
                1 -> {
                    if (isFinishing || paused) {
                        droppedWhilePaused = paused
                        return
                    }
                    // Download progress and result go to downloadListener; the permission request
                    // then starts the microphone, camera and real-name chain, which runs alongside
                    // the download.
                    BarResManager.getInstance()
                        .startDownload(barId, downloadListener)
                    permissionManager.requestPermission(
                        this@BarCoverActivity,
                        Manifest.permission.RECORD_AUDIO,
                        AudioPermissionCallback()
                    )
                    // The preloaded poster file is kept only while the stored key matches this
                    // poster. A new poster deletes the old file on the IO thread, clears the key
                    // and preloads again.
                    if (!TextUtils.equals(PreferenceManager.getString("bar_preload_poster"), data?.poster)) {
                        JobWorker.submit_IO {
                            FileUtils.deleteFile(BarResManager.PRELOAD_POSTER_PATH)
                        }
                        PreferenceManager.putString("bar_preload_poster", "")
                        BarResManager.preloadPoster(data)
                    } else {
                        // Same poster: the file's existence is checked off the main thread, and a
                        // missing file triggers a new preload.
                        JobWorker.submit(object : JobWorker.Task<Any>() {
                            override fun doInBackground(): Any {
                                return File(BarResManager.PRELOAD_POSTER_PATH).exists()
                            }

                            override fun onComplete(`object`: Any?) {
                                // A null result counts as a missing file.
                                val exist = `object` as Boolean?
                                if (exist == null || !exist) {
                                    PreferenceManager.putString("bar_preload_poster", "")
                                    BarResManager.preloadPoster(data)
                                }
                            }
                        })
                    }

                    barTheme.text = data?.theme
                    barOpenTime.text = data?.open_desc

                    permissionPending = true
                }
                // Bar on a break: the progress is hidden, open dialogs are closed and a toast is
                // shown. No download starts, and onRestart no longer re-requests permissions.
                2 -> {
                    if (isFinishing || paused) {
                        droppedWhilePaused = paused
                        return
                    }

                    setProgressVisible(false)
                    dismissDialogs()
                    loadingView.visibility = View.INVISIBLE

                    ToastUtils.showToast(BaseApplication.getContext(), "不巧，休息中，不营业了哦~")

                    barTheme.text = data?.theme
                    barOpenTime.text = data?.open_desc

                    permissionPending = false
                }
                // Bar closed: the title replaces the theme and the open time is blanked; as with
                // status 2, no download or permission request starts.
                3 -> {
                    if (isFinishing || paused) {
                        droppedWhilePaused = paused
                        return
                    }

                    setProgressVisible(false)
                    progressValue.text = ""
                    dismissDialogs()
                    loadingView.visibility = View.INVISIBLE

                    barTheme.text = data?.title
                    barOpenTime.text = ""

                    permissionPending = false
                }
                else -> {
                    // Unknown or missing status: only the permission re-request on restart is
                    // turned off.
                    permissionPending = false
                }
            }
        }
    }


    /**
     * Last permission step: a granted camera runs the real-name check, which may start the bar.
     */
    inner class CameraPermissionCallback : PermissionManager.PermissionRequstCallBack() {
        override fun onGranted() {
            checkRealName(false)
        }

        /**
         * Blocks the start and offers the app's system settings page; cancelling closes the bar
         * screen. When the user comes back, onRestart asks for the microphone again and the chain
         * restarts.
         */
        override fun onDenied() {
            readyToStart = false
            // 显示提示
            with(cameraPermissionDialog) {
                setTitle("")
                setCancelable(false)
                setMessageText("酒吧交友，需开启您的相机才可使用哦~")
                setCanceledOnTouchOutside(false)
                cancelButton.setTextColor(Color.parseColor("#999999"))
                okButton.setTextColor(Color.parseColor("#333333"))
                setDismissListener(object : CustomDialogNew.DismissListener() {
                    override fun onClickCancel() {
                        finish()
                    }

                    override fun Trigger(tag: Any?) {
                    }

                    override fun onCLickOk() {
                        val intent = Intent()
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.fromParts("package", AppEnvLite.getPackageName(), null)

                            }
                        startActivity(intent)
                    }
                })
                show()
            }
        }
    }

    /**
     * First permission step; a granted microphone leads to the camera request, so the camera is
     * asked for only after the microphone is allowed.
     */
    inner class AudioPermissionCallback : PermissionManager.PermissionRequstCallBack() {
        override fun onGranted() {
            permissionManager.requestPermission(
                this@BarCoverActivity,
                Manifest.permission.CAMERA,
                CameraPermissionCallback()
            )
        }

        /**
         * Same handling as a camera denial: the start is blocked, cancel finishes the screen, and
         * OK opens the app settings page.
         */
        override fun onDenied() {
            readyToStart = false
            // 显示提示
            with(audioPermissionDialog) {
                setTitle("")
                setCancelable(false)
                setMessageText("酒吧交友，需开启您的麦克风才可使用哦~")
                setCanceledOnTouchOutside(false)
                cancelButton.setTextColor(Color.parseColor("#999999"))
                okButton.setTextColor(Color.parseColor("#333333"))
                setDismissListener(object : CustomDialogNew.DismissListener() {
                    override fun onClickCancel() {
                        finish()
                    }

                    override fun Trigger(tag: Any?) {
                    }

                    override fun onCLickOk() {
                        val intent = Intent()
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.fromParts("package", AppEnvLite.getPackageName(), null)

                            }
                        startActivity(intent)
                    }
                })
                show()
            }
        }
    }

    /**
     * 用户配置获取结果回调
     */
    inner class UserConfigStateListener(val autoStart: Boolean) : BarStateManager.OnStateListener {
        /**
         * Opens the last gate for the start. With autoStart true, onFinish is replayed and now
         * shows 100% and schedules the start; with false only the flag is set, for checkLiveStart
         * or a later onFinish to use.
         */
        override fun onSuccess(config: UserConfig?) {
            resourceReady = true

            if (autoStart) {
                downloadListener.onFinish(true)
            }
        }

        /**
         * A failed config fetch shows the retry state like a network error.
         */
        override fun onFailure() {
            downloadListener.onError(51)
        }
    }
}
