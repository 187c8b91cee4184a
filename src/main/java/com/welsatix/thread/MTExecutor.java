/*
 * Wraps one java.util.concurrent executor whose kind is picked in the constructor and built by
 * init(), and tracks the Future of each submitted Runnable in a map keyed by that Runnable.
 * submit() either schedules the task at a fixed rate or runs it once, the unSchedule methods
 * cancel through the map, and stop() cancels everything, shuts the executor down and drops it.
 * Calls go in the order constructor, optional setters, init(), submit(), then stop() or release().
 */
package com.welsatix.thread;

import com.welsatix.utils.MTLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * executor封装
 */
public class MTExecutor {
	private final static String TAG = "MTExecutor";
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// task运行方式
	// 待缓存方式，一定时间内同时runnable的数量不满足线程数，重复使用缓存的空闲线程执行task，
	// 如果有大量任务并发执行，会创建大量线程，谨慎使用
	public final static int	EXECUTOR_TYPE_NONE = 0;
	public final static int	EXECUTOR_TYPE_CACHED = 1;
	// 固定线程，同时runnable的数量超出线程数后，按FIFO排队运行
	public final static int EXECUTOR_TYPE_FIXED = 2;
	// 定时运行task
	public final static int EXECUTOR_TYPE_SCHEDULED = 3;
	// 工作窃取算法，暂不支持
	public final static int EXECUTOR_TYPE_WORKSTEALING = 4;
	/**
	 * 2000 * 1000 * 1000 ns is 2,000,000,000 ns, two seconds, which still fits in an int; stop()
	 * waits at most this long for termination.
	 */
	public final static int EXECUTOR_STOP_MAX_TIME = 2000 * 1000 * 1000; //单位纳秒
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	private ExecutorService			m_TaskExecutor = null;
	private Map<Runnable, Future>	m_SchedulerFutures = null;
	private int 					m_Type = EXECUTOR_TYPE_CACHED;
	private int 					m_ThreadCnt = 1;
	private long 					m_InitialDelay = 0;//单位纳秒
	/**
	 * Read at each scheduled submit, so the setters only affect tasks submitted after them;
	 * 1000*1000 ns is 1 ms.
	 */
	private long 					m_TaskPeriod =   1000*1000;//单位纳秒，默认1ms

	// MTExecutor构造函数
	//	type:运行线程类型；threadCnt:仅在EXECUTOR_TYPE_FIXED或EXECUTOR_TYPE_SCHEDULED类型有效
	public MTExecutor(int type, int threadCnt){
		m_Type = type;
		//at most 7 threads
		if(threadCnt>0 && threadCnt<8){
			m_ThreadCnt = threadCnt;
		}
	}

	// 初始化
	// @ret: 0
	public int init(){
		try {
			if (m_TaskExecutor == null) {
				switch (m_Type) {
					case EXECUTOR_TYPE_NONE:
					case EXECUTOR_TYPE_CACHED:
						m_TaskExecutor = Executors.newCachedThreadPool();
						break;
					case EXECUTOR_TYPE_FIXED:
						if(m_ThreadCnt<=1) {
							m_TaskExecutor = Executors.newSingleThreadExecutor();
						}else {
							m_TaskExecutor =Executors.newFixedThreadPool(m_ThreadCnt);
						}
						break;
					case EXECUTOR_TYPE_SCHEDULED:
						if(m_ThreadCnt<=1) {
							m_TaskExecutor = Executors.newSingleThreadScheduledExecutor();
						}else {
							m_TaskExecutor = Executors.newScheduledThreadPool(m_ThreadCnt);
						}
						break;
					// Unknown types, including EXECUTOR_TYPE_WORKSTEALING, throw here. The catch
					// below only logs, so init() still returns 0, the executor stays null and
					// submit() returns -21. The map also stays null, because the throw skips its
					// creation.
					default:
						throw new IllegalArgumentException("MTExecutor init: parameters not supported by hardware");
				}
			}
			if(m_SchedulerFutures == null){
				m_SchedulerFutures = new HashMap<>();
			}
		}catch(Exception e){
			e.printStackTrace();
			MTLog.e(TAG,"init error");
		}
		return 0;
	}

