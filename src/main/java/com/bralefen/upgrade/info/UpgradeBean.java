package com.bralefen.upgrade.info;

import com.lidroid.xutils.BaseBean;

/**
 * 升级检查的返回: need_upgrade 为 0 时不升级, upgrade_data 是升级弹窗与安装包的信息
 */
public class UpgradeBean extends BaseBean {

    private int need_upgrade;

    private UpgradeData upgrade_data;

    public int getNeed_upgrade() {
        return need_upgrade;
    }

    public UpgradeData getUpgrade_data() {
        return upgrade_data;
    }

    @Override
    public String toString() {
        return "UpgradeBean{need_upgrade=" + need_upgrade + ", upgrade_data=" + upgrade_data + "}";
    }

    public static class UpgradeData {
        private String title;
        private String content;
        // 1 为强制升级
        private int is_forcible;
        // 弹窗时机, 如 DAILY_LAUNCH 每天启动最多弹一次
        private String dialog_ctl;
        private String url;
        private String pkg_md5;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getIs_forcible() {
            return is_forcible;
        }

        public String getDialog_ctl() {
            return dialog_ctl;
        }

        public String getUrl() {
            return url;
        }

        public String getPkg_md5() {
            return pkg_md5;
        }

        @Override
        public String toString() {
            return "UpgradeData{title=" + title + ", is_forcible=" + is_forcible + ", dialog_ctl=" + dialog_ctl + ", url=" + url + "}";
        }
    }
}
