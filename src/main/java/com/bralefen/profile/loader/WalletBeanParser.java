/*
 * Adapts the IParser interface to WalletBean binding: parse delegates to parseWalletBean, which
 * turns the JSONObject back into text for JSONUtils.fromJson.
 */
package com.bralefen.profile.loader;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.wallet.WalletBean;

import org.json.JSONObject;

/**
 * Parses {@link com.bralefen.bean.wallet.WalletBean} with
 * {@link #parseWalletBean(JSONObject)}
 *
 */
public class WalletBeanParser implements IParser {
    @Override
    public Object parse(JSONObject json) {
        return parseWalletBean(json);
    }

    /**
     * json must not be null, because toString is called on it.
     */
    public WalletBean parseWalletBean(JSONObject json) {
        return JSONUtils.fromJson(WalletBean.class, json.toString());
    }
}
