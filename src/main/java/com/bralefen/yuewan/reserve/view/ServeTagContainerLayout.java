/*
 * Wraps a title, a selected-count label and a ServeTagView of tags, and keeps the selection state
 * for them. Clicks on tag items reach the inner listener, which first forwards them to an optional
 * extra listener and then to updateItemState. updateItemState applies single-select mode when the
 * maximum is 1, or a capped multi-select otherwise, refreshes the count label and posts an event.
 * Selection is tracked twice, as selectedMap (child position to Tag) and as selectedViews, and the
 * mutators update both. The add-tag item opens a lazily created AddEditTagDialog, and text typed
 * there is inserted back into the tag view.
 */
package com.bralefen.yuewan.reserve.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.EventBusManager;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.AddEditTagDialog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Desc 标签容器
 */
public class ServeTagContainerLayout extends LinearLayout {
    /**
     * Read once at class load from the application context, so that context must exist before this
     * class is first used; the values are in pixels and are rounded when passed to the tag view.
     */
    private static final float TAG_ITEM_VIEW_HORIZONTAL_MARGIN = BaseApplication.getContext().getResources().getDimension(R.dimen.serve_tag_horizontal_margin);
    private static final float TAG_ITEM_VIEW_VERTICAL_MARGIN = BaseApplication.getContext().getResources().getDimension(R.dimen.serve_tag_vertical_margin);
    public TextView mTagTitleTv;
    public TextView mTagTitleCountTv;
    public ServeTagView mTagContentLayout;
    private OnItemSelectedListener extraListener;
    /**
     * Filled only by getSelectedTags, which rebuilds it and selectedEditTags from selectedMap;
     * between calls both lists may be stale.
     */
    public ArrayList<Tag> selectedTags = new ArrayList<>();
    public ArrayList<Tag> selectedEditTags = new ArrayList<>();
    /**
     * Keyed by child index in mTagContentLayout, which equals Tag.position after drawTags;
     * selectedViews holds the matching item views.
     */
    public HashMap<Integer, Tag> selectedMap = new HashMap<>();
    public HashSet<View> selectedViews = new HashSet<>();

    private int mMaxSelectedTagCount = 2;
    /**
     * Set to true by setMaxSelectedTagCount(1) and never set back to false by this class.
     */
    private boolean isSingleSelectMode = false;
    private int maxEditLength = 4;
    private AddEditTagDialog mAddEditTagDialog;
    private Context mContext;
    /**
     * Passed to the dialog; the value 0 also turns on enableTagSuffixCount for tags typed in the
     * dialog.
     */
    private int from = 0;

    public ServeTagContainerLayout(Context context) {
        super(context);
        initView(context);
    }

