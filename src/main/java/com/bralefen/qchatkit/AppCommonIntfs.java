/*
 * Supplies the app-side handlers that the chat kit calls back into, each a nested action that
 * QChatProxy.init registers with AppCommonHelper. Every handler receives untyped varargs and
 * checks the argument count where it needs to. It logs the call, then casts the arguments to the
 * types it expects. A bad cast, or a failure in the app call, is caught and swallowed, and the
 * handler returns null. The notification handlers each build their own PushNotification lazily
 * from QChatKitAgent's app context and keep it for later calls. The noble-info handler answers
 * asynchronously through its listener rather than through its return value.
 */
package com.bralefen.qchatkit;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.notification.PushNotification;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.common.AppCommonAction;
import com.qihoo.qchatkit.appintf.common.AppCommonAsyncAction;
import com.qihoo.qchatkit.bean.NobleInfo;

import java.util.Arrays;
import java.util.HashMap;

public class AppCommonIntfs {
	
	/**
	 * Expects params[0] as the event name String and params[1] as a HashMap<String, String> or
	 * null; it always returns null, even when the event is sent.
	 */
	static class QDasCustomEventAction extends AppCommonAction{

		private final String actionName = "QDasCustomEventAction";
		
		@SuppressWarnings("unchecked")
		@Override
		public Object run(Object... params) {
			
			// Any other argument count is ignored without logging, so no event is reported.
			if (params.length != 2) {
				return null;
			}
			Logger.i("QChatAgent", "AppCommonIntfs "+actionName+" args:"+String.valueOf(Arrays.asList(params)));
			
			Context appContext = QChatKitAgent.getAppContext();
			if (null==appContext) {
				return null;
			}
			
			try {
				String customName = (String)params[0];
				// The cast is unchecked, so a map of another concrete type throws
				// ClassCastException here, and the empty catch below swallows it.
				HashMap<String, String> map= params[1]!=null?(HashMap<String, String>)params[1]:null;
				if( !TextUtils.isEmpty(customName) ){
					EventAgentWrapper.onEvent(appContext, customName, map);
				}
			}catch (Throwable e) {
				
			}
			return null;
		}
	}
	
	/**
	 * Expects an Integer id, a String title and a String text in that order; any arguments after
	 * the third are ignored.
	 */
	static class ShowNotifcationAction extends AppCommonAction {

		private final String actionName = "ShowNotifcationAction";
		private PushNotification pushNotification;
		
		/**
		 * Creates the PushNotification only once the app context exists; while the context is null
		 * the field stays null, and the next run tries again.
		 */
		private void ensureNotification(){
			if( null==pushNotification ){
				Context appContext = QChatKitAgent.getAppContext();
				if ( null==appContext) {
					return;
				}
				pushNotification = new PushNotification(appContext);
			}
		}
		
		@Override
		public Object run(Object... params) {
			if (params.length < 3) {
				return null;
			}
			Logger.i("QChatAgent", "AppCommonIntfs "+actionName+" args:"+String.valueOf(Arrays.asList(params)));
			
			ensureNotification();
			if (null==pushNotification) {
				return null;
			}
			
			try{
				BasePushMessage basePushMessage = new BasePushMessage();
				// Unboxing a null or non-Integer id throws here, the exception is swallowed, and
				// no notification is shown.
				basePushMessage.mnID = (Integer)params[0];
				basePushMessage.mTitle = (String)params[1];
				basePushMessage.mText = (String)params[2];
				// The timestamp is stored in seconds, not milliseconds.
				basePushMessage.mTime = System.currentTimeMillis() / 1000L;
				basePushMessage.mType = -9999;
				pushNotification.showPushMessage( basePushMessage );
			}catch (Throwable e) {
			}
			return null;
		}
	}
	
	/**
	 * Removes the notification whose Integer id is in params[0]; this instance keeps its own
	 * PushNotification, separate from the one in ShowNotifcationAction.
	 */
	static class ClearNotifcationAction extends AppCommonAction {

		private final String actionName = "ClearNotifcationAction";
		private PushNotification pushNotification;
		
		private void ensureNotification(){
			if( null==pushNotification ){
				Context appContext = QChatKitAgent.getAppContext();
				if ( null==appContext) {
					return;
				}
				pushNotification = new PushNotification(appContext);
			}
		}
		
		@Override
		public Object run(Object... params) {
			
			ensureNotification();
			if (null==pushNotification) {
				return null;
			}
			
			Logger.i("QChatAgent", "AppCommonIntfs "+actionName+" args:"+String.valueOf(Arrays.asList(params)));
			
			try{
				// There is no argument-count check, so empty params fail here inside the try, and
				// the call silently does nothing.
				int notifacationId = (Integer)params[0];
				pushNotification.clearNotification(notifacationId);
			}catch (Throwable e) {
			}
			return null;
		}
	}
	
	/**
	 * Ignores its params and returns the value of PreferenceCacheManagerLite.isDebug() directly.
	 */
	static class GetAppIsDebugAction extends AppCommonAction {

		private final String actionName = "GetAppIsDebugAction";
		
		@Override
		public Object run(Object... params) {
			
			Logger.i("QChatAgent", "AppCommonIntfs "+actionName);
			return PreferenceCacheManagerLite.isDebug();
		}
	}
	
	static class GetLogonUserIdAction extends AppCommonAction {

		private final String actionName = "GetLogonUserIdAction";
		
		@Override
		public Object run(Object... params) {
			
			Logger.i("QChatAgent", "AppCommonIntfs "+actionName);
			return UserUtils.getUserId();
		}
	}
	
	
	/**
	 * run returns null at once, and the NobleInfo arrives later through mActionListener.onResponse
	 * once NobilityManager calls back.
	 */
	static class GetNobleInfoAction extends AppCommonAsyncAction {

		private final String actionName = "GetNobleInfoAction";
		
		@Override
		public Object run(Object... params) {
			
			if (params.length < 1) {
				return null;
			}
			
			Logger.i("QChatAgent", "AppCommonIntfs "+actionName+" args:"+String.valueOf(Arrays.asList(params)));
			
			try{
				// String.valueOf turns a null argument into the text "null" rather than failing.
				String from = String.valueOf(params[0]);

				NobilityManager.getInstance().loadChatBean(from, new NobilityManager.NobleChatCallBack() {
					
					@Override
					public void onChatBeanReady(LashouChatBean bean) {
						// If no listener is set when the callback fires, the result is dropped; a
						// null bean is reported to the listener as a null NobleInfo.
						if ( null!=mActionListener) {
							NobleInfo nobleInfo = bean!=null?new NobleInfo(bean.text, bean.leftIcon, bean.rightIcon):null;
							
							mActionListener.onResponse(nobleInfo);
						}
					}
				});
				
			}catch( Throwable e ){
				Logger.i("QChatAgent", "AppCommonIntfs "+actionName+" Throwable:"+e.getMessage());
			}
			
			return null;
		}
	}
}
