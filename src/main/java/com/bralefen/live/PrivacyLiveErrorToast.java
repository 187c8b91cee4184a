/*
 * A Runnable that shows a short toast on the application context. The toast carries a debug-build
 * prefix, a message saying a network error occurred calling the private-live interface, and the
 * stored exception's text.
 */
package com.bralefen.live;

import android.content.Context;
import android.widget.Toast;

import com.bralefen.base.BaseApplication;

import java.io.IOException;

class PrivacyLiveErrorToast implements Runnable {
    final IOException error;
    
    PrivacyLiveErrorToast(IOException error) {
        super();
        this.error = error;
    }

    @Override
    public void run() {
        Context context = BaseApplication.getContext();
        StringBuilder s = new StringBuilder();
        s.append("DEBUG包:");
        s.append("调用私密直播接口时网络错误");
        s.append(this.error.toString());
        Toast.makeText(context, s.toString(), Toast.LENGTH_SHORT).show();
    }
}
