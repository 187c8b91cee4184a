/*
 * Builds, once per process, the URLs of the app's HTTP endpoints. A flag read from preferences
 * picks a test or release name for each service host. Each nested interface then joins a scheme,
 * one of those host fields and a fixed path into String constants; a few URLs are fixed absolute
 * strings or use plain http. setHostMaps can later replace each host with the first entry of a
 * list taken from a test or release map, and getHostMap returns the map that matches the
 * environment. An interface's constants are built once, on the first read of any of its fields, so
 * setHostMaps must run before that first read for the new hosts to show up in that interface's
 * URLs.
 */
package com.bralefen.network;

import com.bralefen.manager.PreferenceCacheManagerLite;

import java.util.HashMap;
import java.util.List;

/**
 * Every member is static. The nested interfaces only group String constants, and the JVM
 * initializes each one on its own, separately from this class, the first time one of its fields is
 * read.
 */
public class HttpConstant {

	/**
	 * httpsProtocol and httpsBaseUrl are compile-time constants, so the compiler copies their
	 * values into every class that reads them. Unlike the host fields below, they cannot change at
	 * run time, and editing them only takes effect once the classes that read them are recompiled.
	 */
	public static final String httpsProtocol = "https://";
	public static final String httpsBaseUrl = httpsProtocol;

	/**
	 * These initializers read passportApiHost and h5Host, which are declared further down. This
	 * compiles because the initializers belong to the nested interface, not to HttpConstant's
	 * static initializer, and reading those fields first runs HttpConstant's own initialization.
	 * The two h5Host page URLs already end in the query "?notitle=true", so any further parameters
	 * must be joined with "&".
	 */
	public interface ShengJianKa {
		//获取首页匹配列表
		String matchListUrl = HttpConstant.httpsBaseUrl + HttpConstant.passportApiHost + "/audio/match/getMatchList";
		//点赞
		String likeUrl = HttpConstant.httpsBaseUrl + HttpConstant.passportApiHost + "/audio/match/like";
		//我的声音
		String myVoiceUrl = HttpConstant.httpsBaseUrl + HttpConstant.h5Host + "/myVoice?notitle=true";
		//录音历史
		String voiceRecordUrl = HttpConstant.httpsBaseUrl + HttpConstant.h5Host + "/voiceRecord?notitle=true";
	}

	/**
	 * The unqualified names resolve to the same HttpConstant fields as the qualified forms in
	 * ShengJianKa. Like every endpoint constant, this URL is fixed when the interface is first
	 * used.
	 */
	public interface PersonalChatRoom {
		// 获取聊天室信息
		String userChatRoomUrl = httpsBaseUrl + passportApiHost + "/PersonalRoom/userChatRoom";
	}

	// 测试环境的域名映射
	private static HashMap<String, List<String>> testHostMap;
	// 正式环境的域名映射
	private static HashMap<String, List<String>> releaseHostMap;

	/**
	 * testEnvironment is evaluated once, while the class is initialized. A later change to the
	 * stored preference has no effect on any host or URL until the class is loaded again. It is
	 * not a compile-time constant, so callers read it at run time instead of having it inlined as
	 * they do DEBUG. Every ternary below and both branches of setHostMaps depend on this one
	 * value.
	 */
	public static final boolean testEnvironment = PreferenceCacheManagerLite.isTestEnvironment();
	/**
	 * TEST_ENV and isTestEnv are final copies of testEnvironment, so all three always agree.
	 */
	public static final boolean TEST_ENV = testEnvironment;
	public static final boolean isTestEnv = testEnvironment;
	/** The server environment of the long-connection SDK's HTTP calls and of push: 1 test, 0 release. */
	public static final int ENV_HTTP = testEnvironment ? 1 : 0;
	/**
	 * ENV_PUSH is the same int as ENV_HTTP, so push and HTTP always report the same environment.
	 */
	public static final int ENV_PUSH = ENV_HTTP;
	/**
	 * This is a different domain from passportApiHost. In this class it feeds only
	 * domainSwitchUrl and setHostMaps.
	 */
	public static String passportHost = testEnvironment ? "passport.test.legacyapp.example" : "passport.legacyapp.example";
	// 直播
	public static String liveHost  = testEnvironment ? "live.test.liveapp.example" : "live.liveapp.example";
	// 直播接口域名, 与 liveHost 相同
	public static String HOST = liveHost;
	// H5
	public static String h5Host = testEnvironment ? "h.test.liveapp.example" : "h1.liveapp.example";
	// 用户相关接口
	public static String passportApiHost = testEnvironment ? "passport.test.liveapp.example" : "passport.liveapp.example";
	// 系统相关接口
	public static String systemHost = testEnvironment ? "system.test.liveapp.example" : "system.liveapp.example";
	// 回复消息
	public static String replyHost = testEnvironment ? "reply.test.liveapp.example" : "reply.liveapp.example";
	// 支付相关
	public static String paymentHost = testEnvironment ? "payment.test.liveapp.example" : "payment.liveapp.example";
	// 设置
	public static String settingHost = testEnvironment ? "setting.test.liveapp.example" : "setting.liveapp.example";

	// Message
	public static String messageHost = testEnvironment ? "message.test.liveapp.example" : "message.liveapp.example";

	//Activity
	public static String activityHost = testEnvironment ? "activity.test.liveapp.example" : "activity.liveapp.example";

	/**
	 * adHost follows the same pattern as the hosts above: testEnvironment picks a name once, and
	 * setHostMaps may replace it later. None of these host fields are final, which is what lets
	 * setHostMaps reassign them.
	 */
	public static String adHost = testEnvironment ? "ad.test.liveapp.example" : "ad.liveapp.example";

	/**
	 * The map lookup in setHostMaps matches the exact current String. For this host the key must
	 * be the test name exactly as written here; it cannot be derived from the ".test." pattern its
	 * neighbours use.
	 */
	public static String syncHost = testEnvironment ? "testsync.liveapp.example" : "sync.liveapp.example";

	/**
	 * playHost serves the Play and PengPeng groups and two of the Login profile-upload URLs.
	 */
	public static String playHost = testEnvironment ? "play.test.liveapp.example" : "play.liveapp.example";

	/**
	 * secureSettingHost sits under a different parent domain from settingHost. In this class it
	 * feeds only Other.appLogPutsUrl.
	 */
	public static String secureSettingHost = testEnvironment ? "setting.test.mediaapp.example" : "setting.mediaapp.example";

	/**
	 * hapiPublicUrl is the only field in this class that reads hapiHost.
	 */
	public static String hapiHost = testEnvironment ? "hapi.test.liveapp.example" : "hapi.liveapp.example";

	/**
	 * wwwHost and uploadImageHost have one name for both environments. setHostMaps resolves them
	 * through the release map only, even in a test build, so test-map entries for them are never
	 * consulted.
	 */
	public static String wwwHost = "www.liveapp.example";

	public static String uploadImageHost = "upload.image.mediaapp.example";

	/**
	 * Built once during class initialization, before setHostMaps can run, so it keeps the default
	 * hapiHost even after hapiHost is remapped. domainSwitchUrl below behaves the same way with
	 * passportHost.
	 */
	public static final String hapiPublicUrl = "https://" + hapiHost + "/l/public";

	/**
	 * wwwUrl uses plain http and is built from the initial wwwHost. setHostMaps rebuilds it at its
	 * end, and wwwBaseUrl has to be reassigned there too, because it holds a copy of the old
	 * String rather than a link to wwwUrl.
	 */
	public static String wwwUrl = "http://" + wwwHost;
	// 直播及连麦、PK、粉丝团接口所在的域名 (liveHost), 同步接口域名 (syncHost)
	public static String LIVE_HOST = liveHost;
	/**
	 * LINK_HOST, LINK_PK_HOST and GROUP_HOST start equal to liveHost. Like HOST and LIVE_HOST,
	 * each copies the String once at initialization, so reassigning liveHost alone would leave
	 * them on the old name. That is why setHostMaps sets all five again right after it remaps
	 * liveHost.
	 */
	public static String LINK_HOST = liveHost;
	public static String LINK_PK_HOST = liveHost;
	public static String GROUP_HOST = liveHost;
	/**
	 * SYNC_HOST copies syncHost in the same way and is refreshed straight after syncHost in
	 * setHostMaps.
	 */
	public static String SYNC_HOST = syncHost;
	/**
	 * DEBUG is a compile-time constant, so the compiler resolves branches guarded by it in other
	 * classes. Changing it takes effect only after those classes are recompiled.
	 */
	public static final boolean DEBUG = false;
	/**
	 * wwwBaseUrl starts as the same String as wwwUrl: the http scheme plus wwwHost.
	 */
	public static String wwwBaseUrl = wwwUrl;

	// 域名切换
	public static final String domainSwitchUrl = "https://" + passportHost + "/domain/switching";

	// 按当前环境用映射表中的域名替换默认域名; wwwHost 与 uploadImageHost 总是使用正式环境的映射
	public static void setHostMaps(HashMap<String, List<String>> testHosts, HashMap<String, List<String>> releaseHosts) {
		// The maps are stored as passed in, so getHostMap returns these same objects. A caller's
		// later edits to them show up there, but they do not change any host already resolved
		// below; that needs another call to setHostMaps.
		testHostMap = testHosts;
		// Both fields must be assigned before any host is resolved, because resolveTestHost and
		// resolveReleaseHost read these static fields, not the parameters. Swapping the order
		// would resolve against the previous maps, or against none on the first call.
		releaseHostMap = releaseHosts;
		// Each host is looked up by its current value. A second call therefore looks up names that
		// are already remapped: with the same maps, a host moves again only if its mapped name is
		// itself a key.
		passportHost = testEnvironment ? resolveTestHost(passportHost) : resolveReleaseHost(passportHost);
		// Example: in a release build where releaseHosts maps the current liveHost to the list [A,
		// B], liveHost becomes A and B is ignored. If the key is missing, or its list is null or
		// empty, liveHost keeps its value.
		liveHost = testEnvironment ? resolveTestHost(liveHost) : resolveReleaseHost(liveHost);
		// These five aliases must be reassigned after the liveHost line, since each holds a String
		// value; copying before the remap would keep the old name.
		HOST = liveHost;
		LIVE_HOST = liveHost;
		LINK_HOST = liveHost;
		LINK_PK_HOST = liveHost;
		GROUP_HOST = liveHost;
		// h5Host feeds the HTML page URLs in ShengJianKa, p2p, H5_URL, Guard, Bar and Proom, but
		// only those interfaces first read after this call pick up the new name.
		h5Host = testEnvironment ? resolveTestHost(h5Host) : resolveReleaseHost(h5Host);
		passportApiHost = testEnvironment ? resolveTestHost(passportApiHost) : resolveReleaseHost(passportApiHost);
		systemHost = testEnvironment ? resolveTestHost(systemHost) : resolveReleaseHost(systemHost);
		replyHost = testEnvironment ? resolveTestHost(replyHost) : resolveReleaseHost(replyHost);
		paymentHost = testEnvironment ? resolveTestHost(paymentHost) : resolveReleaseHost(paymentHost);
		settingHost = testEnvironment ? resolveTestHost(settingHost) : resolveReleaseHost(settingHost);
		messageHost = testEnvironment ? resolveTestHost(messageHost) : resolveReleaseHost(messageHost);
		activityHost = testEnvironment ? resolveTestHost(activityHost) : resolveReleaseHost(activityHost);
		adHost = testEnvironment ? resolveTestHost(adHost) : resolveReleaseHost(adHost);
		syncHost = testEnvironment ? resolveTestHost(syncHost) : resolveReleaseHost(syncHost);
		// SYNC_HOST has to follow the syncHost remap for the same reason as the liveHost aliases.
		SYNC_HOST = syncHost;
		playHost = testEnvironment ? resolveTestHost(playHost) : resolveReleaseHost(playHost);
		secureSettingHost = testEnvironment ? resolveTestHost(secureSettingHost) : resolveReleaseHost(secureSettingHost);
		// hapiHost is remapped here, but only code that reads it after this call sees the new
		// value.
		hapiHost = testEnvironment ? resolveTestHost(hapiHost) : resolveReleaseHost(hapiHost);
		// These two go through the release map whatever testEnvironment is. In a test build they
		// are remapped only if the release map has them as keys.
		wwwHost = resolveReleaseHost(wwwHost);
		uploadImageHost = resolveReleaseHost(uploadImageHost);
		// wwwUrl was joined from the initial wwwHost during class initialization, so it would keep
		// that name unless rebuilt here. wwwBaseUrl is then copied again for the same reason.
		wwwUrl = "http://" + wwwHost;
		// Nothing here touches the nested interfaces. An interface already initialized keeps URLs
		// built from the old hosts, while one first read after this call builds its URLs from the
		// new ones.
		wwwBaseUrl = wwwUrl;
	}

