/*
 * Callback for results tagged with a numeric id: data payloads, progress, group member and online
 * changes, connection state transitions, group events and group messages, several of them carrying
 * byte arrays that the implementer decodes itself.
 */
package com.bralefen.comm.im;

public interface INotify {
    /**
     * 描述 : 消息内容返回
     */
    public void onData(int id,int msg,int subType, long status, byte[] data);
    
    /**
     * 描述 : 消息处理进展
     */
    public void onProgress(int id,int msg,long status, long progress);
    
    /**
     * 描述 : 群成员和在线信息更改通知
     */
    public void onMembers(int id,long status, int onlineNumber, String[] onlineMembers);
    
    /**
     * 描述 : 连接状态变化
     */
    public void onConnectionChanged(int id, ConnectionState from, ConnectionState to);
    
    /**
     * 描述 : 群信息更新
     */
    public void onGroupEvent(int id,String groupId,String operator, int type, long time, long session_seq,long seq,byte[] data,long version);
    
    /**
     * 描述 : 群消息
     */
    public void onGroupMessage(int id,String groupId,byte[] data,long seq);
}
