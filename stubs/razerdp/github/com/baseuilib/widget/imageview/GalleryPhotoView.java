// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): the photo browser's zoomable
// photo. Beyond PhotoView it plays the open and close animations from and to a thumbnail's screen bounds, and, with
// drag-to-dismiss on, an unzoomed photo can be dragged up or down: far enough and its listener is asked to dismiss,
// otherwise it slides back.
package razerdp.github.com.baseuilib.widget.imageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryPhotoView extends PhotoView {
    private static final int ANIMATION_DURATION_MS = 300;
    /** A drag this far, as a share of the view's height, dismisses. */
    private static final float DISMISS_DRAG_SHARE = 0.15f;

    private final int touchSlop;
    private boolean dragToDismiss;
    private boolean cleanOnDetachedFromWindow = true;
    private boolean zoomable = true;
    private PhotoViewAttacher.OnViewTapListener viewTapListener;
    private OnDragDismissListener dragDismissListener;
    private PhotoViewCallback photoViewCallback;
    private float downY;
    private boolean dragging;

    public GalleryPhotoView(Context context) {
        this(context, null);
    }

    public GalleryPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragToDismiss(boolean dragToDismiss) {
        this.dragToDismiss = dragToDismiss;
    }

    public void setOnDragDismissListener(OnDragDismissListener listener) {
        dragDismissListener = listener;
    }

    /** Asked to stop the parent taking touches while a drag runs. */
    public void setPhotoViewCallback(PhotoViewCallback callback) {
        photoViewCallback = callback;
    }

    /**
     * false keeps the zoom settings and tap listener when the view leaves the window and comes back
     * (a pager removing and re-adding its page); PhotoView otherwise starts afresh on attach.
     */
    public void setCleanOnDetachedFromWindow(boolean clean) {
        cleanOnDetachedFromWindow = clean;
    }

    /** true: the photo fills the view, cropped; false: it fits inside. */
    public void setCenterCropMode(boolean centerCrop) {
        setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /** Drops the image, so the view no longer draws a bitmap that its owner recycles. */
    public void t() {
        setImageDrawable(null);
    }

    @Override
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        super.setZoomable(zoomable);
    }

    @Override
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        viewTapListener = listener;
        super.setOnViewTapListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!cleanOnDetachedFromWindow) {
            super.setZoomable(zoomable);
            super.setOnViewTapListener(viewTapListener);
        }
    }

    /** Open animation: grows from the thumbnail's screen bounds while the background fades in. */
    public void a(Rect fromBounds, View background) {
        if (background != null) {
            background.setAlpha(0f);
            background.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
        }
        if (!applyBoundsTransform(fromBounds)) {
            return;
        }
        animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(ANIMATION_DURATION_MS).start();
    }

    /** Close animation: shrinks to the thumbnail's screen bounds while the background fades out, then tells the listener. */
    public void a(Rect toBounds, View background, final OnExitAnimaEndListener listener) {
        if (background != null) {
            background.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).start();
        }
        ViewPropertyAnimator animator = animate().setDuration(ANIMATION_DURATION_MS);
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (toBounds != null && getWidth() > 0 && getHeight() > 0) {
            setPivotX(0f);
            setPivotY(0f);
            animator.scaleX(toBounds.width() / (float) getWidth()).scaleY(toBounds.height() / (float) getHeight())
                    .translationX(toBounds.left - location[0]).translationY(toBounds.top - location[1]);
        } else {
            animator.alpha(0f);
        }
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.setListener(null);
                if (listener != null) {
                    listener.a();
                }
            }
        }).start();
    }

    private boolean applyBoundsTransform(Rect bounds) {
        if (bounds == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        setPivotX(0f);
        setPivotY(0f);
        setScaleX(bounds.width() / (float) getWidth());
        setScaleY(bounds.height() / (float) getHeight());
        setTranslationX(bounds.left - location[0]);
        setTranslationY(bounds.top - location[1]);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dragToDismiss || ev.getPointerCount() > 1 || getScale() > getMinimumScale() + 0.01f) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    if (photoViewCallback != null) {
                        photoViewCallback.a(true);
                    }
                }
                if (dragging) {
                    setTranslationY(dy);
                    if (dragDismissListener != null) {
                        dragDismissListener.a(dy);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (photoViewCallback != null) {
                        photoViewCallback.a(false);
                    }
                    if (Math.abs(getTranslationY()) > getHeight() * DISMISS_DRAG_SHARE) {
                        if (dragDismissListener != null) {
                            dragDismissListener.b();
                        }
                    } else {
                        animate().translationY(0f).setDuration(ANIMATION_DURATION_MS).start();
                        if (dragDismissListener != null) {
                            dragDismissListener.a();
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnExitAnimaEndListener {
        void a();
    }

    /** Told about a drag-to-dismiss. */
    public interface OnDragDismissListener {
        /** The drag ended short of dismissing; the photo slides back. */
        void a();

        /** The photo is dragged translationY pixels down (negative: up). */
        void a(float translationY);

        /** The drag went far enough to dismiss. */
        void b();
    }

    public interface PhotoViewCallback {
        /** true while a drag runs: the parent should not take the touches. */
        void a(boolean disallowIntercept);
    }
}
