/*
 * Holds one faceu effect as Gson parses it from JSON: its id, name, type, loop count, music and a
 * list of textures. Each texture carries image, frame, anchor, size, scale and radius settings.
 * Field names differ from the JSON keys, and the SerializedName annotations map between them.
 */
package com.bralefen.live.hd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaceuObject {

    /**
     * Expose marks a field for inclusion when Gson is built to honour only exposed fields, and
     * every field here carries it.
     */
    @SerializedName("ID")
    @Expose
    private String faceuId;
    
    @SerializedName("Name")
    @Expose
    private String name;
    
    /**
     * Boxed Integer, so an absent key stays null rather than 0; the same holds for loopCount and
     * frameCount.
     */
    @SerializedName("Type")
    @Expose
    private Integer type;
    
    @SerializedName("loop")
    @Expose
    private Integer loopCount;
    
    @SerializedName("music")
    @Expose
    private String music;
    
    /**
     * Starts as null, so getTextures returns null when the JSON has no texture key.
     */
    @SerializedName("texture")
    @Expose
    private List<Texture> textures = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFaceuId() {
        return faceuId;
    }

    public void setFaceuId(String faceuId) {
        this.faceuId = faceuId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(Integer loopCount) {
        this.loopCount = loopCount;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public List<Texture> getTextures() {
        return textures;
    }

    public void setTextures(List<Texture> textures) {
        this.textures = textures;
    }
    
    /**
     * A non-static inner class, so each instance is tied to an enclosing FaceuObject. Every field
     * except frameCount is kept as a string, and the caller must parse it.
     */
    public class Texture {
        
        @SerializedName("imageName")
        @Expose
        private String imageName;
        /**
         * The JSON key carries an m prefix, and this is the only numeric field of a texture.
         */
        @SerializedName("mframeCount")
        @Expose
        private Integer frameCount;
        @SerializedName("mid_Type")
        @Expose
        private String midType;
        /**
         * The anchor offsets come from anchor_offset_x here and from anchor_offset_y further down.
         */
        @SerializedName("anchor_offset_x")
        @Expose
        private String anchorOffsetX;
        /**
         * Size offsets map from keys with an extra leading a, so sizeOffsetY reads asize_offset_y
         * and sizeOffsetX reads asize_offset_x. A key spelled any other way leaves the field null
         * without an error.
         */
        @SerializedName("asize_offset_y")
        @Expose
        private String sizeOffsetY;
        @SerializedName("scale_ratio")
        @Expose
        private String scaleRatio;
        @SerializedName("scale_Type")
        @Expose
        private String scaleType;
        @SerializedName("mfaceCount")
        @Expose
        private String faceCount;
        /**
         * The type key uses a capital T in radius_Type, while the value key is mradius.
         */
        @SerializedName("radius_Type")
        @Expose
        private String radiusType;
        @SerializedName("mradius")
        @Expose
        private String radius;
        @SerializedName("anchor_offset_y")
        @Expose
        private String anchorOffsetY;
        @SerializedName("asize_offset_x")
        @Expose
        private String sizeOffsetX;
        
        /**
         * Returns null when the mframeCount key is missing from the texture object.
         */
        public Integer getFrameCount() {
            return frameCount;
        }
        
        public void setFrameCount(Integer frameCount) {
            this.frameCount = frameCount;
        }
        
        public String getRadiusType() {
            return radiusType;
        }
        
        public void setRadiusType(String radiusType) {
            this.radiusType = radiusType;
        }
        
        public String getRadius() {
            return radius;
        }
        
        public void setRadius(String radius) {
            this.radius = radius;
        }
        
        public String getMidType() {
            return midType;
        }

        public void setMidType(String midType) {
            this.midType = midType;
        }

        public String getScaleRatio() {
            return scaleRatio;
        }
        
        public void setScaleRatio(String scaleRatio) {
            this.scaleRatio = scaleRatio;
        }
        
        public String getAnchorOffsetX() {
            return anchorOffsetX;
        }
        
        public void setAnchorOffsetX(String anchorOffsetX) {
            this.anchorOffsetX = anchorOffsetX;
        }
        
        public String getAnchorOffsetY() {
            return anchorOffsetY;
        }
        
        public void setAnchorOffsetY(String anchorOffsetY) {
            this.anchorOffsetY = anchorOffsetY;
        }
        
        public String getSizeOffsetX() {
            return sizeOffsetX;
        }
        
        public void setSizeOffsetX(String sizeOffsetX) {
            this.sizeOffsetX = sizeOffsetX;
        }
        
        public String getSizeOffsetY() {
            return sizeOffsetY;
        }
        
        public void setSizeOffsetY(String sizeOffsetY) {
            this.sizeOffsetY = sizeOffsetY;
        }
        
        public String getFaceCount() {
            return faceCount;
        }
        
        public void setFaceCount(String faceCount) {
            this.faceCount = faceCount;
        }
        
        public String getImageName() {
            return imageName;
        }
        
        public void setImageName(String imageName) {
            this.imageName = imageName;
        }
        
        public String getScaleType() {
            return scaleType;
        }
        
        public void setScaleType(String scaleType) {
            this.scaleType = scaleType;
        }
    }
}