	/**
	 * Returns the map for the current environment from the last setHostMaps call. It returns null
	 * if setHostMaps has not run, or if it was given null for that environment; the other
	 * environment's map is never returned.
	 */
	public static HashMap<String, List<String>> getHostMap() {
		return testEnvironment ? testHostMap : releaseHostMap;
	}

	// 返回测试环境映射中该域名对应的第一个域名, 没有则原样返回
	private static String resolveTestHost(String host) {
		// The map is read from the static field on each call, so it reflects whatever setHostMaps
		// stored last.
		HashMap<String, List<String>> map = HttpConstant.testHostMap;
		// A null or empty map returns the host unchanged. So calling setHostMaps with null maps
		// leaves every host as it is, while getHostMap then returns null.
		if (map != null && map.size() > 0) {
			// The lookup uses exact, case-sensitive String equality against the host's current
			// value.
			List<String> list = map.get(host);
			if (list != null && list.size() > 0) {
				// Only the first element of the list is used; any later elements are ignored here.
				host = list.get(0);
			}
		}
		return host;
	}

	// 返回正式环境映射中该域名对应的第一个域名, 没有则原样返回
	private static String resolveReleaseHost(String host) {
		// Same steps as resolveTestHost, but against releaseHostMap. It is also the resolver for
		// wwwHost and uploadImageHost in both environments.
		HashMap<String, List<String>> map = HttpConstant.releaseHostMap;
		if (map != null && map.size() > 0) {
			List<String> list = map.get(host);
			// A null or empty list counts as a miss, exactly as a missing key does, and the host
			// is returned as passed in.
			if (list != null && list.size() > 0) {
				host = list.get(0);
			}
		}
		return host;
	}

	/**
	 * All eight URLs are on paymentHost under "/WorldRedpacket". newRedPacketUrl is deprecated;
	 * SEND_PACKET points at "/send" on the same path, which is a separate endpoint from "/new".
	 */
	public interface WorldRedPackage {
		String PACKET_LIST = httpsBaseUrl + paymentHost + "/WorldRedpacket/list";
		String PACKET_INFO = httpsBaseUrl + paymentHost + "/WorldRedpacket/info";
		String PACKET_BY_ID = httpsBaseUrl + paymentHost + "/WorldRedpacket/getById";
		String GRAB = httpsBaseUrl + paymentHost + "/WorldRedpacket/grab";
		String DETAIL = httpsBaseUrl + paymentHost + "/WorldRedpacket/detail";
		String LIMITING = httpsBaseUrl + paymentHost + "/WorldRedpacket/limiting";
		String SEND_PACKET = httpsBaseUrl + paymentHost + "/WorldRedpacket/send";
		//发送红包
		@Deprecated
		String newRedPacketUrl = httpsBaseUrl + paymentHost + "/WorldRedpacket/new";
	}

	/**
	 * Account-binding endpoints on passportApiHost under "/account". Only accountListUrl is marked
	 * deprecated; the delete and setNotice URLs are not.
	 */
	public interface Account {
		@Deprecated
		String accountListUrl = httpsBaseUrl + passportApiHost + "/account/list";
		//解除绑定账号
		String accountDeleteUrl = httpsBaseUrl + passportApiHost + "/account/delete";
		//绑定账号关注动态推送开关
		String accountSetNoticeUrl = httpsBaseUrl + passportApiHost + "/account/setNotice";
	}

	/**
	 * Every URL in this group is on passportApiHost under "/task".
	 */
	public interface TASK {
		//阳光任务
		String LIST_SUN_TASKS = httpsBaseUrl + passportApiHost + "/task/listSunTasks";
		/**
		 * RECEIVE_SUN pairs with LIST_SUN_TASKS under the same "/task" root.
		 */
		String RECEIVE_SUN = httpsBaseUrl + passportApiHost + "/task/receiveSun";
		//观看任务
		@Deprecated
		String watchUrl = httpsBaseUrl + passportApiHost + "/task/watch";
		// 观看任务上报: 主任务 (TaskId.TASK_ID_PRIMARY) 与其余任务
		String DEFAULT_URL = watchUrl;
		/**
		 * DEFAULT_URL is the same String as the deprecated watchUrl, so code that reads
		 * DEFAULT_URL reaches the same endpoint without a deprecation warning. PRIMARY_URL uses
		 * its own "/task/watchPrimary" path.
		 */
		String PRIMARY_URL = httpsBaseUrl + passportApiHost + "/task/watchPrimary";
		//主播任务列表
		String AUTHOR_TASK_LIST = httpsBaseUrl + passportApiHost + "/task/authorTaskList";
	}
	
	/**
	 * Both URLs are on activityHost. firstChargeUrl is deprecated, and firstChargeV2Url uses the
	 * "/firstChargeV2/url" path.
	 */
	public interface FirstCharge {
		//首冲礼券
		@Deprecated
		String firstChargeUrl = httpsBaseUrl + activityHost + "/firstCharge";
		//首冲礼券
		String firstChargeV2Url = httpsBaseUrl + activityHost + "/firstChargeV2/url";
	}
	
	/**
	 * Both ranking URLs use paymentHost, not liveHost. disGiftSendUrl is deprecated.
	 */
	public interface RANK {
		//排行榜统计
		@Deprecated
		String disGiftSendUrl = httpsBaseUrl + paymentHost + "/rank/disGiftSend";
		//用户收礼排行
		String GIFT_RANK = httpsBaseUrl + paymentHost + "/rank/giftRank";
	}
	
	/**
	 * This group mixes hosts: SHARE_VIDEO_TO_ROOM uses liveHost, while the statistics, QR-code and
	 * image URLs use systemHost. A remap of one host therefore moves only part of the group.
	 */
	public interface SHARE {
		String SHARE_VIDEO_TO_ROOM = httpsBaseUrl + liveHost + "/share/videoToRoom";
		//分享统计
		String statisticsShareUrl = httpsBaseUrl + systemHost + "/statistics/share";
		//二维码生成
		String qrcodeGenerateUrl = httpsBaseUrl + systemHost + "/qrcode/generate";
		//分享图片
		String SHARE_IMAGE = httpsBaseUrl + systemHost + "/share/image";
	}

	/**
	 * Every URL here is on paymentHost, so a paymentHost remap moves the whole group at once. Path
	 * case is sent exactly as written, for example "/Gift/getList" next to "/gift/freeAttain" and
	 * "/Item/..." next to "/pocket/...". giftRecordUrl also sits under "/PublicRoom" on this host.
	 */
	public interface WALLET {
		//发红包
		String SEND_RED_PACKET = httpsBaseUrl + paymentHost + "/redpacket/send";
		//是否已抢过该红包
		String REDPACKET_IS_DRAW = httpsBaseUrl + paymentHost + "/redpacket/isDraw";
		//获取可领取免费礼物
		String freeAttainUrl = httpsBaseUrl + paymentHost + "/gift/freeAttain";
		//获取免费礼物信息
		String freeInfoUrl = httpsBaseUrl + paymentHost + "/gift/freeInfo";
		//钱包菜单
		String menusUrl = httpsBaseUrl + paymentHost + "/wallet/menus";
		//房间前三 ROOM_TOP_THREE
		String roomTopThreeUrl = httpsBaseUrl + paymentHost + "/rank/room-top-three";
		//礼物信息
		String giftListUrl = httpsBaseUrl + paymentHost + "/Gift/getList";
		// 房间礼物面板信息：余额和面板挂件
		String giftPanelInfoUrl = httpsBaseUrl + paymentHost + "/Gift/panelInfo";
		//版本
		String giftVersionUrl = httpsBaseUrl + paymentHost + "/Gift/getVersion";
		//私信红包规则
		String RED_PACKET_RULE = httpsBaseUrl + paymentHost + "/redpacket/rule";
		//私信红包: 拆开, 详情
		String OPEN_RED_PACKET = httpsBaseUrl + paymentHost + "/redpacket/open";
		/**
		 * OPEN_RED_PACKET and RED_PACKET_DETAIL share the "/redpacket" root with SEND_RED_PACKET
		 * and REDPACKET_IS_DRAW. That root is separate from the "/WorldRedpacket" paths in
		 * WorldRedPackage and the "/ShareRedpacket" paths below.
		 */
		String RED_PACKET_DETAIL = httpsBaseUrl + paymentHost + "/redpacket/detail";
		//礼物口袋
		String pocketMyPocketUrl = httpsBaseUrl + paymentHost + "/pocket/getMyPocket";
		//充值列表
		String chargePackListUrl = httpsBaseUrl + paymentHost + "/chargepack/list";
		//充值
		String chargeUrl = httpsBaseUrl + paymentHost + "/charge/charge";
		//充值
		String chargePackUrl = httpsBaseUrl + paymentHost + "/charge/chargePack";
		//道具列表
		String itemListUrl = httpsBaseUrl + paymentHost + "/Item/getList";
		//道具使用
		String itemUseUrl = httpsBaseUrl + paymentHost + "/Item/use";
		//对所有人使用道具
		String itemUseToAllUrl = httpsBaseUrl + paymentHost + "/Item/useToAll";
		//多人
		String itemMultiUseUrl = httpsBaseUrl + paymentHost + "/Item/multiUse";
		//打开筹码礼物
		String CHIP_GIFT_OPEN = httpsBaseUrl + paymentHost + "/ChipGift/open";
		//信息
		String itemDescUrl = httpsBaseUrl + paymentHost + "/Item/getDesc";
		//上墙信息
		@Deprecated
		String flyscreenListUrl = httpsBaseUrl + paymentHost + "/Flyscreen/getFlyscreenList";
		//充值中心 创建订单
		String chargeCreateOrderUrl = httpsBaseUrl + paymentHost + "/ChargeCenter/createOrder";
		//充值中心 确认订单
		String chargeConfirmUrl = httpsBaseUrl + paymentHost + "/ChargeCenter/confirm";
		//虚拟币充值
		String chargeAppUrl = httpsBaseUrl + paymentHost + "/VirtualMoneyCenter/chargeApp";
		//虚拟币余额
		String VIRTUAL_MONEY = httpsBaseUrl + paymentHost + "/VirtualMoneyCenter/getVirtualMoney";
		//获取称号礼物信息
		String titleInfoUrl = httpsBaseUrl + paymentHost + "/TitleGift/getTitleInfo";
		//礼物冠名请求
		String giftNamingUrl = httpsBaseUrl + paymentHost + "/Gift/giftNaming";
		//获取礼物记录
		String giftRecordUrl = httpsBaseUrl + paymentHost + "/PublicRoom/giftRecord";
		//送礼 (直播间, 代金券, 付费房, PK, 阳光, 作品)
		String SEND_GIFT = httpsBaseUrl + paymentHost + "/Gift/send";
		/**
		 * The gift-sending URLs differ only in the last segment under "/Gift". The caller picks
		 * among SEND_GIFT and the voucher, payment, PK, sun and feed variants; nothing here
		 * chooses between them.
		 */
		String VOUCHER_SEND_GIFT = httpsBaseUrl + paymentHost + "/Gift/voucherSend";
		String PAYMENT_SEND_GIFT = httpsBaseUrl + paymentHost + "/Gift/paymentSend";
		String PK_SEND_GIFT = httpsBaseUrl + paymentHost + "/Gift/pkSend";
		String SUN_SEND_GIFT = httpsBaseUrl + paymentHost + "/Gift/sunSend";
		String FEED_SEND_GIFT = httpsBaseUrl + paymentHost + "/Gift/feedSend";
		//分享红包: 拆开, 领取记录
		String OPEN_SHARE_RED_PACKET = httpsBaseUrl + paymentHost + "/ShareRedpacket/open";
		/**
		 * SHARE_RED_PACKET_RECORDS and OPEN_SHARE_RED_PACKET sit under "/ShareRedpacket", apart
		 * from the "/redpacket" entries above.
		 */
		String SHARE_RED_PACKET_RECORDS = httpsBaseUrl + paymentHost + "/ShareRedpacket/records";
		//钱包账户
		String ACCOUNT_INFO = httpsBaseUrl + paymentHost + "/wallet/accountInfo";
		//buff 赠送人列表 (BuffSenderDialogWrapper)
		String J = httpsBaseUrl + paymentHost + "/Buff/senderList";
		//补偿领取 (HuajiaodouCompensationDialog)
		String E = httpsBaseUrl + paymentHost + "/wallet/compensation";
	}
	
