/*
 * Callback for opening a red packet: the parsed grab result, or failure.
 */
package com.bralefen.imchat.imchathelper;

import com.bralefen.detail.Comment.DialolgGrabBean;

public interface OpenRedPacketListener {
	
	void onSuccess(DialolgGrabBean bean);
	
	void onFailed();
}
