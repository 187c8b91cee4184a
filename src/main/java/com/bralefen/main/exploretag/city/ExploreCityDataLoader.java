/*
 * Supplies refresh and load-more data for the city list. A refresh clears the paging offset and
 * fires the category request and the banner card request together through ConcurrentDataLoader,
 * merging both into one CategoryBeanWithCard for onHeadResult. A load-more sends only the category
 * request from the stored offset and passes the page to onFootResult. nextOffset is the only
 * paging state: each successful response sets it, refresh and setRequestKeys clear it, and saved
 * state can restore it.
 */
package com.bralefen.main.exploretag.city;

import android.text.TextUtils;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.main.exploretag.CategoryBeanWithCard;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.List;

public class ExploreCityDataLoader implements RecyclerListViewWrapper.RefreshListener<CategoryBeanWithCard, CategoryBean> {

    protected String bannerUrl;
    private String categoryPath;

    private boolean refreshing;
    private String nextOffset;
    private CardBean.CardBeanParser cardParser = new CardBean.CardBeanParser();
    private CategoryBean.CategoryBeanParser categoryParser = new CategoryBean.CategoryBeanParser();

    public ExploreCityDataLoader(String bannerUrl, String path) {
        this.bannerUrl = bannerUrl;
        this.categoryPath = path;
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCard, CategoryBean> callback, boolean fromTabClick) {
        // Cleared before the request is built so a refresh always asks for the first page.
        this.nextOffset = null;
        ModelAdapterRequest<CategoryBean> categoryRequest = createCategoryRequest(nextOffset);
        // Whether this refresh came from a tab click. It is also applied to every later load-more
        // request until the next refresh.
        refreshing = fromTabClick;
        categoryRequest.setRefresh(refreshing);
        ModelAdapterRequest[] apis = new ModelAdapterRequest[]{
                categoryRequest,
                createCardRequest(),
        };
        // Result classes are listed in the same order as the requests, so result[0] is the
        // category and result[1] the cards.
        Class[] classes = new Class[]{CategoryBean.class, CardBean.class};
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.loadWithAdapter(apis, classes, new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onAllLoaded(Object[] result) {
                        if (callback == null) {
                            return;
                        }
                        // Only a fully empty result is a failure; if just one of the two requests
                        // answered, the code continues with what it got.
                        if (result == null || ConcurrentDataLoader.isAllNull(result)) {
                            callback.onHeadResult(null, false, false);
                            return;
                        }
                        CategoryBean categoryBean = null;
                        if (result.length > 0 && result[0] instanceof CategoryBean) {
                            categoryBean = (CategoryBean) result[0];
                        }
                        boolean more = false;
                        if (categoryBean != null) {
                            // With no category response, nextOffset stays null and more stays
                            // false, so no further pages are offered.
                            nextOffset = categoryBean.offset;
                            more = categoryBean.more;
                        }
                        CardBean cardBean = null;
                        if (result.length > 1 && result[1] instanceof CardBean) {
                            cardBean = (CardBean) result[1];
                        }
                        List<CardInfo> cardInfos = cardBean == null ? null : cardBean.cards;
                        CategoryBeanWithCard mix = new CategoryBeanWithCard(categoryBean, cardInfos);
                        // Reported as success even when only the cards arrived; the adapter then
                        // shows the header with no feeds.
                        callback.onHeadResult(mix, true, more);
                    }
                }
        );
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCard, CategoryBean> callback) {
        ModelAdapterRequest<CategoryBean> request = createCategoryRequest(this.nextOffset);
        request.setListener(new ModelRequestListener<CategoryBean>() {
            @Override
            public void onAsyncResponse(CategoryBean response) {
                handleAsyncResponse(response);
            }

            @Override
            public void onResponse(CategoryBean response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String error_msg, CategoryBean response) {
                handleFailure(error, errno, error_msg, response);
            }

            protected void handleAsyncResponse(CategoryBean result) {

            }

            protected void handleResponse(CategoryBean response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onFootResult(null, false, false);
                    } else {
                        // The offset advances only on a non-null response, so a failed page can be
                        // retried from the same point.
                        nextOffset = response.offset;
                        callback.onFootResult(response, true, response.more);
                    }
                }
            }

            protected void handleFailure(HttpError error, int errno, String error_msg, CategoryBean response) {
                if (callback != null) {
                    // A failure passes along whatever partial response came back, flagged
                    // unsuccessful and with no more pages.
                    callback.onFootResult(response, false, false);
                }
            }
        });
        request.setRefresh(this.refreshing);
        HttpClient.addRequest(request);
    }

    public void release() {

    }

    protected ModelAdapterRequest<CardBean> createCardRequest() {
        if (!TextUtils.isEmpty(this.bannerUrl)) {
            ModelAdapterRequest<CardBean> adapter = RequestUtils.getHomeRequest(this.bannerUrl);
            adapter.setParser(cardParser);
            return adapter;
        }
        return null;
    }

    protected ModelAdapterRequest<CategoryBean> createCategoryRequest(String nextOffset) {
        // Each page asks for 20 items from the current path, starting at the given offset (null
        // means the first page).
        return RequestUtils.getCategoryRequest(categoryParser, categoryPath, nextOffset, 20);
    }

    /**
     * Changing keys drops the offset, so the next load starts the new city from its first page.
     */
    public void setRequestKeys(String bannerUrl, String categoryPath) {
        this.bannerUrl = bannerUrl;
        this.categoryPath = categoryPath;
        this.nextOffset = null;
    }

    public String getOffset() {
        return nextOffset;
    }

    public void setOffset(String offset) {
        this.nextOffset = offset;
    }
}
