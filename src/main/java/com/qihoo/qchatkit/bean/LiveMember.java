package com.qihoo.qchatkit.bean;

/** A group member who is live now, as the living list shows them. */
public class LiveMember {
    private String userid;
    private String nickname;
    private String avatar;
    private String gender;
    private int level;
    private long liveid;
    private String title;

    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public long getLiveid() { return liveid; }
    public void setLiveid(long liveid) { this.liveid = liveid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
