/*
 * Decides which face-effect folder the render listener shows, arbitrating between a gift playback,
 * a lazily created penalty and a pending version the caller wants shown by default. A playing gift
 * takes priority, then a ready penalty, then the pending version. When a gift ends or a penalty
 * clears, the code falls back down that order through retryPending or onCleared. applyVer and
 * applyFaceU turn a version into a path under the face-effect root and pass it to the listener
 * only if it exists on disk. Gift readiness reaches this class only after bindGiftCallback has
 * been called.
 */
package com.bralefen.faceu;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;

import java.io.File;

public class FaceuController {

	private FaceUPenalty penalty;
	private FaceuListener listener;
	private boolean released = false;

	/**
	 * Releases the penalty first, which detaches its listener, and then the gift, so neither calls
	 * back into this controller afterwards.
	 */
	public void release() {
		released = true;
		if (penalty != null) {
			penalty.release();
		}
		listener = null;
		gift.release();
	}

	public void playGift(GiftEffectModel model, EffectAnimCallback animCallback, AnimCaptureCallback captureCallback, int count) {
		this.gift.playGift(model, animCallback, captureCallback, count);
	}

	public void startPenalty(GiftEffectModel model, int timeout) {
		ensurePenalty();
		this.penalty.startPenalty(model, timeout);
	}

	public void cancelPenalty() {
		// Creates the penalty if needed so reset always has a target. Because the listener is
		// attached by then, reset's onCleared reapplies the pending version unless a gift is
		// playing.
		ensurePenalty();
		penalty.reset();
	}

	/**
	 * Marks the gift stopped at once. The failure report and the fallback to penalty or pending
	 * version happen later on the UI thread.
	 */
	public void stopGift() {
		gift.stopPlaying();
		JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
			@Override
			public void onComplete(Object param) {
				gift.notifyFailed();
				retryPending();
			}
		});
	}

	/**
	 * Does nothing unless the gift is still playing. Otherwise it finishes the gift as a success
	 * and then falls back.
	 */
	public void resumeGift() {
		if (!gift.isPlaying()) {
			return;
		}
		JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
			@Override
			public void onComplete(Object param) {
				gift.notifyDone();
				retryPending();
			}
		});
	}

	public boolean isPlaying() {
		return gift.isPlaying();
	}

	private String pendingVer = "";

	/**
	 * Always stores the version, but shows it now only when neither a gift nor a ready penalty
	 * owns the display. Otherwise it is shown later by retryPending or onCleared.
	 */
	public void setPendingVer(String vf) {
		this.pendingVer = vf;
		if (gift.isPlaying() || (penalty != null && penalty.isReady())) {
			return;
		}
		applyVer(pendingVer);
	}

	public void clearPending() {
		pendingVer = "";
		if (gift.isPlaying() || (penalty != null && penalty.isReady())) {
			return;
		}
		applyVer(null);
	}

	/**
	 * Mirrors fromRandomGiftOnly from the last gift that became ready; applyVer sets it back to
	 * false.
	 */
	private boolean renderFlag = false;
	private String currentPath = null;

	/**
	 * When the last content came from a gift, this finishes that gift instead of redrawing it.
	 * Otherwise it redraws the current path.
	 */
	public void reapplyCurrent() {
		if (currentPath != null) {
			if (renderFlag) {
				resumeGift();
			} else {
				applyFaceU(currentPath, null, 0);
			}
		}
	}

	public FaceuController(FaceuListener listener) {
		this.listener = listener;
	}

	/**
	 * Not a pure query: while a gift is playing, each call counts one completion toward the gift's
	 * required count.
	 */
	public boolean canPlay() {
		return gift.isActive();
	}

	private FaceuGift gift = new FaceuGift();

	public void bindGiftCallback() {
		gift.setHandleListener(new FaceuGift.FaceUGiftHandleListener() {
			@Override
			public void onGiftReady(GiftEffectModel model, boolean fromRandomGiftOnly, int reqCount) {
				renderFlag = fromRandomGiftOnly;
				if (model == null) {
					return;
				}

				// A tuya gift is drawn from its render info with a null path and a count of 1, and
				// currentPath is left unchanged.
				if (model.tuyaRenderInfo != null) {
					if (listener != null) {
						listener.setFaceU(null, new RenderGiftInfo(model), renderFlag, 1);
					}
					return;
				}

				String ver = model.ver;
				if (!TextUtils.isEmpty(ver)) {
					FaceuController.this.currentPath = FileUtils.getFaceuRootPath() + ver;
					applyFaceU(FaceuController.this.currentPath, model, reqCount);
				} else {
					resetRender();
					currentPath = null;
				}
			}

			@Override
			public void onGiftFinished() {
				retryPending();
			}
		});
	}

	private void ensurePenalty() {
		if (penalty == null) {
			penalty = new FaceUPenalty();
			penalty.setHandleListener(new FaceUPenalty.FaceUHandleListener() {
				@Override
				public void onReady(GiftEffectModel giftEffectModel, boolean fromCache, boolean fromRandomGiftOnly) {
					// While a gift plays, a ready penalty is not shown; when the gift finishes,
					// retryPending calls reapplyPending to resolve it again.
					if (gift.isPlaying()) {
						return;
					}
					// 惩罚成功替换faceu
					applyVer(giftEffectModel.ver);
				}

				@Override
				public void onCleared() {
					if (gift.isPlaying()) {
						return;
					}
					applyVer(pendingVer);
				}
			});
		}
	}

	private void applyVer(String ver) {
		renderFlag = false;
		if (!TextUtils.isEmpty(ver)) {
			currentPath = FileUtils.getFaceuRootPath() + ver;
			applyFaceU(currentPath, null, 0);
		} else {
			resetRender();
			currentPath = null;
		}
	}

	/**
	 * The penalty comes first. reapplyPending returns true whenever a penalty model is stored, and
	 * the pending version is then left to the penalty's onReady or onCleared.
	 */
	private void retryPending() {
		if (penalty != null && penalty.reapplyPending()) {
			return;
		}
		if (!TextUtils.isEmpty(pendingVer)) {
			try {
				applyVer(pendingVer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void applyFaceU(final String path, GiftEffectModel model, int count) {
		// A missing folder is only logged. The render is not reset, so whatever was shown before
		// stays on screen.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			LogManager.getInstance().log("FaceUController", "setFaceU", 236, "event", "path:" + path);
			return;
		}
		if (listener != null) {
			listener.setFaceU(path, new RenderGiftInfo(model), renderFlag, count);
		} else {
			LogManager.getInstance().log("FaceUController", "setFaceU", 244, "event", "mRender == null");
		}
	}

	private void resetRender() {
		if (listener != null) {
			listener.resetFaceU(false);
		} else {
			LogManager.getInstance().log("FaceUController", "resetFaceU", 256, "event", "mRender == null");
		}
	}
}
