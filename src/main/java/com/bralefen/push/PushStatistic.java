/*
 * Reports push events through EventAgentWrapper, with code 1 for a PushBean and 3 for a bare
 * message, tagging each with a trace id and its type.
 */
package com.bralefen.push;

import android.content.Context;

import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.statistics.EventAgentWrapper;

public class PushStatistic {
	public static final void reportBean(PushBean bean,Context context){
		if (bean==null){
			return;
		}
		EventAgentWrapper.onPushEvent(context,getTraceId(bean.mBasePushMessage),1, String.valueOf(bean.mType));
	}
	public static final void reportMessage(BasePushMessage  message,Context context){
		EventAgentWrapper.onPushEvent(context,getTraceId(message),3, String.valueOf(message.mType));
	}
	public static final String getTraceId(BasePushMessage base){
		if(base==null){
			return null;
		}
		// Live pushes of type 2 or 6 are traced by their live id; every other message by mTraceid.
		if (base instanceof PushLiveBean&& (base.mType ==2 || base.mType == 6)){
            return ((PushLiveBean)base).mLiveid;
        }
        return  base.mTraceid;
	}

}
