package com.bralefen.topic;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.List;

/**
 * A topic category page loaded together with its header card and its tags; any part may be null.
 */
public class CategoryBeanWithCardOrTags {

    public CategoryBean category;
    public CardBean card;
    public List<String> tags;

    public CategoryBeanWithCardOrTags(CategoryBean category, CardBean card, List<String> tags) {
        this.category = category;
        this.card = card;
        this.tags = tags;
    }
}
