// Stand-in for the nativecore media info reader (not served by any registry here): reads a file's streams with Android's MediaExtractor into the JSON the callers parse.
package com.nativecore.core;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class MediaMsg {
    /** JSON with "format" (nb_streams, duration in seconds) and "streams0".. (codec_type, duration, width, height, tags.rotate); "NULL" when the file cannot be read. */
    public String GetOnlyInfo(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            JSONObject info = new JSONObject();
            double totalSeconds = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                JSONObject stream = new JSONObject();
                stream.put("codec_type", mime == null ? "data" : mime.startsWith("audio/") ? "audio"
                        : mime.startsWith("video/") ? "video" : mime.startsWith("text/") ? "subtitle" : "data");
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    double seconds = format.getLong(MediaFormat.KEY_DURATION) / 1e6;
                    stream.put("duration", seconds);
                    totalSeconds = Math.max(totalSeconds, seconds);
                }
                if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                    stream.put("width", format.getInteger(MediaFormat.KEY_WIDTH));
                    stream.put("height", format.getInteger(MediaFormat.KEY_HEIGHT));
                }
                if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                    stream.put("tags", new JSONObject().put("rotate", format.getInteger(MediaFormat.KEY_ROTATION)));
                }
                info.put("streams" + i, stream);
            }
            info.put("format", new JSONObject().put("nb_streams", extractor.getTrackCount()).put("duration", totalSeconds));
            return info.toString();
        } catch (IOException | JSONException | RuntimeException e) {
            return "NULL";
        } finally {
            extractor.release();
        }
    }
}
