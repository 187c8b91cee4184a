/*
 * Bound service that exposes IPublishInterface to client processes. The compose calls are passed
 * straight to the ComposeVideoManager singleton, and callMethod reads a bundle's method id to
 * build a save-watermarked-video request. Remote clients register IServerCallback listeners in a
 * RemoteCallbackList. On creation the service installs itself as AIDLCallbackManager's static
 * callback, so a bundle dispatched there is broadcast to every registered client. onDestroy clears
 * that registration before the service goes away.
 */
package com.bralefen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.bralefen.screenrecorder.ComposeVideoManager;

public class PublishService extends Service implements ServiceCallback{

	/**
	 * RemoteCallbackList tracks client callbacks across processes and drops callbacks whose
	 * hosting process has died.
	 */
	private RemoteCallbackList<IServerCallback> callbackList = new RemoteCallbackList<>();
	//Binder
	private final IPublishInterface.Stub binder = new IPublishInterface.Stub(){

		@Override
		public void startSession(int id) throws RemoteException {
			ComposeVideoManager.getInstance().startSession(id);
		}

		@Override
		public void reportProgress(int id) throws RemoteException {
			ComposeVideoManager.getInstance().reportProgress(id);
		}

		@Override
		public void reportComplete(int id, String originVideoPath, String title, int width, int height, long duration) throws RemoteException {
			ComposeVideoManager.getInstance().reportComplete(id, originVideoPath, title, width, height, duration);
		}

		@Override
		public void finishCompose() throws RemoteException {
			ComposeVideoManager.getInstance().finishCompose();
		}

		@Override
		public void callMethod(Bundle bundle) throws RemoteException {
			if(bundle == null){
				return;
			}
			// A bundle without the method key reads DEFAULT_METHOD (0), which matches no case, so
			// the call is ignored.
			int method = bundle.getInt(PublishServiceConfig.KEY_METHOD,PublishServiceConfig.DEFAULT_METHOD);
			switch (method){
				case PublishServiceConfig.METHOD_SAVE_VIDEO_KEY.SAVE_VIDEO_METHOD_ID:{
					String dst = bundle.getString(PublishServiceConfig.METHOD_SAVE_VIDEO_KEY.DST_KEY);
					String src = bundle.getString(PublishServiceConfig.METHOD_SAVE_VIDEO_KEY.SRC_KEY);
					int height = bundle.getInt(PublishServiceConfig.METHOD_SAVE_VIDEO_KEY.HEIGHT_KEY);
					int width = bundle.getInt(PublishServiceConfig.METHOD_SAVE_VIDEO_KEY.WIDTH_KEY);
					// Missing keys fall back as follows: type to 0, the callback flag to false,
					// width and height to 0 through getInt, and the src and dst paths to null.
					int type = bundle.getInt(PublishServiceConfig.METHOD_SAVE_VIDEO_KEY.TYPE_KEY,0);
					boolean need = bundle.getBoolean(PublishServiceConfig.METHOD_SAVE_VIDEO_KEY.NEED_CALLBACK_KEY,false);
					ComposeVideoManager.getInstance().saveWatermarkedVideo(src,dst,width,height,type,need);
					break;
				}
				default:
					break;
			}
		}

		@Override
		public void registerCallback(IServerCallback callback) throws RemoteException {
			if(callback != null && callbackList != null){
				callbackList.register(callback);
			}
		}

		@Override
		public void unregisterCallback(IServerCallback callback) throws RemoteException {
			if(callback != null && callbackList!= null){
				callbackList.unregister(callback);
			}
		}
	};

	

	@Override
	public void onCreate() {
		super.onCreate();
		// From here on, bundles dispatched through AIDLCallbackManager reach this instance's
		// registered clients.
		AIDLCallbackManager.setServiceCallback(this);
	}

	@Override
	public void onDestroy() {
		AIDLCallbackManager.clearServiceCallback(this);
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCallback(Bundle bundle) {
		if(bundle == null){
			return;
		}
		// A RemoteException from a client is caught and printed, so whoever called
		// AIDLCallbackManager.dispatchBundle never sees it.
		try {
			dispatchToCallbacks(bundle);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void dispatchToCallbacks(Bundle bundle) throws RemoteException{
		if(callbackList!= null && bundle != null){
			// beginBroadcast snapshots the registered callbacks and must be paired with
			// finishBroadcast, which is why that call sits in the finally block. A RemoteException
			// from one client leaves the loop, so later clients in the snapshot are not called for
			// this bundle.
			final int N = callbackList.beginBroadcast();
			try {
				for (int i = 0; i < N; i++){
					IServerCallback cb = callbackList.getBroadcastItem(i);
					if(cb != null){
						cb.onCallback(bundle);
					}
				}
			} finally {
				callbackList.finishBroadcast();
			}
		}
	}
}
