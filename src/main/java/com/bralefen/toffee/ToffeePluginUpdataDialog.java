package com.bralefen.toffee;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.effvideo.manager.ToffeePreloadManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideosdk.R;
import com.bralefen.network.HttpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo360.replugin.RePlugin;

import java.util.ArrayList;

/**
 * Dialog-style activity that offers to download the video plugin, shows its progress, and on
 * success opens the screen chosen by the start type, then closes.
 */
public class ToffeePluginUpdataDialog extends BaseFragmentActivity implements
		View.OnClickListener {
	//显示更新依赖小视频库的弹框
	private static final String TAG = "ToffeePluginUpdataDialog";
	private ToffeePreloadManager preloadManager = null;
	/**
	 * Set in onStart and onStop; onPreloadSuccess reads it to avoid launching the next screen
	 * while this activity is not visible.
	 */
	private boolean isStopped=false;
	// 进度条
	private ProgressBar progressBar;
	// 是否前置摄像头
	private boolean frontCamera;
	// 来源
	private String sourceFrom;
	// tag标签
	private String label;
	// 音乐id
	private String musicId;
	// faceuId
	private String faceuId;
	// 默认打开类型
	private int defaultOpenType;
	// 启动模式
	private int launchMode;
	// 模式
	private int mode;
	
	private ArrayList<String> pathList;
	private static final String EXTRA_PATH_LIST="pathlist";
	
	public static  final String CLIP_BROADCAST_ACTION="clip_broadcast";
	//进度
	private TextView progressText,
	//更新错误
	updateErrorText,
	//更新提示
	updateTipText,
	//标题
	titleText,
	//重试
	retryButton,
	//取消
	cancelButton,
	//更新
	updateButton;
	private ImageView closeButton;
	private RelativeLayout updatingLayout;
	
	private static final String EXTRA_LAUNCH_MODE="launch_mode";
	private static final String EXTRA_MODE="mode";
	private static final String EXTRA_DEFAULT_OPEN_TYPE="defult_open_type";
	private static final String EXTRA_MUSIC_ID="music_id";
	private static final String EXTRA_FACEU_ID="faceu_id";
	
	private static final int START_TYPE_BUILDER=1;
	private static final int START_TYPE_MODE=2;
	private static final int START_TYPE_PATHS=3;
	private static final int START_TYPE_CLIP=4;
	
	private static final String EXTRA_FRONT_CAMERA="front_camera";
	private static final String EXTRA_SOURCE_FROM="source_from";
	private static final String EXTRA_LABEL="label";
	private static final String EXTRA_START_TYPE="start_type";
	private  int startType = START_TYPE_BUILDER;
	
	public static void startWithPathList(Activity ctx, String source, ArrayList<String> pathList) {
		Intent i = new Intent(ctx, ToffeePluginUpdataDialog.class);
		i.putExtra(EXTRA_START_TYPE, START_TYPE_PATHS);
		i.putExtra(EXTRA_SOURCE_FROM, source);
		i.putStringArrayListExtra(EXTRA_PATH_LIST, pathList);
		ctx.startActivity(i);

	}
	
	public static void startForClip(Activity ctx, String source, long maxSize, int num) {
		Intent i = new Intent(ctx, ToffeePluginUpdataDialog.class);
		i.putExtra(EXTRA_START_TYPE, START_TYPE_CLIP);
		ctx.startActivity(i);
	}
	
	public static void startWithMode(Activity ctx, int mode) {
		Intent i = new Intent(ctx, ToffeePluginUpdataDialog.class);
		i.putExtra(EXTRA_START_TYPE, START_TYPE_MODE);
		i.putExtra(EXTRA_MODE, mode);
		ctx.startActivity(i);
	}
	public static class Builder {
		private boolean frontCamera;
		private String sourceFrom;
		private String label;
		private String musicId;
		private String faceuId;
		private int defaultOpenType;
		private int launchMode;
		private int mode;
		
		public Builder(boolean frontCamera, String sourcefrom, String label,
				int launchMode, int mode) {
			super();
			this.frontCamera = frontCamera;
			this.sourceFrom = sourcefrom;
			this.label = label;
			this.launchMode = launchMode;
			this.mode = mode;
		}
		public Builder setFaceuId(String faceuId) {
			this.faceuId = faceuId;
			return this;
		}
		public Builder setMusicId(String musicId) {
			this.musicId = musicId;
			return this;
		}
		public Builder setDefaultOpenType(int defaultOpenType) {
			this.defaultOpenType = defaultOpenType;
			return this;
		}
	}
	public static void startWithBuilder(Activity ctx,Builder builder) {
		// A null builder launches nothing.
		if(builder==null) {
			return;
		}
		Intent i = new Intent(ctx, ToffeePluginUpdataDialog.class);
		i.putExtra(EXTRA_FRONT_CAMERA, builder.frontCamera);
		i.putExtra(EXTRA_SOURCE_FROM, builder.sourceFrom);
		i.putExtra(EXTRA_LABEL,builder.label);
		i.putExtra(EXTRA_MUSIC_ID,builder.musicId);
		i.putExtra(EXTRA_FACEU_ID,builder.faceuId);
		i.putExtra(EXTRA_DEFAULT_OPEN_TYPE, builder.defaultOpenType);
		i.putExtra(EXTRA_LAUNCH_MODE, builder.launchMode);
		i.putExtra(EXTRA_MODE, builder.mode);
		i.putExtra(EXTRA_START_TYPE, START_TYPE_BUILDER);
		ctx.startActivity(i);
	}

	private void dispatchStartType() {
		if(startType == START_TYPE_BUILDER) {
			if(ToffeePreloadManager.isPluginReady()) {
				if(ToffeePluginUtil.startVideoRecord(
						this, 
						sourceFrom, 
						label, 
						musicId, 
						faceuId, 
						mode, 
						launchMode)) {
					finish();
					return;
				}
				else{
					// If the plugin cannot start recording, the built-in local recorder is opened
					// instead, and the dialog still closes below.
					LocalVideoManager.startLocalVideo(this,
							frontCamera, 
							sourceFrom, 
							label, 
							mode);
				}
			}
		}
		else if(startType == START_TYPE_MODE) {
			if(ToffeePreloadManager.isPluginReady()) {
				if(ToffeePluginUtil.startVideoByMode(this, mode)) {
					finish();
					return;
				}
				else {
					// Shown when the plugin is ready but cannot open the requested mode; the
					// dialog still closes.
					ToastUtils.showToastById(this, R.string.video_res_not_ready);
				}
			}
		}
		else if(startType == START_TYPE_PATHS) {
			// The source and path list given to startWithPathList are forwarded to the plugin's
			// preview activity.
			Intent intent = RePlugin.createIntent("toffee","com.bralefen.effvideo.LocalVideoPreviewActivity");
			intent.putExtra("source_from",sourceFrom);
			intent.putStringArrayListExtra("pathlist",pathList);
			RePlugin.startActivity(this, intent);
		}
		else if(startType == START_TYPE_CLIP) {
			// Sends no extras; only receivers registered with LocalBroadcastManager in this
			// process get it.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(CLIP_BROADCAST_ACTION));
		}
		// Every path that does not return earlier closes the dialog here, including when the
		// plugin is not ready, so the dialog never stays open after a successful download.
		finish();
	}
	//提示
	private void showNotReadyToast() {
		ToastUtils.showToastById(this,R.string.video_res_not_ready);
	}
	
	/**
	 * Set by initViews when the new-version layout is shown; it keeps readIntentExtras from
	 * overwriting that title.
	 */
	private boolean isNewTitleShown=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTranslucentStatusBar(false);
		// The window feature and fullscreen flags are set before super.onCreate and
		// setContentView, because Android rejects requestWindowFeature once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_toffee_plugin_download);
		initViews();
		// Must run after initViews: it sets the title only when titleText exists and the
		// new-version title has not replaced it, so swapping these calls silently drops the title.
		readIntentExtras();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStopped=false;
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		isStopped=true;
	}
	
	@Override
	protected void onDestroy() {
		if (preloadManager!=null) {
			// Detaches the listener, which holds this activity, so a download still running does
			// not call back into views of a destroyed activity.
			preloadManager.setPreloadListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies to every close path: the dialog disappears with no exit animation.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * 解析启动参数;
	 */
	private void readIntentExtras() {
		try {
			Intent intent = getIntent();
			if (intent!=null) {
				// A launch without a start type is treated as a builder launch.
				startType = intent.getIntExtra(EXTRA_START_TYPE, START_TYPE_BUILDER);
				if((startType == START_TYPE_PATHS || startType == START_TYPE_CLIP || startType == START_TYPE_MODE) && 
						titleText!=null && !isNewTitleShown) {
					titleText.setText(R.string.toffee_update_video_title_text);
				}
				// Front camera is assumed when the extra is absent.
				frontCamera=intent.getBooleanExtra(EXTRA_FRONT_CAMERA, true);
				sourceFrom=intent.getStringExtra(EXTRA_SOURCE_FROM);
				label=intent.getStringExtra(EXTRA_LABEL);
				musicId=intent.getStringExtra(EXTRA_MUSIC_ID);
				faceuId=intent.getStringExtra(EXTRA_FACEU_ID);
				defaultOpenType=intent.getIntExtra(EXTRA_DEFAULT_OPEN_TYPE, 0);
				launchMode=intent.getIntExtra(EXTRA_LAUNCH_MODE, 0);
				mode=intent.getIntExtra(EXTRA_MODE, 0);
				pathList = intent.getStringArrayListExtra(EXTRA_PATH_LIST);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		titleText = (TextView) findViewById(R.id.text_title);
		if(ToffeePreloadManager.isNewVersion()) {
			findViewById(R.id.rel_xingneng).setVisibility(View.VISIBLE);
			findViewById(R.id.rel_shoulian_new).setVisibility(View.VISIBLE);
			findViewById(R.id.rel_shoulian).setVisibility(View.GONE);
			findViewById(R.id.rel_meifu).setVisibility(View.GONE);
			findViewById(R.id.rel_faceu).setVisibility(View.GONE);
			findViewById(R.id.rel_music).setVisibility(View.GONE);
			titleText.setText(R.string.toffee_update_title_text_new);
			isNewTitleShown=true;
		}
		updatingLayout = (RelativeLayout) findViewById(R.id.rel_updating);

		updateTipText = (TextView) findViewById(R.id.text_update_tip);
		updateErrorText = (TextView) findViewById(R.id.text_update_error);
		progressText = (TextView) findViewById(R.id.text_progress);
		
		retryButton = (TextView) findViewById(R.id.btn_retry);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		updateButton = (TextView) findViewById(R.id.btn_update);
		closeButton = (ImageView) findViewById(R.id.btn_close);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		retryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_retry) {
			EventAgentWrapper.onEvent(this, "video_renew_click");
			startDownload();
		} else if (id == R.id.btn_cancel) {
			EventAgentWrapper.onEvent(this, "video_cancel_click", "from", "cancel");
			cancelDownload();
			finish();
		} else if (id == R.id.btn_update) {
			EventAgentWrapper.onEvent(this, "video_dl_click");
			startDownload();
		} else if (id == R.id.btn_close) {
			// The close event is logged only while the progress text is visible, that is, after a
			// download started and before it failed.
			if(progressText != null && progressText.getVisibility() == View.VISIBLE) {
				EventAgentWrapper.onEvent(this, "video_cancel_click", "from", "close");
			}
			cancelDownload();
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		EventAgentWrapper.onEvent(this, "video_cancel_click", "from", "cancel");
		cancelDownload();
		finish();
	}

	/**
	 * Resets the layout to the progress state at 0% before checking the network, so a retry starts
	 * from a clean display.
	 */
	private void startDownload() {
		if (updatingLayout!=null) {
			updatingLayout.setVisibility(View.VISIBLE);
		}
		if (updateButton!=null) {
			updateButton.setVisibility(View.GONE);
		}
		retryButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		updateTipText.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressText.setText("0%");
		progressBar.setProgress(0);
		updateErrorText.setVisibility(View.GONE);
		//开始下载，先判断下网络
		int networkType = HttpUtils.getNetworkType(AppEnvLite.getContext());
		switch (networkType) {
		case 0:
			// 无网络
			ToastUtils.showToast(AppEnvLite.getContext(), 
					StringUtilsLite.getString(R.string.toffee_fail_net));
			// No network: the failure callback is reused to switch the layout to the retry state,
			// and no preload is started.
			if (preloadListener!=null) {
				preloadListener.onPreloadFailed();
			}
			return;
		// Types 2, 3 and 5 only show the same data-usage toast; the download still goes ahead.
		case 2:		
		case 3:		
			ToastUtils.showToast(AppEnvLite.getContext(), 
					StringUtilsLite.getString(R.string.localvideo_download_use_4g));
			break;
		case 5:		
			ToastUtils.showToast(AppEnvLite.getContext(), 
					StringUtilsLite.getString(R.string.localvideo_download_use_4g));
			break;
		default:
			break;
		}

		// Created once and reused, so Retry continues through the same manager that cancelDownload
		// and onDestroy act on.
		if (preloadManager == null) {
			preloadManager = new ToffeePreloadManager();
		}
		preloadManager.startPreload(preloadListener);
	}
	
	/**
	 * Does nothing if no download was ever started.
	 */
	private void cancelDownload() {
		if (preloadManager!=null) {
			preloadManager.cancelPreload();
		}
	}
	
	private IToffeePluginPreloadListener preloadListener = new IToffeePluginPreloadListener() {
		
		@Override
		public void onPreloadProgress(final int progress) {
			// Progress is shown as the value followed by "%", so 42 becomes "42%".
			JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

				@Override
				public void onComplete(Object result) {
					if (progressBar!=null) {
						progressBar.setProgress(progress);
					}
					if (progressText!=null) {
						progressText.setText(progress+"%");
					}
				}
			});
			
		}
		
		@Override
		public void onPreloadSuccess() {
			// A finished download never starts the plugin screen behind another app or from a
			// stopped dialog; the dialog just closes and the user must start again.
			if(BaseApplication.getInstance().isBackground()){
				finish();
				return; 
			}
			if(ToffeePluginUpdataDialog.this == null || 
					ToffeePluginUpdataDialog.this.isFinishing() || 
					ToffeePluginUpdataDialog.this.isStopped){
				finish();
				return;
			}
			dispatchStartType();
		}
		
		@Override
		public void onPreloadFailed() {
			JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
				
				@Override
				public void onComplete(Object result) {
					if (updateTipText!=null) {
						updateTipText.setVisibility(View.GONE);
					}
					if (progressText!=null) {
						progressText.setVisibility(View.GONE);
					}
					if (updateErrorText!=null) {
						updateErrorText.setVisibility(View.VISIBLE);
					}
					if (cancelButton!=null) {
						cancelButton.setVisibility(View.GONE);
					}
					if (retryButton!=null) {
						retryButton.setVisibility(View.VISIBLE);
					}
					// The network is checked again at failure time to choose between the not-ready
					// toast and the no-network toast.
					if (HttpUtils.getNetworkType(AppEnvLite.getContext())
							!= 0) {
						showNotReadyToast();
					} else
						ToastUtils.showToast(AppEnvLite.getContext(),
								StringUtilsLite.getString(R.string.toffee_fail_net));
				}
			});
		}


		@Override
		public void onPreloadStart() {
			
		}
	};
	private boolean isTopActivity(Class orderClazz,Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	        return cn.getClassName().equals(orderClazz.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
