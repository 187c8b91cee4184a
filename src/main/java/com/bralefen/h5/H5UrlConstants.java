/*
 * Holds the web addresses the app opens in its embedded browser, plus the app's own link scheme.
 * Most are built by joining HTTPS_PREFIX, a host field of HttpConstant and a path, while three
 * operator agreement pages are fixed absolute addresses. Because the fields are static final, each
 * joined value is computed once when the class is initialised and does not follow later changes to
 * the host fields. Strings containing %s are String.format templates, filled in placeholder order.
 * UID_PAGE_FORMAT takes a page address and then a uid and appends "?uid=", so it suits only
 * addresses that have no query yet.
 */
package com.bralefen.h5;

import com.bralefen.network.HttpConstant;

public class H5UrlConstants {
    /**
     * 系统协议
     */
    public static final String AGREEMENT_URL_TELECOM = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
    /**
     * Like the entry above, a fixed absolute address that does not depend on the HttpConstant
     * hosts.
     */
    public static final String DISCLAIMER_URL_UNICOM = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
    public static final String CONTRACT_URL_CMCC = "https://wap.cmpassport.com/resources/html/contract.html";
    /**
     * app内的scheme
     */
    public static final String APP_SCHEME = "hualiantv";
    /**
     * Scheme plus "://". CommonH5Holder hands any link starting with this to the system as a deep
     * link instead of loading it in its web view.
     */
    public static final String APP_SCHEME_PREFIX = APP_SCHEME + "://";


    /**
     * CommonH5Holder also uses this prefix as its test for keeping a navigated link inside the web
     * view; only links with this prefix that also pass its host check stay there.
     */
    public static final String HTTPS_PREFIX = "https://";

    public static final String H5_LIVE_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/t_h5Live/";

    /**
     * 合伙人规则
     */
    public static final String PARTNER_LIMIT_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/partnerLimit.html";
    /**
     * 注册协议
     */
    public static final String REGISTER_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/register.html";
    /**
     * 隐私声明
     */
    public static final String PRIVACY_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/privacy.html";
    /**
     * 游客模式说明
     */
    public static final String GUEST_MODE_PAGE = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/guestMode.html";
    /**
     * 社区公约
     */
    public static final String COMMUNITY_PLEDGE_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/communityPledge.html";
    /**
     * 文明公约
     */
    public static final String CIVILIZATION_PLEDGE_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/civilizationPledge.html";
    /**
     * Another page under the /agreement/ path with no query string, so a caller adding parameters
     * starts them with "?".
     */
    public static final String STANDARD_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/standard.html";

    /**
     * h5首页
     */
    public static final String HOME_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/home/index.html";
    public static final String RECHARGE_AGREEMENT_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/recharge.html";
    /**
     * 我的账单
     */
    public static final String BILL_RECORD_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/bill/record.html";
    /**
     * 帮助中心
     */
    public static final String HELP_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/help/index.html";
    /**
     * One placeholder, the user id: String.format(NBILL_URL, "42") ends in "?userId=42".
     */
    public static final String NBILL_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/nbill/index.html?userId=%s";
    /**
     * The same page and single userId placeholder as NBILL_URL, plus a fixed tab parameter already
     * joined with "&".
     */
    public static final String NBILL_TAB_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/nbill/index.html?userId=%s&tab=5";
    /**
     * 工会成员提现
     */
    public static final String FAMILY_WITHDRAW_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/family_withdraw/index.html";
    /**
     * 账单-提现
     */
    public static final String NWITHDRAW_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/nwithdraw/index.html";
    /**
     * 兑换
     */
    public static final String EXCHANGE_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/exchange/";
    /**
     * Holds exactly the same string as EXCHANGE_URL.
     */
    public static final String EXCHANGE_URL_ALT = HTTPS_PREFIX + HttpConstant.h5Host + "/exchange/";
    /**
     * Already carries a type query, so any extra parameter has to be joined with "&" rather than
     * "?".
     */
    public static final String NWITHDRAW_TYPE1_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/nwithdraw/index.html?type=1";

    /**
     * 账户安全-实名认证h5地址
     */
    public static final String REAL_NAME_PROVE_URL = HTTPS_PREFIX + HttpConstant.hapiHost + "/dealwithsafety/realNameProve";
    /**
     * 充值帮助
     */
    public static final String RECHARGE_HELP_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/rechargeHelp.html";
    /**
     * 联系我们
     */
    public static final String CONTACT_US_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/agreement/contactUs.html";

    /**
     * 用户等级规则
     */
    public static final String USER_LEVEL_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/userLevel/";
    /**
     * Directory-style address ending in "/", like USER_LEVEL_URL above; it has no query.
     */
    public static final String PUBLIC_ROOM_WARN_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/publicRoomWarn/";

    /**
     * 贵族
     */
    public static final String PATRICIAN_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/patrician/";
    /**
     * Already carries a query, so any further parameter must start with "&".
     */
    public static final String RECHARGE_KEFU_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/kefu?type=recharge";

    /**
     * 带上当前用户 uid 打开的页面：页面地址、uid
     */
    public static final String UID_PAGE_FORMAT = "%s?uid=%s";
    /**
     * 分享地址
     */
    public static final String SHARE_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/share/index.html?uid=%s";

    /**
     * 守护榜
     */
    public static final String GUARD_RANK_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/guardrank/public.html?publicId=%s&userId=%s";

    /**
     * 粉丝团、粉丝团目标
     */
    public static final String FANS_GROUP_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/fansGroup/index.html";
    /**
     * Second page in the same fansGroup path as FANS_GROUP_URL; neither has a query string.
     */
    public static final String FANS_GROUP_TARGET_URL = HTTPS_PREFIX + HttpConstant.h5Host + "/fansGroup/target.html";
    /**
     * 星光兑换
     */
    public static final String STAR_EXCHANGE = HTTPS_PREFIX + HttpConstant.h5Host + "/starExchange/index.html";
    /** The anchor task list's "author study" task: the new-anchor course page. */
    public static final String AUTHOR_STUDY = HTTPS_PREFIX + HttpConstant.h5Host + "/anchor/study.html";
}
