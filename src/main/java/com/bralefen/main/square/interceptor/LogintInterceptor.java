/*
 * Routing interceptor that lets every navigation through while a user is logged in. When nobody is
 * logged in, it interrupts only the secondary square activity opened with one of two
 * question-publish fragments, so that screen never opens.
 */
package com.bralefen.main.square.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

@Interceptor(priority = 8, name = "login")
public class LogintInterceptor implements IInterceptor {
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if (UserUtils.isLoggedIn()) {
            //已经登录，不拦截
            callback.onContinue(postcard);
        } else { // No login, interception
            // Only this activity path is gated, so every other path continues even when logged
            // out.
            if (!TextUtils.equals(postcard.getPath(), "/square/activity/secondary")) {
                callback.onContinue(postcard);
            } else {
                // The fragment comes from the "fragment_path" extra; a missing value matches
                // neither string below and continues.
                String type = postcard.getExtras().getString("fragment_path");
                if (TextUtils.equals(type, "question_publish_anchor_select")
                        || TextUtils.equals(type, "/square/fragment/question_publish_detail")
                ) {
                    // question publish pages are interrupted when not logged in
                    callback.onInterrupt(null);
                } else {
                    callback.onContinue(postcard);
                }
            }
        }
    }

    @Override
    public void init(Context context) {
        // Called when the routing framework sets up the interceptor; it only writes a debug log.
        LivingLog.d(LogintInterceptor.class.getName(), "初始化成功");
    }
}