	/**
	 * This group mixes liveHost (the feed, live, privacy, video and image paths) with messageHost
	 * (the chat, message, kefu, oss and room paths). A liveHost remap therefore leaves this
	 * group's chat and message URLs untouched.
	 */
	public interface FEED {
		//开始直播
		String LIVE_START = httpsBaseUrl + liveHost + "/live/start";
		//直播的精彩瞬间
		String MOMENTS = httpsBaseUrl + liveHost + "/feed/getMoments";
		//开播认证提示
		String VERIFY_NOTICE = httpsBaseUrl + liveHost + "/live/verifyNotice";
		//观看记录
		String ADD_WATCH = httpsBaseUrl + liveHost + "/feed/addWatch";
		//直播结束页的相关直播
		String RELATED_FEED = httpsBaseUrl + liveHost + "/feed/getRelatedFeed";
		//私密直播预览
		String PRIVACY_PREVIEW = httpsBaseUrl + liveHost + "/privacy/preview";
		//关联直播
		String RELATE_FEED = httpsBaseUrl + liveHost + "/feed/relate";
		//最新消息按钮
		String toptipsUrl = httpsBaseUrl + messageHost + "/message/toptips";
		//默认消息
		String defaultMsgUrl = httpsBaseUrl + messageHost + "/chat/defaultMsg";
		//热词
		String hotWordsUrl = httpsBaseUrl + messageHost + "/chat/getHotWords";
		//游客发消息
		String noRegUserSendUrl = httpsBaseUrl + messageHost + "/chat/noRegUserSend";
		//关注直播列表
		@Deprecated
		String getLivesUrl = httpsBaseUrl + liveHost + "/feed/getLives";
		//关注直播列表
		String getLivesNewsHomeUrl = httpsBaseUrl + liveHost + "/feed/getLives/newsHome";
		//feed信息
		String feedInfoUrl = httpsBaseUrl + liveHost + "/feed/getFeedInfo";
		//用户feed列表
		String userFeedsUrl = httpsBaseUrl + liveHost + "/feed/getUserFeeds";
		//发送聊天消息
		String chatSendUrl = httpsBaseUrl + messageHost + "/chat/send";
		//发送 聊天消息to h5
		String chatSendH5Url = httpsBaseUrl + messageHost + "/chat/sendH5";

		// 建议 / 反馈
		String suggestUrl = httpsBaseUrl + messageHost + "/live/suggest";
		//发给个人的消息
		String messageSendUrl = httpsBaseUrl + messageHost + "/message/send";
		//客服发送消息
		String kefuSendUrl = httpsBaseUrl + messageHost + "/kefu/send";
		// OSS 上传签名
		String ossUploadSignUrl = httpsBaseUrl + messageHost +	"/oss/uploadSign";
		// 消息撤回
		String messageRecallUrl = httpsBaseUrl + messageHost + "/message/recall";
		// 进入直播间
		String cliJoinUrl = httpsBaseUrl + messageHost + "/room/cliJoin";
		// 获取 最新 消息
		String chatRecentMsgUrl = httpsBaseUrl + messageHost + "/chat/recentMsg";
		//新用户相关
		String sendRouteUrl = httpsBaseUrl + messageHost + "/newUserPrivateMessage/sendRoute";
		//feed列表
		String GET_FEEDS = httpsBaseUrl + liveHost + "/feed/getFeeds";
		/**
		 * FEED_LIST_URL ("/feed/getFeedList") and GET_FEEDS ("/feed/getFeeds") are two separate
		 * paths on the same host.
		 */
		String FEED_LIST_URL = httpsBaseUrl + liveHost + "/feed/getFeedList";
		//删除feed
		String DELETE = httpsBaseUrl + liveHost + "/feed/delete";
		//关注的feed
		String FOCUS_FEEDS = httpsBaseUrl + liveHost + "/feed/getFocusFeeds";
		//广场
		String EXPLORE_FEEDS = httpsBaseUrl + liveHost + "/feed/getExploreFeeds";
		/**
		 * EXPLORE_FOCUS and EXPLORE_HOT_NEW_FEEDS sit beside EXPLORE_FEEDS under "/feed" on
		 * liveHost.
		 */
		String EXPLORE_FOCUS = httpsBaseUrl + liveHost + "/feed/getExploreFocus";
		String EXPLORE_HOT_NEW_FEEDS = httpsBaseUrl + liveHost + "/feed/getHotNewFeeds";
		//分类feed
		String CATEGORY_FEEDS = httpsBaseUrl + liveHost + "/feed/getCategoryFeeds";
		/**
		 * VIDEO_INFO, IMAGE_INFO and RELATED_VIDEOS use the "/video" and "/image" roots although
		 * they sit in this group. Video publishing and uploading are in TOPIC and VIDEO instead.
		 */
		String VIDEO_INFO = httpsBaseUrl + liveHost + "/video/getVideoInfo";
		String IMAGE_INFO = httpsBaseUrl + liveHost + "/image/getImageInfo";
		String RELATED_VIDEOS = httpsBaseUrl + liveHost + "/video/getRelatedVideos";
	}

	/**
	 * The only group built on replyHost; no other interface in this class reads that host.
	 */
	public interface REPLY {
		//发评论
		String ADD = httpsBaseUrl + replyHost + "/reply/add";
		//评论列表
		String LIST = httpsBaseUrl + replyHost + "/reply/list";
		//评论详情（二级评论）
		String COMMENT_DETAIL = httpsBaseUrl + replyHost + "/reply/detail";
		//删除评论
		String DELETE_COMMENT = httpsBaseUrl + replyHost + "/reply/delete";
		//评论点赞
		String FAVORITE_COMMENT = httpsBaseUrl + replyHost + "/reply/favorite";
		//取消点赞
		String UNFAVORITE_COMMENT = httpsBaseUrl + replyHost + "/reply/unfavorite";
	}

	/**
	 * All three groups of home URLs use liveHost. CARD_URL ("/card/getCard") and CARDS
	 * ("/card/getCards") are separate paths.
	 */
	public interface HOME {
		//AC判断
		String appACStatusUrl = httpsBaseUrl + liveHost + "/appAC/status";
		//卡片
		String CARDS = httpsBaseUrl + liveHost + "/card/getCards";
		String CARD_URL = httpsBaseUrl + liveHost + "/card/getCard";
		//banner
		String BANNER = httpsBaseUrl + liveHost + "/card/getBanner";
	}
	
	/**
	 * Most URLs here use liveHost, but the deprecated defaultTagUrl uses settingHost. imageAddUrl
	 * and the "/video" publish, cover and content URLs sit in this group despite their paths.
	 */
	public interface TOPIC {
		//上传话题图片
		String imageAddUrl = httpsBaseUrl + liveHost + "/image/add";
		//默认的话题
		@Deprecated
		String defaultTagUrl = httpsBaseUrl + settingHost + "/Tag/default";
		//话题分类信息
		@Deprecated
		String categoryInfosUrl = httpsBaseUrl + liveHost + "/tag/categoryInfos";
		//话题视频feed
		String VIDEO_FEEDS = httpsBaseUrl + liveHost + "/tag/getVideoFeeds";
		//话题标签
		String TAG_LIST = httpsBaseUrl + liveHost + "/tag/getTagList";
		//开播频道
		String LIVE_CHANNELS = httpsBaseUrl + liveHost + "/tag/getLiveChannels";
		//开播话题
		String LIVE_TOPICS = httpsBaseUrl + liveHost + "/tag/getLiveTopics";
		//发布视频
		String PUBLISH_VIDEO = httpsBaseUrl + liveHost + "/video/publish";
		//修改视频封面
		String MODIFY_COVER = httpsBaseUrl + liveHost + "/video/modifyCover";
		//修改视频描述
		String UPDATE_CONTENT = httpsBaseUrl + liveHost + "/video/updateContent";
	}
	
	/**
	 * Most URLs use passportApiHost, while audiencesUrl and its alias use messageHost. Path case
	 * is sent as written, so "/nobleman/nobleman" and "/Nobleman/Nobleman" appear side by side.
	 */
	public interface USER {
		// 模拟器白名单
		String SIMULATOR_LIST_URL = httpsBaseUrl + passportApiHost + "/user/simulatorWhiteList";
		String REAL_NAME_SETTING = httpsBaseUrl + passportApiHost + "/user/realNameSetting";
		//未成年人 模式弹窗回调
		String teenModeCallbackUrl = httpsBaseUrl + passportApiHost + "/teenager/teenModeDialogCallback";
		//可用时间
		String avlTimeUrl= httpsBaseUrl + passportApiHost + "/teenager/getAVLTime";
		//开启未成年人保护模式
		String turnOnTeenModeUrl= httpsBaseUrl + passportApiHost + "/teenager/turnOnTeenMode";
		//关闭未成年人保护模式
		String turnOffTeenModeUrl= httpsBaseUrl + passportApiHost + "/teenager/turnOffTeenMode";
		// 用户搜索v2
		String searchV2UserUrl = httpsBaseUrl + passportApiHost + "/user/searchv2";
		// 是否已关注
		String isFollowedUrl = httpsBaseUrl + passportApiHost + "/follow/isFollowed";
		// 直播间 观看用户列表
		String audiencesUrl = httpsBaseUrl + messageHost + "/room/getAudiences";
		/**
		 * audiencesAliasUrl is the same String as audiencesUrl, so both names reach one endpoint.
		 */
		String audiencesAliasUrl = audiencesUrl;
		// 礼物面板 经验与等级
		String giftPanelUrl = httpsBaseUrl + passportApiHost + "/expAndLevel/giftPanel";
		// 用户等级图标
		String levelIconTplUrl = httpsBaseUrl + passportApiHost + "/expAndLevel/levelIconTpl";
		/**
		 * appResourceUrl and simulatorListUrl sit under "/app" on passportApiHost, while
		 * SIMULATOR_LIST_URL uses "/user/simulatorWhiteList" on the same host.
		 */
		String appResourceUrl = httpsBaseUrl + passportApiHost + "/app/resource";
		//用户分享直播
		String userShareLiveUrl = httpsBaseUrl + passportApiHost + "/task/userShareLive";
		//模拟器列表
		String simulatorListUrl = httpsBaseUrl + passportApiHost + "/app/simulatorList";
		// 神秘人列表
		String mysteryListUrl = httpsBaseUrl + passportApiHost + "/nobleman/nobleman/mysteryList";
		// 贵族弹窗信息
		String noblePopUrl = httpsBaseUrl + passportApiHost + "/nobleman/nobleman/noblepop";
		// 贵族设置按钮
		String nobleSetButtonUrl = httpsBaseUrl + passportApiHost + "/Nobleman/Nobleman/nobleSetButton";
		// 更新贵族状态
		String nobleUpdateStatusUrl = httpsBaseUrl + passportApiHost + "/Nobleman/Nobleman/nobleUpdateStatus";

		// 常用设备
		String GET_COMMON_DEVICES = httpsBaseUrl + passportApiHost + "/user/getCommonDevices";
		String DELETE_COMMON_DEVICES = httpsBaseUrl + passportApiHost + "/user/deleteCommonDevices";
		// 冻结、解冻账号
		String FREEZE_ACCOUNT = httpsBaseUrl + passportApiHost + "/user/freezeAccount";
		String UNFREEZE_ACCOUNT = httpsBaseUrl + passportApiHost + "/user/unfreezeAccount";
		// 主播成就
		String ACHIEVEMENT = httpsBaseUrl + passportApiHost + "/user/achievement";
		// 多个用户信息
		String USERS_INFO = httpsBaseUrl + passportApiHost + "/user/getUsersInfo";
	}

