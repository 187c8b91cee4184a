/*
 * Holds the user id, token and signature for push login and builds the AccountInfo from them on
 * first request, adding the suffix _mainapp to the device id. The result is cached, so every later
 * call and load returns that first instance. Only the cache field is not final.
 */
package com.bralefen.push.core;

import com.bralefen.comm.common.AccountInfo;
import com.bralefen.utils.Utils;

public class BraleFenPushConfig implements PushConfigLoad {
    private AccountInfo accountInfo;
    private final String userId;
    private final String token;
    private final String tokenSignature;

    public BraleFenPushConfig(String userId, String token, String signature) {
        this.userId = userId;
        this.token = token;
        this.tokenSignature = signature;
    }

    /**
     * 包含敏感信息，不能打印或传输
     */
    public AccountInfo getAccountInfo() {
        if (accountInfo != null) {
            return accountInfo;
        }
        accountInfo = new AccountInfo(userId, token, Utils.getDeviceId() + "_mainapp", tokenSignature);
        return accountInfo;
    }

    @Override
    public Object load() {
        return getAccountInfo();
    }
}
