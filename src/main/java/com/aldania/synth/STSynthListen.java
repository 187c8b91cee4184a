package com.aldania.synth;

import java.nio.ByteBuffer;

/**
 * The events of a synth (STEntry) for the UI, each with the magic index of the track (STSynthObj)
 * and the index of its segment; VidDraw asks for the frame at a time to be drawn.
 */
public interface STSynthListen {
    void onInfo(int i_nMagicIdx, int i_nSegIdx, int i_nType, int i_nArg1);

    void onPrepared(int i_nMagicIdx, int i_nSegIdx, int width, int height);

    void onErr(int i_nMagicIdx, int i_nSegIdx, int i_nType, int i_nArg1);

    void onSegComplete(int i_nMagicIdx, int i_nSegIdx);

    void onTotalComplete(int i_nMagicIdx, int i_nSegIdx);

    void onQuerySurface(int i_nMagicIdx, int i_nSegIdx);

    void onRendVideoData(int i_nIdx, ByteBuffer i_pData, int i_nWidth, int i_nHeight, int i_nPixFmt);

    void VidRenderTime(long prerendtime);

    int VidDraw(long pts);
}
