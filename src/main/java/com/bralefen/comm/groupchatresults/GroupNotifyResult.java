/*
 * Wraps a GroupNotify protobuf behind Result's status fields; the getters hand back its title,
 * body and timestamp unchanged, reading them on each call.
 */
package com.bralefen.comm.groupchatresults;

import com.bralefen.comm.protobuf.GroupChatProto;

public class GroupNotifyResult extends Result{

	private GroupChatProto.GroupNotify resp;
	
	public GroupNotifyResult(long id,int status, String msg, int command,GroupChatProto.GroupNotify resp) {
		super(id,status, command, msg);
		this.resp=resp;
	}
	
	public String getGroupId(){
		return resp.getTitle();
	}
	public String getNotifyContent(){
		return resp.getBody();
	}
	public long getNotifyTime(){
		return resp.getTimestamp();
	}
}
