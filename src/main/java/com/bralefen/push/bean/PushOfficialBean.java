/*
 * Holds an official push. parse reads title, contents, scheme, creatime, innertype, status, cover,
 * batchid and silence. It turns the raw "sender" JSON into an AuchorBean whose uid becomes the
 * sender, and derives the notification id from the trace id. convert rebuilds the sender from the
 * kept string and logs any failure instead of throwing. action is parceled, but parse never sets
 * it.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class PushOfficialBean extends BasePushMessage {
    public static String TAG = "PushOfficialBean";

    /**
     * 要做的动作
     */
    public int action;
    public String senderJson;
    public AuchorBean sender;
    public String title;
    public String contents;
    public String scheme;
    public String creatime;

    public int innertype;
    public int status;
    /**
     * 背景图
     */
    public String cover;
    /**
     * 静默推送
     */
    public boolean silence;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        title = object.optString("title");
        contents = object.optString("contents");
        scheme = object.optString("scheme");
        // A literal "null" scheme, which optString returns for a JSON null value, becomes an empty
        // string.
        if ("null".equals(scheme)) {
            scheme = "";
        }
        creatime = object.optString("creatime");
        // innertype and status default to 0 when their keys are absent.
        innertype = object.optInt("innertype");
        status = object.optInt("status");
        cover = object.optString("cover");
        senderJson = object.optString("sender");
        batchid = object.optString("batchid");
        // optBoolean gives false when the key is absent.
        silence = object.optBoolean("silence");

        // The sender is parsed only from a non-empty string; otherwise it keeps its current value,
        // which is null on a new bean.
        if (!TextUtils.isEmpty(senderJson)) {
            sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
        }

        if (sender != null && !TextUtils.isEmpty(sender.uid)) {
            sendUserId = sender.uid;
        }
        // mnID is the hash of mTraceid, so two pushes with the same trace id get the same
        // notification id.
        mnID = mTraceid.hashCode();
    }

    @Override
    public void convert() {
        // Any exception while rebuilding the sender is printed and logged, leaving sender and
        // sendUserId as they were before the failing step.
        try {
            if(!TextUtils.isEmpty(senderJson)){
                sender = JSONUtils.fromJson(AuchorBean.class,senderJson);
            }
            if (sender != null && !TextUtils.isEmpty(sender.uid)) {
                sendUserId = sender.uid;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LivingLog.logWarn("zhang-pushofficial", "findlastbean error0: " + e.toString());
            HLog.log(TAG,"findlastbean error0: " + e.toString());
        }
    }

    public PushOfficialBean() {}

    @Override
    public String toString() {
        return "PushOfficialBean{" +
                "action=" + action +
                ", senderJson='" + senderJson + '\'' +
                ", innertype=" + innertype +
                ", status=" + status +
                ", sender=" + sender +
                ", title='" + title + '\'' +
                ", contents='" + contents + '\'' +
                ", scheme='" + scheme + '\'' +
                ", creatime='" + creatime + '\'' +
                ", silence='" + silence + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushOfficialBean> CREATOR = new Parcelable.Creator<PushOfficialBean>() {

        @Override
        public PushOfficialBean createFromParcel(Parcel in) {
            return new PushOfficialBean(in);
        }

        @Override
        public PushOfficialBean[] newArray(int size) {
            return new PushOfficialBean[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.action);
        dest.writeString(this.senderJson);
        dest.writeParcelable(this.sender, flags);
        dest.writeString(this.title);
        dest.writeString(this.contents);
        dest.writeString(this.scheme);
        dest.writeString(this.creatime);
        dest.writeInt(this.innertype);
        dest.writeInt(this.status);
        dest.writeString(this.cover);
        // silence goes last as one byte, 1 or 0, matching the final readByte in the Parcel
        // constructor.
        dest.writeByte(this.silence ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: action first, silence last.
     */
    protected PushOfficialBean(Parcel in) {
        super(in);
        this.action = in.readInt();
        this.senderJson = in.readString();
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title = in.readString();
        this.contents = in.readString();
        this.scheme = in.readString();
        this.creatime = in.readString();
        this.innertype = in.readInt();
        this.status = in.readInt();
        this.cover = in.readString();
        this.silence = in.readByte() != 0;
    }
}
