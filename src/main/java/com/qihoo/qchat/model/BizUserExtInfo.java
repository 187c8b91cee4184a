/*
 * Holds a user's extension data as the raw JSON string and pulls the noble id out of it only when
 * asked. Only the raw JSON is parcelled, so the noble id is re-parsed after unparcelling.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class BizUserExtInfo implements Parcelable {

    private String mOriginJsonStr = null;
    private String mNobleId = null;

    public static final Creator<BizUserExtInfo> CREATOR = new Creator<BizUserExtInfo>(){

        @Override
        public BizUserExtInfo createFromParcel(Parcel in) {
            return new BizUserExtInfo(in);
        }

        @Override
        public BizUserExtInfo[] newArray(int size) {
            return new BizUserExtInfo[size];
        }
    };

    public BizUserExtInfo() {
    }

    protected BizUserExtInfo(Parcel source) {
        this.mOriginJsonStr = source.readString();

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mOriginJsonStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String toJson(){

        return mOriginJsonStr;
    }

    public void setOriginJsonStr(String nearbyExtInfo){

        this.mOriginJsonStr = nearbyExtInfo;
        // Clears the parsed id so the next getNobleId parses the new JSON.
        this.mNobleId = null;
    }

    public void parseJson(){
        if(TextUtils.isEmpty(mOriginJsonStr)){
            return;
        }

        try {
            JSONObject json = new JSONObject(mOriginJsonStr);
            JSONObject extInfo = json.optJSONObject("noble");
            if(extInfo != null){
                // For example, {"noble":{"id":5}} gives "5", and a noble object without an id
                // gives "0". Without a noble object the value stays null.
                mNobleId = String.valueOf(extInfo.optInt("id",0));
            }

        } catch (Throwable e) {
        }
    }

    public String getNobleId(){
        // Because null also means no noble object was found, each call re-parses the JSON in that
        // case. Bad JSON is caught and leaves null.
        if(mNobleId == null){
            parseJson();
        }
        return mNobleId;
    }

    public void setNobleId(String nobleId){
        // Overrides the parsed value without changing the JSON. A later setOriginJsonStr discards
        // this value.
        this.mNobleId = nobleId;
    }


}
