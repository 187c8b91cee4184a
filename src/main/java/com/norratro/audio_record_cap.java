package com.norratro;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.nativecore.utils.LogDebug;

/**
 * Java capture of the microphone for the encoder: 44.1 kHz 16-bit PCM, read one AAC frame (1024
 * samples a channel) at a time.
 */
public class audio_record_cap {
	private static final String TAG = "audio_record_cap";
	private static final int SAMPLE_RATE = 44100;
	private static final int SAMPLES_PER_FRAME = 1024;

	private AudioRecord m_record = null;
	private int m_nPcmSize = 0;

	@SuppressLint("MissingPermission")
	public int init(int nChannesCnt) {
		int channel = nChannesCnt == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		m_nPcmSize = SAMPLES_PER_FRAME * (nChannesCnt == 2 ? 2 : 1) * 2;
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, channel, AudioFormat.ENCODING_PCM_16BIT);
		if (minSize <= 0) {
			LogDebug.e(TAG, "init getMinBufferSize " + minSize);
			return -1;
		}
		try {
			m_record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channel,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, m_nPcmSize * 2));
		} catch (IllegalArgumentException e) {
			LogDebug.e(TAG, "init " + e.getMessage());
			return -1;
		}
		if (m_record.getState() != AudioRecord.STATE_INITIALIZED) {
			release();
			return -1;
		}
		return 0;
	}

	/** Bytes of one frame of PCM. */
	public int getPCMSize() {
		return m_nPcmSize;
	}

	public int open() {
		if (m_record == null) {
			return -1;
		}
		try {
			m_record.startRecording();
		} catch (IllegalStateException e) {
			LogDebug.e(TAG, "open " + e.getMessage());
			return -1;
		}
		return m_record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? 0 : -1;
	}

	/** Fills buffer with size bytes; the count read, or a negative value on failure. */
	public int read(byte[] buffer, int size) {
		if (m_record == null) {
			return -1;
		}
		int total = 0;
		while (total < size) {
			int n = m_record.read(buffer, total, size - total);
			if (n <= 0) {
				return n < 0 ? n : -1;
			}
			total += n;
		}
		return total;
	}

	public void release() {
		if (m_record != null) {
			if (m_record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				m_record.stop();
			}
			m_record.release();
			m_record = null;
		}
	}
}
