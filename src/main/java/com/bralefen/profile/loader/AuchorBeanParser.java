/*
 * Adapts the IParser interface to AuchorBean binding: parse delegates to parseAuchorBean, which
 * turns the JSONObject back into text for JSONUtils.fromJson.
 */
package com.bralefen.profile.loader;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.IParser;

import org.json.JSONObject;

/**
 * Parses {@link com.bralefen.bean.AuchorBean} with
 * {@link #parseAuchorBean(JSONObject)}
 *
 */
public class AuchorBeanParser implements IParser {
    @Override
    public Object parse(JSONObject json) {
        return parseAuchorBean(json);
    }

    /**
     * json must not be null, because toString is called on it.
     */
    public AuchorBean parseAuchorBean(JSONObject json) {
        return JSONUtils.fromJson(AuchorBean.class, json.toString());
    }
}
