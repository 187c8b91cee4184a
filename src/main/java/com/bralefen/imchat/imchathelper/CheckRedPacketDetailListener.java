/*
 * Callback for a red packet detail lookup: parsed detail on success, or a bare failure.
 */
package com.bralefen.imchat.imchathelper;

import com.bralefen.detail.Comment.DialogPackageInfoBean;

public interface CheckRedPacketDetailListener {
	
	void onSuccess(DialogPackageInfoBean infoBean);
	
	void onFailed();
}
