package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

import java.nio.ByteBuffer;

/**
 * Wraps a UIControl in mixer style (media style 8): PCM channels are opened, fed and closed by
 * index, and the mixed sound comes back AAC-encoded to the listener given to init, polled by a
 * BaseGainAAC once the mixer has begun.
 */
public class BaseAudMixer {

	private static final String TAG = "BaseAudMixer";

	private UIControl m_ui_ctrl = null;
	private UrlAttr m_url_attr = null;
	private BaseGainAAC m_gain_aac = null;

	private aud_mix_listen m_listen = null;

	public interface aud_mix_listen
	{
		int onExtraReady(ByteBuffer csd, int cs_len);
		int onCapAAC(ByteBuffer frame, int size, long time, int flag);
		int onErr(int err, int arg2);
		int onComplete();
	}

	/**
	 * Must run before begin. A null listener returns -1 before the controller exists, leaving the
	 * other calls inert.
	 */
	public int init(aud_mix_listen listen)
	{
		m_listen = listen;
		if (m_listen == null)
		{
			return -1;
		}

		m_ui_ctrl = new UIControl();
		m_ui_ctrl.set_listen(m_Ctrlisten);
		m_url_attr = new UrlAttr();
		return 0;
	}

	/**
	 * Returns the create_ex error or the capture_sync_wait result; start and the AAC polling run
	 * only when that result is not negative.
	 */
	public int begin()
	{
		int i_err;
		if (m_ui_ctrl == null)
		{
			return -1;
		}

		i_err = m_ui_ctrl.create_ex(null, 8, 0);
		if (0 != i_err)
		{
			LogDebug.e(TAG, "mixer create i_err: " + i_err);
		}
		else
		{
			UrlAttr.Url_Attr_Info attr_info = m_url_attr.query_info();
			attr_info.m_nMediaStyle = 8;
			attr_info.m_pUrl = "audmixer";
			m_url_attr.Invalid();
			m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(), m_url_attr.getStartTime());
			m_ui_ctrl.prepareAsync();
			i_err = m_ui_ctrl.capture_sync_wait();
			if (i_err >= 0)
			{
				m_ui_ctrl.start();
				m_gain_aac = new BaseGainAAC();
				i_err = m_gain_aac.begin(m_ui_ctrl.get_item_idx(), m_aac_cb);
			}
		}

		return i_err;
	}

	public int mixEncInit(int channel, int encodec, int sample_rate)
	{
		return m_ui_ctrl != null ? m_ui_ctrl.mixEncInit(channel, encodec, sample_rate) : -1;
	}

	public int mixOpenChannel(int index, int codec, int channels, int sample_rate, int bits)
	{
		return m_ui_ctrl != null ? m_ui_ctrl.mixOpenChannel(index, codec, channels, sample_rate, bits) : -1;
	}

	public int mixCloseChannel(int index)
	{
		return m_ui_ctrl != null ? m_ui_ctrl.mixCloseChannel(index) : -1;
	}

	public int mixSetData(int index, ByteBuffer data, int size, long pts, int flags)
	{
		return m_ui_ctrl != null ? m_ui_ctrl.mixSetData(index, data, size, pts, flags) : -1;
	}

	/** Hands each polled AAC result to the listener; a null or failed poll is its error. */
	private BaseGainAAC.gain_aac_cb m_aac_cb = new BaseGainAAC.gain_aac_cb() {
		@Override
		public int onErr(int nErr, int exInfo) {
			return m_listen != null ? m_listen.onErr(nErr, exInfo) : 0;
		}

		@Override
		public int onExtraReady(ByteBuffer aac_buf, int nSize) {
			return m_listen != null ? m_listen.onExtraReady(aac_buf, nSize) : 0;
		}

		@Override
		public int onCapAAC(ByteBuffer aac_buf, int nSize, long nPts, int nFlag) {
			return m_listen != null ? m_listen.onCapAAC(aac_buf, nSize, nPts, nFlag) : 0;
		}
	};

	/**
	 * Controller errors reach the listener's onErr, and its completion onComplete.
	 */
	private ControlInterf m_Ctrlisten = new ControlInterf() {

		@Override
		public boolean onCtrlInfo(int what, int extra) {
			return true;
		}

		@Override
		public boolean onCtrlError(int framework_err, int impl_err) {
			LogDebug.e(TAG, "onCtrlError");
			if (m_listen != null) {
				m_listen.onErr(framework_err, impl_err);
			}
			return true;
		}

		@Override
		public void onCtrlEditInfo(int what, int arg1, long pts, long time_us) {
		}

		@Override
		public void onCtrlBufferingUpdate(int percent) {
		}

		@Override
		public void onCtrlCompletion() {
			if (m_listen != null) {
				m_listen.onComplete();
			}
		}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {
		}

		@Override
		public void onCtrlPrepared() {
		}

		@Override
		public boolean onCtrlIsCanStart() {
			return true;
		}

		@Override
		public void onCtrlSubtileInfo(int what, int arg1, int arg2, int extra) {
		}

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder holder) {
		}

		@Override
		public void onCtrlSeekComplete() {
		}
	};

	/**
	 * The AAC polling stops before the controller goes; afterwards every call returns -1 until
	 * init runs again.
	 */
	public int release()
	{
		if (m_gain_aac != null)
		{
			m_gain_aac.release();
			m_gain_aac = null;
		}
		if (m_ui_ctrl != null)
		{
			m_ui_ctrl.release();
			m_ui_ctrl = null;
		}
		return 0;
	}
}
