/*
 * Plays a frame animation by decoding a numbered series of png files, one per draw. init checks
 * the range, runs the parent init and loads the first frame. Each onDrawSurface draws through the
 * parent and then hands it the next frame, with mAnimationTimer as the shared cursor.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nativecore.utils.LogDebug;

/**
 * BitmapBaseSurface的子类,提供一个动画功能.<br>
 * 在本类中,动画是指依次播放特定路径下的png图片.
 */
public class AnimationBaseSurface extends BitmapBaseSurface
{

    private static final String TAG = "BaseRender.AnimationBaseSurface";

    /**
     * 图片资源路径, 要求形如"path/image"; 即使用BitmapFactory.decodeFile(path + index + ".png")方法可以返回index图片
     */
    private String mAnimationUrl;
    /** 开始播放的图片index */
    private int mAnimationFirst;
    /** 播放结束的图片indx */
    private int mAnimationDuration;
    /** onDrawSurface()到达了第几次,初始为0;图片index = mAnimationFirst + mAnimationTimer. */
    private int mAnimationTimer;

    /**
     * @param animationUrl 图片资源路径, 要求形如"path/image"; 即使用BitmapFactory.decodeFile(path + index +
     *            ".png")方法可以返回index图片
     * @param animationFirst 开始播放的图片index
     * @param animationDuration 播放结束的图片indx
     * @return 0 : 成功 ; -1 : 失败
     */
    public int init(String animationUrl, int animationFirst, int animationDuration)
    {

        // A null path or a reversed range is rejected; equal bounds are allowed and give a
        // single-frame animation.
        if (animationUrl == null || animationFirst > animationDuration)
        {
            LogDebug.e(TAG, "init() error! animationUrl = " + animationUrl + ", animationFirst = "
                    + animationFirst + ", animationDuration = " + animationDuration);
            return -1;
        }

        if (super.init() < 0)
            return -1;

        mAnimationUrl = animationUrl;
        mAnimationFirst = animationFirst;
        mAnimationDuration = animationDuration;

        // Resetting the cursor makes a repeated init restart from mAnimationFirst.
        mAnimationTimer = 0;
        Bitmap bitmap = getNextBitmap();
        if (bitmap != null)
            setBitmap(bitmap, true);

        return 0;
    }

    /** 释放资源, 必须在工作线程中调用, 否则直接返回 */
    @Override
    public void release()
    {

        if (getWorkThread() != Thread.currentThread())
        {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        mAnimationUrl = null;
        super.release();
    }

    /**
     * 绘制当前图片后, 加载下一张图片.
     */
    @Override
    protected int onDrawSurface()
    {

        int result = super.onDrawSurface();

        // The next frame is decoded after drawing, so it shows on the following draw; past the
        // last index no bitmap is set and the last frame stays.
        Bitmap bitmap = getNextBitmap();
        if (bitmap != null)
            setBitmap(bitmap, true);

        return result;
    }

    /** 获取下一合法图片 */
    private Bitmap getNextBitmap()
    {

        Bitmap bitmap = null;

        // Example: first 3, duration 5 decodes path3.png, path4.png and path5.png on successive
        // calls, then returns null without advancing.
        if ((mAnimationFirst + mAnimationTimer) <= mAnimationDuration)
        {
            bitmap = BitmapFactory.decodeFile(mAnimationUrl + (mAnimationFirst + mAnimationTimer)
                    + ".png");
            // The cursor advances even when decoding fails, so a missing file is skipped.
            mAnimationTimer++;
        }

        return bitmap;
    }

}
