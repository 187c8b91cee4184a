package com.bralefen.dispatch.deeplink;

import android.content.Context;
import android.net.Uri;

/**
 * 简化Deeplink的处理
 */
public interface DeepLinkDispatcher {

    /**
     * 是否能处理这种类型的link。
     *
     * @param deeplink deeplink
     * @return 处理这种link就返回true，否则false
     */
    boolean canHandle(Uri deeplink);

    /**
     * 处理deeplink
     */
    void dispatch(Uri deeplink, Context context);

}
