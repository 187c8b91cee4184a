/*
 * Shows a value marker in a separate window that floats over a parent view, placed just above a
 * given rectangle and slid sideways to follow a centre x. showAt attaches a full-width Floater
 * window through the WindowManager, using the parent's window token and window location, then
 * starts the marker's opening animation. setCenterX only moves a marker that is already showing.
 * The showing flag and windowLocation are shared state: windowLocation is filled during a fresh
 * show, and setCenterX returns early until then. Floater's onClosingComplete forwards to the
 * listener and then removes the window through dismiss.
 */
package com.bralefen.fair.fairseekbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bralefen.fair.fairseekbar.compat.SeekBarCompat;
import com.bralefen.fair.fairseekbar.drawable.MarkerDrawable;

public class PopupIndicator {

    /**
     * Full-width container window that holds the marker; it is created once in the constructor and
     * reused for every show.
     */
    private Floater floater;
    /**
     * True between addToWindow and dismiss; it guards against adding the view twice or removing a
     * view that is not attached.
     */
    private boolean showing;
    private final WindowManager windowManager;
    /**
     * The parent's position inside its window, refreshed by positionWindow on each fresh show; its
     * x turns a parent-relative centre x into a window x.
     */
    private int[] windowLocation = new int[2];
    /**
     * Display width and height, reused as the bounds for measuring the floater.
     */
    Point indicatorSize = new Point();
    /**
     * Optional; Floater forwards opening and closing completion to it when it is set.
     */
    private MarkerDrawable.MarkerAnimationListener animationListener;

