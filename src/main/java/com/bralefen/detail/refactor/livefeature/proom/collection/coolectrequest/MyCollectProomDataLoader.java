/*
 * Loads paged data for a refreshable list and hands each page to the list's RefreshCallback.
 * requestRefresh clears the stored offset and fetches the first page, reporting it as a head
 * result. requestLoadMore sends the offset saved from the last good response and reports a foot
 * result. The offset field is the only state the two calls share, and both queue a request built
 * by ProomCollectRequest with a FocusData parser on HttpClient. The file also holds a Parcelable
 * bean that combines followed and recommended feeds, plus a JSON parser that fills that bean.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.env.AppEnv;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectProomDataLoader implements RecyclerListViewWrapper.RefreshListener<MyCollectProomDataLoader.ExploreFocusDataWrapper, FocusData> {

    public static final int PAGE_SIZE = 30;

    private static final int MAX_PAGE_SIZE = 40;
    /**
     * Paging cursor copied from FocusData.offset on each non-null response. Refresh sets it back
     * to null, and a failure or null response leaves it as it was, so a failed load-more asks for
     * the same page again.
     */
    private String offset;
    private IParser<FocusData> parser;

    public MyCollectProomDataLoader() {
        this.parser = new FocusData.FocusDataParser();
    }

    /**
     * Wraps a FocusData for head results; emptiness is judged only by its feeds list.
     */
    public static class ExploreFocusDataWrapper {

        private FocusData focusData;

        public ExploreFocusDataWrapper(FocusData data) {

            focusData = data;
        }

        public boolean isEmpty() {
            return isFeedsEmpty();
        }

        public boolean isFeedsEmpty() {
            // True when the data, its feeds list, or the list's contents are missing; for example,
            // a FocusData whose feeds is an empty list counts as empty.
            return focusData == null || focusData.feeds == null || focusData.feeds.size() == 0;
        }

        public FocusData getFocusData() {
            return focusData;
        }

        public int getFollowings() {
            // Reads focusData without a null check, so call this only on a wrapper that holds
            // data.
            return focusData.followings;
        }
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusDataWrapper, FocusData> callback, boolean animRefresh) {
        // The network check only shows a toast; the request below is still built and queued.
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(AppEnv.getAppContext(), R.string.video_network_unavailable);
        }
        // A null offset makes the request ask for the first page, and load-more calls after this
        // continue from that page.
        offset = null;
        ModelAdapterRequest<FocusData> request = createRequest(offset);
        request.setListener(new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData focusData) {
                onAsyncData(focusData);
            }

            // Empty hook, so nothing is done with the async response; results reach the callback
            // only through onResponse and onFailure.
            protected void onAsyncData(FocusData data) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, FocusData focusData) {
                handleError(error, errorCode, msg, focusData);
            }

            @Override
            public void onResponse(FocusData focusData) {
                handleData(focusData);
            }

            protected void handleData(FocusData focusData) {
                // A null body counts as a failed refresh: no data, not successful, no more pages.
                if (focusData == null) {
                    callback.onHeadResult(null, false, false);
                    return;
                }
                // The cursor is stored before the callback runs, so a load-more started from
                // inside the callback already uses the new offset.
                offset = focusData.offset;
                ExploreFocusDataWrapper wrapper = new ExploreFocusDataWrapper(focusData);
                // The last argument, taken from the server's more flag, tells the list whether a
                // load-more may follow.
                callback.onHeadResult(wrapper, true, focusData.more);
            }


            protected void handleError(HttpError error, int errorCode, String msg, FocusData focusData) {
                // Errors are reported the same way as a null body, and the stored offset is not
                // changed.
                callback.onHeadResult(null, false, false);
            }
        });
        HttpClient.addRequest(request);
    }

    private ModelAdapterRequest<FocusData> createRequest(String offset) {

        return ProomCollectRequest.createRequest(parser, offset);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusDataWrapper, FocusData> callback) {
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(AppEnv.getAppContext(), R.string.video_network_unavailable);
        }
        // Continues from the offset left by the last successful refresh or load-more; before any
        // response arrives this is null.
        ModelAdapterRequest<FocusData> request = createRequest(offset);
        request.setListener(new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData focusData) {
                onAsyncData(focusData);
            }

            protected void onAsyncData(FocusData data) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, FocusData focusData) {
                handleError(error, errorCode, msg, focusData);
            }

            @Override
            public void onResponse(FocusData focusData) {
                handleData(focusData);
            }

            protected void handleData(FocusData focusData) {
                if (focusData == null) {
                    callback.onFootResult(null, false, false);
                    return;
                }
                offset = focusData.offset;
                // Unlike the refresh path, the raw FocusData is passed here, not an
                // ExploreFocusDataWrapper.
                callback.onFootResult(focusData, true, focusData.more);
            }

            protected void handleError(HttpError error, int errorCode, String msg, FocusData focusData) {
                callback.onFootResult(null, false, false);
            }
        });
        HttpClient.addRequest(request);
    }


    /**
     * Bean for a page of followed feeds plus recommendations; it can be written to and rebuilt
     * from a Parcel.
     */
    public static class ExploreFocusAndRecommend extends BaseStoreData {
        private int followings;
        private int living;
        private String offset;
        private boolean more;
        private String title;//推荐 也可能是空的
        private List<LiveFeed> feeds;
        private List<LiveFeed> rec;

        /**
         * Empty only when both feeds and rec are empty, so a page with recommendations alone still
         * counts as having content.
         */
        public boolean isEmpty() {
            return CollectionUtils.isEmpty(feeds) && CollectionUtils.isEmpty(rec);
        }

        public int getFollowings() {
            return followings;
        }

        public void setFollowings(int followings) {
            this.followings = followings;
        }

        public int getLiving() {
            return living;
        }

        public void setLiving(int living) {
            this.living = living;
        }

        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public boolean isMore() {
            return more;
        }

        public void setMore(boolean more) {
            this.more = more;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<LiveFeed> getFeeds() {
            return feeds;
        }

        public void setFeeds(List<LiveFeed> feeds) {
            this.feeds = feeds;
        }

        public List<LiveFeed> getRec() {
            return rec;
        }

        public void setRec(List<LiveFeed> rec) {
            this.rec = rec;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field write order must match the read order in the Parcel constructor, starting with
            // the superclass fields; reordering either side shifts every later value.
            super.writeToParcel(dest, flags);
            dest.writeInt(this.followings);
            dest.writeInt(this.living);
            dest.writeString(this.offset);
            // The boolean is written as a byte of 1 or 0 and read back as true for any non-zero
            // byte.
            dest.writeByte(this.more ? (byte) 1 : (byte) 0);
            dest.writeString(this.title);
            dest.writeTypedList(this.feeds);
            dest.writeTypedList(this.rec);
        }

        public ExploreFocusAndRecommend() {
        }

        protected ExploreFocusAndRecommend(Parcel in) {
            super(in);
            this.followings = in.readInt();
            this.living = in.readInt();
            this.offset = in.readString();
            this.more = in.readByte() != 0;
            this.title = in.readString();
            // Rebuilds both lists with LiveFeed.CREATOR, in the same order writeToParcel wrote
            // them.
            this.feeds = in.createTypedArrayList(LiveFeed.CREATOR);
            this.rec = in.createTypedArrayList(LiveFeed.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ExploreFocusAndRecommend> CREATOR = new Parcelable.Creator<ExploreFocusAndRecommend>() {
            @Override
            public ExploreFocusAndRecommend createFromParcel(Parcel source) {
                return new ExploreFocusAndRecommend(source);
            }

            @Override
            public ExploreFocusAndRecommend[] newArray(int size) {
                return new ExploreFocusAndRecommend[size];
            }
        };
    }


    public static class ExploreFocusAndRecommendParser implements IParser<ExploreFocusAndRecommend> {
        @Override
        public ExploreFocusAndRecommend parse(JSONObject json) {
            return parseRecommend(json);
        }

        public ExploreFocusAndRecommend parseRecommend(JSONObject json) {
            ExploreFocusAndRecommend explore = new ExploreFocusAndRecommend();
            // Missing numeric and boolean keys fall back to 0 and false through the opt getters,
            // so parsing does not throw on absent fields.
            explore.followings = json.optInt("followings");
            explore.living = json.optInt("living");
            explore.offset = json.optString("offset");
            explore.more = json.optBoolean("more");

            explore.title = json.optString("title");
            JSONArray feeds = json.optJSONArray("feeds");
            // Each list is set only when its JSON array is present; otherwise the field stays
            // null.
            if (feeds != null) {
                explore.feeds = FeedBeanHelper.parseFeeds(feeds);
            }

            JSONArray rec = json.optJSONArray("rec");
            if (rec != null) {
                explore.rec = FeedBeanHelper.parseFeeds(rec);
            }
            return explore;
        }
    }

}
