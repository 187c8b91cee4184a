package com.bralefen.yuewan.view.cardview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A stack of cards from a {@link CardAdapter}: the top card follows a drag from its draggable area and, let go far
 * enough to a side, flies off so that the next card shows; a shorter drag puts it back.
 */
public class CardSlidePanel extends FrameLayout {

    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;
    private static final int VIEW_COUNT = 3;

    public interface CardSwitchListener {
        void onShow(int index);

        void onCardVanish(int index, int type);
    }

    private CardAdapter adapter;
    private CardSwitchListener cardSwitchListener;
    private int showingIndex;
    private float downX;
    private float downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showingIndex = 0;
            fillCards();
        }
    };

    public CardSlidePanel(Context context) {
        super(context);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CardAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        showingIndex = 0;
        fillCards();
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        this.cardSwitchListener = listener;
    }

    private void fillCards() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = Math.min(VIEW_COUNT, adapter.getCount() - showingIndex);
        // The first card added lies at the bottom, so the showing card is added last.
        for (int i = count - 1; i >= 0; i--) {
            View card = inflater.inflate(adapter.getLayoutId(), this, false);
            adapter.bindView(card, showingIndex + i);
            float scale = 1f - 0.05f * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(24 * i * getResources().getDisplayMetrics().density);
            addView(card);
        }
        if (count > 0 && cardSwitchListener != null) {
            cardSwitchListener.onShow(showingIndex);
        }
    }

    private View topCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View top = topCard();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            Rect area = top == null ? null : adapter.obtainDraggableArea(top);
            dragging = area != null && area.contains((int) downX, (int) downY);
            return false;
        }
        return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY) && Math.abs(ev.getX() - downX) > 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View top = topCard();
        if (top == null || !dragging) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setRotation(dx / getWidth() * 15f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(dx) > getWidth() / 3f) {
                    vanish(dx < 0 ? VANISH_TYPE_LEFT : VANISH_TYPE_RIGHT);
                } else {
                    top.animate().translationX(0).rotation(0).start();
                }
                return true;
            default:
                return true;
        }
    }

    private void vanish(int type) {
        int index = showingIndex;
        showingIndex++;
        if (cardSwitchListener != null) {
            cardSwitchListener.onCardVanish(index, type);
        }
        fillCards();
    }
}
