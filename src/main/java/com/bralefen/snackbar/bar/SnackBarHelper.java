/*
 * Buffers live push beans in a shared list and, from a background Timer that fires every second
 * after a one-second delay, drains the list and posts the drained beans as one SnackBarBean on the
 * event bus. The single instance is created lazily, and creating it starts the timer. Every read
 * or write of the list is synchronized on the class monitor, the same one getInstance uses.
 */
package com.bralefen.snackbar.bar;

import android.text.TextUtils;

import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.snackbar.SnackBarBean;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SnackBarHelper {
    private static final long checkInterval=5*60*1000;
    private static SnackBarHelper instance;

    public byte[] lock=new byte[0];

    public int pendingCount=0;

    private Timer timer;

    /**
     * Runs on the Timer's own thread, so the post happens off the main thread; an empty drain
     * posts nothing.
     */
    private TimerTask pollTask=new TimerTask() {
        @Override
        public void run() {
            ArrayList<PushLiveBean> list=takePendingLives();
            if (list!=null&&list.size()>0){
                SnackBarBean snackBarBean=new SnackBarBean();
                snackBarBean.snackbar=new ArrayList<PushLiveBean>();
                snackBarBean.snackbar.addAll(list);
                EventBusManager.getInstance().getEventBus().post(snackBarBean);
                LivingLog.logWarn("PushNotification", "snackBarBean.list.size====" + snackBarBean.snackbar.size());
                LivingLog.logWarn("PushNotification","TimerTask------发送通知");
            }
        }
    };

    public static String displayMode="ONLY_DAY";

    public SnackBarHelper(){
        // Field initializers, including pollTask and pendingLives, run before this body, so the
        // task handed to the timer is not null.
        startTimer();
        pendingCount=0;
    }

    public static SnackBarHelper getInstance(){
        synchronized(SnackBarHelper.class){
            if (instance==null){
                instance=new SnackBarHelper();
            }
        }
        return instance;
    }

    public ArrayList<PushLiveBean> pendingLives=new ArrayList<>();

    public void addPendingLive(PushLiveBean pushLiveBean){
        if (pushLiveBean!=null){
            synchronized(SnackBarHelper.class){
                // The list field is public, so it is recreated here if it was set to null.
                if (pendingLives==null){
                    pendingLives=new ArrayList<>();
                }
                pendingLives.add(pushLiveBean);
                ++pendingCount;
            }
        }
    }

    /**
     * Copies then clears under one lock, so a bean added concurrently lands in this batch or the
     * next and is not posted twice.
     */
    public ArrayList<PushLiveBean> takePendingLives(){
        ArrayList<PushLiveBean> cells=new ArrayList<PushLiveBean>();
        synchronized(SnackBarHelper.class){
            if (pendingLives!=null&&pendingLives.size()>0){
                cells.addAll(pendingLives);
                pendingLives.clear();
            }
        }
        return cells;
    }

    public void clearPendingLives(){
        synchronized(SnackBarHelper.class){
            if (pendingLives!=null&&pendingLives.size()>0){
                pendingLives.clear();
            }
        }
    }

    /**
     * Only the first bean with that id is removed; returning right after remove means the shifted
     * indices are never read. Empty or null ids are ignored.
     */
    public void removeLiveById(String liveid){
        if (TextUtils.isEmpty(liveid)){
            return;
        }
        synchronized(SnackBarHelper.class){
            if (pendingLives!=null&&pendingLives.size()>0){
                for (int i=0;i<pendingLives.size();++i){
                    if (pendingLives.get(i)!=null&&!TextUtils.isEmpty(pendingLives.get(i).mLiveid)){
                        if (pendingLives.get(i).mLiveid.equals(liveid)){
                            pendingLives.remove(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void startTimer() {
        long delay = 1000;
        long period = 1000;
        timer = new Timer();
        timer.schedule(pollTask, delay, period);
    }


}
