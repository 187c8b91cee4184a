/*
 * Shows up to three gesture rows that are inflated from a vertical layout. addGesture fills the
 * next free row in order, using filledCount as the cursor, and makes that row visible. reset hides
 * every row and moves the cursor back to the first row. The select and unselect calls go out to
 * all three rows, and a click shows a toast built from the clicked view's tag.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.bralefen.R;
import com.bralefen.gesturemagic.info.Gesture;

public class GestureVerticalLayout extends GestureBaseLayout implements View.OnClickListener, GestureBaseItemLayout.onItemClikListener {

    private GestureHorizontalItemLayout item1Layout;
    private GestureHorizontalItemLayout item2Layout;
    private GestureHorizontalItemLayout item3Layout;
    /**
     * Counts the rows filled since the last reset and runs from 0 to 3. The next gesture goes into
     * the row at this index.
     */
    private int filledCount = 0;
    public GestureVerticalLayout(Context context) {
        this(context, null);
    }

    public GestureVerticalLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        // Passing this as the root attaches the inflated rows as children of this layout, so the
        // findViewById lookups below resolve inside it.
        View rootView = View.inflate(context, R.layout.gesture_vertical, this);
        item1Layout = (GestureHorizontalItemLayout) rootView.findViewById(R.id.GestureVerticalItemLayout1);
        item2Layout = (GestureHorizontalItemLayout) rootView.findViewById(R.id.GestureVerticalItemLayout2);
        item3Layout = (GestureHorizontalItemLayout) rootView.findViewById(R.id.GestureVerticalItemLayout3);
    }

    @Override
    public void addGesture(Gesture aGesture) {
        // A null gesture is dropped without using up a row.
        if (aGesture == null) {
            return;
        }
        // The rows fill strictly in order. For example, after two adds filledCount is 2, so the
        // third gesture lands in item3Layout. A fourth add sees 3, falls to default and is ignored
        // until reset.
        switch (filledCount) {
            case 0:
                item1Layout.setData(aGesture);
                // Each filled row sends its item clicks back to this layout.
                item1Layout.setOnItemClikListener(this);
                item1Layout.setVisibility(VISIBLE);
                filledCount++;
                break;
            case 1:
                item2Layout.setData(aGesture);
                item2Layout.setOnItemClikListener(this);
                item2Layout.setVisibility(VISIBLE);
                filledCount++;
                break;
            case 2:
                item3Layout.setData(aGesture);
                item3Layout.setOnItemClikListener(this);
                item3Layout.setVisibility(VISIBLE);
                filledCount++;
                break;
            default:
                break;
        }
    }

    @Override
    public void reset() {
        // Only visibility and the cursor are reset; row data stays until the next addGesture
        // overwrites item1Layout first.
        filledCount = 0;
        item1Layout.setVisibility(INVISIBLE);
        item2Layout.setVisibility(INVISIBLE);
        item3Layout.setVisibility(INVISIBLE);
    }

    @Override
    public void setSelectAll() {
        // The null checks let select-all run even if the row fields were never bound by initView.
        if (item1Layout != null) {
            item1Layout.setSelectAll();
        }
        if (item2Layout != null) {
            item2Layout.setSelectAll();
        }
        if (item3Layout != null) {
            item3Layout.setSelectAll();
        }
    }

    @Override
    public void setUnSelectAll() {
        if (item1Layout != null) {
            item1Layout.setUnSelectAll();
        }
        if (item2Layout != null) {
            item2Layout.setUnSelectAll();
        }
        if (item3Layout != null) {
            item3Layout.setUnSelectAll();
        }
    }

    @Override
    public void onClick(View v) {
        // The message is built from the view's tag, so an untagged view shows "View null".
        Toast.makeText(getContext(), "View " + v.getTag(), Toast.LENGTH_LONG).show();
    }
}
