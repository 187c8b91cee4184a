/*
 * Saves encoder input PCM and encoded AAC packets to files on external storage, opening each file
 * on the first dump call that needs it. AAC packets get a 7-byte ADTS header so the file reads as
 * a raw stream. Both dump methods first ask IsDump, which returns false here, so they return 0
 * without writing.
 */
package com.norratro;

import android.os.Environment;

import com.nativecore.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public  class audioDump {
	private static final String TAG = "dump";
	//this is input, encoder dump
	private boolean m_bIsDump = true;
	private boolean m_bIsErr = false;
	private int m_nDumpIdx = 0;
	private boolean m_bIsDumpAAC = true;
	private boolean m_bIsDumpPCM = false;
	private String m_strAAC = Environment.getExternalStorageDirectory()+"/test.aac";
	private FileOutputStream m_AACStream = null;
	private String m_strPCM = Environment.getExternalStorageDirectory()+"/test.pcm";
	private FileOutputStream m_PCMStream = null;
	public audioDump(){
		
	}
	/**
	 * Fills the first 7 bytes with an ADTS header, and packetLen must include those 7 bytes. The
	 * length is spread over 13 bits in bytes 3 to 5: a 100-byte packet gives packetLen 107, byte 4
	 * = 107>>3 = 13 and byte 5 = (3<<5)+0x1F = 127.
	 */
	private void addADTStoPacket(byte[] packet, int packetLen) {

	    int profile = 2; // AAC LC

	    int freqIdx = 4; // 44.1KHz

	    int chanCfg = 2; // CPE



	    // fill in ADTS data

	    packet[0] = (byte) 0xFF;

	    packet[1] = (byte) 0xF9;

	    packet[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));

	    packet[3] = (byte) (((chanCfg&3)<<6) + (packetLen>>11));

	    packet[4] = (byte) ((packetLen&0x7FF) >> 3);

	    packet[5] = (byte) (((packetLen&7)<<5) + 0x1F);

	    packet[6] = (byte) 0xFC;

	}
	/**
	 * Returns null when the file cannot be opened, so the caller's stream stays null and the next
	 * dump call tries to open it again.
	 */
	private FileOutputStream CreateStream(String file){
		FileOutputStream fs = null;

		try {
			fs = new FileOutputStream(file);
			LogDebug.d(TAG,"encoded output will be saved as " + file);
		} catch (IOException err) {
			m_bIsErr = true;
			return fs;
		}
		return fs;
	}
	public int dumpPCM(ByteBuffer buffer, int size){
		if (!IsDump())
		{
			return 0;
		}
		if (m_bIsDumpPCM)
		{
			//create and open pcm file
			if (null == m_PCMStream)
			{
				m_PCMStream = CreateStream(m_strPCM);
			}
			if (null != m_PCMStream)
			{
				byte[] arr = new byte[size];
				buffer.get(arr);
				try {
					m_PCMStream.write(arr);
				} catch (IOException e) {
					m_bIsErr = true;
					LogDebug.w(TAG, "failed writing debug data to file");
					return -1;
				}   
			}
			
		}
		return 0;
	}
	public int dumpAAC(ByteBuffer buffer, int pos, int size){
		if (!IsDump())
		{
			return 0;
		}
		if (m_bIsDumpAAC)
		{
			// The byte count is checked before adding, so the packet that crosses 1 MiB is still
			// written.
			if (m_nDumpIdx < 1024 * 1024)
			{
				m_nDumpIdx += size;
				//create m4aStream
				if (null == m_AACStream)
				{
					m_AACStream = CreateStream(m_strAAC);
				}
				if (null != m_AACStream)
				{
					byte[] arr = new byte[size + 7];
					addADTStoPacket(arr,arr.length);
					buffer.get(arr, 7, size);
					//write adts data to stream
					buffer.position(pos);
					try {
						m_AACStream.write(arr);
					} catch (IOException e) {
						m_bIsErr = true;
						LogDebug.w(TAG, "failed writing debug data to file");
						return -1;
					}   
				}
			}
		}
		return 0;
	}
	private boolean IsDump() {
		return false;
	}
	
}
