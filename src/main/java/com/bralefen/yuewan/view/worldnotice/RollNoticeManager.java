/*
 * Queues world notices and feeds them, one at a time, to the single bound RollNoticeView. putData
 * accepts unexpired notices whose position matches the bound channel list. startEnterAnim then
 * takes the first matching notice from the queue and hands it to the view, unless the view is
 * still animating. The view calls startEnterAnim again from its finishNotice once a notice has
 * slid out, so the queue drains through that loop. All state lives in one lazily created
 * singleton.
 */
package com.bralefen.yuewan.view.worldnotice;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.yuewan.worldNotice.WorldNoticeBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RollNoticeManager {
    /**
     * Created under the class lock; destroy sets it back to null, so the next getInstance builds a
     * fresh, empty manager.
     */
    private static RollNoticeManager mInstance;
    private RollNoticeView targetView;
    /**
     * Pending notices in arrival order; an entry leaves the queue when it is shown or found
     * expired.
     */
    private LinkedList<WorldNoticeBean> linkedList = new LinkedList<>();
    /**
     * A copy of the bound view's channel list, used to filter incoming notices in putData.
     */
    private List<String> mList = new ArrayList<>();


    public static synchronized RollNoticeManager getInstance() {
        if (mInstance == null) {
            mInstance = new RollNoticeManager();
        }
        return mInstance;
    }

    /**
     * invalideTime is compared with the current time in milliseconds, so a notice already past it
     * is never queued; the break queues a notice once even if the channel list holds duplicates.
     */
    public void putData(WorldNoticeBean worldNoticeBean) {
        long current = System.currentTimeMillis();
        if (worldNoticeBean == null || worldNoticeBean.invalideTime < current) {
            return;
        }
        for (String s : mList) {
            if (s.equals(worldNoticeBean.position)) {
                linkedList.add(worldNoticeBean);
                startEnterAnim();
                break;
            }
        }
    }

    /**
     * Returns the first unexpired notice whose position equals any entry in list and removes it
     * from the queue; notices for other channels stay queued, and null means nothing matches.
     */
    public WorldNoticeBean getWorldNoticeByPos(List<String> list, LinkedList<WorldNoticeBean> linkedList) {
        for (WorldNoticeBean worldNoticeBean : linkedList) {
            long current = System.currentTimeMillis();
            if (worldNoticeBean.invalideTime < current) {
                // drop the expired notice and search again on the modified list
                linkedList.remove(worldNoticeBean);
                // Returning right after the removal means the for-each iterator is never advanced
                // over the changed list; the search restarts from the head. Example: [expired A, B
                // at "world"] with list ["world"] drops A, recurses and returns B.
                return getWorldNoticeByPos(list, linkedList);
            }
            for (String s : list) {
                if (TextUtils.equals(worldNoticeBean.position, s)) {
                    linkedList.remove(worldNoticeBean);
                    return worldNoticeBean;
                }
            }
        }
        return null;
    }


    public void bindView(RollNoticeView view, List<String> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // Only one view is served at a time, so a previously bound view has its animation
        // cancelled and its children removed.
        if (targetView != null && targetView != view) {
            targetView.onCancelAnim();
        }
        targetView = view;
        // Starts showing queued notices straight away instead of waiting for the next putData.
        startEnterAnim();
    }

    public void unBindView(RollNoticeView view) {
        // The identity check keeps a late unbind from an old view from dropping a newer binding.
        if (targetView == view) {
            targetView = null;
        }
    }

    public void startEnterAnim() {
        if (targetView != null && !targetView.isAniming()) {
            WorldNoticeBean worldNoticeBean = getWorldNoticeByPos(targetView.getTypeList(), linkedList);
            if (worldNoticeBean != null) {
                // The size is taken after the chosen notice was removed; with 12 waiting, 11
                // remain, so this notice's delayDuration becomes 5000 ms.
                if (linkedList.size() >= 10) {
                    worldNoticeBean.delayDuration = 5 * 1000;
                }
                targetView.onStartNoticeAnim(worldNoticeBean);
            }
        }
    }

    /**
     * Any exception from addView is swallowed and the view is returned either way; it is not bound
     * until its own bindView is called.
     */
    public RollNoticeView addRollNoticeView(Context context, ViewGroup parent) {
        RollNoticeView view = new RollNoticeView(context);
        if (parent != null) {
            try {
                parent.addView(view);
            } catch (Exception e) {
            }
        }
        return view;
    }

    public void destroy() {
        if (targetView != null) {
            targetView = null;
        }
        if (linkedList != null) {
            linkedList.clear();
            linkedList = null;
        }
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        mInstance = null;
    }

}
