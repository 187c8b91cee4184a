package com.bralefen.user;

/**
 * One launch report: the page that sends it, who and what device it comes from, and how the
 * activation request went.
 */
public class UserStatBean {
    public String pageName;
    public String activityName;
    public String userId;
    public String deviceId;
    public String network;
    public String version;
    public String rand;
    public String time;
    public int hasToken;
    public String responseJson;
    public String requestResult;
    public String from;
}
