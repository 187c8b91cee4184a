package com.ixnovia.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.aldania.synth.STTimeSyncCb;
import com.interf.ControlInterf;

import java.nio.ByteBuffer;

/**
 * The player core that PlayerControl drives; PlayerEngine is the one PlayerFactory hands out.
 */
public abstract class AbstractPlayer
{
	public abstract int init(ControlInterf i_ctrlisten, int i_mediaStyle, int i_playCoreStyle);
	public abstract int setalpha(int a);
	public abstract void changeToMain();
	public abstract int SetDelayRender(int i_val);
	public abstract void SetRendSyncValid();
	public abstract int SynthRunProc();
	public abstract boolean JustStream(int threadid);
	public abstract void set_synth_ui_cb(STTimeSyncCb i_ctrlisten);
	public abstract int mixEncInit(int nchannel, int encodec, int max_sec);
	public abstract int mixPreOpenChannel(int nchannel);
	public abstract int mixOpenChannel(int nchannel, int codec, int sample_rate, int channel_num, int byte_per_sample);
	public abstract int mixCloseChannel(int nchannel);
	public abstract int mixSetData(int nchannel, ByteBuffer app, int sample_num, long dwpts, int keyframe);
	public abstract void setDataSource(String url, String attr, int i_imgStyle);
	public abstract int getSoundIdx();
	public abstract String getMediaInfo();
	public abstract int ScreenShot(String filename);
	public abstract int cap_pcm(ByteBuffer buff, int buff_len, int ntype, long pts, int channel);
	public abstract int cap_aac(ByteBuffer buff, int buff_len, int ntype, long pts, int pktlen);
	public abstract int cap_yuv(byte[] buff, int nwidth, int nheight, int nismult, long ntype);
	public abstract int first_cap(int ntype, long pts);
	public abstract int cap_rgb(ByteBuffer buff, int size, int width, long ntype, int height);
	public abstract int cap_h264(ByteBuffer buff, int sidelen, long pts, long dts, int ninfo);
	public abstract int set_logo(ByteBuffer buff, int sidelen, int type, int x, int y);
	public abstract int set_eof();
	public abstract int RecVideo(String path);
	public abstract int get_item_idx();
	public abstract int setThirdPcm(ByteBuffer buff, int sidelen, long pts, int type);
	public abstract int beginThirdAud(int rate, int channel_num, int bit_num_per_sample, int audioflag);
	public abstract int endThirdAud();
	public abstract int beginKTV(String path, int nSoundIdx, long lItemIdx);
	public abstract int endKTV();
	public abstract int audSetFlag(int audio_flag);
	public abstract long audGetCurrent();
	public abstract long audGetDur();
	public abstract int audSetTone(float tone);
	public abstract int setAudScale(int setpro, float scale);
	public abstract int audSetScale(float scale, float rate);
	public abstract long QueryVidPts();
	public abstract void updateParam(String param);
	public abstract void prepareAsync();
	public abstract int capture_sync_wait();
	public abstract void start();
	public abstract int getCurrentPosition();
	public abstract int ThumbNum();
	public abstract void pause(boolean ismetux);
	public abstract void io_proc(int nstat);
	public abstract int getDuration();
	public abstract void seekTo(int ms);
	public abstract void seekToEx(int time, int backforward);
	public abstract void setSilence(boolean is_silence);
	public abstract void stop();
	public abstract void reset();
	public abstract void setDisplay(SurfaceHolder sh, int type, int w, int h);
	public abstract void setSurface(Surface surface, int type, int w, int h);
	public abstract void release();
	public abstract int getVideoWidth();
	public abstract int getVideoHeight();
	public abstract int setCacheVRendInfo(boolean isneedcache, int nvideocount, int bwidth, int bheight);
	public abstract int getRendVData(ByteBuffer buffer);
}
