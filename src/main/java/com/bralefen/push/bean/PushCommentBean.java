/*
 * Body of a comment-style push that reads plain fields plus four nested JSON objects (author,
 * operator, quote, origin) from the message JSON. Each nested object is kept twice: as its raw
 * JSON string and as a parsed bean. convert rebuilds the beans from the strings, and the Parcel
 * carries both forms. When the operator has a uid, that uid becomes sendUserId. getGiftText builds
 * a display line from the operator and the comments text.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.QuoteBean;

import org.json.JSONObject;

public class PushCommentBean extends BasePushMessage {


    // 礼物
    public static final String CONTENT_GIFT = "1";
    
    public String relateid;
    public int type;
    public String image;
    public String content;
    
    public AuchorBean author;
    public String authorJson;

    public String operatorJson;
    public AuchorBean operator;
    
    public String rid;
    public String comments;
    
    public String quoteJson;
    public QuoteBean quote;

    public String title;
    public String creatime;

    public String originJson;
    public CommenOriginBean origin;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        relateid = jsonObject.optString("relateid");
        type = jsonObject.optInt("type");
        image = jsonObject.optString("image");
        content = jsonObject.optString("content");
        title = jsonObject.optString("title");
        rid = jsonObject.optString("rid");
        comments = jsonObject.optString("comments");
        creatime = jsonObject.optString("creatime");
        
        authorJson = jsonObject.optString("author");
        if (!TextUtils.isEmpty(authorJson)) {
            author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        }

        operatorJson = jsonObject.optString("operator");
        if (!TextUtils.isEmpty(operatorJson)) {
            operator = JSONUtils.fromJson(AuchorBean.class, operatorJson);
        }

        // The sender is the operator only when the operator's uid is non-empty. Otherwise
        // sendUserId keeps whatever it held before this method.
        if (operator != null && !TextUtils.isEmpty(operator.uid)) {
            sendUserId = operator.uid;
        }

        quoteJson = jsonObject.optString("quote");
        if (!TextUtils.isEmpty(quoteJson)) {
            quote = JSONUtils.fromJson(QuoteBean.class, quoteJson);
        }

        originJson = jsonObject.optString("origin");
        if (!TextUtils.isEmpty(originJson)) {
            origin = JSONUtils.fromJson(CommenOriginBean.class, originJson);
        }

    }
    
    /**
     * Returns null unless content is non-empty and an operator was parsed. The result is the
     * operator's verified name followed directly by comments, with no separator: name "A" and
     * comments " sent a gift" give "A sent a gift".
     */
    public String getGiftText() {
        if (TextUtils.isEmpty(content) || operator == null) {
            return null;
        }
        
        return operator.getVerifiedName() + comments;
    }
    
    @Override
    public void convert() {
        if (!TextUtils.isEmpty(authorJson)) {
            author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        }

        if (!TextUtils.isEmpty(operatorJson)) {
            operator = JSONUtils.fromJson(AuchorBean.class, operatorJson);
        }
        
        if (operator != null && !TextUtils.isEmpty(operator.uid)) {
            sendUserId = operator.uid;
        }
        
        if (!TextUtils.isEmpty(quoteJson)) {
            quote = JSONUtils.fromJson(QuoteBean.class, quoteJson);
        }

        if (!TextUtils.isEmpty(originJson)) {
            origin = JSONUtils.fromJson(CommenOriginBean.class, originJson);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.content);
        dest.writeString(this.authorJson);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.operatorJson);
        dest.writeParcelable(this.operator, flags);
        dest.writeString(this.rid);
        dest.writeString(this.comments);
        dest.writeString(this.quoteJson);
        dest.writeParcelable(this.quote, flags);
        dest.writeString(this.title);
        dest.writeString(this.creatime);
        dest.writeString(this.originJson);
        dest.writeParcelable(this.origin, flags);
    }

    public PushCommentBean() {
    }

    protected PushCommentBean(Parcel in) {
        // super(in) consumes the base fields first, matching the super call at the start of
        // writeToParcel.
        super(in);
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.content = in.readString();
        this.authorJson = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.operatorJson = in.readString();
        this.operator = in.readParcelable(AuchorBean.class.getClassLoader());
        this.rid = in.readString();
        this.comments = in.readString();
        this.quoteJson = in.readString();
        this.quote = in.readParcelable(QuoteBean.class.getClassLoader());
        this.title = in.readString();
        this.creatime = in.readString();
        this.originJson = in.readString();
        this.origin = in.readParcelable(CommenOriginBean.class.getClassLoader());
    }

    public static final Creator<PushCommentBean> CREATOR = new Creator<PushCommentBean>() {
        @Override
        public PushCommentBean createFromParcel(Parcel source) {
            return new PushCommentBean(source);
        }

        @Override
        public PushCommentBean[] newArray(int size) {
            return new PushCommentBean[size];
        }
    };
}
