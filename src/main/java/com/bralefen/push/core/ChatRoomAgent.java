package com.bralefen.push.core;

import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.im.packet.Packet;

import java.util.List;
import java.util.TreeMap;

/**
 * Chatroom operations of the push layer; BraleFenInitPushAgent forwards each to its ChatroomHelper.
 */
public interface ChatRoomAgent {
    void subscribeChatroom(String chatroomId, boolean subscribe);
    long joinChatroom(String chatroomId, TreeMap<String, String> params);
    long quitChatroom(String chatroomId);
    List<Result> sendPacket(Packet packet);
}
