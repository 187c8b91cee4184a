/*
 * Packages app log folders into zip archives and hands them to UploadFilesUtils, and also starts a
 * separate cloud log upload through LiveCloudUpload. The singleton takes its folder paths, zip
 * directory, context and helper methods from LogManagerLite. Each public upload method returns
 * early when its folder path is null; otherwise it schedules an AsyncTask on a newly created
 * cached thread pool. The task names the archive from a type prefix, the uid (or "youke" when the
 * uid is empty) and a timestamp, reuses an existing archive of that name, and uploads it with uid,
 * time and type metadata. Only the chat upload skips the cloud upload.
 */
package com.engine.logfile;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.upload.LiveCloudUpload;
import com.qihoo.livecloud.upload.LiveCloudUploadConfig;
import com.qihoo.livecloud.upload.OnUploadListener;
import com.qihoo.livecloud.upload.utils.UploadError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Executors;

public class LogManager extends LogManagerLite {

	/**
	 * volatile so that a thread reading instance outside the lock in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile LogManager instance;
	
	private LogManager(){}
	
	/**
	 * Double-checked locking: the outer null test skips the lock once the instance is set, and the
	 * inner test under the class lock stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static LogManager getInstance(){
		if(instance==null){
			synchronized(LogManager.class){
				if(instance==null){
					instance = new LogManager();
				}
			}
		}
		
		return instance;
	}
	
	public void handleLogEvent(String logPath, String flags){}
	
	/**
	 * 打包日志目录并上传
	 */
	public synchronized void uploadLogFolder(final String uid) {
		// The cloud upload starts before the null check, so it runs even when logFolderPath is
		// null.
		uploadLiveCloudLog(uid);
		if(logFolderPath==null){
			return;
		}

        // synchronized only covers scheduling this task; zipping and uploading run later on a pool
        // thread, outside the lock. Each call builds a new cached thread pool.
        new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				return zipAndUploadLogFolder(params);
			}

			@Override
			protected void onPostExecute(Integer aVoid) {
				onLogFolderUploaded(aVoid);
			}

