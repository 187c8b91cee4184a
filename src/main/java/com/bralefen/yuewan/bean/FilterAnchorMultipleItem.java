/*
 * Wraps one filter row for a multi-type list adapter, storing a view type, a grid span and a
 * content value.
 */
package com.bralefen.yuewan.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FilterAnchorMultipleItem<T> implements MultiItemEntity {

    public static final int RADIO = 1;// 单选
    /**
     * Types count up from RADIO, so RADIO is 1, NUMBER_INPUT 2 and CHECK_BOX 3.
     */
    public static final int NUMBER_INPUT = RADIO + 1;// 数字输入框
    public static final int CHECK_BOX = NUMBER_INPUT + 1;// 多选

    private  int itemType;
    private  int spanSize;// 占用的格子

    private T content;

    /**
     * Any string other than the three known ones, such as "slider", becomes RADIO; a null type
     * throws NullPointerException from the switch; spanSize stays 0.
     */
    public FilterAnchorMultipleItem(String type, T data) {
        switch (type) {
            case "radio":
                itemType = RADIO;
                break;
            case "num_input":
                itemType = NUMBER_INPUT;
                break;
            case "checkbox":
                itemType = CHECK_BOX;
                break;
            default:
                itemType = RADIO;
                break;
        }
        content = data;
    }

    public FilterAnchorMultipleItem(int itemType, T content) {
        this.itemType = itemType;
        this.content = content;
    }

    /**
     * This form sets a span but leaves content null.
     */
    public FilterAnchorMultipleItem(int itemType, int spanSize) {
        this.itemType = itemType;
        this.spanSize = spanSize;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    @Override
    public int getItemType() {
        return itemType;
    }


}
