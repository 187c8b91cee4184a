/*
 * A singleton that owns one screen-state receiver and forwards its screen-on and screen-off
 * callbacks to registered listeners. Listeners are held through weak references, so registering
 * does not keep them alive; cleared references are pruned before each add, remove and dispatch.
 * Listeners can only be added or removed after register() has created the receiver.
 */
package org.solririo.tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕广播接收的工具类
 *
 */
public class BroadcastUtil implements ScreenBroadcastReceiver.ScreenStateListener
{
    /**
     * A static list shared by all instances, with weak references so that listeners which are no
     * longer reachable elsewhere drop out.
     */
    private static List<WeakReference<ScreenBroadcastReceiver.ScreenStateListener>> listeners = new ArrayList<WeakReference<ScreenBroadcastReceiver.ScreenStateListener>>();
    /**
     * Guards every read and change of the listener list.
     */
    private final Object lock = new Object();

    private ScreenBroadcastReceiver receiver = null;

    /**
     * The holder class is initialized on the first getInstance() call, and the JVM guarantees it
     * runs only once.
     */
    private static class Factory
    {
        private static final BroadcastUtil INSTANCE = new BroadcastUtil();
    }

    /**
     * 获取单例对象
     */
    public static BroadcastUtil getInstance()
    {
        return Factory.INSTANCE;
    }

    /**
     * 注册屏幕状态监听器的广播
     */
    public void register()
    {
        // A second register() call returns early, so the receiver is created and registered only
        // once.
        if (receiver != null)
        {
            return;
        }
        receiver = new ScreenBroadcastReceiver(this);
        receiver.register();
    }

    /**
     * 解注册监听广播。
     */
    public void unregister()
    {
        if (receiver != null)
        {
            receiver.unregister();
            // Clearing the field makes later addListener and removeListener calls return early
            // until register() runs again.
            receiver = null;
        }
    }

    /**
     * 添加屏幕状态改变的监听器
     *
     * @param listener 监听器对象
     */
    public void addListener(ScreenBroadcastReceiver.ScreenStateListener listener)
    {
        // Before register() a listener is dropped without notice, so callers must register first.
        if (receiver == null)
        {
            return;
        }

        // 清理掉无效的
        cleanupListeners();

        if (listener == null)
        {
            return;
        }

        synchronized (lock)
        {
            boolean added = false;
            // Compares by identity, so the same object added twice is stored once.
            for (WeakReference<ScreenBroadcastReceiver.ScreenStateListener> wr : listeners)
            {
                if (listener == wr.get())
                {
                    added = true;
                    break;
                }
            }

            if (!added)
            {
                listeners.add(new WeakReference<ScreenBroadcastReceiver.ScreenStateListener>(listener));
            }
        }
    }

    /**
     * 移除屏幕状态改变的监听器
     *
     * @param listener 监听器对象
     */
    public void removeListener(ScreenBroadcastReceiver.ScreenStateListener listener)
    {
        if (receiver == null)
        {
            return;
        }

        // 清理掉无效的
        cleanupListeners();

        if (listener == null)
        {
            return;
        }

        synchronized (lock)
        {
            WeakReference<ScreenBroadcastReceiver.ScreenStateListener> removedListener = null;

            // The loop keeps only the last matching reference, so at most one entry is removed per
            // call.
            for (WeakReference<ScreenBroadcastReceiver.ScreenStateListener> wr : listeners)
            {
                if (listener == wr.get())
                {
                    removedListener = wr;
                }
            }

            if (removedListener != null)
            {
                listeners.remove(removedListener);
            }
        }
    }

    /**
     * 清理无效的监听器
     */
    private void cleanupListeners()
    {
        synchronized (lock)
        {
            // Collects cleared references first and removes them afterwards, because removing
            // during the for-each loop would throw ConcurrentModificationException.
            List<WeakReference<ScreenBroadcastReceiver.ScreenStateListener>> empty = new ArrayList<WeakReference<ScreenBroadcastReceiver.ScreenStateListener>>();

            for (WeakReference<ScreenBroadcastReceiver.ScreenStateListener> wr : listeners)
            {
                if (wr.get() == null)
                {
                    empty.add(wr);
                }
            }

            for (WeakReference<ScreenBroadcastReceiver.ScreenStateListener> wr : empty)
            {
                listeners.remove(wr);
            }
        }
    }

    @Override
    public void onScreenOff()
    {
        cleanupListeners();
        synchronized (lock)
        {
            // Walks the list from the end and calls each listener while holding the lock, so
            // listener code runs inside the synchronized block.
            for (int i = listeners.size() - 1; i >= 0; i--)
            {
                ScreenBroadcastReceiver.ScreenStateListener listener = listeners.get(i).get();
                if (listener != null)
                {
                    listener.onScreenOff();
                }
            }
        }
    }

    @Override
    public void onScreenOn()
    {
        cleanupListeners();
        synchronized (lock)
        {
            // Same backward dispatch as onScreenOff, after pruning listeners whose references have
            // been cleared.
            for (int i = listeners.size() - 1; i >= 0; i--)
            {
                ScreenBroadcastReceiver.ScreenStateListener listener = listeners.get(i).get();
                if (listener != null)
                {
                    listener.onScreenOn();
                }
            }
        }
    }
}
