/*
 * Static configuration shared by the social SDK: WeChat, Weibo and QQ credentials and scopes,
 * request codes used with activity results, a timeout, signing, stats and push keys, and default
 * share and redirect URLs, both read from HttpConstant.wwwBaseUrl. ShareManager reads the WeChat
 * and QQ ids each time it creates an SDK client.
 */
package com.rallavel.lib.asocial.constant;

import com.bralefen.network.HttpConstant;

public class Config {

	public static final int SDK_VERSION_CODE = 765;

    public static final String PARTNER_ID = "YOUR_PARTNER_ID";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	public static final String WECHAT_SCOPE = "snsapi_userinfo";

	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	public static final String WEIBO_SCOPE =
			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_SCOPE = "all";



    public static final int WEIBO_SDK_REQUEST_CODE = 32973;
    public static final int QQ_REQUEST_CODE = 10103;
    public static final int QZONE_REQUEST_CODE = 10104;
    public static final int WEIXIN_REQUEST_CODE = 11101;
    /**
     * 36000 ms is 36 seconds.
     */
    public static final int TIMEOUT_MS = 36000;
    public static final int NONE_FLAG = 0;

	public static final String SIGNATURE_KEY = "YOUR_SIGNATURE_KEY";



    public static final String STATS_APP_KEY =  "YOUR_STATS_APP_KEY";

    public static final String PUSH_APP_KEY =  "YOUR_PUSH_APP_KEY";

	/**
	 * buildQQBundle falls back to this as the Qzone targetUrl when the share link is empty.
	 */
	public static final String DEFAULT_SHARE_URL = HttpConstant.wwwBaseUrl;

    public static final String DEFAULT_REDIRECT_URL = HttpConstant.wwwBaseUrl;
}
