/*
 * Backs the video discovery list with one mixed list: an optional banner card at index 0, followed
 * by topic rows. onHeadData replaces the whole list from a refresh result and redraws everything.
 * onFootData appends a page of topics after dropping any whose name is already shown, and
 * announces only the inserted range. Each row's type comes from the runtime class of its entry,
 * which picks an ActivityView for the card or a VideoDiscoveryView for a topic. Both views get the
 * listener passed in at construction.
 */
package com.bralefen.main.exploretag.video.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VideoDiscoveryAdapter extends RecyclerListViewWrapper.RefreshAdapter<VideoDiscoveryTopicsWithCards, List<VideoDiscoveryTopic>> {

    public static final int VIEW_TYPE_TOPIC = 2;
    public static final int VIEW_TYPE_CARD = 1;
    private final VideoDiscoveryView.Listener listener;
    /**
     * Holds CardBean and VideoDiscoveryTopic entries side by side, so each read casts according to
     * the view type; getDataCount reports its size.
     */
    public List items = new ArrayList();

    public VideoDiscoveryAdapter(AdapterLoadingView.Listener loadListener, Context context, VideoDiscoveryView.Listener listener) {
        super(loadListener, context);
        this.listener = listener;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int pos) {
        // The type is decided per entry by instanceof, and an entry of neither class maps to 0.
        Object object = items.get(pos);
        if (object instanceof CardBean) {
            return VIEW_TYPE_CARD;
        } else if (object instanceof VideoDiscoveryTopic) {
            return VIEW_TYPE_TOPIC;
        }
        return 0;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_CARD:
                // The listener is handed to each view once, at creation; binding later only swaps
                // data, so views recycled for other positions keep reporting to the same listener.
                ActivityView activityView = new ActivityView(context);
                activityView.setBannerListener(listener);
                view = activityView;
                break;
            case VIEW_TYPE_TOPIC:
                VideoDiscoveryView videoDiscoveryView = new VideoDiscoveryView(context);
                videoDiscoveryView.setListener(listener);
                view = videoDiscoveryView;
                break;
            default:
                break;
        }


        return new FeedViewHolder(view);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        // The type is read again for the position so that the cast below matches the view that was
        // created for it.
        int type = getItemViewType(position);
        View itemView = holder.itemView;
        switch (type) {
            case VIEW_TYPE_CARD:
                CardBean listItems = (CardBean) items.get(position);
                ((ActivityView) itemView).setBanners(listItems.cards);
                break;
            case VIEW_TYPE_TOPIC:
                VideoDiscoveryTopic topic = (VideoDiscoveryTopic) items.get(position);
                ((VideoDiscoveryView) itemView).bind(topic);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeadData(VideoDiscoveryTopicsWithCards data) {
        setCards(data);
    }

    /**
     * A null result leaves the current rows untouched; otherwise the list is rebuilt from scratch,
     * so a refresh never keeps rows from earlier pages.
     */
    protected void setCards(VideoDiscoveryTopicsWithCards data) {
        if (data == null) {
            return;
        }
        items.clear();
        // The card is only added when it has at least one card entry, so an empty banner takes no
        // row and the first topic then sits at index 0.
        if (data.card != null && data.card.cards != null && data.card.cards.size() > 0) {
            items.add(data.card);
        }
        if (data.topics != null) {
            items.addAll(data.topics);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onFootData(List<VideoDiscoveryTopic> topics) {
        addTopics(topics);
    }

    protected void addTopics(List<VideoDiscoveryTopic> topics) {
        // Null or empty pages are ignored without any notify call.
        if (topics == null || topics.size() == 0) {
            return;
        }
        // This is captured before adding, so it is the index of the first new row; e.g. a card
        // plus 20 topics gives 21, and 5 surviving topics are announced as positions 21 to 25.
        int posStart = getDataCount();
        // Works on a copy so that duplicate removal does not edit the caller's list.
        List<VideoDiscoveryTopic> validTopics = new ArrayList<>();
        validTopics.addAll(topics);
        removeDuplicateTopics(getTopicItems(), validTopics);
        int len = validTopics.size();
        if (len > 0) {
            items.addAll(validTopics);
            notifyItemRangeInserted(posStart, len);
        }
    }

    /**
     * 把topics和listItems的的交集从topics里面剔除
     */
    private void removeDuplicateTopics(List<VideoDiscoveryTopic> listItems, List<VideoDiscoveryTopic> topics) {
        if (listItems == null || listItems.size() == 0
                || topics == null || topics.size() == 0) {
            return;
        }
        // The names of topics already in the list seed the set, and each accepted incoming name is
        // added too, so a repeat later in the same page is also dropped. Example: shown [A, B] and
        // incoming [B, C, C] leaves [C]. When nothing is shown yet, the method returns early and
        // the page is kept as is.
        Set<String> names = new HashSet<>();
        for (VideoDiscoveryTopic topic : listItems) {
            names.add(topic.topic);
        }
        Iterator<VideoDiscoveryTopic> iterator = topics.iterator();
        while (iterator.hasNext()) {
            VideoDiscoveryTopic topic = iterator.next();
            String name = topic.topic;
            if (names.contains(name)) {
                iterator.remove();
            } else {
                names.add(name);
            }
        }
    }

    /**
     * Collects only the topic entries, skipping the banner card, as the comparison set for
     * duplicate removal; it returns null only if items itself is null.
     */
    private List<VideoDiscoveryTopic> getTopicItems() {
        if (items == null) {
            return null;
        }
        List<VideoDiscoveryTopic> topics = new ArrayList<>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Object item = items.get(i);
            if (item != null && item instanceof VideoDiscoveryTopic) {
                topics.add((VideoDiscoveryTopic) item);
            }
        }

        return topics;
    }
}
