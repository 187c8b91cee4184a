package com.bralefen.comm.im;

/********************************************************************
 * 
 * 
 * 描述：事件，用于事件队列里存放事件
 * 
 ********************************************************************/
class Event  implements Comparable  {
	/**
	 * 优先级枚举量：最高
	 */
	public final static int PRIORITY_HIGHEST = 4;
	
	/**
	 * 优先级枚举量：高
	 */
	public final static int PRIORITY_HIGH = 3;
	
	/**
	 * 优先级枚举量：普通
	 */
	public final static int PRIORITY_NORMAL = 2;
	
	/**
	 * 优先级枚举量：低
	 */
	public final static int PRIORITY_LOW = 1;
	
	/**
	 * 优先级枚举量：最低
	 */
	public final static int PRIORITY_LOWEST = 0;
	
	/**
	 * 事件的键
	 */
	protected String key;
	
	/**
	 * 事件的优先级
	 */
	protected int priority = PRIORITY_NORMAL;
	
	
	/**
	 * 事件类型，LLConstant 中的 KIND_*
	 */
	protected byte type;
	
	/**
	 * 事件的创建时间
	 */
	protected long time;
	
	/**
	 * 事件相关正文
	 */
	protected Object payload;
	
	/************************************************
	 *
	 * 描述: 进行Event优先级比较
	 * 参数：instance
	 * 返回值：int
	 ************************************************/
	@Override 
	public int compareTo(Object instance) {
		// Any non-Event argument throws ClassCastException. Ordering is by priority only, and
		// higher priority sorts first.
		return this.comparePriority((Event)instance);
	}
	/********************************************************************
	 * 
	 * 描述：Event 构造函数
	 * 参数：byte type,long time
     * 
	 ********************************************************************/
	public Event(byte type,long time) {
		// Delegates to Event(byte), so priority keeps its default of PRIORITY_NORMAL.
		this(type);
		this.time = time;
	}
	/********************************************************************
	 * 
	 * 描述：Event 构造函数
	 * 参数：byte type,int priority
     * 
	 ********************************************************************/
	public Event(byte type,int priority){
		this(type);
		this.priority = priority;
	}
	/********************************************************************
	 * 
	 * 描述：Event 构造函数
	 * 参数：byte type
     * 
	 ********************************************************************/
	public Event(byte type) {
		// Only this constructor sets type. time stays 0 unless Event(byte,long) is used, and
		// payload stays null unless Event(byte,Object) is used.
		this.type = type;
	}
	/********************************************************************
	 * 
	 * 描述：Event 构造函数
	 * 参数：byte type,Object payload
     * 
	 ********************************************************************/
	public Event(byte type, Object payload){
		this(type);
		this.payload =payload;
	}
	/************************************************
	*
	* 描述: 获取键
	*
	* 返回值：String
	*
	************************************************/
	public String getKey() {
		return key;
	}

	/************************************************
	*
	* 描述: 设置键
	*
	* 参数：key
	* 返回值：void
	*
	************************************************/
	public void setKey(String key) {
		this.key = key;
	}

	/************************************************
	*
	* 描述: 获取优先级
	*
	* 返回值：int
	*
	************************************************/
	public int getPriority() {
		return priority;
	}

	/************************************************
	*
	* 描述: 获取创建时间
	*
	* 返回值：long
	*
	************************************************/
	public long getTime() {
		return time;
	}
	/************************************************
	*
	* 描述: 获取类型
	*
	* 返回值：byte
	*
	************************************************/
	public byte getType() {
		return type;
	}
	
	/************************************************
	 *
	 * 描述: 比较优先级
	 *
	 * 参数：other
	 * 返回值：int
	 *
	 ************************************************/
	public int comparePriority(Event other) {
		// A null other counts as lower priority, so this event sorts before it.
		if (other == null)
			return -1;
		// Equal priorities return 0 with no tie-break on time, so sorted order among them is not
		// fixed here.
		if (this.getPriority() == other.getPriority())
			return 0;
		// Higher priority returns -1, so an ascending sort puts it first; e.g. 4 against 2 gives
		// -1.
		return (this.getPriority() < other.getPriority()) ? 1 : -1;
	}
}
