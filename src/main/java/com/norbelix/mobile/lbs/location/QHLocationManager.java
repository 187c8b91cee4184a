/*
 * Reference-counted process-wide manager that owns the background "location" thread, hotspot
 * scanning, the offline locator and one ListenerTask per registered listener. getInstance creates
 * the singleton on first use and counts each call. release must be called once per getInstance,
 * and the last release stops every task and resource and clears the singleton. Listener
 * registration runs through synchronized methods over listenerTasks. The last and current results
 * are kept in fields set through package-private methods.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.ap.HotspotManager;
import com.norbelix.mobile.lbs.location.ap.LocationParam;
import com.norbelix.mobile.lbs.location.ap.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/***
 * 该类是主要的定位类，使用时要拿到 QHLocationManager 的引用
 */
public class QHLocationManager {
    static QHLocation pendingLocation;
    private static QHLocationManager instance;
    /**
     * Static, so it is shared by every manager and survives release. getLastLocation can return a
     * result from before the singleton was rebuilt.
     */
    private static QHLocation lastLocation;

    /**
     * Number of getInstance calls not yet matched by release. Resources are torn down when it
     * drops to zero or below.
     */
    private int refCount = 0;
    LocationManager systemLocationManager;
    /**
     * Holds at most one periodic task per listener; single-shot tasks are never stored here.
     */
    private Map<IQHLocationListener, ListenerTask> listenerTasks = new HashMap<IQHLocationListener, ListenerTask>();
    private boolean initialized = false;
    private Context context;
    private Handler handler;
    OfflineLocation offlineLocation;

    // 缓存的位置算法返回结果和相应参数
    private QHLocation currentLocation;
    private LocationParam locationParam;

    /**
     * Receives the application context from getInstance and starts the thread here. Hotspot
     * scanning, signature setup and the offline start happen later, in init.
     */
    private QHLocationManager(Context context) {
        Util.log("location init 0");
        this.context = context;
        Util.init();
        Util.log("new LocationManager: version=" + getVersion());

        hotspotManager = new HotspotManager(this.context);
        Util.log("location init 1");
        locationThread = new HandlerThread("location");
        locationThread.start();

        Util.log("location init 2");
        systemLocationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        Util.log("location init 3");
        offlineLocation = OfflineLocation.createInstance(context);
        Util.log("location init 6");
    }

    /**
     * Holds the class lock so that only one instance is built. A null context returns null only
     * while no instance exists. If construction throws, the error is printed and null is returned.
     * Every successful call increments refCount, so two calls followed by one release leave the
     * manager running.
     */
    public static QHLocationManager getInstance(Context context) {
        synchronized (QHLocationManager.class) {
            if (instance == null) {
                if (context == null) {
                    return null;
                }
                try {
                    instance = new QHLocationManager(context.getApplicationContext());
                    instance.acquire();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return instance;
            } else {
                instance.acquire();
                return instance;
            }
        }
    }

    /**
     * Created on the first call from the location thread's looper, so posted work runs on that
     * thread.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(locationThread.getLooper());
        }
        return handler;
    }

    HandlerThread locationThread;

    /**
     * Guarded by initialized, so repeated calls start the services only once.
     */
    void init() {
        if (!initialized) {
            hotspotManager.start();
            SignatureUtil.init(context);
            offlineLocation.start();
            initialized = true;
        }
    }

    HotspotManager hotspotManager = null;

    /**
     * Each task is stopped in its own try, so one failing task does not prevent the rest from
     * stopping. The thread is quit after hotspot scanning stops, and offline positioning is
     * stopped last.
     */
    private void destroyResources() {
        try {
            Iterator<Entry<IQHLocationListener, ListenerTask>> itr = listenerTasks.entrySet().iterator();
            while (itr.hasNext()) {
                Entry<IQHLocationListener, ListenerTask> entry = itr.next();
                try {
                    entry.getValue().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listenerTasks.clear();
            if (hotspotManager != null) {
                hotspotManager.stop();
            }
            if (locationThread != null) {
                locationThread.quit();
            }
            this.offlineLocation.stop();
            Util.log("QHLocationManager did destoryed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void acquire() {
        refCount++;
    }

    /**
     * Takes the class lock and then the instance lock, the same order getInstance uses when it
     * calls acquire. When the count reaches zero, the resources are destroyed and the singleton is
     * cleared, so the next getInstance builds a fresh manager.
     */
    public void release() {
        synchronized (QHLocationManager.class) {
            synchronized (this) {
                --refCount;
                if (refCount > 0) {
                    return;
                }
                try {
                    destroyResources();
                    if (this == instance) {
                        instance = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A disabled network interval turns the call into a single request. Registering the same
     * listener again stops and replaces its previous task. The new task is stored before it
     * starts, and the looper is passed to ListenerTask as given.
     */
    public synchronized void requestLocationUpdates(QHLocationClientOption option, IQHLocationListener listener,
                                                    Looper looper) {
        if (option == null || listener == null) {
            throw new NullPointerException("option=" + option + ",listener=" + listener);
        }
        if (!option.hasValidInterval()) {
            requestSingleLocation(option, listener, looper);
            return;
        }
        try {
            if (listenerTasks.containsKey(listener)) {
                removeLocationUpdates(listener);
            }
            ListenerTask listenerTask = new ListenerTask(listener, option, this, looper);
            listenerTask.singleShot = false;
            listenerTasks.put(listener, listenerTask);
            listenerTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsynchronized and untracked: the task is not stored in listenerTasks, so
     * removeLocationUpdates does not stop it.
     */
    public void requestSingleLocation(QHLocationClientOption option, IQHLocationListener listener, Looper looper) {
        if (option == null || listener == null) {
            throw new NullPointerException("option=" + option + ",listener=" + listener);
        }
        try {
            ListenerTask listenerTask = new ListenerTask(listener, option, this, looper);
            listenerTask.singleShot = true;
            listenerTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void removeLocationUpdates(IQHLocationListener listener) {
        try {
            ListenerTask task = listenerTasks.remove(listener);
            if (task != null) {
                task.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置AppKey
     */
    public void setAppKey(String appKey) {
        try {
            SignatureUtil.signer.setAppKey(context, appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHotspotId(String id) {
        hotspotManager.hotspotId = id;
    }

    /**
     * Changes the static URL used by every LocationRequest; a null argument is ignored.
     */
    public void setLocationUrl(String baseUrl) {
        try {
            if (baseUrl != null) {
                LocationRequest.baseUrl = baseUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDebugMode(boolean mode) {
        Util.setDebug(mode);
    }

    /**
     * 获取最后一次定位的位置信息，注意  可能为null
     */
    public QHLocation getLastLocation() {
        return lastLocation;
    }

    void setLastLocation(QHLocation location) {
        lastLocation = location;
    }

    void setCurrentLocation(QHLocation location, LocationParam locationParam) {
        currentLocation = location;
        this.locationParam = locationParam;
    }

    QHLocation getCurrentLocation() {
        return currentLocation;
    }

    LocationParam getLocationParam() {
        return locationParam;
    }

    /**
     * 当前版本号
     */
    public static String getVersion() {
        return LocationParam.getVersion();
    }

    public HotspotManager getHotspotManager() {
        return hotspotManager;
    }

    /**
     * 设置离线定位的定位间隔
     */
    public void setOfflineInterval(long milliseconds) {
        offlineLocation.setInterval(milliseconds);
    }

    /**
     * 暂停离线定位
     */
    public void pauseOfflineLocation() {
        offlineLocation.pause();
    }
}
