package com.hw.filter;

import android.view.Surface;

import com.interf.video_cap_interf;

import java.nio.ByteBuffer;

/** A hardware video encoder fed through its input Surface, handing the encoded stream to its listener. */
public abstract class BaseEncoder {
    public abstract int tras_enc_param(int width, int height, int bits, int frame, int keyData);

    public abstract int init();

    public abstract void start_record();

    public abstract Surface getInputSurface();

    public abstract void set_listen(video_cap_interf listen);

    public abstract int encode();

    public abstract int adjust_bitrate(int encBitRate);

    public abstract ByteBuffer get_vid_extra();

    public abstract int get_width();

    public abstract int get_height();

    public abstract int set_eof();

    public abstract int release();
}
