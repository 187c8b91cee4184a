/*
 * Scrolls one line of text across a TextureView from a background thread. prepareText measures the
 * text and picks a starting offset, and the surface listener creates and releases a Surface over
 * the texture. startScrolling launches a thread that, holding this view's monitor, clears the
 * canvas, moves offsetX by step pixels and draws the text each frame, then sleeps for a delay
 * derived from the fps attribute. When the text leaves the view and loop is off, the thread sends
 * a message to the handler, which stops the thread and notifies the listener. offsetX, text and
 * surface are shared between the UI thread and the drawing thread.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;

/*
*用于实现横向走马跑形式
 */
public class MarqueeView extends TextureView implements TextureView.SurfaceTextureListener, WeakHandler.IHandler {

    public Context context;
    MarqueeViewThread scrollThread;
    private TextPaint textPaint;
    private Surface surface;
    private Rect surfaceRect;
    private String text;
    private float textSize = 100;
    private int textColor = Color.RED;
    private int textWidth = 0;
    private int textHeight = 0;
    private int backColor = Color.BLACK;
    /**
     * Horizontal text position in pixels, written by the UI thread in prepareText and resetOffset
     * and by the drawing thread on every frame.
     */
    public int offsetX = 0;
    /**
     * Pixels moved per frame; at the default 20 fps, a step of 2 is about 40 pixels per second.
     */
    public int step = 2;
    private int frameDelay;
    private boolean loop;
    /**
     * 0 starts the text at the left edge; any other value starts it at the right edge of the
     * content width.
     */
    private int gravity;
    /**
     * 0 moves the text leftwards; any other value moves it rightwards.
     */
    private int direction;
    private static final int MSG_SCROLL_COMPLETE = 100;

    /**
     * When positive, prepareText uses it instead of the display width.
     */
    private int width = 0;

    private WeakHandler handler = new WeakHandler(this);

