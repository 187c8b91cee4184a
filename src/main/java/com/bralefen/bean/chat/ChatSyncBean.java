/*
 * Hands the message JSON and its inherited time to the MultiSyncPull singleton and keeps the
 * resulting MultiSyncData. The message is accepted only when that call returns non-null.
 */
package com.bralefen.bean.chat;

import android.annotation.SuppressLint;

import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncPull;

import org.json.JSONObject;

/**
 * Suppresses the lint check for a Parcelable without its own CREATOR.
 */
@SuppressLint("ParcelCreator")
public class ChatSyncBean extends BaseChat {

    public MultiSyncData syncData;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            try {
                syncData= MultiSyncPull.Companion.getInstance().handleSyncData(time, json);
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (syncData != null) {
                return true;
            }
        }
        return false;
    }
}
