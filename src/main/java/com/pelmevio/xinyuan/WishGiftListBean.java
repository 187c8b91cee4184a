package com.pelmevio.xinyuan;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The gifts a wish may ask for; the one picked carries the count typed for it.
 */
public class WishGiftListBean extends BaseBean {
    public List<GiftBean> list;

    public static class GiftBean {
        public String gift_id;
        public String gift_name;
        public String gift_image;
        public String number;
    }
}