    OnMargueeListener listener; // 走马灯滚动完毕的回调处理器

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeView, defStyleAttr, 0);
        textColor = ta.getColor(R.styleable.MarqueeView_marqueeTextColor, Color.RED);
        textSize = ta.getDimension(R.styleable.MarqueeView_marqueeTextSize, 48);

        loop = ta.getBoolean(R.styleable.MarqueeView_marqueeLoop, false);
        gravity = ta.getInt(R.styleable.MarqueeView_marqueeGravity, 0);
        direction = ta.getInt(R.styleable.MarqueeView_marqueeDirection, 0);
        int fps =  ta.getInt(R.styleable.MarqueeView_marqueeFps,20);
        // Example: the default 20 fps gives 1000 / 20 = 50 ms per frame; with integer division, an
        // fps of 0 throws ArithmeticException and any fps above 1000 gives no delay.
        frameDelay = 1000/fps;
        ta.recycle();
        // Registering the listener here is what lets the callbacks below create the Surface the
        // drawing thread needs.
        setSurfaceTextureListener(this);
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Not opaque, so the canvas cleared each frame shows whatever is behind the view.
        setOpaque(false);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setText(String text) {
        // Null or empty text is ignored, leaving any earlier text in place.
        if (!TextUtils.isEmpty(text)) {
            prepareText(text);
        }
    }

    protected void prepareText(String text) {
        this.text = text;

        textPaint.setTextSize(this.textSize);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(0.5f);
        textPaint.setFakeBoldText(false);
        textWidth = (int) textPaint.measureText(this.text);

        // Only the font's descent below the baseline is kept, truncated to an int.
        textHeight = (int) (textPaint.getFontMetrics().bottom);


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display width is the fallback when setWidth has not given a positive width.
        int controlWidth = wm.getDefaultDisplay().getWidth();

        if (width > 0) {
            controlWidth = width;
        }
        if (gravity == 0) {
            offsetX = 0;
        } else {
            // Example: a 1080px display with 16px padding on each side gives a starting offset of
            // 1048.
            offsetX =  controlWidth- getPaddingLeft() - getPaddingRight();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        // A Surface from an earlier texture is released before it is replaced.
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
        surfaceRect = new Rect();
        setSurfaceSize(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        if (scrollThread != null) {
            scrollThread.running = true;
        }

        setSurfaceSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The loop stops after its current frame, and the surface is released under the same lock
        // that drawFrame holds while drawing, never in the middle of a frame.
        if (scrollThread != null) {
            scrollThread.running = false;
        }
        synchronized (this) {
            if (this.surface != null) {
                this.surface.release();
                this.surface = null;
            }
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


    private void setSurfaceSize(int width, int height) {
        surfaceRect.set(0, 0, width, height);
    }


    public void startScrolling() {
        // A thread that is still running is kept, so repeated calls never start a second drawing
        // thread.
        if (scrollThread != null && scrollThread.running) {
            return;
        }

        scrollThread = new MarqueeViewThread();
        scrollThread.start();
    }

    public void stopScrolling() {
        if (scrollThread != null) {
            scrollThread.running = false;
            // Interrupting wakes the thread from sleep or wait; drawFrame catches the exception,
            // and the loop then ends because running is false.
            scrollThread.interrupt();
        }

        scrollThread = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the drawing thread once the view leaves its window.
        stopScrolling();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_SCROLL_COMPLETE:
                // The drawing thread is ended before the listener is told the marquee has
                // finished.
                stopScrolling(); // 停止线程
                if(listener != null){
                    listener.onMarqueeFinished();
                }
                break;
        }
    }

    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dipValue * scale + 0.5f);
    }

    class MarqueeViewThread extends Thread {
        /**
         * volatile, so a change made on the UI thread is seen by the loop without taking the lock.
         */
        private volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                drawFrame();
            }
        }

        private void drawFrame() {
            try {
                // The lock is this view's own and is shared with surface release, so the surface
                // is not released mid-frame; the frame sleep happens outside it.
                synchronized (MarqueeView.this) {
                    if(TextUtils.isEmpty(text) || surface == null){
                        // With no text or surface yet, it polls once a second instead of spinning,
                        // releasing the lock while it waits.
                        MarqueeView.this.wait(1000);
                        return;
                    }

                    Canvas canvas = surface.lockCanvas(surfaceRect);

                    if (canvas == null) {
                        return;
                    }

                    int left = getPaddingLeft();
                    int top = getPaddingTop();
                    int right = getPaddingRight();
                    int bottom = getPaddingBottom();

                    // Content width inside the padding; text whose offset has moved past it, or
                    // below minus textWidth, is out of view.
                    int width =getWidth()- left - right;

                    // Vertical centre of the content area: a 100px height with 10px top and bottom
                    // padding gives 80 / 2 + 10 = 50.
                    int height = (getHeight() - top - bottom) / 2;
                    height = top + height;
                    if (direction == 0) {
                        // Leftward example: with a textWidth of 300 the text restarts at the right
                        // edge once offsetX reaches -300, when it has fully left the view.
                        if (offsetX <= -textWidth) {
                            if(!loop){
                                handler.sendEmptyMessage(MSG_SCROLL_COMPLETE);
                            }

                            offsetX = width;
                        } else {
                            offsetX -= step;
                        }

                    } else {
                        if (offsetX >= width) {
                            if(!loop){
                                handler.sendEmptyMessage(MSG_SCROLL_COMPLETE);
                            }
                            offsetX = -textWidth;
                        } else {
                            offsetX += step;
                        }

                    }

                    // Clearing to transparent removes the previous frame's text before this frame
                    // draws.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    canvas.drawText(text, offsetX, height + dp2px(getContext(), textHeight) / 2, textPaint);

                    surface.unlockCanvasAndPost(canvas);
                }
                Thread.sleep(frameDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetOffset(){
        // Uses the laid-out width instead of the display width; before layout getWidth is 0, so a
        // right-edge start would be minus the padding.
        int width =getWidth()- getPaddingLeft() - getPaddingRight();
        if (gravity == 0) {
            offsetX = 0;
        } else {
            offsetX =  width;
        }
    }

    public interface OnMargueeListener{
        void onMarqueeFinished();
    }

    public void setOnMargueeListener(OnMargueeListener l){
        // Only one listener is kept; a later call replaces it.
        this.listener =l;
    }
}
