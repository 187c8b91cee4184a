/*
 * Loads paged category feed data for a tag list and serves as the refresh and load-more listener
 * for a RecyclerListViewWrapper. A refresh clears the offset and requests the first category page,
 * keyed by the subcategory's rank name when one is set and by the tag name otherwise. It runs that
 * request alongside an optional card request and passes both results to the callback's head
 * result. Load-more sends one category request from the stored offset and reports through the foot
 * result. The offset field is shared state: successful responses replace it, and setSubCategory
 * clears it, so load-more continues from the most recently stored cursor.
 */
package com.bralefen.main.exploretag;

import com.bralefen.bean.SubCategory;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.List;

public class ExploreTagDataLoader implements
        RecyclerListViewWrapper.RefreshListener<CategoryBeanWithCard, CategoryBean> {

    /**
     * Number of items requested per category page; pageSize starts at this value and is passed to
     * every category request.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    private final String tagName;
    /**
     * When null, refresh sends no card request and puts null in both the request slot and the
     * class slot for cards.
     */
    private String cardTag;

    private boolean withCards;
    /**
     * When set, its rank_name replaces tagName as the category key for both refresh and load-more.
     */
    private SubCategory subCategory;

    private int pageSize = DEFAULT_PAGE_SIZE;

    /**
     * Server cursor for the next page; null means the first page. It is cleared by refresh and
     * setSubCategory and replaced by each successful category response.
     */
    private String offset;

    private IParser<CategoryBean> categoryParser = new CategoryBean.CategoryBeanParser();
    private IParser<CardBean> cardParser = new CardBean.CardBeanParser();

    /**
     * Holds the pull-to-refresh flag from the last refresh without a subcategory, so later
     * load-more requests reuse the same refresh setting.
     */
    private boolean refreshing;

    public ExploreTagDataLoader(String tagName, String cardTag, boolean withCards) {
        this.tagName = tagName;
        this.cardTag = cardTag;
        this.withCards = withCards;
    }

    private ModelAdapterRequest<CategoryBean> buildCategoryRequest(String rkName, String offset) {
        return RequestUtils.getCategoryRequest(categoryParser, rkName, offset, pageSize);
    }

    private ModelAdapterRequest<CardBean> buildCardRequest(String cardTag) {
        return RequestUtils.getHomeRequestWithParser(cardParser, cardTag);
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCard, CategoryBean> callback, boolean pullToRefresh) {

        // Clearing the cursor first makes the category request built below fetch the first page
        // instead of continuing an older chain.
        offset = null;
        if (subCategory != null) {
            ModelAdapterRequest<CategoryBean> categoryBeanModelAdapterRequest = buildCategoryRequest(subCategory.rank_name, offset);
            ModelAdapterRequest<CardBean> cardBeanModelAdapterRequest = cardTag != null ? buildCardRequest(cardTag) : null;

            // Array order sets result order: index 0 holds the category page and index 1 the
            // cards, which onAllLoaded reads by those indices.
            new ConcurrentDataLoader().loadWithAdapter(
                    new ModelAdapterRequest[]{categoryBeanModelAdapterRequest, cardBeanModelAdapterRequest},
                    new Class[]{CategoryBean.class, (cardTag != null ? CardBean.class : null)},
                    new ConcurrentDataLoader.Callbacks() {
                        @Override
                        public void onAllLoaded(Object[] results) {
                            if (callback == null) {
                                return;
                            }
                            boolean successful = false;
                            boolean hasMore = false;
                            // When no slot produced a result, the head result reports failure with
                            // no further pages.
                            if (results == null || ConcurrentDataLoader.isAllNull(results)) {
                                callback.onHeadResult(null, successful, hasMore);
                                return;
                            }
                            // The instanceof checks also cover null slots. For example, a failed
                            // category load with cards present gives rec null, and the head result
                            // is still sent as successful with hasMore false and the card list.
                            final CategoryBean rec = (results.length > 0) && results[0] instanceof CategoryBean ? (CategoryBean) results[0] : null;
                            final CardBean cards = (results.length > 1) && results[1] instanceof CardBean ? (CardBean) results[1] : null;
                            if (rec != null) {
                                walkFeeds(rec);
                                // Storing the returned cursor lets the next requestLoadMore
                                // continue after this page.
                                offset = rec.offset;
                            }
                            hasMore = rec != null && rec.more;
                            List cardList = (cards != null ? cards.cards : null);
                            callback.onHeadResult(new CategoryBeanWithCard(rec, cardList), true, hasMore);
                        }
                    }
            );

        } else {
            ModelAdapterRequest<CategoryBean> request = buildCategoryRequest(tagName, offset);
            // Saved so requestLoadMore can apply the same refresh flag to its requests.
            refreshing = pullToRefresh;
            request.setRefresh(refreshing);

            ModelAdapterRequest<CardBean> cardRequest = cardTag != null ? buildCardRequest(cardTag) : null;

            new ConcurrentDataLoader().loadWithAdapter(
                    new ModelAdapterRequest[]{request, cardRequest},
                    new Class[]{CategoryBean.class, (cardTag != null ? CardBean.class : null)},
                    new ConcurrentDataLoader.Callbacks() {
                        @Override
                        public void onAllLoaded(Object[] results) {
                            if (callback == null) {
                                return;
                            }
                            boolean successful = false;
                            boolean hasMore = false;
                            if (results == null || ConcurrentDataLoader.isAllNull(results)) {
                                callback.onHeadResult(null, successful, hasMore);
                                return;
                            }
                            final CategoryBean rec = (results.length > 0) && results[0] instanceof CategoryBean ? (CategoryBean) results[0] : null;
                            final CardBean cards = (results.length > 1) && results[1] instanceof CardBean ? (CardBean) results[1] : null;
                            if (rec != null) {
                                hasMore = rec.more;
                                walkFeeds(rec);
                                offset = rec.offset;
                            }
                            List cardList = (cards != null ? cards.cards : null);
                            callback.onHeadResult(new CategoryBeanWithCard(rec, cardList), true, hasMore);
                        }
                    }
            );
        }
    }

    private void walkFeeds(CategoryBean rec){
        if (rec == null) return ;
        List<BaseFeed> feeds = rec.getAllFeeds();
        if (feeds != null){
            // Iterates the feeds without changing them.
            for (BaseFeed feed : feeds){
            }
        }
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCard, CategoryBean> callback) {
        ModelRequestListener<CategoryBean> mModelRequestListener = new ModelRequestListener<CategoryBean>() {
            @Override
            public void onResponse(CategoryBean response) {
                // A null response is handled like a failure. The foot result is reported only when
                // a callback exists.
                if (callback == null || response == null) {
                    if (callback != null) {
                        callback.onFootResult(null, false, false);
                    }
                    return;
                }
                callback.onFootResult(response, true, response.more);
                // The cursor moves forward only after a non-null response, so a failed page can be
                // requested again with the same offset.
                offset = response.offset;
            }

            @Override
            public void onAsyncResponse(CategoryBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg, CategoryBean user) {
                if (callback != null) callback.onFootResult(null, false, false);
            }
        };

        // Uses the same key choice as refresh, together with the current cursor. A null offset
        // here requests the first page again.
        ModelAdapterRequest<CategoryBean> request = buildCategoryRequest(subCategory == null ? tagName : subCategory.rank_name, offset);
        request.setListener(mModelRequestListener);
        request.setRefresh(refreshing);
        HttpClient.send(request);
    }

    public void setSubCategory(SubCategory subCategory) {
        this.subCategory = subCategory;
        // Resetting the cursor keeps the next load from continuing the previous subcategory's page
        // chain.
        offset = null;
    }

    public String getOffset() {
        return offset;
    }

    /**
     * Lets callers restore a saved cursor. The next requestLoadMore uses it, but requestRefresh
     * clears it.
     */
    public void setOffset(String offset) {
        this.offset = offset;
    }
}
