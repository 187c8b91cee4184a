/*
 * Numeric message ids for the protocol. Client requests in the 100000 range pair with responses in
 * the 200000 range that share the last digits, as 100002 does with 200002, and server pushes count
 * up from 300000.
 */
package com.bralefen.comm.im;

/**
 * 定义的消息ID
 */
class MessageId {
	/**
	 * 400000 lies outside the request, response and push ranges used below.
	 */
	public static final int ERROR_BAD_REQUEST = 400000;


	public static final int CLIENT_REQ_100002 = 100002;

	public static final int CLIENT_RESP_200002 = 200002;
		
	// 发起消息
	public static final int CLIENT_REQ_100004 = 100004;

	// 接收到消息
	public static final int CLIENT_RESP_200004 = 200004;

	// 关闭连接
	public static final int CLIENT_REQ_100001 = 100001;

	public static final int CLIENT_RESP_200001 = 200001;


	public static final	int CLIENT_REQ_100005 = 100005;

	
	public static final	int CLIENT_RESP_200005 = 200005;

	/**
	 * Pushes are offsets from this base, so SERVER_PUSH_1 is 300001 and SERVER_PUSH_2 is 300002.
	 */
	public static final int SERVER_PUSH_BASE = 300000;

	// 消息发送成功后，服务器的回执
	public static final int SERVER_PUSH_1 = SERVER_PUSH_BASE + 1;

	// 收到消息
	public static final int SERVER_PUSH_2 = SERVER_PUSH_BASE + 2;


	// 获取离线消息
	public static final int CLIENT_REQ_100012 = 100012;

	public static final int CLIENT_RESP_200012 = 200012;

	// 同步群组信息
	public static final int CLIENT_REQ_100009 = 100009;

	public static final int CLIENT_RESP_200009 = 200009;


	// 消息已读
	public static final int CLIENT_REQ_100013 = 100013;

	public static final int CLIENT_RESP_200013 = 200013;

	// 发起GET/SET请求
	public static final int CLIENT_REQ_100011 = 100011;

	public static final int CLIENT_RESP_200011 = 200011;


	// 刷新推送在线列表
	public static final int CLIENT_REQ_100100 = 100100;

	public static final int CLIENT_RESP_200100 = 200100;

}
