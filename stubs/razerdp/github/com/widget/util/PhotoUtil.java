// Stand-in for the razerdp photo widget utilities (not served by any registry here): the screen's width in pixels.
package razerdp.github.com.widget.util;

import android.content.Context;

public class PhotoUtil {
    /** The screen width in pixels. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