			// Returns 1 once an archive was handed to UploadFilesUtils and 0 when no archive
			// exists; onLogFolderUploaded shows the toast only for 1.
			protected Integer zipAndUploadLogFolder(Void... params) {

                ArrayList<String> uploadPaths = new ArrayList<>();

                String folderPath_tmp = logFolderPath;
                String time = getTimeStamp();
                // Called before zipDirPath is used; the chat and crash tasks do not call it.
                prepareLogDirectory();
                String zipName = null;
                // With uid 42 and time T the name is logfolder_42_T.zip; with a null or empty uid
                // it is logfolder_youke_T.zip.
                if (TextUtils.isEmpty(uid)) {
                    zipName="logfolder_youke_" + time + ".zip";
                } else {
                    zipName="logfolder_" + uid + "_" + time + ".zip";
                }

                File tmpZipFile = new File(zipDirPath+zipName);
                // An archive with the same name is uploaded as it is rather than rebuilt, so
                // anything written to the folder after it was zipped is left out.
                if (tmpZipFile.exists()) {

                    uploadPaths.add(tmpZipFile.getAbsolutePath());
                } else {
                    File zipFolder = new File(folderPath_tmp);
                    ZipUtils.zip(folderPath_tmp, zipDirPath + zipName);
                    File zipFile = new File(zipDirPath+zipName);
                    // The path is added only when zipping actually produced the file; otherwise
                    // the list stays empty and the task returns 0.
                    if (zipFile.exists()) {
                        uploadPaths.add(zipFile.getAbsolutePath());
                    }
                }
                if (!uploadPaths.isEmpty()) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", uid);
                    map.put("time", time);
                    map.put("type", "logfolder");
                    UploadFilesUtils.uploadFiles(uploadPaths, map);
                    return 1;
                }
                return 0;
			}

			protected void onLogFolderUploaded(Integer aVoid) {
				// This calls AsyncTask's own onPostExecute, not the override above, so it does not
				// recurse.
				super.onPostExecute(aVoid);
                // Unboxes the result, which is never null because zipAndUploadLogFolder returns
                // only 0 or 1.
                if (aVoid == 1)
                ToastUtils.showToastText(
                        context,
						context.getResources().getString(
								R.string.base_log_update_finish));
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

    /**
     * 上传预警云的日志
     */
    private void uploadLiveCloudLog(String uid) {
        // Any Throwable, including one from the cloud SDK, is logged and swallowed, so the caller
        // still goes on to its own zip upload.
        try {
            LiveCloudUploadConfig config = new LiveCloudUploadConfig();
            config.setUid(uid);
            // The session id is "record_" plus the MD5 of the current millis joined with a random
            // int; for example, millis 1000 and random -5 hash the string "1000-5".
            config.setSid("record_" + MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt())));
            config.setCid("YOUR_LIVECLOUD_CID");
            config.setVer(AppEnv.getVersionName());
            config.setNet(HttpUtils.getNetworkName(BaseApplication.getContext()));
            config.setMid(uid);
            // The listener only logs and leaves the progress callbacks empty, so the upload's
            // outcome never reaches the callers.
            LiveCloudUpload.uploadLog(BaseApplication.getContext(), config, new OnUploadListener() {
                @Override
                public void onSuccess(String id) {
                    LivingLog.d("LOG","LiveCloudUpload.uploadLog success="+id);
                }

                @Override
                public void onBlockProgress(int current, int block) {

                }

                @Override
                public void onProgress(long current, long total) {

                }

                @Override
                public void onFailed(UploadError error) {
                    Log.e("LOG","LiveCloudUpload.uploadLog "+error);
                }
            });
        } catch (Throwable t) {
            Log.e("LOG","LiveCloudUpload.uploadLog ",t);
        }
   }

    /**
     * The cloud upload starts before the null check, as in uploadLogFolder.
     */
    public synchronized void uploadHttpLog(final String uid, final String timeStamp) {
      uploadLiveCloudLog(uid);
		if(httpLogPath==null){
			return;
		}

        new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return zipAndUploadHttpLogs(params);
			}

        protected Void zipAndUploadHttpLogs(Void... params) {
                ArrayList<String> uploadPaths=new ArrayList<>();
                String folderPath = httpLogPath;
                String time = getTimeStamp();
                prepareLogDirectory();
                // True only for a non-null, non-empty timeStamp, because the empty string ends
                // with no other string. The archive then covers only the subfolder httpLogPath +
                // timeStamp and is named with that timeStamp instead of the current one. If that
                // subfolder is missing or empty, the task uploads nothing.
                if (timeStamp != null && !"".endsWith(timeStamp)) {
                    time = timeStamp;
                    File timeStampFolder = new File(httpLogPath + timeStamp);
                    if (timeStampFolder.exists() && timeStampFolder.listFiles() != null
                            && timeStampFolder.listFiles().length != 0) {
                        folderPath = httpLogPath + timeStamp + File.separator;
                    } else {
                        return null;
                    }
                }

                String zipName = null;
                if (TextUtils.isEmpty(uid)) {
                    zipName="httplog_youke_" + time + ".zip";
                } else {
                    zipName="httplog_" + uid + "_" + time + ".zip";
                }

                File tmpZipFile = new File(zipDirPath+zipName);
                if (tmpZipFile.exists()) {
                    uploadPaths.add(tmpZipFile.getAbsolutePath());
                } else {
                    File zipFolder = new File(folderPath);
                    ZipUtils.zip(folderPath, zipDirPath + zipName);
                    File zipFile = new File(zipDirPath+zipName);
                    if (zipFile.exists()) {

                        uploadPaths.add(zipFile.getAbsolutePath());
                    }
                }
                if (!uploadPaths.isEmpty()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", uid);
                    map.put("time", time);
                    map.put("type", "httplog");
                    UploadFilesUtils.uploadFiles(uploadPaths, map);
                }
                return null;
        }
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 上传chatLog
	 */
    public synchronized void uploadChatLog(final String uid) {
        // Unlike the other uploads, this one starts no cloud upload, even when chatLogPath is set.
        if (chatLogPath == null) {
			return;
		}
        new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void ... params) {

				return zipAndUploadChatLogs(params);
			}

			protected Void zipAndUploadChatLogs(Void ... params) {

				ArrayList<String> uploadPaths = new ArrayList<String>();

				String folderPath = chatLogPath;
				String time = getTimeStamp();
				String zipName = null;
				if (TextUtils.isEmpty(uid)) {
					zipName = "chatlog_youke_" + time + ".zip";
				} else {
					zipName = "chatlog_" + uid + "_" + time + ".zip";
				}

				File tmpZipFile = new File(zipDirPath + zipName);
				// An existing archive with the same name is reused, and the chat folder is not
				// zipped again.
				if (tmpZipFile.exists()) {

					uploadPaths.add(tmpZipFile.getAbsolutePath());
				} else {
					File zipFolder = new File(folderPath);
					ZipUtils.zip(folderPath, zipDirPath + zipName);
					File zipFile = new File(zipDirPath + zipName);
					if (zipFile.exists()) {
						uploadPaths.add(zipFile.getAbsolutePath());
					}
				}

				if (!uploadPaths.isEmpty()) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", uid);
					map.put("time", time);
					map.put("type", "chatlog");

					UploadFilesUtils.uploadFiles(uploadPaths, map);
				}
				return null;
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	public synchronized void uploadCrashLog(final String uid) {
        // The cloud upload starts before the null check, so it runs even without a crash folder.
        uploadLiveCloudLog(uid);
		if(crashLogPath==null){
			return;
		}

        new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return zipAndUploadCrashLogs(params);
			}

			protected Void zipAndUploadCrashLogs(Void... params) {
				ArrayList<String> uploadPaths = new ArrayList<String>();
				
				String folderPath = crashLogPath;
				String time = getTimeStamp();
				String zipName = null;
                if (TextUtils.isEmpty(uid)) {
                    zipName="crash_youke_" + time + ".zip";
                } else {
                    zipName="crash_" + uid + "_" + time + ".zip";
                }

				File tmpZipFile = new File(zipDirPath + zipName);
				if (tmpZipFile.exists()) {

					uploadPaths.add(tmpZipFile.getAbsolutePath());
				} else {
					File zipFolder = new File(folderPath);
					ZipUtils.zip(folderPath, zipDirPath + zipName);
					File zipFile = new File(zipDirPath + zipName);
					if (zipFile.exists()) {

						uploadPaths.add(zipFile.getAbsolutePath());
					}

					// Only the crash path passes its source folder to deleteLogFile, right after
					// zipping and whether or not the archive appeared; a reused existing archive
					// leaves the folder untouched.
					deleteLogFile(zipFolder);
				}

				if (!uploadPaths.isEmpty()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", uid);
					map.put("time", time);
					map.put("type", "crash");

					UploadFilesUtils.uploadFiles(uploadPaths, map);
				}
				return null;
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	
}
