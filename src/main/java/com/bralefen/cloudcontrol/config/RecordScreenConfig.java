/*
 * Reads the screen-recording settings from a JSON string stored under
 * IControlManager.watchRecordScreenVideoConfig and serves typed values with fixed defaults. Each
 * getter first calls ensureConfigLoaded, which caches the first successfully parsed JSONObject in
 * a static field and never re-reads it, so later changes to the stored string take no effect in
 * this process. While the string is missing or not valid JSON, every getter returns its default
 * and the parse is tried again on the next call.
 */
package com.bralefen.cloudcontrol.config;

import android.os.Build;
import android.text.TextUtils;

import com.bralefen.cloudcontrol.IControlManager;
import com.bralefen.manager.PreferenceManagerLite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordScreenConfig {

    private static List<String> blackList;

    private static JSONObject config;

    private static boolean ensureConfigLoaded(){
        if(config != null){
            return true;
        }
        String value = PreferenceManagerLite.getStringValue(IControlManager.watchRecordScreenVideoConfig);
        if(TextUtils.isEmpty(value)){
            return false;
        }
        try {
            config = new JSONObject(value);
            return true;
        }catch (JSONException e){
            return false;
        }
    }

    public static boolean isOpen(){
        if(ensureConfigLoaded()){
            // Only an "open" value of exactly 1 means open; a missing key or missing config also
            // counts as open, and any other number as closed.
            return config.optInt("open", 1) == 1 ? true : false;
        }
        return true;
    }

    /** The recommended recording length in seconds (config recommend_second, 15 by default). */
    public static int getRecommendSecond(){
        return ensureConfigLoaded() ? config.optInt("recommend_second", 15) : 15;
    }

    /** The longest recording in seconds (config max_second, 60 by default). */
    public static int getMaxSecond(){
        return ensureConfigLoaded() ? config.optInt("max_second", 60) : 60;
    }

    /**
     * Odd widths are rounded down to the even number below, so 481 gives 480 and 480 stays; an
     * absent config or key gives 480.
     */
    public static int getRecordWidth(){
        int intRecordWidth = 480;
        if(ensureConfigLoaded()){
            int recordWidth = config.optInt("record_width", 480);
            if(recordWidth % 2 == 0 ){
                return recordWidth;
            }
            return recordWidth - 1;
        }
        return intRecordWidth;
    }

    /**
     * Entries are split on ";", trimmed and stripped of blanks, then each is tested as a
     * case-sensitive substring of Build.MODEL: "MI; Redmi " gives ["MI", "Redmi"], and model
     * "Redmi Note 8" matches. A missing black_list reads as "", which leaves the list empty and
     * the answer false.
     */
    public static boolean isInBlackList(){
        if(ensureConfigLoaded()){
            if(blackList == null){
                blackList = new ArrayList<>();
                String br = config.optString("black_list");
                String[] ret = br.split(";");
                if(ret.length > 0){
                    for(String s : ret){
                        if(!TextUtils.isEmpty(s.trim())){
                            blackList.add(s.trim());
                        }
                    }
                }
            }
            for(String b : blackList){
                if(Build.MODEL.contains(b)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seconds a recording must run before a touch-up may stop it, then seconds that must pass
     * after a stop before a new recording: record_interval "a;b" of the config, else {1, 1}.
     */
    public static int[] getRecordIntervals() {
        int[] intervals = {1, 1};
        if (ensureConfigLoaded()) {
            String[] values = config.optString("record_interval").split(";");
            // Only the first two parts are used and each is parsed on its own: "3;x" gives {3, 1},
            // "2" gives {2, 1}, and a missing key splits to [""], which fails to parse and keeps
            // {1, 1}.
            for (int i = 0; i < intervals.length && i < values.length; i++) {
                try {
                    intervals[i] = Integer.parseInt(values[i].trim());
                } catch (NumberFormatException e) {
                    // the default stays
                }
            }
        }
        return intervals;
    }

    /** Shortest recording in seconds (min_record_time), 5 by default. */
    public static int getMinRecordSeconds() {
        return ensureConfigLoaded() ? config.optInt("min_record_time", 5) : 5;
    }

    /** Longest recording in seconds (max_record_time), 30 by default. */
    public static int getMaxRecordSeconds() {
        return ensureConfigLoaded() ? config.optInt("max_record_time", 30) : 30;
    }
}
