/*
 * Holds fan-group mission progress that JSONUtils parses from the whole extends object into a
 * ClubMissionProgressBean. Acceptance depends only on the type being 220, which is the type
 * ChatFactory maps here. Parcelling carries only the base chat fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.fansgroup.bean.ClubMissionProgressBean;

import org.json.JSONObject;

public class ChatFansGroupTaskProgress extends BaseChat {
    public ClubMissionProgressBean clubMissionProgressBean;

    @Override
    public boolean parseExtends(int type, JSONObject extender) {
        // The entire extends object is the bean's JSON. The return value below does not depend on
        // this assignment, so clubMissionProgressBean can be whatever fromJson returned.
        clubMissionProgressBean = JSONUtils.fromJson(ClubMissionProgressBean.class, extender.toString());
        return type == 220;
    }

    public static final Parcelable.Creator<ChatFansGroupTaskProgress> CREATOR = new Parcelable.Creator<ChatFansGroupTaskProgress>() {
        @Override
        public ChatFansGroupTaskProgress createFromParcel(Parcel source) {
            return new ChatFansGroupTaskProgress(source);
        }

        @Override
        public ChatFansGroupTaskProgress[] newArray(int size) {
            return new ChatFansGroupTaskProgress[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ChatFansGroupTaskProgress() {

    }

    protected ChatFansGroupTaskProgress(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
