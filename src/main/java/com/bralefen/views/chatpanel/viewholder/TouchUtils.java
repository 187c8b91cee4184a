/*
 * Turns a short tap on a TextView into a click on the ClickableSpan under the finger. Callers keep
 * the ACTION_DOWN time themselves and pass it in. The method hands the possibly updated time back
 * through Listener before it checks any spans.
 */
package com.bralefen.views.chatpanel.viewholder;

import android.text.Layout;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TouchUtils {
    public interface Listener{
        void updateTouchDownTime(long mClickTouchDownTime);
    }

    /**
     * Returns false only for an ACTION_UP held longer than 300 ms on SpannedString text. Every
     * other event returns true, which consumes it, so the view's own click handling does not run.
     */
    public static<T extends ClickableSpan> boolean onTouch(View v, long startTime, MotionEvent event, Listener listener, Class<T>[] classes) {
        long startTime1 = startTime;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            startTime1 = System.currentTimeMillis();
        }
        if (listener != null) {
            listener.updateTouchDownTime(startTime1);
        }
        TextView findMe = (TextView) v;
        CharSequence text = findMe.getText();
        if (text instanceof SpannedString) {
            switch (action) {
                case MotionEvent.ACTION_UP://当手指松开时
                    // A 450 ms press counts as a long press and falls through unhandled, while a
                    // 250 ms press continues to the span lookup.
                    if(System.currentTimeMillis() - startTime1 > 300 ){
                        return false;
                    }
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Converts touch coordinates to layout coordinates by removing padding and
                    // adding scroll, then maps them to a line and a character offset.
                    x -= findMe.getTotalPaddingLeft();
                    y -= findMe.getTotalPaddingTop();
                    x += findMe.getScrollX();
                    y += findMe.getScrollY();
                    //获取Textview上的布局
                    Layout layout = findMe.getLayout();
                    int line = layout.getLineForVertical(y);

                    int off = layout.getOffsetForHorizontal(line, x);

                    // Classes are tried in array order, and only the first span of the first
                    // matching class is clicked.
                    for (Class<T> clazz : classes) {
                        ClickableSpan[] os = ((SpannedString) text).getSpans(off, off, clazz);
                        if (os.length != 0) {
                            os[0].onClick(findMe);
                            return true;
                        }
                    }
                    break;
            }
        }
        return true;
    }
}
