/*
 * Runs the pre-live camera screen: a full-screen render view shows the local camera, a select view
 * offers the start action, and a PrepareLiveFragment is added once the user passes identity
 * checks. onCreate reads the intent into jumpType, label and verify fields, then builds the
 * preview. Depending on jumpType, it may post checkRealNameAndStart, which either sends the user
 * to a verification screen or hides the select view and adds the fragment. The fragment and the
 * select view report back through OnPrepareLiveCallback to switch cameras, change beauty levels,
 * or succeed or fail. The four beauty fields are always pushed to the preview together, and
 * finishWithDelay ends the screen after 600 ms.
 */
package com.bralefen.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.detail.OrientationInfo;
import com.bralefen.kmusic.fragment.MyMusicMVActivity;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.live.hd.BeautyLayout;
import com.bralefen.live.view.LiveSelectView;
import com.bralefen.main.prepare.PrepareLivingBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.music.MusicManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.HomeKeyEventBroadCastReceiverLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PrepareLiveActivity extends BaseFragmentActivity implements View.OnClickListener,
        OnPrepareLiveCallback, LiveSelectView.OnClickListener {

    static {
        // Runs once when the class is loaded, before any instance exists.
        QhvcSdkHelper.getInstance().init3();
    }

    public static final String TAG = "PrepareLiveActivity";

    private static final String LOG_TAG = "PrepareLiveActivity";

    /**
     * Key for a PrepareLivingBean extra. A bean with a non-empty livelabel makes parseIntent force
     * a normal live start under that label.
     */
    public static String PREPARE_KEY_EXTRA = "intent_prepare_key";
    /**
     * When true, checkRealNameAndStart skips both the under-age check and the real-name check.
     */
    public static final String SKIP_VERIFY_EXTRA = "intent_skip_verify";

    private boolean skipVerify;
    private PrepareLiveFragment prepareFragment;
    /**
     * Latest raw angle from orientationListener. It is read only when the fragment is built, and
     * PK jumps pass 0 instead.
     */
    private int orientation;
    /**
     * Passed to setResult by finishWithDelay. The onActivityResult parameter of the same name
     * shadows this field and leaves it unchanged.
     */
    private int resultCode = 1;
    /**
     * onCreate acts on "JUMP_LIVE", "JUMP_VIDEO" and "JUMP_LIVE_PK"; any other value starts
     * nothing until the user taps live in the select view.
     */
    private String jumpType = "JUMP_NORMAL";
    private String labelTab = null;//话题
    private Boolean needSaveLabelTab = true;//是否要保存话题
    private PrepareLivingBean livingBean = null;

    /**
     * The camera_preview layout view, cast to the render interface in initCameraPreview.
     */
    IVideoRenderViewInterface previewView;

    private LiveSelectView selectView;
    private Handler handler = new Handler();

    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();

    private OrientationEventListener orientationListener;

    private final String fragmentTag = "PrepareLiveFragmentTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The close broadcast is sent before this instance registers its own listener at the end
        // of onCreate.
        CloseCameraActivityBroadCastReceiver.sendClose(this, PrepareLiveActivity.class.getSimpleName() + hashCode());
        // Must come before setContentView, because Android rejects window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_live);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The check avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int i) {
                orientation = i;
            }
        };
        // Music follows the stored preference only above API 20; older devices always have it off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            MusicManager.enabled = PreferenceManager.isMusicEnabled();
        } else {
            MusicManager.enabled = false;
        }

        // parseIntent must run before the switch below, and initCameraPreview must run before it
        // too, because the branches read previewView and selectView.
        parseIntent();
        initCameraPreview();
        switch (jumpType) {
            case "JUMP_LIVE"://开始普通直播

                // Posted to the same handler after the preview-setup runnable from
                // initCameraPreview, so the self item exists and selectView is assigned before the
                // checks run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkRealNameAndStart(false);
                    }
                });
                break;
            case "JUMP_VIDEO":
                // onLocalVideoClick only returns true, so a video jump does nothing further here.
                onLocalVideoClick(previewView.isFrontCamera());
                break;
            case "JUMP_LIVE_PK"://开始PK直播
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkRealNameAndStart(true);
                    }
                });
                break;
        }

        FaceuListManager.getInstance().updateAll();
        LivingLog.e("dev-prepare", "----------------------prepare onCreate");

        // The close-system-dialogs broadcast is how homeKeyReceiver notices the home key and
        // triggers finishWithDelay.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (!EventBusManager.getInstance().getUserBus().isRegistered(this)) {
            EventBusManager.getInstance().getUserBus().register(this);
        }

        // The key matches the one used by sendClose. On a close signal the preview is released and
        // the activity finishes, unless it is already finishing.
        closeCameraReceiver.register(this, PrepareLiveActivity.class.getSimpleName() + hashCode(), new CloseCameraActivityBroadCastReceiver.Listener() {
            @Override
            public void onClose() {
                if (!PrepareLiveActivity.this.isFinishing()) {
                    releasePreview();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // PK jumps never enable the listener, which matches the fixed orientation of 0 they pass
        // to the fragment.
        if (!isLivePkJump()) {
            orientationListener.enable();
        }
        super.onStart();
    }

    /**
     * Starts this activity only after live permissions are granted; denial does nothing. The label
     * extra is added only when non-empty, and a MyMusicMVActivity caller is flagged so the flag
     * can be forwarded to the real-name screen.
     */
    public static void launch(final Activity activity, final String jumpType, final String labelTab, final boolean needSaveLabelTab) {

        new PermissionManager().requestLivePermissions(activity, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.putExtra("JUMP_TYPE", jumpType);
                if (!TextUtils.isEmpty(labelTab)) {
                    intent.putExtra("LABEL_TAB", labelTab);
                }
                intent.putExtra("INTENT_NEEDSAVE_LABEL_TAB", needSaveLabelTab);
                if (activity instanceof MyMusicMVActivity) {
                    intent.putExtra("MyMusicMVActivity", true);
                }
                intent.setClass(activity, PrepareLiveActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onDenied() {
            }
        });

    }

    /**
     * The camera_preview view must implement IVideoRenderViewInterface or the cast fails. init
     * runs before any listener or live item is attached.
     */
    private void initCameraPreview() {
        View preview = findViewById(R.id.camera_preview);
        previewView = (IVideoRenderViewInterface) preview;
        previewView.init(this);
        previewView.setRenderListener(new IVideoRenderListener() {
            @Override
            public void onTargetFrame(byte[] yuvFrame, int width, int height) {
            }

            @Override
            public void onFirstFrameAvailable(String url, int renderId, String anchorLoc) {
                selectView.setIsFrontCamera(previewView.isFrontCamera());
                if (prepareFragment != null) {
                    prepareFragment.setFrontCamera(previewView.isFrontCamera());
                }
                if (previewView != null) {
                    previewView.setLiveMirror(PreferenceManager.getBoolean("live_more_mirror_switch",
                            false));
                    previewView.setBeauty(beautyWhiten, beautySmooth, beautyRuddy, beautySlim);
                }
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }

            @Override
            public void onError(int what, long extra) {
            }

            @Override
            public void onInfo(int what, long extra) {
            }

            @Override
            public void notifyToast(String text, int type) {
            }

            @Override
            public int onCocosCallSecureAPI(String jstring, JSONObject jsonObject) {
                return 0;
            }

            @Override
            public void onCocosInited(String category) {
            }

            @Override
            public void onCocosStop(String category) {
            }

            @Override
            public void onCocosError(String errorMsg) {
            }

            @Override
            public void onCocosCommonNotify(String category, int notifyId) {
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onItemSizeChanged(int index, Rect rect) {
            }

            @Override
            public void onBufferingStart() {
            }

            @Override
            public void onBufferingStop() {
            }

            @Override
            public void onBufferingProgress(int percent) {
            }

        });
        previewView.setAutoCalcLayoutWhenLandscapeVideo(false);
        // Posted so it runs after initCameraPreview returns, when selectView has been assigned
        // below. The self item fills the display; for example, a 1080x1920 screen gives
        // Rect(0,0,1080,1920). Mirroring starts off until the first frame applies the preference.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                RenderItemInfo selfItem = new RenderItemInfo();
                selfItem.frontCamera = PreferenceManager.isLiveFrontCamera();
                selfItem.uid = UserUtils.getUserId();
                selfItem.renderType = RenderItemInfo.RenderType.LinkGL;
                Rect selfRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
                previewView.addLive(selfItem, 0, selfRect, false);
                previewView.setLiveMirror(false);
                selectView.setIsFrontCamera(selfItem.frontCamera);
                if (prepareFragment != null) {
                    prepareFragment.setFrontCamera(previewView.isFrontCamera());
                }
            }
        });
        selectView = (LiveSelectView) findViewById(R.id.select_view);
        selectView.setOnPrepareLiveCallback(this);
        selectView.setOnClikListener(this);
        // Re-sizes render slot 0 to the view's own size on every layout pass; left 0, right 720,
        // top 0 and bottom 1280 give Rect(0,0,720,1280) in clip mode.
        preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect(0, 0, right - left, bottom - top);
                previewView.setViewLayoutAndMode(0, rect, IVideoRenderViewInterface.DisplayMode.CLIP);
            }
        });
    }

    /**
     * The labelled-bean path returns early, so the JUMP_TYPE, label, save-label and skip-verify
     * extras are ignored and skipVerify stays false.
     */
    private void parseIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(PrepareLiveActivity.PREPARE_KEY_EXTRA)) {
                livingBean = intent.getParcelableExtra(PrepareLiveActivity.PREPARE_KEY_EXTRA);
                if (livingBean != null && !TextUtils.isEmpty(livingBean.livelabel)) {
                    jumpType = "JUMP_LIVE";
                    labelTab = livingBean.livelabel;
                    needSaveLabelTab = false;
                    return;
                }
            }
            if (intent.hasExtra("JUMP_TYPE")) {
                jumpType = intent.getStringExtra("JUMP_TYPE");
            } else {
                jumpType = "JUMP_NORMAL";
            }
            if (intent.hasExtra("INTENT_NEEDSAVE_LABEL_TAB")) {
                needSaveLabelTab = intent.getBooleanExtra("INTENT_NEEDSAVE_LABEL_TAB", true);
            }
            if (intent.hasExtra("LABEL_TAB")) {
                labelTab = intent.getStringExtra("LABEL_TAB");
            }
            skipVerify = intent.getBooleanExtra(SKIP_VERIFY_EXTRA, false);
        }
    }

    /**
     * active is public and is only cleared here. If it is true at onPause, the preview is paused
     * and pendingResume is set so that the next onResume resumes it.
     */
    private AtomicBoolean pendingResume = new AtomicBoolean(false);
    public AtomicBoolean active = new AtomicBoolean(false);

    /**
     * Stops the camera, ends live slot 0 and pauses the view. It runs from onDestroy,
     * onPrepareFailed and the close broadcast, so it may be called more than once.
     */
    private void releasePreview() {
        if (previewView != null) {
            previewView.stopCamera();
            previewView.stopLive(0);
            previewView.onPause();
        }
    }

    @Override
    protected void onResume() {
        active.set(false);
        if (pendingResume.get()) {
            if (previewView != null) {
                previewView.onResume();
            }
            pendingResume.set(false);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        closeCameraReceiver.unregister(this);
        // The fragment is marked finished before the preview is released.
        if (prepareFragment != null) {
            prepareFragment.hideInputMethod();
            prepareFragment.setFinished(true);
        }
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
        // onStop has already run by now, so this disable also covers PK jumps, whose listener was
        // never enabled.
        orientationListener.disable();
        orientationListener = null;
        releasePreview();
        unregisterReceiver(homeKeyReceiver);
        if (EventBusManager.getInstance().getUserBus().isRegistered(this)) {
            EventBusManager.getInstance().getUserBus().unregister(this);
        }
        // Listeners are detached after release, so late render callbacks no longer reach this
        // activity.
        if (previewView != null) {
            previewView.setRenderListener(null);
            previewView.setMountsListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (active.get()) {
            if (previewView != null) {
                previewView.onPause();
            }
            pendingResume.set(true);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isLivePkJump()) {
            orientationListener.disable();
        }
    }

    @Override
    public void onBackPressed() {
        if (prepareFragment != null) {
            prepareFragment.closeKeyboard();
        }
        // The result is set at once. If super then finishes the activity, the delayed runnable
        // finds it finishing and does nothing.
        finishWithDelay();
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing()) {
            return;
        }
        int type = bean.type;
    }

    /**
     * Created with the instance, so it exists before onCreate registers it and onDestroy
     * unregisters it.
     */
    private HomeKeyEventBroadCastReceiverLite homeKeyReceiver = new HomeKeyEventBroadCastReceiverLite(new HomeKeyEventBroadCastReceiverLite.Listener() {
        @Override
        public void onHomeKeyPressed() {
            finishWithDelay();
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrientationInfo info) {
    }

    /**
     * Builds the fragment's arguments and links it to the current camera facing, the label and PK
     * mode. The select view's prepare callback is cleared, so only the fragment drives the
     * callbacks from then on. The fragment is added under fragmentTag into R.id.contents.
     */
    private void addPrepareFragment(boolean isPkLive) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        if (isLivePkJump()) {
            bundle.putInt("orientation", 0);
        } else {
            bundle.putInt("orientation", orientation);
        }
        bundle.putParcelable(PREPARE_KEY_EXTRA, livingBean);
        prepareFragment = new PrepareLiveFragment();
        prepareFragment.setFrontCamera(previewView.isFrontCamera());
        prepareFragment.setShowTipsEnabled(true);
        prepareFragment.setPrepareCallback(this);
        prepareFragment.setLabelInfo(labelTab, needSaveLabelTab);
        prepareFragment.setPkMode(isPkLive);
        selectView.setOnPrepareLiveCallback(null);
        prepareFragment.setArguments(bundle);
        transaction.add(R.id.contents, prepareFragment, fragmentTag);
        transaction.commit();
    }

    @Override
    public void onPrepareStart() {
        previewView.switchCamera();
        PreferenceManager.putBoolean("live_is_front_camera", previewView.isFrontCamera());
        if (prepareFragment != null) {
            prepareFragment.setFrontCamera(previewView.isFrontCamera());
        }
        if (selectView != null) {
            selectView.setIsFrontCamera(previewView.isFrontCamera());
        }
        if (previewView.isFrontCamera()) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "live_prepare_front_camera");
        } else {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "live_prepare_back_camera");
        }
    }

    @Override
    public void onPrepareSuccess() {
        finishWithDelay();
    }

    /**
     * The new Handler uses the calling thread's looper. After 600 ms it finishes with a slide-up
     * exit, unless the activity is already finishing or isDestroy is set.
     */
    private void finishWithDelay() {
        setResult(resultCode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroy) {
                    PrepareLiveActivity.this.finish();
                    overridePendingTransition(0, R.anim.push_up_out);
                }
            }
        }, 600);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (prepareFragment != null) {
            prepareFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPrepareFailed() {
        //预览图片bitmap要在stopCamera之前保存
        makePreviewBackground();
        releasePreview();
    }

    /**
     * Static, so the last snapshot outlives this instance until recycleScreenshot clears it.
     */
    public static Bitmap screenshotBitmap;

    /**
     * Recycles any earlier snapshot, asks the preview for a new one, and blocks up to 3000 ms
     * waiting for the callback.
     */
    public void makePreviewBackground() {
        recycleScreenshot();
        try {
            final Object lock = new Object();
            synchronized (lock) {
                // wait releases lock's monitor, which lets the listener enter synchronized(lock)
                // and notify. A callback that comes after the timeout still assigns
                // screenshotBitmap later.
                previewView.snapScreen(new IVideoRenderViewInterface.IScreenshotListener() {
                    @Override
                    public void onScreenshot(Bitmap bitmap) {
                        screenshotBitmap = bitmap;
                        LivingLog.e(LOG_TAG, "onScreenshot FINISH");
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                try {
                    // 最多等待3秒截图回调
                    lock.wait(3000);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "makePreviewBackground WAIT", e);
                }
            }
        } catch (Exception e) {
            // Any exception from snapScreen clears the shared bitmap.
            recycleScreenshot();
        }
        LivingLog.e(LOG_TAG, "makePreviewBackground FINISH");
    }

    /**
     * Works when nothing is stored; exceptions during recycle are swallowed.
     */
    public static void recycleScreenshot() {
        try {
            if (screenshotBitmap != null) {
                if (!screenshotBitmap.isRecycled()) {
                    screenshotBitmap.recycle();
                }
                screenshotBitmap = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {

    }

    private boolean isLivePkJump() {
        return "JUMP_LIVE_PK".equals(jumpType);
    }

    @Override
    public void onLiveClick(boolean isEnter) {
        checkRealNameAndStart(isLivePkJump());

    }

    /**
     * Checks run in order. A verified user who is not an adult goes to RealNameUnAdultActivity,
     * unless skipVerify is set. Otherwise, with real-name checks enabled, an unverified user goes
     * to UnApplyRealNameActivity. Every other case hides the select view and adds the fragment.
     * Both redirects finish this activity.
     */
    public void checkRealNameAndStart(boolean isPkLive) {
        LogUtils.log("dev-verify", " 是否通过了实名认证 " + UserUtils.isRealNameVerified() + " 是否开启强制认证: "
                + PreferenceManager.isForceVerifyEnabled() + " 是否开启了实名认证 "
                + PreferenceManager.isRealNameVerifyEnabled() + " 是否通过了未成年人认证 " + UserUtils.isRealnameAdult() + " 是否支持H5认证 " + (PreferenceManager.getH5VerifySupport() == 1));
        if (UserUtils.isRealNameVerified() && !UserUtils.isRealnameAdult() && !skipVerify) {// 通过了实名认证 但是未成年认证 没通过
            Intent unAdultIntent = new Intent(PrepareLiveActivity.this, RealNameUnAdultActivity.class);
            startActivity(unAdultIntent);
            finish();
        }else if (PreferenceManager.isRealNameVerifyEnabled() && !skipVerify) {//开启实名认证
            if (UserUtils.isRealNameVerified()) {
                resetSelectView();
                addPrepareFragment(isPkLive);
            } else {
                // 没通过实名认证
                Intent authIntent = new Intent(this, UnApplyRealNameActivity.class);
                // Forwards whether this activity was itself opened with the TAG flag, then sets
                // TAG to true and passes jumpType on.
                authIntent.putExtra("ActivityH5Dispatch", getIntent().getBooleanExtra(PrepareLiveActivity.TAG, false));
                authIntent.putExtra("MyMusicMVActivity", getIntent().getBooleanExtra("MyMusicMVActivity", false));
                authIntent.putExtra(PrepareLiveActivity.TAG, true);
                authIntent.putExtra("JUMP_TYPE", jumpType);
                startActivity(authIntent);
                finish();
            }
        } else {
            resetSelectView();
            addPrepareFragment(isPkLive);
        }
    }

    private void resetSelectView() {
        selectView.hide();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onLocalVideoClick(boolean isFront) {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change only adjusts the soft-input mode; the layout is updated through
        // the preview's layout listener or updateViewLayout.
        adjustSoftInputMode(newConfig);
    }

    /**
     * Posts a re-apply of slot 0 at the view's current size, then tells the preview about the
     * configuration change.
     */
    public void updateViewLayout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect(0, 0, previewView.getViewWidth(), previewView.getViewHeight());
                previewView.setViewLayoutAndMode(0, rect, IVideoRenderViewInterface.DisplayMode.CLIP);
                previewView.onConfigurationChanged();
            }
        });
    }

    /**
     * Landscape pans and portrait resizes; other orientations leave the mode unchanged.
     */
    private void adjustSoftInputMode(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Kept so that onFirstFrameAvailable can re-apply them. Each value is either 0 or in [0.05,
     * 1].
     */
    float beautyWhiten = 0.0F;
    float beautySmooth = 0.0F;
    private float beautyRuddy = 0.0F;
    private float beautySlim = 0.0F;

    /**
     * Values below 0.05 or above 1 become 0; for example, 0.03 gives 0, 1.2 gives 0 and 0.5 stays.
     * All four levels are then sent together.
     */
    public void setBeautySmooth(float value) {
        if (value < 0.05F || value > 1.0F) {
            value = 0.0F;
        }
        beautySmooth = value;
        if (previewView != null) {
            previewView.setBeauty(beautyWhiten, beautySmooth, beautyRuddy,
                    beautySlim);
        }
    }

    public void setBeautyWhiten(float value) {
        if (value < 0.05F || value > 1.0F) {
            value = 0.0F;
        }
        beautyWhiten = value;
        if (previewView != null) {
            previewView.setBeauty(beautyWhiten, beautySmooth, beautyRuddy,
                    beautySlim);
        }
    }

    public void setBeautyRuddy(float value) {
        if (value < 0.05F || value > 1.0F) {
            value = 0.0F;
        }
        beautyRuddy = value;
        if (previewView != null) {
            previewView.setBeauty(beautyWhiten, beautySmooth, beautyRuddy,
                    beautySlim);
        }
    }

    public void setBeautySlim(float value) {
        if (value < 0.05F || value > 1.0F) {
            value = 0.0F;
        }
        beautySlim = value;
        if (previewView != null) {
            previewView.setBeauty(beautyWhiten, beautySmooth, beautyRuddy,
                    beautySlim);
        }
    }

    @Override
    public void onPrepareProgress(int type, float value) {
        switch (type) {
            case BeautyLayout.MSG_BEAUTY:
                setBeautySmooth(value);
                break;
            case BeautyLayout.MSG_NENFU:
                setBeautyWhiten(value);
                break;
            case BeautyLayout.MSG_SHOULIAN:
                setBeautyRuddy(value);
                break;
            case BeautyLayout.MSG_DAYAN:
                setBeautySlim(value);
                break;
        }
    }

}
