/*
 * Axis-aligned box stored as four floats. reset makes it inverted (min 1000, max -1000), so the
 * first computeX or computeY sample sets both edges. setDefault makes an all-zero box, and clamp
 * pulls each edge into the normalized 0..1 range.
 */
package com.alberen.effect;

import com.nativecore.utils.LogDebug;

public class ETFaceAABB
{
    public static final float NORMALIZE_MIN_VALUE = 0.f;
    public static final float NORMALIZE_MAX_VALUE = 1.f;
    public static final float MIN_VALUE = -1000.f;
    public static final float MAX_VALUE = 1000.f;

    /**
     * The starting values match reset, so a new object can take samples without calling reset
     * first.
     */
    private float m_minX = ETFaceAABB.MAX_VALUE;
    private float m_minY = ETFaceAABB.MAX_VALUE;
    private float m_maxX = ETFaceAABB.MIN_VALUE;
    private float m_maxY = ETFaceAABB.MIN_VALUE;
    private static final String TAG = "ETFaceAABB";

    public ETFaceAABB()
    {

    }

    /**
     * Copies the four values, so later changes to the source box do not reach this one.
     */
    public void copy(ETFaceAABB aabb) {
        this.setMinX(aabb.getMinX());
        this.setMinY(aabb.getMinY());
        this.setMaxX(aabb.getMaxX());
        this.setMaxY(aabb.getMaxY());
    }

    /**
     * Each edge is clamped on its own and never reordered, so an inverted box stays inverted:
     * after reset, minX 1000 becomes 1 and maxX -1000 becomes 0.
     */
    public void clamp() {

        m_minX = priClamp(m_minX);
        m_minY = priClamp(m_minY);
        m_maxX = priClamp(m_maxX);
        m_maxY = priClamp(m_maxY);
    }

    public void setDefault() {
        m_minX = 0.f;
        m_minY = 0.f;
        m_maxX = 0.f;
        m_maxY = 0.f;
    }
    public void reset() {
        m_minX = ETFaceAABB.MAX_VALUE;
        m_minY = ETFaceAABB.MAX_VALUE;
        m_maxX = ETFaceAABB.MIN_VALUE;
        m_maxY = ETFaceAABB.MIN_VALUE;
    }

    public void setMinX(float fx) {
        m_minX = fx;
    }

    public void setMinY(float fy) {
        m_minY = fy;
    }

    public void setMaxX(float fx) {
        m_maxX = fx;
    }

    public void setMaxY(float fy) {
        m_maxY = fy;
    }

    public float getMinX() {
        return m_minX;
    }

    public float getMinY() {
        return m_minY;
    }

    public float getMaxX() {
        return m_maxX;
    }

    public float getMaxY() {
        return m_maxY;
    }

    /**
     * A sample can move either edge or both: after reset, x=0.4 sets min and max to 0.4; a later
     * 0.2 only lowers min to 0.2.
     */
    public void computeX(float fx) {
        if (m_minX >= fx) {
            m_minX = fx;
        }
        if (m_maxX <= fx) {
            m_maxX = fx;
        }
    }

    public void computeY(float fy) {
        if (m_minY >= fy) {
            m_minY = fy;
        }
        if (m_maxY <= fy) {
            m_maxY = fy;
        }
    }

    public void printLog(String tag) {
        String log = tag + " " + "minX " + m_minX + " maxX " + m_maxX + " minY " + m_minY + " maxY " + m_maxY;
        LogDebug.i(TAG, log);
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    private float priClamp(float fvar)
    {
        float ret = fvar;
        if (ret > 1.f) {
            ret = 1.f;
        } else if (ret < 0.f) {
            ret = 0.f;
        }
        return ret;
    }

}
