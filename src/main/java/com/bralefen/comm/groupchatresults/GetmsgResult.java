/*
 * Wraps a GroupMessageResp protobuf together with the status fields kept by Result, and exposes
 * the response through getters that read the message again on each call.
 */
package com.bralefen.comm.groupchatresults;

import com.bralefen.comm.protobuf.GroupChatProto;

import java.util.List;

public class GetmsgResult extends Result{

	private GroupChatProto.GroupMessageResp resp;
	/************************************************
	 *
	 * 描述: 构造函数
	 *
	 ************************************************/
	public GetmsgResult(long id,int status, String msg, int command, GroupChatProto.GroupMessageResp resp) {
		// Result takes command before msg, so these two arguments are swapped relative to this
		// constructor's own parameter order.
		super(id,status, command, msg);
		this.resp=resp;
	}

	public String getSessionId(){
		return resp.getMsgId();
	}
	public long getFirstSeq(){
		return resp.getSeq();
	}
	public long getLastSeq(){
		return resp.getTimestamp();
	}
	public long getTimestamp(){
		return resp.getTimestamp();
	}
	public List<GroupChatProto.GroupMessage> getMessages(){
		return resp.getMessageList();
	}
}
