/*
 * Keeps the native handle shared by the world and rigid bodies; zero means no native object.
 */
package net.melraro.physical;

import com.nativecore.utils.LogDebug;

public class PTNativeParent {
    private static final String TAG = "BTNativeParent";

	public long handle = 0;
	
	public boolean isValid(){
	    LogDebug.i(TAG, "this handle "+handle + " hashcode "+hashCode());
		return handle != 0;
	}
	
	public long getHandle(){
		return handle;
	}
}
