/*
 * Shared bundle keys and method ids for messages to and from the remote publishing service.
 * callMethod switches on KEY_METHOD, and DEFAULT_METHOD matches no operation there.
 */
package com.bralefen.service;

/**
 * 记录远程服务传递消息的类型 key等
 */
public class PublishServiceConfig {
	public static final String KEY_METHOD = "key_method";

	public static final int DEFAULT_METHOD = 0;

	public interface METHOD_SAVE_VIDEO_KEY{
		int SAVE_VIDEO_METHOD_ID = 1;
		String DST_KEY = "dst";
		String SRC_KEY = "src";
		String WIDTH_KEY = "width";
		String HEIGHT_KEY = "height";
		String TYPE_KEY = "type";
		String NEED_CALLBACK_KEY = "needCallback";
	}
	public interface METHOD_SAVE_RERULT_KEY{
		int RESULT_METHOD_ID = 2;
		String RESULT_KEY = "result";
		String DST_KEY = "dst";
	}

}
