// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): a ViewPager that can be
// locked against swiping, and that ignores the pointer-index errors a zoomed PhotoView's multi-touch can cause.
package razerdp.github.com.baseuilib.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class HackyViewPager extends ViewPager {
    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true: the pages cannot be swiped. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
