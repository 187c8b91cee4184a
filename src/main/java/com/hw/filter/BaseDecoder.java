package com.hw.filter;

import android.view.Surface;

/** A hardware video decoder into a Surface: told the stream's format, then decoding frame by frame. */
public abstract class BaseDecoder {
    public abstract int tras_dec_info(int nMine, int nDecWidth, int nDecHeight, int nExtraSize,
                                      int nSpsSize, int nPpsSize, int nFbrConst);

    public abstract int create(Surface surface, DecodeCache decCache);

    public abstract int decode();

    /** The time stamp of the last decoded frame. */
    public abstract long get_pts();

    public abstract int release();
}