	public interface Other {
		//APP升级
		String upgradeUrl = httpsBaseUrl + systemHost + "/system/upgrade";
		//APP升级
		String upgradeCheckUrl = httpsBaseUrl + liveHost + "/upgrade/check";
		//图片上传
		String imageUploadUrl = "http://" + uploadImageHost + "/image/upload";
		//分享
		String shareLinkUrl = httpsBaseUrl + settingHost + "/share";
		
		/**
		 * appLogPutsUrl is the only URL built on secureSettingHost.
		 */
		String appLogPutsUrl = httpsBaseUrl + secureSettingHost + "/appLog/puts";
		
		/**
		 * callClientUploadLogUrl is on messageHost under the "/tmp" root.
		 */
		String callClientUploadLogUrl = httpsBaseUrl + messageHost + "/tmp/callClientUploadLog";

		/**
		 * adActiveUrl is the only URL built on adHost; adStartAppUrl below goes to passportApiHost
		 * instead.
		 */
		String adActiveUrl = httpsBaseUrl + adHost + "/ad/active";
		// 激活上报统计
		String adStartAppUrl = httpsBaseUrl + passportApiHost + "/user/adStartApp";
		// 观众列表

		@Deprecated
		String audienceListUrl = httpsBaseUrl + messageHost + "/roomAdmin/getAudienceList";
		// 贵族在线列表
		String NOBLE_LIST = httpsBaseUrl + messageHost + "/roomAdmin/getNobleList";

		// 频道收信箱转私信
		String channelBoxUrl = httpsBaseUrl + messageHost + "/ad/channelBoxToPrivateMsg";

		// 获取 私信 列表
		String privateLettersUrl = httpsBaseUrl + messageHost + "/room/privateLetters";

		// 用户设置
		String configMultiUrl = httpsBaseUrl + settingHost + "/config/multi";
		//模块配置
		String MODULE_CONFIG = httpsBaseUrl + settingHost + "/config/module";
		/**
		 * BIND_SETTINGS sits with configMultiUrl and MODULE_CONFIG under "/config" on settingHost.
		 */
		String BIND_SETTINGS = httpsBaseUrl + settingHost + "/config/bindSettings";
		//个性化兴趣标签
		String SET_INTEREST = httpsBaseUrl + settingHost + "/config/setInterest";
		//直播截图上报 (PopupCapture)
		String LIVE_CAPTURE_REPORT = httpsBaseUrl + liveHost + "/live/captureReport";
		//上报推送通道的 pushid
		String REGISTER_PUSH_CHANNEL = httpsBaseUrl + messageHost + "/push/registerChannel";
	}
	
	/**
	 * Besides login, this group holds account, follow, block, report, favorite and room-management
	 * URLs. Most are on passportApiHost, but the silence, warn, praise, kick and clean-message
	 * URLs use messageHost. The feed report, repost and favorite URLs use liveHost, saveImages and
	 * saveMedias use playHost, and H5_PURCHASE uses paymentHost.
	 */
	public interface Login {
		/**
		 * EXCHANGE_TOKEN is on passportApiHost under "/user", like the login and register URLs
		 * below.
		 */
		String EXCHANGE_TOKEN = httpsBaseUrl + passportApiHost + "/user/exchangeToken";
		/**
		 * H5_PURCHASE is the only paymentHost URL in this group.
		 */
		String H5_PURCHASE = httpsBaseUrl + paymentHost + "/h5/purchase";
		//找回账号
		String recoverUrl = httpsBaseUrl + passportApiHost + "/userDestroy/recover";
		//是否可以找回账号
		String canRecoverUrl = httpsBaseUrl + passportApiHost + "/userDestroy/canRecover";

		//实名认证
		String certifyIdUrl = httpsBaseUrl + passportApiHost + "/realNameAuth/getCertifyId";
		/**
		 * authResultQueryUrl pairs with certifyIdUrl under "/realNameAuth".
		 */
		String authResultQueryUrl = httpsBaseUrl + passportApiHost + "/realNameAuth/authResultQuery";

		//系统权限管理
		String systemPermissionUrl = httpsBaseUrl + passportApiHost + "/user/systemPermissionManage";
		//获取随机昵称
		String randomNickNameUrl = httpsBaseUrl + passportApiHost + "/user/getRandomNickName";
		//快速登录
		String fastLoginUrl = httpsBaseUrl + passportApiHost + "/user/fastLogin";
		//获取验证码
		String getCodeUrl = httpsBaseUrl + passportApiHost + "/user/getCode";
		//激活
		String activeUrl = httpsBaseUrl + passportApiHost + "/user/active";
		//获取用户个人信息
		String getUserInfoUrl = httpsBaseUrl + passportApiHost + "/user/getUserInfo";
		//获取我自己的信息
		String meUrl = httpsBaseUrl + passportApiHost + "/user/me";
		//认证信息（实名、身份证、手机号）
		String VERIFIED_INFO = httpsBaseUrl + passportApiHost + "/user/getVerifiedInfo";
		/**
		 * MODIFY_VERIFIED_INFO pairs with VERIFIED_INFO under "/user" on passportApiHost.
		 */
		String MODIFY_VERIFIED_INFO = httpsBaseUrl + passportApiHost + "/user/modifyVerifiedInfo";
		String CHECK_NICKNAME = httpsBaseUrl + passportApiHost + "/user/checkNickname";
		String FOLLOWING_HIDE_SETTING = httpsBaseUrl + passportApiHost + "/user/followingHideSetting";
		//加密用户token
		String encryptTokenUrl = httpsBaseUrl + passportApiHost + "/user/encryptToken";
		//获取支付地址
		String paymentUrl = httpsBaseUrl + passportApiHost + "/api/payment";
		//上传资料 到服务端
		String profileSyncUrl = httpsBaseUrl + passportApiHost + "/profile/sync";
		//上传 profile  图片资源
		String saveImagesUrl = httpsBaseUrl + playHost + "/user/saveImages";
		//上传 profile  视频资源
		String saveMediasUrl = httpsBaseUrl + playHost + "/user/saveMedias";
		//添加关注
		String followAddUrl = httpsBaseUrl + passportApiHost + "/follow/add";
		//取消关注用户
		String followCancelUrl = httpsBaseUrl + passportApiHost + "/follow/cancel";

		/**
		 * profileSyncAltUrl is built from exactly the same parts as profileSyncUrl, so the two
		 * Strings are equal.
		 */
		String profileSyncAltUrl = httpsBaseUrl + passportApiHost + "/profile/sync";
		// 获取自己关注过的人列表
		String followingsUrl = httpsBaseUrl + passportApiHost + "/follow/getFollowings";
		// 获取用户关注过的人列表
		String userFollowingsUrl = httpsBaseUrl + passportApiHost + "/follow/getUserFollowings";
		// 获取关注自己的人列表
		String followersUrl = httpsBaseUrl + passportApiHost + "/follow/getFollowers";
		//获取用户fansList
		String userFollowersUrl = httpsBaseUrl + passportApiHost + "/follow/getUserFollowers";

		//房间或者用户举报
		String reportAddUrl = httpsBaseUrl + passportApiHost + "/report/add";
		//profile 用户资料卡片
		String profileCardUrl = httpsBaseUrl + passportApiHost + "/user/profileCard";
		//举报feed
		String feedReportUrl = httpsBaseUrl + liveHost + "/feed/report";
		//转发
		String repostAddUrl = httpsBaseUrl + liveHost + "/repost/add";
		//添加收藏
		String favoriteAddUrl = httpsBaseUrl + liveHost + "/favorite/add";
		//删除收藏
		String favoriteDeleteUrl = httpsBaseUrl + liveHost + "/favorite/delete";
		//应用启动
		String appLaunchUrl = httpsBaseUrl + passportApiHost + "/app/launch";
		//注册
		String registerUrl = httpsBaseUrl + passportApiHost + "/user/register";
		//登录
		String loginUrl = httpsBaseUrl + passportApiHost + "/user/login";
		//获取图形验证码
		String captchaUrl = httpsBaseUrl + passportApiHost + "/user/getCaptcha";
		//忘记密码
		String resetPasswordUrl = httpsBaseUrl + passportApiHost + "/user/resetPassword";
		//设置密码
		String setPasswordUrl = httpsBaseUrl + passportApiHost + "/user/setPassword";
		//修改密码
		String modPasswordUrl = httpsBaseUrl + passportApiHost + "/user/modPassword";
		//绑定
		String bindUrl = httpsBaseUrl + passportApiHost + "/user/bind";
		//解绑
		String unbindUrl = httpsBaseUrl + passportApiHost + "/user/unbind";
		//关联账号
		String RELATE = httpsBaseUrl + passportApiHost + "/user/relate";
		/**
		 * BIND_RELATE and BIND_ORIGIN_RELATE sit beside RELATE under "/user" on passportApiHost.
		 */
		String BIND_RELATE = httpsBaseUrl + passportApiHost + "/user/bindRelate";
		String BIND_ORIGIN_RELATE = httpsBaseUrl + passportApiHost + "/user/bindOriginRelate";
		//绑定列表
		String bindsUrl = httpsBaseUrl + passportApiHost + "/user/getBinds";
		//切换手机
		String changeMobileUrl = httpsBaseUrl + passportApiHost + "/user/changeMobile";
		//拉黑
		String blockedAddUrl = httpsBaseUrl + passportApiHost + "/blocked/add";
		//取消拉黑
		String blockedCancelUrl = httpsBaseUrl + passportApiHost + "/blocked/cancel";
		// 黑名单列表
		String blockedListUrl = httpsBaseUrl + passportApiHost + "/blocked/getBlocked";
		//黑名单 id集合
		String blockedBidsUrl = httpsBaseUrl + passportApiHost + "/blocked/getBids";
		//禁言
		String silenceUrl = httpsBaseUrl + messageHost + "/manage/silence";
		//消息红点
		String messageDotUrl = httpsBaseUrl + messageHost + "/push/messageDot";
		//警告处理
		String warnUrl = httpsBaseUrl + messageHost + "/manage/warn";
		//点赞处理
		String praiseUrl = httpsBaseUrl + messageHost + "/manage/praise";
		//取消禁言
		String cancelSilenceUrl = httpsBaseUrl + messageHost + "/manage/cancelSilence";
		//踢人
		String kickUrl = httpsBaseUrl + messageHost + "/manage/kick";
		//清屏 清除聊天对话
		String cleanMessageUrl = httpsBaseUrl + messageHost + "/manage/cleanMessage";
		//关注主播开播通知
		String setOptionNoticeUrl = httpsBaseUrl + passportApiHost + "/follow/setOptionNotice";
		// 验证手机
		String verifyMobileUrl = httpsBaseUrl + passportApiHost + "/safe/verifyMobile";
		//第三方用户绑定
		String activeBindUrl = httpsBaseUrl + passportApiHost + "/user/activeBind";
		//获取国家和地区信息
		String countriesRegionsUrl = httpsBaseUrl + passportApiHost + "/user/getCountriesAndRegions";
		// 获取阿里实名认证 token
		String aliVerifyTokenUrl = httpsBaseUrl + passportApiHost + "/user/getAliVerifyToken";
		// 阿里实名认证
		String aliRealNameAuthUrl = httpsBaseUrl + passportApiHost + "/user/aliRealNameAuth";

		/**
		 * timSignUrl is on passportApiHost under "/user".
		 */
		String timSignUrl = httpsBaseUrl + passportApiHost + "/user/getTimSign";
		// 用户 注销 信息
		String destroyUserInfoUrl = httpsBaseUrl + passportApiHost + "/userDestroy/userInfo";
		//用户注销
		String destroyUrl = httpsBaseUrl + passportApiHost + "/userDestroy/destroy";

