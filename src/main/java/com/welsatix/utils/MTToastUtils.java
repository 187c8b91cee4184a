package com.welsatix.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts of the effect engines. */
public class MTToastUtils {
    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
