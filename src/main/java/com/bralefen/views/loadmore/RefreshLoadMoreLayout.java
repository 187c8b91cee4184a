package com.bralefen.views.loadmore;

/**
 * Pull-to-refresh and load-more container. The app uses only its callback contract, which the screens
 * that page through feeds implement.
 */
public class RefreshLoadMoreLayout {

    public interface CallBack {
        boolean isRefreshEnabled();

        void onRefresh();

        void onLoadMore();

        void onLoadMoreDone();

        void onLoadFinished();
    }
}
