/*
 * Carries one int callback type through a Parcel, so it can be passed in Intents or Bundles.
 */
package com.bralefen.contacts.eventbus;

import android.os.Parcel;
import android.os.Parcelable;

public class ImChatCallBackModel implements Parcelable{
    public int callBackType = 0;
    public ImChatCallBackModel() {
    }


    protected ImChatCallBackModel(Parcel in)
    {
        // Fields must be read in the same order writeToParcel writes them; here that is the single
        // int.
        callBackType = in.readInt();
    }


    /**
     * Parcelable requires this; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<ImChatCallBackModel> CREATOR = new Creator<ImChatCallBackModel>()
    {
        public ImChatCallBackModel createFromParcel(Parcel in)
        {
            return new ImChatCallBackModel(in);
        }

        public ImChatCallBackModel[] newArray(int size)
        {
            return new ImChatCallBackModel[size];
        }
    };
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callBackType);
    }
    @Override
    public int describeContents() {
        return 0;
    }
}
