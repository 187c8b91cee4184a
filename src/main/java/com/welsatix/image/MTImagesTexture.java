/*
 * Decodes a list of image files one at a time and paints each onto the Surface of a wrapped
 * SurfaceTexture, cycling through the list by an ever-growing frame index. init starts the handler
 * thread, wraps the texture and queues the first image. Each getFrameTexture call latches the last
 * painted frame with updateTexImage and then queues the next image. The worker thread reports
 * progress through mImage.runState, which synchronous mode polls before latching. init must
 * succeed before getFrameTexture does anything, and release stops the thread and frees the texture
 * and image.
 */
package com.welsatix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.view.Surface;

import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;
import com.welsatix.utils.MTUtils;
import com.welsatix.view.MTSurfaceTextureEx;

import java.util.List;

public class MTImagesTexture extends MTThreadHandler implements MTThreadHandler.HandleMessageListener {
    private static final String TAG = "MTImagesTexture";

    public static final int PROC_STYLE_SYNC         = 0;
    public static final int PROC_STYLE_ASYNC        = 1;


    private MTSurfaceTextureEx mSurfaceTexture;

    /**
     * Stays 0 until init has queued the first image without error, then becomes 1; getFrameTexture
     * checks it through MTRunState.isInit.
     */
    private int     m_RunState = 0;

    private int                 mProcStyle = PROC_STYLE_SYNC;

    private Object              m_LockObj           = new Object();


    private MTImageInfo         mImage;
    private List<String>        mUrlList;
    /**
     * Post-incremented at each call site, so the first image uses index 0, the next 1, and so on
     * without wrapping; procImage reduces it modulo the list size.
     */
    private int                 mFrameIndex;


    public MTImagesTexture(int style){
        mProcStyle = style;
    }

    public int init(List<String> urlList, SurfaceTexture surfaceTexture)
    {
        int ret = 0;
        if(null == urlList || urlList.size() <= 0)
        {
            return -19;
        }

        MTLog.i(TAG,"MTImagesTexture entry");
        // The handler thread is started before the list and texture are set; an error from it is
        // returned as is, leaving the object uninitialised.
        ret = super.begin();
        if(ret != 0)
        {
            return ret;
        }

        mUrlList = urlList;

        if(null != surfaceTexture)
        {
            mSurfaceTexture = new MTSurfaceTextureEx(surfaceTexture);
        }
        else
        {
            mSurfaceTexture = new MTSurfaceTextureEx();
        }

        ret = mSurfaceTexture.setOnFrameAvailableListener(new MTSurfaceTextureEx.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                MTLog.i(TAG, "onFrameAvailable entry");
            }
        });
        if (ret != 0)
        {
            return ret;
        }

        mImage = new MTImageInfo();
        // An error here leaves m_RunState at 0, so later getFrameTexture calls return -21.
        ret = procImage(mFrameIndex++);
        if(ret == 0)
        {
            m_RunState = 1;
        }

        return ret;
    }

    @Override
    public void release()
    {
        MTLog.i(TAG,"release entry");
        super.release();
        if(null != mSurfaceTexture)
        {

            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if(null != mImage)
        {
            mImage.release();
            mImage = null;
        }

        MTLog.i(TAG,"release end");
    }

    public MTSurfaceTextureEx getSurfaceTexture()
    {
        return mSurfaceTexture;
    }

    public int getTextureId()
    {
        int ret = -1;
        if(null != mSurfaceTexture)
        {
            ret = mSurfaceTexture.getTextureId();
        }
        return ret;
    }

    // image has been drawn to the surface (3) or failed (4)
    private boolean isReady()
    {
        return mImage.runState > 2;
    }

    /**
     * Polls every millisecond with no timeout, returning only when the worker sets runState to 3
     * or 4 or the calling thread is interrupted, which yields -131074.
     */
    private int waitForUpdate()
    {
        int ret = 0;
        try {
            while(!isReady())
            {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            ret = -131074;
        }

        return ret;
    }

    public int getFrameTexture()
    {
        int ret = 0;
        if(null == mSurfaceTexture || !MTRunState.isInit(m_RunState))
        {
            return -21;
        }

        // Returns 3, not an error, until the wrapped texture reports its first frame, so callers
        // simply retry later.
        if(!mSurfaceTexture.isFirstFrameAvailable())
        {
            return 3;
        }

        MTLog.i(TAG,"getFrameTexture entry");

        // In asynchronous mode there is no wait, so updateTexImage latches whatever frame was last
        // posted, which may still be the previous image.
        if(mProcStyle == PROC_STYLE_SYNC)
        {
            ret = waitForUpdate();
            if(ret != 0)
            {
                return ret;
            }
        }

        mSurfaceTexture.updateTexImage();

        ret = procImage(mFrameIndex++);

        return ret;
    }

    /**
     * Picks the URL by index modulo the list size, for example index 4 with three URLs selects
     * entry 1. A null entry returns -19 and queues nothing; otherwise the image record is refilled
     * and the drawing is handed to the worker thread.
     */
    private int procImage(int frameIndex)
    {
        int ret = 0;
        if(null == mUrlList || mUrlList.size() <= 0)
        {
            return -21;
        }

        MTLog.i(TAG,"procImage entry, index:" + frameIndex);


        int id = frameIndex % mUrlList.size();
        String url = mUrlList.get(id);
        if(null == url)
        {
            ret = -19;
        }
        else
        {
            mImage.initWithInfo(url, frameIndex, 0);
            runAsyncTask(new Runnable() {
                @Override
                public void run() {
                    // Reads mImage.mUrl when the task runs rather than capturing the local url.
                    updateImageToTexture(mImage.mUrl);
                }
            });
        }

        return  ret;
    }

    /**
     * Returns -19 for an invalid URL or missing texture, -20481 when decoding fails and -20483
     * when no canvas can be locked; each of these marks the image as failed (4) so a waiting
     * caller wakes.
     */
    private int updateImageToTexture(String url)
    {
        MTLog.i(TAG, "updateImageToTexture entry, url:" + url);
        int ret = -19;

        Bitmap bitmap = null;
        if(MTUtils.isValidString(url) && null != mSurfaceTexture)
        {
            bitmap = BitmapFactory.decodeFile(url);
            if(null == bitmap)
            {
                ret = -20481;
            }
            else
            {
                ret = 0;
                Surface surface = mSurfaceTexture.getSurface();
                if(null != surface)
                {
                    // Sizes the texture buffer to the bitmap before locking, so the canvas matches
                    // the image dimensions.
                    mSurfaceTexture.setDefaultBufferSize(bitmap.getWidth(), bitmap.getHeight());

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // SRC mode replaces destination pixels, alpha included, instead of blending
                    // with the earlier frame.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                    Canvas canvas = surface.lockCanvas(null);
                    if(null == canvas)
                    {
                        ret = -20483;
                    }
                    else
                    {
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                        surface.unlockCanvasAndPost(canvas);

                        if(null != mImage)
                        {
                            mImage.runState = 3;
                        }
                    }
                }
            }
        }

        // The decoded bitmap is recycled on every path once drawing is done.
        if(null != bitmap)
        {
            bitmap.recycle();
            bitmap = null;
        }

        if(ret != 0)
        {
            if(null != mImage)
            {
                mImage.runState = 4;
            }
        }

        MTLog.i(TAG,"updateImageToTexture end");

        return ret;
    }

    @Override
    public int onHandleMessage(Message msg) {
        int ret = msg.what;
        MTLog.i(TAG,"onHandleMessage unkown, msg.what:" + msg.what);

        return 0;
    }
}
