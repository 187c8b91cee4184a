package com.bralefen.video.loader;

/*视频的分页加载器*/
public interface VideosDataLoader {
    //设置回调
    void setLoadListener(BaseVideosDataLoader.VideosLoadListener l);
    //取消请求
    void cancel();
    //是否还有更多
    boolean hasMore();
    //加载更多
    void loadMore(int loadCountPerTime, boolean shouldShowToast);
    //刷新
    void refresh();
    //开始加载数据
    void prefetch();
    //查询是否正在加载中
    boolean isLoading();
    //设置加载状态
    void setLoading(boolean isLoading);
    //加载器销毁
    void onDestroy();
    //查询是否已销毁
    boolean isDestroyed();
}
