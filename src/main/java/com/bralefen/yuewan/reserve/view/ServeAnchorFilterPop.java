/*
 * Shows a drop-down filter panel that turns a list of AnchorFilterBean into tag groups, one group
 * per bean, and reports the user's choices to an OnFilterListener. dynamicLoadTags builds the
 * groups. Confirm dismisses the popup and passes a key-to-values map from getFilterMap, plus a
 * flag telling whether any group has a selected condition. Reset notifies the listener and then
 * resets every group. Showing and dismissing are also reported, and every callback uses the
 * listener given to the constructor without a null check.
 */
package com.bralefen.yuewan.reserve.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.yuewan.bean.ConditionBean;
import com.bralefen.yuewan.reserve.bean.AnchorFilterBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 陪玩中心大神筛选条件弹框
 */
public class ServeAnchorFilterPop {

    private Context context;
    private PopupWindow pop;

    private LinearLayout tagContainer;
    private Button reset;
    private Button confirm;
    /**
     * The children list holds the group views in the same index order as data, and getFilterMap
     * depends on that pairing.
     */
    private List<ServeTagContainerLayout> children = new ArrayList<>();
    private List<AnchorFilterBean> data;
    private OnFilterListener onFilterListener;

    public ServeAnchorFilterPop(Context context, OnFilterListener listener) {
        this.context = context;
        this.onFilterListener = listener;
        initView(context);
    }

