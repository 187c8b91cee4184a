package com.seldavel;

import android.os.Environment;

import com.nativecore.core.httpserver;

public class http_server {
	private static final String TAG = "http_server";
	/**
	 * Computed once when the class loads, ending with a slash.
	 */
	private static String s_dir= Environment.getExternalStorageDirectory() + "/";
	
	private httpserver m_server = null;
	private String m_strIp = "127.0.0.1";
	private String m_strPort = "9000";
	private int m_rate_limit = 15000000;
	
	public http_server() {
	}
	
	public void set_rate_limit(int rate_limit) {
		m_rate_limit = rate_limit;
	}

	public int start() {
		int nRetVal = 0;
		m_server = new httpserver();
		if (m_server != null) {
            nRetVal = m_server.start(s_dir, m_strIp, m_strPort,m_rate_limit);
		}else {
			nRetVal = -1;
		}
		return nRetVal;
	}
	
	/**
	 * m_server exists only after start has run.
	 */
	public  int stop()
	{
		return m_server.stop();
	}

}
