/*
 * Wraps a native playback core (EngineCon) behind the AbstractPlayer calls: init validates the
 * codec and media styles and binds an event handler to a looper, setDataSource creates the core
 * and registers a listener, and prepareAsync loads the stored url. Core notifications reach
 * m_Listener, which updates MediaState flags at once and posts Handler messages; EventHandler then
 * runs on the looper chosen in init and forwards them to the ControlInterf listener. The
 * MediaState flags (error, send-prepare, prepare, play-success, seeking, stop) are the shared
 * state that gates calls, through pri_just_err or the stricter is_can_proc, while mCurrentState is
 * only bookkeeping. The expected order is init, setDataSource, prepareAsync, then waiting for
 * prepared (handler message or capture_sync_wait), then start, pause or seek, and finally stop or
 * release.
 */
package com.ixnovia.player;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.PlayListener;
import com.aldania.synth.STTimeSyncCb;
import com.nativecore.core.EngineCon;
import com.nativecore.utils.ConstVal;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class PlayerEngine extends AbstractPlayer
{

	private final static String TAG = "Player";

	// player core media state
	private static final int STATE_PLAYER_IDLE = 0x0001;
	private static final int STATE_PLAYER_INITIALIZED = 0x0002;
	private static final int STATE_PLAYER_PREPARING = 0x0004;
	private static final int STATE_PLAYER_PREPARED = 0x0008;
	private static final int STATE_PLAYER_STARTED = 0x0010;
	private static final int STATE_PLAYER_PAUSED = 0x0020;
	private static final int STATE_PLAYER_STOPPED = 0x0040;
	/**
	 * Error is zero, outside the bit values above; mCurrentState holds one of these at a time and
	 * is compared with ==, never masked.
	 */
	private static final int STATE_PLAYER_STATE_ERROR = 0x0000;

	/**
	 * Placed in arg1 of a MEDIA_INFO message when the core reports buffering (its code 10).
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	/**
	 * Set by set_start_time on each setDataSource; stat_time logs elapsed time relative to it
	 * while m_bIsDebug is true.
	 */
	private long m_starttime = 0;// for debug
	private boolean m_bIsDebug = true;// for debug
	/**
	 * Kept only after check_param accepts it; passed to RegListener and to
	 * ConstVal.IsSyncWaitReay, which chooses LoadUrl or LoadPre in prepare.
	 */
	private int m_nMediaStyle = 0;
	/**
	 * Value 1 selects the hardware path (stx_is_hw) for setDisplay and setSurface; also given to
	 * InternalplayInit and RegListener.
	 */
	private int m_nCodecStyle = 0;

	/**
	 * Created in init; the listener callbacks post to it without a null check, so init must
	 * succeed before the core can notify.
	 */
	private EventHandler mEventHandler = null;
	/**
	 * Created lazily by setDataSource and reused by later calls; release sets it back to null so
	 * the next setDataSource builds a new core.
	 */
	private EngineCon m_media = null;
	private MediaState m_mediastate = null; // tracks the player state flags
	private ControlInterf m_ctrlistener = null;
	private int mCurrentState = STATE_PLAYER_IDLE;

	/**
	 * Message codes passed from m_Listener to EventHandler; raw codes 13, 15 and 16 are used the
	 * same way for loading, subtitles and edit info.
	 */
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_BUFFERING_UPDATE = 3;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;

	/**
	 * Holds the url and attr stored by setDataSource and read by prepareAsync and by the handler's
	 * code 13 load.
	 */
	class mediaInfo
	{
		String m_url;
		String m_attr;
	}

	/**
	 * Created at the end of a successful init; reset_all_val dereferences it, so setDataSource
	 * needs a prior successful init.
	 */
	mediaInfo m_mediaInfo = null;

	private void setCurState(int state)
	{
		mCurrentState = state;
	}

	private int getCurState()
	{
		return mCurrentState;
	}

	public PlayerEngine()
	{
		m_starttime = 0;
		mEventHandler = null;
		m_media = null;
		mCurrentState = STATE_PLAYER_IDLE;
	}

	/**
	 * Returns false until the prepared state is reached, even if the core is already running.
	 */
	public boolean isPlaying()
	{
		if (false == is_can_proc())
		{
			return false;
		}

		return m_media.IsPlaying();
	}

	private boolean stx_is_hw()
	{
		return (m_nCodecStyle == 1) ? true : false;
	}

	/**
	 * Returns 0 or -1. Core style must be 0 or 1; with style 1 only media style 0 (API 16 and up)
	 * or 3 (API 18 and up) pass. Example: media style 3 with core style 1 on API 17 returns -1;
	 * core style 0 accepts any media style.
	 */
	private int check_param(int i_mediaStyle, int i_playCoreStyle)
	{
		int err = -1;
		// check parameter

		if (!(i_playCoreStyle == 0 || i_playCoreStyle == 1))
		{
			LogDebug.e(TAG, "i_playCoreStyle fail" + i_playCoreStyle);
			return err;
		}

		// hardware codec
		if (i_playCoreStyle == 1)
		{
			if (!(i_mediaStyle == 0 || i_mediaStyle == 3))
			{
				LogDebug.e(TAG, "hw no support mediastyle: " + i_mediaStyle);
				return err;
			}

			if (i_mediaStyle == 0)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					LogDebug.e(TAG, "hw player no support hw+ version: " + Build.VERSION.SDK_INT);
					return err;
				}
			}
			else if (i_mediaStyle == 3)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					LogDebug.e(TAG, "hw player no support hw+ version: " + Build.VERSION.SDK_INT);
					return err;
				}
			}
		}

		err = 0;

		return err;
	}

	/**
	 * The do/while(false) acts as a breakable block: every break leaves err at -1, except a
	 * check_param failure, which copies its code. MediaState is created first so the error flag
	 * can still be recorded when a later step fails.
	 */
	@Override
	public int init(ControlInterf i_ctrlisten, int i_mediaStyle, int i_playCoreStyle)
	{
		int err = -1;
		setCurState(STATE_PLAYER_IDLE);

		do
		{
			// new media state
			m_mediastate = new MediaState();
			if (m_mediastate == null)
			{
				LogDebug.e(TAG, "m_mediastate fail");
				break;
			}

			// check parameter
			int ret = check_param(i_mediaStyle, i_playCoreStyle);
			if (ret < 0)
			{
				LogDebug.e(TAG, "check_param fail");
				err = ret;
				break;
			}

			m_nMediaStyle = i_mediaStyle;
			m_nCodecStyle = i_playCoreStyle;

			if (i_ctrlisten == null)
			{
				LogDebug.e(TAG, "i_ctrlisten null");
				break;
			}

			m_ctrlistener = i_ctrlisten;

			// get handler
			Looper looper;
			// The calling thread's looper is preferred, so listener callbacks run on the thread
			// that called init; otherwise the main looper is used.
			if ((looper = Looper.myLooper()) != null)
			{
				mEventHandler = new EventHandler(this, looper);
			}
			else if ((looper = Looper.getMainLooper()) != null)
			{
				mEventHandler = new EventHandler(this, looper);
			}
			else
			{
				mEventHandler = null;
				break;
			}

			m_mediaInfo = new mediaInfo();
			if (m_mediaInfo == null)
			{
				LogDebug.e(TAG, "playinfo fail");
				break;
			}

			err = 0;
			setCurState(STATE_PLAYER_INITIALIZED);
		}
		while (false);

		// Marks both the state and the MediaState error flag, so pri_just_err and is_can_proc
		// refuse later calls.
		if (err != 0)
		{
			setCurState(STATE_PLAYER_STATE_ERROR);
			if (m_mediastate != null)
			{
				m_mediastate.stx_set_err(true);
			}
		}

		return err;
	}

	/**
	 * Clears the MediaState flags (error, prepared and the rest) through reset_state; used by
	 * reset_all_val and by stop.
	 */
	private void reset_val()
	{
		if (m_mediastate != null)
		{
			m_mediastate.reset_state();
		}
	}

	/**
	 * Blanks url and attr so prepareAsync fails with "url is empty" unless setDataSource stores
	 * new values.
	 */
	private void reset_all_val()
	{
		m_mediaInfo.m_url = "";
		m_mediaInfo.m_attr = "";
		reset_val();
	}

	/**
	 * Marks the error state right away on the calling thread, then posts MEDIA_ERROR so
	 * onCtrlError runs on the handler's looper. Error codes from core callbacks also come through
	 * here.
	 */
	private void send_err(int i_err)
	{
		setCurState(STATE_PLAYER_STATE_ERROR);

		if (m_mediastate != null)
		{
			m_mediastate.stx_set_err(true);
		}

		if (mEventHandler != null)
		{
			Message msg = mEventHandler.obtainMessage();
			msg.what = MEDIA_ERROR;
			msg.arg1 = i_err;

			mEventHandler.sendMessage(msg);
		}
	}

	/**
	 * These forwarders only check that the core exists, not the error or prepare flags. Without a
	 * core they return 0 for setalpha and SynthRunProc, true for JustStream and -1 for the rest.
	 */
	@Override
	public int setalpha(int a)
	{
		int re = 0;
		if (m_media != null)
		{
			re = m_media.setalpha(a);
		}

		return re;
	}

	@Override
	public void changeToMain()
	{
		if (m_media != null)
		{
			m_media.changeToMain();
		}
	}

	@Override
	public int SetDelayRender(int i_val)
	{
		int re = -1;
		if (m_media != null)
		{
			re = m_media.SetDelayRender(i_val);
		}

		return re;
	}

	@Override
	public void SetRendSyncValid()
	{
		if (m_media != null)
		{
			m_media.SetRendSyncValid();
		}
	}

	@Override
	public int SynthRunProc()
	{
		int re = 0;
		if (m_media != null)
		{
			re = m_media.SynthRunProc();
		}

		return re;
	}

	@Override
	public boolean JustStream(int threadid)
	{
		boolean re = true;
		if (m_media != null)
		{
			re = m_media.JustStream(threadid);
		}

		return re;
	}

	@Override
	public void set_synth_ui_cb(STTimeSyncCb i_ctrlisten)
	{
		if (m_media != null)
		{
			m_media.SetSynthUiCb(i_ctrlisten);
		}
	}

	@Override
	public int mixEncInit(int nchannel, int encodec, int max_sec)
	{
		int re = -1;
		if (m_media != null)
		{
			re = m_media.mixEncInit(nchannel, encodec, max_sec);
		}

		return re;
	}

	@Override
	public int mixPreOpenChannel(int nchannel)
	{
		int re = -1;
		if (m_media != null)
		{
			re = m_media.mixPreOpenChannel(nchannel);
		}

		return re;
	}

	@Override
	public int mixOpenChannel(int nchannel, int codec, int sample_rate, int channel_num, int byte_per_sample)
	{
		int re = -1;
		if (m_media != null)
		{
			re = m_media.mixOpenChannel(nchannel, codec, sample_rate, channel_num, byte_per_sample);
		}

		return re;
	}

	@Override
	public int mixCloseChannel(int nchannel)
	{
		int re = -1;
		if (m_media != null)
		{
			re = m_media.mixCloseChannel(nchannel);
		}

		return re;
	}

	@Override
	public int mixSetData(int nchannel, ByteBuffer app, int sample_num, long dwpts, int keyframe)
	{
		int re = -1;
		if (m_media != null)
		{
			re = m_media.mixSetData(nchannel, app, sample_num, dwpts, keyframe);
		}

		return re;
	}

	/**
	 * Any failure ends in send_err: an empty url or a failed InternalplayInit leaves err at -1,
	 * and a RegListener result is passed on as it is. The reset before storing the url also clears
	 * an earlier error flag, so a new source can recover from an old failure.
	 */
	@Override
	public void setDataSource(String url, String attr, int i_imgStyle)
	{

		int err = -1;
		do
		{

			// Only the empty string is rejected here; a null url passes this check.
			if ("".equals(url))
			{
				break;
			}

			set_start_time();
			// reset all value
			reset_all_val();

			// player core construction
			if (m_media == null)
			{
				m_media = new EngineCon();
				if (m_media == null)
				{
					LogDebug.e(TAG, "Player Core Constructor fail");
					break;
				}
			}

			m_mediaInfo.m_url = url;
			m_mediaInfo.m_attr = attr;

			// reg media stat notify listen for player core
			if (m_media.InternalplayInit(m_nCodecStyle) == false)
			{
				LogDebug.e(TAG, "Player init fail");
				break;
			}

			// Success requires RegListener to return exactly 0; only then does the state become
			// PREPARING without an error report.
			err = m_media.RegListener(m_Listener, m_nMediaStyle, m_nCodecStyle);
			if (err < 0)
			{
				LogDebug.e(TAG, "Player RegListener fail");
				break;
			}

			setCurState(STATE_PLAYER_PREPARING);
		}
		while (false);

		if (err != 0)
		{
			send_err(err);
		}

	}

	/**
	 * Returns -1 if the error flag is set or no core exists, otherwise 0. Unlike is_can_proc it
	 * does not require the prepared state, so the capture, KTV and audio calls below work while
	 * preparation is still running. m_mediastate must already exist (init).
	 */
	private int pri_just_err()
	{
		int err = 0;
		if (m_mediastate.stx_is_err())
		{
			err = -1;
			LogDebug.e(TAG, "have err prepareAsync direct return");
		}
		else if (m_media == null)
		{
			err = -1;
			LogDebug.e(TAG, "m_media null");
		}

		return err;
	}

	/**
	 * On a guard failure each caller returns its own value: -1 here, "" for getMediaInfo, 0 for
	 * audGetCurrent and audGetDur, -1 for QueryVidPts, and pri_just_err's -1 for the rest.
	 */
	@Override
	public int getSoundIdx()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return -1;
		}

		return m_media.GetSoundIdx();
	}

	@Override
	public String getMediaInfo()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return "";
		}

		return m_media.GetAVInfo();
	}

	@Override
	public int ScreenShot(String filename)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.ScreenShot(filename);
	}

	@Override
	public int cap_pcm(ByteBuffer buff, int buff_len, int ntype, long pts, int channel)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.capPCM(buff, buff_len, ntype, pts, channel);
	}

	@Override
	public int cap_aac(ByteBuffer buff, int buff_len, int ntype, long pts, int pktlen)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.capAAC(buff, buff_len, ntype, pts, pktlen);
	}

	@Override
	public int cap_yuv(byte[] buff, int nwidth, int nheight, int nismult, long ntype)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.capYUV(buff, nwidth, nheight, nismult, ntype);
	}

	@Override
	public int first_cap(int ntype, long pts)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}
		return m_media.firstCap(ntype, pts);
	}

	@Override
	public int cap_rgb(ByteBuffer buff, int size, int width, long ntype, int height)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.capRGB(buff, size, width, ntype, height);
	}

	@Override
	public int cap_h264(ByteBuffer buff, int sidelen, long pts, long dts, int ninfo)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.capH264(buff, sidelen, pts, dts, ninfo);
	}

	@Override
	public int set_logo(ByteBuffer buff, int sidelen, int type, int x, int y)
	{

		int err = pri_just_err();
		if (err >= 0)
		{
			LogDebug.i(TAG,"20161010 player engine set logo");
			err = m_media.setLogo(buff, sidelen, type, x, y);
		}

		return err;
	}

	@Override
	public int set_eof()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.setEOF();
	}

	@Override
	public int RecVideo(String path)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.RecVideo(path);
	}

	@Override
	public int get_item_idx()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.get_item_idx();
	}

	@Override
	public int setThirdPcm(ByteBuffer buff, int sidelen, long pts, int type)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.setThirdPcm(buff, sidelen, pts, type);
	}

	@Override
	public int beginThirdAud(int rate, int channel_num, int bit_num_per_sample, int audioflag)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.beginThirdAud(rate, channel_num, bit_num_per_sample, audioflag);
	}

	@Override
	public int endThirdAud()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.endThirdAud();
	}

	@Override
	public int beginKTV(String path, int nSoundIdx, long lItemIdx)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}
		return m_media.beginKTV(path, nSoundIdx, lItemIdx);
	}

	@Override
	public int endKTV()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.endKTV();
	}

	@Override
	public int audSetFlag(int audio_flag)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.audSetFlag(audio_flag);
	}

	@Override
	public long audGetCurrent()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return 0;
		}

		return m_media.audGetCurrent();
	}

	@Override
	public long audGetDur()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return 0;
		}

		return m_media.audGetDur();
	}

	@Override
	public int audSetTone(float tone)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.audSetTone(tone);
	}

	@Override
	public int setAudScale(int setpro, float scale)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.setAudScale(setpro, scale);
	}

	@Override
	public int audSetScale(float scale, float rate)
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return err;
		}

		return m_media.audSetScale(scale, rate);
	}

	@Override
	public long QueryVidPts()
	{
		int err = pri_just_err();
		if (err < 0)
		{
			return -1;
		}

		return m_media.QueryVidPts();
	}

	/**
	 * A guard failure or any nonzero core result goes to send_err, which sets the error flag and
	 * blocks later guarded calls.
	 */
	@Override
	public void updateParam(String param)
	{
		int err = pri_just_err();
		if (err >= 0)
		{
			err = m_media.updateParam(param);
		}

		if (err != 0)
		{
			send_err(err);
		}
	}

	/**
	 * Uses the url stored by setDataSource; whether the load blocks depends on which path prepare
	 * takes for the media style.
	 */
	@Override
	public void prepareAsync()
	{

		int err = pri_just_err();
		if (err >= 0)
		{
			if (!"".equals(m_mediaInfo.m_url))
			{
				err = prepare(m_mediaInfo.m_url, m_mediaInfo.m_attr);
				if (err != 0)
				{
					LogDebug.e(TAG, "open url fail");
				}
			}
			else
			{
				err = -1;
				LogDebug.e(TAG, "url is empty fail");
			}
		}

		if (err != 0)
		{
			send_err(err);
		}
	}

	/**
	 * Polls every 1 ms with no timeout until the core reports prepared or an error. It returns -1
	 * on error. An interrupt ends the wait, keeps the interrupt status and returns -1.
	 */
	@Override
	public int capture_sync_wait()
	{
		long s = System.currentTimeMillis();
		int err = 0;
		// wait until prepared or failed
		while (true)
		{
			// The error flag is read first, so if both flags are set the wait returns -1.
			boolean ret = m_mediastate.stx_is_err();
			boolean prepared = m_mediastate.stx_is_send_prepare();
			if (ret)
			{
				err = -1;
				break;
			}

			if (prepared)
			{
				// The handler's MEDIA_PREPARED case runs the same steps; when it has already set
				// the prepare flag the wait returns 0 without calling onCtrlPrepared again.
				if (m_mediastate.stx_is_prepare())
				{
					break;
				}

				setCurState(STATE_PLAYER_PREPARED);

				// Media info is fetched before the prepare flag is set, and the flag is set before
				// onCtrlPrepared, so a start() from the listener passes is_can_proc.
				m_media.GetMediaInfo();
				LogDebug.i(TAG, " getmediainfo end");
				m_mediastate.stx_set_prepare(true);
				m_ctrlistener.onCtrlPrepared();
				break;
			}

			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
				err = -1;
				break;
			}
		}

		long e = System.currentTimeMillis();
		e = e - s;
		LogDebug.i(TAG, "capture_sync_wait diff " + e + " i_err " + err);

		return err;
	}

	/**
	 * Returns the core's code, with negative values logged. The handler's message 13 later calls
	 * LoadUrl with the same stored attr and url.
	 */
	private int prepare(String url, String attr)
	{

		int err = 0;

		if (ConstVal.IsSyncWaitReay(m_nMediaStyle))
		{
			err = m_media.LoadUrl(attr, url);
			if (err < 0)
			{
				LogDebug.e(TAG, "Player LoadUrl fail");
			}
		}
		else
		{
			err = m_media.LoadPre(attr, url);
			if (err < 0)
			{
				LogDebug.e(TAG, "Player LoadPre fail");
			}
		}

		return err;
	}

	/**
	 * Stricter than pri_just_err: needs a core, the prepare flag and no error, checked in that
	 * order. Example: start() called before MEDIA_PREPARED is handled returns silently with
	 * nothing sent to the listener.
	 */
	private boolean is_can_proc()
	{
		boolean re = false;
		if (m_media == null)
		{
			re = false;
		}
		else if (false == m_mediastate.stx_is_prepare())
		{
			LogDebug.e(TAG, "Player is can proc player no prepare, false");
		}
		else if (m_mediastate.stx_is_err())
		{
			LogDebug.e(TAG, "have err, false");
		}
		else
		{
			re = true;
		}

		return re;
	}

	@Override
	public void start()
	{
		if (false == is_can_proc()) return;
		// Only a 0 result moves the state to STARTED; any other code goes to send_err.
		int re = m_media.Play();
		if (re == 0)
		{
			setCurState(STATE_PLAYER_STARTED);
		}
		else
		{
			send_err(re);
		}
	}

	@Override
	public int getCurrentPosition()
	{
		if (false == is_can_proc()) return -1;

		return m_media.getpos();
	}

	@Override
	public int ThumbNum()
	{
		if (false == is_can_proc()) return 0;

		return m_media.ThumbNum();
	}

	@Override
	public void pause(boolean ismetux)
	{
		if (false == is_can_proc()) return;
		// set for pause
		int err = m_media.Pause(ismetux);

		if (err != 0)
		{
			send_err(err);
		}
		else
		{
			setCurState(STATE_PLAYER_PAUSED);
		}
	}

	@Override
	public void io_proc(int nstat)
	{
		if (false == is_can_proc()) return;
		// A nonzero result from the core is reported through send_err.
		int err = m_media.ioproc(nstat);
		if (err != 0)
		{
			send_err(err);
		}
	}

	@Override
	public int getDuration()
	{
		if (false == is_can_proc()) return -1;

		return m_media.getdur();
	}

	@Override
	public void seekTo(int ms)
	{
		if (false == is_can_proc()) return;

		// Setting the flag before SeekTo makes NotifyPlayState drop a completion (core code 5)
		// during the seek. The handler clears it on MEDIA_INFO 69, but only while a listener is
		// set. seekToEx does not set this flag.
		m_mediastate.setSeeking(true);
		m_media.SeekTo(ms);
	}

	@Override
	public void seekToEx(int time, int backforward)
	{
		if (false == is_can_proc()) return;
		m_media.SeekToEx(time, backforward);
	}

	@Override
	public void setSilence(boolean is_silence)
	{
		if (false == is_can_proc()) return;

		m_media.setSilence(is_silence);
	}

	/**
	 * Looping is not supported: isLooping returns false and setLooping ignores its argument.
	 */
	public boolean isLooping()
	{
		return false;
	}

	public void setLooping(boolean state)
	{
	}

	/**
	 * After SetDone, every pending handler message is dropped, including queued prepared or error
	 * events. The stop flag then makes the handler's code 13 skip LoadUrl. Needs a non-null
	 * mEventHandler, and stop ignores the returned code.
	 */
	private int PlayerDoneProc()
	{
		LogDebug.i(TAG, "Setdone");
		int err = m_media.SetDone();

		LogDebug.i(TAG, "Setdone end");

		mEventHandler.removeCallbacksAndMessages(null);

		LogDebug.i(TAG, "remove all msg");

		m_mediastate.stx_set_stop(true);
		return err;
	}

	@Override
	public void stop()
	{
		if (m_media != null)
		{
			do
			{

				// Being idle is only logged; the teardown below still runs.
				if (getCurState() == STATE_PLAYER_IDLE)
				{
					LogDebug.i(TAG, "have stopped");
				}

				// Teardown comes first, then the flag reset, then STOPPED.
				PlayerDoneProc();
				reset_val();
				setCurState(STATE_PLAYER_STOPPED);
			}
			while (false);
		}
	}

	@Override
	public void reset()
	{
		// With no core, stop does nothing and only the state changes to IDLE.
		stop();
		setCurState(STATE_PLAYER_IDLE);
	}

	@Override
	public void setDisplay(SurfaceHolder sh, int type, int w, int h)
	{
		// The hardware path gives the holder to the core as soon as it exists, without needing
		// preparation. The software path needs is_can_proc and uses type, w and h; a null holder
		// detaches the surface.
		if (stx_is_hw())
		{
			if (m_media != null) m_media.setDisplay(sh);
		}
		else
		{
			if (false == is_can_proc()) return;

			if (sh == null)
			{
				m_media.DetachSurface();
			}
			else
			{
				m_media.SetSurface(sh.getSurface(), type, w, h);
			}
		}
	}

	@Override
	public void setSurface(Surface surface, int type, int w, int h)
	{
		// Same split as setDisplay: the hardware path takes the raw Surface, and the software path
		// needs preparation and detaches on null.
		if (stx_is_hw())
		{
			if (m_media != null) m_media.setSurface(surface);
		}
		else
		{
			if (false == is_can_proc()) return;

			if (surface == null)
			{
				m_media.DetachSurface();
			}
			else
			{
				m_media.SetSurface(surface, type, w, h);
			}
		}
	}

	@Override
	public void release()
	{
		// Stops first, then drops the core. The handler, MediaState and listener stay, so
		// setDataSource can start again without a new init.
		if (m_media != null)
		{
			stop();
			m_media = null;
		}
	}

	@Override
	public int getVideoWidth()
	{
		if (false == is_can_proc()) return 0;

		return m_media.width();
	}

	@Override
	public int getVideoHeight()
	{
		if (false == is_can_proc()) return 0;

		return m_media.height();
	}

	@Override
	public int setCacheVRendInfo(boolean isneedcache, int nvideocount, int bwidth, int bheight)
	{
		// Only the core's existence is checked; the boolean becomes 1 or 0 for the core call.
		if (m_media == null) return 0;

		int _isneedcache = 0;
		if (true == isneedcache)
		{
			_isneedcache = 1;
		}

		return m_media.setCacheVRendInfo(_isneedcache, nvideocount, bwidth, bheight);
	}

	@Override
	public int getRendVData(ByteBuffer buffer)
	{
		if (false == is_can_proc()) return 0;

		return m_media.GetRendVData(buffer);
	}

	/**
	 * Carried in msg.obj of message 16 from NotifyEditInfo to the handler.
	 */
	class editinfo
	{
		int nType;
		int nId;
		long wParam;
		long lParam;
	}

	/**
	 * Carried in msg.obj of message 15 from NotifySubtitle to the handler.
	 */
	class SubTitleInfo
	{
		int nType;
		int nStreamIdx;
		int nMsgType;
		int nMsgErr;
	}

	/**
	 * Runs on the looper chosen in init. As an inner class it reads PlayerEngine's fields
	 * (m_mediastate, m_ctrlistener, m_media) directly.
	 */
	private class EventHandler extends Handler
	{
		private PlayerEngine mPlayerEngine;

		public EventHandler(PlayerEngine mp, Looper looper)
		{
			super(looper);
			mPlayerEngine = mp;
		}

		@Override
		public void handleMessage(Message msg)
		{

			if (mPlayerEngine.mEventHandler == null)
			{
				LogDebug.w(TAG, " handler null return");
				return;
			}

			switch (msg.what)
			{
			case MEDIA_PREPARED:
				do
				{
					// The prepare flag makes this a one-time event; capture_sync_wait may already
					// have run these steps.
					boolean result = m_mediastate.stx_is_prepare();
					if (result == true)
					{
						break;
					}

					if (m_ctrlistener == null)
					{
						break;
					}

					setCurState(STATE_PLAYER_PREPARED);

					// The core's media info is fetched before the prepare flag is set, and the
					// flag is set before onCtrlPrepared so calls made from that callback pass
					// is_can_proc.
					m_media.GetMediaInfo();
					LogDebug.w(TAG, " getmediainfo end");
					m_mediastate.stx_set_prepare(true);
					m_ctrlistener.onCtrlPrepared();

				}
				while (false);

				return;
			case MEDIA_SET_VIDEO_SIZE:
				if (m_ctrlistener != null) m_ctrlistener.onCtrlVideoSizeChanged(msg.arg1, msg.arg2);
				return;

			case MEDIA_BUFFERING_UPDATE:
				if (m_ctrlistener != null) m_ctrlistener.onCtrlBufferingUpdate(msg.arg1);
				return;
			case MEDIA_PLAYBACK_COMPLETE:
				LogDebug.i(TAG, "PLAY COMPLETE");
				if (m_ctrlistener != null) m_ctrlistener.onCtrlCompletion();
				return;
			case MEDIA_INFO:
				if (m_ctrlistener != null)
				{
					// Code 69 is forwarded by NotifyPlayState and ends the seeking window opened
					// by seekTo.
					if (msg.arg1 == 69)// seek finished
					{
						m_mediastate.setSeeking(false);
					}
					m_ctrlistener.onCtrlInfo(msg.arg1, msg.arg2);
				}
				return;
			case MEDIA_ERROR:
				LogDebug.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");

				// Only the first error reaches onCtrlError until the MediaState flags are reset;
				// later ones are only logged.
				if (m_mediastate.stx_is_send_err() == false)
				{
					m_mediastate.stx_set_send_err(true);

					if (m_ctrlistener != null)
					{
						m_ctrlistener.onCtrlError(msg.arg1, msg.arg2);
					}
				}

				return;
			case 15: // subtitle
				{
					// msg.obj is always a SubTitleInfo, because NotifySubtitle is the only sender
					// of code 15.
					SubTitleInfo subtitleinfo = (SubTitleInfo) msg.obj;
					if (m_ctrlistener != null) m_ctrlistener.onCtrlSubtileInfo(subtitleinfo.nType, subtitleinfo.nStreamIdx, subtitleinfo.nMsgType,
							subtitleinfo.nMsgErr);

					LogDebug.i(TAG, "NTFY_SUBTITLE_MSG subtitle");
				}
				return;
			case 16: // edit info
				{
					editinfo editInfo = (editinfo) msg.obj;
					if (m_ctrlistener != null) m_ctrlistener.onCtrlEditInfo(editInfo.nType, editInfo.nId, editInfo.wParam, editInfo.lParam);

				}
				return;
			case 13:
				// Skipped after stop or an error. A failed load calls onCtrlError(-1, -1) directly
				// rather than send_err, so the error flag is not set here.
				if (!m_mediastate.stx_is_stop() && !m_mediastate.stx_is_err())
				{
					// load the url synchronously
					int err = m_media.LoadUrl(m_mediaInfo.m_attr, m_mediaInfo.m_url);
					if (err != 0)
					{
						m_ctrlistener.onCtrlError(-1, -1);
					}
				}
				return;
			default:
				return;
			}

		}
	}// end handler

	private void set_start_time()
	{
		// Records the reference time that stat_time subtracts from.
		if (m_bIsDebug)
		{
			m_starttime = System.currentTimeMillis();
			LogDebug.i(TAG, "stat_time: setDataSource starttime: " + m_starttime);
		}
	}

	// for debug
	private void stat_time(String i_str)
	{

		// Logs the milliseconds since the last setDataSource, for example "play ready" at prepare
		// and "play success" at first playback.
		if (m_bIsDebug)
		{
			long now = System.currentTimeMillis();
			LogDebug
					.i(TAG, "stat_time: " + i_str + " diff time " + (now - m_starttime) + " curtime " + now + " starttime " + m_starttime);
		}
	}

	// for core callback media stat to app
	PlayListener m_Listener = new PlayListener()
	{

		// Converts core codes into handler messages. MediaState flags change here at once, while
		// listener calls are deferred to the handler's looper. Unlisted codes are dropped.
		@Override
		public void NotifyPlayState(int msg, int ext1)
		{

			switch (msg)
			{
			case 2: // prepared
				do
				{

					// The send-prepare flag is set before posting, so repeated prepared
					// notifications post only once; capture_sync_wait polls this same flag.
					if (m_mediastate.stx_is_send_prepare() == false)
					{
						stat_time("play ready");

						m_mediastate.stx_set_send_prepare(true);

						Message m = mEventHandler.obtainMessage();
						m.what = MEDIA_PREPARED;
						m.arg1 = ext1;
						mEventHandler.sendMessage(m);
					}
				}
				while (false);

				break;

			case 3: // play success
				// Posted once as MEDIA_INFO with arg1 3, guarded by the play-success flag.
				if (m_mediastate.stx_is_play_succ() == false)
				{
					Message m = mEventHandler.obtainMessage();
					m.what = MEDIA_INFO;
					m.arg1 = 3;
					mEventHandler.sendMessage(m);

					stat_time("play success");
					m_mediastate.stx_set_play_succ(true);
				}
				break;

			case 5: // play complete
				do
				{

					LogDebug.i(TAG, "COMPLETE");

					// A completion arriving during a seekTo is ignored, so the listener gets no
					// onCtrlCompletion for it.
					if (m_mediastate.isSeeking())
					{
						LogDebug.i(TAG, "1128" + "seeking" + " not complete");
						break;
					}

					Message m = mEventHandler.obtainMessage();
					m.what = MEDIA_PLAYBACK_COMPLETE;
					mEventHandler.sendMessage(m);

				}
				while (false);

				break;

			case 7:
				{

					// ext1 is the core's error code; send_err marks the error and posts
					// MEDIA_ERROR.
					send_err(ext1);
				}
				break;

			case 10: // buffering
			{
				Message m = mEventHandler.obtainMessage();
				m.what = MEDIA_INFO;

				// ext1 0 maps to 702 (end) and 1 to 701 (start); any other value leaves arg1 at
				// the obtained message's default 0.
				if (ext1 == 0)
				{

					m.arg1 = MEDIA_INFO_BUFFERING_END;
				}
				else if (1 == ext1)
				{

					m.arg1 = MEDIA_INFO_BUFFERING_START;
				}

				mEventHandler.sendMessage(m);

				break;
			}

			case 13:
				// ext1 0 asks the handler to run LoadUrl (message 13); any other value is treated
				// as an error code.
				if (ext1 == 0)
				{
					Message m = mEventHandler.obtainMessage();
					m.what = 13;
					m.arg1 = ext1;
					mEventHandler.sendMessage(m);
				}
				else
				{
					send_err(ext1);
				}
				break;

			case 65:
				{
					Message m = mEventHandler.obtainMessage();
					m.what = MEDIA_INFO;
					m.arg1 = msg;
					// Only ext1 3 is rewritten: ext1 3 gives arg2 0, and ext1 5 gives arg2 5.
					m.arg2 = (ext1 == 3) ? 0 : ext1;
					mEventHandler.sendMessage(m);
				}
				break;

			// These codes are forwarded unchanged as MEDIA_INFO (arg1 code, arg2 ext1); 69 also
			// clears the seeking flag in the handler.
			case 14:
			case 19:
			case 20:
			case 21:
			case 48:
			case 64:
			case 66:
			case 67:
			case 68:
			case 69:
			case 577:
				{

					Message m = mEventHandler.obtainMessage();
					m.what = MEDIA_INFO;
					m.arg1 = msg;
					m.arg2 = ext1;
					mEventHandler.sendMessage(m);
				}
				break;

			default:
				break;
			}

		}

		// Width and height travel as arg1 and arg2 to onCtrlVideoSizeChanged; dma_buff is not
		// forwarded.
		@Override
		public void NotifySurChange(int width, int height, int dma_buff)
		{
			Message m = mEventHandler.obtainMessage();
			m.what = MEDIA_SET_VIDEO_SIZE;
			m.arg1 = width;
			m.arg2 = height;
			mEventHandler.sendMessage(m);

			LogDebug.i(TAG, "notify change width " + width + " height " + height);
		}

		@Override
		public void NotifySubtitle(int type, int sub_st_ind, int msg_type, int msg_string)
		{
			// The four values are boxed into a SubTitleInfo because a Message carries only two int
			// arguments; msg_string is stored as nMsgErr.
			Message m = mEventHandler.obtainMessage();
			m.what = 15;

			SubTitleInfo subtitleinfo = new SubTitleInfo();
			subtitleinfo.nType = type;
			subtitleinfo.nStreamIdx = sub_st_ind;
			subtitleinfo.nMsgType = msg_type;
			subtitleinfo.nMsgErr = msg_string;
			m.obj = subtitleinfo;

			mEventHandler.sendMessage(m);
			LogDebug.i(TAG, "notify subtitle " + "type " + type + " idx " + sub_st_ind + " msgType " + msg_type + " msgErr " + msg_string);
		}

		@Override
		public void NotifyEditInfo(int type, int mVidId, long wParam, long lParam)
		{
			// Packs the four values into an editinfo for message 16, since the two long parameters
			// cannot fit in arg1 or arg2.
			Message m = mEventHandler.obtainMessage();
			m.what = 16;

			editinfo editInfo = new editinfo();
			editInfo.nType = type;
			editInfo.nId = mVidId;
			editInfo.wParam = wParam;
			editInfo.lParam = lParam;
			m.obj = editInfo;

			mEventHandler.sendMessage(m);
		}
	};

}