    private void initPopupWindow(View ret) {
        // The popup is full width and as tall as its content. Because it is touchable, focusable
        // and outside-touchable, a tap outside it closes it.
        this.pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.pop.setContentView(ret);
        this.pop.setTouchable(true);
        this.pop.setFocusable(true);
        this.pop.setOutsideTouchable(true);
        this.pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every path that dismisses the popup reports here: the confirm button, dismiss(),
                // and a tap outside.
                ServeAnchorFilterPop.this.onFilterListener.onPopDismiss();
            }
        });
    }

    private void initView(Context context) {
        View ret = LayoutInflater.from(context).inflate(R.layout.kh, null);
        this.tagContainer = ret.findViewById(R.id.QL);
        this.reset = ret.findViewById(R.id.nj);
        this.confirm = ret.findViewById(R.id.ni);
        initPopupWindow(ret);
        this.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the groups change. Each group then has resetSelected
                // called and after that selectAllTag.
                ServeAnchorFilterPop.this.onFilterListener.onResetClick();
                for (ServeTagContainerLayout layout : ServeAnchorFilterPop.this.children) {
                    layout.resetSelected();
                    layout.selectAllTag();
                }
            }
        });
        this.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the filter result is sent.
                if (ServeAnchorFilterPop.this.pop.isShowing()) {
                    ServeAnchorFilterPop.this.pop.dismiss();
                }
                // The flag becomes true as soon as any group's isSelectCondition returns true, and
                // it stays true after that. Groups answering false, true, false give true, and no
                // groups give false.
                boolean isSelectAll = false;
                for (ServeTagContainerLayout layout : ServeAnchorFilterPop.this.children) {
                    if (isSelectAll || layout.isSelectCondition()) {
                        isSelectAll = true;
                    }
                }
                ServeAnchorFilterPop.this.onFilterListener.onConfirmClick(ServeAnchorFilterPop.this.getFilterMap(), isSelectAll);
            }
        });
    }

    /**
     * Null or empty data leaves earlier tags and data as they are. Otherwise earlier groups are
     * replaced by groups in the order of data, and getFilterMap pairs children and data by that index.
     */
    public void dynamicLoadTags(final List<AnchorFilterBean> data) {
        if (data != null && !data.isEmpty()) {
            this.data = data;
            for (ServeTagContainerLayout old : this.children) {
                this.tagContainer.removeView(old);
            }
            this.children.clear();
            for (AnchorFilterBean bean : data) {
                final ServeTagContainerLayout layout = new ServeTagContainerLayout(this.context);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // This first call sets the selection cap to the condition count. Radio groups then
                // cap it at 1, checkbox groups set the count again, and any other type keeps the
                // count.
                layout.setMaxSelectedTagCount(bean.getCondition().size());
                if (TextUtils.equals(bean.getType(), "radio")) {
                    layout.setMaxSelectedTagCount(1);
                } else if (TextUtils.equals(bean.getType(), "checkbox")) {
                    layout.setMaxSelectedTagCount(bean.getCondition().size());
                }
                layout.mTagTitleTv.setText(bean.getDesc());
                // The selection-count label is hidden for every group.
                layout.mTagTitleCountTv.setVisibility(View.GONE);
                List<Tag> tags = new ArrayList<>();
                for (int i = 0; i < bean.getCondition().size(); i++) {
                    ConditionBean tag = bean.getCondition().get(i);
                    Tag t = new Tag();
                    t.text = tag.getName();
                    t.val = tag.getVal();
                    // Only the first condition starts selected, so each group with at least one
                    // condition opens with one selection.
                    t.selected = i == 0;
                    tags.add(t);
                }
                layout.addTags(tags);
                if (TextUtils.equals(bean.getType(), "checkbox")) {
                    layout.setExtraListener(new ServeTagContainerLayout.OnItemSelectedListener() {
                        @Override
                        public void itemSelected(Tag tag, int position) {
                            // In checkbox groups, choosing the tag whose val is "0" and whose text
                            // is "全部" calls selectOtherTags; choosing any other tag calls
                            // unselectAllTag.
                            if (TextUtils.equals(tag.val, "0") && TextUtils.equals(tag.text, "全部")) {
                                layout.selectOtherTags();
                            } else {
                                layout.unselectAllTag();
                            }
                        }

                        @Override
                        public void addEditItem() {

                        }
                    });
                }
                // Groups are added to the list and to the container in data order, which keeps
                // index i of children matched to index i of data.
                this.children.add(layout);
                this.tagContainer.addView(layout);
            }
        }
    }

    public boolean isShowing() {
        return this.pop != null && this.pop.isShowing();
    }

    public void dismiss() {
        if (this.pop != null) {
            this.pop.dismiss();
        }
    }

    public void showPop(View parent) {
        // The listener hears about the popup before it is shown, anchored below the parent view.
        this.onFilterListener.onPopShowing();
        this.pop.showAsDropDown(parent);
    }

    /**
     * Builds the filter map by taking each selected tag of group i and storing it under the key of
     * bean i. Several selected values, or groups with the same key, are joined with commas in the
     * order the selected map iterates. For example, key "k" with selected vals "1" and "3" yields
     * "1,3". Groups with no bean at their index, a null selected map, a null bean or a null tag
     * add nothing, and a group with nothing selected leaves its key out.
     */
    private HashMap<String, String> getFilterMap() {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < this.children.size(); i++) {
            ServeTagContainerLayout layout = this.children.get(i);
            if (!(layout == null || layout.getSelectedMap() == null)) {
                for (Map.Entry<Integer, Tag> entry : layout.getSelectedMap().entrySet()) {
                    if (this.data != null && i < this.data.size()) {
                        AnchorFilterBean bean = this.data.get(i);
                        if (!(bean == null || entry.getValue() == null)) {
                            if (map.containsKey(bean.getKey())) {
                                map.put(bean.getKey(), map.get(bean.getKey()) + "," + entry.getValue().val);
                            } else {
                                map.put(bean.getKey(), entry.getValue().val);
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * The confirm callback receives the map from getFilterMap and the any-group-selected flag. The
     * other three callbacks report dismissing, showing and the reset button.
     */
    public interface OnFilterListener {
        void onConfirmClick(HashMap<String, String> hashMap,boolean isSelectAll);

        void onPopDismiss();

        void onPopShowing();

        void onResetClick();
    }

}
