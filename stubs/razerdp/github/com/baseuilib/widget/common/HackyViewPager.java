// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): photo browser widgets.
package razerdp.github.com.baseuilib.widget.common;

import android.content.Context;

public class HackyViewPager extends androidx.viewpager.widget.ViewPager {
    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean a0) {}
}
