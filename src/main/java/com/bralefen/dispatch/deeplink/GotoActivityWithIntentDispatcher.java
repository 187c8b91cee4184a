/*
 * Base for dispatchers that turn a link whose path is /goto/<target> into an Activity launch.
 * canHandle accepts only paths of exactly two segments where the first is "goto" and a subclass
 * approves the second through matchesGotoTarget. dispatch asks the subclass for an Intent, copies
 * the link's "from" query parameter onto it and starts it with the given context.
 */
package com.bralefen.dispatch.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * 处理路径为 /goto/xxxx 的deeplink，转换成Intent跳转；
 * Intent被传递了from参数
 *
 */
public abstract class GotoActivityWithIntentDispatcher implements DeepLinkDispatcher {

    @Override
    public boolean canHandle(Uri deeplink) {
        if (deeplink == null) {
            return false;
        }

        List<String> pathSegments = deeplink.getPathSegments();
        // Scheme and host are not checked. Example: /goto/profile?from=push splits into ["goto",
        // "profile"] and passes to matchesGotoTarget; /goto/a/b has three segments and is
        // rejected.
        if (pathSegments == null
                || pathSegments.size() != 2
                || !pathSegments.get(0).equals("goto")
                || !matchesGotoTarget(pathSegments.get(1))) {
            return false;
        }

       return true;
    }

    /**
     * 由子类实现
     *
     * @param target deeplink中'goto'后面的第一个路径
     */
    protected abstract boolean matchesGotoTarget(String target);

    @Override
    public void dispatch(Uri deeplink, Context context) {
        // dispatch does not call canHandle itself, so callers check first; a null Intent from
        // createIntent starts nothing.
        if (deeplink == null) {
            return;
        }

        Intent intent = createIntent(deeplink, context);
        if (intent != null) {
            // With no "from" parameter getQueryParameter returns null, and the extra is stored as
            // null.
            intent.putExtra("from", deeplink.getQueryParameter("from"));
            context.startActivity(intent);
        }
    }

    /**
     * 由子类实现 跳转的目标活动
     *
     * @param deeplink deeplink
     * @param context context
     * @return 目标活动的Intent
     */
    protected abstract Intent createIntent(Uri deeplink, Context context);
}
