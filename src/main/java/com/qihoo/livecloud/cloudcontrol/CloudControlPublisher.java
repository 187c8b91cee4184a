/*
 * Turns the "push" section of a cloud-control JSON document into publishing settings such as frame
 * rate, bitrate limits, auto-adjust switches and frame-drop thresholds. fromJsonString starts from
 * a fresh instance holding the field defaults. It overwrites each field whose key appears,
 * converting units on the way, and returns the instance even when parsing stops part-way. toString
 * lists every field, and getVarCount counts those entries; the parser logs that count beside how
 * many keys matched.
 */
package com.qihoo.livecloud.cloudcontrol;

import android.text.TextUtils;

import com.qihoo.livecloud.tools.Logger;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlPublisher {

    static final String TAG = "NewCloudControl";
    public int fps = 15; // 帧率
    /**
     * Parsed values are multiplied by 1024, so a configured 1000 gives 1024000, the same as this
     * default.
     */
    public int vb = 1024 * 1000; // 视频码率
    public int vb_min = 50; // KByte 输出码率最小值
    /**
     * These KByte limits are stored divided by 8 with integer division, so 1000 becomes 125 and
     * 300 becomes 37; configured values go through the same division.
     */
    public int vb_max = 1000 / 8; // KByte 输出码率最大值
    public int vb_min_h265 = 300 / 8; // KByte 输出码率最小值 h265
    public int vb_max_h265 = 1200 / 8; // KByte 输出码率最大值 h265
    public int vb_min_soft = 300 / 8; // KByte 输出码率最小值 软编
    public int vb_max_soft = 1200 / 8; // KByte 输出码率最大值 软编
    /**
     * 40/8 gives 5 and 100/8 gives 12, because the remainder is dropped.
     */
    public int vb_higher = 40 / 8; // KByte 调流因子
    public int vb_lower = 100 / 8; // KByte 调流因子
    public int ab = 40960; // 音频码率
    public int w = 0;//推流宽
    public int h = 0;//推流高
    /**
     * Computed once from the default fps, giving 30. The parser recomputes it only when
     * "idr_interval" is present, so setting "fps" alone leaves it at 30.
     */
    public int idr_interval = fps * 2; // 关键帧间隔
    public int heaac = 0; // 是否使用heaac
    public int auto_adjust = 0; // 是否开启硬编自动调放
    public int auto_adjust_soft = 0; // 是否开启软编自动调放
    public int auto_adjust_265 = 0;
    public int auto_adjust_interval = 30;
    public int auto_adjust_interval_lower = 3;    // 维持时间
    public int auto_adjust_interval_lower_soft = 3;    // 维持时间 软编
    public int auto_adjust_tolerate_max_queue_len = 0; // MByte
    public int stream_status_interval = 10;

    public int enable = 1; // 推流是否启用

    public double ip_scheduling_timeout = 1.5; //seconds 超时时间
    public int drop_frame_counts = 500; //全局丢帧参数;
    public int drop_frame_seconds = 0;; //全局丢帧参数;
    public int trans_healthy_enable = 0;
    public int trans_not_healthy_max = 0;
    public double trans_healthy_per = 0.0;
    public int use_drop_audio = 0;

    public static CloudControlPublisher fromJsonString(String jsonStr) {
        CloudControlPublisher push = new CloudControlPublisher();
        // Null or empty input returns an instance holding only the defaults.
        if (TextUtils.isEmpty(jsonStr)) {
            return push;
        }
        try {
            Logger.v(TAG, "CloudControlPublisher fromJsonString() jsonStr: " + jsonStr);
            JSONObject jsonObj = new JSONObject(jsonStr);
            // getJSONObject throws JSONException when "push" is missing or is not an object, and
            // the catch below then returns the untouched defaults.
            JSONObject jsonCC = jsonObj.getJSONObject("push");
            if (jsonCC != null) {
                if (jsonCC.has("enable")) {
                    int _enable = jsonCC.getInt("enable");
                    // An enable of 0 returns before any other key is read, so every field keeps
                    // its default even if the section sets it. A nonzero enable is stored by the
                    // loop like the other keys.
                    if (_enable == 0) {
                        Logger.v(TAG, "CloudControlTrans enable = 0 return " + push.toString());
                        return push; // return default value
                    }
                }
                // The branches do not rely on key order. A value that is not numeric makes getInt
                // or getDouble throw, which leaves the fields assigned before that key in place
                // and the rest at their defaults.
                Iterator<String> iterator = jsonCC.keys();
                // These counters are only written to the log.
                int all_count = 0;
                int match_count = 0;
                int match_no_count = 0;
                String key = null;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    all_count++;
                    if (key.equals("fps")) {
                        push.fps = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("vb")) {
                        // Multiplied by 1024, so 800 gives 819200.
                        push.vb = jsonCC.getInt(key) * 1024;
                        match_count++;
                    } else if (key.equals("vb_min")) {
                        // Integer division by 8, so 500 gives 62.
                        push.vb_min = jsonCC.getInt(key) / 8;
                        match_count++;
                    } else if (key.equals("vb_max")) {
                        push.vb_max = jsonCC.getInt(key) / 8;
                        match_count++;
                    } else if (key.equals("vb_min_h265")) {
                        push.vb_min_h265 = jsonCC.getInt(key) / 8;
                        match_count++;
                    } else if (key.equals("vb_max_h265")) {
                        push.vb_max_h265 = jsonCC.getInt(key) / 8;
                        match_count++;
                    } else if (key.equals("vb_min_soft")) {
                        push.vb_min_soft = jsonCC.getInt(key) / 8;
                        match_count++;
                    } else if (key.equals("vb_max_soft")) {
                        push.vb_max_soft = jsonCC.getInt(key) / 8;
                        match_count++;
                    } else if (key.equals("vb_higher")) {
                        push.vb_higher = jsonCC.getInt(key) / 8;
                        match_count++;
                    } else if (key.equals("vb_lower")) {
                        push.vb_lower = jsonCC.getInt(key) / 8;
                        match_count++;
                    } else if (key.equals("ab")) {
                        // Multiplied by 1024 like vb, so 40 gives 40960, which is the default.
                        push.ab = jsonCC.getInt(key) * 1024;
                        match_count++;
                    } else if (key.equals("width")) {
                        push.w = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("height")) {
                        push.h = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("idr_interval")) {
                        // Scales by the configured "fps" wherever it appears in the object; without
                        // it the default 15 is used, so 2 gives 30, while 2 with "fps": 25 gives
                        // 50.
                        push.idr_interval = jsonCC.getInt(key) * jsonCC.optInt("fps", push.fps);
                        match_count++;
                    } else if (key.equals("use_heaac")) {
                        push.heaac = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("use_autoadjust_hw")) {
                        push.auto_adjust = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("use_autoadjust_soft")) {
                        push.auto_adjust_soft = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("use_autoadjust_265")) {
                        push.auto_adjust_265 = jsonCC.getInt(key);
                        match_count++;
                    }else if (key.equals("auto_adjust_interval")) {
                        push.auto_adjust_interval = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("auto_adjust_interval_lower")) {
                        push.auto_adjust_interval_lower = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("auto_adjust_interval_lower_soft")) {
                        push.auto_adjust_interval_lower_soft = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("auto_adjust_tolerate_max_queue_len")) {
                        push.auto_adjust_tolerate_max_queue_len = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("stream_status_interval")) {
                        push.stream_status_interval = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("ip_scheduling_timeout")) {
                        // Read as a double, so fractional values such as 1.5 are kept.
                        push.ip_scheduling_timeout = jsonCC.getDouble(key);
                        match_count++;
                    } else if (key.equals("drop_frame_counts")) {
                        push.drop_frame_counts = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("drop_frame_seconds")) {
                        push.drop_frame_seconds = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("trans_healthy_enable")) {
                        push.trans_healthy_enable = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("trans_not_healthy_max")) {
                        push.trans_not_healthy_max = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("trans_healthy_per")) {
                        push.trans_healthy_per = jsonCC.getDouble(key);
                        match_count++;
                    } else if (key.equals("use_drop_audio")) {
                        push.use_drop_audio = jsonCC.getInt(key);
                        match_count++;
                    } else if (key.equals("enable")) {
                        push.enable = jsonCC.getInt(key);
                        match_count++;
                    } else {
                        // Unknown keys are counted and logged but otherwise ignored, so a
                        // misspelled key leaves its field at the default.
                        match_no_count++;
                        Logger.v(TAG, "push json not match key =  " + key);
                    }
                }
                // Without its own key, the soft-encode lower interval follows the hardware one.
                // For example, "auto_adjust_interval_lower": 5 gives 5 for both.
                if (!jsonCC.has("auto_adjust_interval_lower_soft")){
                    push.auto_adjust_interval_lower_soft = push.auto_adjust_interval_lower;
                }
                Logger.v(TAG, "push json all obj " + all_count + " var count " + push.getVarCount() + " match count " + match_count + " not match count " + match_no_count);
                Logger.v(TAG, push.toString());
            }
        } catch (JSONException e) {
            // The exception is only printed, and the caller gets back whatever was assigned before
            // it was thrown.
            e.printStackTrace();
        }
        return push;
    }

    @Override
    public String toString() {
        // Every field appears once as name=value, and getVarCount depends on this. A field added
        // to the class must also be added here to be counted.
        return "CloudControlPublisher{" +
                "fps=" + fps +
                ", vb=" + vb +
                ", vb_min=" + vb_min +
                ", vb_max=" + vb_max +
                ", vb_min_h265=" + vb_min_h265 +
                ", vb_max_h265=" + vb_max_h265 +
                ", vb_min_soft=" + vb_min_soft +
                ", vb_max_soft=" + vb_max_soft +
                ", vb_higher=" + vb_higher +
                ", vb_lower=" + vb_lower +
                ", ab=" + ab +
                ", w=" + w +
                ", h=" + h +
                ", idr_interval=" + idr_interval +
                ", heaac=" + heaac +
                ", auto_adjust=" + auto_adjust +
                ", auto_adjust_soft=" + auto_adjust_soft +
                ", auto_adjust_265=" + auto_adjust_265 +
                ", auto_adjust_interval=" + auto_adjust_interval +
                ", auto_adjust_interval_lower=" + auto_adjust_interval_lower +
                ", auto_adjust_interval_lower_soft=" + auto_adjust_interval_lower_soft +
                ", auto_adjust_tolerate_max_queue_len=" + auto_adjust_tolerate_max_queue_len +
                ", stream_status_interval=" + stream_status_interval +
                ", enable=" + enable +
                ", ip_scheduling_timeout=" + ip_scheduling_timeout +
                ", drop_frame_counts=" + drop_frame_counts +
                ", drop_frame_seconds=" + drop_frame_seconds +
                ", trans_healthy_enable=" + trans_healthy_enable +
                ", trans_not_healthy_max=" + trans_not_healthy_max +
                ", trans_healthy_per=" + trans_healthy_per +
                ", use_drop_audio=" + use_drop_audio +
                '}';
    }

    /**
     * Counts the "=" characters in toString, which gives 31 for the fields listed there. Numeric
     * values contain no "=", so each entry adds exactly one. If anything is thrown, the count
     * reached so far is returned.
     */
    public int getVarCount() {
        int count = 0;
        try {
            final String toString = CloudControlPublisher.this.toString();
            Pattern p = Pattern.compile("=");
            Matcher m = p.matcher(toString);
            while(m.find()){
                count++;
            }
        } catch (Throwable e) {
        }
        return count;
    }

}