		/**
		 * destroyReasonsUrl and destroyCheckUrl share the "/userDestroy" root with the recover and
		 * destroy URLs in this group.
		 */
		String destroyReasonsUrl = httpsBaseUrl + passportApiHost + "/userDestroy/reasons";

		String destroyCheckUrl = httpsBaseUrl + passportApiHost + "/userDestroy/check";

		/**
		 * loginOutUrl is on passportApiHost under "/user", next to loginUrl.
		 */
		String loginOutUrl = httpsBaseUrl + passportApiHost + "/user/loginOut";

		// 设置、取消管理员
		String setManagerUrl = httpsBaseUrl + passportApiHost + "/user/setManager";
		/**
		 * setManagerUrl and removeManagerUrl use passportApiHost, while AreaController's
		 * room-admin add and remove URLs use messageHost.
		 */
		String removeManagerUrl = httpsBaseUrl + passportApiHost + "/user/removeManager";
	}
	
	/**
	 * The three watch URLs use liveHost and the menu URLs use passportApiHost. playMenuUrl
	 * ("/api/getPlayMenu") is deprecated, and apiGamePlayMenuUrl uses "/apiGame/getPlayMenu".
	 */
	public interface H5Plugin {
		String WATCH_DATA = httpsBaseUrl + liveHost + "/h5plugin/watchData";
		String WATCH_DATA_MULTI = httpsBaseUrl + liveHost + "/h5plugin/watchDataMulti";
		String WATCH_ITEMS = httpsBaseUrl + liveHost + "/h5plugin/watchItems";
		//auth
		String authorMenuUrl = httpsBaseUrl + passportApiHost + "/api/getAuthorMenu";
		//url
		@Deprecated
		String playMenuUrl = httpsBaseUrl + passportApiHost + "/api/getPlayMenu";
		//游戏菜单
		String apiGamePlayMenuUrl = httpsBaseUrl + passportApiHost + "/apiGame/getPlayMenu";
		//互动游戏
		String publicRoomPlayMenuUrl = httpsBaseUrl + passportApiHost + "/apiGame/publicRoomPlayMenu";
	}
	
	/**
	 * Both category URLs are on liveHost under "/category".
	 */
	public interface Faceu {
		//主播颜值
		String faceuCategoryUrl = httpsBaseUrl + liveHost + "/category/faceu";
		//贴纸
		String stickerCategoryUrl = httpsBaseUrl + liveHost + "/category/sticker";
	}
	/**
	 * These are on passportApiHost under "/tab"; the Tags group further down uses "/tag" on the
	 * same host.
	 */
	public interface TitleCategory {
		//获取所有的用户标签
		String getAllUrl = httpsBaseUrl + passportApiHost + "/tab/getall";
		//设置我的用户标签
		String setMyUrl = httpsBaseUrl + passportApiHost + "/tab/setMy";
		//获取我的标签
		String getMyUrl = httpsBaseUrl + passportApiHost + "/tab/getMy";
	}
	/**
	 * All three upload URLs are on liveHost under "/s3upload".
	 */
	public interface UploadS3 {
		String s3TokenUrl = httpsBaseUrl + liveHost + "/s3upload/getToken";
		String s3CdnUrl = httpsBaseUrl + liveHost + "/s3upload/getCdnUrl";
		// 文件上传
		String uploadUrl = httpsBaseUrl + liveHost + "/s3upload/upload";
	}
	/**
	 * The API calls are on liveHost under "/OneToOne", while INDEX and xbillUrl are h5Host HTML
	 * pages.
	 */
	public interface p2p {
		//接受一对一
		String acceptUrl = httpsBaseUrl + liveHost + "/OneToOne/accept";
		//结束一对一
		String endUrl = httpsBaseUrl + liveHost + "/OneToOne/end";
		//一对一列表
		String getListUrl = httpsBaseUrl + liveHost + "/OneToOne/getList";
		//一对一评价
		String commentUrl = httpsBaseUrl + liveHost + "/OneToOne/comment";
		//主播一对一资料, 发起/取消/再次确认/拒绝一对一
		String authorDetailUrl = httpsBaseUrl + liveHost + "/OneToOne/authorDetail";
		//一对一首页
		String INDEX = httpsBaseUrl + h5Host + "/p2p/index.html";
		String inviteUrl = httpsBaseUrl + liveHost + "/OneToOne/invite";
		String userCancelUrl = httpsBaseUrl + liveHost + "/OneToOne/userCancel";
		String userReconfirmUrl = httpsBaseUrl + liveHost + "/OneToOne/userReconfirm";
		String rejectUrl = httpsBaseUrl + liveHost + "/OneToOne/reject";
		//一对一设置
		String getSettingUrl = httpsBaseUrl + liveHost + "/OneToOne/getSetting";
		/**
		 * syncSettingUrl and menuSettingUrl sit beside getSettingUrl under "/OneToOne".
		 */
		String syncSettingUrl = httpsBaseUrl + liveHost + "/OneToOne/syncSetting";
		String menuSettingUrl = httpsBaseUrl + liveHost + "/OneToOne/menuSetting";
		/**
		 * Like INDEX, xbillUrl is an h5Host page rather than an API path.
		 */
		String xbillUrl = httpsBaseUrl + h5Host + "/xbill/index.html";
	}
	// 对战战报榜
	public interface Battle {
		/**
		 * All three URLs use liveHost under "/Battle".
		 */
		String REPORT_BOARD = httpsBaseUrl + liveHost + "/Battle/reportBoard";
		String REPORT_BOARD_LIST = httpsBaseUrl + liveHost + "/Battle/reportBoardList";
		String REPORT_BOARD_DETAIL = httpsBaseUrl + liveHost + "/Battle/reportBoardDetail";
	}
	// 直播间发言权限设置
	public interface CommentSet {
		/**
		 * All three URLs use liveHost under "/ChatAuthority".
		 */
		String GET_CHAT_AUTHORITY_FUNC = httpsBaseUrl + liveHost + "/ChatAuthority/getChatAuthorityFunc";
		String GET_CHAT_AUTHORITY = httpsBaseUrl + liveHost + "/ChatAuthority/getChatAuthority";
		String ADD_CHAT_AUTHORITY = httpsBaseUrl + liveHost + "/ChatAuthority/addChatAuthority";
	}
	/**
	 * Every URL here is on messageHost, including userInfoUrl ("/user/getInfo"), which is separate
	 * from the passportApiHost user endpoints.
	 */
	public interface AreaController {
		//添加房管
		String addAdminUrl = httpsBaseUrl + messageHost + "/roomAdmin/add";
		//取消房管
		String REMOVE = httpsBaseUrl + messageHost + "/roomAdmin/remove";
		//房管列表
		String LIST = httpsBaseUrl + messageHost + "/roomAdmin/list";
		//获取用户信息
		String userInfoUrl = httpsBaseUrl + messageHost + "/user/getInfo";
		// 聊天接口
		String chatUrl = httpsBaseUrl + messageHost + "/allUserChat/chat";
		// 获取 聊天 历史记录
		String recentMsgUrl = httpsBaseUrl + messageHost + "/allUserChat/recentMsg";
		/**
		 * pageHintUrl, chatUrl and recentMsgUrl share the "/allUserChat" root with HeadLine and
		 * Play.newHeadlineInfoUrl.
		 */
		String pageHintUrl = httpsBaseUrl + messageHost + "/allUserChat/pageHint";
	}

	/**
	 * Most URLs use activityHost, but privacyAlertUrl uses passportApiHost. currentBonusUrl is
	 * deprecated.
	 */
	public interface ACTIVITY {
		//bigBoss活动信息
		String bigBossInfoUrl = httpsBaseUrl + activityHost + "/bigBoss/info";
		//开屏广告
		String launchAdUrl = httpsBaseUrl + activityHost + "/launchAd";
		//月度奖励
		String MONTH_AWARD = httpsBaseUrl + activityHost + "/monthAward/info";
		//新用户标记
		String hasPoppedCardUrl = httpsBaseUrl + activityHost + "/newUserGuide/hasPoppedCard";
		//挂件
		String pendantUrl = httpsBaseUrl + activityHost + "/Mini/pendant";
		//当前红包
		@Deprecated
		String currentBonusUrl = httpsBaseUrl + activityHost + "/bonus/currentBonus";
		//活动面板
		String popWindowUrl = httpsBaseUrl + activityHost + "/popWindow/popWindow";
		//隐私说明弹窗
		String privacyAlertUrl = httpsBaseUrl + passportApiHost + "/Privacy/alert";
		//大宝豆比例
		String ratioUrl = httpsBaseUrl + activityHost + "/Dabaodou/getRatio";

		//是否显示礼物心愿菜单
		String isShowMenuUrl = httpsBaseUrl + activityHost + "/giftWish/isShowMenu";
		//设置礼物心愿
		String setGiftWishUrl = httpsBaseUrl + activityHost + "/giftWish/setGiftWish";
		//获取礼物配置信息
		String giftConfigListUrl = httpsBaseUrl + activityHost + "/giftWish/getGiftConfigList";
		//获取礼物心愿
		String getGiftWishUrl = httpsBaseUrl + activityHost + "/giftWish/getGiftWish";
		//清空礼物许愿
		String clearGiftWishUrl = httpsBaseUrl + activityHost + "/giftWish/clearGiftWish";
		//发送礼物心愿通知
		String sendGiftWishNoticeUrl = httpsBaseUrl + activityHost + "/giftWish/sendGiftWishNotice";
		//获取用户位置
		String userLocationUrl = httpsBaseUrl + activityHost + "/giftWish/getUserLocation";
		//直播间配置
		String LIVE_ROOM_CONFIG = httpsBaseUrl + activityHost + "/liveRoom/config";
		//领取标签
		String TAKE_TAG = httpsBaseUrl + activityHost + "/liveRoom/takeTag";
	}

	/**
	 * This group mixes three hosts: paymentHost for the equipment packs and gift-rank hiding,
	 * activityHost for warmUpUrl, and passportApiHost for NOBILITY_CONFIG.
	 */
	public interface LASHOU {
		//获取礼物 套装列表
		String equipmentPackListUrl = httpsBaseUrl + paymentHost + "/Equipment/getEquipmentPackList";
		String warmUpUrl =httpsBaseUrl + activityHost + "/broadcast/warmUp";
		//贵族特权配置
		String NOBILITY_CONFIG = httpsBaseUrl + passportApiHost + "/nobleman/nobleman/config";
		//礼物榜隐身: 隐身名单与设置
		String GIFT_RANK_HIDDEN_LIST = httpsBaseUrl + paymentHost + "/rank/giftRankHiddenList";
		/**
		 * GIFT_RANK_SET_HIDDEN pairs with GIFT_RANK_HIDDEN_LIST under "/rank" on paymentHost, the
		 * same root as RANK.GIFT_RANK.
		 */
		String GIFT_RANK_SET_HIDDEN = httpsBaseUrl + paymentHost + "/rank/setGiftRankHidden";
	}
	
	/**
	 * Every URL here uses liveHost. searchUrl equals SEARCH.RESULT, and partyCategoryListUrl
	 * equals Party.partyCategoryUrl.
	 */
	public interface LIVE {
		//直播结束后的评价
		String AFTER_LIVE_JUDGEMENT = httpsBaseUrl + liveHost + "/live/afterLiveJudgement";
		// 获取未成年人房间列表
		String teenagerRoomListUrl = httpsBaseUrl + liveHost + "/teenager/roomList";
		//上报开播时长
		String REPORT_DURATION = httpsBaseUrl + liveHost + "/live/reportDuration";
		//小红点的数据上报
		String kolDotUrl = httpsBaseUrl + liveHost + "/statis/kolDot";
		//公共房间信息数据滚动
		String roomRollDataUrl = httpsBaseUrl + liveHost + "/publicRoomV2/roomRollData";

		/**
		 * roomInfoUrl and updateRoomInfoUrl share "/publicRoomV2" with the room URLs in Proom and
		 * RoomNotice.
		 */
		String roomInfoUrl = httpsBaseUrl + liveHost + "/publicRoomV2/getRoomInfo";

		String updateRoomInfoUrl = httpsBaseUrl + liveHost + "/publicRoomV2/updateRoomInfo";

