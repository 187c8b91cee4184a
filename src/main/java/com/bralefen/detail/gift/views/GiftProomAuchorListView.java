package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.live.layout.bean.ContentsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The row of party-room mics above the gift panel: a tap picks that mic's anchor as the gift's
 * receiver, a second tap drops it again. The listener hears both; in single mode the choice is
 * for a backpack item.
 */
public class GiftProomAuchorListView extends HorizontalScrollView {

    public interface OnPRoomSelectAuchorListener {
        void onAnchorSelected(AuchorBean anchor, boolean isSingleMode);

        void onAnchorFocused(AuchorBean anchor);

        void onAnchorUnfocused(AuchorBean anchor);

        void onAnchorConfirmed(AuchorBean anchor, boolean isConfirmed);

        void onAnchorCancelled(boolean isSingleMode, AuchorBean anchor);
    }

    private static final int COLOR_NORMAL = 0xffffffff;
    private static final int COLOR_SELECTED = 0xffff7eab;

    private final LinearLayout container;
    private final List<ContentsBean> auchorList = new ArrayList<>();
    private HashMap<String, Boolean> followMap = new HashMap<>();
    private OnPRoomSelectAuchorListener listener;
    private int selectedIndex = -1;
    private boolean singleMode;
    private String proomId;
    private String liveId;

    public GiftProomAuchorListView(Context context) {
        this(context, null);
    }

    public GiftProomAuchorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPRoomSelectAuchorListener(OnPRoomSelectAuchorListener listener) {
        this.listener = listener;
    }

    public void setLiveid(String proomId, String liveId) {
        this.proomId = proomId;
        this.liveId = liveId;
    }

    public void updateFollowMap(HashMap<String, Boolean> follows) {
        if (follows != null) {
            followMap = follows;
        }
    }

    /**
     * In single mode the picked anchor is for a backpack item.
     */
    public void setBackpackReset(boolean singleMode) {
        this.singleMode = singleMode;
    }

    /**
     * Shows the mics and picks the one at index (none when it is out of the list).
     */
    public void setPRoomAuchorList(List<ContentsBean> list, int index) {
        updateAuchorList(list);
        if (index >= 0 && index < auchorList.size()) {
            select(index);
        }
    }

    /**
     * Shows the new mics; the pick stays on the same anchor when it is still on a mic.
     */
    public void updateAuchorList(List<ContentsBean> list) {
        AuchorBean selected = getSelectedAuthor();
        auchorList.clear();
        if (list != null) {
            auchorList.addAll(list);
        }
        selectedIndex = -1;
        container.removeAllViews();
        for (int i = 0; i < auchorList.size(); i++) {
            ContentsBean bean = auchorList.get(i);
            AuchorBean anchor = getAuthor(bean);
            if (selected != null && anchor != null && selected.uid != null && selected.uid.equals(anchor.uid)) {
                selectedIndex = i;
            }
            container.addView(createItem(i, bean));
        }
        refreshItems();
    }

    public List<ContentsBean> getAuchorList() {
        return auchorList;
    }

    public boolean hasSelectedAuthor() {
        return getSelectedAuthor() != null;
    }

    public int getSelectedCount() {
        return hasSelectedAuthor() ? 1 : 0;
    }

    /**
     * The panel closed: the pick is dropped.
     */
    public void onGiftViewHide() {
        selectedIndex = -1;
        refreshItems();
    }

    private View createItem(final int index, ContentsBean bean) {
        TextView item = new TextView(getContext());
        item.setText(bean.isHostRole() ? "主持人" : bean.getPosition() + "号麦");
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        item.setPadding(padding, padding / 2, padding, padding / 2);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == selectedIndex) {
                    AuchorBean anchor = getSelectedAuthor();
                    selectedIndex = -1;
                    refreshItems();
                    if (listener != null) {
                        listener.onAnchorCancelled(singleMode, anchor);
                    }
                } else {
                    select(index);
                }
            }
        });
        return item;
    }

    private void select(int index) {
        selectedIndex = index;
        refreshItems();
        AuchorBean anchor = getSelectedAuthor();
        if (listener != null && anchor != null) {
            listener.onAnchorSelected(anchor, singleMode);
        }
    }

    private void refreshItems() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private AuchorBean getSelectedAuthor() {
        return selectedIndex >= 0 && selectedIndex < auchorList.size() ? getAuthor(auchorList.get(selectedIndex)) : null;
    }

    private static AuchorBean getAuthor(ContentsBean bean) {
        return bean != null && bean.getContent() != null ? bean.getContent().getAuthor() : null;
    }
}
