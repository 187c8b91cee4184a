// Stand-in for the snail antifake emulator-detection library (not served by any registry here): emulator check.
package com.snail.antifake.jni;

import android.content.Context;

public class EmulatorDetectUtil {
    public static void a(Context a0) {}
}
