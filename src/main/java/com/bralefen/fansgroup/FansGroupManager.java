/*
 * Fetches fan club data from the server and keeps ClubBeanCache in step with the replies.
 * loadClubBean posts an anchor id, turns the JSON reply into a ClubBean, and stores or removes the
 * cache entry for that anchor. requestClubList hands its reply straight to the caller's listener
 * without caching. The deprecated instance methods only delegate to ClubBeanCache, and both
 * requests disable retry and add the query parameter f=android_new.
 */
package com.bralefen.fansgroup;

import android.text.TextUtils;

import com.bralefen.bean.ClubBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FansGroupManager {

    private static FansGroupManager instance;

    private FansGroupManager() {
    }

    /**
     * Created lazily under a class lock on the first call; later calls return the same instance
     * without locking.
     */
    public static FansGroupManager getInstance(){
        if(instance == null){
            synchronized (FansGroupManager.class){
                if(instance == null){
                    instance = new FansGroupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once, and the cache changes later inside the listener; an empty anchorUid sends
     * no request.
     */
    public void loadClubBean(final String anchorUid){
        if(TextUtils.isEmpty(anchorUid)){
            return;
        }
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ClubBean clubBean = null;
                if(response != null){
                    JSONObject data = response.optJSONObject("data");
                    if(data != null){
                        // A bean is built only from the club object; without it, the level below
                        // is dropped as well.
                        JSONObject club = data.optJSONObject("club");
                        if(club != null){
                            String clubId = club.optString("club_id");
                            // This local shadows the parameter only inside this block; the check
                            // after parsing compares against the requested id.
                            String anchorUid = club.optString("anchor_uid");
                            String clubName = club.optString("club_name");
                            clubBean = new ClubBean();
                            clubBean.club_id = clubId;
                            clubBean.club_name = clubName;
                            clubBean.anchor_uid = anchorUid;
                        }
                        JSONObject mine = data.optJSONObject("mine");
                        if(mine != null){
                            String levelScore = mine.optString("level_score");
                            // optInt yields 0 when level is missing.
                            int level = mine.optInt("level");
                            if(clubBean != null){
                                clubBean.member_level = level;
                            }
                        }
                    }
                }
                // The bean is stored only when the reply names the requested anchor; asking for A
                // and receiving club anchor B, or no club at all, removes A's entry instead.
                if(clubBean != null && TextUtils.equals(anchorUid, clubBean.anchor_uid)){
                    ClubBeanCache.getInstance().putBean(anchorUid, clubBean);
                }else {
                    ClubBeanCache.getInstance().removeBean(anchorUid);
                }
            }

            @Override
            public void onFailure(HttpError error, int errCode, String errno, JSONObject errData) {
                // Only positive error codes clear the entry; other failures keep any bean cached
                // earlier.
                if(errCode > 0){
                    ClubBeanCache.getInstance().removeBean(anchorUid);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_INFO, params);
        SecurityPostJsonRequest postJsonRequest = new SecurityPostJsonRequest(url, jsonRequestListener);
        // The anchor id goes in the POST body, not in the URL.
        postJsonRequest.addPostParameter("anchor_uid", (Object) anchorUid);
        postJsonRequest.setRetry(false);
        HttpClient.addRequest(postJsonRequest);
    }

    /**
     * Static and cache-free: the listener receives the reply or error directly.
     */
    public static void requestClubList(ModelRequestListener<BaseBean> clubListener){
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_LIST, params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(url, clubListener);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }



    @Deprecated
    public void cacheClubBean(String anchorUid, ClubBean clubBean){
        ClubBeanCache.getInstance().putBean(anchorUid, clubBean);
    }

    @Deprecated
    public String cacheKeyOf(String anchorUid){
        return ClubBeanCache.getInstance().buildKey(anchorUid);
    }

    @Deprecated
    public ClubBean getCachedClub(String anchorUid){
        return ClubBeanCache.getInstance().getBean(anchorUid);
    }

    @Deprecated
    public void clearClubCache(){
        ClubBeanCache.getInstance().clearCache();
    }


}
