package com.bralefen.yuewan.view.cardview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;

/**
 * Cards of a {@link CardSlidePanel}: their count, layout and binding, and the area of a card that may be dragged.
 */
public abstract class CardAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getLayoutId();

    public abstract int getCount();

    public abstract void bindView(View view, int index);

    public abstract Object getItem(int index);

    /** The area of the card in its parent that starts a drag; the whole card by default. */
    public Rect obtainDraggableArea(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
