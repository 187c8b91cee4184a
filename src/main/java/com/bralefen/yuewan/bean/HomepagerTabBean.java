package com.bralefen.yuewan.bean;

import com.bralefen.bean.CommonJumpData;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Find page tab config: the ad slots of the banner and the size (width, height) its images share.
 */
public class HomepagerTabBean extends BaseBean {
    private int width;
    private int height;
    private List<AdModuleBean> ad_module;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<AdModuleBean> getAd_module() {
        return ad_module;
    }

    public static class AdModuleBean {
        private String image;
        private CommonJumpData jump_data;

        public String getImage() {
            return image;
        }

        public CommonJumpData getJump_data() {
            return jump_data;
        }
    }
}