    public ServeTagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ServeTagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.serve_tag_container_layout, this);
        mTagTitleTv = (TextView) findViewById(R.id.tag_title_tv);
        mTagTitleCountTv= (TextView) findViewById(R.id.tag_title_count_tv);
        mTagContentLayout = (ServeTagView) findViewById(R.id.tag_content_layout);
        mTagContentLayout.setTagMargin(TAG_ITEM_VIEW_HORIZONTAL_MARGIN);
        mTagContentLayout.setLineMargin(TAG_ITEM_VIEW_VERTICAL_MARGIN);
        // onItemSelectedListener is a field initializer, which runs before any constructor body,
        // so it is already non-null when this wiring happens.
        mTagContentLayout.setOnSelectedListener(onItemSelectedListener);

    }

    /**
     * remeasure item position
     */
    public void reLayout() {
        if (mTagContentLayout != null) {
            mTagContentLayout.reLayout();
        }
    }


    /**
     * 设置最大可选择标签数
     *
     * @param max
     */
    public void setMaxSelectedTagCount(int max) {
        mMaxSelectedTagCount = max;
        //设置标题可选个数
        mTagTitleCountTv.setText(StringUtils.getString(R.string.serve_tag_select_count, 0, mMaxSelectedTagCount));
        if (max == 1) {
            isSingleSelectMode = true;
        }
    }

    /**
     * 设置Edit输入的tag的最大长度<p>
     * 如果没有启用新增标签功能则不需要调用该函数<p>
     * 如果启用了，没有调用该函数，则默认值为4个字
     *
     * @param length
     */
    public void setEditMaxLength(int length, int from) {
        maxEditLength = length;
        this.from = from;
    }

    /**
     * 设置标签数据
     *
     * @param tags
     */
    public void addTags(List<Tag> tags) {
        // The list is kept by reference in the tag view and becomes the list that addTag and the
        // dialog later change.
        mTagContentLayout.addTags(tags);
    }

    /**
     * 动态添加标签
     *
     * @param tag
     */
    public void addTag(Tag tag) {
        mTagContentLayout.addTag(tag);
    }

    public void setExtraListener(OnItemSelectedListener extraListener) {
        this.extraListener = extraListener;
    }

    /**
     * init add tag popup
     */
    private void initTagInputPopup() {
        mAddEditTagDialog = new AddEditTagDialog(mContext);
        mAddEditTagDialog.setCallback(new AddEditTagDialog.TagInputCallBack() {
            @Override
            public void input(String text) {

                List<Tag> tags = mTagContentLayout.getList();
                if (tags != null) {
                    // The new tag is inserted at index size - 1, just before the last entry, so
                    // its first constructor argument matches its insertion index; drawTags
                    // reassigns positions anyway.
                    int lastLeft = tags.size() - 1;
                    Tag tag = new Tag(lastLeft, text, true, true, false);
                    if (from == 0) {
                        tag.enableTagSuffixCount = true;
                    }
                    tag.edit = true;
                    addTag(tag);
                }
            }
        });
    }


    /**
     * Applies a click's new state. Example with max 2 and positions 0 and 3 selected: selecting
     * position 5 finds 2 keys, forces item 5 back to unselected, shows the limit toast and returns
     * without updating the label or posting the event; deselecting 3 removes key 3 and the label
     * shows 1.
     */
    private void updateItemState(Tag newTag, int position) {
        int childCount = 0;
        if (mTagContentLayout != null) {
            childCount = mTagContentLayout.getChildCount();
            // In single-select mode every other child is cleared and the map ends with at most the
            // clicked position, so clicking a selected item again leaves nothing selected.
            if (isSingleSelectMode) {
                selectedMap.clear();
                for (int index = 0; index < childCount; index++) {
                    View view = mTagContentLayout.getChildAt(index);
                    if (position != index) {
                        //取消其它选择，只能选择当前一个
                        view.setSelected(false);
                        selectedViews.remove(view);
                    } else {
                        if (newTag.selected) {
                            selectedMap.put(index, newTag);
                            selectedViews.add(view);
                            view.setSelected(true);
                        }
                    }
                }
            } else {
                // Only a new selection is refused at the cap; deselection always goes through. The
                // overridden ServeTagItemView.setSelected also clears the tag's selected flag,
                // which undoes the click's toggle.
                if (selectedMap.keySet().size() >= mMaxSelectedTagCount && newTag.selected) {
                    //已经选择了最大数量，则不处理
                    mTagContentLayout.getChildAt(position).setSelected(false);

                    ToastUtils.showToast(BaseApplication.getContext(), getResources().getString(R.string.serve_tag_max_select_tip, mMaxSelectedTagCount));
                    return;
                }
                // Only the child at position is touched: its label is reset from getLabel(), and
                // its look and both collections follow newTag.selected.
                for (int index = 0; index < childCount; index++) {
                    if (position == index) {
                        ServeTagItemView view = (ServeTagItemView) mTagContentLayout.getChildAt(index);
                        view.mTextView.setText(newTag.getLabel());
                        view.setSelected(newTag.selected);
                        if (newTag.selected) {
                            selectedMap.put(index, newTag);
                            selectedViews.add(view);
                        } else {
                            //取消选择清除状态
                            selectedMap.remove(index);
                            selectedViews.remove(view);
                        }
                    }
                }
            }
            mTagTitleCountTv.setText(StringUtils.getString(R.string.serve_tag_select_count, selectedMap.keySet().size(), mMaxSelectedTagCount));
        }
        // Posted whenever the cap check passes, and also when the tag view is null; the posted
        // object is a new Tag, not newTag.
        EventBusManager.getInstance().getBus().post(new Tag());
    }

    /**
     * @return 返回已标签集合
     */
    public ArrayList<Tag> getSelectedTags() {
        // HashMap iteration order, not tag position, decides the order of the returned list.
        selectedTags.clear();
        selectedEditTags.clear();
        for (Map.Entry<Integer, Tag> entry : selectedMap.entrySet()) {
            Integer key = entry.getKey();
            Tag value = entry.getValue();
            selectedTags.add(value);
            if (value.edit) {
                selectedEditTags.add(value);
            }
        }
        return selectedTags;
    }

    /**
     * @return 返回自定义的已选择的标签
     */
    public ArrayList<Tag> getSelectedEditTags() {
        // Holds current data only after getSelectedTags has run, since that call is what fills
        // this list.
        return selectedEditTags;
    }

    /**
     * @return 返回已选中的标签map集合
     */
    public HashMap<Integer, Tag> getSelectedMap() {
        // Returns the live map, so changes made by callers alter the selection state directly.
        return selectedMap;
    }

    /**
     * @return 获取所有的标签
     */
    public List<Tag> getChildTags() {
        return mTagContentLayout.getList();
    }

    /**
     * 反选所有已选标签
     */
    public void resetSelected() {
        // Only tracked views are cleared visually; views not in selectedViews keep their state.
        Iterator<View> iterator = selectedViews.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            view.setSelected(false);
        }
        selectedMap.clear();
        selectedViews.clear();

    }

    /**
     * 选择【全部】标签
     */
    public void selectAllTag() {
        // Relies on child i being the view for list entry i, which drawTags ensures by adding
        // views in list order; each tag whose text equals "全部" is selected, and the count label is
        // not updated.
        List<Tag> childTags = mTagContentLayout.getList();
        for(int i = 0 ; i < childTags.size() ; i++){
            ServeTagItemView childView = (ServeTagItemView)mTagContentLayout.getChildAt(i);
            Tag childTag = childTags.get(i);
            if(TextUtils.equals(childTag.text,"全部")) {
                childView.setSelected(true);
                selectedMap.put(i, childTag);
                selectedViews.add(childView);
            }
        }
    }

    /**
     * 选择其它标签
     */
    public void selectOtherTags() {
        // Every selected view except the "全部" one is cleared, yet both collections are emptied, so
        // a selected "全部" view stays highlighted but is no longer tracked.
        Iterator<View> iterator = selectedViews.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            if (view instanceof ServeTagItemView) {
                ServeTagItemView childView = (ServeTagItemView) view;
                Tag child = childView.getTag();
                if (!TextUtils.equals(child.text, "全部")) {
                    childView.setSelected(false);
                }
            }
        }
        selectedMap.clear();
        selectedViews.clear();
    }

    /**
     * 反选【全部】标签
     */
    public void unselectAllTag() {
        Iterator<View> iterator = selectedViews.iterator();
        ServeTagItemView childView = null ;
        Tag child = null ;
        while (iterator.hasNext()) {
            View view = iterator.next();
            if (view instanceof ServeTagItemView) {
                ServeTagItemView itemView = (ServeTagItemView) view;
                Tag itemTag = itemView.getTag();
                if(TextUtils.equals(itemTag.text,"全部")){
                    itemView.setSelected(false);
                    childView = itemView;
                    child = itemTag;
                }
            }
        }
        // Removals happen after the loop, because removing from selectedViews while its iterator
        // is running would throw ConcurrentModificationException.
        if(childView!=null){
            selectedViews.remove(childView);
        }
        if(child!=null){
            // Removes the first map entry whose value equals child, whatever its key.
            selectedMap.values().remove(child);
        }
    }

    /**
     * 当前选择条件是否为“全部”之外的其它条件
     * @return true 存在选择条件 ，否则只是选择了“全部”条件，或则没有标签选择
     */
    public boolean isSelectCondition(){
        // Example: a map of only {0: 全部} gives false, {0: 全部, 2: any other tag} gives true, and an
        // empty map gives false.
        if(selectedMap!=null&&!selectedMap.isEmpty()){
            Collection<Tag> values = selectedMap.values();
            for(Tag value : values){
                if(!TextUtils.equals(value.text,"全部")){
                    return true ;
                }
            }
        }
        return false;
    }


    OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void itemSelected(Tag newTag, int position) {
            // The extra listener runs before updateItemState, so it also sees selections that the
            // cap check then rejects.
            if (extraListener != null) {
                extraListener.itemSelected(newTag, position);
            }
            updateItemState(newTag, position);

        }

        @Override
        public void addEditItem() {
            // The dialog cannot open once the selected count has reached the cap.
            int selectCount = selectedMap.keySet().size();
            if (selectCount >= mMaxSelectedTagCount) {
                ToastUtils.showToast(BaseApplication.getContext(), getResources().getString(R.string.serve_tag_max_select_tip, mMaxSelectedTagCount));
                return;
            }
            // The dialog is built once and reused; each opening refreshes the known tags and the
            // length and source settings.
            if (mAddEditTagDialog == null) {
                initTagInputPopup();
            }
            mAddEditTagDialog.setExistingTags(mTagContentLayout.getList());
            mAddEditTagDialog.configure(maxEditLength, from);
            mAddEditTagDialog.show();
        }
    };

    /**
     * Implemented here by the inner listener and passed down to every item view; setExtraListener
     * lets callers observe item clicks as well.
     */
    public interface OnItemSelectedListener {
        /**
         * 点击普通item选择状态
         *
         * @param tag
         * @param position
         */
        void itemSelected(Tag tag, int position);

        /**
         * 添加编辑item
         */
        void addEditItem();
    }
}
