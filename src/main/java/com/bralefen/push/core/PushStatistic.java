/*
 * Reports push events to EventAgentWrapper with a trace id and the type code as a string.
 * onPushBeanEvent reports event code 1, and the other two report code 3.
 */
package com.bralefen.push.core;

import android.content.Context;

import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.statistics.EventAgentWrapper;

/**
 * 推送数据统计类
 */

public class PushStatistic {
    public static final void onPushBeanEvent(PushBean pushBean, Context context) {
        // Null bean: nothing is reported.
        if (pushBean == null) {
            return;
        }
        final String traceid = getTraceId(pushBean.mBasePushMessage);
        final String type = String.valueOf(pushBean.mType);
        EventAgentWrapper.onPushEvent(context, traceid, 1, type);
    }

    public static final void onPushTypeEvent(final String traceid, final int type, Context context) {
        EventAgentWrapper.onPushEvent(context, traceid, 3, String.valueOf(type));
    }

    /**
     * No null check here: mType is read directly, so basePushMessage must be non-null even though
     * getTraceId accepts null.
     */
    public static final void onPushMessageEvent(BasePushMessage basePushMessage, Context context) {
        final String traceid = getTraceId(basePushMessage);
        final String type = String.valueOf(basePushMessage.mType);
        EventAgentWrapper.onPushEvent(context, traceid, 3, type);
    }

    /**
     * Null gives null. A PushLiveBean of type 2 or 6 yields mLiveid; any other message yields
     * mTraceid.
     */
    public static final String getTraceId(BasePushMessage basePushMessage) {
        if (basePushMessage == null) {
            return null;
        } else if (basePushMessage instanceof PushLiveBean && (((PushLiveBean) basePushMessage).mType == PushState.PUSH_TYPE_2 || ((PushLiveBean) basePushMessage).mType == PushState.PUSH_TYPE_6)) {
            return ((PushLiveBean) basePushMessage).mLiveid;
        } else {
            return basePushMessage.mTraceid;
        }
    }
}
