/*
 * Shows photos as a four-column grid of square cells, followed by an add cell while fewer than
 * nine photos are given. setPhotos rebuilds every child from the list and loads each image through
 * Fresco. onMeasure and onLayout then size and place all children, the add cell included. Delete
 * and add taps go to the optional OnStateChangeListener, and deleting removes only the view,
 * leaving the photos list unchanged.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.utils.DisplayUtils;
import com.engine.imageloader.FrescoImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PickPhotoGroup extends FrameLayout {
    private int division = DisplayUtils.dpToPx(2f);
    private List<PhotoItem> photos;
    private static final int COLUMN_COUNT = 4;

    private OnStateChangeListener stateListener;

    public void setStateListener(OnStateChangeListener listener) {
        if (listener == null) return;
        stateListener = listener;
    }

    public interface OnStateChangeListener {
        void onPhotoSelected(int from, PhotoItem item);

        void onPhotoRemoved(int from, PhotoItem item);

        void onAddClick();
    }

    public PickPhotoGroup(@NonNull Context context) {
        super(context);
    }

    public PickPhotoGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickPhotoGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // Cell side is the width left after padding and the three inner gaps, divided by four: a
        // 1001 px spec with 20 px padding per side and a 4 px gap leaves 949 px, so cells are 237
        // px. Width and height share one spec, so cells are square.
        width -= getPaddingLeft() + getPaddingRight() + division * (COLUMN_COUNT - 1);

        int childSize = width / COLUMN_COUNT;
        int childSpec = MeasureSpec.makeMeasureSpec(childSize, mode);

        int childCount = getChildCount();
        // Rows round the child count up: 6 children make 2 rows, so the height is 2 × 237 + 4 =
        // 478 px before padding.
        int lines = childCount / COLUMN_COUNT + (childCount % COLUMN_COUNT == 0 ? 0 : 1);
        int height = childSize * lines + (lines - 1) * division;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(childSpec, childSpec);
        }

        // Adding padding and gaps back gives the full spec width, 1001 px in the example, not four
        // cells plus gaps.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight() + division * (COLUMN_COUNT - 1),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        // rowRemain tracks unused width in the current row. A new row starts once it falls to the
        // gap size or below, or after every COLUMN_COUNT cells.
        int rowRemain = getMeasuredWidth();
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();

        int division = this.division;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

            // Only the very first child counts the left padding, and later rows subtract a gap
            // instead. With the example numbers rowRemain goes 744, 503, 262, 21, so the fourth
            // cell ends the row by the column rule.
            if (i == 0) {
                rowRemain -= childWidth + getPaddingLeft();
            } else {
                rowRemain -= childWidth + division;
            }
            childLeft += childWidth + division;

            if (rowRemain <= division || (i + 1) % COLUMN_COUNT == 0) {
                rowRemain = getMeasuredWidth();
                childTop += childHeight + this.division;
                childLeft = getPaddingLeft();
            }
        }
    }

    public void setDivision(int division) {
        if (division < 0) return;
        this.division = division;
    }

    public int getPhotoCount() {
        int count = getChildCount();
        // The add cell is recognised by its R.id.extra id and is not counted.
        return findViewById(R.id.extra) == null ? count : count - 1;
    }

    public void setPhotos(@NonNull ArrayList<PhotoItem> newPhotos) {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        photos = newPhotos;
        int size = photos != null ? photos.size() : 0;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < size; i++) {
            // The cell is added before the null check, so a null entry still takes a grid slot
            // without any image or delete control setup.
            View itemView = inflater.inflate(R.layout.pick_photo_layout, this, false);
            addView(itemView);
            PhotoItem photo = photos.get(i);
            if (photo == null) continue;
            String path = TextUtils.isEmpty(photo.copyPath) ? photo.imagePath : photo.copyPath;

            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setRoundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dpToPx(4f)))
                    .build();

            SimpleDraweeView image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            image.setHierarchy(hierarchy);

            FrescoImageLoader.getInstance().loadImage(image, FrescoImageLoader.addFileScheme(path));

            View delete = itemView.findViewById(R.id.delete);
            // With one photo the delete control is hidden, so the last photo cannot be removed
            // here.
            if (size < 2) {
                delete.setVisibility(GONE);
            } else {
                delete.setVisibility(VISIBLE);
                delete.setOnClickListener(new OnDeleteClickListener(itemView, photo));
            }
        }

        // The add cell is appended last, so it fills the slot after the photos.
        if (size < 9) {
            addAddButton();
        }
        requestLayout();
    }

    /**
     * The R.id.extra id lets getPhotoCount and the delete handler find this cell. Its top and
     * right padding shrink the icon inside the square cell.
     */
    private void addAddButton() {
        ImageView btn = new ImageView(getContext());
        btn.setId(R.id.extra);

        btn.setPadding(0, DisplayUtils.dpToPx(10f), DisplayUtils.dpToPx(10f), 0);
        btn.setImageResource(R.drawable.publish_tianjia);
        addView(btn);

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateListener == null) return;
                stateListener.onAddClick();
            }
        });
    }


    class OnDeleteClickListener implements OnClickListener {
        View itemView;
        PhotoItem photoItem;

        OnDeleteClickListener(View itemView, PhotoItem photoItem) {
            this.itemView = itemView;
            this.photoItem = photoItem;
        }

        @Override
        public void onClick(View v) {
            removeView(itemView);
            // The position argument is always 0, whichever cell was removed.
            if (stateListener != null)
                stateListener.onPhotoRemoved(0, photoItem);
            // With nine photos there was no add cell, so one is appended now that a slot is free.
            if (findViewById(R.id.extra) == null)
                addAddButton();
            // The add cell exists by now, so fewer than three children means a single photo
            // remains at index 0, and its delete control is hidden.
            if (getChildCount() < 3) {
                getChildAt(0).findViewById(R.id.delete).setVisibility(GONE);
            }
        }
    }
}
