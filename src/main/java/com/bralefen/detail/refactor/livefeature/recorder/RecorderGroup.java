/*
 * Connects the live room's screen-record panel (LiveRecordView) to the video renderer's recorder.
 * bindView registers panel callbacks: when the panel supplies a video path, startRecording fetches
 * and configures the recorder from videoView, starts it, and sets isRecording. Stops can come from
 * the panel, from system calls, or from a recorder failure, and each ends in onRecordStopped,
 * which clears the flag. While recording with a link or PK layout and not in invisible mode, a
 * repeating main-thread check snapshots the listener's preview view and hands it to videoView
 * until cancelLinkPk removes it. The listener supplies the preview view and link state and
 * receives recording, share and link notifications.
 */
package com.bralefen.detail.refactor.livefeature.recorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnv;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.video_render.IVideoRenderRecorder;
import com.bralefen.video_render.IVideoRenderRecorderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.views.live.LiveRecordView;
import com.prinono.zego.NobleInvisibleHelper;

public class RecorderGroup {

    private static final String TAG = "RecorderGroup";

    private Activity activity;
    private String roomId;
    private AuchorBean anchor;

    private View view;//直播房间视图
    private LiveRecordView recordView; //直播间内的全屏录屏
    private IVideoRenderRecorder recorder; //录屏操作类
    private IVideoRenderViewInterface videoView; //直播视频视图
    private RecorderGroupListener listener;

    //控制录屏时转黑屏的问题
    private Handler handler = new Handler(); //控制不断添加link pk图
    /**
     * Set in markRecordingStarted and cleared in onRecordStopped.
     */
    private boolean isRecording = false; //是否在录屏
    private boolean isMirror;
    /**
     * When set, prepareRecorder adds a vertical offset sized from the preview view.
     */
    private boolean isPkLayout;
    /**
     * While set, no link PK check is started or resumed.
     */
    private boolean isInvisibleMode; //隐身

    //控制不断添加link pk图
    private Runnable linkPkCheck = new Runnable() {
        @Override
        public void run() {
            scheduleLinkPkCheck();
        }
    };