		String searchUrl = httpsBaseUrl + liveHost + "/search/search";

		/**
		 * searchV2Url sits under "/publicRoomV2", while searchUrl above uses "/search".
		 */
		String searchV2Url = httpsBaseUrl + liveHost + "/publicRoomV2/searchv2";
		//个人房间的搜索
		String personalRoomSearchUrl = httpsBaseUrl + liveHost + "/personalRoom/search";
		//连麦主播信息
		String anchorLinkingInfoUrl = httpsBaseUrl + liveHost + "/linkMic/anchorLinkingInfo";
		//直播间设置项
		String roomSettingGetAllUrl = httpsBaseUrl + liveHost + "/roomSetting/getAll";
		//直播间设置
		String roomSettingSetUrl = httpsBaseUrl + liveHost + "/roomSetting/set";
		/**
		 * partyCategoryListUrl is built from the same parts as Party.partyCategoryUrl.
		 */
		String partyCategoryListUrl = httpsBaseUrl + liveHost + "/partyCategory";
		//获取电台页面分类
		String radioTabCateUrl = httpsBaseUrl + liveHost + "/partyCategory/radioTabCate";

		// 获取用户开播信息
		String anchorRoomInfoUrl = httpsBaseUrl + liveHost + "/publicRoomV2/getAnchorRoomInfo";

		// 开播
		String anchorCreateRoomUrl = httpsBaseUrl + liveHost + "/publicRoomV2/anchorCreateRoom";

		// 获取直播数据
		String liveDataUrl = httpsBaseUrl + liveHost + "/publicRoomV2/getLiveData";

		// 获取推流token
		String streamTokenUrl = httpsBaseUrl + liveHost + "/Service/StreamSource/getStreamToken";
		//直播间文字贴纸: 保存文字 (StickerView)
		String stickerSetTextUrl = httpsBaseUrl + liveHost + "/sticker/setText";
	}

	/**
	 * All three URLs are on paymentHost under "/reward". Interface fields are public, static and
	 * final by default, so the explicit modifiers change nothing.
	 */
	public interface InteractiveGift {
		public static final String rewardBeginUrl = httpsBaseUrl + paymentHost
				+ "/reward/interactiveRewardBegin";
		public static final String rewardDoneUrl = httpsBaseUrl + paymentHost
				+ "/reward/interactiveRewardDone";
		public static final String rewardRecordUrl = httpsBaseUrl + paymentHost
				+ "/reward/interactiveRewardRecord";
	}

	public interface Party {
		/**
		 * addFeedUrl is on liveHost under "/party", while the category URLs below use
		 * "/partyCategory".
		 */
		String addFeedUrl = httpsBaseUrl + liveHost + "/party/addFeed";
		// 广场标签
		String partyCategoryUrl = httpsBaseUrl + liveHost + "/partyCategory";
		/**
		 * partyCategoryModuleUrl is one level below partyCategoryUrl.
		 */
		String partyCategoryModuleUrl = httpsBaseUrl + liveHost + "/partyCategory/module";
	}

	public interface H5_URL {
		/**
		 * Both URLs are h5Host pages under "/guardrank".
		 */
		String rankListUrl = httpsBaseUrl + h5Host + "/guardrank/RankList";

		String onlineUrl = httpsBaseUrl + h5Host + "/guardrank/Online";
	}

	public interface Guard {
		/**
		 * The guard API URLs are on passportApiHost, and introduceUrl is an h5Host page.
		 */
		String priceGearsUrl = httpsBaseUrl + passportApiHost + "/guard/getPriceGears";

		String createUrl = httpsBaseUrl + passportApiHost + "/guard/create";

		String destroyUrl = httpsBaseUrl + passportApiHost + "/guard/destroy";

		String listUrl = httpsBaseUrl + passportApiHost + "/guard/list";

		String infoUrl = httpsBaseUrl + passportApiHost + "/guard/info";

		/**
		 * introduceUrl ends with a slash, so a segment appended to it should not start with one.
		 */
		String introduceUrl = httpsBaseUrl + h5Host + "/guardIntroduce/";
	}

	public interface HeadLine {
		/**
		 * Both URLs are on messageHost under "/allUserChat".
		 */
		String headlineInfoUrl = httpsBaseUrl + messageHost + "/allUserChat/headlineInfo";

		String deleteMsgUrl = httpsBaseUrl + messageHost + "/allUserChat/delMsg";
	}

	// 酒吧
	public interface Bar {
		/**
		 * HELP_URL is an h5Host page; every other URL in Bar uses liveHost under "/bar".
		 */
		String HELP_URL = httpsBaseUrl + h5Host + "/bar/help";
		String BAR_CONFIG = httpsBaseUrl + liveHost + "/bar/barConfig";
		String BAR_LIST = httpsBaseUrl + liveHost + "/bar/barList";
		String BAR_USERS = httpsBaseUrl + liveHost + "/bar/barUsers";
		String CHAT_DATA = httpsBaseUrl + liveHost + "/bar/chatData";
		String CONFIG = httpsBaseUrl + liveHost + "/bar/config";
		String DRINK_ACCEPT = httpsBaseUrl + liveHost + "/bar/drinkAccept";
		String DRINK_CANCEL = httpsBaseUrl + liveHost + "/bar/drinkCancel";
		String INVITE = httpsBaseUrl + liveHost + "/bar/invite";
		String INVITE_BY_SN = httpsBaseUrl + liveHost + "/bar/inviteBySn";
		String INVITE_CLOSE = httpsBaseUrl + liveHost + "/bar/inviteClose";
		String INVITE_EDIT = httpsBaseUrl + liveHost + "/bar/inviteEdit";
		String INVITE_MESSAGE = httpsBaseUrl + liveHost + "/bar/inviteMessage";
		String INVITE_USER = httpsBaseUrl + liveHost + "/bar/inviteUser";
		String SECRET_ANSWER = httpsBaseUrl + liveHost + "/bar/secretAnswer";
		String SECRET_NUM_URL = httpsBaseUrl + liveHost + "/bar/secretNum";
		String SECRET_SHOW = httpsBaseUrl + liveHost + "/bar/secretShow";
		String SECRET_URL = httpsBaseUrl + liveHost + "/bar/secret";
		String SEND_WINE = httpsBaseUrl + liveHost + "/bar/sendWine";
		String SYNC_DATA = httpsBaseUrl + liveHost + "/bar/syncData";
		String USER_CONFIG = httpsBaseUrl + liveHost + "/bar/userConfig";
		String USER_INFO = httpsBaseUrl + liveHost + "/bar/userInfo";
		String WINE_STATUS_URL = httpsBaseUrl + liveHost + "/bar/wineStatus";
	}

	// 酒吧游戏
	public interface BarGame {
		/**
		 * All six URLs use liveHost under "/barGame", separate from Bar's "/bar".
		 */
		String GAME_CANCEL = httpsBaseUrl + liveHost + "/barGame/cancel";
		String GAME_END = httpsBaseUrl + liveHost + "/barGame/end";
		String GAME_INFO = httpsBaseUrl + liveHost + "/barGame/info";
		String GAME_INVITE = httpsBaseUrl + liveHost + "/barGame/invite";
		String GAME_LIST = httpsBaseUrl + liveHost + "/barGame/list";
		String GAME_START = httpsBaseUrl + liveHost + "/barGame/start";
	}

	public interface Sync {
		/**
		 * multiPullUrl is the only URL built on syncHost.
		 */
		String multiPullUrl = httpsBaseUrl + syncHost + "/sync/multiPull";
	}

	public interface RoomNotice {
		/**
		 * Both URLs use liveHost under "/publicRoomV2".
		 */
		String roomNoticeUrl = httpsBaseUrl + liveHost + "/publicRoomV2/roomNotice";

		String userJoinRoomUrl = httpsBaseUrl + liveHost + "/publicRoomV2/userJoinRoom";
	}

	public interface DataReport{
		/**
		 * Both URLs use liveHost under "/DataReport".
		 */
		String needReportUrl = httpsBaseUrl + liveHost + "/DataReport/getNeedReport";

		String linkMicInfoUrl =  httpsBaseUrl + liveHost + "/DataReport/linkMicInfo";
	}

	public interface MiniGame{
		//迷你游戏信息
		String gameUrl = httpsBaseUrl + activityHost + "/Mini/game";
		//迷你弹窗
		String popupUrl = httpsBaseUrl + activityHost + "/Mini/popup";
	}

	/**
	 * Most URLs use playHost. The userLabel URLs use passportApiHost, newHeadlineInfoUrl uses
	 * messageHost and homeGetListUrl uses liveHost, so a playHost remap moves only the rest.
	 */
	public interface Play {
		//服务者筛选
		String ANCHOR_FILTER = httpsBaseUrl + playHost + "/skill/anchorFilter";
		String ANCHOR_LIST = httpsBaseUrl + playHost + "/skill/anchorList";
		String CATEGORY_TYPE_TWO_LIST = httpsBaseUrl + playHost + "/skill/cateTypeTwo";
		// 接受人记录
		String acceptRecordsUrl = httpsBaseUrl + playHost + "/order/getAcceptRecords";
		// 订单记录
		String orderListUrl = httpsBaseUrl + playHost + "/order/getOrderList";
		
		String acceptOrderDetailUrl = httpsBaseUrl + playHost + "/order/acceptOrderDetail";
		
		String orderCommentUrl = httpsBaseUrl + playHost + "/order/orderComment";
		
		String orderDetailUrl = httpsBaseUrl + playHost + "/order/orderDetail";
		
		/**
		 * The segments "demandCanRECSelf" and "RECSelfToDemand" are sent exactly as written, mixed
		 * case included.
		 */
		String demandCanRecSelfUrl = httpsBaseUrl + playHost + "/demandDisp/demandCanRECSelf";
		
		String recSelfToDemandUrl = httpsBaseUrl + playHost + "/demandDisp/RECSelfToDemand";
		
		String momentListUrl = httpsBaseUrl + playHost + "/moment/list";

		String momentNewListUrl = httpsBaseUrl + playHost + "/moment/newList";
		
		String momentListMeUrl = httpsBaseUrl + playHost + "/moment/listMe";
		
		/**
		 * userLabelListUrl and userLabelUpdateUrl use passportApiHost, not playHost, although they
		 * sit in Play.
		 */
		String userLabelListUrl = httpsBaseUrl + passportApiHost + "/userLabel/list";
		
		String userLabelUpdateUrl = httpsBaseUrl + passportApiHost + "/userLabel/update";
		
		String momentCreateUrl = httpsBaseUrl + playHost + "/moment/create";

		String momentNewCreateUrl = httpsBaseUrl + playHost + "/moment/newCreate";

		// 广场分享
		String momentShareUrl = httpsBaseUrl + playHost + "/moment/share";
		
		String momentLikeUrl = httpsBaseUrl + playHost + "/moment/like";
		
		String momentDeleteUrl = httpsBaseUrl + playHost + "/moment/delete";
		
		String momentReportUrl = httpsBaseUrl + playHost + "/moment/report";
		
		String skillCommentListUrl = httpsBaseUrl + playHost + "/skill/comment/list";
		
		String skillDetailUrl = httpsBaseUrl + playHost + "/skill/detail";	
		
		//详情页确认预约
		String skillAppointmentUrl = httpsBaseUrl + playHost + "/skill/skillDeatilAppointment";
		//首页Api
		String homeMainUrl = httpsBaseUrl + playHost + "/home/main";
		// 发现页列表
		String homeFindListUrl = httpsBaseUrl + playHost + "/home/findList";
		//滚动公告
		String newHeadlineInfoUrl = httpsBaseUrl + messageHost + "/allUserChat/newHeadlineInfo";
		// 首页列表
		String homeGetListUrl = httpsBaseUrl + liveHost + "/home/getlist";
		//通知列表
		String notifyListUrl = httpsBaseUrl + playHost + "/notify/getList";
		//删除通知
		String notifyDeleteUrl = httpsBaseUrl + playHost + "/notify/delNotice";
		
		String skillByCateUrl = httpsBaseUrl + playHost + "/skill/skillByCate";

