/*
 * Wraps one outgoing protobuf message with the bookkeeping a resend loop needs: a retry count, the
 * last send time, a timeout, and flags for whether it was sent, whether it needs an acknowledgment
 * and whether it is still active. Send time and creation time both come from
 * SystemClock.elapsedRealtime, so they count milliseconds since boot and stay comparable with each
 * other when the wall clock changes. Both constructors leave priority at Event's normal default.
 */
package com.bralefen.comm.im;

import android.os.SystemClock;

import com.bralefen.comm.protobuf.messages.CommunicationData;

/********************************************************************
 * 
 * 
 * 描述：发消息事件 用于重发机制，同时对发送发送消息的封装
 * 
 ********************************************************************/
class MessageEvent extends Event  {
	/**
	 * 消息本身
	 */
	protected CommunicationData.Message message = null;
	
	/**
	 * 重试计数
	 */
	protected int retryCount = 0;
	
	/**
	 * 发送时间
	 */
	protected long sendTime = 0;
	
	/**
	 * 消息的创建时间，这是该消息的创建时间，不一定是该消息实际发送的时间
	 */
	protected long createdAt = SystemClock.elapsedRealtime();
	
	/**
	 * 消息重试的超时时间
	 */
	protected int timeout = 0;
	
	/**
	 * 消息是否已经被发送到服务器
	 */
	protected boolean sent = false;
	
	/**
	 * 是否需要回执
	 */
	protected boolean needAck = false;
	
	/**
	 * 当前消息是否已经被处理
	 */
	protected boolean active = false;
	
	/************************************************
	 *
	 * 描述: MessageEvent 构造函数
	 *
	 ************************************************/
	public MessageEvent() {
		// An event of kind KIND_11 that carries no message: it starts active with a timeout of
		// 10000, and getMessage returns null for it.
		super(LLConstant.KIND_11);
		this.active = true;
		this.timeout = 10000;
	}
	
	/************************************************
	 *
	 * 描述: MessageEvent 构造函数
	 * 参数:message:消息本身 ,timeout: 消息重试的超时时间,needAck:是否需要回执
	 *
	 ************************************************/
	public MessageEvent(CommunicationData.Message message,int timeout,boolean needAck) {
		// This constructor leaves active false, unlike the no-argument one, so a caller that
		// relies on isActive has to call setActive(true).
		super(LLConstant.KIND_12);
		this.message = message;
		this.timeout = timeout;
		// Any timeout of zero or below falls back to 120000: 0 or -5 become 120000, while 3000 is
		// kept.
		if (this.timeout <= 0)
			this.timeout = 120000;
		this.needAck = needAck;
	}

	/************************************************
	 *
	 * 描述: 获取重试计数
	 *
	 * 返回值：int
	 *
	 ************************************************/
	public int getRetryCount() {
		return this.retryCount;
	}

	/************************************************
	 *
	 * 描述: 获取创建时间
	 *
	 * 返回值：long
	 *
	 ************************************************/
	public long getCreatedAt() {
		return this.createdAt;
	}

	/************************************************
	 *
	 * 描述: 获取超时时间
	 *
	 * 返回值：int
	 *
	 ************************************************/
	public int getTimeout() {
		return this.timeout;
	}

	/************************************************
	 *
	 * 描述: 获取消息本身
	 *
	 * 返回值：CommunicationData.Message
	 *
	 ************************************************/
	public CommunicationData.Message getMessage() {
		return this.message;
	}
	
	/************************************************
	 *
	 * 描述: 当前消息是否已经被处理
	 *
	 * 返回值：boolean
	 *
	 ************************************************/
	public boolean isActive() {
		return this.active;
	}
	
	/************************************************
	 *
	 * 描述: 是否需要回执
	 *
	 * 返回值：boolean
	 *
	 ************************************************/
	public boolean isNeedAck(){
		return this.needAck;
	}
	
	/************************************************
	 *
	 * 描述: 消息是否已经被发送到服务器
	 *
	 * 返回值：boolean
	 *
	 ************************************************/
	public boolean isSent(){
		return this.sent;
	}
	/************************************************
	 *
	 * 描述: 设置消息是否发送到
	 *
	 * 参数：sent
	 * 返回值：void
	 *
	 ************************************************/
	public void markSent(boolean sent) {
		this.sent = sent;
		// Only a true mark counts as an attempt: two markSent(true) calls leave retryCount at 2,
		// and markSent(false) clears sent without lowering the count.
		if (sent)
			this.retryCount++;
	}
	

	/************************************************
	 *
	 * 描述: 设置当前消息是否被处理
	 *
	 * 参数：active
	 * 返回值：void
	 *
	 ************************************************/
	public void setActive(boolean active){
		this.active = active;
	}

	/************************************************
	 *
	 * 描述: 获取发送时间
	 *
	 * 返回值：long
	 *
	 ************************************************/
	public long getSendTime() {
		return this.sendTime;
	}

	/************************************************
	 *
	 * 描述: 更新发送时间
	 *
	 ************************************************/
	public void updateSendTime() {
		// Overwrites the previous send time, so only the latest attempt's time is kept.
		this.sendTime = SystemClock.elapsedRealtime();
	}
}
