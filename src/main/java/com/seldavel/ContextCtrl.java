/*
 * Keeps one ConLoad context shared by the whole process. The counter, the context and the lock are
 * static, so every ContextCtrl instance sees the same state. init raises the count and creates and
 * begins the context only when none exists; uninit lowers the count and ends the context once it
 * reaches zero, so each init should be paired with one uninit.
 */
package com.seldavel;

import com.nativecore.core.ConLoad;
import com.nativecore.utils.LogDebug;

public class ContextCtrl {
	// name
	private static final String TAG = "ContextCtrl";

	// 引用次数
	private static int m_ref = 0;
	// 引用锁
	private static Object m_obj = new Object();

	private static ConLoad m_ContextCore;

	public int init(String path, int logstyle, String logpath, int nLogCache) {
		synchronized (m_obj) {
			return SystemInit(path, logstyle, logpath, nLogCache);
		}
	}

	public int uninit() {
		synchronized (m_obj) {
			return SystemDone();
		}
	}

	private int SystemInit(String path, int logstyle, String logpath,
			int nLogCache) {
		LogDebug.i(TAG, "SystemInit m_ref= " + m_ref + " path " + path + " logstyle " + logstyle + " logpath " + logpath + " nLogCache " + nLogCache);
		
		// The count is raised before creation so that a repeated init on an existing context still
		// counts as a reference; each failure path lowers it again.
		m_ref += 1;
		if (m_ContextCore != null) {
			LogDebug.e(TAG, "m_SystemCore has been created return directly m_ref " + m_ref);
			return 0;
		}

		m_ContextCore = new ConLoad();
		if (m_ContextCore == null) {
			m_ref -= 1;
			LogDebug.e(TAG, "m_SystemCore create fail m_ref " + m_ref);
			return -1;
		}

		int nRetVal = m_ContextCore.BeginContext(path, logstyle, logpath,nLogCache);
		if (nRetVal != 0) {
			m_ref -= 1;
			LogDebug.e(TAG, "m_SystemCore ContextCreate fail m_ref " + m_ref);
			return nRetVal;
		}

		// After a successful first creation the count is set to exactly 1.
		m_ref = 1;
		LogDebug.i(TAG, "SystemInit end m_ref " + m_ref);
		return 0;
	}

	private int SystemDone() {
		LogDebug.i(TAG, "SystemDone m_ref= " + m_ref);
		// Pre-decrement: after two inits, the first uninit takes the count from 2 to 1 and returns
		// with the context kept.
		if (--m_ref > 0) {
			LogDebug.i(TAG, "SystemDone ref>0 not done return directly m_ref " + m_ref);
			return 0;
		}

		if (m_ContextCore != null) {
			m_ContextCore.EndLoad();
			m_ContextCore = null;

			// The count is forced back to 0 after the context ends.
			m_ref = 0;
		}

		LogDebug.i(TAG, "SystemDone end m_ref " + m_ref);
		return 0;
	}

}
