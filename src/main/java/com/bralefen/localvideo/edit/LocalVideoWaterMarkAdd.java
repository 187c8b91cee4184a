/*
 * Re-encodes a local video file into a new file with an optional bitmap drawn over every frame.
 * doAddLocalVideoWaterMark sets up three parts in order: an STEntry source with an AAC mixer
 * callback, a BaseRecord writer for the destination, and a GL renderer. On the GL thread it opens
 * a local encoder that feeds mVideoCapInterf, then adds a SurfaceTexture surface that fills the
 * output and, if a logo is given, a bitmap surface on top of it. Playback starts only once that
 * SurfaceTexture exists; from then on VidDraw renders frames, encoded video reaches m_record
 * through onCapEs and AAC audio through onCapAAC. At end of input the encoder is closed and the
 * record told to finish; its completion callback releases everything and reports success, while
 * isStop and the listener are shared by all these callbacks.
 */
package com.bralefen.localvideo.edit;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.bralefen.localvideo.edit.callback.OnLocalVideoWaterMarkStateListener;
import com.bralefen.localvideo.edit.tools.MagicIdxGen;
import com.bralefen.localvideo.edit.tools.MediaInfoQuery;
import com.interf.video_cap_interf;
import com.aldania.entry.STEntry;
import com.aldania.synth.STSynthInfo;
import com.aldania.synth.STSynthListen;
import com.aldania.synth.STSynthObj;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLThread;
import com.bribenor.BaseRender;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.SurfaceTextureBaseSurface;
import com.utils.base.BaseAudMixer;
import com.utils.base.BaseRecord;
import com.utils.base.UrlAttr;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance runs one job at a time: the fields below hold the current job's parts, and
 * release() nulls each of them.
 */
public class LocalVideoWaterMarkAdd {
    private static final String TAG = LocalVideoWaterMarkAdd.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * First argument of onFailed; the second is the failing call's own return value, or 0 when the
     * source file is missing.
     */
    public static final int FAIL_TYPE_CREATE_MANAGER = -1;
    public static final int FAIL_TYPE_FILE_NOT_EXISTS = -2;
    public static final int FAIL_TYPE_BEGIN_ERROR = -3;
    private static final int FAIL_TYPE_QUERY_ERROR = -4;
    public static final int FAIL_TYPE_CREATE_RECORD = -5;
    public static final int FAIL_TYPE_INIT_RENDER = -6;
    /**
     * Returned internally by pri_begin_player after the failure has already been sent to the
     * listener; it is never passed to onFailed.
     */
    private static final int FAIL_TYPE_NOT_DEAL_WITH = -111111;

    /**
     * The channel count, AAC style and sample rate are the three values passed to init_aac_info in
     * createManager: mono at 44100 Hz.
     */
    private static final int s_nChannels = 1;
    private static final int s_nAudSampleRt = 44100;
    private static final int s_aac_style = 1;
    private static final int s_codec_style = 0;


    private OnLocalVideoWaterMarkStateListener mOnStateListener = null;
    /**
     * Generated once per instance and used as the same key everywhere: synth node id, begin()
     * argument, surface slot in the entry and SurfaceTextureCallback index.
     */
    private int m_main_magic_idx = MagicIdxGen.gen_magic();
    private BaseRecord m_record = null;
    private Surface m_surface = null;
    private BaseGLRenderer mBaseGLRenderer;
    private Bitmap mLogoBitmap;
    private SurfaceTextureBaseSurface mSurfaceTextureBaseSurface;
    private BitmapBaseSurface mLogoBitmapBaseSurface = null;
    /**
     * Cleared when a job starts and set at onEof; once set, progress reports stop and incoming AAC
     * frames are dropped.
     */
    private AtomicBoolean isStop = new AtomicBoolean(false);
    private String srcPath = null;

    /**
     * Built on the GL thread with the main magic index; its creation callback is what starts
     * playback, so decoding never begins before the output surface exists.
     */
    class SurfaceTextureCallback implements SurfaceTextureBaseSurface.SurfaceTextureListener {
        private Surface mSurface;
        private int mIndex;

