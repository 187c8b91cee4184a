package com.welsatix.image;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTStringUtils;
import com.welsatix.utils.MTUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a portrait-cutout effect's config from its folder and hands out its image paths: all of
 * them, or one per frame in turn for an animated property image.
 */
public class MTPelnotecInfoManager {
    private static final String TAG = "MTPelnotecInfoManager";

    private MTPelnotecInfoBean mPelnotecInfoBean = null;
    private final List<String> m_ImageUrlList = new ArrayList<>();
    private int m_PropertyIndex = 0;

    /** 0; -23 without a config file, -65553 when it can't be read, -65555 when it doesn't parse. */
    public int initWithLocalConfig(String folder) {
        release();
        String configFilePath = MTStringUtils.appendUrlString(folder, "config");
        if (!MTFileUtils.isFileExists(configFilePath)) {
            MTLog.e(TAG, "initWithLocalConfig: no config in " + folder);
            return -23;
        }
        StringBuilder result = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(configFilePath)))) {
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -65553;
        }
        try {
            mPelnotecInfoBean = MTJSONUtils.fromJson(result.toString(), MTPelnotecInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return -65555;
        }
        if (mPelnotecInfoBean == null) {
            return -65555;
        }
        if (mPelnotecInfoBean.image != null) {
            for (String name : mPelnotecInfoBean.image) {
                if (MTUtils.isValidString(name)) {
                    m_ImageUrlList.add(MTStringUtils.appendUrlString(folder, name));
                }
            }
        }
        return 0;
    }

    public List<String> getImageUrl() {
        return m_ImageUrlList;
    }

    /** The next image of the list, going round; null without images. */
    public String getPropertyImageUrl() {
        if (m_ImageUrlList.isEmpty()) {
            return null;
        }
        String url = m_ImageUrlList.get(m_PropertyIndex % m_ImageUrlList.size());
        m_PropertyIndex = (m_PropertyIndex + 1) % m_ImageUrlList.size();
        return url;
    }

    public MTPelnotecInfoBean.MTBasicPelnotecConfigBean getBasicPelnotecConfigBean() {
        return mPelnotecInfoBean == null ? null : mPelnotecInfoBean.basic_config;
    }

    public void release() {
        mPelnotecInfoBean = null;
        m_ImageUrlList.clear();
        m_PropertyIndex = 0;
    }
}
