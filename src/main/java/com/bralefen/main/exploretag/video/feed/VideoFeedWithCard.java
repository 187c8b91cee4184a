package com.bralefen.main.exploretag.video.feed;

import com.bralefen.main.home.bean.CardInfo;

import java.util.List;

/**
 * A video feed page loaded together with the cards shown above it; either part may be null.
 */
public class VideoFeedWithCard {

    public VideoFeedData feedData;
    public List<CardInfo> cardInfos;

    public VideoFeedWithCard(VideoFeedData feedData, List<CardInfo> cardInfos) {
        this.feedData = feedData;
        this.cardInfos = cardInfos;
    }
}
