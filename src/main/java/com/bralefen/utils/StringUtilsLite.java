/*
 * Static string helpers for an Android app: resource lookups through the app context, fixed CN
 * region and calling-code defaults, joining, checks for null text, code-point substrings, span
 * styling, HTML parsing, distance and age formatting, and rewriting of image and page URLs. All
 * resource lookups go through getAppString, which yields an empty string while AppEnvLite has no
 * context. The URL helpers chain: withMobileParam runs withImageSize before it appends its query.
 */
package com.bralefen.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;

import java.lang.Character.UnicodeBlock;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class StringUtilsLite {

	public static String getDefaultText() {
		return getAppString(R.string.default_text);
	}

	/**
	 * Returns "" instead of throwing when no app context is set yet; args fill the format
	 * placeholders of the string resource.
	 */
	public static String getAppString(int id, Object... args) {
		String str = "";
		if (AppEnvLite.getAppContext() != null) {
			str = AppEnvLite.getAppContext().getString(id, args);
		}
		return str;
	}

	/**
	 * Every calling-code getter below returns this one value.
	 */
	public static String getCountryCallingCode() {
		return "+86";
	}

	/** The phone region that numbers belong to when none is chosen, and its calling code. */
	public static final String DEFAULT_REGION = "CN";

	public static String getDefaultRegion() {
		return DEFAULT_REGION;
	}

	public static String getDefaultMbRegion() {
		return DEFAULT_REGION;
	}

	public static String getDefaultCode() {
		return getCountryCallingCode();
	}

	public static String getDefaultMbCode() {
		return getCountryCallingCode();
	}

	public static String getDefaultCountryCode() {
		return getCountryCallingCode();
	}

	public static String getDefaultAreaCode() {
		return getCountryCallingCode();
	}

	public static String getDefaultZoneCode() {
		return getCountryCallingCode();
	}

	/**
	 * The name of the CN region in the device's default locale, so the text follows the system
	 * language.
	 */
	public static String getDefaultCountryName() {
		return new Locale("", DEFAULT_REGION).getDisplayCountry();
	}

	public static String getString(int id, Object... args) {
		return getAppString(id, args);
	}

	public static String join(Collection<String> collection, String splitStr) {
		return joinList(collection, splitStr);
	}

	/**
	 * Uses the device's default locale, so numbers and separators follow the system setting.
	 */
	public static String format(String string, Object... args) {
		return String.format(Locale.getDefault(), string, args);
	}

	/**
	 * 连接字符串集合，效果为字符串分割的逆运算。
	 * 
	 * @param collection
	 * @param splitStr
	 *            分隔符，null => ","
	 */
	public static String joinList(Collection<String> collection, String splitStr) {
		// A null collection gives null and an empty one gives "", and a null separator becomes a
		// comma. Each element is appended with a trailing separator, and the last separator is
		// then cut off: ["a","b"] with "-" builds "a-b-" and trims to "a-b". A null element is
		// appended as the text "null".
		if (collection == null)
			return null;
		if (collection.size() == 0)
			return "";
		if (splitStr == null)
			splitStr = ",";
		StringBuilder sb = new StringBuilder();
		for (String str : collection) {
			sb.append(str).append(splitStr);
		}
		int len = sb.length();
		sb.delete(len - splitStr.length(), len);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public static String joinArray(String[] strings, String splitStr) {
		return joinList(Arrays.asList(strings), splitStr);
	}

	/**
	 * Only three blocks count: unified ideographs, compatibility ideographs and extension A;
	 * ideographs in other blocks return false.
	 */
	public static boolean isCjkChar(char ch) {
		UnicodeBlock ubs = UnicodeBlock.of(ch);
		return ubs == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ubs == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ubs == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
	}

	/**
	 * The literal text "null" is treated like null or empty, and all three give ""; isEmptyOrNull
	 * applies the same rule as a boolean.
	 */
	public static String nullToEmpty(String str) {
		if (!TextUtils.isEmpty(str) && !str.equals("null")) {
			return str;
		} else {
			return "";
		}
	}

	public static boolean isEmptyOrNull(String msg) {
		return TextUtils.isEmpty(msg) || "null".equals(msg);
	}

	/**
	 * start and end count code points, so a surrogate pair counts as one: for "a😀b", (0, 2) maps
	 * to char offsets 0 and 3 and gives "a😀". If the conversion throws, for example when an index
	 * is past the code-point count, the same numbers are used as char indexes, and that call can
	 * throw too.
	 */
	public static String safeSubstring(final String s, int start, int end) {
		try {
			int startOffset = s.offsetByCodePoints(0, start);
			int endOffset = s.offsetByCodePoints(0, end);
			return s.substring(startOffset, endOffset);
		} catch (final Exception e) {
			// 按码点截取失败时退回按 char 下标截取
		}
		return s.substring(start, end);
	}

	/**
	 * The span covers [start, end). isBold decides only whether the size span, converted to pixels
	 * by DisplayUtils from textSizeId, is added; the colour span is applied in every case.
	 */
	public static void applySizeAndColorSpan(Context context, TextView view, String text, int start, int end, int color,
			boolean isBold, int textSizeId) {
		SpannableString spannableStr = new SpannableString(text);
		if (isBold) {
			spannableStr.setSpan(
					new AbsoluteSizeSpan(DisplayUtils.toPixelSize(context, textSizeId)),
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		spannableStr.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		view.setText(spannableStr);
	}

	/**
	 * Never returns null: an empty source gives an empty SpannedString, and if parsing throws or
	 * yields empty text, the raw source is wrapped without styling.
	 */
	public static Spanned fromHtml(String source) {
		// HTML 解析失败崩溃
		Spanned ret = null;
		if (!TextUtils.isEmpty(source)) {
			try {
				ret = Html.fromHtml(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(ret)) {
				ret = new SpannedString(source);
			}
		} else {
			ret = new SpannedString("");
		}
		return ret;
	}

	/**
	 * 小于等于0.5时显示0.5km，大于0.5的时候保留一位小数，向上舍入
	 * 
	 * @param miles
	 */
	public static String formatDistanceKm(double miles) {
		double latitudeDistance = miles;
		// Values at or below 0.5, negatives included, print as "0.5km". Above that, setScale(1, 0)
		// uses rounding mode 0, ROUND_UP, so 1.21 becomes "1.3km", and 2.0 stays "2.0km".
		if (latitudeDistance <= 0.5) {
			latitudeDistance = 0.5;
			return latitudeDistance + "km";
		} else {
			BigDecimal bigDecimal = BigDecimal.valueOf(latitudeDistance);
			BigDecimal one = bigDecimal.setScale(1, 0);
			return one.toPlainString() + "km";
		}
	}

	/**
	 * 根据日期获取年纪，最小精度为年
	 *
	 * @param birthday 出生日期字符串(eg: 1970-01-02)，如果日期合法则返回年纪，否则返回null
	 */
	public static String getAgeYears(final String birthday) {
		// Empty input or a parse failure gives null. Only the year fields are compared, so the
		// result is the current year minus the birth year, without regard to month or day; a birth
		// year equal to or after the current year gives "" rather than "0".
		if(TextUtils.isEmpty(birthday)){
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-mm-dd", Locale.getDefault());
		try {
			Date parse = formatter.parse(birthday);
			Calendar now = Calendar.getInstance();
			int currentYear = now.get(Calendar.YEAR);
			now.setTime(parse);
			int age = Math.max(currentYear - now.get(Calendar.YEAR), 0);
			return age > 0 ? String.valueOf(age) : "";
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 在字符串中提取数字部分，拼出新的字符串后返回
	 * @param src
	 */
	public static String extractDigits(final String src){
		// Keeps only the ASCII digits 0 to 9, so "a1b22" gives "122".
		if(TextUtils.isEmpty(src)){
			return "";
		}
		char[] chars = src.toCharArray();
		if (chars.length == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for(char ch : chars){
			if(ch >= '0' && ch <= '9'){
				builder.append(ch);
			}
		}
		return builder.toString();
	}

	/**
	 * 对字符串中的单引号进行转义
	 * @param src
	 */
	public static String escapeQuotes(final String src) {
		if (src == null) {
			return src;
		}
		// In a regex replacement the replacement text \\' means a literal backslash followed by a
		// quote, so "it's" becomes "it\'s"; null comes back as null.
		return src.replaceAll("'", "\\\\'");
	}

	/**
	 * 判断是否为应用的scheme
	 * @param url
	 */
	public static boolean isAppSchemeUrl(String url) {
		return isAppScheme(url);
	}

	/**
	 * A plain prefix test on the raw text; isAppSchemeUrl just forwards here.
	 */
	public static boolean isAppScheme(String url) {
		return !TextUtils.isEmpty(url) && url.startsWith("demoapp");
	}

	/**
	 * Only URLs containing the image host change. A 324_324 token is replaced in place; a URL that
	 * already holds the requested WxH token is returned as it is; otherwise "-W_H" goes before the
	 * last dot, so ".../a.jpg" with 100, 100 becomes ".../a-100_100.jpg".
	 */
	public static String withImageSize(String url, int width, int height) {
		if (!TextUtils.isEmpty(url)&&url.contains("image.demoapp.example")) {
			if(url.contains("324_324")){
				return url.replace("324_324", width + "_" + height);
			}
			if(url.contains(width + "_" + height)){
				return url;
			}
			int position = url.lastIndexOf(".");
			if (position != -1) {
				return url.substring(0, position).concat("-")
						.concat(String.valueOf(width)).concat("_").concat(String.valueOf(height))
						.concat(url.substring(position));
			}
		}
		return url;
	}

	/**
	 * Only http or https URLs without "?" change: they get the 100x100 image rewrite and then
	 * "?m=1". URLs that already carry a query come back untouched, image size included.
	 */
	public static String withMobileParam(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (!url.contains("?")) {
					return withImageSize(url, 100, 100) + "?m=1";
				}
			}
		}
		return url;
	}

}
