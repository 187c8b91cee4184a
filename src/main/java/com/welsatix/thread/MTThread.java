/*
 * Runs a polling worker thread that walks a shared Runnable list under the object's monitor,
 * sleeping about 1 ms between passes. Tasks added by addTask, queueEvent or runAsyncTask stay in
 * the list and run again on every pass until removeTask takes them out. runSyncTask instead adds
 * one task that runs once and is removed, blocking the caller until then. begin() starts the
 * thread and waits for run() to report RUNNING; end() sets the quit flag, interrupts and joins.
 */
package com.welsatix.thread;

import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;

import java.util.ArrayList;
import java.util.List;

public class MTThread extends Thread {
    private final static String TAG = "MTThread";
    int m_Tid = Integer.MIN_VALUE;
    private volatile int m_RunState = MTRunState.NONE;
    private boolean mIsQuit = false;
    int m_Priority = 0;

    /**
     * Guarded by this object's monitor; run() holds it for a whole pass, so addTask, removeTask
     * and runSyncTask wait while tasks execute.
     */
    private List<Runnable> m_RunTaskList = null;
    /**
     * Non-null while a synchronous task is pending or running; at most one such task sits in the
     * list at a time.
     */
    private volatile Runnable m_SyncTask = null;
    private long m_SleepTimeMS = 1;

    public MTThread() {
        m_RunTaskList = new ArrayList<>();
    }

    public MTThread(int pri) {
        m_Priority = pri;
        m_RunTaskList = new ArrayList<>();
    }

    // 添加异步任务队列，线程内多次异步任务队列，显示按添加的顺序执行
    //  	@task：异步任务
    public int addTask(Runnable task){
        if(task == null) return -19;
        synchronized (this) {
            m_RunTaskList.add(task);
        }
        return 0;
    }

    public int queueEvent(Runnable task){
        addTask(task);
        return 0;
    }
    // 添加异步任务队列，线程内多次异步任务队列，显示按添加的顺序执行
    //  	@task：异步任务
    public int runAsyncTask(Runnable task){
        addTask(task);
        return 0;
    }

    // 删除任务队列，注意提前删除任务，可能引起异步资源未被有效释放
    //  @task：待删的异步任务
    public int removeTask(Runnable task){
        if(task == null) return -19;
        synchronized (this) {
            m_RunTaskList.remove(task);
        }
        return 0;
    }

    // 同步任务运行，保证多线程内方法运行顺序
    //  @task：同步任务
    public int runSyncTask(Runnable task){
        if(task == null) return -19;
        try{  //同步等待任务返回
            // Polls in 1 ms steps until no other synchronous task is pending, then claims the slot
            // and appends the task behind existing entries.
            while (true) {
                synchronized (this) {
                    if (m_SyncTask == null) {
                        m_SyncTask = task;
                        m_RunTaskList.add(m_SyncTask); //按顺序运行
                        break;
                    }
                }
                Thread.sleep(1);
            }
            // run() resets m_SyncTask to null after the task ran, which ends this wait; this must
            // not be called from a task on the worker thread, whose pass would never reach it.
            while( m_SyncTask == task ){
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131074;
        }
        return 0;
    }

    // 启动线程，初始化内部资源
    public int begin(){
        m_RunState = MTRunState.READY;
        start(); //Causes this thread to begin execution; the Java Virtual Machine calls the run method of this thread.
        int wait_count = 0;
        int ret = 0;
        try {
            // run() sets the state to RUNNING on entry.
            while( !MTRunState.isRunning(m_RunState) ){
                Thread.sleep(1);
                wait_count++;
                if(wait_count > 500){ //500ms not running, return error
                    ret = -131073;
                    MTLog.e(TAG, "wait running OverTime");
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            ret = -131074;
        }
        return ret;
    }

    // 停止线程运行，等待线程资源释放
    public int end(){
        try {
            m_RunState = MTRunState.STOP;
            mIsQuit = true;
            // The interrupt wakes the 1 ms sleep in run(), whose catch breaks the loop; a task
            // running at that moment also sees the interrupt.
            interrupt(); //给线程置位中断，确保线程函数退出
            join(); //等待线程函数退出，释放线程资源
            return 0;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131075;
        }
    }

    // 内部线程函数
    public void run() {
        m_RunState = MTRunState.RUNNING;
        m_Tid = android.os.Process.myTid(); //获取TID
        while( !mIsQuit ){
            synchronized (this) {
                for(int i=0; i<m_RunTaskList.size() && !mIsQuit; i++){
                    Runnable task = m_RunTaskList.get(i);
                    if( task != null ){
                        task.run();
                        if(m_SyncTask == task){
                            // Removing at index i shifts the next entry into slot i, which the
                            // loop's i++ then passes over until the next pass.
                            m_RunTaskList.remove(m_SyncTask);
                            m_SyncTask = null;
                        }
                    }
                }
            }
            android.os.Process.setThreadPriority( m_Priority );

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                MTLog.i(TAG, "InterruptedException end");
                e.printStackTrace();
                break;
            }
        }
    }

    // 释放内部资源，线程所有资源释放前必须停止线程运行
    public void release(){
        // Stops the thread first so the list is not cleared while run() walks it.
        if(!MTRunState.isStop(m_RunState)) { //没有停止运行，先停止线程
            end();
        }
        if( m_RunTaskList != null ){
            m_RunTaskList.clear();
            m_RunTaskList = null;
        }
    }

    // 获取线程ID,end()后线程ID无效
    public int getThreadId(){
        return m_Tid;
    }

    public long getSleepTime() {
        return m_SleepTimeMS;
    }

    public void setSleepTime(long SleepTime) {
        this.m_SleepTimeMS = SleepTime;
    }
}
