/*
 * Represents one selectable cancellation reason; selections is a raw-typed map, and
 * setDefaultChecked stores true under the boxed key 1.
 */
package com.bralefen.yuewan.bean;

import android.util.ArrayMap;

import java.util.Map;

/**
 * 开启账号注销页面 ：注销原因
 * */
public class AccountReasonBean {
    /**
     * 注销理由id
     */
    public String type;
    /**
     * 注销理由 名字
     */
    public String title;
    /**
     * 其他注销理由不为空 此时 面板要展示输入框
     * */
    public boolean need_comment;

    Map selections = new ArrayMap();

    public void setDefaultChecked() {
        selections.put(1, true);
    }

    public Map getSelections() {
        return selections;
    }
}
