// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): a row of dots, one a page,
// with the current page's dot lit.
package razerdp.github.com.baseuilib.widget.indicator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DotIndicator extends LinearLayout {
    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = Color.argb(0x66, 0xFF, 0xFF, 0xFF);

    public DotIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Makes one dot for each of count pages. */
    public void a(Activity activity, int count) {
        removeAllViews();
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (6 * density);
        int margin = (int) (3 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(activity);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(UNSELECTED_COLOR);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
    }

    /** Lights the dot of page position. */
    public void setCurrentSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