    public PopupIndicator(Context context, AttributeSet attrs, int defStyleAttr, String baseColor, int colorName, int value) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floater = new Floater(context, attrs, defStyleAttr, baseColor, colorName, value);
    }

    /**
     * Removes the window first, so the marker's sizes are reset while it is detached; the next
     * showAt adds it again.
     */
    public void setTextAndDismiss(String text) {
        dismiss();
        if (floater != null) {
            floater.marker.resetSizes(text);
        }
    }

    public void setAnimationListener(MarkerDrawable.MarkerAnimationListener listener) {
        animationListener = listener;
    }

    private void measureFloater() {
        // Width is fixed to the display width, and height is capped by the display height, so
        // Floater's onMeasure takes its height from the marker.
        int w = View.MeasureSpec.makeMeasureSpec(indicatorSize.x, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(indicatorSize.y, View.MeasureSpec.AT_MOST);
        floater.measure(w, h);
    }

    public void setText(CharSequence text) {
        floater.marker.setValue(text);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * bounds is in the parent's coordinates: bounds.bottom becomes the vertical offset and
     * bounds.centerX becomes the marker's horizontal centre.
     */
    public void showAt(View parent, Rect bounds) {
        if (isShowing()) {
            // Already showing: just run the marker's opening animation again
            floater.marker.animateOpen();
        } else {
            IBinder windowToken = parent.getWindowToken();
            // A null token means the parent is not attached to a window yet, so nothing is shown
            // and showing stays false.
            if (windowToken == null) {
                return;
            }
            WindowManager.LayoutParams params = createLayoutParams(windowToken);
            params.gravity = Gravity.START | Gravity.TOP;
            positionWindow(parent, params, bounds.bottom);
            showing = true;
            // windowLocation was just filled by positionWindow, so the x offset added here is
            // current.
            applyCenterX(bounds.centerX());

            // Comes after positioning and centring because the params and the marker offset must
            // be set when the view is added.
            addToWindow(params);
        }
    }

    public void setCenterX(int centerX) {
        // Ignored while hidden, because windowLocation may be stale or unset until showAt runs.
        if (!isShowing()) {
            return;
        }
        applyCenterX(centerX);
    }

    public void setColors(int normal, int pressed) {
        floater.setColors(normal, pressed);
    }

    public void hideMarker() {
        floater.marker.animateClose();
    }

    public void dismiss() {
        // The flag is cleared before removal, and removeViewImmediate detaches synchronously, so a
        // later showAt can add the same floater again.
        if (isShowing()) {
            showing = false;
            windowManager.removeViewImmediate(floater);
        }
    }

    /**
     * Example: a parent at window y 200, topMargin 40, marker height 100 and bottom padding 10
     * give y = 200 - 100 + 40 + 10 = 150, so the window's bottom (250) sits padding pixels below
     * the rectangle's bottom (240).
     */
    private void positionWindow(View parent, WindowManager.LayoutParams params, int topMargin) {
        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        indicatorSize.set(dm.widthPixels, dm.heightPixels);
        measureFloater();
        final int textHeight = floater.getMeasuredHeight();
        final int padding = floater.marker.getPaddingBottom();
        parent.getLocationInWindow(windowLocation);
        params.x = 0;
        params.y = windowLocation[1] - textHeight + topMargin + padding;
        // Width and height replace the MATCH_PARENT values from createLayoutParams; x stays 0
        // because the window spans the display and Floater does the horizontal placement.
        params.width = indicatorSize.x;
        params.height = textHeight;
    }

    /**
     * Example: a centre of 120 in the parent, with the parent at window x 30, gives a marker
     * centre of 150 inside the floater.
     */
    private void applyCenterX(int centerX) {
        floater.setCenterX(centerX + windowLocation[0]);
    }

    private void addToWindow(WindowManager.LayoutParams params) {
        windowManager.addView(floater, params);
        floater.marker.animateOpen();
    }

    /**
     * The parent's token ties the popup to the parent's window; showAt then overwrites size and
     * position through positionWindow.
     */
    private android.view.WindowManager.LayoutParams createLayoutParams(IBinder token) {
        final WindowManager.LayoutParams outParams = new WindowManager.LayoutParams();
        outParams.gravity = Gravity.START | Gravity.TOP;
        outParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        outParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        outParams.format = PixelFormat.TRANSLUCENT;
        outParams.flags = adjustFlags(outParams.flags);
        outParams.type = 1000;
        outParams.token = token;
        outParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        outParams.setTitle("DiscreteSeekBar Indicator:" + Integer.toHexString(this.hashCode()));
        return outParams;
    }

    /**
     * Net result: the input flags lose watch-outside-touch and alt-focusable-IM, and the four
     * flags below are set, so the popup takes neither focus nor touches and may extend past screen
     * limits.
     */
    private int adjustFlags(final int flags) {
        int result = flags;
        // Clear the flags this popup manages itself
        result &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Add specific flags always:
        result |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        //Added FLAG_NOT_FOCUSABLE
        //the popup should'nt try to gain keyboard focus.
        result |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //Added FLAG_LAYOUT_NO_LIMITS
        //We want marker to be able to go where it deserves to go.
        result |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        //Added FLAG_NOT_TOUCHABLE
        //The marker does not be concerned with touches.
        result |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        return result;
    }

    /**
     * Full-width transparent host that places the marker horizontally at centerX and relays the
     * marker's animation callbacks.
     */
    class Floater extends FrameLayout implements MarkerDrawable.MarkerAnimationListener {

        private int centerX;

        private Marker marker;

        public Floater(Context context, AttributeSet attrs, int defStyleAttr, String baseColor, int colorName, int value) {
            super(context);
            marker = new Marker(context, attrs, defStyleAttr, baseColor, colorName, value);
            final FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            addView(marker, lp);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            // Width is whatever the spec offers (the display width from measureFloater); height
            // follows the marker alone.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), marker.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Centres the marker on centerX: a centerX of 300 with an 80-pixel marker gives left
            // 260 and right 340.
            final int offset = marker.getMeasuredWidth() / 2;
            int left = centerX - offset;
            marker.layout(left, 0, left + marker.getMeasuredWidth(), marker.getMeasuredHeight());
        }

        public void setCenterX(int centerX) {
            this.centerX = centerX;

            // Moves the marker by a delta instead of requesting layout: marker left 260, a new
            // centre of 350 and width 80 give a target of 310 and a shift of 50.
            final int offset = centerX - (marker.getMeasuredWidth() / 2);
            marker.offsetLeftAndRight(offset - marker.getLeft());

            // A redraw is requested explicitly only when the view is not hardware accelerated.
            if (!SeekBarCompat.isHardwareAccelerated(this)) {
                invalidate();
            }
        }

        @Override
        public void onClosingComplete() {
            if (animationListener != null) {
                animationListener.onClosingComplete();
            }
            dismiss();
        }

        @Override
        public void onOpeningComplete() {
            if (animationListener != null) {
                animationListener.onOpeningComplete();
            }
        }

        public void setColors(int normal, int pressed) {
            marker.setColors(normal, pressed);
        }
    }
}
