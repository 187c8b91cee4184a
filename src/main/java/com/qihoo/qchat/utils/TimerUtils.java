/*
 * Debug timer that prints start and stop lines with elapsed milliseconds to standard output, and
 * only when GlobalConfig.isLog was true at class load. Each start pushes a one-entry map of name
 * to timestamp onto a stack keyed by "pid-tid". Each stop pops the newest entry for the calling
 * thread, so calls must nest and pair on the same thread. Stack depth is drawn as a bar of '='
 * characters, one per level, on both sides of the name. All public methods are synchronized on the
 * class, which also covers the shared StringBuilder.
 */
package com.qihoo.qchat.utils;

import android.os.Process;

import com.qihoo.qchat.config.GlobalConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @类名称 TimerUtils
 * @类描述 计时辅助工具类
 * 
 */
public class TimerUtils {

	/**
	 * Read once from config in the static block, so later config changes are not picked up.
	 */
	private static boolean isDebug = true;

	/**
	 * Single scratch buffer reused for every log line; it is only touched while the class lock is
	 * held.
	 */
	private static StringBuilder sb = new StringBuilder();

	private static Map<String, ArrayList<Map<String, Long>>> dataMap = new HashMap<String, ArrayList<Map<String, Long>>>();
	static{
		isDebug = GlobalConfig.isLog;
	}
	public static synchronized void start() {
		start(null);
	}

	public static synchronized void start(String name) {
		if (!isDebug) {
			return;
		}
		String ptid = getPidTid();
		long now = System.currentTimeMillis();
		if (null == name) {
			// Without a name, the method name is taken from the current stack trace.
			name = getCallFunctionName();
		}
		Map<String, Long> map = new HashMap<String, Long>();
		map.put(name, now);

		ArrayList<Map<String, Long>> list = dataMap.get(ptid);
		if (list == null) {
			list = new ArrayList<Map<String, Long>>();
			list.add(map);
			dataMap.put(ptid, list);
		} else {
			list.add(map);
		}

		String line = getLine(list.size());
		String log = buildStartLog(ptid, line, name, true, true);
		System.out.println(log);
	}

	public static synchronized void stop() {
		if (!isDebug) {
			return;
		}
		String ptid = getPidTid();
		long now = System.currentTimeMillis();
		ArrayList<Map<String, Long>> list = dataMap.get(ptid);

		// The bar is measured before popping, so stop draws the same bar as its matching start:
		// depth 2 gives "==" on both lines.
		String line = getLine(list.size());
		Map<String, Long> map = list.remove((list.size() - 1));
		Set<Map.Entry<String, Long>> set = map.entrySet();
		Iterator<Map.Entry<String, Long>> iter = set.iterator();
		Map.Entry<String, Long> entry = iter.next();
		String name = entry.getKey();
		Long start = entry.getValue();

		Long elapse = now - start;

		System.out.println(buildStopLog(ptid, line, name, elapse, true, true));
	}

	private static String buildStartLog(String ptid, String line, String name,
			boolean isShowStart, boolean isShowPtid) {
		sb.setLength(0);
		sb.append("ScannerTimer ");

		if (isShowStart) {
			sb.append("start ");
		}

		if (isShowPtid) {
			sb.append("ptid:");
			sb.append(ptid);
			sb.append(" ");
		}

		sb.append(line);
		sb.append(" ");
		sb.append(name);
		sb.append(" ");
		sb.append(line);

		return sb.toString();
	}

	private static String buildStopLog(String ptid, String line, String name,
			Long elapse, boolean isShowStop, boolean isShowPtid) {
		sb.setLength(0);
		sb.append("ScannerTimer ");

		if (isShowStop) {
			sb.append("stop  ");
		}

		if (isShowPtid) {
			sb.append("ptid:");
			sb.append(ptid);
			sb.append(" ");
		}

		sb.append(line);
		sb.append(" ");
		sb.append(name);
		sb.append(" ");
		sb.append("elapse ");
		sb.append(elapse);
		sb.append(" ");
		sb.append(line);

		return sb.toString();
	}

	/**
	 * Depths up to 4 return constants. Deeper levels build the bar in the shared buffer, and
	 * toString copies it out before the log builders reset the buffer.
	 */
	private static String getLine(int size) {
		switch (size) {
		case 0:
			return "";
		case 1:
			return "=";
		case 2:
			return "==";
		case 3:
			return "===";
		case 4:
			return "====";
		default:
			break;
		}

		sb.setLength(0);
		for (int i = 0; i < size; i++) {
			sb.append('=');
		}
		return sb.toString();
	}

	private static String getCallFunctionName() {
		// The fixed index picks a frame a set distance above this helper, so the reported name
		// depends on how many calls lie between the caller and here.
		final int stackIndex = 4;
		final Thread thread = Thread.currentThread();
		final StackTraceElement[] stackTraceArray = thread.getStackTrace();
		return stackTraceArray[stackIndex].getMethodName();
	}

	private static String getPidTid() {
		// Process and thread ids together give each thread its own stack.
		return Process.myPid() + "-" + Process.myTid();
	}
}
