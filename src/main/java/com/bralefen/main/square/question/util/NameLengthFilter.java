package com.bralefen.main.square.question.util;

import com.bralefen.views.ContentEditView;

/**
 * Caps a text field at a length counted as StringUtils.getCharLength counts it, rejecting an
 * input that would pass the cap.
 */
public class NameLengthFilter extends ContentEditView.ContentLengthFilter {

    public NameLengthFilter(int maxLength) {
        super(maxLength);
    }
}
