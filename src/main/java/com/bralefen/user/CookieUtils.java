/*
 * Prepares the WebView cookie store before a page loads. It wipes all cookies, then writes the
 * token, user id and H5 token for the app's main domain. It writes them for the page's own domain
 * too when that domain passes a host-map or fixed-suffix check. extractDomain, isInWhiteList and
 * isTrustedDomain decide which domain, if any, gets the extra cookies, and whether they are scoped
 * to a registrable domain or to the URL itself. Each cookie carries an isEmulator value taken from
 * the emulator check.
 */
package com.bralefen.user;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bralefen.network.HttpConstant;
import com.bralefen.network.utils.EmulatorCheck;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CookieUtils {

    public static void syncCookies(Context context, String url, String h5Token) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean isEmulator = EmulatorCheck.getInstance().isEmulator();
        CookieSyncManager.createInstance(context).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String h5TokenFromSystem = "";
        // An existing h5_token cookie is read before removeAllCookie so it can be written back
        // when the caller passes no H5 token. The read happens only when UserUtilsLite reports a
        // token.
        if (UserUtilsLite.hasToken()) {
            //获取webView中h5_token的cookies，用于清空后，重新写入
            String cookies = cookieManager.getCookie(".streamhub.example/");
            if (!TextUtils.isEmpty(cookies) && cookies.contains("h5_token=")) {
                for (String cookie : cookies.split(";")) {
                    if (!TextUtils.isEmpty(cookie) && cookie.contains("h5_token=")) {
                        h5TokenFromSystem = cookie.trim();
                        break;
                    }
                }
            }
        }
        // Clears every cookie, not only this domain's, so every cookie below must be written again
        // on each call.
        cookieManager.removeAllCookie();
        if (!TextUtils.isEmpty(UserUtils.getUserId())) {
            cookieManager.setCookie(".streamhub.example/", "userId=" + UserUtils.getUserId() + "; Domain=.streamhub.example; isEmulator=" + isEmulator);
        }
        // The token cookie is written even when the user id is empty.
        cookieManager.setCookie(".streamhub.example/", "token=" + UserUtilsLite.getToken() + "; Domain=.streamhub.example; isEmulator=" + isEmulator);
        if (!TextUtils.isEmpty(h5Token)) {
            cookieManager.setCookie(".streamhub.example/", "h5_token=" + h5Token + "; Domain=.streamhub.example; isEmulator=" + isEmulator);
        } else if (!TextUtils.isEmpty(h5TokenFromSystem)) {
            cookieManager.setCookie(".streamhub.example/", h5TokenFromSystem + "; Domain=.streamhub.example; isEmulator=" + isEmulator);
        }

        //设置其他域名的cookie
        if (!url.contains("streamhub.example")) {
            String other_domain = null;
            // A host-map URL gets cookies on the registrable domain that extractDomain returns.
            // Otherwise, or when that yields nothing, a URL passing isTrustedDomain gets token
            // cookies scoped to the URL alone, with no userId cookie.
            if (isInWhiteList(url)) {
                other_domain = extractDomain(url);
            }

            if (!TextUtils.isEmpty(other_domain)) {
                cookieManager.setCookie(other_domain + "/", "token=" + UserUtilsLite.getToken() + "; Domain=" + other_domain + "; isEmulator=" + isEmulator);
                if (!TextUtils.isEmpty(h5Token)) {
                    cookieManager.setCookie(other_domain + "/", "h5_token=" + h5Token + "; Domain=" + other_domain + "; isEmulator=" + isEmulator);
                }
                if (!TextUtils.isEmpty(UserUtils.getUserId())) {
                    cookieManager.setCookie(other_domain + "/", "userId=" + UserUtils.getUserId() + "; Domain=" + other_domain + "; isEmulator=" + isEmulator);
                }
            } else if (isTrustedDomain(url)) {
                cookieManager.setCookie(url, "token=" + UserUtilsLite.getToken() + "; isEmulator=" + isEmulator);
                if (!TextUtils.isEmpty(h5Token)) {
                    cookieManager.setCookie(url, "h5_token=" + h5Token + "; isEmulator=" + isEmulator);
                }
            }
        }
        // A final sync flushes the rewritten cookies.
        CookieSyncManager.getInstance().sync();
    }



    /**
     * Returns the first label joined to a known suffix in the lowercased host, or null on a
     * malformed URL or no match. Example: host m.example.com.cn gives example.com.cn, because the
     * two-part suffix comes before .com in the alternation.
     */
    public static String extractDomain(String url) {
        String domain = null;
        try {
            URL urlT = new URL(url);
            String host = urlT.getHost();
            host = host.toLowerCase();//不区分大小写
            Pattern pattern = Pattern.compile("[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络)(?=\\.|$)");

            Matcher matcher = pattern.matcher(host);

            while (matcher.find()) {
                domain = matcher.group();
                break;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return domain;

    }

    /**
     * Returns true when the first dotted name in the URL ends with one of the fixed suffixes, or
     * when the host is in the host map. Null, unparsable or unmatched input gives false.
     */
    public static boolean isTrustedDomain(String url) {
        if (url == null) {
            return false;
        }

        try {
            String rootDomain = extractRootDomain(url);

            if (rootDomain == null) {
                return false;
            }

            if (rootDomain.endsWith(".360.cn") || rootDomain.endsWith(".360.com")
                    || rootDomain.endsWith(".so.com") || rootDomain.endsWith(".360kan.com")
                    || rootDomain.endsWith(".360pay.cn") || rootDomain.endsWith(".alipay.com")||rootDomain.endsWith("streamhub.example")) {
                return true;
            }
            if(rootDomain.endsWith(".wostore.cn")||rootDomain.endsWith(".cmpassport.com")||rootDomain.endsWith(".189.cn")){
                return true;
            }

            if (isInWhiteList(url)){
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean isInWhiteList(String url) {
        boolean isInWhiteList = false;
        String host;
        try {
            host = new URL(url).getHost().toLowerCase();
        } catch (MalformedURLException e) {
            return false;
        }
        // The host matches an entry exactly or as a subdomain. break leaves only the inner loop,
        // but the flag stays true once it is set.
        HashMap<String, List<String>> hostMap = HttpConstant.getHostMap();
        if (hostMap != null && hostMap.size() > 0) {
            Iterator<List<String>> iterator1 = hostMap.values().iterator();
            while (iterator1.hasNext()) {
                List<String> list = iterator1.next();
                for (String hosts : list) {
                    if (host.equals(hosts) || host.endsWith("." + hosts)) {
                        isInWhiteList = true;
                        break;
                    }
                }
            }

        }
        return isInWhiteList;
    }


    private static String extractRootDomain(String url) {
        Pattern p = Pattern.compile("[a-zA-Z0-9\\-_]+(\\.[a-zA-Z0-9\\-_]+)+");
        Matcher m = p.matcher(url);
        if (m.find() && m.groupCount() <= 1) {
            return m.group(0);
        } else {
            return null;
        }
    }
}
