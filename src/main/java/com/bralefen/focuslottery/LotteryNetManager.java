/*
 * Static helpers that build lottery requests for the HttpConstant.Lottery endpoints, add their
 * parameters and queue them with HttpClient.addRequest; results arrive only through the listener
 * passed in. clampedDifference is a separate numeric helper.
 */
package com.bralefen.focuslottery;

import android.text.TextUtils;

import com.bralefen.focuslottery.bean.LotteryResultBean;
import com.bralefen.focuslottery.bean.PastLotteriesBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;

public class LotteryNetManager {

    public static void fetchLotteryByLive(JsonRequestListener listener, String liveId) {
        JsonRequest request = new JsonRequest(HttpConstant.Lottery.LIVE_LOTTERY, listener);
        request.addParam("liveid", liveId);
        HttpClient.addRequest(request);
    }

    public static void fetchLotteryByAuthor(String authorId, JsonRequestListener listener) {
        JsonRequest request = new JsonRequest(HttpConstant.Lottery.AUTHOR_LOTTERY, listener);
        request.addParam("authorid", authorId);
        HttpClient.addRequest(request);
    }

    public static void fetchLotteryResult(String authorId, ModelRequestListener<LotteryResultBean> listener) {
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Lottery.LOTTERY_RESULT, listener);
        request.addParam("authorid", authorId);
        HttpClient.addRequest(request);
    }

    /**
     * offset is left out when empty or null, so a first-page call sends no offset parameter.
     */
    public static void fetchPastLotteries(String offset, ModelRequestListener<PastLotteriesBean> listener) {
        ModelRequest request = new ModelRequest<>(HttpConstant.Lottery.PAST_LOTTERIES, listener);
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        request.addParams(params);
        HttpClient.addRequest(request);
    }

    public static void postLottery(HashMap<String, String> params, JsonRequestListener listener) {
        JsonRequest request = new JsonRequest(1, HttpConstant.Lottery.POST_LOTTERY, listener);
        // The caller's map is used as the whole parameter set.
        request.setParams(params);
        HttpClient.addRequest(request);
    }

    /**
     * Returns right minus left, limited to the range 0 to surplus when surplus is not negative.
     * Example: left 100, right 160 and surplus 30 give 60, which is capped to 30; right 120 gives
     * 20; right 90 gives -10, which returns 0.
     */
    public static long clampedDifference(long left, long right, long surplus) {
        long duration = right - left;
        if (duration > 0 && duration <= surplus) {
            return duration;
        } else if (duration > surplus) {
            return surplus;
        }
        return 0;
    }
}
