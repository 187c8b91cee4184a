/*
 * Surface on which the user stamps copies of a chosen graffiti gift icon by touching and dragging.
 * setTuyaModel picks the icon and records its scaled size. Each down touch, and each move far
 * enough from the last stamp, adds a clone of the current model at the finger to models. redraw
 * then clears the surface and paints every stamp, using an LRU bitmap cache keyed by gift id.
 * drawnGiftIds gathers the painted ids, DrawListener hears of draw starts and list changes, and
 * clear empties both collections.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.gift.model.tuya.draw.TuyaGiftModel;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TuyaSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    public static final int MAX_SHOWN_COUNT = 5;
    /**
     * Cap on the stamps kept in models. Once 400 are stored, touches still clone and move
     * currentModel but add nothing and do not redraw.
     */
    private static final int MAX_DRAW_COUNT = 400;
    /**
     * A move adds a stamp only when the finger is more than 4/5 of the icon's width (or height)
     * away from the last stamp's centre; with a 100 px wide icon that means more than 80 px
     * horizontally.
     */
    private static final float SCALE_THRESHOLD = 4f / 5;
    private TuyaGiftModel currentModel;
    private List<TuyaGiftModel> models = new ArrayList<>();
    /**
     * Icons are scaled to this width (35 dp in pixels), so every stamp of one gift has the same
     * size.
     */
    private static final int ICON_SIZE = DisplayUtils.dip2px(35.0F);
    /**
     * The LRU budget is 1024 * 400 = 409600 units, and sizeOf counts them in bytes, so about 400
     * KB of decoded bitmaps are kept; evicted icons are decoded from file again when next needed.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private SurfaceHolder holder;
    /**
     * Holds the canvas locked in redraw so that the finally block can post it.
     */
    private Canvas canvas;
    /**
     * Ids collapse in the set, so it tells which gifts appear on the surface, not how many stamps
     * each has.
     */
    private HashSet<String> drawnGiftIds = new HashSet<>();
    private DrawListener drawListener;

    /**
     * onDrawStart fires on each down touch while a gift is selected; onModelsChanged receives the
     * live models list itself, not a copy.
     */
    public interface DrawListener {
        void onDrawStart();

        void onDrawEnd();

        void onModelsChanged(List<TuyaGiftModel> models);
    }

    public TuyaSurfaceView(Context context) {
        super(context);
        init();
    }

    public TuyaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TuyaSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The surface is put on top of the window with a translucent format, so cleared pixels stay
     * see-through. Registering this view as holder callback and touch listener routes surface
     * changes to redraw and touches to onTouch.
     */
    private void init() {
        bitmapCache = new LruCache<String, Bitmap>(1024 * 400) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return calculateSize(key, value);
            }

            protected int calculateSize(String key, Bitmap value) {
                return null == value ? 0 : value.getByteCount();
            }
        };
        holder = this.getHolder();
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LivingLog.d("painter", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LivingLog.d("painter", "surfaceChanged");
        // surfaceCreated paints nothing, so the stored stamps first appear, and reappear after a
        // resize, through this redraw.
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LivingLog.d("painter", "surfaceDestroyed");
    }

    /**
     * Listeners are told first, with the list unchanged. The model is then kept by reference, so
     * the scaled bitmap's width and height are written into the caller's own object; onTouch's
     * spacing and redraw's centring use those sizes. Passing null only drops the selection, and
     * later touches then show the select-gift toast.
     */
    public void setTuyaModel(TuyaGiftModel model) {
        if (drawListener != null) {
            drawListener.onModelsChanged(models);
        }
        this.currentModel = model;
        if (null == currentModel) {
            return;
        }
        Bitmap bitmap = bitmapCache.get(model.giftId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(model.giftIcon);
            bitmap = BitmapUtils.scaleBitmapToWidth(bitmap, ICON_SIZE);
            bitmapCache.put(model.giftId, bitmap);
        }
        currentModel.width = bitmap.getWidth();
        currentModel.height = bitmap.getHeight();
    }

    /**
     * Each call locks the whole surface, clears it and repaints all stored stamps, up to 400. An
     * exception abandons the remaining stamps and skips the listener, but finally still posts the
     * locked canvas.
     */
    private void redraw() {
        try {
            canvas = holder.lockCanvas();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (TuyaGiftModel model : models) {
                Bitmap bitmap = bitmapCache.get(model.giftId);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(model.giftIcon);
                    bitmap = BitmapUtils.scaleBitmapToWidth(bitmap, ICON_SIZE);
                    bitmapCache.put(model.giftId, bitmap);
                }
                // 图片的位置是以中心点为基准向四个顶点伸展扩大的
                int left = model.x - model.width / 2;
                // For a stamp at (200, 300) with a 100x80 bitmap, left is 150 and top is 260,
                // which centres the icon on the touch point.
                int top = model.y - model.height / 2;
                canvas.drawBitmap(bitmap, left, top, null);
                drawnGiftIds.add(model.giftId);
            }
            if (drawListener != null) {
                drawListener.onModelsChanged(models);
            }
        } catch (Exception e) {
            return;
        } finally {
            if (null != canvas) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no gift selected, a touch only shows the select toast and falls back to the default
        // touch handling.
        if (null == currentModel) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.gift_select_graffiti, new Object[0]));
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touch coordinates outside the getLeft..getRight or getTop..getBottom range are consumed
        // without drawing.
        if (x < getLeft() || x > getRight() || y < getTop() || y > getBottom()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cloning before setting the new position leaves the model already in models where
                // it was; reusing it would move the previous stamp to the new point.
                currentModel = currentModel.clone();
                currentModel.x = x;
                currentModel.y = y;
                if (drawListener != null) {
                    drawListener.onDrawStart();
                }
                // At the cap, a down touch still fires onDrawStart even though nothing is added.
                if (models.size() < MAX_DRAW_COUNT) {
                    models.add(currentModel);
                    redraw();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Rect rect = getRect();
                // 按照和中心点的距离绘制
                if (Math.abs(x - currentModel.x) > SCALE_THRESHOLD * currentModel.width || Math.abs(y - currentModel.y) > SCALE_THRESHOLD * currentModel.height) {
                    currentModel = currentModel.clone();
                    currentModel.x = x;
                    currentModel.y = y;
                    if (models.size() < MAX_DRAW_COUNT) {
                        models.add(currentModel);
                        redraw();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * If the canvas cannot be locked, for example while no surface exists, it returns early and
     * leaves models and drawnGiftIds as they were. Otherwise it wipes the surface and both
     * collections, then reports the empty list.
     */
    public void clear() {
        Canvas canvas = holder.lockCanvas();
        if (null == canvas) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        holder.unlockCanvasAndPost(canvas);
        models.clear();
        drawnGiftIds.clear();
        if (drawListener != null) {
            drawListener.onModelsChanged(models);
        }
    }

    /**
     * Returns the live list, so a caller's changes alter what the next redraw paints.
     */
    public List<TuyaGiftModel> getModels() {
        return models;
    }

    /**
     * Returns the same set instance that redraw fills and clear empties.
     */
    public HashSet getDrawnGiftIds() {
        return drawnGiftIds;
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    /**
     * Bounds come from getLeft/Top/Right/Bottom, which are in the parent's coordinates, and are
     * logged on every call.
     */
    public Rect getRect() {
        Rect rect = new Rect();
        rect.left = getLeft();
        rect.right = getRight();
        rect.top = getTop();
        rect.bottom = getBottom();
        LivingLog.d("painter", "left=" + rect.left + ",right=" + rect.right + ",top=" + rect.top + ",bottom=" + rect.bottom);
        return rect;
    }

}
