/*
 * Supplies a RecyclerView with explore focus feeds from the refresh loader. onHeadData replaces
 * the whole list, onFootData appends only feeds not already held, and removeFocusFeed and
 * updateVote change single rows. Two lists, items and feeds, hold the same entries in the same
 * order, so feeds.get(position) matches the row at that position; every change touches both. View
 * types come from AdapterUtils, with a flag bit added for forwarded feeds, and type 0 shown as a
 * square FeedGridView cover. The attach and detach hooks send appear and display-time events to
 * DisplayStatisticRouter under sourceTag, or under HORIZON_TAG for horizontal row children.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedState;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.LinearVoteView;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreFocusAdapter extends RecyclerListViewWrapper.RefreshAdapter<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData>
                implements HorizonFocusAndRecommendView.OnHorizonItemViewAppear {

    private final String sourceTag;
    private List items = new ArrayList();
    private List<BaseFeed> feeds = new ArrayList<BaseFeed>();
    private LinearFeedListener feedListener;
    private final String userKey;
    private LinearFeedStateManager stateManager;

    private LinearShowConfig showConfig;

   private WatchesPagerManager watchesPagerManager = WatchesPagerManager.getInstance();
    private DisplayStatisticRouter statisticRouter = DisplayStatisticRouter.getInstance();

    /**
     * ORed into a forwarded feed's view type so that forwards get their own holders;
     * createDataViewHolder subtracts it again. Type 3 becomes 0x0FF00003 and maps back to 3. This
     * requires base types to share no bits with the flag.
     */
    private int FORWARD_TYPE_FLAG=0x0FF00000;

    public final static String HORIZON_TAG = "horizon_tag";

    public ExploreFocusAdapter(Context context, String sourceName, LinearFeedListener feedListener,
                               AdapterLoadingView.Listener loadingListener,
                               LinearFeedStateManager stateManager) {
        super(loadingListener, context);
        this.context = context;
        this.sourceTag = sourceName;
        this.feedListener = feedListener;
        this.userKey = UserUtils.getUserId();
        this.stateManager = stateManager;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        Object o = items.get(position);
        if (o instanceof BaseFeed) {
            int viewType = AdapterUtils.getViewType((BaseFeed) o);
            if(o instanceof ForwardFeed){
                // A forwarded type 0 becomes exactly the flag. It is therefore not 0, so it is
                // built and bound through AdapterUtils rather than as a square cover.
                return viewType| FORWARD_TYPE_FLAG;

            }else{
                return viewType;
            }

        }
        // Every entry added in this class is a BaseFeed, so this fallback is reached only for
        // other objects in items.
        return 7;
    }

    @Override
    public void onDataAdded(Object data) {
        // A focus feed that arrives through this hook deletes the existing row that has the same
        // relateid. The instanceof test already rules out null.
        if(data !=null && data instanceof BaseFocusFeed){
            removeFocusFeed( (BaseFocusFeed)data);
        }
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
       if(viewType == 0){
           FeedGridView coverLiveView = new FeedGridView(context);
           coverLiveView.setIsSquare(true);
           return new FeedViewHolder(coverLiveView);
       }else{
           // Values below the flag are plain types. Flagged values have the flag subtracted before
           // AdapterUtils builds the holder.
           int realType=viewType<FORWARD_TYPE_FLAG?viewType:viewType-FORWARD_TYPE_FLAG;
           return AdapterUtils.createViewHolder(context, parent, realType, feedListener);
       }

    }

    @Override
    public void onHeadData(ExploreFocusDataLoader.ExploreFocusDataWrapper exploreFocusDataWrapper) {
        if (exploreFocusDataWrapper == null) {
            return;
        }
        // States and both lists are cleared, and the change is notified, before the payload is
        // checked. A null, empty or single-card result therefore shows an empty list instead of
        // the old rows.
        stateManager.clearStates();
        items.clear();
        feeds.clear();
        notifyDataSetChanged();

        FocusData focusData = exploreFocusDataWrapper.getFocusData();
        if (focusData ==null ||CollectionUtils.isEmpty(focusData.feeds)) {
            return;
        }
        if(focusData.feeds.size()==1&&focusData.feeds.get(0).type== 15){
            return;//如果只有一个card信息，则不显示。
        }

        if (focusData == null || focusData.feeds == null) {
            return;
        }
        List<BaseFeed> list = focusData.feeds;

        // Runs before the list is given to watchesPagerManager and stored, so both get the
        // prepared entries.
        FeedBeanHelper.prepareFeeds(list);

        watchesPagerManager.setFeeds(sourceTag, list);

        // Both lists get the same entries here and in onFootData. updateVote and bindWithPayloads
        // index feeds by adapter position.
        feeds.addAll(list);
        items.addAll(list);

        notifyDataSetChanged();

    }

    @Override
    public void onFootData(FocusData focusData) {

        if (focusData == null || CollectionUtils.isEmpty(focusData.feeds)) {
            return;
        }
        List<BaseFeed> feedList = focusData.feeds;
        List<BaseFeed> originFeeds = new ArrayList<>();
        originFeeds.addAll(feedList);
        // Works on a copy so the loader's list is left alone; entries already present in
        // this.feeds are dropped from the copy. For example, with 40 rows held and a page of 30
        // containing 5 repeats, 25 are appended and notifyItemRangeInserted(40, 25) fires.
        // startPosition is read before addAll for this reason.
        FeedBeanHelper.removeDuplicates(this.feeds, originFeeds);
        int addedCount = originFeeds.size();
        if (addedCount > 0) {
            int startPosition = getDataCount();
            watchesPagerManager.appendFeeds(sourceTag, originFeeds);
            feeds.addAll(originFeeds);
            items.addAll(originFeeds);
            notifyItemRangeInserted(startPosition, addedCount);
        }
    }

    /**
     * Called when a view created by this adapter has been attached to a window.
     * <p>
     * <p>This can be used as a reasonable signal that the view should be ready
     * for data changes, such as after a call to
     * {@link Adapter#notifyDataSetChanged()}.</p>
     *
     * @param holder Holder of the view being attached
     */
    @Override
    public void onItemAttached(FeedViewHolder holder) {
        super.onItemAttached(holder);
        final View view = holder.itemView;
        // Posted so the report runs after attachment finishes. Horizontal rows report their own
        // visible children; every other view is reported as one appear event under sourceTag.
        view.post(new Runnable() {
            @Override
            public void run() {
                if(view instanceof HorizonFocusAndRecommendView){
                    ((HorizonFocusAndRecommendView)view).reportVisibleItems();
                }else {
                    statisticRouter.processAppear(sourceTag, view);
                }
            }
        });
    }

    /**
     * Display time runs from the holder's last update time to now. It calls the superclass method
     * directly because the override below forwards here, and calling that override would recurse.
     */
    public void onHolderDetached(FeedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        long now = System.currentTimeMillis();
        long updateTime = holder.getLastUpdateTime();
        statisticRouter.reportDisplay(updateTime, now, sourceTag, holder.itemView);
    }


    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        final View view = holder.itemView;
        final Object o = items.get(position);
        int type = getDataViewType(position);
        if (o instanceof BaseFeed) {
           // Only unflagged type-0 entries take this path, and they must be BaseFocusFeed or the
           // casts throw. The click goes to onCoverClick, and the method returns before any
           // per-position state is used.
           if (type == 0) {
               view.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                           feedListener.onCoverClick((BaseFocusFeed) o, view);
                   }
               });
               ((FeedGridView) view).bind((BaseFocusFeed) o);
               return;
           }

            // State is looked up by position; onHeadData clears all states when the list is
            // replaced.
            LinearFeedState state = stateManager.getState(position);
            AdapterUtils.bindViewHolderAtPosition((BaseFeed) o, holder, position, state, showConfig);
        }
    }

    public void bindWithPayloads(@NonNull FeedViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list leads to a full bind. Otherwise only the first payload counts: an
        // Integer, such as VOTE_PAYLOAD, redraws only the vote area. Any other payload does
        // nothing. That path needs a LinearVoteView holder and a VoteFeed, unwrapped from a
        // forward if needed, at feeds.get(position).
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                BaseFeed baseFeed = feeds.get(position);
                BaseFeed feed = baseFeed instanceof ForwardFeed ? ((ForwardFeed) baseFeed).getRealFeed() : baseFeed;
                ((LinearVoteView) holder.itemView).showVote((VoteFeed) feed);
            }
        }
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((FeedViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindWithPayloads((FeedViewHolder) holder, position, payloads);
    }

    public List<BaseFeed> getBaseFeeds() {
        // Builds a new list on each call, so changes to it do not reach the adapter.
        List<BaseFeed> baseFeeds = new ArrayList<>();
        for (Object o : items) {
            if(o instanceof BaseFeed) {
                baseFeeds.add((BaseFeed) o);
            }
        }
        return baseFeeds;
    }

    @Override
    public void onItemAppear(View view) {
        statisticRouter.processAppear(HORIZON_TAG, view);
    }


    /**
     * All three statistics methods apply one router call to both sourceTag and HORIZON_TAG, so
     * events from horizontal rows follow the main list's setting.
     */
    public void  pauseStatistics(){
        if(statisticRouter!=null){
            statisticRouter.enableUpload(sourceTag);
            statisticRouter.enableUpload(HORIZON_TAG);
        }
    }

    public void resumeStatistics(){
        if(statisticRouter!=null){
            statisticRouter.flush(sourceTag);
            statisticRouter.flush(HORIZON_TAG);
        }
    }

    public void setStatisticsEnabled(boolean enabled) {
        if(statisticRouter!=null){
            statisticRouter.release(sourceTag,enabled);
            statisticRouter.release(HORIZON_TAG,enabled);
        }
    }

    public void removeFocusFeed(BaseFocusFeed baseFeed){
        if(items==null){
            return;
        }
        // A null relateid returns early, which also keeps lid.equals from being called on null.
        if(baseFeed==null||baseFeed.relateid==null){
            return;
        }
        String lid=baseFeed.relateid;
        for(int i=0;i<items.size();i++){
            Object o = items.get(i);
        if(o instanceof BaseFocusFeed){
            BaseFocusFeed f=(BaseFocusFeed)o;
            if(f ==null){
                continue;
            }
            // Only the first match is removed, from both lists at the same index, so the two stay
            // aligned. Rows after it move up by one.
            if(lid.equals(f.relateid)){
                items.remove(i);
                feeds.remove(i);
                notifyItemRemoved(i);
              break;
            }
        }
        }
        // The existing note gives the reason. Here, a full refresh also runs when the list was
        // already empty and nothing was removed.
        if(items.size() ==0) {//如果没有数据，刷新整个列表
            notifyDataSetChanged();
        }
    }


    /**
     * A boxed Integer, so it passes the instanceof Integer test in bindWithPayloads.
     */
    private static final Object VOTE_PAYLOAD = 0;

    /**
     * Stops at the first feed whose relateid equals the vote id. It unwraps forwards and copies
     * the server's options and people. It then blocks further voting and notifies with
     * VOTE_PAYLOAD, so only the vote area is rebound. The matching feed must be a VoteFeed, or the
     * cast throws.
     */
    public void updateVote(VoteResult voteResult) {
        int count = getDataCount();
        for (int i = 0; i < count; i++) {
            BaseFeed baseFeed = feeds.get(i);
            if (TextUtils.equals(voteResult.getVoteid(), baseFeed.relateid)) {
                VoteFeed feed = (VoteFeed) (baseFeed instanceof ForwardFeed ? ((ForwardFeed) baseFeed).getRealFeed() : baseFeed);
                feed.setOptions(voteResult.getOptions());
                feed.setPeople(voteResult.getPeople());
                feed.setCanvote(false);
                notifyItemChanged(i, VOTE_PAYLOAD);
                break;
            }
        }
    }
}
