/*
 * Static helpers for the PK competition feature. The network calls send a PK, fetch competition
 * information and fetch the option lists, each sending the user token. Other helpers check and
 * randomly pick from a PKCompetitionOptions, format durations and percentages for the option
 * adapters, and build InputFilters for tag input. Each request is built, given its parameters and
 * queued on HttpClient, and results reach the caller through the listener passed in.
 * postPlayerChosenEvent broadcasts a PKPlayerChosenEvent on the shared event bus.
 */
package com.bralefen.pk.competition.utils;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.pk.competition.event.PKPlayerChosenEvent;
import com.bralefen.pk.competition.model.PKCompetitionInformation;
import com.bralefen.pk.competition.model.PKCompetitionOptions;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.lianmaipk.dialog.PKAwardListDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PkCompetitionUtils {
    /**
     * The caller gets no result: success only logs the JSON, and failure shows a toast for the
     * four handled error numbers.
     */
    public static void sendPkRequest(final Context context) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errNo, String msg, JSONObject json) {
                showError(errNo, msg);
            }

            @Override
            public void onResponse(JSONObject json) {
                LivingLog.log("laofu", json.toString());
            }

            // Only the listed errno values produce a toast; any other code returns without showing
            // anything, even when msg is set. For a handled code, a non-empty server msg is
            // preferred and the local string resource is the fallback.
            private void showError(int errno, String msg) {
                int strId = -1;
                switch (errno) {
                    case 6608:
                        strId = R.string.pk_error_pking;
                        break;
                    case 6611:
                        strId = R.string.pk_error_is_matching;
                        break;
                    case 6612:
                        strId = R.string.pk_error_waitingfor_pk;
                        break;
                    case 1005:
                        strId = R.string.pk_error_invalid_format;
                        break;
                    default:
                        return;
                }
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(context, strId);
                } else {
                    ToastUtils.showToast(context, msg);
                }
            }
        };
        JsonRequest request = new JsonRequest(1, HttpConstant.PKCompetition.SEND_PK, listener);
        request.addPostParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    /**
     * The typed listener receives the parsed PKCompetitionInformation, and failures are left
     * entirely to that listener.
     */
    public static void requestPkInformation(ModelRequestListener<PKCompetitionInformation> listener) {
        ModelRequest request = new ModelRequest<>(1, HttpConstant.PKCompetition.PK_INFO, listener);
        request.addPostParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    /**
     * Splits the seconds into hours, minutes and seconds and appends only the non-zero parts with
     * Chinese units; 3725 gives 1小时2分钟5秒, 60 gives 1分钟, and 0 gives an empty string.
     */
    public static String formatDuration(long second) {
        int s = (int) (second % 60);
        long m = second / 60;
        int min = (int) (m % 60);
        int hour = (int) (m / 60);
        DecimalFormat format = new DecimalFormat("00");
        StringBuffer sb = new StringBuffer();
        if (hour > 0) {
            sb.append(hour);
            sb.append("小时");
        }

        if (min > 0) {
            sb.append(min);
            sb.append("分钟");
        }

        if (s > 0) {
            sb.append(s);
            sb.append("秒");
        }

        return sb.toString();
    }

    /**
     * f=android_new goes into the URL query through buildUrl, while the token is sent as a post
     * parameter of the secured request.
     */
    public static void requestPkOptions(ModelRequestListener<PKCompetitionOptions> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.PKCompetition.PK_OPTIONS, params);
        SecurityPostModelRequest request = new SecurityPostModelRequest<>(1, url, listener);
        request.addPostParameter("token", (Object) UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }


    /**
     * A null options object counts as empty; otherwise the list is checked with Utils.isEmpty.
     */
    public static boolean isTopicEmpty(PKCompetitionOptions options) {
        return options == null || Utils.isEmpty(options.topic);
    }

    public static boolean isPunishEmpty(PKCompetitionOptions options) {
        return options == null || Utils.isEmpty(options.punish);
    }

    public static boolean isTimeLimitEmpty(PKCompetitionOptions options) {
        return options == null || Utils.isEmpty(options.time_limit);
    }

    public static boolean isAwardPercentEmpty(PKCompetitionOptions options) {
        return options == null || Utils.isEmpty(options.award_percent);
    }

    /**
     * Linear scan in which == against the int unboxes each element, so list entries must be
     * non-null; a null or empty list returns false.
     */
    public static boolean containsTimeLimit(int duration, PKCompetitionOptions options) {
        if (isTimeLimitEmpty(options)) {
            return false;
        }

        for (Integer item : options.time_limit) {
            if (item == duration) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAwardPercent(int percent, PKCompetitionOptions options) {
        if (isAwardPercentEmpty(options)) {
            return false;
        }
        for (Integer item : options.award_percent) {
            if (item == percent) {
                return true;
            }
        }
        return false;
    }

    /**
     * TextUtils.equals compares by content and accepts null on either side, so a null topic
     * matches a null entry.
     */
    public static boolean containsTopic(String topic, PKCompetitionOptions options) {
        if (isTopicEmpty(options)) {
            return false;
        }
        for (String item : options.topic) {
            if (TextUtils.equals(item, topic)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsPunish(String punish, PKCompetitionOptions options) {
        if (isPunishEmpty(options)) {
            return false;
        }
        for (String item : options.punish) {
            if (TextUtils.equals(item, punish)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks an index from 0 to count minus 1 with a new Random on each call; returns an empty
     * string, not null, when there are no topics.
     */
    public static String randomTopic(PKCompetitionOptions options) {
        if (isTopicEmpty(options)) {
            return "";
        }
        int count = Utils.size(options.topic);
        Random random = new Random();
        int index = random.nextInt(count);
        return options.topic.get(index);
    }


    /**
     * Same selection as randomTopic, over the punishment list.
     */
    public static String randomPunish(PKCompetitionOptions options) {
        if (isPunishEmpty(options)) {
            return "";
        }
        int count = Utils.size(options.punish);
        Random random = new Random();
        int index = random.nextInt(count);
        return options.punish.get(index);
    }

    public static void showAwardList(Activity context) {
        PKAwardListDialog.showDialog(context);
    }


    /**
     * Subscribers on the EventBusManager bus receive this event with type TYPE_CHOSEN.
     */
    public static void postPlayerChosenEvent() {
        PKPlayerChosenEvent event = new PKPlayerChosenEvent();
        event.type = PKPlayerChosenEvent.TYPE_CHOSEN;
        EventBusManager.getInstance().getEventBus().post(event);
    }

    /**
     * Appends a literal percent sign, so 30 becomes 30%; the default locale controls how the
     * digits are written.
     */
    public static String formatPercent(int percent) {
        return String.format(Locale.getDefault(), "%d%%", percent);
    }

    /**
     * The single label is wrapped in a list and serialized with Gson, so "music" is sent as
     * ["music"]; noCache is set to true on the request.
     */
    public static void requestTagsByLabel(String label, JsonRequestListener callback) {
        JsonRequest request = new JsonRequest(1, HttpConstant.Tags.SUBMIT_LABELS, callback);
        List<String> labels = new ArrayList<>();
        labels.add(label);
        String names = new Gson().toJson(labels);
        request.addPostParameter("labels", names);
        request.noCache = true;
        HttpClient.addRequest(request);
    }

    /**
     * Rejects the whole inserted text, with a toast, if any character falls in the listed
     * surrogate-pair ranges or in U+2600 to U+27FF.
     */
    public static InputFilter createEmojiFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = emoji.matcher(source);
                // Under the InputFilter contract, returning an empty string drops the inserted
                // text, and returning null keeps it unchanged.
                if (emojiMatcher.find()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.tagging_cannot_input_special_characters_tip, new Object[0]));
                    return "";
                }
                return null;
            }
        };
    }

    /**
     * Because matches() tests the entire inserted text, input is rejected only when it is exactly
     * one of the listed ASCII or full-width punctuation characters.
     */
    public static InputFilter createSpecialCharFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;\',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher m = p.matcher(source.toString());
                if (m.matches()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.tagging_cannot_input_special_characters_tip, new Object[0]));
                    return "";
                }
                return null;
            }
        };
    }


    /**
     * Wraps the platform LengthFilter, which truncates input so the field never holds more than
     * maxLength characters.
     */
    public static InputFilter createLengthFilter(int maxLength) {
        return new InputFilter.LengthFilter(maxLength);
    }
}
