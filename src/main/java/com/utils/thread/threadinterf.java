package com.utils.thread;

/**
 * A job that a {@link threadpool} runs on its own thread once registered.
 */
public interface threadinterf {
	int regist();
}
