/*
 * Keeps one process-wide ServiceCallback in a static field. dispatchBundle passes a bundle to that
 * callback when one is set, and drops the bundle when none is set.
 */
package com.bralefen.service;

import android.os.Bundle;

public class AIDLCallbackManager {

	private static ServiceCallback serviceCallback = null;
	public static void setServiceCallback(ServiceCallback callback){
		serviceCallback = callback;
	}
	public static void clearServiceCallback(ServiceCallback callback){
		serviceCallback = null;
	}

	public static void dispatchBundle(Bundle bundle){
		if(serviceCallback != null){
			serviceCallback.onCallback(bundle);
		}
	}
	

}
