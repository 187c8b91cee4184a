/*
 * Process-wide, thread-safe map of ClubBean values per anchor, scoped to the current user by
 * prefixing each key with the user id. Reads and writes go through buildKey, so entries stored
 * under another user's id stay unreachable until clearCache.
 */
package com.bralefen.fansgroup;

import android.text.TextUtils;

import com.bralefen.bean.ClubBean;
import com.bralefen.user.UserUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ClubBeanCache {
    private ConcurrentHashMap<String, ClubBean> clubBeans = new ConcurrentHashMap<>();
    private static ClubBeanCache instance = new ClubBeanCache();

    public static ClubBeanCache getInstance(){
        return instance;
    }

    /**
     * A null bean removes the entry instead, because ConcurrentHashMap rejects null values.
     */
    public void putBean(String anchorUid, ClubBean clubBean){
        if(clubBean != null){
            clubBeans.put(buildKey(anchorUid), clubBean);
        }else {
            clubBeans.remove(buildKey(anchorUid));
        }
    }

    /**
     * Example: user 7 and anchor 42 give the key 7_42; the user id is read again on each call.
     */
    public String buildKey(String anchorUid){
        return UserUtils.getUserId() + "_" + anchorUid;
    }

    public ClubBean getBean(String anchorUid){
        // An empty or null anchor id returns null; putBean and removeBean have no such check.
        if(TextUtils.isEmpty(anchorUid)){
            return null;
        }
        if(clubBeans == null){
            clubBeans = new ConcurrentHashMap<>();
        }
        return clubBeans.get(buildKey(anchorUid));
    }

    public void removeBean(String anchorUid){
        clubBeans.remove(buildKey(anchorUid));
    }

    public void clearCache(){
        if(clubBeans != null){
            clubBeans.clear();
        }
    }


}
