package com.bralefen.comm.im.packet;

/**
 * 一个用户的在线状态
 */
public class Presence {
	private final String id;
	private final String status;
	private final int priority;
	private final String content;
	private final int duration;
	private final int opt;

	public Presence(String id, String status, int priority, String content, int duration, int opt) {
		this.id = id;
		this.status = status;
		this.priority = priority;
		this.content = content;
		this.duration = duration;
		this.opt = opt;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public int getPriority() {
		return priority;
	}

	public String getContent() {
		return content;
	}

	public int getDuration() {
		return duration;
	}

	public int getOpt() {
		return opt;
	}
}
