/*
 * Adapts the capture callback interface to an IVideoRecordListener. Each callback is forwarded
 * when a listener is set, exceptions from the listener are logged, and every callback returns 0.
 * Code in the same package can swap the listener through setListener.
 */
package com.bralefen.video_render;

import android.util.Log;

import com.bralefen.cloudcontrol.BlackWhiteList;
import com.interf.video_cap_interf;

import java.nio.ByteBuffer;

public class VideoRecordAdapter implements video_cap_interf {
    private static final String TAG = "VideoRenderSurfaceView";
    private IVideoRecordListener listener;
    private boolean closed = false;

    public VideoRecordAdapter(IVideoRecordListener listener) {
        this.listener = listener;
    }
    void setListener(IVideoRecordListener listener) {
        this.listener = listener;
    }
    @Override
    public int onErr(int err) {
        try {
            if (this.listener != null) {
                this.listener.onError(err);
            }
        } catch (Exception e) {
            Log.e(TAG, "onErr " + err, e);
            return 0;
        }
        return 0;
    }

    @Override
    public int onCapEs(ByteBuffer byteBuffer, int size, long pts, long dts, int flag) {
        // drop 8 trailing bytes when most of them are zero padding on non-key frames
        if(BlackWhiteList.getIosPlayError()){
            // Trimming applies only when BlackWhiteList.getIosPlayError() is true, flag bit 0 is
            // clear and more than 8 bytes are present. The last eight bytes are read with absolute
            // gets, which leave the buffer position alone. Example: size 100 checks indices 99
            // down to 92, and six or more zero bytes shrink size to 92. Only the reported size
            // changes, not the buffer.
            if ((flag & 1) == 0 && size > 8) {
                int count = 0;
                for (int i = 0; i < 8; i++) {
                    byte b = byteBuffer.get(size - 1 - i);
                    if (b == 0) {
                        count++;
                    }
                }
                if (count >= 6) {
                    size -= 8;
                }
            }
        }

        try {
            if (this.listener != null) {
                this.listener.onCapEs(byteBuffer, size, pts, dts, flag);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCapEs", e);
            return 0;
        }
        return 0;
    }

    @Override
    public int onFlag(int flag) {
        try {
            if (this.listener != null) {
                this.listener.onFlag(flag);
            }
        } catch (Exception e) {
            Log.e(TAG, "onFlag", e);
            return 0;
        }
        return 0;
    }

    @Override
    public int onEof() {
        try {
            if (this.listener != null) {
                this.listener.onEof();
            }
        } catch (Exception e) {
            Log.e(TAG, "onEof", e);
            return 0;
        }
        return 0;
    }
}
