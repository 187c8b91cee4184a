package com.bralefen.lashou.preload;

import android.os.Message;

import com.engine.logfile.HLog;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.preload.LoadNextListener;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.lashou.manager.LaShouBorderManager;
import com.bralefen.lashou.manager.LaShouMedalManager;
import com.bralefen.lashou.manager.LaShouMountManager;
import com.bralefen.lashou.model.list.EquipmentPackBean;
import com.bralefen.lashou.model.list.EquipmentPackList;
import com.bralefen.lashou.model.list.LaShouListBean;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the effects of a lashou list (mount zips, border and medal PNGs) one at a time. Each
 * manager calls loadNext() when an item finishes, which polls the next one 500 ms later.
 */
public class LaShouResManager implements WeakHandler.IHandler, LoadNextListener {
    private static final Object LOCK = new Object();
    private static final int MSG_PRELOAD = 1001;
    private static final int PRELOAD_DELAY_MILLIS = 500;
    // appType as in LaShouBaseManager: 1 座驾, 2 边框, 3 勋章
    private static final int TYPE_MOUNT = 1;
    private static final int TYPE_BORDER = 2;
    private static final int TYPE_MEDAL = 3;
    private static LaShouResManager instance;

    private final WeakHandler handler = new WeakHandler(this);
    private final AtomicBoolean downloading = new AtomicBoolean();
    private final AtomicBoolean itemLoading = new AtomicBoolean();
    private final BlockingQueue<Item> queue = new LinkedBlockingQueue<>();

    private static class Item {
        final int type;
        final EquipmentPackBean bean;

        Item(int type, EquipmentPackBean bean) {
            this.type = type;
            this.bean = bean;
        }
    }

    private LaShouResManager() {
        LaShouMountManager.getInstance().setLoadNextListener(this);
        LaShouBorderManager.getInstance().setLoadNextListener(this);
        LaShouMedalManager.getInstance().setLoadNextListener(this);
    }

    public static LaShouResManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LaShouResManager();
            }
        }
        return instance;
    }

    /**
     * Queues every mount, border and medal of the list and starts the chain when it is idle.
     */
    public void downloadResources(LaShouListBean listBean) {
        EquipmentPackList list = listBean == null ? null : listBean.equipment_pack_list;
        if (list == null) {
            return;
        }
        synchronized (LOCK) {
            if (queue.size() <= 0 && !itemLoading.get()) {
                downloading.set(false);
            }
            add(TYPE_MOUNT, list.mounts_list);
            add(TYPE_BORDER, list.border_list);
            add(TYPE_MEDAL, list.medal_list);
        }
        if (!downloading.get()) {
            HLog.log(LaShouBaseManager.LOG_TAG, "lashou, downloadResources start, size=" + queue.size());
            downloading.set(true);
            handler.removeMessages(MSG_PRELOAD);
            handler.sendEmptyMessage(MSG_PRELOAD);
        }
    }

    private void add(int type, List<EquipmentPackBean> beans) {
        if (beans == null) {
            return;
        }
        for (EquipmentPackBean bean : beans) {
            if (bean != null && bean.property != null) {
                queue.add(new Item(type, bean));
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_PRELOAD) {
            return;
        }
        Item item;
        synchronized (LOCK) {
            item = queue.poll();
        }
        if (item == null) {
            downloading.set(false);
            return;
        }
        itemLoading.set(true);
        switch (item.type) {
            case TYPE_MOUNT:
                LaShouMountManager.getInstance().downloadMountPack(item.bean.property.getEffect(), null, true, false);
                break;
            case TYPE_BORDER:
                LaShouBorderManager.getInstance().downloadBorder(item.bean.property.getEffect(), null, true);
                break;
            default:
                LaShouMedalManager.getInstance().downloadMedal(item.bean.property.getEffect(), null, true);
                break;
        }
    }

    @Override
    public void loadNext() {
        itemLoading.set(false);
        handler.removeMessages(MSG_PRELOAD);
        handler.sendEmptyMessageDelayed(MSG_PRELOAD, PRELOAD_DELAY_MILLIS);
    }
}
