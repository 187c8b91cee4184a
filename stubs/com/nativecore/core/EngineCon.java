// Stand-in for the nativecore media engine (player, mixer, capture and encoder; not served by any registry here): a plain stand-in with no native core. A player it opens (init, listener, a loaded url) reports prepared to its listener, and its play, pause, io and parameter calls succeed; other actions answer NO_CORE, queries answer nothing playing.
package com.nativecore.core;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.PlayListener;

import java.nio.ByteBuffer;

public class EngineCon {
    /** The answer of every action: there is no native core to carry it out. */
    private static final int NO_CORE = -1;

    private PlayListener listener;

    public boolean InternalplayInit(int codecStyle) {
        return true;
    }

    public int RegListener(PlayListener listener, int mediaStyle, int codecStyle) {
        this.listener = listener;
        return 0;
    }

    /** The loaded source is ready at once: the listener hears "prepared" (state 2). */
    private int prepared() {
        if (listener != null) {
            listener.NotifyPlayState(2, 0);
        }
        return 0;
    }

    /** The synth UI time-sync callback; nothing plays, so it is never called. */
    public void SetSynthUiCb(Object timeSyncCallback) {
    }

    public int LoadUrl(String attr, String url) {
        return prepared();
    }

    public int LoadPre(String attr, String url) {
        return prepared();
    }

    public int Play() {
        return 0;
    }

    public int Pause(boolean pause) {
        return 0;
    }

    public int ioproc(int state) {
        return 0;
    }

    public void SeekTo(int ms) {
    }

    public void SeekToEx(int ms, int backForward) {
    }

    public int SetDone() {
        return 0;
    }

    public boolean IsPlaying() {
        return false;
    }

    public int getpos() {
        return 0;
    }

    public int getdur() {
        return 0;
    }

    public int width() {
        return 0;
    }

    public int height() {
        return 0;
    }

    public int ThumbNum() {
        return 0;
    }

    public int GetMediaInfo() {
        return NO_CORE;
    }

    public String GetAVInfo() {
        return null;
    }

    public int GetSoundIdx() {
        return NO_CORE;
    }

    public int get_item_idx() {
        return NO_CORE;
    }

    public long QueryVidPts() {
        return 0;
    }

    public int updateParam(String param) {
        return 0;
    }

    public int ScreenShot(String fileName) {
        return NO_CORE;
    }

    public int RecVideo(String path) {
        return NO_CORE;
    }

    public int setalpha(int alpha) {
        return NO_CORE;
    }

    public void changeToMain() {
    }

    public int SetDelayRender(int delay) {
        return NO_CORE;
    }

    public void SetRendSyncValid() {
    }

    public int SynthRunProc() {
        return NO_CORE;
    }

    public boolean JustStream(int threadId) {
        return false;
    }

    public void setSilence(boolean silence) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void DetachSurface() {
    }

    public void SetSurface(Surface surface, int type, int width, int height) {
    }

    public void setSurface(Surface surface) {
    }

    public int setCacheVRendInfo(int needCache, int videoCount, int width, int height) {
        return NO_CORE;
    }

    public int GetRendVData(ByteBuffer buffer) {
        return NO_CORE;
    }

    public int mixEncInit(int channel, int encodec, int maxSeconds) {
        return NO_CORE;
    }

    public int mixPreOpenChannel(int channel) {
        return NO_CORE;
    }

    public int mixOpenChannel(int channel, int codec, int sampleRate, int channelNum, int bytesPerSample) {
        return NO_CORE;
    }

    public int mixCloseChannel(int channel) {
        return NO_CORE;
    }

    public int mixSetData(int channel, ByteBuffer data, int sampleNum, long pts, int keyFrame) {
        return NO_CORE;
    }

    public int capPCM(ByteBuffer buffer, int length, int type, long pts, int channel) {
        return NO_CORE;
    }

    public int capAAC(ByteBuffer buffer, int length, int type, long pts, int packetLength) {
        return NO_CORE;
    }

    public int capYUV(byte[] buffer, int width, int height, int isMult, long type) {
        return NO_CORE;
    }

    public int firstCap(int type, long pts) {
        return NO_CORE;
    }

    public int capRGB(ByteBuffer buffer, int size, int width, long type, int height) {
        return NO_CORE;
    }

    public int capH264(ByteBuffer buffer, int length, long pts, long dts, int info) {
        return NO_CORE;
    }

    public int setLogo(ByteBuffer buffer, int length, int type, int x, int y) {
        return NO_CORE;
    }

    public int setEOF() {
        return NO_CORE;
    }

    public int setThirdPcm(ByteBuffer buffer, int length, long pts, int type) {
        return NO_CORE;
    }

    public int beginThirdAud(int rate, int channelNum, int bitsPerSample, int audioFlag) {
        return NO_CORE;
    }

    public int endThirdAud() {
        return NO_CORE;
    }

    public int beginKTV(String path, int soundIndex, long itemIndex) {
        return NO_CORE;
    }

    public int endKTV() {
        return NO_CORE;
    }

    public int audSetFlag(int audioFlag) {
        return NO_CORE;
    }

    public long audGetCurrent() {
        return 0;
    }

    public long audGetDur() {
        return 0;
    }

    public int audSetTone(float tone) {
        return NO_CORE;
    }

    public int setAudScale(int setPro, float scale) {
        return NO_CORE;
    }

    public int audSetScale(float scale, float rate) {
        return NO_CORE;
    }
}
