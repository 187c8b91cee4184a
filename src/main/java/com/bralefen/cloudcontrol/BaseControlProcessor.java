/*
 * Turns a cloud-control key and its JSON text into a ControlDBInfo record. process parses the
 * text, createInfo fills key, value and timestamps, and the parseType and parseExpand hooks set
 * type and expand. applyInfo then receives the record, or null if a step failed.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseControlProcessor implements ControlProcessor {
    @Override
    public ControlDBInfo process(String key, String value) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(value);
        } catch (JSONException e) {
            // Text that is not a JSON object returns null here, before createInfo or applyInfo
            // run.
            return null;
        }
        ControlDBInfo info = createInfo(key, jsonObject);
        if (info != null) {
            info.type = parseType(jsonObject);
            info.expand = parseExpand(jsonObject);
        }
        // This runs even when createInfo returned null, so every applyInfo override must cope with
        // a null record.
        applyInfo(info);
        return info;
    }

    protected int parseType(JSONObject jsonObject){
        return 1;
    }
    protected String parseExpand(JSONObject jsonObject){
        return "";
    }
    protected void applyInfo(ControlDBInfo info){
    }

    public static ControlDBInfo createInfo(String key, JSONObject jsonInfo) {
        if (key == null || jsonInfo == null) {
            return null;
        }
        try {
            // Starts from the record ControlManager returns for the key and creates a fresh one
            // only when that is null. Fields this method does not set keep the returned record's
            // values.
            ControlDBInfo info = ControlManager.getInstance().getControl(key);
            if (info == null) {
                info = new ControlDBInfo();
            }
            String value = jsonInfo.getString("value");
            info.key = key;
            // Empty text, or the word null in any case, is stored as an empty string; anything
            // else is trimmed, so " 5 " becomes "5".
            if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("null")) {
                info.value = value.trim();
            } else {
                info.value = "";
            }
            info.savetime = System.currentTimeMillis();
            // A missing value or expire field, or an expire that getLong cannot read as a number,
            // throws, and the catch drops the whole entry.
            info.expiretime = jsonInfo.getLong("expire");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }


}
