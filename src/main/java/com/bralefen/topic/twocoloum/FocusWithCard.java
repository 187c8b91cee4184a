package com.bralefen.topic.twocoloum;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.FocusData;

/**
 * A feed page loaded together with the cards shown above it; either part may be null.
 */
public class FocusWithCard {

    public FocusData focusData;
    public CardBean cardBean;

    public FocusWithCard(FocusData focusData, CardBean cardBean) {
        this.focusData = focusData;
        this.cardBean = cardBean;
    }
}
