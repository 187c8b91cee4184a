/*
 * Carries one head load's feed page, tag list and card so onHeadData can rebuild every row from
 * one object; the adapter checks each field for null before using it.
 */
package com.bralefen.main.exploretag.video;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;

import java.util.List;

public class VideoDataWithTag {
    public VideoFeedData feedData;
    public List<String> tags;
    public CardBean card;

    public VideoDataWithTag(VideoFeedData feedData, List<String> tags, CardBean card) {
        this.feedData = feedData;
        this.tags = tags;
        this.card = card;
    }
}
