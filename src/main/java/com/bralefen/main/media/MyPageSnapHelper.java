package com.bralefen.main.media;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a list one page at a time and tells which page it settled on.
 */
public class MyPageSnapHelper extends PagerSnapHelper {

    private int currentPosition = 0;
    private OnPageSelectLisener onPageSelectListener;

    @Override
    public void attachToRecyclerView(@Nullable final RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || view.getLayoutManager() == null) {
                    return;
                }
                View snapView = findSnapView(view.getLayoutManager());
                if (snapView == null) {
                    return;
                }
                int position = view.getLayoutManager().getPosition(snapView);
                // Only a settled page change is reported; a scroll back to the same page is not.
                if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                    currentPosition = position;
                    if (onPageSelectListener != null) {
                        onPageSelectListener.onPageSelected(position);
                    }
                }
            }
        });
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setOnPageSelectListener(OnPageSelectLisener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }

    public interface OnPageSelectLisener {
        void onPageSelected(int position);
    }
}
