package com.aldania.entry;

import android.view.Surface;

import com.aldania.synth.STMultSegListen;
import com.aldania.synth.STSynthListen;
import com.aldania.synth.STSynthObj;
import com.aldania.synth.STTimeSyncCb;
import com.interf.pcm_cap_interf;
import com.nativecore.utils.LogDebug;
import com.utils.base.BaseAudMixer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The media engine's synth entry: tracks (STSynthObj) named by their magic index, synthesized on
 * one run thread at the frame rate. A track's times are shifted by its time offset; the sound of a
 * mixed track goes to the mixer channel of its magic index, the mixer's AAC to the listener given
 * to init_aac_info, and the frames of the main reference track are drawn through the UI listen.
 */
public class STEntry {
	private static final String TAG = "STEntry";

	private final ArrayList<STSynthObj> m_synth_list = new ArrayList<STSynthObj>();
	private STSynthListen m_ui_listen = null;
	private BaseAudMixer m_mixer = null;
	private int m_nFrameRate = 25;
	private Thread m_run_thread = null;
	private volatile boolean m_bRun = false;

	/** style: the synth style (0: the default decoder, the only one that the engine here has). */
	public STEntry(int style) {
	}

	public void set_ui_synth_listen(STSynthListen listen) {
		m_ui_listen = listen;
	}

	public void setFrameRate(int frameRate) {
		if (frameRate > 0) {
			m_nFrameRate = frameRate;
		}
	}

	/** Opens the mixer that encodes the tracks' sound; a negative step's result is returned. */
	public int init_aac_info(int channels, int aac_style, int sample_rate, BaseAudMixer.aud_mix_listen listen) {
		m_mixer = new BaseAudMixer();
		int nret = m_mixer.init(listen);
		if (nret >= 0) {
			nret = m_mixer.begin();
		}
		if (nret >= 0) {
			nret = m_mixer.mixEncInit(channels, aac_style, sample_rate);
		}
		return nret;
	}

	public void addSynth(STSynthObj node) {
		if (node == null) {
			return;
		}
		node.set_synth_listen(new SynthListenIm(node));
		node.set_pcm_listen(new PcmListenIm(node));
		node.set_timesync_listen(new TimeSyncIm(node));
		synchronized (m_synth_list) {
			m_synth_list.add(node);
		}
	}

	private STSynthObj find(int magicIdx) {
		synchronized (m_synth_list) {
			for (STSynthObj node : m_synth_list) {
				if (node.getMagicIdx() == magicIdx) {
					return node;
				}
			}
		}
		return null;
	}

	private STSynthObj mainRef() {
		synchronized (m_synth_list) {
			for (STSynthObj node : m_synth_list) {
				if (node.is_main_ref()) {
					return node;
				}
			}
			return m_synth_list.isEmpty() ? null : m_synth_list.get(0);
		}
	}

	/** Begins the track of magicIdx; the run thread starts with the first track that begins. */
	public int begin(int magicIdx, int codecStyle) {
		STSynthObj node = find(magicIdx);
		if (node == null) {
			LogDebug.e(TAG, "begin no synth " + magicIdx);
			return -1;
		}
		int nret = node.begin(codecStyle);
		if (nret >= 0 && m_run_thread == null) {
			m_bRun = true;
			m_run_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (m_bRun) {
						synchronized (m_synth_list) {
							for (STSynthObj obj : new ArrayList<STSynthObj>(m_synth_list)) {
								if (!m_bRun) {
									break;
								}
								obj.SynthRunProc();
							}
						}
						try {
							Thread.sleep(1000 / m_nFrameRate);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}, TAG);
			m_run_thread.start();
		}
		return nret;
	}

	public void setSurface(int magicIdx, Surface surface) {
		STSynthObj node = find(magicIdx);
		if (node != null) {
			node.setSurface(surface);
		}
	}

	/** The position of the main reference track on the timeline, in ms (-1 when none plays). */
	public int getCurrentPosition() {
		STSynthObj node = mainRef();
		if (node == null) {
			return -1;
		}
		int pos = node.getCurrentPosition();
		return pos >= 0 ? pos + (int) node.get_time_offset() : pos;
	}

	/** The end of the longest track on the timeline, in ms. */
	public int getDuration() {
		int dur = 0;
		synchronized (m_synth_list) {
			for (STSynthObj node : m_synth_list) {
				dur = Math.max(dur, node.getDuration() + (int) node.get_time_offset());
			}
		}
		return dur;
	}

