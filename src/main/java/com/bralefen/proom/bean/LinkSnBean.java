/*
 * Carries link and RTC settings (sn, app id, token, timestamp, audio ints, ISP and others) and
 * moves them through a Parcel after BaseBean's fields. The Parcel constructor reads exactly the
 * sequence that writeToParcel writes, so a new field needs the same position in both.
 * aliRtcAuthInfo is not written or read, so an instance rebuilt from a Parcel has it null.
 */
package com.bralefen.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alivc.rtc.AliRtcAuthInfo;
import com.lidroid.xutils.BaseBean;

public class LinkSnBean extends BaseBean {
    public String main;
    public String sn;
    public String rtcAppID;
    public String rtcToken;
    public String app_key;
    public long timestamp;
    public int isRtc; //是否开启rtc
    public String stream_type;
    public int audio_scenario;
    public int audio_profile;
    public String qosAppName;//rtc参数
    public String rtcIsp;//rtc参数ISP运营商
    public AliRtcAuthInfo aliRtcAuthInfo;//阿里rtc参数
    public LinkSnBean() {

    }

    /**
     * Strings, a long and ints are read in write order; reading a type at the wrong position
     * shifts every field after it.
     */
    public LinkSnBean(Parcel parcel) {
        super(parcel);
        main = parcel.readString();
        sn = parcel.readString();
        rtcAppID = parcel.readString();
        rtcToken = parcel.readString();
        app_key = parcel.readString();
        timestamp = parcel.readLong();
        isRtc = parcel.readInt();
        stream_type = parcel.readString();
        audio_scenario = parcel.readInt();
        audio_profile = parcel.readInt();
        qosAppName = parcel.readString();
        rtcIsp = parcel.readString();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(main);
        dest.writeString(sn);
        dest.writeString(rtcAppID);
        dest.writeString(rtcToken);
        dest.writeString(app_key);
        dest.writeLong(timestamp);
        dest.writeInt(isRtc);
        dest.writeString(stream_type);
        dest.writeInt(audio_scenario);
        dest.writeInt(audio_profile);
        dest.writeString(qosAppName);
        dest.writeString(rtcIsp);
    }

    @Override
    public String toString() {
        // Prints only main, sn, rtcAppID, rtcToken and the two audio ints; app_key, timestamp,
        // isRtc, stream_type, qosAppName and rtcIsp are left out.
        return "LinkSnBean{" +
                "main=" + main +
                ", sn='" + sn + '\'' +
                ", rtcAppID=" + rtcAppID +
                ", rtcToken='" + rtcToken + '\'' +
                ", audio_scenario=" + audio_scenario +
                ", audio_profile='" + audio_profile + '\'' +
                '}';
    }

    public static final Parcelable.Creator<LinkSnBean> CREATOR = new Parcelable.Creator<LinkSnBean>() {
        @Override
        public LinkSnBean createFromParcel(Parcel source) {
            return new LinkSnBean(source);
        }

        @Override
        public LinkSnBean[] newArray(int size) {
            return new LinkSnBean[size];
        }
    };

}
