/*
 * Shows skill tags in a tag layout and lets the user toggle at most three of them. setTags merges
 * the selected list into the full list so that every selected tag gets a view. getItemCount,
 * bindTagViewHolder and getTagWidth then read that merged list by position. Both lists are kept by
 * reference and changed in place. A click edits selectedTags directly and then tells the base
 * class listener that the data changed.
 */
package com.bralefen.p2pvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.p2pvideo.widget.TagLayoutBaseAdapter;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 才艺标签展示
 */
public class SkillTagLayoutAdapter extends TagLayoutBaseAdapter<SkillTagLayoutAdapter.TagViewHolder> {

    private List<String> allTags; // 所有标签
    private List<String> selectedTags; // 选中的标签
    private Context context;


    public void setTags(List<String> allTags, List<String> selectedTags) {
        this.allTags = allTags;
        this.selectedTags = selectedTags;
        // 可能会有还没加到标签库里的
        if (this.selectedTags == null) {
            this.selectedTags = new ArrayList<>();
        }

        if (this.allTags == null) {
            this.allTags = new ArrayList<>();
        }

        // A selected tag that is missing from allTags is appended at the end, e.g. all [a, b] with
        // selected [b, c] becomes [a, b, c]. When allTags is non-null it is the caller's own list,
        // so the caller sees the appended entries too.
        for (String sTag : this.selectedTags) {
            boolean has = false;
            for (String aTag : this.allTags) {
                if (TextUtils.equals(aTag, sTag)) {
                    has = true;
                    break;
                }

            }
            if (!has) {
                this.allTags.add(sTag);
            }
        }

    }

    public List<String> getSelectedTags() {
        return selectedTags;
    }


    public SkillTagLayoutAdapter(Context context) {
        this.context = context;

    }

    @Override
    public float getItemWidth(TagViewHolder holder, int position) {
        return getTagWidth(holder, position);
    }

    @Override
    public TagViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        bindTagViewHolder(holder, position);
    }


    public class TagViewHolder extends TagLayoutBaseAdapter.ViewHolder {

        public TagViewHolder(View itemView) {
            super(itemView);
        }
    }

    public SkillTagLayoutAdapter.TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        ItemTagView tagView = new ItemTagView(context);
        TagViewHolder holder = new TagViewHolder(tagView);

        // The whole click is ignored when no listener is set, so neither the view state nor
        // selectedTags changes.
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                ItemTagView tv = (ItemTagView) v;
                if (tv.selected) {
                    tv.setSelected(false);
                    // Only the first equal entry is removed. The break ends the loop right after
                    // the removal, so iteration never continues over the changed list.
                    for (String tag : selectedTags) {
                        if (TextUtils.equals(tag, tv.data)) {
                            selectedTags.remove(tag);
                            break;
                        }
                    }
                    listener.onDataChanged();
                } else {
                    // The cap of three is checked before adding. A fourth click shows a toast and
                    // leaves the tag unselected.
                    if (selectedTags.size() >= 3) {
                        ToastUtils.showToastText(context, "最多选择三项");
                        return;
                    }
                    tv.setSelected(true);
                    selectedTags.add(tv.data);
                    listener.onDataChanged();
                }
            }
        });

        return holder;
    }

    public void bindTagViewHolder(SkillTagLayoutAdapter.TagViewHolder holder, int position) {
        ItemTagView tagView = (ItemTagView) holder.itemView;
        // The selected state is recomputed from selectedTags on every bind rather than kept in the
        // view.
        boolean exsit = containsTag(selectedTags, allTags.get(position));
        tagView.setData("" + allTags.get(position), exsit);
    }

    private boolean containsTag(List<String> tags, String tag) {
        for (String iTag: tags) {
            if (TextUtils.equals(iTag, tag)) {
                return true;
            }
        }
        return false;
    }

    public float getTagWidth(SkillTagLayoutAdapter.TagViewHolder holder, int position) {
        ItemTagView tagView = (ItemTagView) holder.itemView;
        // The base class binds the holder inside createViewHolder before the layout asks for the
        // width, so this measures the bound text.
        return tagView.measureTextWidth();
    }

    @Override
    public int getItemCount() {
        return allTags == null ? 0 : allTags.size();
    }




}
