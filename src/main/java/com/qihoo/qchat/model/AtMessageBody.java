/*
 * Message body for text that mentions users. It adds one string field, atUserIds, which holds
 * either the marker "all" or one or more user ids separated by commas. The setters fill that
 * field, and isAtMe and containsAtUserId read it back by exact string match. The field is
 * parcelled after the parent's fields.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.utils.CommonUtils;

import java.util.List;

/**
 * @消息体类
 */
public class AtMessageBody extends TextMessageBody implements Parcelable {


    /**
     * Stays null until a setter stores a value, and getAtUserIds then returns null.
     */
    String atUserIds;//@指定用户的IDS  或者 all
    final String AT_ALL = "all";

    public static final Creator<AtMessageBody> CREATOR = new Creator<AtMessageBody>() {
        public AtMessageBody createFromParcel(Parcel source) {
            return new AtMessageBody(source);
        }

        public AtMessageBody[] newArray(int size) {
            return new AtMessageBody[size];
        }
    };

    /**
     * Reads the parent's fields first and then atUserIds, matching the write order in
     * writeToParcel.
     */
    protected AtMessageBody(Parcel source) {

        super(source);
        this.atUserIds = source.readString();

    }

    /**
     * 构造
     * @param appInfo
     */
    public AtMessageBody(String appInfo) {

        super(appInfo);

    }


    public void setAtUserId(long userId) {
        // A zero or negative id is ignored and any earlier value is kept.
        if(userId <= 0){
            return;
        }
        this.atUserIds = String.valueOf(userId);
    }

    /**
     * 设置at的用户id
     *
     * @param userIds
     */
    public void setAtUserIds(List<?> userIds) {
        // A null or empty list leaves the earlier value unchanged rather than clearing it.
        if(userIds == null || userIds.isEmpty()){
            return;
        }
        // Passes ',' as the separator, which matches the split in containsAtUserId.
        this.atUserIds = CommonUtils.join(userIds,',');
    }

    public void setAtUserIds(String userIds) {
        this.atUserIds = userIds;
    }

    /**
     * 设置at所有人
     */
    public void setAtAll(){
        this.atUserIds = AT_ALL;
    }

    public boolean isAtAll(){
        return AT_ALL.equals(atUserIds);
    }

    public boolean isAtMe(){
        boolean isAtMe;
        // Mentioning everyone counts as mentioning the current user, so no id lookup is needed.
        if(isAtAll()){
            isAtMe = true;
        }else{
            isAtMe = containsAtUserId(QChatAgent.getInstance().getUserId());
        }

        return isAtMe;
    }

    /**
     * 获取@的用户ids
     * @return null表示没有
     */
    public String getAtUserIds() {
        return atUserIds;
    }

    /**
     * 是否包含@的人员
     * @param userId
     * @return
     */
    public boolean containsAtUserId(String userId){
        if(TextUtils.isEmpty(userId) || atUserIds == null){
            return false;
        }

        // Each id is compared whole. For example, "12,345" matches "345" but not "34".
        String[] userIds = atUserIds.split(",");
        if(userIds == null){
            return false;
        }
        for(String id:userIds){
            if(userId.equals(id)){
                return true;
            }
        }
        return false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(this.atUserIds);
    }
}
