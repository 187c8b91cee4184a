// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): photo browser widgets.
package razerdp.github.com.baseuilib.widget.indicator;

import android.content.Context;

public class DotIndicator extends android.widget.LinearLayout {
    public DotIndicator(Context context) {
        super(context);
    }

    public DotIndicator(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentSelection(int a0) {}
}
