/*
 * Queries a media file through the native MediaMsg, which returns its metadata as a JSON string,
 * and copies stream counts, durations, frame size and rotation into fields read by the getters.
 * Call parse first, because until then the getters return zero or false. Fields are never reset,
 * so parsing a second file on the same object adds to the stream counts and keeps any values the
 * new file lacks.
 */
package com.bralefen.localvideo.edit.tools;

import com.nativecore.core.MediaMsg;
import com.nativecore.utils.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfoQuery {
    private static final String TAG = "mediainfoquery";
    private int m_nVideoCnt = 0;
    private int m_nAudioCnt = 0;
    private double m_fTotalDur = 0.0;
    private double m_fVidDur = 0.0;
    private double m_fAudDur = 0.0;
    private int m_nWidth = 0;
    private int m_nHeight = 0;
    private int m_nRotate = 0;

    public boolean getHaveVide() {
        return m_nVideoCnt > 0;
    }

    public boolean getHaveAudio() {
        return m_nAudioCnt > 0;
    }

    public int getWidth() {
        return m_nWidth;
    }

    public int getHeight() {
        return m_nHeight;
    }

    /**
     * Durations are kept in seconds and returned in milliseconds. When the container duration is
     * missing or zero, the longer stream duration is used: audio 12.5 and video 12.48 give
     * max(12500, 12480) = 12500.
     */
    public int getDuration() {
        int nM = (int) (m_fTotalDur * 1000);
        if (nM <= 0) {
            nM = (int) (m_fAudDur * 1000);
            nM = Math.max(nM, (int) (m_fVidDur * 1000));
        }
        return nM;
    }

    public boolean IsRotateAngle() {
        return m_nRotate != 0;
    }

    public int getRotate() {
        return m_nRotate;
    }

    public int parse(String szFilePath) {
        return Parse(szFilePath, new MediaMsg());
    }

    private int Parse(String szFilePath, MediaMsg cMsg) {
        String infoJson = cMsg.GetOnlyInfo(szFilePath);
        // The native call signals failure with the text NULL, and parse then returns -1 with every
        // field untouched.
        if (infoJson.equals("NULL")) {
            LogDebug.e(TAG, "not get mediainfo");
            return -1;
        }
        try {
            JSONObject json = new JSONObject(infoJson);
            int nStreams = 0;
            if (json.has("format")) {
                JSONObject format = json.getJSONObject("format");
                if (format.has("nb_streams"))
                    nStreams = format.getInt("nb_streams");
                if (format.has("duration")) {
                    m_fTotalDur = format.getDouble("duration");
                }
            }
            // Streams are stored under the keys streams0, streams1 and so on. Without a format
            // section nStreams stays 0 and no stream is read, and the loop stops at the first
            // missing key.
            for (int i = 0; i < nStreams; i++) {
                String strMedia = "streams";
                strMedia += i;
                if (!json.has(strMedia))
                    break;
                JSONObject streams = json.getJSONObject(strMedia);
                // A stream without codec_type throws JSONException, so parse returns -1 while
                // values taken from earlier streams stay set.
                String strCodecType = streams.getString("codec_type");
                if (strCodecType.equals("audio")) {
                    m_nAudioCnt++;
                    if (streams.has("duration")) {
                        // When a file has several streams of one type, the last stream's duration,
                        // size and rotation are the ones kept.
                        m_fAudDur = streams.getDouble("duration");
                    }
                } else if (strCodecType.equals("subtitle")) {
                    // subtitle streams are ignored
                } else if (strCodecType.equals("video")) {
                    m_nVideoCnt++;
                    if (streams.has("duration")) {
                        m_fVidDur = streams.getDouble("duration");
                    }

                    if (streams.has("width")) {
                        m_nWidth = streams.getInt("width");
                    }

                    if (streams.has("height")) {
                        m_nHeight = streams.getInt("height");
                    }

                    if (streams.has("tags")) {
                        JSONObject tags = streams.getJSONObject("tags");
                        if (tags.has("rotate")) {
                            m_nRotate = tags.getInt("rotate");
                        }
                    }
                }
            }
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
