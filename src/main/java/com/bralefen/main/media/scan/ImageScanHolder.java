/*
 * Builds the viewer inside the activity's root view. onCreate sets up a horizontal RecyclerView of
 * PhotoViewHolder pages with a page snap helper. When a builder is set, it loads the builder's
 * items, scrolls to its start position and applies its visibility flags. The snap helper's
 * page-selected callback updates the dots and page number and tells the listener. Tapping a page
 * either toggles the control overlays or, with controls off, reports the item as selected. The
 * builder field must be assigned before onCreate, and addIndicators must run before
 * updatePageIndicator.
 */
package com.bralefen.main.media.scan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.main.media.MyPageSnapHelper;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gesture.ImageRefreshEvent;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.live.LiveEnterHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageScanHolder extends ItemViewHolder {

    RecyclerView recyclerView;
    private HeaderEasyAdapter<LocalMediaData> adapter;
    /**
     * Both view types create the same PhotoViewHolder; the type only separates large still images
     * from the rest in the adapter.
     */
    private final static int VIEW_TYPE_LARGE = 9;
    private final static int VIEW_TYPE_SMALL = 11;
    public ImageScanBuilder builder;
    private LinearLayoutManager layoutManager;
    private MyPageSnapHelper snapHelper;
    private ViewGroup indicatorContainer;
    private MyListener listener;
    private ViewGroup controlsContainer;
    private TextView confirmView;
    private TextView pageNumberView;
    private ViewGroup bottomBar;
    private LiveEnterHolder liveEnterHolder;

    public interface MyListener {
        void onBackPressed();

        void onPageChanged(int index);

        void onItemSelected(int position, LocalMediaData item);
    }

    /**
     * Has an empty body; onSetValues casts its model to a list and passes it here.
     */
    public void bindItems(List<LocalMediaData> list, PositionInfo pos) {
    }

    @Override
    public void onSetValues(Object model, PositionInfo pos) {
        bindItems((List<LocalMediaData>) model, pos);
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    /**
     * Only when the list is non-empty and the snap position lies inside the adapter range does
     * this send the current page an ImageRefreshEvent payload with shouldFinish true and return
     * true, so the caller skips finishing. For an empty list or an out-of-range position it
     * returns false.
     */
    public boolean notifyCurrentItemChanged() {
        if (adapter.getItems().size() > 0 && snapHelper.getCurrentPosition() >= 0 && snapHelper.getCurrentPosition() < adapter.getItemCount()) {
            ImageRefreshEvent event = new ImageRefreshEvent();
            event.shouldFinish = true;
            adapter.notifyItemChanged(snapHelper.getCurrentPosition(), event);
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fB;
    }

    @Override
    public void onCreate(int position) {
        recyclerView = (RecyclerView) getView().findViewById(R.id.Ak);
        // Horizontal and not reversed, so index 0 is the leftmost page.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        adapter = new HeaderEasyAdapter<LocalMediaData>(getContext()) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                if (viewType == VIEW_TYPE_LARGE) {
                    return new PhotoViewHolder(builder);
                } else {
                    return new PhotoViewHolder(builder);
                }
            }

            @Override
            protected int getMyItemViewType(int position) {
                LocalMediaData data = adapter.getItems().get(position);
                // A GIF falls into the small type even when it is large, so only large still
                // images get VIEW_TYPE_LARGE.
                if (data.isLargeImage() && !data.isGif()) {
                    return VIEW_TYPE_LARGE;
                } else {
                    return VIEW_TYPE_SMALL;
                }
            }
        };
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<LocalMediaData>() {
            @Override
            public void onItemClick(int position, LocalMediaData localMediaData) {
                // With controls off, a tap is passed to the listener as a selection;
                // ImageNewScanActivity answers it by going back.
                if (!builder.showControls) {
                    if (listener != null) {
                        listener.onItemSelected(position, localMediaData);
                    }
                    return;
                }
                // The bottom bar comes back only if the confirm view is visible, so a viewer
                // without confirm never shows an empty bar.
                if (controlsContainer.getVisibility() == View.VISIBLE) {
                    controlsContainer.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                } else {
                    controlsContainer.setVisibility(View.VISIBLE);
                    if (confirmView.getVisibility() == View.VISIBLE) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseEasyRecyclerAdapter.OnItemLongClickListener<LocalMediaData>() {
            @Override
            public void onItemLongClick(int position, LocalMediaData localMediaData) {
            }
        });
        controlsContainer = (ViewGroup) findViewById(R.id.Tl);
        // The cast assumes the holder's context is an Activity. A click here finishes that
        // activity directly, so no result is set and no refresh event is sent.
        findViewById(R.id.uY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        pageNumberView = (TextView) findViewById(R.id.sT);
        bottomBar = (ViewGroup) findViewById(R.id.eB);
        confirmView = (TextView) findViewById(R.id.MR);
        recyclerView.setAdapter(adapter);

        // The snap helper is attached after the adapter. Its current position is what
        // getCurrentPosition and notifyCurrentItemChanged read.
        snapHelper = new MyPageSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        snapHelper.setOnPageSelectListener(new MyPageSnapHelper.OnPageSelectLisener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageChanged(position);
                }
                updatePageIndicator(position);
            }
        });
        liveEnterHolder = new LiveEnterHolder();
        liveEnterHolder.bindView(findViewById(R.id.wo));
        liveEnterHolder.onCreate(0);
        // Without a builder only the live-entry view is hidden; the list, dots and controls keep
        // their layout defaults.
        if (builder != null) {
            adapter.setItems(builder.items);
            // Both the layout and the snap helper are moved to the start index, and then
            // updatePageIndicator is called directly to draw the dots and page number for that
            // index.
            layoutManager.scrollToPositionWithOffset(builder.position, 0);
            snapHelper.setCurrentPosition(builder.position);
            addIndicators(builder.items);
            updatePageIndicator(builder.position);
            if (builder.showConfirm) {
                bottomBar.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.VISIBLE);
                // The label counts every item, for example three images give 使用(3).
                confirmView.setText(String.format("使用(%d)", builder.items.size()));
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the adapter's items into an ArrayList, because
                        // putParcelableArrayListExtra needs one; ImageNewScanActivity.parseResult
                        // reads it back under "param1".
                        ArrayList<LocalMediaData> list = new ArrayList<>();
                        list.addAll(adapter.getItems());
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("param1", list);
                        ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                        ((Activity) getContext()).finish();
                    }
                });
            }
            if (!builder.showPageNumber) {
                pageNumberView.setVisibility(View.GONE);
            }
            if (builder.jumpInfo != null) {
                liveEnterHolder.show();
                liveEnterHolder.updateInfo(builder.jumpInfo);
            } else {
                liveEnterHolder.hide();
            }
            // Runs after the confirm branch, so turning controls off also hides a bottom bar that
            // the confirm option has just shown.
            if (builder.showControls) {
                controlsContainer.setVisibility(View.VISIBLE);
                if (confirmView.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                controlsContainer.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            liveEnterHolder.hide();
        }
    }

    /**
     * Returns 0 until onCreate has created the snap helper.
     */
    public int getCurrentPosition() {
        if (snapHelper != null) {
            return snapHelper.getCurrentPosition();
        }
        return 0;
    }

    private void addIndicators(List<LocalMediaData> items) {
        // Appends one dot per item without removing existing children; the padding of 6 is in raw
        // pixels.
        indicatorContainer = getView().findViewById(R.id.ly);
        for (int i=0;i<items.size();i++) {
            ImageView view = new ImageView(getContext());
            updateIndicatorImage(view, 0, i);
            view.setPadding(6, 0, 6, 0);
            indicatorContainer.addView(view);
        }
    }

    /**
     * Marks the dot at the given position and shows a 1-based page number, for example position 2
     * of 5 shows "3".
     */
    public void updatePageIndicator(int position) {
        for (int i=0;i<indicatorContainer.getChildCount();i++) {
            updateIndicatorImage((ImageView) indicatorContainer.getChildAt(i), position, i);
        }
        pageNumberView.setText(String.valueOf(position + 1));
    }

    /**
     * Uses one drawable for the selected dot and another for every other dot.
     */
    private void updateIndicatorImage(ImageView view, int position, int index) {
        if (position == index) {
            view.setImageResource(R.drawable.gX);
        } else {
            view.setImageResource(R.drawable.gY);
        }
    }
}