	// 提交异步Task
	public int submit(Runnable r){
		if( m_TaskExecutor != null && r!=null){
			MTLog.i(TAG, "submit entry");
			if( m_Type == EXECUTOR_TYPE_SCHEDULED ){ //schedule定时任务
				// Runs r first after m_InitialDelay and then every m_TaskPeriod ns until
				// cancelled; a period of zero or less makes scheduleAtFixedRate throw
				// IllegalArgumentException.
				ScheduledFuture<?> future = ((ScheduledExecutorService) m_TaskExecutor).scheduleAtFixedRate(r,
						m_InitialDelay, m_TaskPeriod, TimeUnit.NANOSECONDS);
				// Keyed by the Runnable instance, so submitting the same one twice replaces the
				// first Future and only the latest can be cancelled.
				m_SchedulerFutures.put( r,future);
			}else {
				// Prunes finished one-shot futures first so the map does not grow with every
				// completed submission.
				Iterator<Future> it = m_SchedulerFutures.values().iterator();
				while (it.hasNext()) {
					if (it.next().isDone()) it.remove();
				}
				Future future = m_TaskExecutor.submit(r);
				m_SchedulerFutures.put(r, future);
			}
			return 0;
		}
		return -21;
	}

	// 停止某个定时任务
	public int unScheduleTask(Runnable r){
		if( m_SchedulerFutures==null ) return -21;
		MTLog.i(TAG, "unScheduleTask entry");
		Future f = m_SchedulerFutures.get(r);
		if(f == null) return -21;
		// cancel returns false when the task already completed or was cancelled; the entry is
		// removed and 0 returned either way.
		if( !f.cancel(true) ){ //true:直接中断线程；false:不中断线程
			MTLog.e(TAG, "unScheduleTask failed");
		}
		m_SchedulerFutures.remove(r);
		return 0;
	}

	// 停止所有定时任务
	public int unScheduleAllTask(){
		if( m_SchedulerFutures==null ) return -21;
		MTLog.i(TAG, "unScheduleAllTask entry, task size:"+m_SchedulerFutures.size());
		for(Map.Entry<Runnable,Future> item : m_SchedulerFutures.entrySet()) {
			Future f = item.getValue();
			if( f != null && !f.cancel(true) ){
				MTLog.e(TAG, "unScheduleTask failed");
			}
		}
		m_SchedulerFutures.clear();
		return 0;
	}

	// MTExecutor停止接受新任务，需要停止当前正在执行的任务
	public int stop(){
		unScheduleAllTask();
		if(null != m_TaskExecutor ){
			//对正在执行的任务发送中断信号。正在执行的任务必须对中断做反应。如果正在执行的任务是非可中断的任务，将依然继续执行直到终止。
			List<Runnable> runableList = m_TaskExecutor.shutdownNow();
			MTLog.i(TAG, "stop: runable size:"+runableList.size());
			try {
				//当所有的任务被终止，有执行程序可以推出。（可能更早，如果这个时间溢出了）
				if( !m_TaskExecutor.awaitTermination(EXECUTOR_STOP_MAX_TIME, TimeUnit.NANOSECONDS) ){
					MTLog.e(TAG, "clear: failed");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			// Dropping the reference lets a later init() build a fresh executor while reusing the
			// existing future map.
			m_TaskExecutor = null;
		}
		return 0;
	}

	// 释放对象内部资源
	public int release(){
		stop();
		m_SchedulerFutures = null;
		return 0;
	}

	// 设置起始延时，纳秒
	public int setInitialDelay(long initialDelay){
		m_InitialDelay = initialDelay;
		return 0;
	}

	// 定时执行的时间间隔，纳秒
	public int setTaskPeriod(long taskPeriod){
		m_TaskPeriod = taskPeriod;
		return 0;
	}
}
