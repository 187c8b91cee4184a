// Stand-in for the razerdp FriendCircle UI library (not served by any registry here): a grid of up to nine images
// from a PhotoContentsBaseAdapter. One image shows alone at its aspect ratio, four as two by two, others three across.
package razerdp.github.com.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import razerdp.github.com.widget.adapter.PhotoContentsBaseAdapter;

public class PhotoContents extends ViewGroup {
    private static final int MAX_IMAGES = 9;

    private final int spacing;
    private PhotoContentsBaseAdapter adapter;
    private OnItemClickListener itemClickListener;
    private boolean picsFilled;
    private boolean gridDisplay;
    private float singleAspectRatio = 1f;

    public PhotoContents(Context context) {
        this(context, null);
    }

    public PhotoContents(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /** true: the cells share the whole width; false: each cell is a third of it. */
    public void setPicsFilledMode(boolean picsFilled) {
        this.picsFilled = picsFilled;
        requestLayout();
    }

    /** true: a single image shows as a grid cell too. */
    public void setGirdDisplay(boolean gridDisplay) {
        this.gridDisplay = gridDisplay;
        requestLayout();
    }

    /** Width over height of a single image. */
    public void setSingleAspectRatio(float aspectRatio) {
        singleAspectRatio = aspectRatio > 0 ? aspectRatio : 1f;
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setAdapter(PhotoContentsBaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setDataChangedListener(null);
        }
        this.adapter = adapter;
        adapter.setDataChangedListener(this::bindImages);
        bindImages();
    }

    /** Each image's bounds on screen, in order. */
    public List<Rect> m() {
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            Rect rect = new Rect();
            getChildAt(i).getGlobalVisibleRect(rect);
            bounds.add(rect);
        }
        return bounds;
    }

    private void bindImages() {
        int count = Math.min(adapter.b(), MAX_IMAGES);
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ImageView old = i < getChildCount() ? (ImageView) getChildAt(i) : null;
            ImageView view = adapter.a(old, this, i);
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
            final int position = i;
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.a((ImageView) v, position);
                }
            });
            adapter.a(i, view);
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        if (count == 1 && !gridDisplay) {
            return 1;
        }
        return count == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int columns = columns();
        int cellWidth = picsFilled ? (width - spacing * (columns - 1)) / columns : (width - spacing * 2) / 3;
        int cellHeight = columns == 1 ? (int) (cellWidth / singleAspectRatio) : cellWidth;
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        int rows = (count + columns - 1) / columns;
        setMeasuredDimension(width, rows * cellHeight + (rows - 1) * spacing);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = (i % columns) * (child.getMeasuredWidth() + spacing);
            int y = (i / columns) * (child.getMeasuredHeight() + spacing);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    public interface OnItemClickListener {
        void a(ImageView itemView, int position);
    }
}
