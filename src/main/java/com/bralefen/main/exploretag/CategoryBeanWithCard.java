package com.bralefen.main.exploretag;

import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.List;

/**
 * A category page loaded together with the cards shown above it; either part may be null.
 */
public class CategoryBeanWithCard {

    public CategoryBean categoryBean;
    public List<CardInfo> cardInfos;

    public CategoryBeanWithCard(CategoryBean categoryBean, List<CardInfo> cardInfos) {
        this.categoryBean = categoryBean;
        this.cardInfos = cardInfos;
    }
}