		String skillSearchListUrl = httpsBaseUrl + playHost + "/skill/searchList";
		// 首页广告位
		String bannerCardsUrl = httpsBaseUrl + playHost + "/banner/getCards";

		String skillCateUrl = httpsBaseUrl + playHost + "/skill/cate";
		// 获取广场分类
		String momentTabUrl = httpsBaseUrl + playHost + "/moment/tab";
		// 获取广场类目
		String momentCategoryUrl = httpsBaseUrl + playHost + "/moment/category";
		// 获取进行中的需求分发
		String inDispDemandUrl = httpsBaseUrl + playHost + "/demandDisp/inDispDemand";
		// 可下单技能列表
		String skillHomeListUrl = httpsBaseUrl + playHost + "/skill/homeList";
		// 获取技能设置及可设置参数
		String userSkillSetInfoUrl = httpsBaseUrl+ playHost + "/user/getUserSkillSetInfo";
		// 用户自配技能设置保存
		String saveUserSkillUrl = httpsBaseUrl + playHost + "/user/saveUserSkill";
		// 用户需求发单
		String demandDispUrl = httpsBaseUrl + playHost + "/demandDisp/disp";
		// 技能筛选条件
		String skillSearchConditionUrl = httpsBaseUrl + playHost + "/skill/searchCondition";
		// 获取接受需求 记录
		String acceptedDemandListUrl = httpsBaseUrl + playHost + "/demandDisp/acceptedList";
		// 取消需求分发
		String cancelDemandUrl = httpsBaseUrl + playHost + "/demandDisp/cancelDemand";
		// 直接下单
		String orderFastCreateUrl = httpsBaseUrl + playHost + "/order/fastCreate";
		// 下单前核对信息
		String orderPrepearUrl = httpsBaseUrl + playHost + "/order/orderPrepear";
		// 取消订单
		String cancelOrderUrl = httpsBaseUrl + playHost + "/order/cancelOrder";
		// 确认下单
		String confirmOrderUrl = httpsBaseUrl + playHost + "/order/confirmOrder";
		// 创建订单
		String createOrderUrl = httpsBaseUrl + playHost + "/order/create";
		// 完成订单
		String finishOrderUrl = httpsBaseUrl + playHost + "/order/finishOrder";
		// 获取用户 技能标签
		String skillLabelUrl = httpsBaseUrl + playHost + "/order/getSkillLabel";
		// 用户支付
		String payOrderUrl = httpsBaseUrl + playHost + "/order/pay";
		// 用户 接单分发
		String acceptDispUrl = httpsBaseUrl + playHost + "/demandDisp/acceptDisp";
		// 用户 已申请的认证技能 分类
		String userCateAndSkillUrl = httpsBaseUrl + playHost + "/user/getUserCateAndSkill";
		// 用户 技能认证
		String skillAuthUrl = httpsBaseUrl + playHost + "/user/skillAuth";
		// 用户 技能认证属性
		String skillAuthAttrUrl = httpsBaseUrl + playHost + "/user/getSkillAuthAttr";
		// 用户 技能 认证 信息
		String skillAuthInfoUrl = httpsBaseUrl + playHost + "/user/getSkillAuthInfo";

	}

	public interface HotCard {
		//热门feed列表
		String HOT_FEEDS = httpsBaseUrl + liveHost + "/feed/getHotFeeds";
		//不喜欢的封面
		String DISLIKECOVER = httpsBaseUrl + liveHost + "/feed/dislikeCover";
	}

	public interface Vote {
		//投票
		String VOTE = httpsBaseUrl + liveHost + "/vote/vote";
	}

	public interface SEARCH {
		/**
		 * Every URL here uses liveHost under "/search". RESULT is equal to LIVE.searchUrl.
		 */
		String RESULT = httpsBaseUrl + liveHost + "/search/search";
		String USER = httpsBaseUrl + liveHost + "/search/user";
		String PUBLIC_ROOM = httpsBaseUrl + liveHost + "/search/publicRoom";
		String ASSOCIATE = httpsBaseUrl + liveHost + "/search/associate";
		String RANK = httpsBaseUrl + liveHost + "/search/rank";
		//搜索点击上报
		String REPORT = httpsBaseUrl + liveHost + "/search/report";
		String CLICK_REPORT = httpsBaseUrl + liveHost + "/search/clickReport";
		String SEARCH_URL = httpsBaseUrl + liveHost + "/search/searchUrl";
		String USER_SEARCH = httpsBaseUrl + liveHost + "/search/userSearch";
	}

	public interface PengPeng {
		/**
		 * All nine URLs use playHost under "/pengpeng".
		 */
		String LIST = httpsBaseUrl + playHost + "/pengpeng/list";
		String LIKE = httpsBaseUrl + playHost + "/pengpeng/like";
		String NOTIFY = httpsBaseUrl + playHost + "/pengpeng/notify";
		String MY_INFO = httpsBaseUrl + playHost + "/pengpeng/myInfo";
		String MATCHES = httpsBaseUrl + playHost + "/pengpeng/matches";
		String MATCH_USER = httpsBaseUrl + playHost + "/pengpeng/matchUser";
		String MATCH_UIDS = httpsBaseUrl + playHost + "/pengpeng/matchUids";
		String RELEASE_MATCH = httpsBaseUrl + playHost + "/pengpeng/releaseMatch";
		String UPLOAD_VIDEO = httpsBaseUrl + playHost + "/pengpeng/uploadVideo";
	}

	public interface MAP {
		/**
		 * All four URLs use liveHost under "/map".
		 */
		String FEEDS_BY_IDS = httpsBaseUrl + liveHost + "/map/getFeedsByIds";
		String NEARBY_FEEDS = httpsBaseUrl + liveHost + "/map/nearbyFeeds";
		String NEARBY_DYNAMIC = httpsBaseUrl + liveHost + "/map/nearbyDynamic";
		String NEARBY_PERSON_LIST = httpsBaseUrl + liveHost + "/map/nearbyPersonList";
	}

	public interface DistrictRank {
		/**
		 * Both URLs use liveHost under "/districtRank".
		 */
		String RANK = httpsBaseUrl + liveHost + "/districtRank/rank";
		String RANK_LIST = httpsBaseUrl + liveHost + "/districtRank/rankList";
	}

	public interface VIDEO {
		/**
		 * This group uses liveHost under "/video", the same root as FEED.VIDEO_INFO and
		 * TOPIC.PUBLISH_VIDEO.
		 */
		String DISCOVERY_TOPICS = httpsBaseUrl + liveHost + "/video/discoveryTopics";
		// UploadVideo's sliced upload: start (ticket), one slice, finish
		String UPLOAD_INIT = httpsBaseUrl + liveHost + "/video/uploadInit";
		String UPLOAD_SLICE = httpsBaseUrl + liveHost + "/video/uploadSlice";
		String UPLOAD_COMPLETE = httpsBaseUrl + liveHost + "/video/uploadComplete";
	}

	public interface STAR {
		/**
		 * LIST uses liveHost under "/star".
		 */
		String LIST = httpsBaseUrl + liveHost + "/star/list";
	}

	public interface PKSquare {
		/**
		 * SQUARE_FEEDS uses liveHost under "/pk".
		 */
		String SQUARE_FEEDS = httpsBaseUrl + liveHost + "/pk/squareFeeds";
	}

	public interface NewUserAction {
		/**
		 * URL uses passportApiHost under "/newUser".
		 */
		String URL = httpsBaseUrl + passportApiHost + "/newUser/action";
	}

	public interface CharmLevel {
		/**
		 * This is a fixed absolute URL that reads neither httpsBaseUrl nor any host field. It is
		 * the same in test and release builds, and setHostMaps never affects it.
		 */
		String URL = "https://h.liveapp.example/static/html/grade/charmGrade.html";
	}

	public interface GroupChat {
		/**
		 * APPLY_ENTER uses messageHost under "/group".
		 */
		String APPLY_ENTER = httpsBaseUrl + messageHost + "/group/applyEnter";
	}

	public interface DisplayStatistic {
		/**
		 * UPLOAD_URL uses systemHost under "/statistics", the same root as
		 * SHARE.statisticsShareUrl.
		 */
		String UPLOAD_URL = httpsBaseUrl + systemHost + "/statistics/display";
	}

	public interface Welcome {
		/**
		 * welcomeUrl uses liveHost under "/video".
		 */
		String welcomeUrl = httpsBaseUrl + liveHost + "/video/welcome";
	}

	public interface Replay {
		//回放的精彩瞬间
		String REPLAY_LIST = httpsBaseUrl + liveHost + "/replay/getList";
	}

	/**
	 * Most URLs use liveHost under "/publicRoomV2", but the gift and pocket URLs use paymentHost,
	 * and roleHtmlUrl and punishHtmlUrl are h5Host pages. SEND_GIFT ("/PublicRoom/sendGift") and
	 * sendGiftUrl ("/publicRoom/sendGift") differ only in letter case and are separate Strings.
	 * myPermissionUrl likewise uses "/PublicRoomV2".
	 */
	public interface Proom {
		// 房间送礼
		String SEND_GIFT = httpsBaseUrl + paymentHost + "/PublicRoom/sendGift";

		String shareSuccessUrl = httpsBaseUrl + liveHost + "/publicRoomV2/shareSuccess";

		/**
		 * The four "/roomPatrolManage" URLs sit one level below "/publicRoomV2".
		 */
		String downRightUrl = httpsBaseUrl + liveHost + "/publicRoomV2/roomPatrolManage/downRight";

		String hideRoomUrl = httpsBaseUrl + liveHost + "/publicRoomV2/roomPatrolManage/hideRoom";

		String cancelHideRoomUrl = httpsBaseUrl + liveHost + "/publicRoomV2/roomPatrolManage/cancelHideRoom";

		String roomHideStatusUrl = httpsBaseUrl + liveHost + "/publicRoomV2/roomPatrolManage/getRoomHideStatus";

		// 推流接口
		String pubStreamUrl = httpsBaseUrl + liveHost + "/g2proxy/pubstream";

		// 连麦准备
		String linkPrepareUrl = httpsBaseUrl + liveHost + "/publicRoomV2/linkPrepare";

		// 连麦申请
		String linkApplyUrl = httpsBaseUrl + liveHost + "/publicRoomV2/linkApply";

		// 取消连麦
		String linkCancelUrl = httpsBaseUrl + liveHost + "/publicRoomV2/linkCancel";

		// 邀请观众
		String linkInviteUrl = httpsBaseUrl + liveHost + "/publicRoomV2/linkInvite";
		// 拒绝 上麦
		String linkRejectUrl = httpsBaseUrl + liveHost + "/publicRoomV2/linkReject";
		// 连麦建立连接
		String linkConnectUrl = httpsBaseUrl + liveHost + "/publicRoomV2/linkConnect";
		// 连麦断开连接
		String linkEndUrl = httpsBaseUrl + liveHost + "/publicRoomV2/linkEnd";
		// 技能页跳转到房间
		String roomFromSkillDetailUrl = httpsBaseUrl + liveHost + "/publicRoomV2/roomFromSkillDetail";
		// 举报
		String reportUrl = httpsBaseUrl + liveHost + "/publicRoomV2/report";
		// 管理员 指派 上麦观众
		String adminAssignLinkInUrl = httpsBaseUrl + liveHost + "/publicRoomV2/adminAssignLinkIn";
		/**
		 * 收藏列表
		 */
		String collectListUrl = httpsBaseUrl + liveHost + "/collect/list";
		// 添加收藏
		String collectAddUrl = httpsBaseUrl + liveHost + "/collect/add";
		// 取消收藏
		String collectDelUrl = httpsBaseUrl + liveHost + "/collect/del";
		// 我的收藏
		String collectMyUrl = httpsBaseUrl + liveHost + "/collect/my";

		/**
		 * 申请上麦
		 */
		String applyUrl = httpsBaseUrl + liveHost + "/publicRoomV2/apply";

		/**
		 * 取消上麦
		 */
		String cancelUrl = httpsBaseUrl + liveHost + "/publicRoomV2/cancel";

		/**
		 * 上麦/下麦
		 */
		String adminLinkInUrl = httpsBaseUrl + liveHost + "/publicRoomV2/adminLinkIn";