    /**
     * view must contain a LiveRecordView with id live_record_view, because the lookup is cast
     * without a check.
     */
    public void bindView(Activity activity, View view, IVideoRenderViewInterface videoView) {
        this.activity = activity;
        this.view = view;
        this.videoView = videoView;
        recordView = (LiveRecordView) view.findViewById(R.id.live_record_view);
        recordView.setIsLive(true);

        recordView.setRecordListener(new LiveRecordView.RecordViewListener() {
            @Override
            public void onShowRecord() {
                if (listener != null) {
                    listener.onLinkStateChanged(false);
                }
                notifyRecordStart();
            }

            @Override
            public void onHideRecord() {
                notifyRecordStop();
            }

            @Override
            public long getRecordOffset() {
                // Recording offset is the current time of stream 0, or 0 when no video view is
                // set.
                return RecorderGroup.this.videoView != null ? RecorderGroup.this.videoView.getCurrentStreamTime(0) : 0;
            }

            @Override
            public void onStopped(boolean isH264, int error) {
                LogManager.getInstance().e("RecorderGrouponStopRecord() stopRecord(false, ScreenVideoRecorder.STOP_FROM_SYSTEM)");
                stopRecording(isH264, error);
            }

            @Override
            public void onVideoPathReady(String videoPath) {
                startRecording(videoPath);
                // Sets the size after starting; videoView must be non-null here.
                recordView.setRecordVideoSize(RecorderGroup.this.videoView.getRecordVideoWidth(), RecorderGroup.this.videoView.getRecordVideoHeight());
            }

            @Override
            public void onSnapshot() {
                if (listener != null) {
                    listener.onShareClick();
                    EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "share_screen_capture_play");
                }
            }
        });
    }

    public void setNobleInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack backInterface) {
        recordView.setNobleInvisibleCallBack(backInterface);
    }

    public void setListener(RecorderGroupListener listener) {
        this.listener = listener;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
        if (recordView != null) {
            recordView.setLiveId(roomId);
        }
    }

    public void setAnchor(AuchorBean auchor) {
        this.anchor = auchor;
    }

    public void setVideoView(IVideoRenderViewInterface videoView) {
        this.videoView = videoView;
    }

    public void stopRecordView() {
        if (recordView == null) {
            return;
        }
        recordView.cancelIfShowing();
    }

    /**
     * True when there is no panel, the panel is not showing, or the showing panel handles the back
     * press; short-circuiting means onBackPressed is only called while the panel is showing.
     */
    public boolean canRecord() {
        return recordView == null || !recordView.isRecordShowing() || recordView.onBackPressed();
    }

    /**
     * A logged-out user is sent to login instead; without an anchor, empty ids and name are passed
     * to the panel.
     */
    public void startPlayback() {
        if (!UserUtils.isLogin()) {
            if (activity != null) {
                ActivityJumpUtils.jumpLoginActivity(activity);
            }
            return;
        }

        String anchorUserId = "";
        String anchorName = "";
        String anchorUid = "";
        if (anchor != null) {
            anchorUserId = anchor.getUid();
            anchorName = anchor.getVerifiedName();
            anchorUid = anchor.getDisplayUidOrUid();
        }
        recordView.setParams(view, roomId, anchorUid, anchorUserId, anchorName);
        recordView.showRecordPanel(isMirror);

        EventAgentWrapper.onPlayRecordClick(view.getContext(), roomId, anchorUserId);
    }

    public void setActivityStopped(boolean activityStopped) {
        if (recordView != null) {
            recordView.setActivityStop(activityStopped);
        }
    }

    public void resumeRecordView() {
        if (recordView != null) {
            recordView.dismissDialogs();
        }
    }

    public void pauseRecordView() {
        if (recordView != null && recordView.isRecordShowing()) {
            recordView.dismissRecord();
        }
    }

    private void startRecording(String path) {
        // The recorder's offset and listener must be set before start so that results and failures
        // are delivered.
        prepareRecorder();
        recorder.start(path);
        markRecordingStarted();
    }

    private void prepareRecorder() {
        //对于含pk直播框，需要补偿长度
        int offsetY = 0;

        if (!isInvisibleMode && listener != null && (listener.isLinkEnabled() || listener.isLinkActive())) {
            if (isPkLayout) {
                View previewView = listener.getPreviewView();
                if (previewView != null && previewView.getWidth() != 0) {
                    // Scales the preview's aspect ratio to the record width with integer math: a
                    // 720-wide record and a 360x180 preview give 720*180/360 = 360.
                    offsetY = videoView.getRecordVideoWidth() * previewView.getHeight() / previewView.getWidth();
                }
            }
            scheduleLinkPkCheck();
        }

        // The recorder is reused until stopRecording sets it to null, and the next start then
        // queries a new one.
        if (recorder == null) {
            recorder = videoView.queryRecordInterface();
        }

        recorder.setRecordOffsetY(offsetY);
        recorder.setListener(new IVideoRenderRecorderListener() {
            @Override
            public void onSuccess(final String path, final String safePath, final int duration) {
                // Results are posted to the UI thread before the panel is touched.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRecordSuccess(path, safePath, duration);
                    }
                });
            }

            @Override
            public void onFailed(ErrorType type, int e, int e2) {
                Log.e(TAG, "RenderRecorder onFailed " + type + " e=" + e + " e2=" + e2);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A recorder failure is reported to the panel as error -5 with isH264
                        // false.
                        onRecordStopped(false, -5);
                    }
                });
            }
        });
    }

    private void markRecordingStarted() {
        isRecording = true;
        if (recordView != null) {
            recordView.refreshRecordStart();
        }
    }



    //截取预览视图作为linkpk图交给视频视图显示；首像素为全黑时不显示，并定时重复检查
    private void scheduleLinkPkCheck() {
        // The loop never stops on its own: a null preview view or a successful showLinkPk posts
        // the 300 ms recheck, and every other outcome posts the 50 ms retry; only cancelLinkPk
        // ends it.
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

            @Override
            public void onComplete(Object o) {
                View surfaceParent = null;
                if(listener != null) {
                    surfaceParent = listener.getPreviewView();
                }

                boolean continueSchedule = false;
                if (surfaceParent != null) {
                    continueSchedule = true;
                    // The drawing cache is enabled for the snapshot and disabled again at the end,
                    // so each pass captures a fresh image.
                    surfaceParent.setDrawingCacheEnabled(true);
                    if (surfaceParent.isDrawingCacheEnabled()) {
                        Bitmap bitmap = surfaceParent.getDrawingCache(false);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            int cl = bitmap.getPixel(0, 0);
                            // Only fully opaque black, such as 0xFF000000, at the top-left pixel
                            // counts as not yet rendered, and that frame is skipped.
                            boolean isBlack = Color.alpha(cl) == 255 && Color.red(cl) == 0 && Color.green(cl) == 0 && Color.blue(cl) == 0;
                            if (isBlack) {
                                LogManager.getInstance().log("RecorderGroup,showLinkPK color error cl = " + cl);
                            } else {
                                if (videoView != null) {
                                    continueSchedule = !videoView.showLinkPk(bitmap);
                                } else {
                                    LogManager.getInstance().log("RecorderGroup,showLinkPK mVideoView == null");
                                }
                            }
                        } else {
                            LogManager.getInstance().log("RecorderGroup,showLinkPK bitmap== null||bitmap.isRecycled");
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    } else {
                        LogManager.getInstance().log("RecorderGroup,view.isDrawingCacheEnabled() == false");
                    }
                    surfaceParent.setDrawingCacheEnabled(false);
                }
                if (continueSchedule) {
                    //未能显示，加快检查
                    handler.postDelayed(linkPkCheck, 50);
                } else {
                    //正常间隔检查
                    handler.postDelayed(linkPkCheck, 300);
                }

            }
        });
    }

    public void cancelLinkPk() {
        handler.removeCallbacks(linkPkCheck);
        if (videoView != null) {
            videoView.dismissLinkPk();
        }
    }

    /**
     * Always reports a stop to the panel, even when no recorder was active, and also cancels the
     * link PK loop.
     */
    public void stopRecording(boolean isH264, int error) {
        if (recorder != null) {
            recorder.stop(isH264, error);
            recorder = null;
        }
        if (videoView != null) {
            cancelLinkPk();
        }
        onRecordStopped(false, error);
    }


    /**
     * Does nothing unless a recording is running; it then stops with error code 2.
     */
    public void abandonRecording() {
        if (isRecording()) {
            LogManager.getInstance().e("RecorderGrouponStop() stopRecord(false, ScreenVideoRecorder.ABANDON_FROM_SYSTEM)");
            stopRecording(false, 2);
        }
    }

    /**
     * Can be called from any thread because the stop is posted to the UI thread; unlike
     * abandonRecording, it does not check isRecording.
     */
    public void stopRecordingFromSystem() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopRecording(false, 2);
            }
        });
    }

    private void onRecordSuccess(String path, String safePath, int time) {
        if (recordView != null) {
            recordView.onRecordFinished(path, safePath, time);
        }
    }

    private void onRecordStopped(boolean isH264, int error) {
        isRecording = false;
        if (recordView != null) {
            recordView.onRecordStopped(isH264, error);
        }
    }

    public boolean isRecording() {
        return this.isRecording;
    }

    public boolean isLiveStreaming() {
        return recordView != null && recordView.isActive();
    }

    /**
     * Restarts the snapshot loop after it was cancelled; unlike prepareRecorder, it does not ask
     * the listener about link state.
     */
    public void resumeLinkPkCheck() {
        if (isRecording() && !isInvisibleMode) {
            scheduleLinkPkCheck();
        }
    }

    private void notifyRecordStart() {
        if (listener != null) {
            listener.onRecordingChanged(true);
        }
    }

    private void notifyRecordStop() {
        if (listener != null) {
            listener.onRecordingChanged(false);
        }
    }

    public void clearRoomInfo() {
        roomId = null;
        anchor = null;
    }

    /**
     * The panel and video view stay bound; with the listener null, later callbacks skip their
     * notifications.
     */
    public void release() {
        clearRoomInfo();
        if (recordView != null) {
            recordView.setNobleInvisibleCallBack(null);
        }
        activity = null;
        listener = null;
    }

    public void setLayoutFlags(boolean isMirror, boolean isPkLayout) {
        this.isMirror = isMirror;
        this.isPkLayout = isPkLayout;
    }

    public void setInvisibleMode(boolean invisibleMode) {
        this.isInvisibleMode = invisibleMode;
    }


}
