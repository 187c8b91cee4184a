/*
 * Shows a horizontal strip of picked media with a trailing add cell, capped at MAX_IMAGE_SIZE
 * items. onCreate builds the list, the adapter and the add footer. The add cell starts the gallery
 * picker, and the host must forward the activity result to onResultForActivity, which appends the
 * picked items. Deleting goes from the item holder's delete callback to delete(). Every change to
 * the list is followed by refreshFooterState, so the add cell shows only while there is room, and
 * getDatas hands out the adapter's item list.
 */
package com.bralefen.yuewan.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gallery.MediaPrepareActivity;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

import java.util.ArrayList;
import java.util.List;

public class AddImageHolder extends ItemViewHolder<String> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_IMAGE = 2;

    /**
     * Cap on real items, footer excluded. At 9 items the add cell stays and the picker may return
     * 1 more; at 10 the cell is removed and opening the gallery shows a limit toast instead.
     */
    protected int MAX_IMAGE_SIZE = 10;

    protected RecyclerView content;

    private LinearLayoutManager linearLayoutManager;

    public HeaderEasyAdapter<LocalMediaData> mAdapter;

    private PublishRewardMoreHolder addImageHolder;

    /**
     * Passed both to the picker and to parseResult. Change it with setRequestCode before
     * openGallery if another picker on the same activity uses this value.
     */
    private int requestCode = 0xBC;

    protected StateChangeListener stateChangeListener;

    /**
     * Runs from onCreate, and mAdapter and content stay null until it has, so setDatas, delete and
     * onResultForActivity must not be called earlier. The add holder is built before the adapter
     * so that refreshFooterState at the end can attach its view.
     */
    private void init() {
        content = (RecyclerView) getView().findViewById(R.id.jn);
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        content.setLayoutManager(linearLayoutManager);

        getAddItemHolder();
        mAdapter = new HeaderEasyAdapter<LocalMediaData>(getContext(), new ArrayList<LocalMediaData>(), new ImageItemListener() {
            @Override
            public void onImageDelete(LocalMediaData data) {
                // indexOf gives -1 when the item is no longer in the list, and delete ignores such
                // an index.
                int index = mAdapter.getItems().indexOf(data);
                delete(index);
            }
        }) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected ItemViewHolder getViewHolder(int position) {
                // A fresh holder for every position; the showDeleteIc value goes into each one.
                return getImageItemHolder();
            }
        };
        mAdapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<LocalMediaData>() {
            @Override
            public void onItemClick(int position, LocalMediaData data) {
                onMediaItemClick(position, data);
            }
        });
        content.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first adapter position gets a 15dp left inset and every later cell 7.5dp, so
                // the strip starts with a wider margin than the gaps between cells.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtil.dip2px(parent.getContext(), 15.0f);
                } else {
                    outRect.left = DensityUtil.dip2px(parent.getContext(), 7.5f);
                }
            }
        });
        content.setAdapter(mAdapter);

        refreshFooterState();
    }

    public void onMediaItemClick(int position, LocalMediaData data) {
        // Null data is looked up by position; if it is still null, nothing opens.
        if (data == null) {
            data = mAdapter.getItem(position);
        }
        if (data == null) {
            return;
        }

        List<Rect> rects = new ArrayList<>();

        // 处理已加入的图片
        for (int i = 0; i < mAdapter.getItems().size(); i++) {
            LocalMediaData itemData = mAdapter.getItems().get(i);
            // Only image items get a rect, so the i-th rect belongs to the i-th image, not the
            // i-th item. An item scrolled off screen has no view and gets an empty Rect, which
            // keeps the count matching.
            if (itemData.isImage()) {
                Rect rect = new Rect();
                View itemView = linearLayoutManager.findViewByPosition(i);
                if (itemView != null) {
                    itemView.getGlobalVisibleRect(rect);
                }
                rects.add(rect);
            }
        }

        startImageNewScan(position, mAdapter.getItems(), rects);
    }

    /**
     * Empty in this class. It receives the clicked position, all items and the image rects built
     * by onMediaItemClick.
     */
    public void startImageNewScan(int position, List<LocalMediaData> items, List<Rect> rects) {
    }

    /**
     * Created once and cached, so every footer add or remove uses the same view. It is inflated
     * with content as parent only for layout params and is not attached; a click on it opens the
     * gallery.
     */
    protected ItemViewHolder getAddItemHolder() {
        if (addImageHolder == null) {
            addImageHolder = new PublishRewardMoreHolder();
            addImageHolder.bindView(LayoutInflater.from(getContext()).inflate(addImageHolder.getLayoutId(), content, false));
            addImageHolder.onCreate(0);
            addImageHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGallery();
                }
            });
        }
        return addImageHolder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ItemViewHolder<LocalMediaData> getImageItemHolder() {
        return new PublishRewardImageItemHolder(showDeleteIc());
    }

    /**
     * The value is handed to every new PublishRewardImageItemHolder.
     */
    protected boolean showDeleteIc() {
        return true;
    }

    /**
     * Copies datas into a new list, so later deletes and additions do not touch the caller's list,
     * and null clears the strip. With jump true, it scrolls to the last adapter position after
     * refreshing.
     */
    public void setDatas(List<LocalMediaData> datas, boolean jump) {
        ArrayList<LocalMediaData> thumbData = new ArrayList<>();

        if (datas != null) {
            thumbData.addAll(datas);
        }

        mAdapter.setItems(thumbData);
        refreshView();

        if (jump) {
            content.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    private void refreshView() {
        refreshFooterState();
    }

    /**
     * Called after every list change. For example, going from 10 to 9 items through delete brings
     * the add cell back.
     */
    private void refreshFooterState() {
        if (mAdapter.getRealItemCount() < MAX_IMAGE_SIZE) {
            mAdapter.addFooterView(getAddItemHolder().getView());
        } else {
            mAdapter.removeFooterView(getAddItemHolder().getView());
        }
    }

    protected void delete(int position) {
        if (position >= 0 && position < mAdapter.getItems().size()) {
            // Removes from the adapter's own list, then notifies and refreshes the footer. Only
            // this path tells stateChangeListener.
            mAdapter.getItems().remove(position);
            mAdapter.notifyDataSetChanged();
            refreshView();
            if (stateChangeListener != null) {
                stateChangeListener.imageChanged();
            }
        }
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * must in the activity
     */
    public void openGallery() {
        excuteOpenGallery();
    }

    public void excuteOpenGallery() {
        // Remaining slots: with MAX_IMAGE_SIZE 10 and 7 items, the picker is limited to 3.
        int restNum = MAX_IMAGE_SIZE - mAdapter.getRealItemCount();
        if (restNum <= 0) {
            ToastUtils.showToastText(getContext(), String.format("最多选择%d张图片", MAX_IMAGE_SIZE));
            return;
        }
        // getContext must be an Activity here, as the cast requires.
        MediaPrepareActivity.builder().setMediaType(1).setMaxCount(restNum).startForResult((Activity) getContext(), requestCode);
    }

    /**
     * Returns true only when the result parses to at least one item, and those items are appended
     * after the existing ones. The result is not capped here; the limit comes from the max count
     * given to the picker. stateChangeListener is not called on this path.
     */
    public boolean onResultForActivity(int requestCode, int resultCode, Intent data) {
        if (data == null) return false;
        List<LocalMediaData> urls = MediaPrepareActivity.parseResult(requestCode, resultCode, data);
        if (urls != null && !urls.isEmpty()) {
            mAdapter.getItems().addAll(urls);
            mAdapter.notifyDataSetChanged();
            refreshView();
            return true;
        }
        return false;
    }

    public List<LocalMediaData> getDatas() {
        return mAdapter.getItems();
    }

    public interface StateChangeListener {
        void imageChanged();
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    @Override
    public void onCreate(int position) {
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.bx;
    }

    @Override
    public void onSetValues(String item, PositionInfo position) {
    }

    @Override
    public void onDestroy() {
    }
}
