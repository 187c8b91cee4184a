/*
 * Holds media metadata parsed from JSON through Gson. The top-level object has format, streams0
 * and streams1 entries, each bound to one of the inner classes here, and each of those holds a
 * tags object of its own type. The SerializedName annotations tie every field to its JSON key, so
 * Java names can change freely but the key strings cannot without breaking parsing. Every field is
 * a reference type, so a key missing from the JSON leaves its field null, and callers must
 * null-check before unboxing or dereferencing. The classes only store and return values; nothing
 * here validates or converts them.
 */
package com.bralefen.play.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaInfo {

    /**
     * Container-level details such as file name, stream count, duration and size; null when the
     * JSON has no format key.
     */
    @Expose
    @SerializedName("format")
    private Format format;

    /**
     * Bound to the JSON key streams0, whose type carries sample rate, channel count and bits per
     * sample; the JSON is read as a named object, not as an element of an array.
     */
    @Expose
    @SerializedName("streams0")
    private Streams0 streams0;

    /**
     * Bound to streams1, whose type carries width and height; streams0 and streams1 have separate
     * classes, so a field added to one does not appear on the other.
     */
    @Expose
    @SerializedName("streams1")
    private Streams1 streams1;

    /**
     * Returns whatever Gson or setFormat last stored, possibly null; the field itself is returned,
     * so changes to that object are visible through this MediaInfo.
     */
    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Streams0 getStreams0() {
        return streams0;
    }

    public void setStreams0(Streams0 streams0) {
        this.streams0 = streams0;
    }

    public Streams1 getStreams1() {
        return streams1;
    }

    public void setStreams1(Streams1 streams1) {
        this.streams1 = streams1;
    }

    /**
     * Second stream entry. It is a non-static inner class, so code outside MediaInfo must create
     * it as mediaInfo.new Streams1(), and each instance keeps a reference to its enclosing
     * MediaInfo.
     */
    public class Streams1 {

        @Expose
        @SerializedName("index")
        private Integer index;
        @Expose
        @SerializedName("codec_name")
        private String codecName;
        @Expose
        @SerializedName("codec_type")
        private String codecType;
        /**
         * Width and height are Integer rather than int, so an absent key stays null, and
         * auto-unboxing that null into an int throws NullPointerException.
         */
        @Expose
        @SerializedName("width")
        private Integer width;
        @Expose
        @SerializedName("height")
        private Integer height;
        /**
         * Frame rates are kept as the raw JSON strings; turning them into numbers, and handling a
         * malformed value, is left to callers.
         */
        @Expose
        @SerializedName("r_frame_rate")
        private String rFrameRate;
        @Expose
        @SerializedName("avg_frame_rate")
        private String avgFrameRate;
        @Expose
        @SerializedName("duration")
        private String duration;
        /**
         * Uses Tags__, which has the same two keys as Tags_ but is a separate type, so a Tags_
         * object cannot be passed to setTags here.
         */
        @Expose
        @SerializedName("tags")
        private Tags__ tags;

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public String getCodecName() {
            return codecName;
        }

        public void setCodecName(String codecName) {
            this.codecName = codecName;
        }

        public String getCodecType() {
            return codecType;
        }

        public void setCodecType(String codecType) {
            this.codecType = codecType;
        }

        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }

        public Integer getHeight() {
            return height;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        /**
         * Gson binds the field rFrameRate directly, so renaming this accessor pair does not change
         * which JSON key is read.
         */
        public String getRFrameRate() {
            return rFrameRate;
        }

        public void setRFrameRate(String rFrameRate) {
            this.rFrameRate = rFrameRate;
        }

        public String getAvgFrameRate() {
            return avgFrameRate;
        }

        public void setAvgFrameRate(String avgFrameRate) {
            this.avgFrameRate = avgFrameRate;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public Tags__ getTags() {
            return tags;
        }

        public void setTags(Tags__ tags) {
            this.tags = tags;
        }
    }

    /**
     * Container-level data. Duration, size and bit rate are strings that need parsing by the
     * caller for numeric use; nb_streams is the only Integer here.
     */
    public class Format {

        @Expose
        @SerializedName("filename")
        private String filename;
        /**
         * Stream count as given in the JSON; nothing here checks it against which of streams0 and
         * streams1 are present.
         */
        @Expose
        @SerializedName("nb_streams")
        private Integer nbStreams;
        @Expose
        @SerializedName("format_name")
        private String formatName;
        @Expose
        @SerializedName("duration")
        private String duration;
        /**
         * Kept as a string, so Gson accepts the value whether the JSON gives it quoted or as a
         * bare number, and arithmetic needs an explicit parse.
         */
        @Expose
        @SerializedName("size")
        private String size;
        @Expose
        @SerializedName("bit_rate")
        private String bitRate;
        /**
         * Uses Tags, the format-level tag type with brand, version and encoder keys, unlike the
         * per-stream tag types.
         */
        @Expose
        @SerializedName("tags")
        private Tags tags;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public Integer getNbStreams() {
            return nbStreams;
        }

        public void setNbStreams(Integer nbStreams) {
            this.nbStreams = nbStreams;
        }

        public String getFormatName() {
            return formatName;
        }

        public void setFormatName(String formatName) {
            this.formatName = formatName;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getBitRate() {
            return bitRate;
        }

        public void setBitRate(String bitRate) {
            this.bitRate = bitRate;
        }

        public Tags getTags() {
            return tags;
        }

        public void setTags(Tags tags) {
            this.tags = tags;
        }

    }

    /**
     * Tags attached to the format object; every value is a string, and any key missing from the
     * JSON stays null.
     */
    public class Tags {

        @Expose
        @SerializedName("major_brand")
        private String majorBrand;
        @Expose
        @SerializedName("minor_version")
        private String minorVersion;
        /**
         * Kept as one string exactly as given in the JSON; splitting it into separate brand values
         * is up to the caller.
         */
        @Expose
        @SerializedName("compatible_brands")
        private String compatibleBrands;
        @Expose
        @SerializedName("encoder")
        private String encoder;

        public String getMajorBrand() {
            return majorBrand;
        }

        public void setMajorBrand(String majorBrand) {
            this.majorBrand = majorBrand;
        }

        public String getMinorVersion() {
            return minorVersion;
        }
        
        public void setMinorVersion(String minorVersion) {
            this.minorVersion = minorVersion;
        }

        public String getCompatibleBrands() {
            return compatibleBrands;
        }
        
        public void setCompatibleBrands(String compatibleBrands) {
            this.compatibleBrands = compatibleBrands;
        }

        public String getEncoder() {
            return encoder;
        }

        public void setEncoder(String encoder) {
            this.encoder = encoder;
        }
    }

    /**
     * Per-stream tags for Streams1, with language and handler-name keys.
     */
    public class Tags__ {

        @Expose
        @SerializedName("language")
        private String language;
        @Expose
        @SerializedName("handler_name")
        private String handlerName;

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getHandlerName() {
            return handlerName;
        }

        public void setHandlerName(String handlerName) {
            this.handlerName = handlerName;
        }

    }

    /**
     * First stream entry, with sample rate, channels and bits per sample in place of the width and
     * height found on Streams1. It is also a non-static inner class and needs an enclosing
     * MediaInfo.
     */
    public class Streams0 {

        @Expose
        @SerializedName("index")
        private Integer index;
        @Expose
        @SerializedName("codec_name")
        private String codecName;
        @Expose
        @SerializedName("codec_type")
        private String codecType;
        /**
         * Sample rate is a string, while channels and bitsPerSample are Integer, so they need
         * different handling when converted to numbers.
         */
        @Expose
        @SerializedName("sample_rate")
        private String sampleRate;
        @Expose
        @SerializedName("channels")
        private Integer channels;
        @Expose
        @SerializedName("bits_per_sample")
        private Integer bitsPerSample;
        @Expose
        @SerializedName("r_frame_rate")
        private String rFrameRate;
        @Expose
        @SerializedName("avg_frame_rate")
        private String avgFrameRate;
        @Expose
        @SerializedName("duration")
        private String duration;
        /**
         * Uses Tags_, the tag type paired with Streams0.
         */
        @Expose
        @SerializedName("tags")
        private Tags_ tags;

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public String getCodecName() {
            return codecName;
        }

        public void setCodecName(String codecName) {
            this.codecName = codecName;
        }

        public String getCodecType() {
            return codecType;
        }

        public void setCodecType(String codecType) {
            this.codecType = codecType;
        }

        public String getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(String sampleRate) {
            this.sampleRate = sampleRate;
        }

        public Integer getChannels() {
            return channels;
        }

        public void setChannels(Integer channels) {
            this.channels = channels;
        }

        public Integer getBitsPerSample() {
            return bitsPerSample;
        }

        public void setBitsPerSample(Integer bitsPerSample) {
            this.bitsPerSample = bitsPerSample;
        }

        public String getRFrameRate() {
            return rFrameRate;
        }

        public void setRFrameRate(String rFrameRate) {
            this.rFrameRate = rFrameRate;
        }

        public String getAvgFrameRate() {
            return avgFrameRate;
        }

        public void setAvgFrameRate(String avgFrameRate) {
            this.avgFrameRate = avgFrameRate;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public Tags_ getTags() {
            return tags;
        }

        public void setTags(Tags_ tags) {
            this.tags = tags;
        }
    }

    /**
     * Per-stream tags for Streams0; field for field it matches Tags__, but Java treats the two
     * types as unrelated.
     */
    public class Tags_ {

        @Expose
        @SerializedName("language")
        private String language;
        @Expose
        @SerializedName("handler_name")
        private String handlerName;

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getHandlerName() {
            return handlerName;
        }

        public void setHandlerName(String handlerName) {
            this.handlerName = handlerName;
        }

    }
}
