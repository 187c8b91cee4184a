/*
 * Lays out tags as a fixed-column grid of TagItemView children inside a RelativeLayout and tracks
 * a single selected tag. bindTags rebuilds the children from a list, spacing the columns to fill
 * the screen width and chaining each view to its neighbours by id. A tag flagged selected is then
 * clicked in code, so the normal tap path records it. Every tap reaches onItemSelected through
 * itemSelectedListener, which keeps at most one entry in selectedTagMap and posts an empty Tag on
 * the event bus; a male/female radio group in the same layout posts a SexTagBean on each change.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.manager.EventBusManager;
import com.bralefen.tagging.bean.SexTagBean;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagContainerLayout extends LinearLayout {

    public TextView titleView;
    public TextView countView;
    public TextView descView;
    public RadioGroup sexGroup;
    public RadioButton maleButton;
    public RadioButton femaleButton;
    public RelativeLayout contentLayout;
    public List<Tag> selectedTags = new ArrayList<Tag>();

    /**
     * Maps a child index to its Tag; onItemSelected keeps at most one entry, and getSelectedTags
     * reads it.
     */
    public HashMap<Integer, Tag> selectedTagMap = new HashMap<Integer, Tag>();

    private Context context;

    public static final int DEFAULT_COLUMN_NUM = 4;

    private int columnNum = DEFAULT_COLUMN_NUM;

    private int itemMargin = DisplayUtils.dp2px(10);
    /**
     * Index of the tag flagged selected in the list given to bindTags, or -1;
     * previousSelectedIndex is the child currently recorded as selected, also -1 when there is
     * none.
     */
    private int selectedIndex=-1;

    OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(Tag item, int index) {
            TagContainerLayout.this.onItemSelected(item, index);
        }
    };
    private int previousSelectedIndex = -1;

    public TagContainerLayout(Context context) {
        super(context);
        init(context);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tag_container_layout, this);
        titleView = (TextView) findViewById(R.id.tag_title_tv);
        countView = (TextView) findViewById(R.id.tag_title_count_tv);
        descView = (TextView) findViewById(R.id.tag_title_desc_tv);
        sexGroup = (RadioGroup) findViewById(R.id.radio_group_sex);
        maleButton = (RadioButton) findViewById(R.id.radio_btn_male);
        femaleButton = (RadioButton) findViewById(R.id.radio_btn_female);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The event is posted for any checked id; an id matching neither button leaves
                // bean.sex unset.
                SexTagBean bean=new SexTagBean();
                if (checkedId == maleButton.getId()) {
                    bean.sex="M";
                    LivingLog.debug("tagdev", "onCheckedChanged==M");
                } else if (checkedId == femaleButton.getId()) {
                    bean.sex="F";
                    LivingLog.debug("tagdev", "onCheckedChanged==F");
                }
                EventBusManager.getInstance().getEventBus().post(bean);
            }
        });
        contentLayout = (RelativeLayout) findViewById(R.id.tag_content_layout);

    }

    public void setColumnNum(int columns) {
        // Zero or negative counts are ignored and the previous value stays.
        if (columns <= 0) {
            return;
        }
        this.columnNum = columns;
    }

    public void bindTags(List<Tag> tags,int tagGroupId) {
        LivingLog.debug("tagdev","index======"+tagGroupId);
        selectedTagMap.clear();
        selectedIndex = -1;
        previousSelectedIndex = -1;
        if (columnNum > 1) {
            // Spreads the width left after reserving 72dp per column plus 40dp over the gaps
            // between columns: with 4 columns it reserves dp2px(328) and divides the rest by 3. A
            // single column has no gaps, so the margin keeps its previous value and no division by
            // zero occurs.
            itemMargin = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2px((float) (columnNum * 72 + 40))) / (columnNum - 1);
        }
        contentLayout.removeAllViews();
        if (tags == null || tags.isEmpty()) {
            return;
        }
        int count = tags.size();
        // Ids must be unique for the RelativeLayout rules below: group 2, tag 5 gets 10205, and
        // groups stay apart while each has fewer than 100 tags.
        int startId=10000+tagGroupId*100;
        for (int i = 0; i < count; i++) {
            Tag tag = tags.get(i);
            TagItemView tagView = new TagItemView(getContext());
            tagView.setOnSelectedListener(itemSelectedListener);
            tagView.setItemValue(tag);
            tagView.setId(startId + i);
            // Only the last tag can show the edit field, and only if it is flagged edit.
            if (tag.edit && i == count - 1) {
                tagView.showEditMode();
            }
            if (tag.selected){
                selectedIndex=i;
            }
            int row;
            int column;

            // Example with 4 columns: i = 5 is row 1, column 1, placed below child 0 and to the
            // right of child 4.
            row = i / columnNum;
            column = i % columnNum;
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (row > 0) {
                // Anchored below the first view of the previous row, which already exists because
                // children are added in order.
                contentParams.addRule(RelativeLayout.BELOW, contentLayout.getChildAt((row - 1) * columnNum).getId());
            }
            if (column > 0) {
                contentParams.addRule(RelativeLayout.RIGHT_OF, contentLayout.getChildAt(i - 1).getId());
                contentParams.leftMargin = itemMargin;
            }

            contentLayout.addView(tagView, contentParams);
        }
        if (selectedIndex!=-1){
            TagItemView itemView=(TagItemView) contentLayout.getChildAt(selectedIndex);
            LivingLog.debug("tagdev","111111111111111111");
            if (itemView!=null){
                LivingLog.debug("tagdev","2222222222222222222");
                // The click goes through TagItemView's toggle and the listener, so the map and
                // count label are updated exactly as for a user tap. This works because
                // setItemValue leaves the title unselected, so the toggle turns it on.
                itemView.titleView.performClick();
            }
        }

    }

    private void onItemSelected(Tag item, int index) {
        if (contentLayout != null) {
            int count = contentLayout.getChildCount();
            // Clears the previously recorded child first, so at most one tag stays recorded. An
            // edit tag tapped again is not reset, since setSelected(false) on an edit view empties
            // its text.
            if (previousSelectedIndex != -1 && previousSelectedIndex < count) {
                if (previousSelectedIndex != index || !item.edit) {
                    contentLayout.getChildAt(previousSelectedIndex).setSelected(false);
                }
                selectedTagMap.remove(previousSelectedIndex);
                previousSelectedIndex = -1;
            }
            for (int i = 0; i < count; i++) {
                // Records the tapped child only if the tap left it selected; a tap that turned it
                // off leaves the map empty.
                if (index == i && item.selected) {
                    selectedTagMap.put(i, item);
                    previousSelectedIndex = i;
                }
            }
            // Shows the count against a fixed maximum of 1.
            countView.setText(StringUtils.getString(R.string.tagging_selected, selectedTagMap.keySet().size(), 1));
        }
        // The empty Tag only signals a change; subscribers read the selection back through
        // getSelectedTags.
        EventBusManager.getInstance().getEventBus().post(new Tag());
    }

    public List<Tag> getSelectedTags() {
        // Rebuilds the shared selectedTags list from the map on each call, so a later call
        // overwrites a list a caller still holds.
        selectedTags.clear();
        Iterator<?> iterator = selectedTagMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Integer key = (Integer) entry.getKey();
            Tag value = (Tag) entry.getValue();
            selectedTags.add(value);
        }
        return selectedTags;
    }

    public interface OnItemSelectedListener {

        void onItemSelected(Tag item, int index);
    }

}
