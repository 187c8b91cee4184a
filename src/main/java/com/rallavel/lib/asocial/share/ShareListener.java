/*
 * Callbacks a share ends with: success with its channel, error code and message, or cancel.
 */
package com.rallavel.lib.asocial.share;

/**
 * 分享回调接口
 */
public interface ShareListener {

    void onSuccess(Object response, ShareManager.ShareChannel channel);

    void onError(String code, String message);

    void onCancel();
}
