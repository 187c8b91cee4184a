/*
 * Callback contract through which a login attempt reports success, error or cancellation.
 */
package com.rallavel.lib.asocial.auth;

public interface AuthListener {
    void onAuthSuccess(String openId, String token, AuthManager.AuthChannel channel);

    void onAuthError(String code, String message, AuthManager.AuthChannel channel);

    void onAuthCancel();
}
