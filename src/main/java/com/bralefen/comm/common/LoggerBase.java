package com.bralefen.comm.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 长连接 SDK 的文件日志：每个 tag 一个文件，写在 setLogDir 给出的目录下；未设目录时不写
 */
public class LoggerBase {
	private static volatile String logDir;
	private final String name;

	public LoggerBase(String name) {
		this.name = name;
	}

	public static void setLogDir(String dir) {
		logDir = dir;
	}

	public void append(String content) {
		append(name, content);
	}

	public synchronized void append(String tag, String content) {
		String dir = logDir;
		if (dir == null) {
			return;
		}
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(new File(folder, name + ".log"), true)) {
			writer.write(time + " " + tag + " " + content + "\n");
		} catch (IOException ignored) {
		}
	}
}
