/*
 * Maps face vertex positions in the -1..1 range to texture coordinates inside a feature region of
 * a background image. Call setEmojiWH before setEmojiFeatures, because the pixel region is
 * computed from the background size at the moment the features are set. mapTexture then fills and
 * returns a cached array per face index. release drops all of them, after which mapTexture can no
 * longer be used.
 */
package com.alberen.utils;

import com.nativecore.utils.LogDebug;

public class EmojiCoordMap {
    private static final String TAG = "BackShaderMap";

    private float m_offx_scale = 0;
    private float m_offy_scale = 0;
    private float m_feature_w_scale = 0;
    private float m_feature_h_scale = 0;
    private int m_bg_width = 0;
    private int m_bg_height = 0;
    private float m_off_x = 0;
    private float m_off_y = 0;
    private float m_features_width = 0;
    private float m_features_height = 0;

    private TextureCoord[] m_coord = null;

    class TextureCoord {
        float[] textureCoord;
    }

    /**
     * faceCount fixes the valid range of i_nIdx in mapTexture.
     */
    public EmojiCoordMap(int faceCount) {
        m_coord = new TextureCoord[faceCount];
    }

    public void setEmojiWH(int width, int height) {
        this.m_bg_width = width;
        this.m_bg_height = height;
    }

    /**
     * If this runs before setEmojiWH, the region is zero-sized and mapTexture returns null.
     */
    public void setEmojiFeatures(float off_x_scale, float off_y_scale, float feature_w_scale, float feature_h_scale) {
        this.m_offx_scale = off_x_scale;
        this.m_offy_scale = off_y_scale;
        this.m_feature_w_scale = feature_w_scale;
        this.m_feature_h_scale = feature_h_scale;

        // With a 400 px background, a width scale of 0.5 gives a 200 px region, and an x offset
        // scale of 0.25 gives a 100 px offset.
        m_features_width = m_bg_width * m_feature_w_scale;
        m_features_height = m_bg_height * m_feature_h_scale;

        m_off_x = m_bg_width * m_offx_scale;
        m_off_y = m_bg_height * m_offy_scale;
    }

    public float[] mapTexture(float[] face_position, int i_nIdx) {
        if (m_features_width <= 0.f || m_features_height <= 0.0f) {
            LogDebug.e(TAG, "mapTexture features w h is 0.f");
            return null;
        }

        if (m_bg_width <= 0.f || m_bg_height <= 0.f) {
            LogDebug.e(TAG, "mapTexture bg w h is 0.f");
            return null;
        }

        // Input is x,y,z triples. z is ignored, and leftover floats beyond the last full triple
        // are skipped.
        int count = face_position.length / 3;

        // The array is sized from the first call for this index. Later calls for the same index
        // must pass no more points than that.
        if (m_coord[i_nIdx] == null) {
            m_coord[i_nIdx] = new TextureCoord();
            m_coord[i_nIdx].textureCoord = new float[count * 2];
        }

        LogDebug.i(TAG, "i_nIdx " + i_nIdx + " m_off_x " + m_off_x + " m_off_y " + m_off_y +
                " m_features_width " + m_features_width + " m_features_height " + m_features_height +
                " m_bg_width " + m_bg_width + " m_bg_height " + m_bg_height);

        for (int i = 0; i < count; i++) {
            float x = face_position[i * 3];
            float y = face_position[i * 3 + 1];

            // Using the sizes above, x = -1 maps to 100/400 = 0.25, x = 0 to 0.5, and x = 1 to
            // 300/400 = 0.75.
            float t_w = ((x + 1.f) / 2.f) * m_features_width;
            t_w = (t_w + m_off_x) / m_bg_width;

            float t_h = ((y + 1.f) / 2.f) * m_features_height;
            t_h = (t_h + m_off_y) / m_bg_height;

            m_coord[i_nIdx].textureCoord[i * 2] = t_w;
            m_coord[i_nIdx].textureCoord[i * 2 + 1] = t_h;
        }

        // Returns the cached array itself, so the next call with the same index overwrites what
        // the caller holds.
        return m_coord[i_nIdx].textureCoord;
    }

    public void release() {
        if (m_coord != null) {
            for (int i = 0; i < m_coord.length; ++i) {
                if (m_coord[i] != null) {
                    m_coord[i].textureCoord = null;
                }
                m_coord[i] = null;
            }

            m_coord = null;
        }
    }
}
