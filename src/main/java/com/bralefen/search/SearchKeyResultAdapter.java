/*
 * Backs the search-suggestion list: updateData stores the typed keyword and a copy of the
 * suggestion list, and the adapter then shows each suggestion with the keyword's first occurrence
 * coloured red. When the keyword is empty, an extra title row with a clear-history button comes
 * first, and suggestions shift down by one. getItemCount decides whether that row exists and
 * stores the shift in headerCount, which onBindViewHolder then uses. Clicks, long clicks and clear
 * requests are passed to the registered OnItemClickLitener.
 */
package com.bralefen.search;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.statistics.EventAgentWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchKeyResultAdapter extends RecyclerView.Adapter {

    private List<SearchKeyItemInfo> items = new ArrayList<>();

    private static final int TYPE_HISTORY_TITLE = 1;
    private static final int TYPE_KEY_ITEM = 2;
    private OnItemClickLitener itemClickListener;
    private int headerCount = 0;
    /**
     * Static, so one keyword is shared by every adapter instance; getItemViewType, getItemCount
     * and the holders all read it.
     */
    private static String keyword;
    /**
     * Also static: each new adapter replaces the activity the holders read colours from. The weak
     * reference lets binding notice a collected activity and stop.
     */
    private static WeakReference<SearchActivity> activityRef;

    public interface OnItemClickLitener {
        void onItemClick(String keyword, int position, String content);

        void onClearHistory();

        void onItemLongClick(SearchKeyItemInfo info);
    }

    public SearchKeyResultAdapter(SearchActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setOnItemClickListener(OnItemClickLitener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    /**
     * Replaces the contents rather than keeping the caller's list, so later changes to that list
     * do not reach the adapter until the next call.
     */
    public void updateData(String k, List<SearchKeyItemInfo> list) {
        keyword = k;
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    List<SearchKeyItemInfo> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two constants gives a null holder, which onBindViewHolder
        // skips.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HISTORY_TITLE:
                viewHolder = new SearchHistoryHolder(layoutInflater.inflate(R.layout.search_history_title, parent, false));
                break;
            case TYPE_KEY_ITEM:
                viewHolder = new SearchKeyViewHolder(layoutInflater.inflate(R.layout.search_key_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_HISTORY_TITLE:
                ((SearchHistoryHolder) holder).bind();
                break;
            case TYPE_KEY_ITEM:
                ((SearchKeyViewHolder) holder).bind(items.get(position - headerCount), position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The title row exists only for an empty keyword and only at position 0, which matches the
        // headerCount of 1 set in getItemCount.
        return TextUtils.isEmpty(keyword) && position == 0 ? TYPE_HISTORY_TITLE : TYPE_KEY_ITEM;
    }

    @Override
    public int getItemCount() {
        // Recomputed here on every count query; onBindViewHolder relies on it being current.
        headerCount = TextUtils.isEmpty(keyword) ? 1 : 0;
        return items.size() + headerCount;
    }

    class SearchKeyViewHolder extends RecyclerView.ViewHolder {
        private TextView keywordView;

        public SearchKeyViewHolder(View itemView) {
            super(itemView);
            // Inflating with attachToRoot false can still leave RecyclerView params set, so width
            // is forced to full width in either case.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView
                        .LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            }
            itemView.setLayoutParams(layoutParams);
            keywordView = (TextView) itemView.findViewById(R.id.search_key_tv);
        }

        void bind(final SearchKeyItemInfo info, final int position) {
            // The tag is set before the activity check, so it is updated even when the text is
            // not.
            itemView.setTag(info);
            final String word = info == null ? "" : info.word;
            final SearchActivity activity = activityRef.get();
            // A finished or collected activity leaves the previous text in place, because its
            // resources are needed for the highlight colour.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ForegroundColorSpan highlightSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color
                    .color_red));
            SpannableStringBuilder ssb = new SpannableStringBuilder(word);
            // With an empty keyword indexOf returns 0 and the span covers zero characters, so
            // nothing visibly changes.
            int start = word.indexOf(keyword);
            if (start != -1) {
                ssb.setSpan(highlightSpan, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                keywordView.setText(ssb);
            } else {
                keywordView.setText(word);
            }
            if (itemClickListener != null && info != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventAgentWrapper.onEvent(v.getContext(),"seach_sug_click","sug",String.valueOf(position));
                        // The reported position is the adapter position, which counts the title
                        // row when it is shown, and the keyword is passed as content.
                        itemClickListener.onItemClick(info.word, position, keyword);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemClickListener.onItemLongClick(info);
                        // Returning true consumes the long press, so a normal click does not also
                        // fire.
                        return true;
                    }
                });
            }
        }
    }

    public class SearchHistoryHolder extends RecyclerView.ViewHolder {
        private TextView clearButton;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            clearButton = (TextView) itemView.findViewById(R.id.clear_history);
            // Wired once at creation; the title row has nothing per-position to bind.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClearHistory();
                    }
                }
            });
        }

        public void bind() {
        }
    }
}
