/*
 * Runs the in-app upgrade flow: it asks a server whether a newer build exists, shows a prompt,
 * downloads the APK into the app's base directory, checks its MD5 and package name, and hands it
 * to the system installer. There are two paths: checkUpgrade feeds an UpgradeBean into
 * UpgradeDialogNew, whose download callback reaches downloadUpgradeApk, while requestUpgrade
 * fetches an UpgradeInfo for the app channel and opens ForceUpdateDialogFragment, with
 * downloadUpgradeInfoApk started again from a redownload broadcast. Static flags are shared by
 * every instance in the process and gate repeated checks. Preferences keep the last dialog day,
 * the last throttled check time, the last seen version code and the show-tips flag. On Android 8+
 * an install that lacks permission is parked in pendingInstallPath until installPendingApk resumes
 * it.
 */
package com.bralefen.upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.engine.logfile.DirAndUploadUtils;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.forceUpdate.ForceUpdateDialogFragment;
import com.bralefen.manager.DialogQueueManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.upgrade.info.UpgradeBean;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.yuewan.widget.PreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Upgrade {
	
	/**
	 * Host used for dialogs, receivers and notifications; detachActivity sets it to null, after
	 * which showUpgradeDialog and tryShowUpgradeDialog return without showing anything.
	 */
	private Activity activity;
	
	/**
	 * Most recently enqueued HTTP task, either a version check or an APK download; cancelDownload
	 * cancels whichever one was enqueued last.
	 */
	private HttpTask currentTask;
	
	private UpgradeDialog upgradeDialog;
	private UpgradeInfo upgradeInfo;
	
	public static String lastUpgradeTip;
	/**
	 * Set once any check response arrives, success or not, so later non-forced checkUpgrade calls
	 * in the same process are skipped; a network failure leaves it false, so the check can run
	 * again.
	 */
	public static boolean hasCheckedUpgrade = false;
	/**
	 * requestUpgrade refuses to start while this, isUpgradeSuppressed or isUpgradeDialogShowing is
	 * true, and it shows a toast instead.
	 */
	public static boolean isDownloading = false;
	public static boolean isUpgradeDialogShowing = false;
	public static boolean isUpgradeSuppressed = false;
	
	private boolean isManualCheck;
	/**
	 * Stored by requestUpgrade so handleUpgradeInfo and the error handler can tell an automatic
	 * check from one the user started.
	 */
	private boolean isAutoCheck = false;
	/**
	 * Points at the same version-check task as currentTask, so detachActivity cancels only the
	 * check and leaves a running download alone.
	 */
	private HttpTask checkTask;
	private ForceUpdateDialogFragment forceUpdateDialog;
	/**
	 * Epoch milliseconds of the last throttled prompt, loaded from and written back to the
	 * "check_update_time" preference.
	 */
	private long lastCheckTime;
	
	private final String logTag = DialogQueueManager.TAG;
	
	private static CustomBottomDialog unknownSourceDialog;
	/**
	 * Preference key holding the yyyy-MM-dd day of the last UpgradeDialogNew shown.
	 */
	private final String lastShowDialogKey = "upgrade_last_show_dialog";
	private UpgradeBean upgradeBean = null;
	private UpgradeDialogNew upgradeDialogNew = null;
	
	public Upgrade(Activity activity) {
		this.activity=activity;
		lastCheckTime = PreferencesUtils.getLong("check_update_time");
	}
	
	/**
	 * Uses the device default time zone, so two calls on the same local calendar day return equal
	 * strings, and showUpgradeDialog compares them as plain text.
	 */
	private String getCurrentDate(){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return formatter.format(currentTime);
	}
	
	private void saveLastShowDate(){
		PreferenceManager.putString(lastShowDialogKey, getCurrentDate());
	}
	
	private String getLastShowDate(){
		return PreferenceManager.getString(lastShowDialogKey, "");
	}
	
	/**
	 * force skips both the once-per-process guard and the daily dialog limit. The request is built
	 * and enqueued on an IO worker, and the response handlers store the bean and show the dialog.
	 */
	public void checkUpgrade(final boolean force){

		if (!force && hasCheckedUpgrade){
			return;
		}
		JobWorker.submit_IO(new Runnable() {
			@Override
			public void run() {
				ModelRequestListener modelRequestListener = new ModelRequestListener<UpgradeBean>() {

					@Override
					public void onAsyncResponse(UpgradeBean response) {
					}

					@Override
					public void onResponse(UpgradeBean response) {
						handleUpgradeBean(response);
					}

					@Override
					public void onFailure(HttpError error, int httpCode,
							String msg, UpgradeBean response) {
						handleError(error, httpCode, msg, response);
					}

					void handleUpgradeBean(UpgradeBean upgradeBean){
						// Set before the null check, so even an empty response counts as a
						// completed check.
						hasCheckedUpgrade = true;
						LivingLog.writeLog(logTag, "response--" + upgradeBean);
						if (upgradeBean != null){
							Upgrade.this.upgradeBean = upgradeBean;
							showUpgradeDialog(force);
						}
					}

					void handleError(HttpError error, int httpCode,
							String msg, UpgradeBean response) {
						LivingLog.writeLog(logTag, "upgrade, error, msg:" + msg + ", errno:" + httpCode);
					}
				};
				ModelRequest request = new ModelRequest(0,
						HttpConstant.Other.upgradeCheckUrl,
						modelRequestListener);
				// Both fields hold the same task, so either detachActivity or cancelDownload can
				// cancel the check.
				checkTask = currentTask = HttpClient.enqueue(request);
			}
		});
	}

	/**
	 * Returns when there is no upgrade data or need_upgrade is 0. A non-forcible upgrade whose
	 * dialog_ctl is DAILY_LAUNCH is shown at most once per day unless force is set. Example: the
	 * dialog was already shown today and force is false, so it returns; with force true it shows
	 * again. A forcible upgrade skips the daily test entirely.
	 */
	private void showUpgradeDialog(boolean force) {
		if (upgradeBean == null || upgradeBean.getUpgrade_data() == null){
			return;
		}
		if (upgradeBean.getNeed_upgrade() == 0){
			//不更新
			return;
		}

		if (upgradeBean.getUpgrade_data().getIs_forcible() != 1){
			if (!force && TextUtils.equals("DAILY_LAUNCH", upgradeBean.getUpgrade_data().getDialog_ctl())
					&& TextUtils.equals(getLastShowDate(), getCurrentDate())){
				return;
			}
		}

		// The day is saved before the activity check, so a call with a detached activity still
		// uses up today's DAILY_LAUNCH slot.
		saveLastShowDate();
		if (activity != null){
			upgradeDialogNew = new UpgradeDialogNew(activity);
			// The dialog is shown before bindUpgrade fills it, and the listener attached last is
			// what routes a download click into downloadUpgradeApk.
			upgradeDialogNew.show();
			upgradeDialogNew.bindUpgrade(upgradeBean);
			upgradeDialogNew.setListener(new UpgradeDialogNew.UpgradeDialogListener() {
				@Override
				public void onDownloadRequested(String url, String md5) {
					downloadUpgradeApk(url, md5);
				}

				@Override
				public void onDismiss(Object data) {
				}
			});
		}
	}

	/**
	 * Derives the local file name from the URL. If that file already exists and passes the MD5 and
	 * package checks, it installs the file at once without downloading. Otherwise it deletes the
	 * file and downloads again, reporting progress, errors and install readiness to
	 * UpgradeDialogNew when it is showing.
	 */
	private void downloadUpgradeApk(String url, String md5){
		isDownloading = true;
		String baseDir = DiskUtils.getBaseDir();
		String fileName = getApkFileName(url);
		String path = baseDir + fileName;
		final File file = new File(path);
		// Reuses an APK left by an earlier download, but only when it matches the expected MD5 and
		// this app's package name.
		if (file.exists()){
			if (checkApkMd5AndPackage(file, md5)){
				isDownloading = false;
				installApk(path, activity, true);
				if (upgradeDialogNew != null && upgradeDialogNew.isShowing()){
					upgradeDialogNew.showInstallReady();
				}
				return;
			}else{
				file.delete();
			}
		}

		HttpListener<File> httpListener = new HttpListener<File>() {

			@Override
			public void onResponse(File response) {
				handleDownloadedFile(response);
			}

			@Override
			public void onFailure(HttpError error) {
				isDownloading = false;
				if (upgradeDialogNew != null && upgradeDialogNew.isShowing()){
					upgradeDialogNew.showDownloadError();
				}
				HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey,
						UpdateState.APK_DOWNLOAD_FAILED + ",下载安装包失败!",
						0, null));
			}

			// Runs when the download completes. A file that fails verification is deleted and the
			// flags are cleared, so requestUpgrade can start over.
			void handleDownloadedFile(File file){
				isDownloading = false;
				if (file != null && file.exists()) {
					HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey,
							UpdateState.APK_CHECK_MD5_FAILED + ",下载安装包成功!",
							0, null));
					if (checkApkMd5AndPackage(file, md5)) {
						// Sets rwxr-xr-x on the APK so the installer process can read it. If chmod
						// fails, an event and a log entry are recorded and installation is still
						// attempted.
						String cmd = "chmod 755 " + file.getAbsolutePath();
						try {
							Process process = Runtime.getRuntime().exec(cmd);
							try {
								process.waitFor();
							} finally {
								process.destroy();
							}
						} catch (Exception e) {
							HashMap<String, String> data = new HashMap<>();
							data.put(eventTypeKey, UpdateState.APK_EXEC_ALL_CMD_FAILED);
							data.put("cmd", cmd);
							data.put("exception", e.getMessage());
							EventAgentWrapper.onEvent(activity, eventKey, data);
							HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey,
									UpdateState.APK_EXEC_ALL_CMD_FAILED + ",执行chmod 755失败!",
									1, "cmd:" + cmd + "," + e.getMessage()));
							e.printStackTrace();
						}
						installApk(file.getAbsolutePath(), activity, true);
						if (upgradeDialogNew != null && upgradeDialogNew.isShowing()){
							upgradeDialogNew.showInstallReady();
						}
					}else {
						HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey, UpdateState.APK_CHECK_MD5_FAILED + ",下载完成后MD5校验失败!",
								0, null));
						file.delete();
						showRedownloadNotification();
						isDownloading = false;
						isUpgradeDialogShowing = false;
					}
				}
			}
		};

		// getFile points the download at the path computed above, so a later call with the same
		// URL finds the cached file.
		DownloadFileRequest request = new DownloadFileRequest(url, httpListener) {
			@Override
			public File getFile() {
				return file;
			}

			@Override
			public void onDownloadProgress(final long bytesDownloaded, final long bytesTotal, final boolean finish) {
				// Progress callbacks are moved onto the UI thread before they touch the dialog.
				JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
					@Override
					public void onComplete(Object result) {
						if (upgradeDialogNew != null && upgradeDialogNew.isShowing()){
							if (finish){
								upgradeDialogNew.showInstallReady();
							}else {
								// Multiplying as long before dividing avoids int overflow on large
								// files; for example, 512000 of 2048000 bytes gives 51200000 /
								// 2048000 = 25 percent.
								int percent = (int)(bytesDownloaded * 100 / bytesTotal);
								upgradeDialogNew.updateProgress(percent);
							}
						}
					}
				});
			}
		};

		// Replacing currentTask makes cancelDownload stop this download rather than the earlier
		// check.
		currentTask = HttpClient.enqueue(request);

		isDownloading = true;
		isUpgradeSuppressed = false;
	}

	/**
	 * Download for the UpgradeInfo path, started by the redownload broadcast. It uses the same
	 * cache reuse, MD5, package and chmod steps as downloadUpgradeApk, but shows no progress,
	 * installs through Utils.installApk, and on failure falls back to the redownload notification.
	 */
	private void downloadUpgradeInfoApk(){
		isDownloading = true;
		isUpgradeSuppressed = false;
		String baseDir = DiskUtils.getBaseDir();
		String fileName = getApkFileName(upgradeInfo.url);
		String path = baseDir + fileName;
		
		final File file = new File(path);
		if (file.exists()) {
			if (checkApkMd5AndPackage(file, upgradeInfo.getFileMd5())) {
				isDownloading = false;
				Utils.installApk(path);
				return;
			} else {
				file.delete();
			}
		}
		
		HttpListener<File> httpListener = new HttpListener<File>() {

            @Override
            public void onResponse(File response) {
                handleDownloadedFile(response);
            }
            
			@Override
            public void onFailure(HttpError error) {
	            // On failure the notification becomes a tap-to-retry action and the busy flags are
	            // cleared, so requestUpgrade is no longer blocked.
	            showRedownloadNotification();
	            isDownloading = false;
	            isUpgradeDialogShowing = false;
	            EventAgentWrapper.onEvent(activity, eventKey, eventKey, UpdateState.APK_DOWNLOAD_FAILED);
	            HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey, UpdateState.APK_DOWNLOAD_FAILED + ",下载安装包失败!", 0, null));
            }

			void handleDownloadedFile(File file){
				isDownloading = false;
				if (file != null && file.exists()){
					HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey, UpdateState.APK_CHECK_MD5_FAILED + ",下载安装包成功!", 0, null));
					if (checkApkMd5AndPackage(file, upgradeInfo.getFileMd5())) {
						// Removes the download notification before the installer opens.
						cancelNotification();
						String cmd = "chmod 755 " + file.getAbsolutePath();
						try {
							Process process = Runtime.getRuntime().exec(cmd);
							try {
								process.waitFor();
							} finally {
								process.destroy();
							}
						} catch (Exception e) {
							HashMap<String, String> data = new HashMap<>();
							data.put(eventTypeKey, UpdateState.APK_EXEC_ALL_CMD_FAILED);
							data.put("cmd", cmd);
							data.put("exception", e.getMessage());
							EventAgentWrapper.onEvent(activity, eventKey, data);
							HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey, UpdateState.APK_EXEC_ALL_CMD_FAILED + ",执行chmod 755失败!", 1, "cmd:" + cmd + "," + e.getMessage()));
							e.printStackTrace();
						}
						Utils.installApk(file.getAbsolutePath());
					}else {
						HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey, UpdateState.APK_CHECK_MD5_FAILED + ",下载完成后MD5校验失败!", 0, null));
						file.delete();
						showRedownloadNotification();
						isDownloading = false;
						isUpgradeDialogShowing = false;
					}
				}
			}
        };
        
        DownloadFileRequest request = new DownloadFileRequest(upgradeInfo.url, httpListener) {

              @Override
              public File getFile() {
                  return file;
              }
              
              @Override
              public void onDownloadProgress(long totalSize, long current, boolean finish) {
              }
          };
          
          currentTask = HttpClient.enqueue(request);

        isDownloading = true;
        isUpgradeSuppressed = false;
	}
	
	/**
	 * Takes the parked path and clears it before retrying, so one path is retried only once per
	 * call; installApk parks it again if install permission is still missing.
	 */
	public static void installPendingApk(Activity activity, boolean isFromActivityResult) {
		if (TextUtils.isEmpty(pendingInstallPath)) {
			return;
		}
		String path = pendingInstallPath;
		pendingInstallPath = null;
		installApk(path, activity, isFromActivityResult);
		
	}
	
	private static String pendingInstallPath;
	/**
	 * On Android 7+ the file is exposed through a FileProvider content URI with a read grant,
	 * while older versions use a plain file URI. On Android 8+, if the app cannot request package
	 * installs, the path is parked in pendingInstallPath and nothing is launched; the permission
	 * is requested only when isFromActivityResult is true. NEW_TASK is added because the installer
	 * is started from the application context, not an activity.
	 */
	public  static void installApk(String path, Activity activity, boolean isFromActivityResult) {
		// 启动安装工具
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(AppEnvLite.getAppContext(), "com.fentavex.hualian.fileProvider", new File(path));
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					if (!AppEnvLite.getAppContext().getPackageManager().canRequestPackageInstalls()) {
						pendingInstallPath = path;
						if (isFromActivityResult) {
							try {
								ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PERMISSION_REQUEST_CODE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						return;
					}
				}
			} else {
				intent.setDataAndType(Uri.fromFile(
						new File(path)),
						"application/vnd.android.package-archive");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppEnvLite.getAppContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void showUnknownSourceDialog(final Activity activity){
		if (unknownSourceDialog != null){
			if (unknownSourceDialog.isShowing()){
				return;
			}else {
				unknownSourceDialog.dismiss();
			}
		}
		unknownSourceDialog = new CustomBottomDialog(activity);
		unknownSourceDialog.setSubtitleText("出于安全考虑，已禁止您的手机安装来自此来源的未知应用");
		unknownSourceDialog.setNegativeText(StringUtils.getFormattedString(R.string.bu));
		unknownSourceDialog.setPositiveText(StringUtils.getFormattedString(R.string.oO));
		unknownSourceDialog.setDismissListener(new CustomBottomDialog.DismissListener() {
			@Override
			public void onDismissed(Object object) {
			}

			@Override
			public void onConfirm() {
				try{
					Uri packageURI = Uri.parse("package:com.fentavex.hualian");
					Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivityForResult(intent, INSTALL_PERMISSION_REQUEST_CODE);
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
				unknownSourceDialog.dismiss();
			}
		});
		unknownSourceDialog.show();
	}

	/**
	 * Checks run in order: an automatic check is skipped unless AppEnv.isExpired() is true, then
	 * network availability, then the busy flags. Each early exit reports false to stateListener. A
	 * check that passes cancels the previous task, records the mode, shows a spinner only for a
	 * manual check, and then sends the request.
	 */
	public  void requestUpgrade(boolean isAutoCheck) {
        if (isAutoCheck && !AppEnv.isExpired()) {
            LivingLog.writeLog("xyz-upgrade","should not auto upgrade, channel:"+ AppEnv.getChannel());
			if (stateListener != null) {
	            stateListener.onUpdateStateChanged(false);
			}
            return;
        }
        
        if (!HttpUtils.isNetworkAvailable(activity)) {
        	ToastUtils.showToastText(BaseApplication.getContext(),
					StringUtils.getFormattedString(R.string.cf));
    		if (stateListener != null) {
	            stateListener.onUpdateStateChanged(false);
			}
	        return;
        }
        
        if (isDownloading || isUpgradeSuppressed || isUpgradeDialogShowing) {
        	ToastUtils.showToastText(BaseApplication.getContext(),
					StringUtils.getFormattedString(R.string.rJ));
        	if (stateListener != null) {
	            stateListener.onUpdateStateChanged(false);
			}
	        return;
        }
        // Reached only when no download is flagged as running, so this usually cancels a previous
        // check that is still pending.
        cancelDownload();
    	
		this.isAutoCheck = isAutoCheck;
		
		if (!isAutoCheck) {
			showUpgradeProgressDialog();
		}

		requestUpgradeInfo();
	}

	private String eventKey = "Event_Key_Update";
	private String eventTypeKey = "type";
	/**
	 * Sends request type 1 with the app channel as a GET parameter on an IO worker. Exceptions
	 * thrown while handling a response or an error are caught and logged, so a malformed payload
	 * ends in a log entry rather than a crash.
	 */
	private void requestUpgradeInfo() {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                ModelRequestListener modelRequestListener = new ModelRequestListener<UpgradeInfo>() {
                    
                    @Override
                    public void onAsyncResponse(UpgradeInfo response) {
                    }
                    
                    @Override
                    public void onResponse(UpgradeInfo response) {
                        handleResponse(response);
                    }
                    
                    
                    @Override
                    public void onFailure(HttpError error, int httpCode, String msg, UpgradeInfo response) {
                       handleError(error, httpCode, msg, response);
                    }
                    
                    void handleResponse(UpgradeInfo info) {
                        try {
							handleUpgradeInfo(info);
						} catch (Throwable e) {
							Log.e(logTag, "upgrade, onResponse", e);
						}
                    }
                    
                    void handleError(HttpError error, int httpCode, String msg, UpgradeInfo info) {
						LivingLog.writeLog(logTag, "upgrade, error, msg:" + msg + ", errno:" + httpCode);
                        try {
                            if (stateListener != null) {
                                stateListener.onUpdateStateChanged(false);
                            }
                            
                            // Only a manual check opened the spinner, so only then is it closed on
                            // error.
                            if (!isAutoCheck && upgradeDialog != null) {
                                upgradeDialog.dismiss();
                                upgradeDialog = null;
                            }
                        } catch (Throwable e) {
                            Log.e(logTag, "upgrade, error", e);
                        }
                    }
                }; // end of listener
                
                ModelRequest request = new ModelRequest(1,
                        HttpConstant.Other.upgradeUrl,
                        modelRequestListener);
                request.addGetParameter("channel", AppEnv.getChannel());
                checkTask = currentTask = HttpClient.enqueue(request);
            }
        });
	}

	/**
	 * Shows ForceUpdateDialogFragment when popup is set and the server version is newer. A
	 * non-manual, non-forced prompt is limited to one per 24 * 60 * 60 * 1000 = 86,400,000 ms: if
	 * the last one was 3 hours ago, 10,800,000 is under the limit and it reports false. The
	 * timestamp is saved only for non-manual prompts.
	 */
	private void handleMeetUpdateResponse(UpgradeInfo info) {
		if (this.activity == null) {
			return;
		}
		if(forceUpdateDialog != null) {
			forceUpdateDialog.dismiss();
			forceUpdateDialog = null;
		}
		upgradeInfo = info;
		LivingLog.writeLog(logTag,"onMeetUpdateResponse: "+upgradeInfo.toString());
		boolean popup = upgradeInfo.getPopup();
		int versionCode = AppEnv.getVersionCode();
		long new_versionCode = upgradeInfo.versionCode;
		long nowTime = System.currentTimeMillis();
		if (popup && new_versionCode > versionCode) {
			if (!isManualCheck && !upgradeInfo.getForced() && nowTime - lastCheckTime < 24 * 60 * 60 * 1000) {
				if (stateListener != null) {
		            stateListener.onUpdateStateChanged(false);
				}
				return;
			}
			forceUpdateDialog = ForceUpdateDialogFragment.newInstance(activity);
			forceUpdateDialog.setUpgradeInfo(upgradeInfo);
			forceUpdateDialog.show();
			if (!isManualCheck) {
				lastCheckTime = nowTime;
				PreferencesUtils.putLong("check_update_time", lastCheckTime);
			}
		} else {
			if (isManualCheck) {
				isManualCheck = false;
				ToastUtils.showToastText(activity, "当前已经是最新版本了呦～");
			}
			if (stateListener != null) {
	            stateListener.onUpdateStateChanged(false);
			}
		}
	}

	/**
	 * Closes the spinner, stores the info, and records the version code when a URL is present. An
	 * automatic check needs popup, a newer version and a URL, and it is skipped when tips are
	 * opted out unless the upgrade is forced. A manual check ignores popup. Example: installed
	 * 120, server 121, popup false: the automatic check reports false, while a manual check shows
	 * the dialog.
	 */
	private void handleUpgradeInfo(UpgradeInfo info) {
		if (upgradeDialog != null) {
			upgradeDialog.dismiss();
			upgradeDialog = null;
		}
		upgradeInfo = info;
		LivingLog.writeLog(logTag,"ADDTIME = "+upgradeInfo.toString());
		if (!TextUtils.isEmpty(upgradeInfo.url))
			saveVersionCode(upgradeInfo.versionCode);
        boolean popup = upgradeInfo.getPopup();
        int versionCode = AppEnv.getVersionCode();
        long new_versionCode = upgradeInfo.versionCode;
        if (isAutoCheck) {
            if (popup && new_versionCode > versionCode && !TextUtils.isEmpty(upgradeInfo.url)) {
                // A stored "1" means the user opted out of prompts; saveVersionCode resets it
                // whenever a different version code arrives, so the opt-out lasts for one server
                // version only.
                if (isShowTips()&&!upgradeInfo.getForced()) { // 不再弹出提示
                    if (stateListener != null) {
                        stateListener.onUpdateStateChanged(false);
                    }
                } else {
                    tryShowUpgradeDialog(upgradeInfo.getForced());
                    if (stateListener != null) {
	                    stateListener.onUpdateStateChanged(true);
					}
                }
            } else {
                if (stateListener != null) {
                    stateListener.onUpdateStateChanged(false);
                }
            }
        } else {
            // 在这个分支里，即使不提示，也要弹出提示
            if (versionCode < new_versionCode && !TextUtils.isEmpty(upgradeInfo.url)) {
                tryShowUpgradeDialog(upgradeInfo.getForced());
               if (stateListener != null) {
	                stateListener.onUpdateStateChanged(true);
				}
            } else {
                ToastUtils.showToastText(BaseApplication.getContext(),
						StringUtils.getFormattedString(R.string.rI));
                 if (stateListener != null) {
                     stateListener.onUpdateStateChanged(false);
                }
            }
        }
    }
	
	public boolean isApkDownloading() {
		return isDownloading;
	}
	
	public void cancelDownload() {
		if (currentTask!=null) {
			currentTask.cancel();
		}
	}
	
	/**
	 * Cancels only the version check; a download in progress keeps running after the activity is
	 * detached.
	 */
	public void detachActivity() {
		activity = null;
		if (checkTask!=null) {
			checkTask.cancel();
		}
	}
	
	/**
	 * Shows the spinning progress dialog for a manual check and sets isUpgradeDialogShowing, so
	 * requestUpgrade is blocked until the dialog is dismissed.
	 */
	private void showUpgradeProgressDialog() {
		if (activity instanceof Activity && activity.isFinishing()) {
			return;
		}
		if (upgradeDialog != null) {
			upgradeDialog.dismiss();
			upgradeDialog = null;
		}

		isUpgradeDialogShowing = true;
		upgradeDialog = new UpgradeDialog(activity, R.style.da, R.layout.dL);
		upgradeDialog.show();
		upgradeDialog.setCanceledOnTouchOutside(false);

		ImageView progressImage = (ImageView) upgradeDialog.findViewById(R.id.sg);
		ImageView textImage = (ImageView) upgradeDialog.findViewById(R.id.sh);
		Animation rotateAnimation = AnimationUtils.loadAnimation(
				BaseApplication.getContext(), R.anim.R);
		Animation cameraAnimation = AnimationUtils.loadAnimation(
				BaseApplication.getContext(), R.anim.S);

		progressImage.startAnimation(rotateAnimation);
		textImage.startAnimation(cameraAnimation);
		
		// Clearing the flag on dismiss is what allows the next requestUpgrade call through.
		upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				upgradeDialog = null;
				isUpgradeDialogShowing = false;
			}
		});
		// The dialog's own dismiss callback also clears isDownloading.
		upgradeDialog.setDismissListener(new UpgradeDialog.DismissListener(){
			@Override
			public void onDismiss(Object object) {
				isDownloading = false;
			}
		});
	}
	
	/**
	 * Returns while upgrades are suppressed or no activity is attached. Any existing fragment is
	 * dismissed first, so at most one ForceUpdateDialogFragment is tracked at a time.
	 */
	private void tryShowUpgradeDialog(boolean forceUpgrade) {
		if (isUpgradeSuppressed || activity == null) {
			return;
		}
		if (forceUpdateDialog != null) {
			forceUpdateDialog.dismiss();
		}
		forceUpdateDialog = ForceUpdateDialogFragment.newInstance(activity);
		forceUpdateDialog.setUpgradeInfo(upgradeInfo);
		forceUpdateDialog.show();
	}
	
	/**
	 * Takes the last path segment and strips a query string; for example,
	 * ".../app-release.apk?sig=1" gives "app-release.apk". The timestamp-based name is kept when
	 * the URL has no "/" after index 0.
	 */
	private String getApkFileName(String url) {
		// 保存的文件名
		String fileName = new Long(System.currentTimeMillis()).toString() + ".X";
		int posS = url.lastIndexOf("/");
		if (posS > 0) {
			String tmp = url.substring(posS + 1);
			if (tmp.indexOf("?") > 0) {
				tmp = tmp.substring(0, tmp.indexOf("?"));
			}
			fileName = tmp;
			if (fileName.trim().length() > 0) {
				return fileName;
			}
		}
		return fileName;
	}
	
	/**
	 * When the server's version code differs from the stored one, the tips opt-out is cleared
	 * first, so a new version prompts again.
	 */
	public  void saveVersionCode(long versionCode) {
		if (PreferenceManager.getLong(
				VERSION_CODE_KEY, 0L) != versionCode) {
			setShowTips(false);
		}
		PreferenceManager.putLong(
				VERSION_CODE_KEY, versionCode);
	}

	/**
	 * Both checks must pass. An MD5 mismatch logs the computed digest next to the expected one,
	 * and a package name different from this app's is rejected even when the MD5 matches.
	 */
	public boolean checkApkMd5AndPackage(File file, String md5) {
		if (!FileUtils.checkMd5(file, md5)) {
			String msg = "fileMd5 " + SecurityUtils.fileDigestHex(file) + " upgrateInfoMd5 "+ md5;
			HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey, UpdateState.APK_CHECK_MD5_FAILED + ",下载完成后MD5校验失败!", 0, msg));
			return false;
		}
		String path = file.getAbsolutePath();
		String packageName = AppEnv.getPackageName();
		String fileName = Utils.getApkPackageName(path);
		if (!packageName.equals(fileName)) {
			HLog.write(logTag, DirAndUploadUtils.getInstance().buildLog(eventKey, UpdateState.APK_CHECK_MD5_FAILED + ",包名验证失败!", 0, null));
			return false;
		}
		return true;
	}
	

	/**
	 * Stored as the string "1" or "0", which isShowTips parses back.
	 */
	public  void setShowTips(boolean show) {
		PreferenceManager.putString(
				SHOW_TIPS_KEY, show ? "1"
						: "0");
	}
	
	/**
	 * A missing or empty value counts as not opted out.
	 */
	public  boolean isShowTips() {
		String str = PreferenceManager.getString(SHOW_TIPS_KEY);
		if (str == null || str.length()<=0){
			return false;
		}
		return Integer.valueOf(str)==1?true:false;
	}

    private 	NotificationManager notificationManager;
    private	Notification notification;
	private	NotificationCompat.Builder notificationBuilder;
	/**
	 * Assigning FLAG_ONGOING_EVENT replaces the built flags outright, so the notification cannot
	 * be swiped away until cancelNotification removes it.
	 */
	private void showDownloadNotification() {
		notificationManager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(activity);
		notificationBuilder.setContentText(StringUtils.getFormattedString(R.string.rH));
        notificationBuilder.setSmallIcon(getNotificationIcon());
		notificationBuilder.setContentTitle(StringUtils.getFormattedString(R.string.av));
		notificationBuilder.setTicker(StringUtils.getFormattedString(R.string.rH));
		notificationBuilder.setAutoCancel(false);
		notification = notificationBuilder.build();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(NOTIFICATION_ID, notification);
    }
	
	/**
	 * Picks one icon for API 20 and above and another for older versions.
	 */
	private int getNotificationIcon(){
		boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
		return useWhiteIcon ? R.drawable.mJ : R.drawable.vU;
	}
	
	/**
	 * Does nothing until showDownloadNotification has built a notification; the percent is current
	 * * 100 / totalSize, computed in long arithmetic.
	 */
	private void updateDownloadProgress(long totalSize, long current) {
		if (notification == null) {
			return;
		}
		
		String content = StringUtils.getFormattedString(R.string.dn, current * 100 / totalSize);
		notificationBuilder.setContentText(content);
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
	}
	
	final String redownloadAction = "upgrade_redownload";
	/**
	 * Restarts downloadUpgradeInfoApk when the notification's broadcast arrives.
	 */
	BroadcastReceiver redownloadReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(redownloadAction) && intent != null){	
				downloadUpgradeInfoApk();
			}
		} 
};
	
	/**
	 * Works only after a download notification exists. Unregistering first, with the "not
	 * registered" exception ignored, keeps the receiver registered at most once, and tapping the
	 * notification sends the redownloadAction broadcast.
	 */
	private void showRedownloadNotification() {
		if (notification == null) {
			return;
		}
		// 提供一个下载按钮，重新开始下载任务
		notificationBuilder.setContentText(StringUtils.getFormattedString(R.string.rG));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(redownloadAction);
		try{
			activity.unregisterReceiver(redownloadReceiver);
		}catch (Exception e){}
		activity.registerReceiver(redownloadReceiver, intentFilter);
		final Intent intent =new Intent(redownloadAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
		notificationBuilder.setContentIntent(pendingIntent);
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.rF));
	}
	
	/**
	 * Safe to call before any notification is shown, because it returns early when no manager has
	 * been created.
	 */
	private void cancelNotification() {
		if (notificationManager == null) {
			return;
		}
		
		notificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Event type strings used both in analytics events and as prefixes of log lines.
	 */
	interface UpdateState{
		String UPDATE_BTN_CLICKED = "update_btn_clicked";
		String APK_DOWNLOAD_SUCCEED = "apk_download_succeed";
		String APK_DOWNLOAD_FAILED = "apk_download_failed";
		String APK_CHECK_MD5_FAILED = "apk_check_md5_failed";
		String APK_EXEC_ALL_CMD_FAILED = "apk_exec_all_cmd_failed";
	}


	/**
	 * Receives false whenever a check ends without an upgrade prompt and true when a prompt was
	 * requested.
	 */
	public 		UpdateStateListener stateListener;
	/**
	 * The same ID is used by show, update, redownload and cancel, so all of them act on one
	 * notification.
	 */
	public  static final int NOTIFICATION_ID = 11100;
	public  static final String SHOW_TIPS_KEY= "isshowtips";
	public  static final String VERSION_CODE_KEY = "versioncode";
	/**
	 * Used both for the runtime install-permission request and for the unknown-sources settings
	 * screen.
	 */
	public  static final int INSTALL_PERMISSION_REQUEST_CODE = 1900;
	
	public interface UpdateStateListener {
		void onUpdateStateChanged(boolean isUpgrading);
	}

	public void setUpdateStateListener(UpdateStateListener listener) {
		stateListener = listener;
	}

}
