/*
 * Wires the app into the QChat SDK through one shared instance. init registers the app's network
 * handlers with AsyncNetHelper and its common handlers with AppCommonHelper. It then builds an
 * InitConfig from the device id and a log directory and starts QChatKitAgent. login moves the SDK
 * session to a given user, and release unregisters everything and logs out. The initialized flag
 * is shared by all of these: it stops a second init and blocks login until init has run, and
 * release resets it so init can register again.
 */
package com.bralefen.qchatkit;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.appintf.net.AsyncNetHelper;
import com.qihoo.sdk.qhdeviceid.QHDevice;

import java.io.File;

public class QChatProxy {

	/**
	 * Set by init, cleared by release or by a failed QChatKitAgent.init; login refuses to run
	 * while it is false.
	 */
	private boolean initialized = false;
	private static QChatProxy instance;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static QChatProxy getInstance() {
		if (null==instance) {
			instance = new QChatProxy();
		}
		return instance;
	}
	
	/**
	 * 初始化QChat SDK
	 * @param application Application对象
	 */
	public void init( Application application ){
		
		// Repeated calls do nothing until release runs or the SDK init fails.
		if (initialized) {
			return;
		}
		
		// The flag is set before anything runs; it is cleared again if QChatKitAgent.init throws
		// below, so init can be attempted again.
		initialized = true;
		
		PepperGroupChatApplication.setContext(application.getApplicationContext());

		// Each AsyncNetHelper action type gets a handler from AppServerNetUtils, so SDK server
		// requests of that type are routed to app code.
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.GetDownloadUrl,
				new AppServerNetUtils.GetDownloadUrlAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.GetGroupInfo,
				new AppServerNetUtils.GetGroupInfoAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.GetGroupList,
				new AppServerNetUtils.GetGroupListAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.GetGroupMembers,
				new AppServerNetUtils.GetGroupMembersAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.GetUploadUrl,
				new AppServerNetUtils.GetUploadUrlAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.JoinGroup,
				new AppServerNetUtils.JoinGroupAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.KickGroup,
				new AppServerNetUtils.KickGroupAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.ModifyGroupInfo,
				new AppServerNetUtils.ModifyGroupInfoAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.QuitGroup,
				new AppServerNetUtils.QuitGroupAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.SendGroupMsg,
				new AppServerNetUtils.SendGroupMsgAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.SetGroupProfile,
				new AppServerNetUtils.SetGroupProfileAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.GetLongLinkToken,
				new AppServerNetUtils.GetLongLinkTokenAction());
		AsyncNetHelper.registAction(
				AsyncNetHelper.ActionType.GetFeedsInGroup,
				new AppServerNetUtils.GetFeedsInGroupAction());
		AsyncNetHelper.registAction(
                AsyncNetHelper.ActionType.GetJoinRequestList,
                new AppServerNetUtils.GetJoinRequestListAction());
	    AsyncNetHelper.registAction(
	    		AsyncNetHelper.ActionType.AcceptJoinRequest,
                new AppServerNetUtils.AcceptJoinRequestAction());
	    AsyncNetHelper.registAction(
	                AsyncNetHelper.ActionType.DeleteJoinRequest,
                    new AppServerNetUtils.DeleteJoinRequestAction());
	    AsyncNetHelper.registAction(
	                AsyncNetHelper.ActionType.RequestJoinGroup,
                    new AppServerNetUtils.RequestJoinGroupAction());
				
		// The common action types are bound to the handlers in AppCommonIntfs, such as events,
		// notifications, debug flag, user id and noble info.
		AppCommonHelper.registAction(
				AppCommonHelper.ActionType.QDasCustomEvent, 
				new AppCommonIntfs.QDasCustomEventAction());
		AppCommonHelper.registAction(
				AppCommonHelper.ActionType.ShowNotification, 
				new AppCommonIntfs.ShowNotifcationAction());
		AppCommonHelper.registAction(
				AppCommonHelper.ActionType.ClearNotification, 
				new AppCommonIntfs.ClearNotifcationAction());
		AppCommonHelper.registAction(
				AppCommonHelper.ActionType.GetAppIsDebug, 
				new AppCommonIntfs.GetAppIsDebugAction());
		
