package com.bralefen.bean;

/**
 * The totals of a finished broadcast: watches, new followers and coins earned.
 */
public class HjTaiResultBean {
    public long watches;
    public long followers;
    public long beans;
}
