/*
 * Flags for a partial rebind, read by DynamicItemHolder in field order; only the first one set is
 * acted on.
 */
package com.bralefen.yuewan.dynamic.stream;

public class StreamRefreshEvent {
    public boolean startVideo;
    public boolean slidToAnotherPage;
    public boolean refreshPraise;
    public boolean refreshSubscribe;
    //分享视频
    public boolean shareVideo;
}
