/*
 * Wraps a GroupInfo protobuf behind Result's status fields; each getter reads one GroupInfo field
 * per call, so a null GroupInfo makes every getter throw.
 */
package com.bralefen.comm.groupchatresults;

import com.bralefen.comm.protobuf.GroupChatProto;

public class SyncResult extends Result{

	private GroupChatProto.GroupInfo resp;
	
	public SyncResult(long id,int status, String msg, int command,GroupChatProto.GroupInfo resp) {
		super(id,status, command, msg);
		this.resp=resp;
	}
	
	
	public String getGroupId(){
		return resp.getName();
	}
	public long getVersion(){
		return resp.getId();
	}
	public long getMemberCount(){
		return resp.getTimestamp();
	}
	public long getUpdateTime(){
		return resp.getExpireTime();
	}
}
