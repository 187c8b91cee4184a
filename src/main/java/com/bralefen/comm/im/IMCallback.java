/*
 * Receives server packets one at a time, with one method for each packet class imported from the
 * packet package. An implementation therefore reacts separately to current state, messages, send
 * results, notifications, presence, server messages and state changes. Every method is void, so an
 * implementation cannot report anything back through these calls and must keep any state it needs
 * on its own side.
 */
package com.bralefen.comm.im;

import com.bralefen.comm.im.packet.CurrentStatePacket;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.comm.im.packet.MsgResultPacket;
import com.bralefen.comm.im.packet.NotificationPacket;
import com.bralefen.comm.im.packet.PresencePacket;
import com.bralefen.comm.im.packet.SrvMsgPacket;
import com.bralefen.comm.im.packet.StateChangedPacket;

/**
 * Each method takes exactly one packet and declares no default body, so adding a method here
 * forces every implementing class to add it as well.
 */
public interface IMCallback {
	/********************************************************************
	 * 描述：收到服务器当前状态通知
	 * 参数：CurrentStatePacket - 新的通知包
	 *
	 ********************************************************************/
	void onCurrentState(CurrentStatePacket packet);
	
	/********************************************************************
	 * 描述：收到服务器消息
	 * 参数：MsgPacket - 新的消息包
	 *
	 ********************************************************************/
	void onMessage(MsgPacket packet);
	
	/********************************************************************
	 * 描述：发送消息结果
	 * 参数：MsgResultPacket - 新的消息结果包
	 *
	 ********************************************************************/
	void onMessageResult(MsgResultPacket packet);
	
	/********************************************************************
	 * 描述：收到服务器Notification
	 * 参数：NotificationPacket - 新的Notification包
	 *
	 ********************************************************************/
	void onNotification(NotificationPacket packet);
	
	/********************************************************************
	 * 描述：收到服务器Presence
	 * 参数：PresencePacket - 新的Presence包
	 *
	 ********************************************************************/
	void onPresence(PresencePacket packet);
	
	/********************************************************************
	 * 描述：收到服务器SrvMsg
	 * 参数：SrvMsgPacket - 新的SrvMsgPacket包
	 *
	 ********************************************************************/
	void onServerMessage(SrvMsgPacket packet);
	
	/********************************************************************
	 * 描述：收到服务器StateChanged Packet
	 * 参数：StateChangedPacket - 新的StateChanged包
	 *
	 ********************************************************************/
	void onStateChanged(StateChangedPacket packet);
}
