package com.utils.base;

import java.lang.reflect.Field;

/**
 * What a media job (play, record, transcode, synth) is to open: the url, the time to start at,
 * and its settings, handed to the media engine as one attribute string.
 */
public class UrlAttr {

    /** The settings, filled in by the caller after {@link #query_info()}. */
    public static class Url_Attr_Info {
        public String m_pUrl = "";
        public String m_pSite = "";
        public String m_pUA = "";
        public String m_pTrsSrcUrl = "";
        public String m_pTrsDstUrl = "";
        public String m_pcm_info = "";
        public int m_nMediaStyle;
        public int m_nCodecStyle;
        public int m_nColorStyle;
        public int m_nChannelsStyle;
        public int m_nCacheLevel;
        public int m_nCapStyle;
        public int m_nCapWidth;
        public int m_nCapHeight;
        public int m_nCapSampleRate;
        public int m_nRangeStartTime;
        public int m_nRangeEndTime;
        public int m_nStartSeekTime;
        public int m_nSpeedTempo;
        public int m_nSpeedDenominator;
        public int m_nTrsWidth;
        public int m_nTrsHeight;
        public int m_nTrsDstFps;
        public int m_nTrsCodeRate;
        public int m_rec_av_format;
        public int m_bIsSilence;
        public int m_bFrameAccurate;
        public int m_bReverseMedia;
        public int m_bIsCacheFile;
        public int m_bIsSavePic;
        public int m_bIsFbrConst;
        public int m_bVidCodecTrans;
        public int m_bSynthMainRef;
    }

    private Url_Attr_Info m_info = new Url_Attr_Info();
    private String m_url = "";
    private String m_attr = "";

    /**
     * Takes the settings the caller filled in after {@link #query_info()}: the url and the
     * attribute string are read from them from now on (every caller fills, then calls this).
     */
    public void Invalid() {
        m_url = m_info.m_pUrl;
        m_attr = buildAttr();
    }

    public Url_Attr_Info query_info() {
        return m_info;
    }

    public String getUrl() {
        return m_url;
    }

    public int getStartTime() {
        return m_info.m_nStartSeekTime;
    }

    public String getAttr() {
        return m_attr;
    }

    /** The settings as "name=value" pairs, separated by ';'. */
    private String buildAttr() {
        StringBuilder attr = new StringBuilder();
        for (Field field : Url_Attr_Info.class.getFields()) {
            try {
                Object value = field.get(m_info);
                attr.append(attr.length() > 0 ? ";" : "").append(field.getName()).append('=').append(value == null ? "" : value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return attr.toString();
    }
}