        SurfaceTextureCallback(int index) {
            mIndex = index;
        }

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surface) {
            mSurface = new Surface(surface);
            if (m_entry != null) {
                m_entry.setSurface(mIndex, mSurface);
            }

            // Only the main index keeps the Surface in m_surface, so onQuerySurface can hand the
            // same one back and release() can free it.
            if (mIndex == m_main_magic_idx) {
                m_surface = mSurface;
            }
            // Playback starts here rather than in doAddLocalVideoWaterMark; any failure is
            // reported to the listener inside pri_begin_player, and the return value is ignored.
            pri_begin_player(srcPath);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Detaches the surface from the entry before releasing it, so the entry no longer
            // holds a released Surface.
            if (m_entry != null) {
                m_entry.setSurface(mIndex, null);
            }

            mSurface.release();
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surface) {

        }

        @Override
        public void onFrameAvailable(SurfaceTexture surface) {
            Log.d(TAG, "onFrameAvailable: ");
        }
    }

    /**
     * Runs when the GL thread exits and frees the GL-side surfaces and the logo bitmap there,
     * nulling each so a second pass does nothing.
     */
    private BaseGLThread.BaseGLThreadListener mBaseGLRendererListener = new BaseGLThread.BaseGLThreadListener() {
        @Override
        public void onGLThreadExiting() {
            Log.d(TAG, "onGLThreadExiting: ");
            if (mSurfaceTextureBaseSurface != null) {
                mBaseGLRenderer.releaseBaseSurface(mSurfaceTextureBaseSurface);
                mSurfaceTextureBaseSurface = null;
            }

            if (mLogoBitmapBaseSurface != null) {
                mBaseGLRenderer.releaseBaseSurface(mLogoBitmapBaseSurface);
                mLogoBitmapBaseSurface = null;
            }

            if (mLogoBitmap != null) {
                if (!mLogoBitmap.isRecycled()) {
                    mLogoBitmap.recycle();
                }

                mLogoBitmap = null;
            }
            Log.d(TAG, "onGLThreadExiting: end");
        }
    };

    private STEntry m_entry = null;
    /**
     * Record completion is the success path: release() first, then onSuccess, and the listener is
     * cleared so success is reported once. Record errors are only logged.
     */
    private BaseRecord.record_listen m_record_listen = new BaseRecord.record_listen() {
        @Override
        public void onRecordErr(int err, int extra) {
            Log.d(TAG, "onRecordErr: what = " + err + ",extra = " + extra);
        }

        @Override
        public void onRecordComplete() {
            Log.d(TAG, "onRecordComplete: ");
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onSuccess();
                mOnStateListener = null;
            }
        }
    };

    private long lastCallProgressTime = 0;
    private video_cap_interf mVideoCapInterf = new video_cap_interf() {
        @Override
        public int onCapEs(ByteBuffer esbuf, int es_len, long ts, long pts, int flag) {
            if (DEBUG) {
                Log.d(TAG, "onCapEs: i_nSize = " + es_len + ",i_pts=" + ts + ",i_dts=" + pts + ",i_nFlag=" + flag);
            }
            if (null != m_record) {
                m_record.onCapEs(esbuf, es_len, ts, pts, flag);
            }

            long curTime = System.currentTimeMillis();
            // Progress is reported only while a listener and entry exist and end of input has not
            // been reached.
            if (mOnStateListener != null && m_entry != null && !isStop.get()) {
                // Throttled to one report per 500 ms. lastCallProgressTime starts at 0, so the
                // first frame always reports. Arguments are (position, duration).
                if ((curTime - lastCallProgressTime) > 500) {
                    int currentPosition = m_entry.getCurrentPosition();
                    int mTotalSize = m_entry.getDuration();
                    mOnStateListener.onProgress(currentPosition, mTotalSize);
                    lastCallProgressTime = curTime;
                }
            }
            return 0;
        }

        @Override
        public int onFlag(int i_nFlag) {

            return 0;
        }

        @Override
        public int onErr(int i_nErr) {
            Log.e(TAG, "capture video err  err " + i_nErr);
            return 0;
        }

        @Override
        public int onEof() {
            // Set before anything else so AAC frames and progress reports arriving after video end
            // are suppressed.
            isStop.set(true);
            Log.d(TAG, "onEof: ");
            if (mBaseGLRenderer != null) {
                // Closing the encoder is queued on the GL thread with the same event id used for
                // setup, since the encoder was opened there.
                mBaseGLRenderer.AsyncQueueEvent(202, new Runnable() {
                    @Override
                    public void run() {
                        mBaseGLRenderer.closeLocalEncode();
                    }
                });
            }

            // Tells the record that capture has ended; onRecordComplete is the callback that later
            // drives release and success.
            if (null != m_record) {
                m_record.cap_eof();
            }
            return 0;
        }
    };

    private BaseAudMixer.aud_mix_listen mixer_cb = new BaseAudMixer.aud_mix_listen() {
        @Override
        public int onErr(int err, int arg2) {
            Log.e(TAG, "err proc");
            return 0;
        }


        @Override
        public int onExtraReady(ByteBuffer csd, int cs_len) {
            if (null != m_record) {
                m_record.set_extra(csd, cs_len);
            }
            return 0;
        }

        @Override
        public int onComplete() {

            return 0;
        }

        @Override
        public int onCapAAC(ByteBuffer frame, int size, long time, int flag) {
            // Frames after onEof are dropped so the audio written does not run past the end of the
            // video.
            if (isStop.get()) {
                Log.d(TAG, "onCapAAC: isStop");
                return 0;
            }

            if (null != m_record) {
                // Whole frame passed from offset 0 with its full size.
                m_record.onCapAAC(frame, 0, size, time, flag);
            }

            if (DEBUG) {
                StringBuilder builder = new StringBuilder();
                builder.append("20170821 sync ");
                builder.append("onCapAAC");
                builder.append(" size ");
                builder.append(size);
                builder.append(" time ");
                builder.append(time);
                builder.append(" i_nFlag ");
                builder.append(flag);

                Log.d(TAG, builder.toString());
            }
            return 0;
        }
    };

    /**
     * doAddLocalVideoWaterMark overwrites this with its own listener argument.
     */
    public void setOnStateListener(OnLocalVideoWaterMarkStateListener onStateListener) {
        mOnStateListener = onStateListener;
    }

    /**
     * Runs the setup synchronously up to renderer init, reporting FAIL_TYPE_CREATE_MANAGER,
     * FAIL_TYPE_CREATE_RECORD or FAIL_TYPE_INIT_RENDER after release() on failure. The rest runs
     * later on the GL thread, so this returns before encoding starts. Encoder bitrate is fixed at
     * 2000000 at 15 frames per second. The logo bitmap becomes owned by this object and is
     * recycled on release or GL exit, so callers must not reuse it.
     */
    public void doAddLocalVideoWaterMark(String srcPath, final String dstPath, final int dstWidth, final int dstHeight, Bitmap logoBitmap,
                                         final int bitmapX, final int bitmapY, OnLocalVideoWaterMarkStateListener onStateListener) {
        mOnStateListener = onStateListener;
        Log.d(TAG, "doAddLocalVideoWaterMark: ");
        isStop.set(false);
        Log.d(TAG, "doAddLocalVideoWaterMark: 1");
        // A bitmap left from an earlier job is recycled before the new one is stored.
        if (mLogoBitmap != null) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
        mLogoBitmap = logoBitmap;
        this.srcPath = srcPath;
        int nret = 0;
        // The entry must come first because the record and renderer steps expect it to exist for
        // the later playback start; each step's failure tears down whatever was built so far.
        nret = createManager();
        Log.d(TAG, "doAddLocalVideoWaterMark: 2");
        if (nret < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_MANAGER, nret);
            }
            return;
        }

        nret = begin_record(dstPath, dstWidth, dstHeight);
        Log.d(TAG, "doAddLocalVideoWaterMark: 3");
        if (nret < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_RECORD, nret);
            }
            return;
        }

        Log.d(TAG, "doAddLocalVideoWaterMark: 4");

        mBaseGLRenderer = new BaseGLRenderer();
        nret = mBaseGLRenderer.init(true, mBaseGLRendererListener);
        if (nret < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_INIT_RENDER, nret);
            }
            return;
        }
        Log.d(TAG, "doAddLocalVideoWaterMark: 5");

        // On the GL thread the encoder is opened first so getLocalBaseSurface() is the target both
        // surfaces draw into. The video surface fills the whole output, from 0,0 to dstWidth by
        // dstHeight.
        mBaseGLRenderer.AsyncQueueEvent(202, new Runnable() {
            @Override
            public void run() {
                mBaseGLRenderer.openLocalEncode(false, mVideoCapInterf, dstWidth, dstHeight, 2000000, 15, 1, 0);
                mSurfaceTextureBaseSurface = new SurfaceTextureBaseSurface();
                mSurfaceTextureBaseSurface.init(new Handler(), new SurfaceTextureCallback(m_main_magic_idx));
                mBaseGLRenderer.addBaseRender(mSurfaceTextureBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), false);
                mSurfaceTextureBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, 0, 0, dstWidth, dstHeight);

                // With a null logo the job is a plain re-encode; the first check also skips adding
                // a second logo surface if one already exists.
                if (mLogoBitmapBaseSurface == null && mLogoBitmap != null) {
                    mLogoBitmapBaseSurface = new BitmapBaseSurface();
                    mLogoBitmapBaseSurface.init(mLogoBitmap, false);
                    mBaseGLRenderer.addBaseRender(mLogoBitmapBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), true);
                    // The logo keeps its own pixel size at bitmapX, bitmapY: a 100x40 bitmap at
                    // (20, 30) spans 20 to 120 horizontally and 30 to 70 vertically in output
                    // coordinates.
                    mLogoBitmapBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, bitmapX, bitmapY,
                            mLogoBitmap.getWidth(), mLogoBitmap.getHeight());
                }

            }
        });

        Log.d(TAG, "doAddLocalVideoWaterMark: end");
    }

    /**
     * Same flow as the other overload, except the caller supplies the encoder bitrate in place of
     * 2000000.
     */
    public void doAddLocalVideoWaterMark(String srcPath, final String dstPath, final int dstWidth, final int dstHeight, final int bitrate, Bitmap logoBitmap,
                                         final int bitmapX, final int bitmapY, OnLocalVideoWaterMarkStateListener onStateListener) {
        mOnStateListener = onStateListener;
        Log.d(TAG, "doAddLocalVideoWaterMark: ");
        isStop.set(false);
        Log.d(TAG, "doAddLocalVideoWaterMark: 1");
        if (mLogoBitmap != null) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
        mLogoBitmap = logoBitmap;
        this.srcPath = srcPath;
        int nret = 0;
        nret = createManager();
        Log.d(TAG, "doAddLocalVideoWaterMark: 2");
        if (nret < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_MANAGER, nret);
            }
            return;
        }

        nret = begin_record(dstPath, dstWidth, dstHeight);
        Log.d(TAG, "doAddLocalVideoWaterMark: 3");
        if (nret < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_RECORD, nret);
            }
            return;
        }

        Log.d(TAG, "doAddLocalVideoWaterMark: 4");
        mBaseGLRenderer = new BaseGLRenderer();

        mBaseGLRenderer = new BaseGLRenderer();
        nret = mBaseGLRenderer.init(true, mBaseGLRendererListener);
        if (nret < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_INIT_RENDER, nret);
            }
            return;
        }
        Log.d(TAG, "doAddLocalVideoWaterMark: 5");
        mBaseGLRenderer.AsyncQueueEvent(202, new Runnable() {
            @Override
            public void run() {
                mBaseGLRenderer.openLocalEncode(false, mVideoCapInterf, dstWidth, dstHeight, bitrate, 15, 1, 0);
                mSurfaceTextureBaseSurface = new SurfaceTextureBaseSurface();
                mSurfaceTextureBaseSurface.init(new Handler(), new SurfaceTextureCallback(m_main_magic_idx));
                mBaseGLRenderer.addBaseRender(mSurfaceTextureBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), false);
                mSurfaceTextureBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, 0, 0, dstWidth, dstHeight);

                if (mLogoBitmapBaseSurface == null && mLogoBitmap != null) {
                    mLogoBitmapBaseSurface = new BitmapBaseSurface();
                    mLogoBitmapBaseSurface.init(mLogoBitmap, false);
                    mBaseGLRenderer.addBaseRender(mLogoBitmapBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), true);
                    mLogoBitmapBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, bitmapX, bitmapY,
                            mLogoBitmap.getWidth(), mLogoBitmap.getHeight());
                }

            }
        });
        Log.d(TAG, "doAddLocalVideoWaterMark: end");
    }

    /**
     * Creates the entry with m_ui_listen as its callback and 15 fps, matching the encoder's frame
     * rate, then sets up mono 44100 Hz AAC with mixer_cb; a negative init_aac_info result means
     * failure.
     */
    private int createManager() {
        m_entry = new STEntry(0);
        m_entry.set_ui_synth_listen(m_ui_listen);
        m_entry.setFrameRate(15);


        int nret = m_entry.init_aac_info(s_nChannels, s_aac_style, s_nAudSampleRt, mixer_cb);

        return nret;
    }


    /**
     * Builds a single synth node marked as main reference with audio mixing and starts it. Each
     * failure is reported with its own code (missing file here, media query in CreateMedia, begin
     * error here) and then FAIL_TYPE_NOT_DEAL_WITH is returned.
     */
    private int pri_begin_player(String i_pSrcUrl) {
        int nret = 0;
        STSynthObj node = new STSynthObj();
        node.setMagicIdx(m_main_magic_idx);
        node.set_time_offset(0);
        node.set_mainref(true);
        node.set_aud_mix(true);

        File srcFile = new File(i_pSrcUrl);
        if (!srcFile.exists()) {
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_FILE_NOT_EXISTS, 0);
            }
            return FAIL_TYPE_NOT_DEAL_WITH;
        }

        // A range of 0 to 0 makes CreateMedia use the whole file's duration.
        STSynthInfo media = CreateMedia(i_pSrcUrl, 0, 0);
        if (null == media) {
            return FAIL_TYPE_NOT_DEAL_WITH;
        }

        media.setSynthStyle(1);
        media.setReverse(false);

        node.addMedia(media);
        m_entry.addSynth(node);

        nret = m_entry.begin(m_main_magic_idx, 0);
        if (nret < 0) {
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_BEGIN_ERROR, nret);
            }
            return FAIL_TYPE_NOT_DEAL_WITH;
        }

        return nret;
    }

    /**
     * Parses the file for its duration, clamps the range end to it and sets the preset duration.
     * Example: range 0 to 0 gives end 0, not above start, so the preset is the full duration;
     * range 1000 to 5000 on a 3000-long file clamps end to 3000 and presets 2000. A failed parse
     * reports FAIL_TYPE_QUERY_ERROR and returns null.
     */
    private STSynthInfo CreateMedia(String i_pSrcUrl, int i_nRangeStart, int i_nRangeEnd) {
        STSynthInfo media = null;
        MediaInfoQuery query = new MediaInfoQuery();

        int nret = query.parse(i_pSrcUrl);
        if (nret < 0) {
            Log.d(TAG, "CreateMedia: mediainfo query fail " + i_pSrcUrl);

            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_QUERY_ERROR, nret);
            }

            return null;
        }

        media = new STSynthInfo();
        media.setUrl(i_pSrcUrl);
        int maxrangeend = query.getDuration();

        if (i_nRangeEnd > maxrangeend) {
            i_nRangeEnd = maxrangeend;
        }
        media.setRangeStart(i_nRangeStart);
        media.setRangeEnd(i_nRangeEnd);

        if (i_nRangeEnd > i_nRangeStart) {
            media.setPresetDuration(i_nRangeEnd - i_nRangeStart);
        } else {
            media.setPresetDuration(maxrangeend);
        }


        return media;
    }

    public STSynthListen m_ui_listen = new STSynthListen() {

        @Override
        public void onInfo(int i_nMagicIdx, int i_nSegIdx, int i_nType, int i_nArg1) {
            switch (i_nType) {
                // Only this info type is handled, and only by logging its argument.
                case 0x44: {
                    StringBuilder builder = new StringBuilder();
                    builder.append(" MagicIdx ");
                    builder.append(i_nMagicIdx);
                    builder.append(" is support reverse ");
                    builder.append(i_nArg1);

                    Log.d(TAG, "onInfo: " + builder.toString());
                }
                break;

                default:

                    break;
            }
        }

        @Override
        public void onPrepared(int i_nMagicIdx, int i_nSegIdx, int width, int height) {
        }

        @Override
        public void onErr(int i_nMagicIdx, int i_nSegIdx, int i_nType, int i_nArg1) {
            Log.d(TAG, "onErr: i_nMagicIdx = " + i_nMagicIdx + ",i_nSegIdx = " + i_nSegIdx + ",what = " + i_nType + ",extra = " + i_nArg1);
        }

        @Override
        public void onSegComplete(int i_nMagicIdx, int i_nSegIdx) {

        }

        @Override
        public void onTotalComplete(int i_nMagicIdx, int i_nSegIdx) {
            // When the entry finishes all segments, the encoder close is requested on the GL
            // thread; onEof closes it directly.
            Log.d(TAG, "onTotalComplete: i_nMagicIdx = " + i_nMagicIdx);

            if (mBaseGLRenderer != null) {
                mBaseGLRenderer.AsyncQueueEvent(202, new Runnable() {
                    @Override
                    public void run() {
                        mBaseGLRenderer.requestCloseLocalEncode();
                    }
                });
            }
        }

        @Override
        public void onQuerySurface(int i_nMagicIdx, int i_nSegIdx) {
            // Hands back the stored main Surface; before onSurfaceTextureCreated has run this
            // passes null.
            Log.d(TAG, "onQuerySurface: i_nMagicIdx = " + i_nMagicIdx + ",i_nSegIdx = " + i_nSegIdx);
            if (m_entry != null) {
                m_entry.setSurface(i_nMagicIdx, m_surface);
            }
        }

        @Override
        public void onRendVideoData(final int i_nIdx, ByteBuffer i_pData, int i_nWidth, int i_nHeight, int i_nPixFmt) {
            Log.d(TAG, "onRendVideoData: i_nIdx = " + i_nIdx + ",width = " + i_nWidth + ",height=" + i_nHeight + ",pixFmt = " + i_nPixFmt);
        }

        @Override
        public void VidRenderTime(long prerendtime) {
            Log.d(TAG, "VidPrerenderTime  prerendtime " + prerendtime);
        }

        @Override
        public int VidDraw(long pts) {
            Log.d(TAG, "20170915 vodraw hash " + hashCode() + " pts " + pts);
            mBaseGLRenderer.drawLocalBaseSurface(pts * 1000 * 1000, true);
            return 0;
        }

    };

    /**
     * Releases only the entry, without first detaching its surface as release() does.
     */
    private void end_player() {
        if (m_entry != null) {
            m_entry.release();
            m_entry = null;
        }
    }

    /**
     * Initialises the record with m_record_listen, fills its attributes with capture size equal to
     * the output size, 44100 Hz audio matching s_nAudSampleRt and the destination path, then
     * returns begin's result, negative on failure.
     */
    private int begin_record(String m_pTrsDstUrl, int m_nCapWidth, int m_nCapHeight) {
        int nrecord = -1;
        m_record = new BaseRecord();
        // An init failure returns -1 before any attributes are filled.
        if (null == m_record || m_record.init(m_record_listen) < 0) {
            return -1;
        }

        UrlAttr attr = new UrlAttr();
        UrlAttr.Url_Attr_Info info = attr.query_info();

        info.m_pUrl = "capvideo";
        info.m_nMediaStyle = 5;
        info.m_nCapStyle = 4;
        info.m_rec_av_format = 9;

        info.m_nColorStyle = 3;
        info.m_nChannelsStyle = 0;
        info.m_nCapWidth = m_nCapWidth;
        info.m_nCapHeight = m_nCapHeight;
        info.m_nCapSampleRate = 44100;
        info.m_pTrsDstUrl = m_pTrsDstUrl;


        nrecord = m_record.begin(1, attr);

        return nrecord;
    }

    /**
     * Called from every failure path and from onRecordComplete. The entry's surface is detached
     * before the entry is released, then renderer, Surface, record and bitmap follow; each is
     * nulled, so a repeated call finds nothing left to free.
     */
    private void release() {
        if (DEBUG) {
            Log.d(TAG, "release: ");
        }
        if (m_entry != null) {
            m_entry.setSurface(m_main_magic_idx, null);
            m_entry.release();
            m_entry = null;
        }
        if (mBaseGLRenderer != null) {
            mBaseGLRenderer.release();
            mBaseGLRenderer = null;
        }

        if (m_surface != null) {
            m_surface.release();
            m_surface = null;
        }

        if (null != m_record) {
            m_record.release();
            m_record = null;
        }

        // onGLThreadExiting also frees the logo if it is still set when the GL thread exits.
        if (mLogoBitmap != null) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
    }
}
