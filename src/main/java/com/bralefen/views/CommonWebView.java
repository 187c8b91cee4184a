/*
 * A WebView that registers JavaScript interfaces through a WebViewWrapper, reports downward drags
 * to an optional listener, and calls page JavaScript functions by name with an optional JSON
 * argument. onOverScrolled records the vertical scroll position. onTouchEvent uses that position
 * to decide whether a move is tracked, and keeps the running drag in lastY and total across one
 * gesture. When isPullRefresh is true or no listener is set, touches go straight to the WebView
 * with no tracking.
 */
package com.bralefen.views;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bralefen.h5plugin.bridge.IJSCallback;

import org.json.JSONObject;

public class CommonWebView extends WebView implements IJSCallback {

    public static final String TAG = "H5";

    /**
     * Receives the drag distances; while null, onTouchEvent skips all tracking.
     */
    private OnWebViewTouchListener onWebViewTouchListener;
    private boolean isPullRefresh;//WebView与另一个控件是通过下拉刷新 冲突的 所以添加一个参数 true 代表下拉时候以WebView为主
    /**
     * lastY is the pointer Y of the previous event; total is the net downward drag of the current
     * gesture, reset to 0 on ACTION_DOWN and whenever it falls to 0 or below.
     */
    private float lastY;
    private float total;
    /**
     * Last vertical scroll reported by onOverScrolled; move events are not tracked while it is
     * above 1000.
     */
    private int ScrollY;

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonWebView(Context context) {
        super(context);
        init(context);
    }

    private WebViewWrapper wrapper;

    /**
     * Every constructor calls this, so wrapper exists before addJavascriptInterface delegates to
     * it.
     */
    private void init(Context context) {
        wrapper = new WebViewWrapper(this);
        wrapper.removeSearchBoxImpl();
    }

    @Override
    public void addJavascriptInterface (Object object, String name) {
        // Null or empty names are dropped without registering anything.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        wrapper.addJavascriptInterface(object, name);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        ScrollY = scrollY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPullRefresh || onWebViewTouchListener == null) {
            return super.onTouchEvent(event);
        }
        // Trace: down at y=100, then moves to 130 and 120 give onMove(30,30) and onMove(-10,20); a
        // further move to 80 makes total -20, which resets it to 0 with no callback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                total = 0;
                break;
            case MotionEvent.ACTION_MOVE:

                //超过1000不再处理事件
                if (ScrollY > 1000) {
                    break;
                }

                float y = event.getY();
                float offY = y - lastY;
                lastY = y;
                total += offY;
                if (total > 0) {
                    if (onWebViewTouchListener != null) {
                        onWebViewTouchListener.onMove(offY, total);
                    }
                } else {
                    total = 0;
                }

                break;
            case MotionEvent.ACTION_UP:
                // The end of a drag is reported only if a positive net downward drag remains.
                if (onWebViewTouchListener != null && total > 0) {
                    if (onWebViewTouchListener != null) {
                        onWebViewTouchListener.onFinishMove(total);
                    }
                }
                break;
            default:
                break;
        }

        // Tracked events are still passed to the WebView, so page scrolling and taps keep working.
        return super.onTouchEvent(event);
    }

    public void setIsPullRefresh(boolean isPullRefresh) {
        this.isPullRefresh = isPullRefresh;
    }

    public interface OnWebViewTouchListener {
        /**
         * @param offDistance 每次移动的距离
         * @param distance    总共移动距离
         */
        void onMove(float offDistance, float distance);

        /**
         * 当手指抬起的时候回调
         *
         * @param distance
         */
        void onFinishMove(float distance);
    }

    public void setMoveListener(OnWebViewTouchListener onWebViewTouchListener) {
        this.onWebViewTouchListener = onWebViewTouchListener;
    }


    /**
     * js\u56de\u8c03\u63a5\u53e3
     *
     * @param key
     * @param jo
     */
    @Override
    public void callbackJS(String key, JSONObject jo) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (jo != null) {
            // Above KitKat the call goes through evaluateJavascript, otherwise through a
            // javascript: URL; key "onResult" with {"a":1} runs onResult({"a":1}).
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                this.evaluateJavascript(key
                        + "(" + jo.toString() + ")", null);
            } else {
                this.loadUrl("javascript:"
                        + key + "(" + jo.toString() + ")");
            }
        } else {
            // With no JSON the function is called with no arguments, through loadUrl on every API
            // level.
            this.loadUrl("javascript:" + key + "()");
        }
    }


    @Override
    public void setOverScrollMode(int mode) {
        // Any Throwable from the platform call is printed and swallowed, so this method does not
        // throw.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onReceivedError() {

    }

}
