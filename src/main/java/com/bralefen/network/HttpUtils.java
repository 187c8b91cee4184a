/*
 * Builds the strings this app attaches to HTTP requests: a common query string of user, device and
 * app fields, URLs with extra query parameters, and browser-style User-Agent headers, plus a check
 * of hosts against a suffix list. buildCommonQuery takes its userid, network, version, rand and
 * time from one createExtraInfo call and hands that same ExtraInfo to Security.init, so the guid
 * matches the other fields of that query. getUserAgent and getUserAgentWithSecret build their
 * string once and keep it in a static field guarded by the class lock, while buildUserAgent
 * rebuilds on every call. Network helpers such as getNetworkName come from HttpUtilsLite.
 */
package com.bralefen.network;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.utils.EmulatorCheck;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.ExtraInfo;
import com.bralefen.utils.Security;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.shumei.ShumeiUtilsLite;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils extends HttpUtilsLite {
	
    /**
     * Returns a string starting with '?', so it suits a URL that has no query yet. Only the Build
     * fields and the model are URL-encoded; the ids, channel and version go in as returned. Each
     * try block guards its own fields: a failure there drops the rest of that block but keeps
     * everything appended before it.
     */
    public static String buildCommonQuery(){
		
    	StringBuffer stringBuffer=new StringBuffer();
 
    	// One ExtraInfo serves the whole query, so userid, rand and time agree with the guid
    	// computed from it below.
    	ExtraInfo extraInfo=HttpUtils.createExtraInfo();
    	
    	stringBuffer.append("?userid="+extraInfo.userid);
    	
    	stringBuffer.append("&adimei="+Utils.getImei());
    	stringBuffer.append("&adoaid=" + Utils.getOaid());
        stringBuffer.append("&adandroidid=" + Utils.getAndroidId());
    	stringBuffer.append("&deviceid="+Utils.getDeviceId());
    	stringBuffer.append("&platform=android");
    	
    	stringBuffer.append("&network=" + extraInfo.network);
    	stringBuffer.append("&version=" + extraInfo.version);
    	stringBuffer.append("&rand=" + extraInfo.rand);
    	// netspeed is always the fixed value 1024, not a measured speed.
    	stringBuffer.append("&netspeed=" + 1024);
    	stringBuffer.append("&time=" + extraInfo.time);

    	stringBuffer.append("&channel=" +  AppEnvLite.getChannel());
    	
    	// dui repeats the deviceid value, and imei below repeats adimei, so each id goes out under
    	// two parameter names.
    	stringBuffer.append("&dui="+ Utils.getDeviceId());
    	
    	stringBuffer.append("&imei="+ Utils.getImei());
    	
    	// guid is computed from the same extraInfo plus the app secret and is appended without
    	// URL-encoding.
    	stringBuffer.append("&guid="+Security.init(AppEnvLite.getAppContext(), extraInfo, AppEnvLite.appSecret));

    	try{
			stringBuffer.append("&device="+URLEncoder.encode(Build.DEVICE,"utf-8") );
			stringBuffer.append("&devicebrand="+URLEncoder.encode(Build.BRAND,"utf-8") );
			stringBuffer.append("&devicemanufacturer="+URLEncoder.encode(Build.MANUFACTURER,"utf-8"));
			stringBuffer.append("&model="+URLEncoder.encode(DeviceUtils.deviceModel,"utf-8"));
			stringBuffer.append("&androidversion="+URLEncoder.encode(Build.VERSION.RELEASE,"utf-8"));
			// SDK_INT is boxed and turned into text before encoding, e.g. 33 becomes "33".
			stringBuffer.append("&androidversioncode="+URLEncoder.encode(Integer.valueOf(Build.VERSION.SDK_INT).toString(),"utf-8"));
			
		}catch (Throwable e) {
		}

        try{
            // 数美id
            stringBuffer.append("&smid="+ShumeiUtilsLite.getDeviceId());
            // smid and sm_deviceid both carry the same ShumeiUtilsLite.getDeviceId() value.
            stringBuffer.append("&sm_deviceid="+ShumeiUtilsLite.getDeviceId());
        }catch (Throwable e) {
        }
        // Unlike the blocks above, this one catches Exception only, so an Error thrown by the
        // emulator check reaches the caller.
        try{
            stringBuffer.append("&isEmulator="+EmulatorCheck.getInstance().isEmulator());
        }catch (Exception e){
        }
    	return stringBuffer.toString();
    }
    
    /**
     * Time is taken once in whole seconds, e.g. 12345678 ms becomes 12345, and rand is a double in
     * [0, 1) drawn per call.
     */
    public static ExtraInfo createExtraInfo() {
        long time = System.currentTimeMillis() / 1000;
        double rand = Math.random();

        String uid = UserUtilsLite.getUid();
        // The length check treats a one-character uid such as "0" the same as null.
        if (uid == null || uid.length() < 2) {
            // not logged in: fall back to the guest user id
            uid = YoukeHelper.getGuestUid();
        }
        ExtraInfo ei = new ExtraInfo();
        // Trimming runs after the fallback, so both a logged-in and a guest uid lose surrounding
        // whitespace.
        ei.userid = uid.trim();
        ei.deviceId = Utils.getDeviceId();
        ei.network = getNetworkName(AppEnvLite.getAppContext());
        ei.version = AppEnvLite.getCachedVersionName();
        ei.rand = String.valueOf(rand);
        ei.time = String.valueOf(time);

        return ei;
    }

    public static String appendQueryParams(String baseUrl, Map<String, String> paramsMap) {
        if (null == paramsMap || paramsMap.size() <= 0) {
            return baseUrl;
        }
        Uri parseUri = Uri.parse(baseUrl);
        Uri.Builder uriBuilder = parseUri.buildUpon();
        for (String keyStr : paramsMap.keySet()) {
            if (TextUtils.isEmpty(keyStr)) {
                continue;
            }
            String value = paramsMap.get(keyStr);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            uriBuilder.appendQueryParameter(keyStr, value);
        }

        return uriBuilder.toString();
    }
    
    /**
     * Delegates unchanged to appendQueryParams, so it gives the same URL.
     */
    public static String buildUrl(String baseUrl, Map<String, String> paramsMap) {
        return appendQueryParams(baseUrl, paramsMap);
    }

    /**
     * Also delegates unchanged to appendQueryParams.
     */
    public static String appendParams(String baseUrl, Map<String, String> paramsMap) {
        return appendQueryParams(baseUrl, paramsMap);
    }

    /**
     * Raw Comparator that casts both arguments to String and orders them by String.compareTo, so a
     * non-String argument throws ClassCastException.
     */
    private static Comparator<String> naturalOrder = new Comparator() {
        public int compareStrings(String o1, String o2) {
            return o1.compareTo(o2);
        }
        @Override
        public int compare(Object o1, Object o2) {
            return compareStrings((String)o1, (String)o2);
        };
    };

    /**
     * Returns false for null, for any exception and for any host that fails the label pattern;
     * otherwise a host passes only if it ends in one of the listed suffixes, e.g. "m.so.com"
     * passes while "evilso.com" does not, because each suffix includes its leading dot.
     */
    public static boolean isTrustedHost(String host){
        if (host == null)
        {
            return false;
        }
        try
        {
            // Rejects a hyphen touching a dot, e.g. "a-.so.com" or "a.-so.com", which the pattern
            // below would otherwise allow.
            if ((host.contains("-.")) || (host.contains(".-")))
            {
                return false;
            }

            // Requires at least two labels of letters, digits or hyphens joined by dots; a port,
            // path, underscore or trailing dot makes matches() fail.
            String ip = "[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
            Pattern pattern = Pattern.compile(ip);
            Matcher matcher = pattern.matcher(host);
            // The whole host must be dot-separated labels and is checked against the suffixes. The
            // suffixes begin with a dot, so a bare "360.cn" is rejected; "bralefen.com" is the only
            // root domain accepted.
            if (matcher.matches() && matcher.groupCount() <= 1){
                // After a full match, group(0) is the entire host string.
                String hostStr = matcher.group(0);
                if(hostStr == null) return false;
                if (hostStr.endsWith(".360.cn")){
                    return true;
                }else if (hostStr.endsWith(".360.com")){
                    return true;
                }else if (hostStr.endsWith(".so.com")){
                    return true;
                }else if (hostStr.endsWith(".360kan.com")){
                    return true;
                }else if (hostStr.endsWith(".360pay.cn")){
                    return true;
                }else if (hostStr.endsWith(".alipay.com")){
                    return true;
                }else if(hostStr.equals("bralefen.com") || hostStr.endsWith(".bralefen.com")){
                    return true;
                }
                return false;
            }else{
                return false;
            }
        }catch (Exception ex){
            return false;
        }
    }

    /**
     * Filled by the first getUserAgent call and reused afterwards; both accessors are static
     * synchronized, so reads and writes happen under the class lock.
     */
    private static String cachedUserAgent;
    /**
     * Filled by the first getUserAgentWithSecret call, so the secret passed to later calls has no
     * effect.
     */
    private static String cachedSecretUserAgent;

    /**
     * Builds the platform part as release, language-country, model and build id, e.g. "13; en-us;
     * Model X Build/ABC1", and wraps it in the fixed Mozilla template with the app version after
     * hualian/. The result is cached for the process, so a later change of locale or version is
     * not reflected.
     */
    public synchronized static String getUserAgent() {
		if(TextUtils.isEmpty(cachedUserAgent)){
	        Locale locale = Locale.getDefault();

	        StringBuffer buffer = new StringBuffer();
	        String version = Build.VERSION.RELEASE;
	        // An empty release string is replaced by "1.0".
	        if (version.length() > 0) {
	            buffer.append(version);
	        } else {
	            buffer.append("1.0");
	        }
	        buffer.append("; ");

	        String language = locale.getLanguage();
	        if (language != null) {
	            buffer.append(language.toLowerCase());
	            // getCountry returns an empty string, not null, when no country is set, so the
	            // text then ends in a bare hyphen such as "en-".
	            String country = locale.getCountry();
	            if (country != null) {
	                buffer.append("-");
	                buffer.append(country.toLowerCase());
	            }
	        } else {
	            buffer.append("en");
	        }
	        String codeName = Build.VERSION.CODENAME;
	        // The model is added only on release builds, where CODENAME is "REL"; preview builds
	        // omit it.
	        if ("REL".equals(codeName)) {
	            String model = DeviceUtils.deviceModel;
	            if (model.length() > 0) {
	                buffer.append("; ");
	                buffer.append(model);
	            }
	        }
	        String id = Build.ID;
	        if (id.length() > 0) {
	            buffer.append(" Build/");
	            buffer.append(id);
	        }
	        
	        cachedUserAgent = String.format(
	                "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 hualian/%s Mobile Safari/533.1",
	                buffer,
	                AppEnvLite.getCachedVersionName());
		}
        return cachedUserAgent;
    }
    /**
     * Shares the release and locale prefix with getUserAgent but appends channel/<channel> and,
     * for a positive secret, secret/<n> in place of model and build id, e.g. secret 7 adds "
     * secret/7" while 0 adds nothing.
     */
    public synchronized static String getUserAgentWithSecret(int secret) {
		if(TextUtils.isEmpty(cachedSecretUserAgent)){
	        Locale locale = Locale.getDefault();

	        StringBuffer buffer = new StringBuffer();
	        String version = Build.VERSION.RELEASE;
	        if (version.length() > 0) {
	            buffer.append(version);
	        } else {
	            buffer.append("1.0");
	        }
	        buffer.append("; ");

	        String language = locale.getLanguage();
	        if (language != null) {
	            buffer.append(language.toLowerCase());
	            String country = locale.getCountry();
	            if (country != null) {
	                buffer.append("-");
	                buffer.append(country.toLowerCase());
	            }
	        } else {
	            buffer.append("en");
	        }
	      
	        String channel = AppEnvLite.getChannel();
	        if(channel.length() > 0){
		        buffer.append(" channel/");
		        buffer.append(channel);
	        }
	        
	        if(secret > 0){
		        buffer.append(" secret/");
		        buffer.append(secret);
	        }
	        
	        cachedSecretUserAgent = String.format(
	                "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 hualian/%s Mobile Safari/533.1",
	                buffer,
	                AppEnvLite.getCachedVersionName());
		}
        return cachedSecretUserAgent;
    }
    
    /**
     * Rebuilt on every call and never cached; it uses Build.MODEL passed through stripControlChars
     * instead of DeviceUtils.deviceModel, and its template has no hualian/ version token.
     */
    public synchronized static String buildUserAgent() {
        Locale locale = Locale.getDefault();

        StringBuffer buffer = new StringBuffer();
        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            buffer.append("1.0");
        }
        buffer.append("; ");

        String language = locale.getLanguage();
        if (language != null) {
            buffer.append(language.toLowerCase());
            String country = locale.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase());
            }
        } else {
            buffer.append("en");
        }
        String codeName = Build.VERSION.CODENAME;
        if ("REL".equals(codeName)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(stripControlChars(model));
            }
        }
        String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }
        return String
                .format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
                        buffer);
    }
    

    private static String stripControlChars(String original) {
        StringBuffer strBuffer = new StringBuffer();
        int len = original.length();
        for (int i = 0; i < len; i++) {
            char c = original.charAt(i);
            if (c > 31 && c < 127) {
                strBuffer.append(c);
            }
        }
        return strBuffer.toString();
    }
}