		/**
		 * 我在房间中拥有的权限
		 */
		String myPermissionUrl = httpsBaseUrl + liveHost + "/PublicRoomV2/getMyPermission";

		/**
		 * 上麦列表
		 */
		String micListUrl = httpsBaseUrl + liveHost + "/publicRoomV2/getMicList";

		/**
		 * 上麦列表 更多申请
		 */
		String moreAppliesUrl = httpsBaseUrl + liveHost + "/publicRoomV2/getMoreApplies";

		/**
		 * 上麦列表 更多直播
		 */
		String moreLivingsUrl = httpsBaseUrl + liveHost + "/publicRoomV2/getMoreLivings";

		/**
		 * 获取房间列表
		 */
		String proomListUrl = httpsBaseUrl + liveHost + "/publicRoomV2/getProomList";

		/**
		 * 获取用户连麦状态
		 */
		String linkingUrl = httpsBaseUrl + liveHost + "/publicRoomV2/getLinking";

		/**
		 * 清除用户 上麦异常状态
		 */
		String clearUserLinkStatusUrl = httpsBaseUrl + liveHost + "/publicRoomV2/clearUserLinkStatus";

		/**
		 * 改变房间设置
		 */
		String changeSettingsUrl = httpsBaseUrl + liveHost + "/publicRoomV2/changeSettings";

		/**
		 * 改变直播流类型
		 */
		String changeStreamTypeUrl = httpsBaseUrl + liveHost + "/publicRoomV2/changeStreamTypeV2";
		
		/**
		 * 管理员删除麦上用户
		 */
		String adminLinkRemoveUrl = httpsBaseUrl + liveHost + "/publicRoomV2/adminLinkRemove";

		/**
		 * 清除房间豆数
		 */
		String clearProomBeansCountUrl = httpsBaseUrl + liveHost + "/publicRoomV2/clearProomBeansCount";

		/**
		 * 恢复房间豆数
		 */
		String recoverProomBeansCountUrl = httpsBaseUrl + liveHost + "/publicRoomV2/recoverProomBeansCount";

		/**
		 * 分享
		 */
		String shareUrl = httpsBaseUrl + liveHost + "/publicRoomV2/share";

		/**
		 * 角色权限
		 */
		String roleHtmlUrl = httpsBaseUrl + h5Host + "/publicRoomManage/role.html";

		/**
		 * 账号处罚
		 */
		String punishHtmlUrl = httpsBaseUrl + h5Host + "/publicRoomManage/punish.html";

		/**
		 * 公共房间发送礼物
		 */
		String sendGiftUrl = httpsBaseUrl + paymentHost + "/publicRoom/sendGift";

		/**
		 * 得到公共房间我的口袋
		 */
		String myPocketUrl = httpsBaseUrl + paymentHost + "/publicRoom/getMyPocket";

		/**
		 * 调整公共房间用户顺序
		 */
		String changePositionUrl = httpsBaseUrl + liveHost + "/publicRoomV2/changePosition";

		/**
		 * 麦序: 加时, 优先, 移出
		 */
		String micAddTimeUrl = httpsBaseUrl + liveHost + "/publicRoomV2/addMicTime";
		/**
		 * micPriorUrl and micRemoveUrl sit beside micAddTimeUrl under "/publicRoomV2".
		 */
		String micPriorUrl = httpsBaseUrl + liveHost + "/publicRoomV2/setMicPrior";
		String micRemoveUrl = httpsBaseUrl + liveHost + "/publicRoomV2/removeMic";
	}

	public interface Pretend {
		/**
		 * Every URL in this group uses passportApiHost under "/decorateApp".
		 */
		String configUrl = httpsBaseUrl + passportApiHost + "/decorateApp/getConfig";
		//我购买的装饰信息
		String decorateMyListUrl = httpsBaseUrl + passportApiHost + "/decorateApp/getMyList";
		//商店装饰列表
		String shopListUrl= httpsBaseUrl + passportApiHost + "/decorateApp/getShopList";
		//设置是否佩戴
		String setStatusUrl= httpsBaseUrl + passportApiHost + "/decorateApp/setStatus";
		//购买
		String buyUrl= httpsBaseUrl + passportApiHost + "/decorateApp/buy";
	}

	// 粉丝团
	public interface Club {
		/**
		 * All twenty-four URLs use liveHost under "/club".
		 */
		String CLUB_CONFIG = httpsBaseUrl + liveHost + "/club/clubConfig";
		String CLUB_DETAIL = httpsBaseUrl + liveHost + "/club/clubDetail";
		String CLUB_FUND = httpsBaseUrl + liveHost + "/club/clubFund";
		String CLUB_INFO = httpsBaseUrl + liveHost + "/club/clubInfo";
		String CLUB_INFO_V2 = httpsBaseUrl + liveHost + "/club/clubInfoV2";
		String CLUB_LIST = httpsBaseUrl + liveHost + "/club/clubList";
		String CLUB_MEMBERS = httpsBaseUrl + liveHost + "/club/clubMembers";
		String CLUB_MEMBER_LIST = httpsBaseUrl + liveHost + "/club/clubMemberList";
		String CLUB_MEMBER_RANK = httpsBaseUrl + liveHost + "/club/clubMemberRank";
		String JOIN_CLUB = httpsBaseUrl + liveHost + "/club/joinClub";
		String MEMBER_RANK = httpsBaseUrl + liveHost + "/club/memberRank";
		String MEMBER_TASK = httpsBaseUrl + liveHost + "/club/memberTask";
		String MISSION_PROGRESS = httpsBaseUrl + liveHost + "/club/missionProgress";
		String MY_JOINED_CLUBS = httpsBaseUrl + liveHost + "/club/myJoinedClubs";
		String QUIT_CLUB = httpsBaseUrl + liveHost + "/club/quitClub";
		String REMOVE_MEMBER = httpsBaseUrl + liveHost + "/club/removeMember";
		String SET_COLONEL = httpsBaseUrl + liveHost + "/club/setColonel";
		String SUBMIT_TASK = httpsBaseUrl + liveHost + "/club/submitTask";
		String TARGET_TASK = httpsBaseUrl + liveHost + "/club/targetTask";
		String UPDATE_DESCRIPTION = httpsBaseUrl + liveHost + "/club/updateDescription";
		String UPDATE_NAME = httpsBaseUrl + liveHost + "/club/updateName";
		String USER_FANS = httpsBaseUrl + liveHost + "/club/userFans";
		String USER_FANS_RANK = httpsBaseUrl + liveHost + "/club/userFansRank";
		String USER_FANS_TOTAL = httpsBaseUrl + liveHost + "/club/userFansTotal";
	}

	// 点歌
	public interface MUSIC {
		/**
		 * All seventeen URLs use liveHost under "/music".
		 */
		String CATEGORY_SONGS = httpsBaseUrl + liveHost + "/music/categorySongs";
		String COMMON_SONGS = httpsBaseUrl + liveHost + "/music/commonSongs";
		String DELETE_SONG = httpsBaseUrl + liveHost + "/music/deleteSong";
		String HOT_SONGS = httpsBaseUrl + liveHost + "/music/hotSongs";
		String KTV_END = httpsBaseUrl + liveHost + "/music/ktvEnd";
		String LYRIC_REPORT = httpsBaseUrl + liveHost + "/music/lyricReport";
		String PLAY_REPORT = httpsBaseUrl + liveHost + "/music/playReport";
		String SEARCH = httpsBaseUrl + liveHost + "/music/search";
		String SELECTED_LIST = httpsBaseUrl + liveHost + "/music/selectedList";
		String SELECT_SONG = httpsBaseUrl + liveHost + "/music/selectSong";
		String SETTING = httpsBaseUrl + liveHost + "/music/setting";
		String SINGER_LIST = httpsBaseUrl + liveHost + "/music/singerList";
		String SINGER_SONGS = httpsBaseUrl + liveHost + "/music/singerSongs";
		String SONG_LIST = httpsBaseUrl + liveHost + "/music/songList";
		String START_PLAY = httpsBaseUrl + liveHost + "/music/startPlay";
		String SUNG_LIST = httpsBaseUrl + liveHost + "/music/sungList";
		String SUNG_SONGS = httpsBaseUrl + liveHost + "/music/sungSongs";
	}

	// 用户标签
	public interface Tags {
		/**
		 * These use passportApiHost under "/tag", while TOPIC's tag URLs use liveHost and
		 * TitleCategory uses "/tab".
		 */
		String CHECK_LABELS = httpsBaseUrl + passportApiHost + "/tag/checkLabels";
		String GET_MY_TAGS = httpsBaseUrl + passportApiHost + "/tag/getMyTags";
		String GET_TAGS = httpsBaseUrl + passportApiHost + "/tag/getTags";
		String SET_MY_TAGS = httpsBaseUrl + passportApiHost + "/tag/setMyTags";
		String SET_TAGS = httpsBaseUrl + passportApiHost + "/tag/setTags";
		String SUBMIT_LABELS = httpsBaseUrl + passportApiHost + "/tag/submitLabels";
	}

	// 抽奖
	public interface Lottery {
		/**
		 * All five URLs use activityHost under "/lottery".
		 */
		String AUTHOR_LOTTERY = httpsBaseUrl + activityHost + "/lottery/authorLottery";
		String LIVE_LOTTERY = httpsBaseUrl + activityHost + "/lottery/liveLottery";
		String LOTTERY_RESULT = httpsBaseUrl + activityHost + "/lottery/lotteryResult";
		String PAST_LOTTERIES = httpsBaseUrl + activityHost + "/lottery/pastLotteries";
		String POST_LOTTERY = httpsBaseUrl + activityHost + "/lottery/postLottery";
	}

	// 签到
	public interface Signin {
		/**
		 * All four URLs use activityHost under "/checkin".
		 */
		String CHECKIN = httpsBaseUrl + activityHost + "/checkin/checkin";
		String CHECKIN_LIST = httpsBaseUrl + activityHost + "/checkin/checkinList";
		String CHECKIN_REWARD = httpsBaseUrl + activityHost + "/checkin/checkinReward";
		String OPEN_GIFT = httpsBaseUrl + activityHost + "/checkin/openGift";
	}

	// 芝麻认证
	public interface ZhimaVerification {
		/**
		 * All three URLs use passportApiHost under "/zhima".
		 */
		String ALIPAY_URL = httpsBaseUrl + passportApiHost + "/zhima/alipayUrl";
		String INIT = httpsBaseUrl + passportApiHost + "/zhima/init";
		String RESULT = httpsBaseUrl + passportApiHost + "/zhima/result";
	}

	// PK竞猜
	public interface PKCompetition {
		/**
		 * All three URLs use liveHost under "/pkCompetition".
		 */
		String PK_INFO = httpsBaseUrl + liveHost + "/pkCompetition/pkInfo";
		String PK_OPTIONS = httpsBaseUrl + liveHost + "/pkCompetition/pkOptions";
		String SEND_PK = httpsBaseUrl + liveHost + "/pkCompetition/sendPk";
	}

	// 作品
	public interface Works {
		/**
		 * LIST uses liveHost under "/works".
		 */
		String LIST = httpsBaseUrl + liveHost + "/works/list";
	}

	// 私密直播
	public interface PrivacyLive {
		/**
		 * Both URLs use liveHost under "/privacyLive", separate from FEED.PRIVACY_PREVIEW's
		 * "/privacy".
		 */
		String BUY_TICKET = httpsBaseUrl + liveHost + "/privacyLive/buyTicket";
		String VERIFY = httpsBaseUrl + liveHost + "/privacyLive/verify";
	}

	// 任务
	public interface Mission {
		/**
		 * All three URLs use activityHost under "/mission".
		 */
		String GET_REWARD = httpsBaseUrl + activityHost + "/mission/getReward";
		String LEVEL_EXP_RULE = httpsBaseUrl + activityHost + "/mission/levelExpRule";
		String LIST = httpsBaseUrl + activityHost + "/mission/list";
	}

	/** 阳光 */
	public interface Sun {
		/**
		 * MOMENT_RANK uses liveHost under "/sun".
		 */
		String MOMENT_RANK = httpsBaseUrl + liveHost + "/sun/momentRank";
	}
}
