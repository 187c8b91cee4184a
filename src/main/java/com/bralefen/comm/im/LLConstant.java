/*
 * Shared constants for the im package: event kind bytes, numeric codes, preference names, a server
 * host list and ports, and platform and protocol markers; the class is package-private, so only
 * this package reads them.
 */
package com.bralefen.comm.im;

class LLConstant {

	public static final String BUILD_VERSION = "20160518-1722";

	public static final String KEY_JID = "jid";
	public static final String KEY_PHONE = "phone";
	public static final int DEFAULT_PORT = 50000;

	public static final int CODE_2 = 2;

	/**
	 * The KIND_ bytes are the type values that Event stores; GetMsgEvent uses KIND_5, and
	 * MessageEvent uses KIND_11 or KIND_12.
	 */
	public static final byte KIND_1 = (byte) 0x01;
	public static final byte KIND_2 = (byte) 0x02;
	public static final byte KIND_3 = (byte) 0x03;
	public static final byte KIND_4 = (byte) 0x04;
	public static final byte KIND_5 = (byte) 0x05;
	public static final byte KIND_6 = (byte) 0x06;
	public static final byte KIND_7 = (byte) 0x07;
	public static final byte KIND_8 = (byte) 0x08;
	public static final byte KIND_9 = (byte) 0x09;
	public static final byte KIND_10 = (byte) 0x0A;
	public static final byte KIND_11 = (byte) 0x0B;
	public static final byte KIND_12 = (byte) 0x0C;
	public static final byte KIND_13 = (byte) 0x0D;
	public static final byte KIND_14 = (byte) 0x0E;

	/**
	 * CODE_2, CODE_2_B and CODE_2_ALT all equal 2, so comparisons cannot tell them apart and a
	 * switch cannot use two of them as separate cases.
	 */
	public static final int CODE_2_B = 2;
	public static final int CODE_1_B = 1;

	public static final String SCOPE_CHATROOM = "chatroom";

	public static final String SCOPE_IM = "im";

	public static final String ROLE_PEER = "peer";

	public static final String SCOPE_PUBLIC = "public";

	public static final int CODE_8_B = 8;
	public static final int KEY_PROTOCOL_VERSION = 2;
	public static final String PLATFORM = "android";
	public static final int CODE_7 = 7;
	public static final int CODE_4 = 4;

	public static final int CODE_2_ALT = 2;
	public static final int CODE_14 = 14;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_12 = 12;
	public static final int CODE_1 = 1;
	public static final int CODE_8 = 8;
	public static final int CODE_10 = 10;
	public static final int CODE_15 = 15;
	public static final int CODE_9 = 9;
	public static final int CODE_11 = 11;
	public static final int CODE_13 = 13;
	public static final int CODE_3 = 3;
	public static final int CODE_0 = 0;

	public static final String HOST = "chat.example";

	/**
	 * The first %s takes a host and the second a query string, in that order, when passed to
	 * String.format.
	 */
	public static final String URL_FORMAT = "http://%s/get?%s";
	public static final String PREF_NAME = "ph_llc";

	/**
	 * Holds the same value as PREF_NAME, so both names open the same preferences file that
	 * MessageFlag uses.
	 */
	public static final String LEGACY_PREF_NAME = "ph_llc";

	public static final String CHANNEL = "AB";

	public static final int VERSION_MAJOR = 1;

	/**
	 * SERVERS has five entries and PORTS two, so the two arrays are not paired by index.
	 */
	public static final String[] SERVERS = {
		"203.0.113.1",
		"vip.chat.example",
		"203.0.113.2",
		"203.0.113.3",
		"203.0.113.4"
	};
	
	public static final int[] PORTS = {
		80,
		443
	};

}
