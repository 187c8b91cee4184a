/*
 * Pairs the optional banner card with the first page of topics, so a refresh delivers both to the
 * adapter as one head result.
 */
package com.bralefen.main.exploretag.video.discovery;

import com.bralefen.bean.feed.CardBean;

import java.util.List;

public class VideoDiscoveryTopicsWithCards {

    public CardBean card;
    public List<VideoDiscoveryTopic> topics;

    public VideoDiscoveryTopicsWithCards(CardBean card, List<VideoDiscoveryTopic> topics) {
        this.card = card;
        this.topics = topics;
    }
}
