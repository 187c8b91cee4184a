/*
 * Echoes microphone audio to a playback track: init starts a 16-bit mono recorder and a streaming
 * track at one sample rate, and each play call then moves one 2048-byte block from recorder to
 * track. The track calls this object back as its playback head advances, and those callbacks
 * compare blocks written with blocks played to log how far output trails input. stop halts only
 * recording; release stops, then frees both.
 */
package com.seldavel;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.nativecore.utils.LogDebug;

public class AudioMicPlay  implements AudioTrack.OnPlaybackPositionUpdateListener 
{

	private static final String TAG = "AudioMicPlay";
	private byte [] m_buf;
	/**
	 * One block holds 1024 16-bit mono frames.
	 */
	private static final int m_nBufSize = 2048;
	private AudioRecord mAudioRecord =null;
	private AudioTrack m_audTrack= null;
	private long m_first_time= 0;
	private boolean m_first_flag= true;

	private long m_stat_read= 0;

	/**
	 * consume_cnt counts played blocks from the periodic callback and input_cnt counts successful
	 * writes, so their difference is the number of blocks still queued.
	 */
	private long consume_cnt= 0;
	private long input_cnt= 0;

	/**
	 * Returns 0 only when both recorder and track were built and started. A negative minimum size
	 * is an error code and leaves -1, as does a caught argument or state exception.
	 */
	public int init(int sampleRate) 
	{
		int nRet= -1;
		try 
		{
			m_buf= new byte[m_nBufSize];
			if (m_buf != null) 
			{
				int size= AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				if (size >= 0) 
				{  
					mAudioRecord= new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
					if (mAudioRecord != null) 
					{
						mAudioRecord.startRecording();

						int target= AudioTrack.MODE_STREAM;
						int minsize= AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

						m_audTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, 
								AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 
								minsize,target);

						if(m_audTrack != null)
						{
							// Positions are in frames, so 2048/2 = 1024 frames of 2 bytes each
							// equals one 2048-byte block per notification.
							m_audTrack.setNotificationMarkerPosition(m_nBufSize/2);
							m_audTrack.setPositionNotificationPeriod(m_nBufSize/2);
							m_audTrack.setPlaybackPositionUpdateListener(this);

							m_audTrack.play();
							nRet= 0;
						}

					}
				}
			}
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		return nRet;
	}

	@Override
	public void onMarkerReached(AudioTrack track) 
	{

		long cur_time= System.currentTimeMillis();
		LogDebug.i(TAG, "20160804 onMarkerReached curtime "+ cur_time+ " diff "+ (cur_time- m_first_time));

	}

	@Override
	public void onPeriodicNotification(AudioTrack track) 
	{

		long cur_time= System.currentTimeMillis();
		consume_cnt++;
		LogDebug.i(TAG, "20160804 onPeriodicNotification curtime "+ cur_time+ " diff "+ (cur_time- m_first_time)+ " consumcnt "+ consume_cnt+ " statdiff "+ (input_cnt- consume_cnt));

	}

	public int play() 
	{

		long stat_input= System.currentTimeMillis();
		// Blocks until the block is filled. play needs a successful init first, since both objects
		// are used without checks.
		mAudioRecord.read(m_buf, 0, m_nBufSize);
		if(m_first_flag)
		{
			m_first_time= System.currentTimeMillis();
			m_first_flag= false;
			int av= m_audTrack.getPlaybackHeadPosition();
			LogDebug.i(TAG, "20160804 first time "+ m_first_time+ " audHeadPos "+ av);
		}
		long afterInput= System.currentTimeMillis();


		// m_stat_read holds the end of the previous read, so pre diff is the gap between
		// consecutive reads. On the first call it is measured from 0.
		LogDebug.i(TAG, "stat audiorecord read diff "+ (afterInput- stat_input)+ " pre diff "+ (afterInput- m_stat_read));
		m_stat_read= afterInput;

		int cnt= m_audTrack.write(m_buf, 0, m_nBufSize );
		if(cnt >= 0)
		{
			long stat_out= System.currentTimeMillis();
			input_cnt++;
			LogDebug.i(TAG, "stat audiorecord read diff "+ (afterInput- stat_input)+ " write diff "+ (stat_out- afterInput)+ " total diff "+ (stat_out- stat_input)+ " input "+ input_cnt);
		}

		return cnt;
	}

	public int stop() 
	{

		if (mAudioRecord != null) 
		{
			try 
			{
				mAudioRecord.stop();
			}
			catch(IllegalStateException e1) 
			{
				e1.printStackTrace();
			}
		}

		return 0;
	}

	public int release() 
	{
		stop();
		if (mAudioRecord != null) 
		{
			try 
			{
				mAudioRecord.release();
				mAudioRecord= null;
			} 
			catch(IllegalStateException e) 
			{
				e.printStackTrace();
			}
		}

		if(m_audTrack != null)
		{
			// flush discards written data not yet played before the track is released.
			m_audTrack.flush();
			m_audTrack.release();
			m_audTrack= null;
		}

		return 0;
	}
}
