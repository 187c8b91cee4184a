package com.bralefen.comm.groupchatresults;

/**
 * 群聊请求的结果：请求 id、状态、命令字与服务器的说明
 */
public class Result {
	private long id;
	private int status;
	private int command;
	private String msg;

	public Result(long id, int status, int command, String msg) {
		this.id = id;
		this.status = status;
		this.command = command;
		this.msg = msg;
	}

	public long getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public int getCommand() {
		return command;
	}

	public String getMsg() {
		return msg;
	}
}
