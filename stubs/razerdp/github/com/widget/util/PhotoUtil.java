// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): photo browser widgets.
package razerdp.github.com.widget.util;

import android.content.Context;

public class PhotoUtil {
    public static void a(Context a0) {}
}
