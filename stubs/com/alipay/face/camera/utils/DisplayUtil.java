// Stand-in for the display helper of the Alipay face SDK (not served by any registry here): a(context, dp) converts dp to pixels.
package com.alipay.face.camera.utils;

import android.content.Context;

public class DisplayUtil {
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
