/*
 * Manages the row of anchors (mic seats) that a gift can go to: a 9-column grid of anchors, a
 * select-all toggle and an empty view shown in its place. Taps on anchors and on the toggle change
 * the adapter's selection, and each path ends in refreshState, which derives the expanded flag and
 * a select state from how many anchors are selected and reports both to OnSelectAnchorListener.
 * bindData sets the mode (self mode keeps only the user's own entry, selected), setContents swaps
 * the anchors without touching self mode, and the listener's hasGift, isLoverMode and hasHeatCard
 * answers make any selection be cleared.
 */
package com.bralefen.proom.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.live.layout.bean.ContentBean;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.proom.adpter.ProomMicListAdapter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 对麦位列表进行管理
 **/
public class ProomMicListView extends LinearLayout {
    private TextView toggleView;
    private RecyclerView recyclerView;
    private View emptyView;
    private ProomMicListAdapter adapter;
    // 展开标识
    private boolean expanded = true;

    //选中状态  0全部选中 1自己模式 2其他
    private int selectState = 0;

    public ProomMicListView(Context context) {
        super(context);
        initViews(context);
    }

    public ProomMicListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProomMicListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.ls, this, true);
        recyclerView = findViewById(R.id.HD);
        toggleView = findViewById(R.id.HC);
        emptyView = findViewById(R.id.HE);
        // Nine columns per row; each cell also gets a 12 dp right gap from the decoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 9));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = DisplayUtils.dpToPx(12);
            }
        });
        this.adapter = new ProomMicListAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With no listener set, all three checks are false and the tap only toggles
                // selection.
                final boolean hasHeatCard =  selectListener!=null &&  selectListener.hasHeatCard();
                final boolean hasGift = selectListener !=null &&  selectListener.hasGift();
                final boolean isLianur = selectListener !=null &&  selectListener.isLoverMode();

                if(hasHeatCard){
                    ToastUtils.showToast(getContext(),"热度卡仅可对房间使用，不可送给主播哦~");
                }

                // The heat card toast above is shown even when the tap itself is then ignored.
                if(selfMode || !micSelectable){
                    return;
                }

                ContentsBean item = (ContentsBean) adapter.getData().get(position);
                ProomMicListView.this.adapter.toggleAnchorSelection(item.getContent().getAuthor().getUid());

                // In gift, lover or heat card mode the toggle just made is wiped, so the tap
                // leaves nothing selected before the state is recomputed.
                if(hasHeatCard || hasGift || isLianur){
                    clearSelection();
                }
                refreshState();
            }
        });
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean hasHeatCard =  selectListener!=null &&  selectListener.hasHeatCard();
                final boolean hasGift = selectListener !=null &&  selectListener.hasGift();
                final boolean isLianur = selectListener !=null &&  selectListener.isLoverMode();

                if(hasHeatCard){
                    ToastUtils.showToast(getContext(),"热度卡仅可对房间使用，不可送给主播哦~");
                }

                if(selfMode){
                    return;
                }
                // Self mode returns first so its single forced selection cannot be flipped to
                // select-all.
                expanded = !expanded;

                // These modes force the collapsed state, so setAllMicSelected below deselects
                // everyone instead of selecting all.
                if(hasHeatCard || hasGift || isLianur){
                    expanded = false;
                    clearSelection();
                }

                ProomMicListView.this.adapter.setAllMicSelected(expanded);
                toggleView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(expanded ? R.drawable.jv : R.drawable.jw, null), null, null);
                refreshState(); // 重新计算状态
            }
        });
    }

    public interface OnSelectAnchorListener {
        /**
         * 是否有礼物
         * @return
         */
        boolean hasGift();

        /**
         * 恋人模式
         * @return
         */
        boolean isLoverMode();

        /**
         * 是否有热度卡
         * @return
         */
        boolean hasHeatCard();

        /** 返回当前选中的anchor
         * @param selectAnchors
         * @param state 选中状态  0全部选中 1自己模式 2其他
         */
        void onSelectAnchors(List<ContentsBean> selectAnchors, int state);
    }

    /**
     * 更新关注列表中的信息
     * @param data
     */
    public void updateFollowStates(HashMap<String, Boolean> data) {
        List<ContentsBean> contents = this.adapter.getData();
        for (int i = 0; i < contents.size(); ++i) {

            ContentsBean bean = contents.get(i);
            final AuchorBean content = bean.getContent().getAuthor();
            // Entries are matched by uid; a missing or false value leaves the anchor unchanged, so
            // this only ever sets followed to true.
            Boolean followState = data.get(content.getUid());
            if (followState != null && followState.booleanValue() ) {
                content.followed = true;
                adapter.iterateData();
                adapter.notifyItemChanged(i);
            }
        }
        refreshState();
    }

    /**
     * Set by bindData; blocks taps, the toggle and setContents, and changes how refreshState
     * labels the state.
     */
    private boolean selfMode;
    /** While false, taps on the anchors choose nothing. */
    private boolean micSelectable = true;

    public void setMicSelectable(boolean micSelectable) {
        this.micSelectable = micSelectable;
    }
    private AuchorBean selfAuthor;
    private int seatIndex;

    /**
     * Order matters: the expanded argument survives only when selfAuthor is null and selfMode is
     * false, since each of those cases forces it to false before the final select-all check.
     */
    public void bindData(AuchorBean selfAuthor, List<ContentsBean> contents, int seatIndex, boolean expanded, boolean selfMode) {
        this.selfMode = selfMode;
        this.selfAuthor = selfAuthor;
        this.seatIndex = seatIndex;
        this.expanded = expanded;

        if(selfMode) {
            // 自己模式，列表只保留自己
            if(selfAuthor != null){
                if (contents == null) {
                    contents = new ArrayList<>();
                }
                // The caller's own list is emptied and reused, so in self mode it ends up holding
                // only the self entry.
                contents.clear();
                ContentsBean selfBean = new ContentsBean();
                ContentBean selfContent = new ContentBean();
                selfContent.setAuthor(selfAuthor);
                selfBean.setContent(selfContent);
                contents.add(selfBean);
            }
        }

        adapter.setNewData(contents);

        if (selfAuthor != null) {
            this.expanded = false;
            // Toggling rather than selecting, so if the list does not contain the user's uid
            // nothing of theirs is selected here.
            adapter.toggleAnchorSelection(selfAuthor.getUid()); // 默认选中自己
        }

        // Requires a non-empty list; self mode with a null selfAuthor and no contents would fail
        // on get(0).
        if(selfMode) {
            this.expanded = false;
            adapter.setAllMicSelected(this.expanded);
            adapter.selectOnlyAnchor(adapter.getData().get(0).getContent().getAuthor().getUid()); // 默认选中自己
        }

        // Still true only when neither branch above ran, and then every anchor starts selected.
        if(this.expanded) {
            adapter.setAllMicSelected(this.expanded);
        }

        refreshState();
    }

    /**
     * 选中自己
     */
    public void selectFirstAnchor() {
        // Needs at least one anchor in the adapter; the first entry becomes the only selection and
        // the state is reported at once.
        this.expanded = false;
        adapter.setAllMicSelected(this.expanded);
        adapter.selectOnlyAnchor(adapter.getData().get(0).getContent().getAuthor().getUid()); // 默认选中自己
        refreshState();
    }

    public void setContents(List<ContentsBean> contents) {
        // New anchors to give to: they may be chosen again.
        micSelectable = true;
        if(selfMode) {
            // 自己模式，不可更新数据
            return;
        }
        // Unlike bindData this does not call refreshState, so the listener hears nothing until the
        // next tap, toggle or refresh.
        adapter.setNewData(contents);
        if(expanded) {
            adapter.setAllMicSelected(expanded);
        }
    }

    private OnSelectAnchorListener selectListener;

    public void setSelectAnchorListener(OnSelectAnchorListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * 根据选中的数量。判断当前展开状态，调用选中回调
     */
    public void refreshState() {
        adapter.iterateData();
        // State 0 needs more than one anchor and all of them selected: 3 of 3 gives state 0 and
        // expands; 2 of 3, or 1 of 1, gives state 2 (or 1 in self mode) and collapses.
        if (!selfMode && adapter.getSelectedAnchors().size() > 1 && adapter.getSelectedAnchors().size() == adapter.getData().size() ) {
            setExpanded(true);

            selectState = 0;

            if(selectListener != null) {
                selectListener.onSelectAnchors(adapter.getSelectedAnchors(),selectState);
            }
        }else {
            setExpanded(false);

            if(selfMode) {
                selectState = 1;
            }else {
                selectState = 2;
            }

            if(selectListener != null) {
                selectListener.onSelectAnchors(adapter.getSelectedAnchors(),selectState);
            }
        }

    }

    /**
     * The adapter null check only matters if this is reached before initViews has created it.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearAllMicSelection();
        }
    }

    /**
     * 设置展开标识
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // The toggle appears only outside self mode with a list size other than 1; a single anchor
        // shows the empty view, and so does an empty list, which counts as a size other than 1 and
        // shows the toggle instead.
        if(!selfMode && adapter.getData().size() != 1) {
            toggleView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        }else {
            toggleView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
        // 设置全选icon状态
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(expanded ? R.drawable.jv : R.drawable.jw, null), null, null);
    }
}