		AppCommonHelper.registAction(
				AppCommonHelper.ActionType.GetLogonUserId, 
				new AppCommonIntfs.GetLogonUserIdAction());
		AppCommonHelper.registAction(
				AppCommonHelper.ActionType.AsyncGetNobleInfo, 
				new AppCommonIntfs.GetNobleInfoAction());
		
		// The M2 device id, the package name and the log directory are passed into InitConfig for
		// the SDK.
		String m2 = QHDevice.getDeviceId(application.getApplicationContext(), QHDevice.DataType.M2);
		InitConfig initConfig = new InitConfig(1, "com.bralefen", m2,
				getLogDirectory(application.getApplicationContext()));
		// A failure here is printed and clears initialized.
		try{
			QChatKitAgent.init(application, initConfig);
		}catch(Exception e){
			e.printStackTrace();
			initialized = false;
		}
	}
	
	/**
	 * QChat SDK登录接口
	 * @param userId 用户ID
	 * @return true:登录函数执行成功；false:未登录
	 */
	public boolean login( String userId ){
		
		// Returns true only when QChatKitAgent.login returns true. It returns false when not
		// initialized, when userId is empty, or when the same user is already logged in.
		Logger.i("QChatProxy", "login start userId:"+userId);
		if (!initialized) {
			return false;
		}
		if ( TextUtils.isEmpty(userId) ) {
			return false;
		}
		
		// With no active session, the SDK logs in directly; with an active session, the current
		// user is compared first.
		if (!QChatKitAgent.checkLogin()) {
			
			return QChatKitAgent.login(userId);
			
		}else{
			
			// The SDK id is turned into a String so it can be compared with userId; for example,
			// "123" matches a stored 123.
			if (userId.equals(String.valueOf(QChatKitAgent.getUserId()))) {
				
				Logger.i("QChatProxy", "login same userId:"+userId);
				// Here false means no new login was made, since this user's session is already
				// active.
				return false;
			}
			
			// A different user is logged out before the new login, so only one session is open at
			// a time.
			QChatKitAgent.logout();
			return QChatKitAgent.login(userId);
		}
	}
	
	/**
	 * QChat SDK注销接口
	 */
	public void release(){
		// Unregisters both helpers before logging out, then clears initialized so a later init
		// registers fresh handlers.
		AsyncNetHelper.destroy();
		AppCommonHelper.destroy();
		QChatKitAgent.logout();
		initialized = false;
	}
	
	public boolean isInitialized(){
		return initialized;
	}
	
	/**
	 * 获取日志路径接口
	 * @param context : 上下文
	 * @return 返回日志路径
	 */
	private String getLogDirectory(Context context){
		String directory = null;
		// Any exception while checking external storage is swallowed, leaving directory null so
		// the fallback below runs.
		try{
			File storage = Environment.getExternalStorageDirectory();
			if(storage.exists() && storage.canRead() && storage.canWrite()){
				// Checking for a trailing slash keeps the separator from being doubled before the
				// subfolder.
				if(storage.getAbsolutePath().endsWith("/")){
					directory = new StringBuilder(storage.getAbsolutePath()).append("hualian/log_folder/").toString();
				}
				else{
					directory = new StringBuilder(storage.getAbsolutePath()).append(File.separator).append("hualian/log_folder/").toString();
				}
			}
		}
		catch(Exception e){
		}
		//SDCard不可用时返回应用files目录
		if(null == directory){
			if(context != null){
				File storage = context.getFilesDir();
				if(storage.getAbsolutePath().endsWith("/")){
					directory = new StringBuilder(storage.getAbsolutePath()).append("hualian/log_folder/").toString();
				}
				else{
					directory = new StringBuilder(storage.getAbsolutePath()).append(File.separator).append("hualian/log_folder/").toString();
				}
			}else{
				// Reached only when external storage is unusable and no context was given.
				directory = "/sdcard/hualian/log_folder/";
			}
		}
		return directory;
	}
	
	
}