	/** Stops the run thread, then releases the tracks and the mixer; repeating it does nothing. */
	public void release() {
		m_bRun = false;
		if (m_run_thread != null) {
			m_run_thread.interrupt();
			if (m_run_thread != Thread.currentThread()) {
				try {
					m_run_thread.join();
				} catch (InterruptedException e) {
					LogDebug.e(TAG, "release join interrupted");
				}
			}
			m_run_thread = null;
		}
		synchronized (m_synth_list) {
			for (STSynthObj node : m_synth_list) {
				node.release();
			}
			m_synth_list.clear();
		}
		if (m_mixer != null) {
			m_mixer.release();
			m_mixer = null;
		}
	}

	/** A track's segment events, told to the UI with the track's magic index. */
	private class SynthListenIm implements STMultSegListen {
		private final STSynthObj m_node;

		SynthListenIm(STSynthObj node) {
			m_node = node;
		}

		@Override
		public void onSegPrepared(int nSegIdx, int width, int height) {
			if (m_ui_listen != null) {
				m_ui_listen.onPrepared(m_node.getMagicIdx(), nSegIdx, width, height);
			}
		}

		@Override
		public void onSegInfo(int nSegIdx, int what, int extra) {
			if (m_ui_listen != null) {
				m_ui_listen.onInfo(m_node.getMagicIdx(), nSegIdx, what, extra);
			}
		}

		@Override
		public void onSegComplete(int nSegIdx) {
			if (m_ui_listen != null) {
				m_ui_listen.onSegComplete(m_node.getMagicIdx(), nSegIdx);
			}
		}

		@Override
		public void onSegTotalComplete() {
			if (m_ui_listen != null) {
				m_ui_listen.onTotalComplete(m_node.getMagicIdx(), -1);
			}
		}

		@Override
		public void onErr(int nSegIdx, int what, int extra) {
			if (m_ui_listen != null) {
				m_ui_listen.onErr(m_node.getMagicIdx(), nSegIdx, what, extra);
			}
		}

		@Override
		public void onQuerySurface(int nSegIdx) {
			if (m_ui_listen != null) {
				m_ui_listen.onQuerySurface(m_node.getMagicIdx(), nSegIdx);
			}
		}

		@Override
		public void onRendVideoData(int nSegIdx, ByteBuffer data, int len, int width, int height) {
			if (m_ui_listen != null) {
				m_ui_listen.onRendVideoData(m_node.getMagicIdx(), data, width, height, 0);
			}
		}
	}

	/** A mixed track's sound goes to the mixer channel of its magic index, on the timeline. */
	private class PcmListenIm implements pcm_cap_interf {
		private final STSynthObj m_node;

		PcmListenIm(STSynthObj node) {
			m_node = node;
		}

		@Override
		public int onPCMInfoReady(int channels, int sampleRate, int bits) {
			if (m_mixer == null || !m_node.is_aud_mix()) {
				return 0;
			}
			return m_mixer.mixOpenChannel(m_node.getMagicIdx(), 1, channels, sampleRate, bits);
		}

		@Override
		public int onCapPCM(ByteBuffer buffer, int length, long ptsMillis, int flag) {
			if (m_mixer == null || !m_node.is_aud_mix()) {
				return 0;
			}
			return m_mixer.mixSetData(m_node.getMagicIdx(), buffer, length, ptsMillis + m_node.get_time_offset(), flag);
		}

		@Override
		public int onErr(int error) {
			if (m_ui_listen != null) {
				m_ui_listen.onErr(m_node.getMagicIdx(), -1, error, 0);
			}
			return 0;
		}
	}

	/**
	 * The track's clock: frames render when they come, at normal speed; a rendered frame of the
	 * main reference track is drawn at its time on the timeline.
	 */
	private class TimeSyncIm implements STTimeSyncCb {
		private final STSynthObj m_node;

		TimeSyncIm(STSynthObj node) {
			m_node = node;
		}

		@Override
		public int IsRend(long pts, int type) {
			return 0;
		}

		@Override
		public int VidRenderTime(int frameIdx, long pts, long extraTime) {
			long time = pts + m_node.get_time_offset();
			if (m_ui_listen == null) {
				return 0;
			}
			m_ui_listen.VidRenderTime(time);
			return m_ui_listen.VidDraw(time);
		}

		@Override
		public long GetReferenceTime(int refHint) {
			int pos = getCurrentPosition();
			return pos >= 0 ? pos - m_node.get_time_offset() : pos;
		}

		@Override
		public int GetSpeedTempo(long time) {
			return 1;
		}

		@Override
		public int GetSpeedTempoRatio(long time) {
			return 1;
		}
	}
}
