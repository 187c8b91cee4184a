package com.aldania.synth;

/**
 * One media of a synth: its url, the range of it that is used (ms), its expected duration, how it
 * is synthesized (style bits: 1 a media file, 2 an image) and whether its own sound is removed.
 */
public class STSynthInfo {
    private String m_url = "";
    private int m_nPresetDur = 0;
    private int m_nRangeStart = 0;
    private int m_nRangeEnd = 0;
    private int m_nSynthStyle = 1;
    private boolean m_bReverse = false;
    private boolean m_bFrameAccurate = false;
    private boolean m_bRemoveOriSound = false;

    public void setUrl(String url) { m_url = url; }
    public String getUrl() { return m_url; }
    public void setReverse(boolean reverse) { m_bReverse = reverse; }
    public boolean getReverse() { return m_bReverse; }
    public void setPresetDuration(int dur) { m_nPresetDur = dur; }
    public int getPresetDuration() { return m_nPresetDur; }
    public void setRangeStart(int start) { m_nRangeStart = start; }
    public int getRangeStart() { return m_nRangeStart; }
    public void setRangeEnd(int end) { m_nRangeEnd = end; }
    public int getRangeEnd() { return m_nRangeEnd; }
    public void setSynthStyle(int style) { m_nSynthStyle = style; }
    public int getSynthStyle() { return m_nSynthStyle; }
    public void setFrameAccurate(boolean accurate) { m_bFrameAccurate = accurate; }
    public boolean getFrameAccurate() { return m_bFrameAccurate; }
    public void setRemoveOriSound(boolean remove) { m_bRemoveOriSound = remove; }
    public boolean IsRemoveOriSound() { return m_bRemoveOriSound; }
}
