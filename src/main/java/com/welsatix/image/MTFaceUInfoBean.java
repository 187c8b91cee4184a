package com.welsatix.image;

import java.util.ArrayList;
import java.util.List;

/**
 * A face prop's config file (config2 or config in the prop folder), read with Gson. Each texture
 * is a frame sequence imageName/imageName0.png ... placed on the face with efaceindex (0: every
 * face).
 */
public class MTFaceUInfoBean {
    public String name;
    public String id;
    public int type;
    public int loop;
    public String version;
    public String music;
    public int framerate;
    public String instructions;
    public int sefacecount;
    public List<TextureBean> texture = new ArrayList<>();

    public static class TextureBean {
        public int efaceindex;
        public String imageName;
        public int mframeCount;
        public int skipcount;
        public int mfaceCount;
        public int expressiontype;
        public int anchor_offset_x;
        public int anchor_offset_y;
        public int land_anchor_offset_x;
        public int land_anchor_offset_y;
        public int asize_offset_x;
        public int asize_offset_y;
        public int radius_Type;
        public int mradius;
        public int mid_Type;
        public int scale_Type;
        public float scale_ratio;
        public float land_scale_ratio;
        public float mid_x;
        public float mid_y;
        public float new_mid_x;
        public float new_mid_y;
        public float land_new_mid_x;
        public float land_new_mid_y;
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getLoop() {
        return loop;
    }

    public String getVersion() {
        return version;
    }

    public String getMusic() {
        return music;
    }

    public int getFramerate() {
        return framerate;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getSefacecount() {
        return sefacecount;
    }
}
