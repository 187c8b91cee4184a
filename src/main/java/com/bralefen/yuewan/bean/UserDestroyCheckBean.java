/*
 * Holds title, content and footnote text as public fields that are read and written directly, with
 * no accessors.
 */
package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

public class UserDestroyCheckBean extends BaseBean {
    public String title;
    public String content;
    public String footnote;
}
