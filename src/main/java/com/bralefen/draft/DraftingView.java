/*
 * A stack of cards whose top card can be dragged and thrown off, while page transformers move the
 * cards beneath it. The adapter supplies holders, and holders keeps the visible cards top first,
 * with position as the adapter index of the top card. Touch flows from onInterceptTouchEvent into
 * onTouchEvent. A drag starts only inside the top card's R.id.layout_side area, moves the stack
 * through dispatchTransform, and on release either animates back through animateToOrigin or out
 * through animateOut. After an exit, position advances, the listener gets onSwiped, and the
 * removed holder is rebound and put back at the bottom. The animating flag and runningAnim block
 * touches and swipe() while an animation runs, and reset cancels them.
 */
package com.bralefen.draft;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.draft.evaluator.PointEvaluator;
import com.bralefen.draft.transformer.PageTransformer;
import com.bralefen.draft.transformer.RotateTransformer;
import com.bralefen.draft.transformer.ScaleTransformer;
import com.bralefen.draft.transformer.TransFormTransformer;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class DraftingView extends RelativeLayout implements DraftConfigure {

    private Context context;


    /**
     * Time of the accepted down. isTap measures against it, and it is set back to 0 on release, so
     * a release without an accepted down never counts as a tap.
     */
    private long downTime;

    private VelocityTracker velocityTracker;

    private int maxFlingVelocity;

    /**
     * A horizontal speed above this, in pixels per second, throws the card out whatever its
     * progress.
     */
    private int minFlingVelocity;

    /**
     * Number of holders the stack aims to hold, min(remaining items, MAX_VISIBLE_PAGES),
     * recomputed by ItemObserver.
     */
    private int visibleCount;

    public PointF touchDown;

    public PointF touchLast;

    @NonNull
    private DraftingBaseAdapter adapter;

    /**
     * Adapter index of the top card. The holder at stack index j shows item position + j.
     */
    private int position;

    private boolean swipedRight = true;

    /**
     * Index 0 is the top card. New holders are added as view child 0, so each is drawn beneath the
     * ones already present.
     */
    private List<DraftingBaseAdapter.ViewHolder> holders;

    /**
     * Absolute horizontal offset of the top card divided by its width. It is 0 at rest and 0.5 at
     * half a width.
     */
    private float swipeProgress;

    private List<PageTransformer> transformers;

    /**
     * Drag handle inside the top card, cached on the first down and cleared when a card leaves so
     * that the next card's handle is looked up.
     */
    private View sideView;

    private OnSwipeListener swipeListener;

    private boolean animating = false;

    /**
     * The return or exit animation that is running, or null.
     */
    private ValueAnimator runningAnim;

    ItemObserver itemObserver;

    /**
     * Vertical step between stacked cards; TransFormTransformer moves the second card up by it as
     * the top card is swiped away.
     */
    public static final int pageOffset = KMusicManager.dipToPx(10);


    public DraftingView(Context context) {
        super(context);
        visibleCount = MAX_VISIBLE_PAGES;
        touchDown = new PointF();
        touchLast = new PointF();
        adapter = DraftingBaseAdapter.EMPTY;
        holders = new ArrayList<>();
        swipeProgress = 0f;
        swipeListener = OnSwipeListener.DEFAULT;
        sideView = null;
        this.context = context;
        itemObserver = new ItemObserver();
        init();
    }

    public DraftingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        visibleCount = MAX_VISIBLE_PAGES;
        touchDown = new PointF();
        touchLast = new PointF();
        adapter = DraftingBaseAdapter.EMPTY;
        holders = new ArrayList<>();
        swipeProgress = 0f;
        swipeListener = OnSwipeListener.DEFAULT;
        sideView = null;
        this.context = context;
        itemObserver = new ItemObserver();
        init();
    }

    public DraftingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        visibleCount = MAX_VISIBLE_PAGES;
        touchDown = new PointF();
        touchLast = new PointF();
        adapter = DraftingBaseAdapter.EMPTY;
        holders = new ArrayList<>();
        swipeProgress = 0f;
        swipeListener = OnSwipeListener.DEFAULT;
        sideView = null;
        this.context = context;
        itemObserver = new ItemObserver();
        init();
    }

    private void setPosition(int position) {
        this.position = position;
    }

    private int getPosition() {
        return position;
    }

    private void init() {
        transformers = new ArrayList();
        transformers.add(new RotateTransformer());
        transformers.add(new ScaleTransformer());
        transformers.add(new TransFormTransformer());
        // The system maximum caps the computed velocity, while the fling threshold below is a
        // fixed 1000dp.
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = KMusicManager.dipToPx(1000);
    }

    public void addTransformer(PageTransformer transformer) {
        if (transformers == null || transformer == null) {
            return;
        }
        transformers.add(transformer);

    }

    public DraftingBaseAdapter getAdapter() {
        return this.adapter;
    }

    public void setAdapter(DraftingBaseAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter == null) {
            return;
        }

        // attachAdapter registers the observer, clears the stack, and then fills it. The order
        // matters because updateVisibleCount reads position, which reset has just set to 0.
        attachAdapter();
    }

    private void attachAdapter() {
        this.adapter.registerObserver(itemObserver);
        reset();
        itemObserver.updateVisibleCount();
    }

    public void reset(){
        animating = false;
        if (runningAnim != null) {
            // runningAnim is cleared before cancel, so the cancelled animator's onAnimationEnd
            // sees a stale animation and neither removes a card nor resets transforms.
            ValueAnimator anim = runningAnim;
            runningAnim = null;
            anim.cancel();
        }
        DraftingView.this.setPosition(0);
        removeAllViews();
        if (holders != null) {
            holders.clear();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public View getTopView() {
        if (holders != null && holders.size() > 0) {
            return holders.get(0).itemView;
        }
        return null;
    }

    private DraftingBaseAdapter.ViewHolder getTopHolder() {
        if (holders != null && holders.size() > 0) {
            return holders.get(0);
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // touchLast is also set here, so the first move is measured from the down point.
                touchDown.set(eventX, eventY);
                touchLast.set(eventX, eventY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(eventX - touchLast.x);
                float dy = Math.abs(eventY - touchLast.y);
                // Slop is checked against the previous event, not the down point, because
                // touchLast moves with every small step. Steady 5 px moves therefore never reach
                // the 12 px slop.
                if (dx < TOUCH_SLOP && dy < TOUCH_SLOP) {
                    touchLast.set(eventX, eventY);
                    break;
                }
                // The first larger move is replayed as a down so that onTouchEvent can check the
                // side-view bounds. Its return value decides whether this view takes over the
                // gesture.
                MotionEvent obtain = MotionEvent.obtain(event);
                obtain.setAction(MotionEvent.ACTION_DOWN);
                return onTouchEvent(obtain);
            }

        }
        return super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a card is animating, every event goes to the default handler and the stack does
        // not move.
        if (adapter == null || animating) {
            return super.onTouchEvent(event);
        }

        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (holders.size() <= 0) {
                    return super.onTouchEvent(event);
                }
                View topView = getTopView();
                if (topView == null) {
                    return super.onTouchEvent(event);
                }

                if (sideView == null) {
                    sideView = topView.findViewById(R.id.layout_side);
                    if (sideView == null) {
                        return super.onTouchEvent(event);
                    }
                }

                // The cached side-view bounds are compared with this view's event coordinates. A
                // down outside them falls through to super, and downTime stays unset.
                if (eventX < sideView.getLeft() || eventX > sideView.getRight()
                        || eventY < sideView.getTop() || eventY > sideView.getBottom()) {
                    return super.onTouchEvent(event);
                }
                downTime = System.currentTimeMillis();
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View view = getTopView();
                if (view == null) {
                    resetTouch();
                    return super.onTouchEvent(event);
                }
                boolean cancelled = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL;
                // Sum of the per-axis pixel offsets from touchDown. For
                // example, (3, 4) gives 7.
                int distance = Math.abs((int) (eventX - touchDown.x))
                        + Math.abs((int) (eventY - touchDown.y));
                LivingLog.e("swipe_debug", "up_distance = " + distance);

                // A short, quick touch counts as a tap and reports onTopViewChanged without moving
                // the card. Because a cancel is never a tap, it goes on to the snap-back branch.
                if (!cancelled && isTap(distance)) {
                    if (swipeListener != null) {
                        swipeListener.onTopViewChanged(view);
                    }
                    downTime = 0;
                    resetTouch();
                    return super.onTouchEvent(event);
                }

                downTime = 0;
                // On release, the card leaves only when the gesture was not cancelled, it was
                // either a fast fling or past SWIPE_THRESHOLD, and the listener agrees. With a
                // card 1000 px wide, x = 450 gives progress 0.45 and the card leaves, while x =
                // 350 gives 0.35 and it returns. The listener's dx and dy receive the raw event
                // coordinates.
                if (!cancelled && (isFastFling() || swipeProgress > SWIPE_THRESHOLD)
                        && swipeListener.canSwipe(view, eventX, eventY,
                        new PointF(touchDown.x, touchDown.y), swipeProgress, (view.getX() > 0))) {
                    // The card's current position is passed as the start point, under the
                    // parameter name velocity.
                    animateOut(view.getX(), view.getY(), new PointF(view.getX(), view.getY()));
                } else {
                    animateToOrigin(view.getX(), view.getY(), new PointF(view.getX(), view.getY()));
                }
                // resetTouch comes after the decision because it releases the velocity tracker
                // that isFastFling reads.
                resetTouch();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only move events feed the tracker, so the velocity comes from drag samples since
                // the tracker was created.
                ensureVelocityTracker();
                velocityTracker.addMovement(event);
                View topView = getTopView();
                if (topView == null) {
                    resetTouch();
                    return super.onTouchEvent(event);
                }
                moveTopView(eventX, eventY);
                touchLast.set(eventX, eventY);
                break;
        }
        return true;

    }

    private boolean isTap(int distance) {
        // Both a paging slop, scaled to the screen density, and the system tap timeout must hold,
        // so a short but slow press is not a tap.
        return distance < ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context))
                && (System.currentTimeMillis() - downTime) < ViewConfiguration.getTapTimeout();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isFastFling() {
        if (velocityTracker == null) {
            return false;
        }
        // Units of 1000 give pixels per second, capped at maxFlingVelocity. Only the X axis
        // counts, so a fast vertical flick alone never throws the card.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        final int xVelocity = (int) velocityTracker.getXVelocity();
        return Math.abs(xVelocity) > minFlingVelocity;
    }

    private void resetTouch() {
        swipeProgress = 0f;
        touchDown.set(0f, 0f);
        touchLast.set(0f, 0f);
        releaseVelocityTracker();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    private void moveTopView(float eventX, float eventY) {
        View view = getTopView();
        swipeProgress = 0f;
        // The target position is the card's current x and y plus the finger delta since the last
        // event. The transformers receive it as an absolute position.
        float dx = eventX - touchLast.x + view.getX();
        float dy = eventY - touchLast.y + view.getY();
        // Progress uses the card's x from before this move is dispatched, so it trails the finger
        // by one event. An x of exactly 0 counts as a swipe to the right.
        swipeProgress = Math.abs(view.getX()) / view.getWidth();
        if (view.getX() < 0) {
            swipedRight = false;
        } else {
            swipedRight = true;
        }
        dispatchTransform(dx, dy, swipeProgress, swipedRight);
    }

    public static double distance(int dx, int dy, double xlen) {
        // Euclidean length scaled by xlen. For example, (3, 4) with xlen 10 gives 0.5.
        return Math.sqrt(dx * dx + dy * dy) / xlen;
    }

    private void animateToOrigin(final float fromX, final float fromY, final PointF velocity) {
        PointF startPointF = new PointF(fromX, fromY);
        PointF endPointF = new PointF(0, 0);

        // Interpolates from the card's current point to (0, 0) over 300 ms. Each frame recomputes
        // progress and direction from the top view's actual x and sends them through
        // dispatchTransform.
        ValueAnimator mapAnim = ValueAnimator.ofObject(new PointEvaluator(), startPointF, endPointF);
        mapAnim.setDuration(300);
        runningAnim = mapAnim;
        mapAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF tmpPointF = (PointF) animation.getAnimatedValue();
                View topView = getTopView();
                boolean swipedRight = topView.getX() < 0 ? false : true;
                float progress = Math.abs((topView.getX() - 0)  * 1.0f) / topView.getWidth();
                dispatchTransform(tmpPointF.x, tmpPointF.y, progress, swipedRight);
            }
        });
        mapAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A superseded or reset animation returns early, so it does not touch the new
                // state.
                if (animation != runningAnim) {
                    return;
                }
                runningAnim = null;
                View topView = getTopView();
                // Every transformer resets the top card once it is back at rest, clearing any
                // residue of the drag.
                for (PageTransformer transformer:transformers) {
                    transformer.reset(topView);
                }
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }
        });
        mapAnim.start();

    }

    private void dispatchTransform(float dx, float dy, float progress, boolean swipedRight) {
        if (holders.size() <= 0) {
            return;
        }
        // Each transformer sees every card with its stack index, 0 being the top, in the order
        // they were added: rotate, scale, translate, then any added later.
        for (int j = 0; j < holders.size(); j++) {
            View itemView = holders.get(j).itemView;
            for (PageTransformer transformer : transformers) {
                transformer.transformPage(itemView, dx, dy, progress, swipedRight, j);
            }
        }
        if (swipeListener != null) {
            swipeListener.onSwiping(dx, dy, progress, swipedRight);
        }
    }

    /**
     * A programmatic throw that animates the top card from (0, 0) to 1.3 screen widths to the
     * chosen side. It is ignored while an animation runs.
     */
    public void swipe(boolean right) {
        if (animating) {
            return;
        }
        if (right) {
            animateOut(DisplayUtils.getScreenWidth() * 1.3f, 0f, new PointF(0f, 0f));
        } else {
            animateOut(-DisplayUtils.getScreenWidth() * 1.3f, 0f, new PointF(0f, 0f));
        }
    }

    private void fillHolders() {
        fillWith(null);
    }

    private void fillWith(DraftingBaseAdapter.ViewHolder holder) {
        int counter = 0;
        // Adds cards while the remaining item count is at least visibleCount and the stack is
        // short. visibleCount is not recomputed after a swipe, so with 10 items, position 8 and
        // visibleCount 3, nothing is added.
        while ((adapter.getItemCount() - getPosition()) >= visibleCount && holders.size() < visibleCount) {
            // Only the first card added reuses the given holder, and any further ones are created
            // fresh.
            if (counter == 0) {
                addHolder(holder);
            } else {
                addHolder(null);
            }
            counter++;
        }
    }

    private void addHolder(DraftingBaseAdapter.ViewHolder holder) {

        // A new card takes the adapter index just below the current stack. For example, position 5
        // with 2 holders gives item 7.
        int position = getPosition() + holders.size();
        if (holder == null) {
            // A fresh holder is created, bound and tagged by obtainHolder. A reused one is only
            // rebound, so its tag is rewritten on the next line.
            holder = adapter.obtainHolder(this, position);
        } else {
            adapter.bindHolder(holder, position);
        }
        DraftingBaseAdapter.ViewHolder.setItemPosition(holder.itemView, position);

        View newUnderChild = holder.itemView;

        addView(newUnderChild, 0);

        for (PageTransformer transformer : transformers) {
            // resetPage gets the stack index the card will occupy, which is the size before it is
            // added.
            transformer.resetPage(newUnderChild, holders.size());
        }
        holders.add(holder);

        requestLayout();
        // The first card of an empty stack triggers onSwiped with no view and NO_POSITION, along
        // with the number of remaining items.
        if (holders.size() == 1 && swipeListener != null) {
            swipeListener.onSwiped(null, NO_POSITION, true, adapter.getItemCount() - getPosition() );
        }
    }

    private void animateOut(float fromX, float fromY, final PointF velocity) {
        final View topView = getTopView();
        // The start point comes in as velocity: the card's current position for a release, or (0,
        // 0) for swipe().
        PointF startPointF = new PointF(velocity.x, velocity.y);
        PointF endPointF = new PointF(fromX, fromY);
        float gap = 0.2f;
        float gapX = gap * fromX;
        float gapY = gap * fromY;

        // Extends the end point in steps of 20% of the from values until x reaches 1.3 screen
        // widths. On a 1000 px screen, fromX 600 steps by 120 through 720, 840, 960, 1080 and 1200
        // to 1320.
        while (Math.abs(endPointF.x) < DisplayUtils.getScreenWidth() * 1.3f) {
            endPointF.x += gapX;
            endPointF.y += gapY;
        }

        // With no vertical component at all, the card leaves along a horizontal line.
        if ((fromY == 0 && velocity.y == 0)) {
            endPointF.y = 0;
        }

        ValueAnimator mapAnim = ValueAnimator.ofObject(new PointEvaluator(), startPointF, endPointF);
        mapAnim.setDuration(300);
        runningAnim = mapAnim;
        mapAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != runningAnim) {
                    return;
                }
                runningAnim = null;
                // The top card is removed from both the list and the layout before anything else.
                // If the stack was already empty, only the flag is cleared.
                DraftingBaseAdapter.ViewHolder topHolder = removeTopHolder();
                if (topHolder == null) {
                    animating = false;
                    return;
                }
                // Cleared so that the next down looks up the new top card's drag handle.
                sideView = null;
                boolean toRight = topHolder.itemView.getX() <= 0 ? false : true;
                DraftingView.this.setPosition(DraftingView.this.getPosition() + 1);

                if (swipeListener != null) {
                    // The reported index is read from the leaving view's tag. leftCount is the
                    // item count minus the position that has just advanced.
                    swipeListener.onSwiped(topHolder.itemView, DraftingBaseAdapter.ViewHolder.getItemPosition(topHolder.itemView),
                            toRight, adapter.getItemCount() - getPosition());
                }
                // The leaving holder is rebound to the next item and re-added at the bottom, so no
                // view is created per swipe while enough items remain.
                fillWith(topHolder);

                animating = false;
            }
        });

        mapAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF tmpPointF = (PointF) animation.getAnimatedValue();
                // topView was captured when animateOut was called, so frames keep tracking the
                // leaving card even if the stack changes.
                if (topView == null) {
                    return;
                }
                boolean right = topView.getX() < 0 ? false : true;
                float progress = Math.abs((topView.getX() - 0)  * 1.0f) / topView.getWidth();
                dispatchTransform(tmpPointF.x, tmpPointF.y, progress, right);
            }
        });
        mapAnim.start();

    }


    private DraftingBaseAdapter.ViewHolder removeTopHolder() {
        if (holders == null || holders.size() == 0) {
            return null;
        }
        DraftingBaseAdapter.ViewHolder viewHolder = getTopHolder();
        // Removes the holder from the list and its view from this layout, so the caller owns the
        // detached holder.
        holders.remove(viewHolder);
        removeView(viewHolder.itemView);
        return viewHolder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    class ItemObserver extends DataSetObserver {


        private boolean isDirty = false;

        private ItemObserver() {
        }

        @Override
        public void onChanged() {
            updateVisibleCount();

        }

        @Override
        public void onInvalidated() {
            updateVisibleCount();

        }

        private void updateVisibleCount() {
            // Caps the count at MAX_VISIBLE_PAGES. With 5 items and position 4, it becomes 1.
            visibleCount = (adapter.getItemCount() - getPosition()) < MAX_VISIBLE_PAGES ? (adapter.getItemCount() - getPosition()) : MAX_VISIBLE_PAGES;
            // Refills right after recomputing, so a data change can add cards to a short stack.
            fillHolders();
        }
    }

    public void setOnSwipeListener( @NonNull OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    /**
     * DEFAULT does nothing and always allows a swipe. It is the initial listener, so the null
     * checks in this view are never what stops a callback.
     */
    public static abstract class OnSwipeListener {

        public static final OnSwipeListener DEFAULT = new OnSwipeListener() {
            @Override
            public void onSwiping(float dx, float dy, float progress, boolean swipedRight) {

            }

            @Override
            public void onSwiped(View topView, int position, boolean swipedRight, int leftCount) {

            }

            @Override
            public boolean canSwipe(View topView, float dx, float dy, PointF touchDown, float progress, boolean swipedRight) {
                return true;
            }
        };

        public void onSwiping(float dx, float dy, float progress, boolean swipedRight) {

        }

        /**
         * topView is null and position is NO_POSITION when a first card fills an empty stack.
         * Otherwise they identify the card that has just left. leftCount is the item count minus
         * the new position.
         */
        public abstract void onSwiped(View topView, int position, boolean swipedRight, int leftCount);

        public boolean canSwipe(View topView, float dx, float dy, PointF touchDown, float progress, boolean swipedRight) {
            return true;
        }

        public void onTopViewChanged(View topView) {

        }

    }
}
