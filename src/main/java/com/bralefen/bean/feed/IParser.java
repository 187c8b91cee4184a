/*
 * Contract for building a T from one JSONObject.
 */
package com.bralefen.bean.feed;

import org.json.JSONObject;

public interface IParser<T> {
    T parse(JSONObject json);
}
