/*
 * Holds a notification push. parse reads relateid, type, title, creatime, image and content. It
 * keeps the raw "operator" and "origin" JSON strings and turns them into an AuchorBean and a
 * CommenOriginBean, taking the operator's uid as the sender. convert rebuilds both beans from the
 * kept strings without touching the other fields. getAccumulateText joins the author's verified
 * name and the content, and parceling writes the raw strings alongside the beans in one fixed
 * order that the Parcel constructor mirrors.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushNotificationBean extends BasePushMessage {
    public String relateid;

    /**
     * 推送类型
     */
    public int type;

    public String image;

    public String content;

    public String authorJson;
    public AuchorBean author;
	public String title;
    public String orignJson;
    public CommenOriginBean orign;
	public String creatime;

    @Override
    public void parse(JSONObject object){
        super.parse(object);
        relateid = object.optString("relateid");
        type = object.optInt("type");
        title = object.optString("title");
        creatime = object.optString("creatime");
        image = object.optString("image");
        content = object.optString("content");
        authorJson = object.optString("operator");
        // Unlike origin below, the operator string is converted even when empty; sendUserId
        // changes only when the result has a non-empty uid.
        author = JSONUtils.fromJson(AuchorBean.class,authorJson);
        if (author != null && !TextUtils.isEmpty(author.uid)) {
            sendUserId = author.uid;
        }
        orignJson = object.optString("origin");
        if (!TextUtils.isEmpty(orignJson)) {
            orign = JSONUtils.fromJson(CommenOriginBean.class,orignJson);
        }
    }

    @Override
    public void convert() {
        // Only a non-empty stored string replaces the bean, so a bean read from a parcel survives
        // when its string is empty.
        if(!TextUtils.isEmpty(authorJson)){
            author = JSONUtils.fromJson(AuchorBean.class,authorJson);
        }
        if (author != null && !TextUtils.isEmpty(author.uid)) {
            sendUserId = author.uid;
        }
        if(!TextUtils.isEmpty(orignJson)){
            orign = JSONUtils.fromJson(CommenOriginBean.class,orignJson);
        }

    }
    public PushNotificationBean(){}

    /**
     * Returns null when content is empty, even if a verified name exists. Otherwise it returns the
     * name, or an empty prefix without one, joined directly to the content: name A and content
     * liked give Aliked.
     */
    public String getAccumulateText(){
        String text = "";
        if (author != null && author.getVerifiedName() != null){
            text = author.getVerifiedName();
        }
        if(!TextUtils.isEmpty(content)){
            text += content;
            return text;
        }
        return null;
    }

    @Override
	public String toString() {
		return "PushNotificationBean{" +
                "relateid='" + relateid + '\'' +
                ", type=" + type +
                ", image='" + image + '\'' +
                ", authorJson='" + authorJson + '\'' +
                ", author=" + author +
                ", title='" + title + '\'' +
				", creatime='" + creatime + '\'' +
				'}';
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here, relateid through orign, must match the Parcel constructor field by
        // field, or later reads pick up the wrong values.
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.content);
        dest.writeString(this.authorJson);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.title);
        dest.writeString(this.creatime);
        dest.writeString(this.orignJson);
        dest.writeParcelable(this.orign,flags);
    }

    protected PushNotificationBean(Parcel in) {
        super(in);
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.content = in.readString();
        this.authorJson = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title = in.readString();
        this.creatime = in.readString();
        this.orignJson = in.readString();
        this.orign = in.readParcelable(CommenOriginBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushNotificationBean> CREATOR = new Parcelable.Creator<PushNotificationBean>() {
        @Override
        public PushNotificationBean createFromParcel(Parcel in) {
            return new PushNotificationBean(in);
        }

        @Override
        public PushNotificationBean[] newArray(int size) {
            return new PushNotificationBean[size];
        }
    };
}
