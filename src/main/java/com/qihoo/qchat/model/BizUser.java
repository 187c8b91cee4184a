/*
 * User record that extends Contact with pinyin forms of the nickname, a last-modified time and
 * extension info. A cached MD5 digest, mUserHash, sums up id, nickname, avatar, lastModifiedTime
 * and the extension JSON, and compare uses it to tell whether two records differ. Every setter
 * clears that cache so that getHash rebuilds it on its next call. Parcelling writes all fields in
 * its own order and does not reuse Contact's parcel code.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.utils.MD5Utils;

/**
 * 用户实体对象
 */
public class BizUser  extends Contact implements Parcelable {

    long lastModifiedTime;
    String nicknamePY;//昵称拼音
    String nicknamePYFull;//昵称拼音全称
    BizUserExtInfo userExtInfo;//用户扩展信息


    /**
     * Cached digest. Null or empty means it must be recomputed.
     */
    private String mUserHash;


    public static final Creator<BizUser> CREATOR = new Creator<BizUser>() {
        public BizUser createFromParcel(Parcel source) {
            return new BizUser(source);
        }

        public BizUser[] newArray(int size) {
            return new BizUser[size];
        }
    };

    public BizUser() {
    }

    /**
     * 通过父类对象化子类
     * @param contact
     */
    public BizUser(Contact contact) {
        // Reads contact.id directly and ignores any other state of the source.
        this.setUserId(contact.id);
        this.nickname = contact.nickname;
        this.setAvatarUrl(contact.avatar);
    }

    /**
     *
     * @param userId
     * @param nickName
     * @param avatarUrl
     * @param lastModifiedTime
     */
    public BizUser(long userId, String nickName, String avatarUrl, long lastModifiedTime) {

        this.setUserId(userId);
        this.nickname = nickName;
        this.setAvatarUrl(avatarUrl);
        this.lastModifiedTime = lastModifiedTime;
    }


    public void setUserId(long userId) {

        // Also clears Contact's own cached hash through setId, so both digests get rebuilt.
        setId(userId);
        mUserHash = null;
    }

    public long getUserId() {

        return getId();
    }

    public void setNickname(String nickName) {
        super.setNickname(nickName);
        mUserHash = null;
    }

    public String getNickname() {
        return super.getNickname();
    }

    /**
     * Clears the cache even though the pinyin fields are not part of the digest.
     */
    public void setNicknamePY(String nicknamePY) {
        this.nicknamePY = nicknamePY;
        mUserHash = null;
    }

    public String getNicknamePY() {
        return this.nicknamePY;
    }

    public void setNicknamePYFull(String nicknamePYFull){
        this.nicknamePYFull = nicknamePYFull;
        mUserHash = null;
    }

    public String getNicknamePYFull(){
        return this.nicknamePYFull;
    }

    public void setAvatarUrl(String avatarUrl) {
        super.setAvatar(avatarUrl);
        mUserHash = null;
    }




    public String getAvatarUrl() {
        return super.getAvatar();
    }

    public void setUserExtInfo(BizUserExtInfo userExtInfo){
        this.userExtInfo = userExtInfo;
        mUserHash = null;
    }

    public BizUserExtInfo getUserExtInfo(){
        return this.userExtInfo;
    }

    public String getUserExtInfoJson(){
        return this.userExtInfo == null ? null : this.userExtInfo.toJson();
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
        mUserHash = null;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }


    /**
     * 复制信息，hashcode
     * @param userInfo
     */
    public void copy(BizUser userInfo) {
        // The setters called first clear mUserHash, so the plain assignments after them still
        // leave the cache empty for getHash to rebuild. userExtInfo is shared by reference with
        // the source.
        this.setUserId(userInfo.id);
        this.setAvatarUrl(userInfo.avatar);
        this.setNickname(userInfo.nickname);
        this.nicknamePY = userInfo.nicknamePY;
        this.nicknamePYFull = userInfo.nicknamePYFull;

        this.userExtInfo = userInfo.userExtInfo;
        this.lastModifiedTime = userInfo.lastModifiedTime;
    }

    @Override
    public BizUser copy() {
        BizUser userInfo = new BizUser();
        userInfo.copy(this);
        return userInfo;
    }

    public boolean compare(BizUser user){
        if(user == null){
            return false;
        }
        // Equal digests mean id, nickname, avatar, lastModifiedTime and extension JSON all match.
        // A null argument gives false.
        return getHash().equals(user.getHash());
    }


    /**
     * Must read in the exact order writeToParcel writes: id, avatar, nickname, the two pinyin
     * fields, userExtInfo, then lastModifiedTime.
     */
    protected BizUser(Parcel in) {
        this.id = in.readLong();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.nicknamePY = in.readString();
        this.nicknamePYFull = in.readString();

        this.userExtInfo = in.readParcelable(BizUserExtInfo.class.getClassLoader());
        this.lastModifiedTime = in.readLong();
    }

    @Override
    public String toString() {
        return "{userId:" + getUserId() + ",nickname:" + nickname + ", avatarUrl:" + this.getAvatarUrl() +  "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.nicknamePY);
        dest.writeString(this.nicknamePYFull);

        dest.writeParcelable(this.userExtInfo,flags);
        dest.writeLong(this.lastModifiedTime);
    }

    @Override
    public String getHash() {
        // Builds the digest from Contact's digest, then lastModifiedTime, then the extension JSON
        // if present, and hashes the combined string again.
        if(TextUtils.isEmpty(mUserHash)){
            StringBuilder buffer = new StringBuilder();
            buffer.append(super.getHash());
            buffer.append(lastModifiedTime);
            if(userExtInfo != null){
                buffer.append(userExtInfo.toJson());
            }
            mUserHash = MD5Utils.getMD5(buffer.toString());
        }
        return mUserHash;
    }
}
