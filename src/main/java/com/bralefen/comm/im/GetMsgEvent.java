package com.bralefen.comm.im;

/**
 * Fetch request event of type KIND_5. Its priority stays at the Event default.
 */
public class GetMsgEvent  extends Event{
	/**
	 * 消息获取时的目标（UID 或群组 ID）
	 */
	private String target;
	/**
	 * 消息获取的起始序列号
	 */
	private int[] ids;
	/**
	 * 包含了所有须要获取消息的 Session ID
	 */
	private byte[] data;
	
	/************************************************
	*
	* 描述: GetMsgEvent 构造函数
	* 参数：target,ids,data
	************************************************/
	public GetMsgEvent(String target,int[] ids,byte[] data) {
		super(LLConstant.KIND_5);
		this.target=target;
		// Both arrays are stored by reference without copying, so later changes by the caller show
		// through getIds and getData.
		this.data = data;
		this.ids=ids;
	}
	
	/************************************************
	 *
	 * 描述: 获取目标
	 * 返回值：String
	 *
	 ************************************************/
	public String getTarget() {
		return target;
	}
	/************************************************
	 *
	 * 描述: 获取序列号
	 * 返回值：int[]
	 *
	 ************************************************/
	public int[] getIds() {
		return ids;
	}
	/************************************************
	 *
	 * 描述: 获取Sessionid组成的数据
	 * 返回值：byte[]
	 *
	 ************************************************/
	public byte[] getData() {
		return data;
	}
}
