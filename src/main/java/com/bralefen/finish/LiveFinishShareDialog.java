/*
 * Runs a full-screen share sheet for one image file, along with the upload flow behind
 * onShareToHJ. A caller first sets the image path through shareImage or prepareShare, then calls
 * show, which builds the popup on first use. Each other share button checks that the file exists
 * and holds at least 10 bytes, then hands off to ImageShareManager and dismisses. onShareToHJ
 * instead compresses the image on a worker thread, uploads it on the UI thread behind a loading
 * dialog, and opens the share activity only for the newest upload.
 */
package com.bralefen.finish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.R;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.OnePageShareView;
import com.bralefen.share.ShareToHJActivity;
import com.bralefen.share.SimpleShareViewListener;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareSize;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.SimpleUploadS3Listener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveFinishShareDialog implements View.OnClickListener{
	/**
	 * Must be an Activity: show casts it to one, and shareToBralefen returns early otherwise.
	 */
	private Context context;
	/**
	 * Null until the first show. shareView is created along with it, so setTitle needs show to
	 * have run first.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private OnePageShareView shareView;
	
	/**
	 * Set by prepareShare; the readiness check, the compression step and the upload listener all
	 * read it.
	 */
	private String imagePath = "";
	/**
	 * Size of the compressed bitmap, written on the worker thread and sent with the share in
	 * shareToBralefen.
	 */
	private int imageWidth;
	private int imageHeight;
	
	private ImageShareManager shareManager = null;

	/**
	 * Start time of the newest upload. A result whose timestamp differs from it is stale and only
	 * hides the loading dialog.
	 */
	private long uploadStartTime;
	private Map<String, String> uploadedUrls = new HashMap<String, String>();
	private UploadS3Manager uploadManager = new UploadS3Manager();

	private LoadingDialog loadingDialog;

	/**
	 * Off by default. When on, every share button except onShareWeibo logs a share event.
	 */
	private boolean trackEnabled = false;

	
	
	public LiveFinishShareDialog(Context context) {
		this.context = context;
		shareManager = new ImageShareManager(context);
	}

	private void createPopup() {
		popupView = LayoutInflater.from(context).inflate(R.layout.popup_live_finish_share, null);
		shareView = (OnePageShareView) popupView.findViewById(R.id.capture_preview_shareview);
		
		// The popup is full-screen and focusable, so it takes touches and the back key while
		// shown.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Color 0 is fully transparent, so only the inflated layout shows.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.DataSheetAnimation);

		initShareViews();
		
		// The root catches taps outside the share view, and onClick turns them into a dismiss.
		popupView.setOnClickListener(this);
	}
	
	private void initShareViews() {
		shareView.setTitle(StringUtils.getString(R.string.finish_share_to_friends));

		List<ShareViewType> shareList = new ArrayList<ShareViewType>();
		// Each entry pairs a label with a numeric code and a share type. The last entry is added
		// only when UserUtils allows it.
		shareList.add(new ShareViewType("朋友圈", 1, ShareViewType.WEIXIN_CIRCLE));
		shareList.add(new ShareViewType("微信", 0, ShareViewType.WEIXIN));
		shareList.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
		shareList.add(new ShareViewType("微博", 2, ShareViewType.WEIBO));

		if (UserUtils.isShowAddMoment()) {
			shareList.add(new ShareViewType("我的动态", 5, ShareViewType.MY_DYNAMIC));
		}
		// The list here holds four or five entries, and any list of up to five gets a fixed 136 dp
		// height.
		if (shareList.size() <= 5) {
			ViewGroup.LayoutParams layoutParams = shareView.getLayoutParams();
			layoutParams.height = DisplayUtils.dip2px(136f);
			shareView.setLayoutParams(layoutParams);
		}
		shareView.setShareTypes(shareList);
		shareView.setShareViewListener(new SimpleShareViewListener() {
			@Override
			public void onShareWeixinCircle() {
				// Each button follows the same order: check the file, share or show a failure
				// toast, then dismiss.
				if (!isImageReady()) {
					ToastUtils.showToast(context, StringUtils.getString(R.string.finish_share_wechat_friend_fail));
					dismiss();
					return;
				}
				shareManager.shareToWeixinCircle();
				if (trackEnabled) {
					EventAgentWrapper.onShareDistrict(shareView.getContext(), "pengyouquan");
				}
				dismiss();
			}

			@Override
			public void onShareWeixin() {
				if (!isImageReady()) {
					ToastUtils.showToast(context, StringUtils.getString(R.string.finish_share_wechat_fail));
					dismiss();
					return;
				}
				shareManager.shareToWeixin();
				if (trackEnabled) {
					EventAgentWrapper.onShareDistrict(shareView.getContext(), "weixin");
				}
				dismiss();
			}

			@Override
			public void onShareWeibo() {
				if (!isImageReady()) {
					ToastUtils.showToast(context, StringUtils.getString(R.string.finish_share_weibo_fail));
					dismiss();
					return;
				}
				shareManager.shareToWeibo();
				dismiss();
			}

			@Override
			public void onShareQQ() {
				if (!isImageReady()) {
					ToastUtils.showToast(context, StringUtils.getString(R.string.finish_share_qq_fail));
					dismiss();
					return;
				}
				shareManager.shareToQQ();
				if (trackEnabled) {
					EventAgentWrapper.onShareDistrict(shareView.getContext(), "qq");
				}
				dismiss();
			}

			@Override
			public void onShareQzone() {
				if (!isImageReady()) {
					ToastUtils.showToast(context, StringUtils.getString(R.string.finish_share_qqzone_fail));
					dismiss();
					return;
				}
				shareManager.shareToQzone();
				if (trackEnabled) {
					EventAgentWrapper.onShareDistrict(shareView.getContext(), "qzone");
				}
				dismiss();
			}

			@Override
			public void onShareToHJ() {
				if (!isImageReady()) {
					ToastUtils.showToast(context, StringUtils.getString(R.string.finish_share_mine_fail));
					dismiss();
					return;
				}
				
				// The sheet stays open while the file compresses and is dismissed only once the
				// upload starts.
				JobWorker.submit(new JobWorker.Task() {
					@Override
					@WorkerThread
					public Object doInBackground() {
						return compressImage();
					}
					@Override
					@UiThread
					public void onComplete(Object compressImage) {
						uploadImage((File)compressImage);
					}
					
					@WorkerThread
					public File compressImage() {
						// Both bitmaps are recycled after saving, so only the file leaves this
						// method. The JPEG is written at quality 100 beside the source, with
						// .compress.jpg appended to the name.
						Bitmap bitmap = BitmapUtils.loadScaledBitmap(imagePath);
						Bitmap compressBitmap = BitmapUtils.scaleBitmapToWidth(bitmap, 1000);
						// The scaled size is stored for the ShareSize sent in shareToBralefen.
						imageWidth = compressBitmap.getWidth();
						imageHeight = compressBitmap.getHeight();
						File outFile = new File(imagePath+".compress.jpg");
						BitmapUtils.saveBitmap(compressBitmap, outFile, 100, Bitmap.CompressFormat.JPEG);
						BitmapUtils.recycle(compressBitmap);
						BitmapUtils.recycle(bitmap);
						return outFile;
					}
					
					@UiThread
					public void uploadImage(File outFile) {
						super.onComplete(outFile);
						// Each upload gets a new start time, and the listener carries it as its
						// timestamp, so an older upload that finishes later is ignored.
						uploadStartTime = System.currentTimeMillis();
						uploadManager.upload(outFile, new SimpleUploadS3Listener(uploadStartTime, imagePath){

							@Override
							public void onSuccess(UploadS3Manager.UploadS3Task uploadTask) {
								hideLoading();
								List<String> urls = uploadTask.getUrls();
								if (urls != null && urls.size() > 0){
									String url = urls.get(0);
									if ( !TextUtils.isEmpty(url)){
										uploadedUrls.put(filePath, url);
										// Only the newest upload opens the share activity, while
										// the URL is cached either way.
										if (timestamp == uploadStartTime){
											shareToBralefen(filePath, url);
										}
									}
								}
							}

							@Override
							public void onFailed(int status) {
								hideLoading();
								LivingLog.debug("devlog", "upload image failed, errno:"+status);
								if (timestamp == uploadStartTime){
									if (context == null) {
										return;
									}
									ToastUtils.showToast(context, StringUtils.getString(R.string.finish_share_mine_fail));
								}
							}
						});
						// The loading dialog replaces the share sheet, and either callback above
						// hides it again.
						showLoading();
						dismiss();
					}
				});
				// Logged as soon as the compression job is queued, before it is known whether the
				// upload succeeds.
				if (trackEnabled) {
					EventAgentWrapper.onShareDistrict(shareView.getContext(), "dongtai");
				}
			}
		});
	}

	/**
	 * A file under 10 bytes counts as not ready. new File throws NullPointerException on a null
	 * path, so imagePath must not be null.
	 */
	private boolean isImageReady() {
		File imageFile = new File(imagePath);
		if (imageFile != null && imageFile.exists() && imageFile.length()>=10) {
			return true;
		}
		return false;
	}

	public void setTitle(String title) {
		shareView.setTitle(title);
	}

	/**
	 * Returns without doing anything when the context is gone, is not an Activity, or is
	 * finishing, since the launch needs a live Activity.
	 */
	private void shareToBralefen(String picFile, String picUrl) {
		if (context == null) {
			return;
		}
		if (!(context instanceof Activity) || ((Activity)context).isFinishing()) {
			return;
		}
		ShareHJBean shareHJBean = new ShareHJBean();
		shareHJBean.type = 1;
		shareHJBean.urls = picUrl;
		// The picture is sent both as the uploaded URL and as a file URI, together with the
		// compressed size.
		shareHJBean.picPath = "file://"+picFile;
		shareHJBean.addShareSize(new ShareSize(imageWidth, imageHeight));
		ShareToHJActivity.launch((Activity)context, shareHJBean);
	}
	
	public void shareImage(String imagePath) {
		String title = StringUtils.getString(R.string.finish_share_one_pic);
		prepareShare(imagePath, title);
	}

	/**
	 * Only records the path and passes it, with the title, to the share manager. The file is not
	 * read until a button is tapped.
	 */
	public void prepareShare(String imagePath, String title) {
		this.imagePath = imagePath;
		shareManager.setImageInfo(imagePath, title, 4);
		shareManager.setStatisticsInfo("", "live_finish", "pic");
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	public void show() {
		if (!isShowing()) {
			if (popupWindow == null) {
				createPopup();
			}
			// Centred on the decor view. A context that is not an Activity fails at this cast.
			popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
	public void dismiss() {
		if (isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps on the share title are ignored, and the root view, the only one registered here,
		// dismisses the sheet.
		if(v.getId() == R.id.one_page_share_title){
		}else{
			dismiss();
		}
	}
	
	/**
	 * Created on first use and reused afterwards, keeping its message and drawable.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setMessage(StringUtils.getString(R.string.finish_loading));
			loadingDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_drawable2_bingbing));
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	public void setTrackEnabled(boolean enabled) {
		this.trackEnabled = enabled;
	}
}
