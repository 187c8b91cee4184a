/*
 * Loads explore focus feeds page by page through HttpClient and passes each result to the
 * RecyclerListViewWrapper callback. A refresh wraps the first page in ExploreFocusDataWrapper for
 * onHeadResult; a load-more passes the raw FocusData to onFootResult. The offset from each good
 * response is kept in nextOffset and sent with the next load-more, so a load-more before any
 * refresh sends the same null offset a refresh would. It also defines a JSON parser and a
 * Parcelable model for a response with separate feeds and rec lists.
 */
package com.bralefen.main.focus;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.CollectionUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreFocusDataLoader implements RecyclerListViewWrapper.RefreshListener<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> {

    public static final int PAGE_SIZE = 30;
    /**
     * Each request asks for PAGE_SIZE + 10, which is 40 items.
     */
    private static final int REQUEST_SIZE = PAGE_SIZE + 10;
    /**
     * Null at the start and after each refresh. Both request paths overwrite it with the offset of
     * whichever good response arrives, so the last response to land decides the next page.
     */
    private String nextOffset;

    private IParser<FocusData> parser = new FocusData.FocusDataParser();

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusDataWrapper, FocusData> callback, boolean homeRefresh) {

        // Cleared before the request is built, so a refresh always asks for the first page.
        this.nextOffset = null;
        ModelAdapterRequest<FocusData> modelRequest = buildRequest(nextOffset, homeRefresh);
        modelRequest.setListener(new ModelRequestListener<FocusData>() {

            @Override
            public void onAsyncResponse(FocusData statusesData) {

            }


            @Override
            public void onFailure(HttpError error, int errorCode, String msg, FocusData result) {
                // 请求失败
                callback.onHeadResult(null, false, false);
            }

            @Override
            public void onResponse(FocusData bulletHistoryList) {
                // 请求成功
                if (bulletHistoryList == null) {
                    // A null body is reported like a failure: no wrapper, no success and no
                    // further pages.
                    callback.onHeadResult(null, false, false);
                }else{
                    // Stored before the callback runs, so a load-more started from inside the
                    // callback already uses the new offset.
                    nextOffset = bulletHistoryList.offset;
                    ExploreFocusDataWrapper exploreFocusDataWrapper = new ExploreFocusDataWrapper(bulletHistoryList);
                    callback.onHeadResult(exploreFocusDataWrapper, true, bulletHistoryList.more);
                }
            }
        });

        HttpClient.addRequest(modelRequest);

    }

    private ModelAdapterRequest<FocusData> buildRequest(String nextOffset, boolean isHome) {
        // Every request shares these fixed arguments; only the offset and the home flag change,
        // and load-more always passes true for home.
        return RequestUtils.getExploreFeedRequest(parser, "N", REQUEST_SIZE, nextOffset, null, "N", 0, isHome);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusDataWrapper, FocusData> callback) {
        ModelAdapterRequest<FocusData> modelRequest = buildRequest(nextOffset, true);
        modelRequest.setListener(new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int errorCode, String msg, FocusData result) {
                // 请求失败
                callback.onFootResult(null, false, false);
            }

            @Override
            public void onAsyncResponse(FocusData result) {

            }

            @Override
            public void onResponse(FocusData bulletHistoryList) {
                // 请求成功
                if (bulletHistoryList == null) {
                    callback.onFootResult(null, false, false);
                }else{
                    nextOffset = bulletHistoryList.offset;
                    callback.onFootResult(bulletHistoryList, true, bulletHistoryList.more);
                }

            }
        });

        HttpClient.addRequest(modelRequest);
    }


    /**
     * isEmpty2 and hasNoFeeds are the same test: null data, a null list, or a list of size zero.
     * getFollowings2 dereferences focusData, which the loader ensures by wrapping only non-null
     * responses.
     */
    public static class ExploreFocusDataWrapper {

        private FocusData focusData;

        public ExploreFocusDataWrapper(FocusData focusData) {
            this.focusData = focusData;
        }


        public boolean isEmpty2() {
            return hasNoFeeds();
        }

        public boolean hasNoFeeds() {
            return focusData == null || focusData.feeds == null || focusData.feeds.size() == 0;
        }


        public FocusData getFocusData() {
            return this.focusData;
        }

        public int getFollowings2() {
            return focusData.followings;
        }
    }

    public static class ExploreFocusAndRecommendParser implements IParser<ExploreFocusAndRecommend> {
        @Override
        public ExploreFocusAndRecommend parse(JSONObject json) {
            return parseRecommend(json);
        }

        /**
         * Missing keys fall back to the optX defaults: 0, an empty string and false. feeds and rec
         * stay null when their arrays are absent.
         */
        public ExploreFocusAndRecommend parseRecommend(JSONObject json) {
            ExploreFocusAndRecommend focus = new ExploreFocusAndRecommend();
            focus.followings = json.optInt("followings");
            focus.living = json.optInt("living");
            focus.offset = json.optString("offset");
            focus.more = json.optBoolean("more");
            focus.title = json.optString("title");

            JSONArray feeds = json.optJSONArray("feeds");
            if (feeds != null) {
                focus.feeds = FeedBeanHelper.parseFeeds(feeds);
            }
            JSONArray rec=json.optJSONArray("rec");
            if(rec!=null){
                focus.rec=FeedBeanHelper.parseFeeds(rec);
            }
            return focus;
        }
    }

    public static class ExploreFocusAndRecommend extends BaseStoreData {
        private int followings;
        private int living;
        private String offset;
        private boolean more;
        private String title;
        private List<LiveFeed> feeds;
        private List<LiveFeed> rec;

        public ExploreFocusAndRecommend() {
        }

        /**
         * True only when both lists are null or empty.
         */
        public boolean isEmpty() {
            return CollectionUtils.isEmpty(feeds) && CollectionUtils.isEmpty(rec) ;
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
            // The write order here must match the read order in the Parcel constructor, with super
            // first on both sides. Any new field has to be added at the same place in both.
            super.writeToParcel(dest, flags);
            dest.writeInt(this.followings);
            dest.writeInt(this.living);
            dest.writeString(this.offset);
            // The boolean is stored as byte 1 or 0, and any nonzero byte reads back as true.
            dest.writeByte(this.more ? (byte) 1 : (byte) 0);
            dest.writeString(this.title);
            dest.writeTypedList(this.feeds);
            dest.writeTypedList(this.rec);
        }

        protected ExploreFocusAndRecommend(Parcel in) {
            super(in);
            this.followings = in.readInt();
            this.living = in.readInt();
            this.offset = in.readString();
            this.more = in.readByte() != 0;
            this.title = in.readString();
            // A list written as null by writeTypedList comes back as null, so feeds and rec keep
            // their null state through parceling.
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
}
