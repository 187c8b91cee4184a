package com.bralefen.yuewan.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One wallet menu group: an optional group name and its submenus, each opening a web page.
 */
public class WalletSateBean implements MultiItemEntity {
    public String name;
    public List<SubmenusBean> submenus;

    /** 1 for a named group, whose name is shown as its title; 0 for a group without one. */
    @Override
    public int getItemType() {
        return TextUtils.isEmpty(name) ? 0 : 1;
    }

    public String getName() {
        return name;
    }

    public List<SubmenusBean> getSubmenus() {
        return submenus;
    }

    public static class SubmenusBean {
        public String title;
        public String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
