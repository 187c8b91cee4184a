/*
 * Loads a topic's category feed pages plus a header card and, optionally, a tag list, and hands
 * them to a RecyclerListViewWrapper refresh callback. requestRefresh clears the paging offset and
 * runs the requests together through ConcurrentDataLoader, reading results by array position;
 * requestLoadMore sends one category request with the offset the last response stored. The offset
 * field is the state shared between the two paths, so a load more issued before any response goes
 * out with a null offset.
 */
package com.bralefen.topic;

import android.text.TextUtils;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A refresh fetches category, card and, when enabled, tags together. Load more fetches only the next category
 * page from the saved offset.
 */
public class TopicListDataLoader implements RecyclerListViewWrapper.RefreshListener<CategoryBeanWithCardOrTags, CategoryBean> {
    private String topicId;
    /**
     * Paging cursor: cleared on refresh, set from each successful category response, and read
     * whenever a category request is built.
     */
    private String offset;
    private String cardId;
    private boolean fetchTags = false;
    private CategoryBean.CategoryBeanParser categoryParser = new CategoryBean.CategoryBeanParser();
    private CardBean.CardBeanParser cardParser = new CardBean.CardBeanParser();
    private TagParser tagParser = new TagParser();
    private boolean sortByHot;
    /**
     * Stored by requestRefresh and reused as the setRefresh flag for later load-more requests.
     */
    private boolean loadMore = false;

    public TopicListDataLoader(String topicId, boolean fetchTags, boolean sortByHot, String cardId) {
        this.topicId = topicId;
        this.fetchTags = fetchTags;
        this.sortByHot = sortByHot;
        this.cardId = cardId;
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCardOrTags, CategoryBean> callback, boolean loadMore) {
        // Cleared before the request is built so a refresh never reuses the previous page's
        // offset.
        offset = null;
        this.loadMore = loadMore;
        ModelAdapterRequest<CategoryBean> request = buildCategoryRequest();
        request.setRefresh(loadMore);

        // Requests and classes are parallel arrays, and result indexes follow them: 0 category, 1
        // card, 2 tags.
        ModelAdapterRequest[] requests = fetchTags
                ? new ModelAdapterRequest[]{request, buildCardRequest(), buildTagRequest()}
                : new ModelAdapterRequest[]{request, buildCardRequest()};
        Class[] classes = fetchTags
                ? new Class[]{CategoryBean.class, CardBean.class, List.class}
                : new Class[]{CategoryBean.class, CardBean.class};
        new ConcurrentDataLoader().loadWithAdapter(requests, classes, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onAllLoaded(Object[] result) {
                // Any failed request fails the whole refresh with a null result and no more pages.
                if (result == null || ConcurrentDataLoader.hasError(result)) {
                    callback.onHeadResult(null, false, false);
                    return;
                }
                CategoryBean categoryBean = null;
                CardBean cardBean = null;
                List<String> tags = null;

                if (result.length > 0 && result[0] instanceof CategoryBean) {
                    categoryBean = (CategoryBean) result[0];
                }
                if (result.length > 1 && result[1] instanceof CardBean) {
                    cardBean = (CardBean) result[1];
                }
                // The tag request runs, and its result is kept, only when fetchTags is set.
                if (result.length > 2 && result[2] instanceof List && fetchTags) {
                    tags = (List<String>) result[2];
                }

                CategoryBeanWithCardOrTags data = new CategoryBeanWithCardOrTags(categoryBean, cardBean, tags);

                boolean more = false;
                if (categoryBean != null) {
                    // A refresh reports more pages only when the response says more and over 6
                    // feeds came back, so 6 feeds with more set gives false; load more needs only
                    // one feed.
                    more = categoryBean.more && categoryBean.getAllFeeds().size() > 6;
                }
                if (categoryBean != null) {
                    offset = categoryBean.offset;
                }
                callback.onHeadResult(data, true, more);
            }
        });
    }

    /**
     * Reads list[i].tag of the tag list's data. Blank tags are skipped, non-blank ones are kept
     * untrimmed, and any missing key returns null for the whole list.
     */
    private static List<String> parseTags(JSONObject result) {
        try {
            List<String> tags = new ArrayList<>();
            JSONArray jsonArray = result.getJSONArray("list");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String tag = jsonArray.getJSONObject(i).getString("tag");
                if (!TextUtils.isEmpty(tag.trim())) {
                    tags.add(tag);
                }
            }
            return tags;
        } catch (JSONException e) {
            return null;
        }
    }

    private ModelAdapterRequest<List<String>> buildTagRequest() {
        ModelAdapterRequest<List<String>> tagRequest = new ModelAdapterRequest<>(HttpConstant.TOPIC.TAG_LIST);
        tagRequest.setParser(tagParser);
        return tagRequest;
    }

    private ModelAdapterRequest<CardBean> buildCardRequest() {
        return RequestUtils.getHomeRequestWithParser(cardParser, cardId);

    }

    private ModelAdapterRequest<CategoryBean> buildCategoryRequest() {
        // Page size is 20 and the current offset is passed unchanged.
        return RequestUtils.getCategoryRequestWithCategoryFlag(categoryParser, topicId, offset, 20, sortByHot);
    }


    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCardOrTags, CategoryBean> callback) {
        // Successful responses go to deliverResult, failures to an empty foot result, and async
        // responses are dropped.
        ModelRequestListener<CategoryBean> listener = new ModelRequestListener<CategoryBean>() {
            @Override
            public void onAsyncResponse(CategoryBean categoryBean) {
                ignoreResult(categoryBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, CategoryBean categoryBean) {
                deliverFailure(error, errno, errmsg, categoryBean);
            }

            @Override
            public void onResponse(CategoryBean categoryBean) {
                deliverResult(categoryBean);
            }

            public void deliverResult(CategoryBean categoryBean) {
                if (categoryBean != null) {
                    // Saved before the callback so a load more triggered from it continues from
                    // the new offset.
                    offset = categoryBean.offset;
                    callback.onFootResult(categoryBean, true, categoryBean.more && categoryBean.getAllFeeds().size() > 0);
                } else {
                    callback.onFootResult(null, false, false);
                }
            }

            public void deliverFailure(HttpError error, int errno, String errmsg, CategoryBean response) {
                callback.onFootResult(null, false, false);
            }

            public void ignoreResult(CategoryBean categoryBean) {
            }
        };

        ModelAdapterRequest<CategoryBean> categoryRequest = buildCategoryRequest();
        categoryRequest.setListener(listener);
        categoryRequest.setRefresh(loadMore);
        // Queued outside ConcurrentDataLoader, so only this listener reports the outcome.
        HttpClient.addRequest(categoryRequest);
    }

    /**
     * Returns the parsed tags as an Object; requestRefresh keeps it only if it is a List at index
     * 2.
     */
    public static class TagParser implements IParser {
        @Override
        public Object parse(JSONObject jsonObject) {
            return parseTagList(jsonObject);
        }

        public List<String> parseTagList(JSONObject resultDuplicate) {
            return parseTags(resultDuplicate);
        }
    }
}
