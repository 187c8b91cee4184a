package com.bralefen.comm.im.api;

import com.bralefen.comm.common.AccountInfo;
import com.bralefen.comm.common.ClientConfig;

/**
 * 长连接接口<br>
 * 包括：消息下发，异常广播，心跳，自动登录等功能
 */
public interface ILongLiveConn {

	/**
	 * 初始化配置
	 * 
	 * @param accountInfo
	 * @param config
	 */
	void init(AccountInfo accountInfo, ClientConfig config);

	/**
	 * 收发消息的Socket线程优先级
	 */
	void setPriority(int pri);

	/**
	 * 发送消息<br>
	 * msgId为大于0
	 * 
	 * @param receiver
	 *            消息接收者
	 * @param category
	 *            消息类别
	 * @param type
	 *            消息类型
	 * @param msgid
	 *            消息ID，用户生成
	 * @param payload
	 *            消息内容
	 * @param flags
	 *            扩展标记
	 * @param expireTime
	 *            过期分钟时间, 0表示使用默认的24小时
	 */
	boolean sendMessage(String receiver, int category, int type, long msgid,
			byte[] payload, int flags, int expireTime);

	/**
	 * 发送消息<br>
	 * msgId为大于0
	 * 
	 * @param receiver
	 *            消息接收者
	 * @param type
	 *            消息类型
	 * @param msgid
	 *            消息ID，用户生成
	 * @param payload
	 *            消息内容
	 * @param flags
	 *            扩展标记
	 * @param expireTime
	 *            过期分钟时间, 0表示使用默认的24小时
	 */
	boolean sendMessage(String receiver, int type, long msgid, byte[] payload,
			int flags, int expireTime);

	/**
	 * @param receiver
	 *            消息接收者
	 * @param type
	 *            消息类型
	 * @param msgid
	 *            消息ID，用户生成
	 * @param payload
	 *            消息内容
	 * @param flags
	 *            标记
	 * 
	 * @see MessageType
	 */
	boolean sendMessage(String receiver, int type, long msgid, byte[] payload,
			int flags);

	/**
	 * 发送消息<br>
	 * msgId为大于0
	 * 
	 * @param receiver
	 *            消息接收者
	 * @param type
	 *            消息类型
	 * @param msgid
	 *            消息ID，用户生成
	 * @param payload
	 *            消息内容
	 */
	boolean sendMessage(String receiver, int type, long msgid, byte[] payload);

	/**
	 * ID相关的业务扩展使用该参数作为二次验证 <br>
	 * 如批量通知时需要订单ID对业务请求者进行校验；
	 * 
	 * @param ext
	 */
	boolean send(int t, long ext, byte[] payload);

	/**
	 * 通知ID列表，接收到通知后需要及时拉取数据，防止数据一致性问题 <br>
	 * 
	 * @param ids
	 */
	boolean sendNotify(String[] ids, long ext);

	boolean sendNotify(String[] ids, long ext, int flag);

	/**
	 * 批量发送消息
	 * 
	 * @param sender
	 *            消息发送者
	 * @param type
	 *            消息类型， @see MessageType
	 * @param payload
	 *            消息内容
	 */
	boolean sendTo(String sender, int type[], byte[] payload);

	/**
	 * 长连接是否有效
	 */
	boolean isConnected();

	/**
	 * 收发消息线程是否已启动
	 */
	boolean isRunning();

	/**
	 * 发送线程是否处于就绪状态，可以发送消息
	 */
	boolean isReady();

	/**
	 * 长连接建立的时间戳
	 */
	public long getConnectTime();
}
