/*
 * Loads a set of images from file paths into bitmap-backed source surfaces and starts short
 * animated renders that draw one of them onto a target surface. init decodes every path up front
 * and fails as a whole if any decode fails. showFloatHeart then attaches a FloatHeartBaseRender to
 * the target and records it in a list that setVisibleOnTarget, releaseBaseRender and release all
 * work on. Each render grows its image during the first phase, then holds full size while its
 * percentage counts down during the second phase. Throughout, it drifts sideways at random, and it
 * calls the listener once both phases end. showFloatHeart, setVisibleOnTarget and release only act
 * on the thread returned by getWorkThread().
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.Random;

public class FloatHeartSourcesManager extends SourceBaseSurfacesManager {
	private static final String TAG = "BaseRender.FloatHeartTexturesManager";
	/**
	 * Renders created by showFloatHeart and not yet released; release drains it and
	 * setVisibleOnTarget walks it.
	 */
	private ArrayList<BaseRender> mBaseRenderQueue = new ArrayList<>();
	private FloatHeartBaseRenderListener mListener;
	private Bitmap[] mBitmaps;
	/**
	 * Both durations count draw calls, since each onDrawTargetSurface advances a render's timer by
	 * exactly one.
	 */
	private int mState1Duration;
	private int mState2Duration;

	public interface FloatHeartBaseRenderListener {
		public void onFinishShowingFloatHeart(BaseRender baseRender);
	}

	/**
	 * Returns 0 on success, or -1 when urls are null or empty, the listener is null, the base init
	 * fails or any image fails to decode; on a decode failure release() recycles the bitmaps
	 * decoded so far.
	 */
	public int init(String[] imageUrls, int state1Duration, int state2Duration, FloatHeartBaseRenderListener listener) {
		if (imageUrls == null || imageUrls.length <= 0 || listener == null) {
			LogDebug.e(TAG, "init() error! (imageUrls == null || imageUrls.length <= 0 || listener == null)");
			return -1;
		}

		if (super.init() < 0) {
			return -1;
		}

		// Index i of both arrays refers to the same image, and that index is what showFloatHeart
		// takes.
		mSourceBaseSurfaces = new SourceBaseSurface[imageUrls.length];
		mBitmaps = new Bitmap[imageUrls.length];
		for (int i = 0; i < imageUrls.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeFile(imageUrls[i]);
			if (bitmap == null) {
				LogDebug.e(TAG, "init() error! (BitmapFactory.decodeFile() == null)");
				release();
				return -1;
			}

			BitmapBaseSurface baseSurface = new BitmapBaseSurface();
			baseSurface.init(bitmap, false);

			mBitmaps[i] = bitmap;
			mSourceBaseSurfaces[i] = baseSurface;
		}

		// Stored only after every image has loaded, so a failed init never records them.
		mState1Duration = state1Duration;
		mState2Duration = state2Duration;
		mListener = listener;
		return 0;
	}

	public void release() {
		// Off the work thread nothing is freed; renders go first, then bitmaps are recycled, then
		// the base release runs.
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}

		while (!mBaseRenderQueue.isEmpty()) {
			BaseRender baseRender = mBaseRenderQueue.remove(0);
			if (baseRender != null) {
				releaseBaseRender(baseRender);
			}
		}
		
		if (mBitmaps != null) {
			for (int i = 0; i < mBitmaps.length; i++) {
				if (mBitmaps[i] != null) {
					mBitmaps[i].recycle();
					mBitmaps[i] = null;
				}
			}
			mBitmaps = null;
		}
		mListener = null;
		super.release();
	}

	public BaseRender showFloatHeart(int index, BaseSurface targetSurface, int viewX, int viewY, int viewWidth, int viewHeight, int heartWidth, int heartHeight) {
		// Returns null when off the work thread, before init, for an out-of-range index, a null or
		// foreign-thread target, a heart larger than the view, or a target without a target
		// interface.
		if (getWorkThread() != Thread.currentThread() || mSourceBaseSurfaces == null) {
			LogDebug.e(TAG, "showFloatHeart() error! (getWorkThread() != Thread.currentThread() || mSourceBaseSurfaces == null)");
			return null;
		}

		if (index < 0 || index >= mSourceBaseSurfaces.length) {
			LogDebug.e(TAG, "showFloatHeart() error! index = " + index + ", mSourceBaseSurfaces.length = " + mSourceBaseSurfaces.length);
			return null;
		}

		if (targetSurface == null || targetSurface.getWorkThread() != getWorkThread()) {
			LogDebug.e(TAG, "showFloatHeart() error! (targetSurface == null || targetSurface.getWorkThread() != getWorkThread())");
			return null;
		}
		
		// The heart must fit inside the view: with viewWidth 400 a heartWidth of 401 is rejected.
		if (heartWidth > viewWidth || heartHeight > viewHeight) {
			LogDebug.e(TAG, "showFloatHeart() error! viewWidth = " + viewWidth + ", viewHeight = " + viewHeight + ", maxFloatHeartWidth = " + heartWidth + ", maxFloatHeartHeight = " + heartHeight);
			return null;
		}

		SourceBaseSurface baseSurface = mSourceBaseSurfaces[index];
		BaseSurface.TargetBaseSurfaceInterface targetInterface = targetSurface.getTargetBaseSurfaceInterface();
		if (targetInterface == null) {
			LogDebug.e(TAG, "showFloatHeart() error! (targetInterface == null)");
			return null;
		}

		// The render draws only the chosen source; a null result is returned as is and is not
		// tracked.
		BaseRender baseRender = targetInterface.addSourceRender(null, new SourceBaseSurface[] {baseSurface}, new FloatHeartBaseRender(viewX, viewY, viewWidth, viewHeight, heartWidth, heartHeight), true);
		if (baseRender != null) {
			mBaseRenderQueue.add(baseRender);
		}
		
		return baseRender;
	}
	
	// 设置可见
	public int setVisibleOnTarget(BaseSurface targetSurface, boolean visibleOnTarget) {
		// Only tracked renders drawing to targetSurface change; returns -1 off the work thread,
		// otherwise 0 even when none match.
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setVisible() error! (getWorkThread() != Thread.currentThread())");
			return -1;
		}
		
		//遍历设置所有相关FloatHeartRender的可见性
		for (BaseRender baseRender : mBaseRenderQueue) {
			if (baseRender != null && baseRender.isTargetSurface(targetSurface)) {
				baseRender.setVisible(visibleOnTarget);
			}
		}
		
		return 0;
	}

	public void releaseBaseRender(BaseRender baseRender) {
		// Removing before release keeps setVisibleOnTarget and release from touching a released
		// render; a render not in the list is still released.
		if (baseRender != null) {
			mBaseRenderQueue.remove(baseRender);
			baseRender.release();
		}
	}

	/**
	 * Reads the manager's durations and listener at draw time, so every heart shares them.
	 */
	private class FloatHeartBaseRender extends BaseFilterBaseRender {
		Random mRandom = new Random();
    	private int mFloatHeartX;
        private int mViewX;
        private int mViewY;
        private int mViewWidth;
		private int mViewHeight;
        private int mMaxFloatHeartWidth;
        private int mMaxFloatHeartHeight;
        private int mTimer;
        
        int mRandSpeed;

		FloatHeartBaseRender(int viewX, int viewY, int viewWidth, int viewHeight, int maxFloatHeartWidth, int maxFloatHeartHeight) {
			super(148);
			mViewX = viewX;
			mViewY = viewY;
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
            mMaxFloatHeartWidth = maxFloatHeartWidth;
            mMaxFloatHeartHeight = maxFloatHeartHeight;
            // mFloatHeartX is the heart's horizontal centre and starts at the middle of the view.
            mFloatHeartX = viewX + viewWidth / 2;
		}
		
		@Override
		protected void onDrawTargetSurface() {
			// Y moves linearly across the view height minus the heart height over both phases:
			// state1 10, state2 20, viewY 0, viewHeight 500, heartHeight 50 gives at timer 5 a Y
			// of 450*5/30 = 75.
			int floatHeartY = mViewY + (mViewHeight - mMaxFloatHeartHeight) * mTimer / (mState1Duration + mState2Duration);
			if (mTimer < mState1Duration) {
				// Phase one scales the heart from zero and keeps it centred: heartWidth 40 at
				// timer 5 of 10 gives width 20 and x = centre - 10.
				setViewport(DisplayMode.FULL, mFloatHeartX - mMaxFloatHeartWidth * mTimer / mState1Duration / 2, floatHeartY, mMaxFloatHeartWidth * mTimer / mState1Duration, mMaxFloatHeartHeight * mTimer / mState1Duration);
			} else if (mTimer < mState1Duration + mState2Duration) {
				setViewport(DisplayMode.FULL, mFloatHeartX - mMaxFloatHeartWidth / 2, floatHeartY, mMaxFloatHeartWidth, mMaxFloatHeartHeight);
				// Percentage falls from 100 to near 0 across phase two: at timer 20 with durations
				// 10 and 20 it is (30-20)*100/20 = 50.
				setPercentage((mState1Duration + mState2Duration - mTimer) * 100 / mState2Duration);
			} else {
				// After both phases nothing is drawn and the timer stops, so the listener below
				// fires only once.
				return;
			}
            
            super.onDrawTargetSurface();
            
            int speedRange = 0;
            
            // 随机化浮动/左右摆动效果
            if (mTimer == 0 || mTimer == mState1Duration || mTimer == mState1Duration + mState2Duration / 2) {
                
                // A new sideways speed is picked at the start, at the phase switch and halfway
                // through phase two; range is the number of frames until the next pick.
                int range = mTimer == 0 ? mState1Duration : mState2Duration / 2;
				// With viewX 0, viewWidth 400, heartWidth 40, centre 200 and range 10, speed =
				// (20-200)/10 = -18, clamped to -10, and speedRange = (380-200)/10 = 18, clamped
				// to 10.
				int speed = (mViewX + mMaxFloatHeartWidth / 2 - mFloatHeartX) / range;
				if (speed < -10) {
					speed = -10;
				}
				speedRange = (mViewX + mViewWidth - mMaxFloatHeartWidth / 2 - mFloatHeartX) / range;
				if (speedRange > 10) {
					speedRange = 10;
				}
				// The example gives speedRange 20 and a random speed in -10..9; a speedRange of 0
				// or less stops the drift.
				speedRange -= speed;
                
                // 随机左右方向和速度
                mRandSpeed = speedRange > 0 ? mRandom.nextInt(speedRange) - speedRange / 2 : 0;
            }

            mFloatHeartX += mRandSpeed;
            
            // Keeps the centre within half a heart width of both view edges.
            if (mFloatHeartX + mMaxFloatHeartWidth / 2 >= mViewX + mViewWidth) {
                mFloatHeartX = mViewX + mViewWidth - mMaxFloatHeartWidth / 2;
            }
            if (mFloatHeartX - mMaxFloatHeartWidth / 2 < mViewX) {
                mFloatHeartX = mViewX + mMaxFloatHeartWidth / 2;
            }
            
			mTimer++;
			// The listener receives this render so the caller can hand it to releaseBaseRender.
			if (mTimer >= mState1Duration + mState2Duration) {
				if (mListener != null) {
					mListener.onFinishShowingFloatHeart(this);
				}
			}
		}
	}
}
