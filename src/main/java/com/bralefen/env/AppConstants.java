/*
 * Shared static constants: integer codes named by their own values, a game package name, and
 * APP_KEY, which is not final and can be reassigned at runtime.
 */
package com.bralefen.env;

public class AppConstants {
	
	
	public static final int CODE_2001 = 2001;
	public static final int CODE_3001 = 3001;
	public static final int CODE_3002 = 3002;
	
	public static String APP_KEY = "YOUR_APP_KEY";
	public static final String GAME_PACKAGE = "com.bralefen.game";
		
	public static final int CODE_1019 = 1019;
	
	public static final int CODE_10001 = 10001;
	
	public static final int CODE_1201 = 1201;
	public static final int CODE_601 = 601;
	public static final int CODE_602 = 602;
}
