/*
 * Tracks the guard gift currently held in a live room and keeps three displays in step with it:
 * the guard animation view, the sofa avatar beside the audience list, and the audience list
 * itself. Guard gifts arrive as pushed online messages through updateGuard, or as offline data
 * fetched by requestGuardInfo. Each accepted gift becomes guardGift, and its animation frames are
 * loaded from a per-version cache directory, from a downloaded zip, or from the gift icon as a
 * one-frame fallback. Every load result is posted to a shared main-thread Handler before it
 * reaches the listener or the views. GuardSofaHelper holds the sofa state (guard, previous guard,
 * rank creator and their hidden flags), and GuardSofaFilter reads that state to keep whoever sits
 * on the sofa out of the adapter's list. Callers bind views and set the listener and current uid
 * before feeding messages, and call destroy at the end to stop further view work.
 */
package com.bralefen.guard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGuard;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.detail.Comment.ListComparator;
import com.bralefen.detail.gift.GiftListManager;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.guard.callbacks.GuardListener;
import com.bralefen.guard.dialog.GuardOccupyDialog;
import com.bralefen.guard.view.GuardAnimView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.AudienceParameterInjector;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.recyclerview.UserListFilter;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayViewStatusCallback;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GuardManager {
	/**
	 * 1000 / 6 is integer division, so each frame lasts 166 ms, about six frames a second; both
	 * the cached frames and the one-frame icon fallback use it.
	 */
	private static final int FRAME_DURATION = 1000 / 6;
	/**
	 * Cached frames are expected to be named 0.png, 1.png and so on inside the version directory.
	 */
	private static final String IMAGE_SUFFIX = ".png";

	/**
	 * Shared main thread handler
	 */
	final static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	public final static String TAG = "GuardManager";
	/**
	 * The room owner uid; requestGuardInfo takes a copy of it so that responses for a room the
	 * user has since left can be dropped.
	 */
	public void setCurrentUid(String currentUid) {
		this.currentUid = currentUid;
	}
	/**
	 * Volatile because network callbacks compare it against their copy off the calling thread;
	 * reset sets it to an empty string.
	 */
	volatile String currentUid;

    /**
     * Gift of the guard currently held; updateGuard compares new gifts against its addGuardTime,
     * and reset and clearGuard set it to null.
     */
    public ChatGift guardGift = null;
	/**
	 * Nulled by destroy, so every use checks it first; without it, updateGuard schedules a timed
	 * expiry notice instead of playing the animation.
	 */
	GuardAnimView animView;
	Activity activity = null;
	private GuardListener listener;
	/**
	 * Set only by destroy; DelayShow and updateVisibility check it so they stop touching the sofa
	 * view after teardown.
	 */
	private boolean destroyed = false;
    /**
     * Posted by updateGuard for the end of the guard time when there is no anim view. It reads
     * guardGift when it runs, not when it is posted, so a newer gift replacing the old one is the
     * one reported.
     */
    private Runnable anchorOverRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null && guardGift != null) {
                listener.onGuardExpired(ChatGuard.createGuardGiftBean(guardGift, StringUtils.getString(R.string.guard_anchor_over)));
            }
        }
    };
	/**
	 * Nulled by destroy, hence the null checks around dialog calls.
	 */
	private GuardianDialogManager dialogManager;
	@NonNull
	private final GuardSofaHelper sofaHelper;
	/**
	 * Created on the first getUserListFilter call; until then refreshSofaView cannot update the
	 * list and only changes the sofa views.
	 */
	private GuardSofaFilter sofaFilter;
    private DelayShow delayShow = new DelayShow();


	/**
	 * Re-evaluates sofa visibility unless the manager has been destroyed; runDelayShow runs it
	 * directly on the caller's thread.
	 */
	class DelayShow implements Runnable {
		private DelayShow() {
		}

		@Override
		public void run() {
			if (destroyed) {
				return;
			}
			sofaHelper.updateVisibility();
		}
	}

	/**
	 * The manager registers itself with the anim view so the view can call back into it;
	 * allowOccupy decides whether occupy dialogs show their button.
	 */
	public GuardManager(Activity activity, GuardAnimView animView, boolean allowOccupy) {
        this.activity = activity;
        this.animView = animView;
        if (this.animView != null) {
            this.animView.setGuardManager(this);
        }
		dialogManager = new GuardianDialogManager(activity);
		sofaHelper = new GuardSofaHelper(allowOccupy);
	}

	/**
	 * sofaHelper is final and assigned in the constructor, so the null check never fails here.
	 */
	public void setLiveStateListener(LiveStateListener liveStateListener) {
		if (sofaHelper != null) {
			sofaHelper.setLiveStateListener(liveStateListener);
		}
	}

	public void bindSofaViews(View sofaView, GoldBorderRoundedView sofaBorder) {
		sofaHelper.bindViews(sofaView, sofaBorder);
	}

	public void bindPlayViewCallback(PlayViewStatusCallback callback) {
		if (animView != null) {
			animView.setPlayViewStatusCallback(callback);
		}
	}

	/**
	 * Full clearing for leaving a room: it also forgets the room uid, resets every sofa creator
	 * and drops the filter's list reference, which clearGuard keeps.
	 */
	public void reset() {
		if (animView != null) {
			animView.hideAnim();
		}

		guardGift = null;
		currentUid = "";
		if (dialogManager != null) {
			dialogManager.dismiss();
		}
		sofaHelper.reset();
		if (sofaFilter != null) {
			sofaFilter.clearList();
		}

		AudienceParameterInjector.setGuardId("");
	}

	/**
	 * Drops only the guard: the room uid, rank creator and filter list survive, and clearCreators
	 * lets the list take the guard back before the creators are nulled.
	 */
	public void clearGuard() {
		if (animView != null) {
			animView.hideAnim();
		}

		guardGift = null;
		if (dialogManager != null) {
			dialogManager.dismiss();
		}
		sofaHelper.clearCreators();

		AudienceParameterInjector.setGuardId("");
	}

	/**
	 * The destroyed flag is set before anything else so that a delayed sofa update that is already
	 * queued becomes a no-op. Only anchorOverRunnable is removed from the shared handler; results
	 * of pending loads may still arrive later.
	 */
	public void destroy() {
		destroyed = true;
		MAIN_HANDLER.removeCallbacks(anchorOverRunnable);
		// The left-time helper is a process-wide singleton, so releasing it here affects every
		// user of that instance.
		GuardLeftTimeHelper.getInstance().release();
		if (animView != null) {
			animView.release();
			animView = null;
		}
		listener = null;
		if (dialogManager != null) {
			dialogManager.release();
			dialogManager = null;
		}
		activity = null;

		sofaHelper.release();

		AudienceParameterInjector.setGuardId("");
	}

	public GuardAnimView getAnimView() {
		return animView;
	}

	/**
	 * The filter keeps the adapter from the first call; later calls return the same filter even if
	 * they pass a different adapter.
	 */
	public UserListFilter getUserListFilter(RecyclerView.Adapter<?> adapter) {
		if (sofaFilter == null) {
			sofaFilter = new GuardSofaFilter(adapter);
		}
		return sofaFilter;
	}

    /**
     * A request for VISIBLE is ignored while the anim view holds no guard; GONE and INVISIBLE are
     * always applied.
     */
    public void setAnimVisibility(int visible) {
		if (animView == null) {
			return;
		}

        if (visible == View.VISIBLE && !animView.hasGuard()) {
            return;
        }
        animView.setVisibility(visible);
    }

	public void runDelayShow() {
		delayShow.run();
	}

    /**
	 * Re-applies the current guard gift for the given room owner
	 *
	 */
	public void updateGuardGift(final String currentUid) {
		// Re-runs updateGuard with the stored gift as an offline message and with the sofa refresh
		// skipped. If guardGift is null, isGuardGift rejects it. Otherwise the gift passes the
		// older-gift check because it is the same object, shouldReplace returns false because its
		// addGuardTime is not greater than its own, and the frames and left time are simply
		// applied again.
		updateGuard(guardGift, currentUid, false, true);
	}

	/**
	 * Updates the guard (sofa, animation, left time) from a guard gift message
	 *
	 */
	public void updateGuard(final ChatGift clickGift, final String currentUid, boolean onlineMessage, boolean delayShowGift) {
		// isGuardGift requires sender, receiver, gift bean, a guard property with a usable
		// preview, and takes the property from relativeInfo for online messages or from property
		// for offline ones.
		if (!isGuardGift(clickGift, onlineMessage)) {
			return;
		}

		// Only gifts whose receiver is the room owner passed in are handled; gifts for other hosts
		// are dropped.
		if (!(TextUtils.equals(currentUid, clickGift.mReceiver.getUid()))) {
			return;
		}

		// record the current check guard user ID
		if (clickGift.mAuthorBean != null) {
			// Set as soon as the gift is known to target this room, even if it is discarded below
			// as expired or older.
			AudienceParameterInjector.setGuardId(clickGift.mAuthorBean.getUid());
		}

		if (onlineMessage) {
			// The message time becomes the guard start, in seconds, the unit of guard_life;
			// localAddTime is in device milliseconds and anchors the left-time count.
			clickGift.mGiftBean.addGuardTime = clickGift.time;
			clickGift.mGiftBean.localAddTime = System.currentTimeMillis();
			// Copying relativeInfo.property into property lets isExpired, loadGif and the timer
			// below read the same field for both message kinds.
			clickGift.mGiftBean.property = clickGift.mGiftBean.relativeInfo.property;
		} else {
			// offline message: discard if it has expired
			boolean expired = isExpired(clickGift);

			// Expired means time minus addGuardTime is at least guard_life; for example, with
			// guard_life 3600, addGuardTime 1000 and time 4700, the gap is 3700, so the gift is
			// dropped. localAddTime is stamped even on dropped gifts.
			clickGift.mGiftBean.localAddTime = System.currentTimeMillis();

			if (expired) {
				return;
			}
		}

		// discard another gift whose add guard time is not newer than the current guard
		if (guardGift != null && clickGift != guardGift && clickGift.mGiftBean.addGuardTime <= guardGift.mGiftBean.addGuardTime) {
			return;
		}

		// a newer guard replaces the current one: show the occupy dialog
		if (shouldReplace(guardGift, clickGift)) {
			if (listener != null) {
			    // This refreshes a dialog that is already open (refresh, not show) with the
			    // non-tapping config, so the guard is shown as it currently is.
			    showOccupyDialog(clickGift, sofaHelper.buildDisplayConfig(false));

                if (guardGift == null) {
                    return;
                }
				ChatGuard chatGuard;
				 // The same sender renewing the guard gets the plain guard notice, while a
				 // different sender gets a replace comment naming both gifts; either is sent to
				 // the listener only for online messages.
				 if (guardGift.mAuthorBean.uid.equals(clickGift.mAuthorBean.uid)) {
                     chatGuard = ChatGuard.createGuardGiftBean(clickGift, StringUtils.getString(R.string.guard_anchor));
                 } else {
				     chatGuard = ChatGuard.createGuardReplaceComment(guardGift, clickGift);
                 }
                 if (onlineMessage) {
                     listener.onGuardUpdated(chatGuard);
                 }
			}
			// hide the current guard animation
			if (animView != null) {
				// The old animation is hidden now, because the new frames arrive asynchronously.
				animView.hideAnim();
			}
		} else {
			// prompt the anchor to open the guard
			if (listener != null) {
				// Reached for the first guard in a room, or when the current guard has expired and
				// so is not replaced; offline messages produce no chat notice.
				if (onlineMessage) {
					ChatGuard chatGuard = ChatGuard.createGuardGiftBean(clickGift, StringUtils.getString(R.string.guard_anchor));
					listener.onGuardReceived(chatGuard);
				}
			}
		}

		// Assigned before the frames load, so comparisons, the left-time helper and the expiry
		// runnable use the new gift even if loading fails.
		guardGift = clickGift;
		// load dynamic gift information
		loadGif(clickGift.mGiftBean, onlineMessage, new LoadGifListener() {
			public static final int REQUEST_CODE = 10086;

			@Override
			public void onLoadFailed(final GiftBean bean) {
			}

			@Override
			public void onLoaded(final GiftBean bean, AnimationDrawable animaDrawable) {
				// without an anim view, schedule the guard over notice at the end of the guard time
				if (animView == null) {
					// Guard seconds left, minus the seconds already gone at message time, in ms,
					// minus device time since receipt. Example: guard_life 3600, time 5000 and
					// addGuardTime 4000 give (3600 − 1000) × 1000 = 2,600,000 ms; 5,000 ms after
					// receipt the delay is 2,595,000 ms. A negative delay makes the notice run at
					// once.
					long leftGuardTime = (clickGift.mGiftBean.property.property_android.guard_life
							- (clickGift.time - clickGift.mGiftBean.addGuardTime)) * 1000L
							- (System.currentTimeMillis() - clickGift.mGiftBean.localAddTime);
					// Removing first keeps at most one pending expiry notice.
					MAIN_HANDLER.removeCallbacks(anchorOverRunnable);
					MAIN_HANDLER.postDelayed(anchorOverRunnable, leftGuardTime);
					return;
				}

				animView.setData(clickGift, animaDrawable);
                listener.onShown();
			}
		});

		// The left-time helper counts down from the same gift the sofa and animation use.
		GuardLeftTimeHelper.getInstance().setGift(guardGift);

		// updateGuardGift passes true to skip the sofa refresh, while requestGuardInfo and pushed
		// messages refresh it here.
		if (!delayShowGift) {
			sofaHelper.refreshSofaView(guardGift, false, true, onlineMessage);
		}
	}
	
	private boolean shouldReplace(ChatGift guard, ChatGift newGuard) {
		if (guard == null || newGuard == null) {
			return false;
		}
		// A new guard must start strictly later; an equal start never replaces.
		if (newGuard.mGiftBean.addGuardTime <= guard.mGiftBean.addGuardTime) {
			return false;
		}
		boolean guardExpired = isExpired(guard);
		boolean newGuardExpired = isExpired(newGuard);

		if (guardExpired || newGuardExpired) {
			return false;
		}

		return true;
	}

	/**
	 * A null gift counts as expired. The check uses the server times carried in the message, not
	 * the device clock, and needs property already filled in, which updateGuard does first for
	 * online gifts.
	 */
	private boolean isExpired(ChatGift gift) {
		return gift == null || gift.time - (gift.mGiftBean.addGuardTime) >= gift.mGiftBean.property.property_android.guard_life ;
	}

	private boolean isGuardGift(ChatGift gift, boolean onlineMessage) {
		if (gift == null || gift.mAuthorBean == null || gift.mReceiver == null || gift.mGiftBean == null) {
			return false;
		}
		
		GiftPropertyAndroid property_android = null;
		// online message
		if (onlineMessage) {
			if (gift.mGiftBean.relativeInfo == null
					|| gift.mGiftBean.relativeInfo.property == null 
					|| gift.mGiftBean.relativeInfo.property.property_android == null) {
				return false;
			} 
			property_android = gift.mGiftBean.relativeInfo.property.property_android;
		} else {
			if (gift.mGiftBean.property == null || gift.mGiftBean.property.property_android == null) {
				return false;
			}
			property_android = gift.mGiftBean.property.property_android;
		}
		
		// A guard gift also needs a preview with a version and an http or https url, because both
		// the download and the cache directory depend on them.
		return property_android.isGuard() && hasGuardPreview(property_android);
	}

    /**
     * Sends the same expired notice that anchorOverRunnable sends, but for a gift chosen by the
     * caller.
     */
    public void notifyGuardOver(ChatGift giftModel) {
		if (listener != null) {
			listener.onGuardExpired(ChatGuard.createGuardGiftBean(giftModel, StringUtils.getString(R.string.guard_anchor_over)));
		}
	}

	public void hideDialog() {
		if (dialogManager != null) {
			dialogManager.dismissDialogs();
		}
	}

	/**
	 * Opens the dialog with an explicit listener, whereas the overload below only refreshes
	 * whatever dialog the manager already shows.
	 */
	public void showOccupyDialog(ChatGift giftModel, @NonNull GuardListener guardListener, @NonNull GuardOccupyDialog.DisplayConfig config) {
		if (dialogManager != null) {
			dialogManager.show(giftModel, guardListener, config);
		}
	}

	public void showOccupyDialog(ChatGift giftModel, @NonNull GuardOccupyDialog.DisplayConfig config) {
		if (dialogManager != null) {
			dialogManager.refresh(giftModel, config);
		}
	}

	public void updateAudiences(ChatAudiences audiences) {
		if (audiences == null) {
			return;
		}
		sofaHelper.onAudiencesUpdate(audiences);
	}

	/**
	 * A ChatAudiences event is a full snapshot of the audience and goes to onAudiencesUpdate; any
	 * other join or quit event is handled by event code.
	 */
	public void onJoinQuit(IJoinQuit joinQuit, int eventCode) {
		if (joinQuit instanceof ChatAudiences) {
			updateAudiences((ChatAudiences) joinQuit);
			return;
		}
		sofaHelper.onJoinQuitEvent(joinQuit, eventCode);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the sofa's layout space while hidden.
	 */
	public void setSofaVisible(boolean visible) {
		if (sofaHelper != null && sofaHelper.sofaView != null) {
			sofaHelper.sofaView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private boolean hasGuardPreview(GiftPropertyAndroid property) {
		if (property == null || property.guard_preview == null) {
			return false;
		}
		
		return !TextUtils.isEmpty(property.guard_preview.url) 
				&& !TextUtils.isEmpty(property.guard_preview.ver) 
				&& isUrl(property.guard_preview.url);
	}
	
	/**
	 * load dynamic gifts
	 *
	 */
	private void loadGif(final GiftBean bean, boolean onlineMessage, final LoadGifListener listener) {
		// Chooses the same property source as isGuardGift. A non-empty version directory is
		// decoded on a new thread; otherwise the zip is downloaded, unzipped into that directory
		// and decoded; if that fails, the gift icon is used as a single frame.
		final GiftPropertyAndroid property = (onlineMessage ? bean.relativeInfo.property 
				: bean.property).property_android;
		// Decoding happens on a new thread because loadLocalGif reads every frame from disk before
		// posting the result.
		if (isGuardDownloaded(property)) {
			LoadLocalGifTask loadLocalGifTask = new LoadLocalGifTask(bean, property, listener);
			new Thread(loadLocalGifTask, TAG + "-loadGif").start();
			return;
		}
		
		// The zip lives next to its directory, for example <cache><ver>.zip beside <cache><ver>,
		// and is deleted after a successful unzip or on failure.
		final String zipPath = getGuardCacheDir(property) + ".zip";
		FileRequestListener requestListener = new FileRequestListener() {

			@Override
			public void onFailure(HttpError error) {
				// After deleting the zip, the directory is tried again in case it already holds
				// frames; if it does not, the icon fallback is used.
				FileUtils.delete(new File(zipPath));
				if (isGuardDownloaded(property)) {
					if (listener != null) {
						loadLocalGif(bean, property, listener);
					}
				} else {
					loadGiftIcon(bean, listener);
				}
			}

			@Override
			public void onResponse(Object object) {
				// onFileReceived does nothing; unzipping and decoding run in onAsyncResponse.
				onFileReceived((File) object);
			}

			@Override
			public void onAsyncResponse(Object object) {
				File file = (File) object;
				unzipAndLoad(file);
			}

			// A missing or non-file result is treated like a download failure.
			public void unzipAndLoad(File file) {
				if (file == null || !file.exists() || !file.isFile()) {
					onFailure(new HttpError(StringUtils.getString(R.string.guard_download_fail)));
					return;
				}
				
				boolean isSuccess = FileUtils.unzip(file.getAbsolutePath(), getGuardCacheDir(property));
				if (!isSuccess) {
					// A failed unzip deletes the directory as well, so isGuardDownloaded reports
					// false and the next gift with this version downloads again.
					FileUtils.delete(new File(getGuardCacheDir(property)));
					onFailure(new HttpError(StringUtils.getString(R.string.guard_unzip_fail)));
					return;
				}
				
				if (listener != null) {
					loadLocalGif(bean, property, listener);
				}
				// The zip is deleted only after the frames have been decoded from the unzipped
				// directory.
				FileUtils.delete(file);
			}
			
			public void onFileReceived(File file) {
			}
		};
		
		DownloadFileRequest request = new DownloadFileRequest(getPreviewUrl(property), requestListener) {
			
			@Override
			public void onDownloadProgress(long fileLength, long totalReadLength, boolean done) {
			}
			
			@Override
			public File getFile() {
				// Overriding getFile makes the download write to zipPath, the path that
				// unzipAndLoad and onFailure clean up.
				return new File(zipPath);
			}
		};
		request.setNoCache(true);
		HttpClient.addRequest(request, false);
	}
	
	public interface LoadGifListener {
		void onLoadFailed(GiftBean bean);
		void onLoaded(GiftBean bean, AnimationDrawable drawable);
	}

	/**
	 * Prefetches the icon through Fresco, wraps a valid bitmap in a one-frame AnimationDrawable
	 * and posts the result to the main thread; an invalid bitmap or a fetch failure posts
	 * onLoadFailed instead.
	 */
	private void loadGiftIcon(final GiftBean bean, final LoadGifListener listener) {
		if (bean == null || listener == null) {
			return;
		}
		
		FrescoImageLoader.getInstance().prefetchWithSubscriber(bean.icon, BaseApplication.getContext(), new BaseBitmapDataSubscriber() {

			@Override
			protected void onNewResultImpl(final Bitmap bitmap) {
				if (BitmapUtils.isValid(bitmap)) {
					AnimationDrawable drawable = new AnimationDrawable(); 
					drawable.addFrame(new BitmapDrawable(BaseApplication.getContext().getResources(), bitmap), FRAME_DURATION);
					MAIN_HANDLER.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onLoaded(bean, drawable);
						}
					});
				} else {
					MAIN_HANDLER.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onLoadFailed(bean);
						}
					});
				}
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				MAIN_HANDLER.post(new Runnable() {
					
					@Override
					public void run() {
						listener.onLoadFailed(bean);
					}
				});
			}
		});
	}

	
	/**
	 * Only http and https urls are accepted; any other scheme makes hasGuardPreview false.
	 */
	private boolean isUrl(String url) {
		return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
	}
	
	/**
	 * Read from the local animation
	 *
	 */
	private AnimationDrawable loadLocalFrames(String dirPath) {
		// The frame count comes from the number of entries in the directory, while the paths are
		// built as 0.png to N−1.png; a directory with 12 entries gives 0.png through 11.png, so
		// the zip is expected to hold frames named that way.
		if (TextUtils.isEmpty(dirPath)) {
			return null;
		}
		
		File dirFile = new File(dirPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return null;
		}
		
		File[] files = dirFile.listFiles();
		if (files == null || files.length <= 0) {
			return null;
		}
		int picCount = files.length;
		ArrayList<String> pathList = new ArrayList<String>();
		for (int i = 0; i < picCount; ++i) {
			String imagePath = dirPath + File.separator + i + IMAGE_SUFFIX;
			pathList.add(imagePath);
		}
		return Utils.createAnimationDrawable(BaseApplication.getContext(), FRAME_DURATION, pathList);
	}

	

	/**
	 * Decodes on the calling thread, which here is always a background thread; a null drawable,
	 * meaning no usable directory or frames, falls back to the icon.
	 */
	private void loadLocalGif(final GiftBean bean, final GiftPropertyAndroid property, final LoadGifListener listener) {
		AnimationDrawable animaDrawable = loadLocalFrames(getGuardDirPath(property));
		if (listener == null) {
			return;
		}
		
		if (animaDrawable == null) {
			loadGiftIcon(bean, listener);
			return;
		}
		
		MAIN_HANDLER.post(new Runnable() {
			
			@Override
			public void run() {
				listener.onLoaded(bean, animaDrawable);
			}
		});
	}

	/**
	 * Assumes guard_preview is non-null, which hasGuardPreview checked before loadGif was reached.
	 */
	private String getPreviewUrl(GiftPropertyAndroid property) {
		return property.guard_preview.url;
	}

	
	/**
	 * Carries the arguments of loadLocalGif onto the thread that loadGif starts.
	 */
	class LoadLocalGifTask implements Runnable {
		private GiftBean bean;
		private GiftPropertyAndroid property;
		private LoadGifListener listener;
		
		public LoadLocalGifTask(GiftBean bean, GiftPropertyAndroid property, LoadGifListener listener) {
			this.bean = bean;
			this.property = property;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			loadLocalGif(bean, property, listener);
		}
	}

	/**
	 * Nothing is shown without a listener; when one is set, the dialog reports to it and onShown
	 * is called right after.
	 */
	public void showOccupy(ChatGift gift, @NonNull GuardOccupyDialog.DisplayConfig config) {
		if (listener != null) {
			showOccupyDialog(gift, listener, config);
			listener.onShown();
		}
	}

	/**
	 * Uses the non-tapping config, unlike the sofa click, which builds the config with occupy set
	 * to true.
	 */
	public void showOccupy(ChatGift gift){
		showOccupy(gift, sofaHelper.buildDisplayConfig(false));
	}

	public void setGuardListener(GuardListener listener) {
		this.listener = listener;
	}

	/**
	 * check whether the guard is download to local
	 *
	 */
	private boolean isGuardDownloaded(GiftPropertyAndroid property) {
		// A non-empty version directory counts as downloaded. getGuardDirPath creates the
		// directory as a side effect, so an empty one is deleted again here.
		String dirPath = getGuardDirPath(property);
		if (TextUtils.isEmpty(dirPath)) {
			return false;
		}
		
		File dirFile = new File(dirPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		
		String[] filesName = dirFile.list();
		if (filesName == null || filesName.length <= 0) {
			dirFile.delete();
			return false;
		}
		
		return true;
	}
	

	/**
	 * Get the local animation of the storage path
	 *
	 */
	private String getGuardDirPath(GiftPropertyAndroid property) {
		// Creates the directory a second time after getGuardCacheDir; nothing changes if it
		// already exists.
		String cacheDir = getGuardCacheDir(property);
		FileUtils.makeDirs(cacheDir);
		return cacheDir;
	}
	
	/**
	 * Get the animation of the directory
	 *
	 */
	private String getGuardCacheDir(GiftPropertyAndroid property) {
		// Returns an empty path when there is no preview, and callers check for that with
		// TextUtils.isEmpty; otherwise the version is appended directly to the cache directory, so
		// gifts sharing a version share one frame set.
		if (property == null || property.guard_preview == null) {
			return "";
		}
		
		String cacheDir = FileUtils.getCacheDir() + getPreviewVersion(property);
		FileUtils.makeDirs(cacheDir);
		return cacheDir;
	}
	
	private String getPreviewVersion(GiftPropertyAndroid property) {
		return property.guard_preview.ver;
	}

	
	/**
	 * Asks the server for the current guard of the given host; a complete answer is turned into a
	 * ChatGift and fed into updateGuard on the main thread as an offline message.
	 */
	public void requestGuardInfo(final AuchorBean bean) {
		if (bean == null) {
			return;
		}

		// A copy of the room uid taken at request time; it is checked twice later, because both
		// the HTTP reply and the gift lookup can finish after the room has changed.
		final String uid = currentUid;
		JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

			// Any reply arriving after the activity has finished or the room has changed is
			// dropped before it is parsed.
			@Override
			public void onAsyncResponse(JSONObject result) {
				// ignore the result once the activity is gone
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// ignore the result if the room has changed
				if (!TextUtils.equals(uid, currentUid)) {
					return;
				}
				
				if (result == null) {
                    return;
				}
				// A reply without data means no guard, so the animation is hidden; the hide is
				// posted because views must be changed on the main thread.
				if (!result.has("data")) {
					// no guard data: hide the current guard animation
					MAIN_HANDLER.post(new Runnable() {
						
						@Override
						public void run() {
							if (animView != null) {
								animView.hideAnim();
							}
						}
					});
					return;
				}
				
				JSONObject dataJSON = result.optJSONObject("data");
				if (dataJSON == null) {
                    return;
				}
				
				// time comes from the root object and addtime from data; both must be positive,
				// and sender, receiver and giftid must be present, or the reply is ignored.
				final long time = result.optLong("time");
				final long addTime = dataJSON.optLong("addtime");
				final String sender = dataJSON.optString("sender");
				final String receiver = dataJSON.optString("receiver");
				final String giftId = dataJSON.optString("giftid");
				
				// skip incomplete guard data
				if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(receiver) || TextUtils.isEmpty(giftId)
						|| time <= 0 || addTime <= 0) {
					return;
				}
				
				final JSONObject senderJSON = dataJSON.optJSONObject("senderinfo");
				if (senderJSON == null) {
					return;
				}
				// The sender's profile comes from senderinfo; without it the ChatGift would have
				// no author and isGuardGift would reject it.
				final AuchorBean senderBean = JSONUtils.fromJson(AuchorBean.class, senderJSON.toString());
				if (senderBean == null) {
					return;
				}
				
				// The gift id is resolved to a full gift model through the cache; the ChatGift is
				// built only when a model is returned.
				GiftListManager.GuardGiftListener giftListener = new GiftListManager.GuardGiftListener() {
					
					@Override
					public void onGuardGift(GiftModel giftModel) {
						if (giftModel == null) {
							return;
						}

						final ChatGift clickGift = new ChatGift();
						clickGift.time = time;
						clickGift.mAuthorBean = senderBean;
						clickGift.mReceiver = bean;

						// build the guard gift from the server data
						clickGift.mGiftBean = giftModel.toGiftBean();
						// The server's addtime replaces the gift model's start, so expiry and left
						// time measure from the real guard start.
						clickGift.mGiftBean.addGuardTime = addTime;
						clickGift.mGiftBean.localAddTime = System.currentTimeMillis();

						MAIN_HANDLER.post(new Runnable() {

							@Override
							public void run() {
								// Checked again on the main thread, because the gift lookup may
								// complete after a room switch.
								if (!TextUtils.equals(uid, currentUid)) {
									return;
								}
								// As an offline message it is dropped if already expired and
								// produces no chat notice; delayShowGift is false, so the sofa is
								// refreshed.
								updateGuard(clickGift, bean.getUid(), false, false);
								// Set after updateGuard returns, so the guard id is recorded even
								// when updateGuard rejected the gift.
								AudienceParameterInjector.setGuardId(senderBean.getUid());
							}
						});
					}
				};
				GiftManagerCache.getInstance().getGuardGift("live", giftId, giftListener);
			}

			@Override
			public void onFailure(HttpError error, int errno, String strMsg, JSONObject jRoot) {
				// ignore errors
			}

			@Override
			public void onResponse(JSONObject jRoot) {
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		// The request URL carries f=android_new as a query parameter, and the host uid goes in the
		// POST body.
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Guard.infoUrl, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("host_uid", (Object) bean.uid);
		HttpClient.addRequest(request);
	}

	/**
	 * Keeps the guard or rank creator who sits on the sofa out of the audience list. It holds the
	 * last list given to applyFilter and later edits it in place through refreshSofa, locking on
	 * the list and sorting it with ListComparator after any change.
	 */
	class GuardSofaFilter implements UserListFilter {
		private volatile RecyclerView.Adapter<?> adapter;
		private volatile List<AuchorBean> sofaList;
		private volatile List<AuchorBean> pendingList;

		GuardSofaFilter(RecyclerView.Adapter<?> adapter) {
			this.adapter = adapter;
		}

		@Override
		public void applyFilter(int eventCode, List<AuchorBean> dataList1, List<AuchorBean> dataList2) {
			// The list is recorded for every event code, so later sofa refreshes can edit it even
			// when this event is not filtered.
			sofaList = dataList1;

			AuchorBean guardCreator = sofaHelper.guardCreator;
			AuchorBean rankCreator = sofaHelper.rankCreator;

			// Only code 32 is filtered here; other codes just record the list.
			if (eventCode != 32) {
				return;
			}

			// With no guard, the rank creator sits on the sofa, so it is taken out of the list.
			if (guardCreator == null) {
				boolean changed = false;
				if (rankCreator != null && containsCreator(rankCreator) && dataList1 != null) {
					changed |= dataList1.remove(rankCreator);
					LivingLog.log("GuardSofa", "remove seven day rank creator ");
				}
				if (dataList1 != null && changed) {
					Collections.sort(dataList1, new ListComparator());
				}
				return;
			}

			boolean changed = false;
			if (dataList1 != null) {
				// The loop is skipped entirely while the guard is hidden, leaving a hidden guard
				// in the list. On removal, the list entry's rank is copied onto guardCreator so
				// the sofa keeps it.
				for (Iterator<AuchorBean> it = dataList1.iterator(); it.hasNext() && !sofaHelper.guardHidden;) {
					AuchorBean bean = it.next();
					if (guardCreator.equals(bean)) {
						guardCreator.rank = bean.rank;
						it.remove();
						changed = true;
						LivingLog.log("GuardSofa", "remove guard creator ");
						break;
					}
				}
			}

			if (!sofaHelper.guardHidden) {
				// add the rank creator unless it is the guard or already listed
				if (rankCreator != null) {
					// The rank creator joins the list only if it is not the guard, is not already
					// listed, and the guard is not the current user browsing invisibly; in that
					// last case the rank creator takes the sofa instead.
					if (!rankCreator.equals(sofaHelper.guardCreator) && !containsCreator(rankCreator)) {
						if (dataList1 != null) {
							if (!NobleInvisibleHelper.isInvisible() || sofaHelper.guardCreator == null ||
									!TextUtils.equals(sofaHelper.guardCreator.getUid(), UserUtils.getUserId())) {
								changed |= dataList1.add(rankCreator);
								LivingLog.log("GuardSofa", "add seven day rank creator ");
							}
						}
					}
				}
			} else {
				// With the guard hidden, the rank creator takes the sofa, so it leaves the list.
				if (dataList1 != null && rankCreator != null) {
					changed |= dataList1.remove(rankCreator);
					LivingLog.log("GuardSofa", "remove seven day rank creator ");
				}
			}
			
			if (dataList1 != null && changed) {
				Collections.sort(dataList1, new ListComparator());
			}
		}

		/**
		 * Returns false until applyFilter has supplied a list; the lock matches the one used when
		 * the list is edited.
		 */
		private boolean containsCreator(AuchorBean bean) {
			if (sofaList != null) {
				synchronized (sofaList) {
					return sofaList.contains(bean);
				}
			}

			return false;
		}

		/**
		 * Called with clearCreator as hidden; the adapter is notified only when the list changed,
		 * the sofa border is still bound and its activity is alive.
		 */
		private void refreshSofa(boolean hidden) {
			if (sofaList == null)
				return;

			if (updateSofaList(hidden, sofaHelper.guardCreator, sofaHelper.previousGuard, sofaHelper.rankCreator)) {
				if (sofaHelper.sofaBorder != null && !Utils.isActivityDestroyed(sofaHelper.sofaBorder.getContext())) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * updates in the guard list
		 */
		boolean updateSofaList(boolean hidden, AuchorBean guardCreator, AuchorBean previousCreator, AuchorBean 
				rankCreator) {
			// A copy of the volatile field, so clearList running in between cannot swap the list
			// mid-method. The rule kept is that whoever is on the sofa is not in the list; hidden
			// true is the clearing path, where the guard leaves the sofa.
			List<AuchorBean> dataList = sofaList;
			if (dataList == null) {
				return false;
			}

			boolean changed = false;
			if (!hidden) {
				// A visible guard sits on the sofa, so its list entry is removed and its rank is
				// kept.
				if (guardCreator != null) {
					synchronized (dataList) {
						boolean removed = false;
						for (Iterator<AuchorBean> it = dataList.iterator(); it.hasNext();) {
							AuchorBean bean = it.next();
							if (guardCreator.equals(bean)) {
								guardCreator.rank = bean.rank;
								it.remove();
								removed = true;
								break;
							}
						}
						changed = removed;
						LivingLog.log(TAG, "remove current guard " + changed);
					}
				}

				// hasCreatorChanged is true when there is no guard or the guard differs from
				// previousGuard. A previous guard that was visible returns to the list, while one
				// that was hidden is removed from it.
				if (hasCreatorChanged()) {
					if (!sofaHelper.guardWasHidden) {
						synchronized (dataList) {
							if (previousCreator != null && !containsCreator(previousCreator)) {
								changed |= dataList.add(previousCreator);
								LivingLog.log(TAG, "add previous guard " + changed);
							}
						}
					} else if (previousCreator != null) {
						synchronized (dataList) {
							boolean found = false;
							for (Iterator<AuchorBean> it = dataList.iterator(); it.hasNext();) {
								AuchorBean bean = it.next();
								if (previousCreator.equals(bean)) {
									previousCreator.rank = bean.rank;
									it.remove();
									found = true;
									break;
								}
							}
							changed |= found;
							LivingLog.log(TAG, "remove previous guard " + changed);
						}
					}
				}
				LivingLog.log(TAG, " current rank creator is null " + (rankCreator == null ? true : false));
				// Example: guard A visible, rank creator B, and the user is not an invisible A, so
				// B is added because A holds the sofa. If the guard is hidden, missing or equal to
				// B, or the user is an invisible A, B holds the sofa and is removed.
				if (rankCreator != null) {
					synchronized (dataList) {
						LivingLog.log("guard_dev", " current guard creator exit " + sofaHelper.guardHidden);
						if (!sofaHelper.guardHidden) {
							if (guardCreator != null && !rankCreator.equals(guardCreator)) {
								// anonymous guard, remove the rank creator
								if (NobleInvisibleHelper.isInvisible() && TextUtils.equals(guardCreator.getUid(), UserUtils
										.getUserId())) {
									changed |= dataList.remove(rankCreator);
									LivingLog.log(TAG, "remove current rank creator " + changed);
								} else if (!containsCreator(rankCreator)) {
									changed |= dataList.add(rankCreator);
									LivingLog.log(TAG, "add current rank creator " + changed);
								}
							} else {
								changed |= dataList.remove(rankCreator);
								LivingLog.log(TAG, "remove current rank creator " + changed);
							}
						} else {
							changed |= dataList.remove(rankCreator);
							LivingLog.log(TAG, "remove current rank creator " + changed);
						}
					}
				}
			} else {
				// When the guard is leaving the sofa, a visible guard goes back into the list
				// unless it is also the rank creator; a hidden guard is removed.
				if (guardCreator != null) {
					if (sofaHelper.guardHidden) {
						synchronized (dataList) {
							changed |= dataList.remove(guardCreator);
							LivingLog.log(TAG, "remove current guard " + changed);
						}
					} else if (!guardCreator.equals(rankCreator)) {
						synchronized (dataList) {
							if (!containsCreator(guardCreator)) {
								changed |= dataList.add(guardCreator);
								LivingLog.log(TAG, "add current guard " + changed);
							}
						}
					} else {
						synchronized (dataList) {
							changed |= dataList.remove(guardCreator);
							LivingLog.log(TAG, "remove current guard " + changed);
						}
					}
				}

				// A previous guard that was hidden stays out of the list.
				if (hasCreatorChanged() && previousCreator != null
						&& sofaHelper.guardWasHidden) {
					synchronized (dataList) {
						changed |= dataList.remove(previousCreator);
						LivingLog.log(TAG, "remove previous guard " + changed);
					}
				}

				// The rank creator is always removed on the clearing path.
				if (rankCreator != null) {
					synchronized (dataList) {
						changed |= dataList.remove(rankCreator);
						LivingLog.log(TAG, "remove current guard " + changed);
					}
				}
			}

			// Sorting happens only after a change, under the same lock as the edits.
			if (changed) {
				synchronized (dataList) {
					Collections.sort(dataList, new ListComparator());
				}
			}

			return changed;
		}

		/**
		 * Only the reference is dropped; the list itself is not changed, and a later applyFilter
		 * supplies a new one.
		 */
		public void clearList() {
			sofaList = null;
		}

		/**
		 * Removes the guard's entry from the filter's list, keeping its rank, and notifies the
		 * adapter only if an entry was removed.
		 */
		public void removeGuard(AuchorBean guardCreator) {
			if (guardCreator == null) {
				return;
			}
			if (sofaFilter.sofaList != null) {
				synchronized(sofaFilter.sofaList) {
					boolean removed = false;
					for (Iterator<AuchorBean> it = sofaFilter.sofaList.iterator(); it.hasNext();) {
						AuchorBean bean = it.next();
						if (guardCreator.equals(bean)) {
							guardCreator.rank = bean.rank;
							it.remove();
							removed = true;
							break;
						}
					}

					LivingLog.log(TAG, "remove current guard by force");
					if (removed && adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * Same steps as removeGuard: the guard's entry is removed, its rank kept, and the adapter
		 * notified only on removal.
		 */
		public void forceRemoveGuard(AuchorBean guardCreator) {
			if (guardCreator == null) {
				return;
			}

			if (sofaFilter.sofaList != null) {
				synchronized(sofaFilter.sofaList) {
					boolean removed = false;
					for (Iterator<AuchorBean> it = sofaFilter.sofaList.iterator(); it.hasNext();) {
						AuchorBean bean = it.next();
						if (guardCreator.equals(bean)) {
							guardCreator.rank = bean.rank;
							it.remove();
							removed = true;
							break;
						}
					}

					LivingLog.log(TAG, "remove current guard by force");
					if (removed && adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

    /**
     * Sofa state machine: guardCreator and previousGuard with their hidden flags, plus the
     * seven-day rank creator. Fields are volatile because GuardSofaFilter reads them while editing
     * the list, possibly from another thread.
     */
    public class GuardSofaHelper {
        /**
         * Starts hidden, so the rank creator takes the sofa until a guard is shown by a gift, an
         * audience snapshot or an event.
         */
        private volatile boolean guardHidden = true;
        private volatile AuchorBean guardCreator;
        /**
         * A copy of guardHidden taken when an online gift replaces the guard; updateSofaList uses
         * it to decide whether the previous guard goes back into the list.
         */
        private volatile boolean guardWasHidden = false;
        private volatile AuchorBean previousGuard;
        /**
         * Copied from seven_day_first in each audience snapshot, and cleared when that user
         * triggers event code 16.
         */
        private volatile AuchorBean rankCreator;
        private ImageView sofaImage;
        private View sofaView;
        private GoldBorderRoundedView sofaBorder;
		private LiveStateListener liveStateListener;

        private boolean allowOccupy;
		/**
		 * The gift shown in the occupy dialog; refreshSofaView sets it when a gift arrives, and
		 * reset and clearCreators clear it.
		 */
		private ChatGift pendingGift;

		private GuardSofaHelper(boolean allowOccupy){
			this.allowOccupy = allowOccupy;
		}

        /**
         * throttleFirst drops repeat taps within 200 ms, and any error in the click stream is
         * shown as a toast with the throwable's text.
         */
        public void setupClickListener(final View view) {
            if (view == null) {
                return;
            }
            RxUtils.clicks(view).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    if (view != null && !Utils.isActivityDestroyed(view.getContext())) {
                        showOccupyDialog();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ToastUtils.showToast(BaseApplication.getContext(), throwable.toString());
                }
            });
        }

        /**
         * Builds the tapping config and goes through the outer showOccupy, which does nothing
         * without a listener.
         */
        void showOccupyDialog() {
            GuardOccupyDialog.DisplayConfig config = buildDisplayConfig(true);
            showOccupy(pendingGift, config);
        }

        /**
         * The local currentUid is the logged-in user's id and shadows the room uid field. When the
         * user is the guard browsing invisibly, a tap is answered as if the rank creator, or
         * nobody, held the sofa; that branch returns before config.gift is set.
         */
        @NonNull
        private GuardOccupyDialog.DisplayConfig buildDisplayConfig(boolean occupy) {
            String currentUid = UserUtils.getUserId();
            GuardOccupyDialog.DisplayConfig config = new GuardOccupyDialog.DisplayConfig();
            // Without occupy permission, the dialog shows no button.
            config.showButton = allowOccupy;
            // handle anonymous guard of the current user
            if (guardCreator != null && NobleInvisibleHelper.isInvisible() && TextUtils.equals(UserUtils.getUserId(),
                    guardCreator
                    .getUid())) {
                if (occupy) {
                    // guard with rank
                    if (rankCreator != null) {
                        fillRankConfig(currentUid, config);
                        // no rank creator
                    } else {
						fillNonRankConfig(config);
                    }
                } else {
                    fillGuardConfig(currentUid, config);

                }
                return config;
            }

			// A guard is shown if visible, or always when the config is not built for a tap.
			// Example: a hidden guard, a tap and rank creator B give the rank config.
			if (guardCreator != null && (!guardHidden || !occupy)) {
                fillGuardConfig(currentUid, config);
            } else if (rankCreator != null) {
                fillRankConfig(currentUid, config);
            } else {
                fillNonRankConfig(config);
            }
			config.gift = pendingGift;

            return config;
		}

		/**
		 * Config for an empty sofa: no user and no guard flag, only the offer to occupy.
		 */
		private void fillNonRankConfig(GuardOccupyDialog.DisplayConfig config) {
			config.isGuard = false;
			config.description = StringUtils.getString(R.string.non_rank_fist_and_guard);
			config.tip = StringUtils.getString(R.string.occupy_available);
			config.buttonText = StringUtils.getString(R.string.perform_guard_occupy);
		}

		/**
		 * The description and button change depending on whether the rank creator is the logged-in
		 * user.
		 */
		private void fillRankConfig(String currentUid, GuardOccupyDialog.DisplayConfig config) {
			config.guardUser = rankCreator;
			config.isGuard = false;
			if (TextUtils.equals(currentUid, rankCreator.uid)) {
				config.description = StringUtils.getString(R.string.rank_fist_is_me);
				config.buttonText = StringUtils.getString(R.string.continue_guard_occupy);
			} else {
				config.description = StringUtils.getString(R.string.rank_fist_is_not_me);
				config.buttonText = StringUtils.getString(R.string.perform_guard_occupy);
			}
		}

		/**
		 * Marks the config as a guard; the button text depends only on whether the logged-in user
		 * is the guard.
		 */
		private void fillGuardConfig(String currentUid, GuardOccupyDialog.DisplayConfig config) {
			config.guardUser = guardCreator;
			if (TextUtils.equals(currentUid, guardCreator.uid)) {
				// check whether the rank
				if (rankCreator != null && TextUtils.equals(currentUid, rankCreator.uid)) {
					config.isGuard = true;
					config.buttonText = StringUtils.getString(R.string.continue_guard_occupy);
				} else {
					config.isGuard = true;
					config.buttonText = StringUtils.getString(R.string.continue_guard_occupy);
				}
			} else {
				config.isGuard = true;
				config.buttonText = StringUtils.getString(R.string.perform_guard_occupy);
			}
		}


		/**
		 * Snapshots that arrive during linking or a gift effect are dropped, not queued, so the
		 * sofa waits for the next one. The view calls below assume bindSofaViews has run.
		 */
		void onAudiencesUpdate(@NonNull ChatAudiences audiences) {
			if (liveStateListener != null && (liveStateListener.isLinking() || liveStateListener.isGiftEffectPlaying())) {
				return;
			}

			if (audiences != null) {
				LivingLog.log(TAG, " seven_day_first " + audiences.seven_day_first);
			}

			// With no rank creator, no guard and the guard hidden, the sofa is emptied
			// immediately.
			if (audiences.seven_day_first == null && audiences.guard == null && guardHidden) {
				sofaBorder.setVisibility(View.GONE);
				sofaImage.setImageResource(R.drawable.guard_sofa_empty);
			}

			// same rank creator: only refresh its rank
			boolean change = false;
			// equals is tried both ways so that null on either side works; for the same user only
			// the rank is refreshed and no change is reported.
			if ((rankCreator != null && rankCreator.equals(audiences.seven_day_first))
					|| (audiences.seven_day_first != null && audiences.seven_day_first.equals(rankCreator))) {
				rankCreator.rank = audiences.seven_day_first.rank;
			} else {
				change = true;
				rankCreator = audiences.seven_day_first;
			}

			// A snapshot guard is adopted only when a guard already exists; a new one pushes the
			// old one into previousGuard, and the same one is unhidden.
			if (audiences.guard != null) {
				if (guardCreator != null) {
					if (!audiences.guard.equals(guardCreator)) {
						change = true;
						previousGuard = guardCreator;
						guardCreator = audiences.guard;
						guardHidden = false;
					} else {
						// the guard is back, show it again
						guardCreator.rank = audiences.guard.rank;
						guardHidden = false;
						change |= false;
					}
				}

				// If the left-time helper says the guard has ended, the over notice is sent and
				// the recorded guard id is cleared.
				if (GuardLeftTimeHelper.getInstance().isExpired()) {
					if (guardGift != null) {
						notifyGuardOver(guardGift);
					}
					AudienceParameterInjector.setGuardId("");
				}
			} else {
				// A guard missing from the snapshot stays visible only when it is the logged-in
				// user; any other guard is hidden so the rank creator can take the sofa.
				if (guardCreator != null) {
					// the current user keeps the guard visible
					if (TextUtils.equals(guardCreator.getUid(), UserUtils.getUserId())) {
						guardHidden = false;
					} else {
						// no guard in the audiences: anonymous guard, show the rank creator instead
						guardHidden = true;
					}
				}
				change = true;
			}

			refreshSofaView(null, false, change, false);
		}

        /**
         * Update sofa views
         *
		 * @param clickGift guard gift to show, or null to refresh from the current state
		 * @param clearCreator whether the creators are being cleared
		 * @param updateList whether the user list should be refreshed
		 * @param onlineMessage whether the gift comes from an online message
		 */
        void refreshSofaView(@Nullable ChatGift clickGift, boolean clearCreator, boolean updateList, boolean onlineMessage) {
			// Skipped during linking or a gift effect, and until views are bound. A gift decides
			// the sofa first; otherwise a visible guard holds it, then the rank creator, and with
			// neither the sofa is emptied.
			if (liveStateListener != null && (liveStateListener.isGiftEffectPlaying() || liveStateListener.isLinking())) {
				return;
			}

			if (sofaBorder == null) {
                return;
            }

            if (clickGift != null && clickGift.mAuthorBean != null) {

                // An online gift takes the sofa at once; the previous guard and its hidden state
                // are saved for updateSofaList.
                if (onlineMessage) {
                    guardWasHidden = guardHidden;
                    guardHidden = false;
                    previousGuard = guardCreator;
                    pendingGift = clickGift;
                    guardCreator = clickGift.mAuthorBean;
                    sofaBorder.loadData(null,guardCreator.avatar, 0, 0);
                    sofaBorder.setVisibility(View.VISIBLE);
                    sofaImage.setImageResource(R.drawable.guard_sofa_guard_creator);
                    if (listener != null) {
                        listener.onOccupyChanged(true);
                    }
                } else {
					// An offline gift keeps the current hidden state; a hidden guard that is the
					// logged-in user becomes visible again unless browsing invisibly.
					pendingGift = clickGift;
					// normal process offline message
                    guardCreator = clickGift.mAuthorBean;
                    if (!guardHidden) {
                        sofaBorder.loadData(null,guardCreator.avatar,0,0);
                        sofaBorder.setVisibility(View.VISIBLE);
                        sofaImage.setImageResource(R.drawable.guard_sofa_guard_creator);
                        if (listener != null) {
                            listener.onOccupyChanged(true);
                        }
                    } else if (TextUtils.equals(guardCreator.getUid(), UserUtils.getUserId())) {
						// the current user is not invisible: show the guard again
						if (!NobleInvisibleHelper.isInvisible()) {
							guardHidden = false;
							sofaBorder.loadData(null,guardCreator.avatar,0,0);
							sofaBorder.setVisibility(View.VISIBLE);
							sofaImage.setImageResource(R.drawable.guard_sofa_guard_creator);
							if (listener != null) {
								listener.onOccupyChanged(true);
							}
						}
                    } else {
                        // A hidden guard that is not the logged-in user leaves the sofa unchanged,
                        // so the list is not touched either.
                        updateList = false;
                    }
                }
			} else if (guardCreator != null && !guardHidden && !clearCreator) {
				// An invisible logged-in guard yields the sofa to the rank creator; the list is
				// refreshed only if that creator is listed and must come out.
				if (TextUtils.equals(UserUtils.getUserId(), guardCreator.getUid()) && NobleInvisibleHelper.isInvisible()) {
					if (rankCreator != null) {
						if (listener != null) {
							listener.onOccupyChanged(true);
						}
						sofaBorder.loadData(null,rankCreator.avatar,0,0);
						sofaBorder.setVisibility(View.VISIBLE);
						sofaImage.setImageResource(R.drawable.guard_sofa_rank_creator);
						// check whether the guard and need update
						if (!updateList && sofaFilter != null) {
							updateList = sofaFilter.containsCreator(rankCreator);
						}
					}
				} else {
					if (listener != null) {
						listener.onOccupyChanged(true);
					}
					sofaBorder.loadData(null,guardCreator.avatar,0,0);
					sofaBorder.setVisibility(View.VISIBLE);
					sofaImage.setImageResource(R.drawable.guard_sofa_guard_creator);
					// A visible guard with a rank creator forces a list refresh so the rank
					// creator can be added.
					updateList |= rankCreator != null;
				}
			} else if (rankCreator != null) {
				// The rank creator sits on the sofa, and the list is refreshed only if it still
				// contains that creator.
				if (listener != null) {
					listener.onOccupyChanged(true);
				}
				sofaBorder.loadData(null,rankCreator.avatar,0,0);
				sofaBorder.setVisibility(View.VISIBLE);
				sofaImage.setImageResource(R.drawable.guard_sofa_rank_creator);
				if (!updateList && sofaFilter != null) {
					updateList = sofaFilter.containsCreator(rankCreator);
				}
			} else {
                // Nobody holds the sofa, so it shows the empty image and the listener is told it
                // is unoccupied.
                rankCreator = null;
                sofaBorder.setVisibility(View.GONE);
                sofaImage.setImageResource(R.drawable.guard_sofa_empty);
                if (listener != null) {
                    listener.onOccupyChanged(false);
                }
            }

            LivingLog.log(TAG, " updateUserList " + updateList);

            // clearCreator is passed as the hidden flag, choosing the clearing path in
            // updateSofaList.
            if (sofaFilter != null) {
                if (updateList) {
                    sofaFilter.refreshSofa(clearCreator);
                }
            }
        }


        void onJoinQuitEvent(IJoinQuit joinQuit, int eventCode) {
			if (liveStateListener != null && (liveStateListener.isLinking() || liveStateListener.isGiftEffectPlaying())) {
				return;
			}

            boolean change = false;
            AuchorBean author = joinQuit.getAuchorBean();
            // Codes 10 and 14 unhide and code 16 hides; other codes change nothing. A user who is
            // both guard and previous guard has both flags updated.
            if (eventCode == 10 || eventCode == 14) {
                if (author != null && author.equals(guardCreator) && author.equals(previousGuard)) {
                    change = true;
                    guardHidden = false;
                    guardWasHidden = false;
                } else if (author != null && author.equals(guardCreator)) {
                    change = true;
                    guardHidden = false;
                } else if (author != null && author.equals(previousGuard)) {
                    guardWasHidden = false;
                }
                // Changes affecting only the previous guard do not refresh the sofa at once.
                if (change) {
                    refreshSofaView(null, false, true, false);
                }
			} else if (eventCode == 16) {
				if (author != null && author.equals(guardCreator) && author.equals(previousGuard)) {
					change = true;
					guardHidden = true;
					guardWasHidden = true;
					previousGuard = null;
				} else if (author != null && author.equals(guardCreator)) {
					change = true;
					guardHidden = true;
				} else if (author != null && author.equals(previousGuard)) {
					guardWasHidden = true;
					previousGuard = null;
				}
				// The rank creator triggering code 16 is forgotten until the next audience
				// snapshot.
				if (author != null && author.equals(rankCreator)) {
					change = true;
					rankCreator = null;
				}
				if (change) {
                    refreshSofaView(null, false, true, false);
				}
			}
        }

        void bindViews(View sofaView, GoldBorderRoundedView sofaBorder) {
            this.sofaView = sofaView;
            // The sofa view must contain an ImageView with the guard_sofa id; both views get the
            // throttled click listener.
            sofaImage = (ImageView) sofaView.findViewById(R.id.guard_sofa);
            this.sofaBorder = sofaBorder;
            setupClickListener(this.sofaView);
            setupClickListener(sofaBorder);
        }

        public void reset() {
			pendingGift = null;
            guardCreator = null;
            guardHidden = true;
            previousGuard = null;
            guardWasHidden = false;
            rankCreator = null;
            // Refreshes with updateList false, so the list is not edited, before hiding both
            // views.
            refreshSofaView(null, true, false, false);
            if (sofaBorder != null) {
                sofaBorder.setVisibility(View.GONE);
                sofaImage.setImageResource(R.drawable.guard_sofa_empty);
            }
            if (sofaView != null) {
                sofaView.setVisibility(View.GONE);
            }
        }

        /**
         * Drops references without changing views; sofaImage and pendingGift keep their values.
         */
        public void release() {
            guardCreator = null;
            previousGuard = null;
            rankCreator = null;
            sofaView = null;
            sofaBorder = null;
        }

        void clearCreators() {
			pendingGift = null;
            // The refresh runs while the creators are still set, so updateSofaList's clearing path
            // can put the guard back into the list or remove it; the rank creator is kept.
            refreshSofaView(null, true, true, false);
            guardCreator = null;
            previousGuard = null;
        }

		void updateVisibility() {
			if (destroyed) {
				return;
			}

			if (sofaView == null) {
				return;
			}

			// The sofa is visible only when a live state listener is set and none of the listed
			// states apply; without a listener it stays GONE.
			if (liveStateListener != null && sofaView != null) {
				if (liveStateListener.isLiveEnded() || liveStateListener.isLinking() || liveStateListener.isInPk() ||
						liveStateListener.isLandscape() || liveStateListener.isVirtualLive() || liveStateListener.isVoiceRoom()
						|| liveStateListener.isGiftEffectPlaying()) {
					sofaView.setVisibility(View.GONE);
				} else {
					sofaView.setVisibility(View.VISIBLE);
				}
			} else {
				sofaView.setVisibility(View.GONE);
			}
        }

		public void setLiveStateListener(LiveStateListener liveStateListener) {
			this.liveStateListener = liveStateListener;
		}
	}

	/**
	 * With no guard, it counts as changed, so the previous guard is handled in updateSofaList.
	 */
	private boolean hasCreatorChanged() {
        if (sofaHelper.guardCreator != null) {
            return !sofaHelper.guardCreator.equals(sofaHelper.previousGuard);
        }

        return true;
    }

    /**
     * Formats milliseconds into at most two units, truncating. For example, 90,000,000 ms gives 1
     * day 1 hour, 3,600,000 ms gives 1 hour, and 125,000 ms gives 2 min 5 s; two or more days show
     * days only, and zero or negative values show 0 seconds.
     */
    public static SpannableStringBuilder formatLeftTime(long leftTime) {
        int color = AppEnvLite.getContext().getResources().getColor(R.color.guard_lefttime_red);
        if (leftTime <= 0) {
            return buildLeftTimeText(color, 0, StringUtils.getString(R.string.guard_second));
        }
        // Truncating to whole seconds makes 59,999 ms show 59 seconds.
        int timeInSeconds = (int) (leftTime / 1000);
        int seconds = timeInSeconds % 60;
        int minutes = timeInSeconds / 60;
        int minute = minutes % 60;
        int hours = minutes / 60;
        int hour = hours % 24;
        int days = hours / 24;

        // From two days up only days are shown; at one day an exact day drops the hour.
        if (days >= 2) {
            return buildLeftTimeText(color, days, StringUtils.getString(R.string.day));
        } else if (days == 1 && hour > 0) {
            return buildLeftTimeTextDetailed(color, days, StringUtils.getString(R.string.day), hour,
                    StringUtils.getString(R.string.guard_hour));
        } else if (days == 1 && hour == 0) {
            return buildLeftTimeText(color, 1, StringUtils.getString(R.string.day));
        }

        // A zero minute part is left out, so exactly 2 hours shows hours alone.
        if (hour > 0 && minute > 0) {
            return buildLeftTimeTextDetailed(color, hour, StringUtils.getString(R.string.guard_hour), minute,
                    StringUtils.getString(R.string.guard_min));
        } else if (hour > 0 && minute == 0) {
            return buildLeftTimeText(color, hour, StringUtils.getString(R.string.guard_hour));
        }

        if (minute > 0) {
            return buildLeftTimeTextDetailed(color, minute, StringUtils.getString(R.string.guard_min), seconds,
                    StringUtils.getString(R.string.guard_second));
        } else {
            return buildLeftTimeText(color, seconds, StringUtils.getString(R.string.guard_second));
        }
    }

    /**
     * The prefix stays uncolored and the number with its unit takes the color;
     * SPAN_EXCLUSIVE_INCLUSIVE also colors text appended at the end.
     */
    private static SpannableStringBuilder buildLeftTimeText(int textColor, int time, String timeUnit) {
        String prefix = StringUtils.getString(R.string.guard_remain_time);
        int startIndex = prefix.length();
        String content = prefix + time + timeUnit;
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        ForegroundColorSpan clo = new ForegroundColorSpan(textColor);
        sb.setSpan(clo, startIndex, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sb;
	}

    /**
     * Same as buildLeftTimeText but with a second number and unit, for example the hours after the
     * days.
     */
    private static SpannableStringBuilder buildLeftTimeTextDetailed(int textColor, int time, String timeUnit,
            int detailedTime, String detailedTimeUnit) {
        String prefix = StringUtils.getString(R.string.guard_remain_time);
        int startIndex = prefix.length();
        String content = prefix + time + timeUnit + detailedTime + detailedTimeUnit;
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        ForegroundColorSpan clo = new ForegroundColorSpan(textColor);
        sb.setSpan(clo, startIndex, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sb;
    }
}
