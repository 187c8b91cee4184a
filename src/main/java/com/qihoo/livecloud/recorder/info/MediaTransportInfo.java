package com.qihoo.livecloud.recorder.info;

/**
 * Transport counters of a publish session, filled by Publish.getMediaTransportInfo.
 */
public class MediaTransportInfo {
    long bytes_sent;
    long bytes_queued;
    long bytes_dropped;
    int video_Iframes_sent;
    int video_Bframes_sent;
    int video_Pframes_sent;
    int video_Iframes_dropped;
    int video_Bframes_dropped;
    int video_Pframes_dropped;
    int queue_length;

    public long getBytes_sent() {
        return bytes_sent;
    }

    public long getBytes_queued() {
        return bytes_queued;
    }

    public long getBytes_dropped() {
        return bytes_dropped;
    }

    public int getVideo_Iframes_sent() {
        return video_Iframes_sent;
    }

    public int getVideo_Bframes_sent() {
        return video_Bframes_sent;
    }

    public int getVideo_Pframes_sent() {
        return video_Pframes_sent;
    }

    public int getVideo_Iframes_dropped() {
        return video_Iframes_dropped;
    }

    public int getVideo_Bframes_dropped() {
        return video_Bframes_dropped;
    }

    public int getVideo_Pframes_dropped() {
        return video_Pframes_dropped;
    }

    public int getQueue_length() {
        return queue_length;
    }

    @Override
    public String toString() {
        return "MediaTransportInfo{bytes_sent=" + bytes_sent + ", bytes_queued=" + bytes_queued
                + ", bytes_dropped=" + bytes_dropped + ", video_Iframes_sent=" + video_Iframes_sent
                + ", video_Bframes_sent=" + video_Bframes_sent + ", video_Pframes_sent=" + video_Pframes_sent
                + ", video_Iframes_dropped=" + video_Iframes_dropped + ", video_Bframes_dropped=" + video_Bframes_dropped
                + ", video_Pframes_dropped=" + video_Pframes_dropped + ", queue_length=" + queue_length + "}";
    }
}
