/*
 * Holds an author id and name in one process-wide instance that the holder class creates lazily on
 * first getInstance; clear sets all three stored fields to null.
 */
package com.prinono.zego;

public class WatchAuthorInfoCache {
    private String authorName;
    private String authorId;
    private String liveId;

    private WatchAuthorInfoCache() {
    }

    /**
     * The JVM initializes Holder once, on first access, so getInstance needs no locking.
     */
    private static class Holder {
        private static WatchAuthorInfoCache INSTANCE = new WatchAuthorInfoCache();
    }

    public static WatchAuthorInfoCache getInstance() {
        return Holder.INSTANCE;
    }

    public void setAuthor(String authorId, String authorName) {
        this.authorId = authorId;
        this.authorName = authorName;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public String getAuthorId() {
        return this.authorId;
    }

    public String getLiveId() {
        return this.liveId;
    }

    public void clear() {
        this.authorName = null;
        this.authorId = null;
        this.liveId = null;
    }
}
