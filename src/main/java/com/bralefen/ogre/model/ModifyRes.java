/*
 * Describes one replaceable image in a gift animation and produces it as a file under a directory.
 * fromJson builds an instance from a JSON entry, isValid drops entries without a size, name or
 * picName, and render writes the file. Photo entries download the URL found in the map, while text
 * entries fill ${key} placeholders and draw the text to a PNG. Completion is reported through the
 * volatile done flag, which render sets, sometimes from a write callback, and which callers poll
 * with isDone.
 */
package com.bralefen.ogre.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.bralefen.ogre.OgreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ModifyRes {
    static final String USER_PHOTO_PLACEHOLDER = "${user_photo}";
    static final String ANCHOR_PHOTO_PLACEHOLDER = "${anchor_photo}";
    static final String USER_NAME_KEY = "user_name";
    static final String ANCHOR_NAME_KEY = "anchor_name";
    static final String DATE_KEY = "date";
    /**
     * Captures the text between ${ and the first }, so ${user_name} yields user_name and an empty
     * ${} yields an empty key.
     */
    private static final String PLACEHOLDER_PATTERN = "\\$\\{([^}]*)\\}";
    private static final float DEFAULT_TEXT_SIZE = 10f;
    private static final int DEFAULT_COLOR = Color.WHITE;
    /**
     * Keys that must be filled; when one has no value, render stops substituting and may fall back
     * to defaultPic.
     */
    static final List<String> PLACEHOLDER_KEYS = new ArrayList<String>();

    static {
        PLACEHOLDER_KEYS.add(USER_NAME_KEY);
        PLACEHOLDER_KEYS.add(ANCHOR_NAME_KEY);
        PLACEHOLDER_KEYS.add(DATE_KEY);
    }

    private String picName;
    private String name;
    private int width;
    private int height;
    private int color = DEFAULT_COLOR;
    private float textSize;
    private boolean bold;
    private String defaultPic;
    /**
     * Volatile because render may set it from the image write callback while isDone is polled
     * elsewhere.
     */
    private volatile boolean done;

    public static ModifyRes fromJson(JSONObject json) {
        if (json == null) return null;
        ModifyRes res = new ModifyRes();
        res.name = json.optString("name");
        res.picName = json.optString("picName");
        JSONObject sizeJson = json.optJSONObject("size");
        if (sizeJson != null) {
            // optDouble gives NaN for a missing field, and NaN > 0 is false, so width and height
            // stay 0 and isValid rejects the entry; a width of 120.7 becomes 120.
            float width = (float) sizeJson.optDouble("width");
            float height = (float) sizeJson.optDouble("height");
            if (width > 0) {
                res.width = (int) width;
            }
            if (height > 0) {
                res.height = (int) height;
            }
        }

        // An unparsable color is logged and the default white is kept.
        String colorStr = json.optString("color", "");
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                res.color = Color.parseColor(colorStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing, zero or negative size falls back to 10.
        float textSize = (float) json.optDouble("textSize");
        if (textSize > 0) {
            res.textSize = textSize;
        } else {
            res.textSize = DEFAULT_TEXT_SIZE;
        }

        res.bold = json.optBoolean("bold", false);
        res.defaultPic = json.optString("defaultPic");
        return res;
    }

    public boolean isValid() {
        if (width > 0 && height > 0
                && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(picName)) return true;
        return false;

    }

    /**
     * dir is joined directly with the file names, so it must end with a path separator.
     */
    public void render(final Map<String, String> map, final String dir) {
        // Without a map nothing is written, but the resource still counts as done so pollers are
        // not held up.
        if (map == null) {
            done = true;
            return;
        }
        if (USER_PHOTO_PLACEHOLDER.equals(name)
                || ANCHOR_PHOTO_PLACEHOLDER.equals(name)) {
            // The map stores photo URLs under the literal placeholder, which is the same string as
            // name.
            String url = map.get(name);
            if (!TextUtils.isEmpty(url)) {
                OgreUtils.writeFrescoImage(url, dir + picName, width, height, new OgreUtils.WriteImageListener() {
                    @Override
                    public void onWriteResult(boolean result, String filePath) {
                        // A failed download falls back to the default picture when one is named;
                        // done is set either way.
                        if (!result && !TextUtils.isEmpty(defaultPic)) {
                            OgreUtils.copyFileByPath(dir + defaultPic, dir + picName);
                        }
                        done = true;
                    }
                });
            } else {
                OgreUtils.copyFileByPath(dir + defaultPic, dir + picName);
                done = true;
            }
        } else {
            StringBuilder targetBuilder = new StringBuilder();
            Pattern pattern = Pattern.compile(PLACEHOLDER_PATTERN);
            Matcher matcher = pattern.matcher(name);
            boolean valid = true;
            int end = 0;
            int matchStart;
            int matchEnd;
            int length = name.length();
            String key;
            boolean required;
            String value;
            // Trace: name "Hi ${user_name}!" with user_name "Ann" gives "Hi Ann!". If user_name
            // has no value, the loop breaks after "Hi " and end skips the placeholder, so the text
            // becomes "Hi !" and any later placeholders stay raw. An unknown key with no value is
            // kept as ${key}.
            while (matcher.find()) {
                matchStart = matcher.start();
                matchEnd = matcher.end();
                targetBuilder.append(name.substring(end, matchStart));
                key = matcher.group(1);
                required = PLACEHOLDER_KEYS.contains(key);
                value = map.get(key);
                if (!TextUtils.isEmpty(value)) {
                    targetBuilder.append(value);
                } else {
                    if (required) {
                        valid = false;
                        end = matchEnd;
                        break;
                    } else {
                        targetBuilder.append("${" + key + "}");
                    }
                }

                end = matchEnd;
            }
            if (end < length) {
                targetBuilder.append(name.substring(end));
            }
            // Text is drawn when every required key was filled, or when there is no default
            // picture to fall back to.
            if (valid || TextUtils.isEmpty(defaultPic)) {
                OgreUtils.drawTextToPng(dir + picName, targetBuilder.toString(), width, height,
                        textSize, color, bold, false);
            } else {
                OgreUtils.copyFileByPath(dir + defaultPic, dir + picName);
            }
            done = true;
        }


    }

    public boolean isDone() {
        return done;
    }
}
