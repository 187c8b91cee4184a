package com.welsatix.image;

import com.welsatix.utils.MTColor;

import java.util.ArrayList;
import java.util.List;

/**
 * A portrait-cutout effect's config file (config in the effect folder), read with Gson: the
 * background or frame images, in the folder, and the basic look of the cut-out person.
 */
public class MTPelnotecInfoBean {
    public String name;
    public List<String> image = new ArrayList<>();
    public MTBasicPelnotecConfigBean basic_config;

    /** Colours are {"red","green","blue","alpha"}, 0 to 1; no outline_color means no stroke. */
    public static class MTBasicPelnotecConfigBean {
        public MTColor mask_color;
        public MTColor outline_color;
        public int stroke_size;
    }
}
