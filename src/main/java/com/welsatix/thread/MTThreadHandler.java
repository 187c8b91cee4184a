/*
 * Runs a Looper thread whose Handler executes posted Runnables one at a time in FIFO order, offers
 * a blocking variant, and forwards other messages to a listener. run() prepares the Looper,
 * creates the Handler and only then reports RUNNING, which begin() polls for. Until then, and
 * after end(), the posting methods return -19 or false because the Handler is null. end() quits
 * the Looper, drops the Handler and joins the thread.
 */
package com.welsatix.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;

public class MTThreadHandler extends Thread {
    private final static String TAG = "MTThreadHandler";
    private int m_Tid = Integer.MIN_VALUE;
    private volatile int m_RunState = MTRunState.NONE;
    /**
     * Created on the worker thread in run() and cleared by end(); other threads read it without
     * locking.
     */
    private Handler m_MsgHandler = null;
    private HandleMessageListener m_OnListener;
    /**
     * Messages sent through sendMessage or sendEmptyMessage reach the listener only if their what
     * differs from these two codes.
     */
    private final static int MSG_HANDLE_TASK = 0x100000;  //添加自定义任务的message
    private final static int MSG_HANDLE_ATASK = 0x100001; //添加同步任务的message
    private int m_Priority = 0;

    public MTThreadHandler() {
    }

    public MTThreadHandler(int pri) {
        m_Priority = pri;
    }

    // 添加异步任务队列，线程内多次异步任务队列，显示按FIFO顺序执行
    //  	@task：异步任务
    public int addTask(Runnable task){
        if( task == null || m_MsgHandler == null ) return -19;
        Message msg = m_MsgHandler.obtainMessage();
        msg.what = MSG_HANDLE_TASK;
        msg.obj = task;
        m_MsgHandler.sendMessage(msg);
        return 0;
    }

    public int queueEvent(Runnable task){
        addTask(task);
        return 0;
    }

    // 添加异步任务队列，线程内多次异步任务队列，显示按添加的顺序执行 runAsyncTask
    //  	@task：异步任务
    public int runAsyncTask(Runnable task){
        addTask(task);
        return 0;
    }

    // 删除任务队列，注意提前删除任务，可能引起异步资源未被有效释放
    //  @task：待删的异步任务
    public int removeTask(Runnable task){
        if(task == null || m_MsgHandler == null) return -19;
        // Removes only pending messages whose obj is this exact task; a task already running or
        // sent through runSyncTask is untouched.
        m_MsgHandler.removeMessages(MSG_HANDLE_TASK, task);
        return 0;
    }

    // 删除所有待处理的任务和消息
    public int removeAllTask(){
        if(m_MsgHandler == null) return -19;
        // A null token removes every pending callback and message, including synchronous tasks,
        // whose callers then wait until end() sets STOP.
        m_MsgHandler.removeCallbacksAndMessages(null);
        return 0;
    }


    // 同步任务运行，保证多线程内方法运行顺序
    //  @task：同步任务
    public int runSyncTask(Runnable task){
        if(task == null || m_MsgHandler == null ) return -19;
        MTTaskObj obj = new MTTaskObj();
        obj.task = task;

        Message msg = m_MsgHandler.obtainMessage();
        msg.what = MSG_HANDLE_ATASK;
        msg.obj = obj;
        m_MsgHandler.sendMessage(msg);

        try{
            //同步等待任务返回
            while( (!MTRunState.isStop(m_RunState)) && (obj.task != null) ){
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
            // At least 500 polls of 1 ms; a second begin() throws from start().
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

    // 初始化后的Handle
    public Handler getHandler(){
        if(!MTRunState.isRunning(m_RunState)) {
            return null;
        }
        return m_MsgHandler;
    }

    // 停止线程运行，等待线程资源释放
    public int end(){
        // STOP is set first so runSyncTask waiters and getHandler() see the stop before the
        // Handler is dropped.
        m_RunState = MTRunState.STOP;
        if(m_MsgHandler != null){
            // Quitting discards still-queued messages, so pending tasks never run; Looper.loop()
            // then returns and run() ends.
            m_MsgHandler.getLooper().quit();
            m_MsgHandler = null;
        }
        //等待线程函数退出，释放线程资源
        try {
            interrupt();
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 内部线程函数，内部实现Handle消息循环
    public void run() {
        m_Tid = android.os.Process.myTid(); //获取TID
        Looper.prepare();
        // The no-argument Handler binds to the Looper just prepared on this thread, so every
        // handleMessage call runs here.
        m_MsgHandler = new Handler(){
            public void handleMessage(Message msg){
                switch(msg.what){
                    case MSG_HANDLE_TASK:
                        Runnable obj = (Runnable)msg.obj;
                        if(obj != null) {
                            obj.run();
                        }
                        break;
                    case MSG_HANDLE_ATASK: //运行同步任务，结束后停止同步等待
                        MTTaskObj tobj = (MTTaskObj)msg.obj;
                        if(tobj != null){
                            Runnable task = tobj.task;
                            if(task != null) {
                                task.run();
                            }
                            // Cleared even when the task field was null, so the waiting caller
                            // always resumes after this message.
                            tobj.task = null; //结束同步等待
                        }
                        break;
                    default:
                        // The listener's return value is ignored; without a listener, other
                        // messages are dropped.
                        if( m_OnListener != null) {
                            m_OnListener.onHandleMessage(msg);
                        }
                        break;
                }
            }
        };
        android.os.Process.setThreadPriority( m_Priority );
        // The state is set only after the handler exists, so begin() and getHandler() never see
        // RUNNING with a null handler.
        m_RunState = MTRunState.RUNNING;
        Looper.loop();
    }

    // 释放内部资源，线程所有资源释放前必须停止线程运行
    public void release(){
        if(!MTRunState.isStop(m_RunState)) {
            end();
        }
    }

    // 获取线程ID,end()后线程ID无效
    public int getThreadId(){
        return m_Tid;
    }

    public void setHandleMessageListener( HandleMessageListener  listener) {
        m_OnListener = listener;
    }

    public boolean sendMessage(Message msg){
        if(m_MsgHandler != null) {
            return m_MsgHandler.sendMessage(msg);
        }else{
            return false;
        }
    }

    public boolean sendEmptyMessage(int what){
        if(m_MsgHandler != null) {
            return m_MsgHandler.sendEmptyMessage(what);
        }else{
            return false;
        }
    }

    public void removeMessages(int what) {
        if(m_MsgHandler != null) {
            m_MsgHandler.removeMessages(what);
        }
    }

    /**
     * 回调接口类
     */
    public interface HandleMessageListener {
        public int onHandleMessage(Message msg);
    }

    private class MTTaskObj {
        public volatile Runnable task;
        MTTaskObj(){
            task = null;
        }
    }
}
