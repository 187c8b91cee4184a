package com.bralefen.utils;

/** The values that every request carries and that its guid signs. */
public class ExtraInfo {

	public String userid;
	public String deviceId;
	public String network;
	public String version;
	public String rand;
	public String time;
}
