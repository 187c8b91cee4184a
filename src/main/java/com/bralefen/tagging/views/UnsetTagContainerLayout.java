/*
 * Wraps an UnsetTagView of tags with a title and a selected-count label, enforces a maximum number
 * of selected tags and lets the user add custom tags through a dialog. Taps reach onItemSelected
 * through itemListener, which init hands to the tag view; it updates selectedTagMap, keyed by
 * child index, and posts an empty Tag on the event bus as a change signal. With a maximum of 1 the
 * layout switches to single-select, where a tap deselects every other child; otherwise a selection
 * beyond the limit is undone with a toast. getSelectedTags turns the map into lists for callers.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.EventBusManager;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnsetTagContainerLayout extends LinearLayout {

    public TextView titleView;
    public TextView countView;
    public UnsetTagView tagView;

    public ArrayList<Tag> selectedTagList = new ArrayList<Tag>();

    /**
     * Filled only by getSelectedTags with the selected tags flagged edit; getEditedTags returns it
     * as of the last such call.
     */
    public ArrayList<Tag> editedTags = new ArrayList<Tag>();

    public HashMap<Integer, Tag> selectedTagMap = new HashMap<Integer, Tag>();

    /**
     * Read once when the class loads, so BaseApplication.getContext() must already return a
     * context by then.
     */
    private static final float TAG_HORIZONTAL_MARGIN=BaseApplication.getContext().getResources().getDimension(R.dimen.tag_item_view_horizontal_margin);
    private static final float TAG_VERTICAL_MARGIN=BaseApplication.getContext().getResources().getDimension(R.dimen.tag_item_view_vertical_margin);

    private Context context;

    private AddEditTagDialog editDialog;

    /**
     * Two selections are allowed by default; setMaxSelectedTagCount changes this and turns
     * singleSelect on when the count is 1.
     */
    private int maxSelectedCount = 2;
    private boolean singleSelect = false;
    private int editMaxLength=4;
    /**
     * editMinLength is only checked to decide whether new custom tags get enableTagSuffixCount.
     */
    private int editMinLength=0;


    OnItemSelectedListener itemListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(Tag item, int index) {
            UnsetTagContainerLayout.this.onItemSelected(item, index);
        }

        @Override
        public void onAddTagClicked() {
            // The add button honours the same limit as taps: with 2 of 2 tags selected the dialog
            // is not opened.
            if (selectedTagMap.keySet().size()>=maxSelectedCount){
                ToastUtils.showToast(BaseApplication.getContext(),getResources().getString(R.string.select_tags_max_count_text,maxSelectedCount));
                return;
            }
            // The dialog is built once and reused; each opening refreshes the existing tags and
            // the length limit.
            if (editDialog == null) {
                showEditDialog();
            }
            editDialog.setExistingTags(tagView.getTags());
            editDialog.configure(editMaxLength, 0);
            editDialog.show();
        }
    };

    public UnsetTagContainerLayout(Context context) {
        super(context);
        init(context);
    }

    public UnsetTagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnsetTagContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.unset_tag_container_layout, this);
        titleView = (TextView) findViewById(R.id.tag_title_tv);
        countView = (TextView) findViewById(R.id.tag_title_count_tv);
        tagView = (UnsetTagView) findViewById(R.id.unset_tag_view);
        tagView.setTagMargin(TAG_HORIZONTAL_MARGIN);
        tagView.setLineMargin(TAG_VERTICAL_MARGIN);
        tagView.setOnSelectedListener(itemListener);

    }

    public void resetTags() {
        if (tagView != null) {
            tagView.relayoutTags();
        }
    }

    /**
     * 设置最大可选数
     */
    public void setMaxSelectedTagCount(int counts) {
        this.maxSelectedCount = counts;
        countView.setText(StringUtils.getString(R.string.tagging_selected, 0, this.maxSelectedCount));
        // singleSelect is never cleared here, so a later call with a larger count keeps
        // single-select mode.
        if (counts == 1) {
            singleSelect = true;
        }
    }
    public void setEditMaxLength(int editMaxLength,int editMinLength){
         this.editMaxLength=editMaxLength;
        this.editMinLength=editMinLength;
    }

    public void setTags(List<Tag> tags) {
        // The selection is cleared together with the list because its keys are child indices of
        // the old views.
        selectedTagMap.clear();
        tagView.setTags(tags);
    }

    public void addTag(Tag tag) {
        tagView.addTag(tag);
    }

    private void showEditDialog() {
        editDialog = new AddEditTagDialog(context);
        editDialog.setCallback(new AddEditTagDialog.TagInputCallBack() {
            @Override
            public void input(String text) {
                List<Tag> tags = tagView.getTags();
                if (tags != null) {
                    int count = tags.size();
                    // Built from the number of existing tags and the typed text, then flagged edit
                    // before being appended.
                    Tag userTag=new Tag(count-1,text,true,true,false);
                    if (editMinLength==0){
                        userTag.enableTagSuffixCount=true;
                    }
                    userTag.edit=true;
                    addTag(userTag);
                }
            }
        });
    }

    private void onItemSelected(Tag item, int index) {
        if (tagView != null) {
            int count = tagView.getChildCount();
            // Single-select rebuilds the map from scratch with only the tapped child, and only if
            // the tap left it selected; every other child is deselected through setSelected. The
            // count label is not updated in this mode.
            if (singleSelect) {
                selectedTagMap.clear();
                for (int i = 0; i < count; i++) {
                    View itemView = tagView.getChildAt(i);
                    if (index != i) {
                        itemView.setSelected(false);
                    } else {
                        if (item.selected) {
                            selectedTagMap.put(i, item);
                        }
                    }
                }
            } else {
                // Limit check before recording: with a maximum of 2 and two already selected,
                // selecting a third undoes that child's selection, shows a toast and returns
                // without posting the change event.
                if (selectedTagMap.keySet().size() >= maxSelectedCount && item.selected) {
                    tagView.getChildAt(index).setSelected(false);
                    ToastUtils.showToast(BaseApplication.getContext(), getResources().getString(R.string.select_tags_max_count_text, maxSelectedCount));
                    return;
                }
                for (int i = 0; i < count; i++) {
                    if (index == i) {
                        UnsetTagItemView unsetTagItemView = (UnsetTagItemView) (tagView.getChildAt(i));
                        // Rewrites the tapped child's text from item.getLabel() on every tap.
                        unsetTagItemView.tagText.setText(item.getLabel());
                        if (item.selected) {
                            selectedTagMap.put(i, item);
                        } else {
                            selectedTagMap.remove(i);
                        }
                    }
                }
                countView.setText(StringUtils.getString(R.string.tagging_selected, selectedTagMap.keySet().size(), maxSelectedCount));
            }
        }
        // Subscribers such as the occupation screen treat this empty Tag as a signal and read the
        // state back through getSelectedTags.
        EventBusManager.getInstance().getEventBus().post(new Tag());
    }


    public ArrayList<Tag> getSelectedTags() {
        // Both lists are cleared and refilled from the map on each call; their order follows
        // HashMap iteration, not child order.
        selectedTagList.clear();
        editedTags.clear();
        Iterator<?> iterator = selectedTagMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Integer key = (Integer) entry.getKey();
            Tag value = (Tag) entry.getValue();
            selectedTagList.add(value);
            if (value.edit){
                editedTags.add(value);
            }
        }
        return selectedTagList;
    }
    public ArrayList<Tag> getEditedTags(){
        return editedTags;
    }

    /**
     * onAddTagClicked asks for the custom-tag dialog; onItemSelected reports a tap with the tapped
     * child's index.
     */
    public interface OnItemSelectedListener {

        void onItemSelected(Tag item, int index);

        void onAddTagClicked();
    }

}
