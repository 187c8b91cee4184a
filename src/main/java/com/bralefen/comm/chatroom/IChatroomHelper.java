/*
 * Declares a hook that takes a room id, request ids and raw bytes, plus a server-time query.
 */
package com.bralefen.comm.chatroom;

public interface IChatroomHelper {

	boolean handleMessage(String roomId, int[] request_id, byte[] source);

	long getServerTime();

}
