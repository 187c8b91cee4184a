/*
 * Parses an invite reply, held as a JSON string in BaseBean's data field, into an invited id and
 * an AuthorInfo, and parcels both. readData must run after data is set, and until then both fields
 * stay null.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteResponse extends BaseBean implements Parcelable{
    public String invitedid;
    public AuthorInfo authorInfo;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.invitedid);
        dest.writeParcelable(this.authorInfo, flags);
    }

    public InviteResponse() {
    }

    /**
     * Returns true once both fields are filled. Returns false when data is null or empty, or is
     * not valid JSON.
     */
    public boolean readData() {
        final String TAG = "InviteResponse";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                invitedid = object.optString("invitedid");
                // optString turns missing keys into empty strings, so a successful parse always
                // leaves a non-null AuthorInfo.
                AuthorInfo authorInfo = new AuthorInfo();
                JSONObject author = object.optJSONObject("authorinfo");
                // A missing or non-object "authorinfo" becomes an empty object. For example,
                // {"invitedid":"7"} gives invitedid "7" and an author whose three fields are
                // empty.
                if (author == null) {
                    author = new JSONObject();
                }
                authorInfo.uid = author.optString("uid");
                authorInfo.nickname = author.optString("nickname");
                authorInfo.avatar = author.optString("avatar");
                this.authorInfo = authorInfo;
                return true;
            } catch (JSONException e) {
                // A malformed string throws before any field is assigned, so the fields keep their
                // earlier values and the method returns false.
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }
        return false;
    }

    protected InviteResponse(Parcel in) {
        super(in);
        this.invitedid = in.readString();
        this.authorInfo = in.readParcelable(AuthorInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InviteResponse> CREATOR = new Creator<InviteResponse>() {
        @Override
        public InviteResponse createFromParcel(Parcel source) {
            return new InviteResponse(source);
        }

        @Override
        public InviteResponse[] newArray(int size) {
            return new InviteResponse[size];
        }
    };
}
