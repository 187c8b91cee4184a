/*
 * Wraps the platform WebView so that the clients attached to the base view are always the two
 * delegates taken from one DelegateWebClients object, while clients and JavaScript interfaces
 * supplied from outside are handed to that object instead. Each constructor fills the delegate
 * fields first and then calls init, which attaches those delegates through super. Later setter
 * calls only change the target inside the delegates. Two helpers stand apart: one copies unexpired
 * cookies for a URL from a java.net.CookieStore into the shared CookieManager, and one uses
 * reflection, chosen by API level, to let file-loaded pages reach http and https.
 */
package com.qihoo.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * WebView封装。WebViewClient和WebChromeClient固定为委托对象，不随外部设置而变化。<br>
 * 如果外部需要设置WebViewClient、WebChromeClient，请调用委托设置。<br>
 * JavascriptInterface同样交由委托对象管理。
 */
public class SafeWebView 
	extends WebView
{
	/**
	 * 委托对象
	 */
	private final DelegateWebClients mDelegateWebClients = new DelegateWebClients();
	/**
	 * 委托的WebViewClient，本类设置WebView.WebViewClient一律设置此对象。
	 */
	private final DelegateWebClients.DelegateWebViewClient mDelegateWebViewClient;
	/**
	 * 委托的WebChromeClient，本类设置WebView.WebChromeClient一律设置此对象。
	 */
	private final DelegateWebClients.DelegateWebChromeClient mDelegateWebChromeClient;

	public SafeWebView(Context context) {
		super(context);
		// The delegate fields are final and must be assigned before init runs, since init passes
		// them to the base view and they would still be null otherwise.
		mDelegateWebViewClient = mDelegateWebClients.getDelegateWebViewClient();
		mDelegateWebChromeClient = mDelegateWebClients
				.getDelegateWebChromeClient();
		init(context);
	}

	/**
	 * Same order as the one-argument constructor; this form is used when the view is inflated from
	 * XML with attributes.
	 */
	public SafeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDelegateWebViewClient = mDelegateWebClients.getDelegateWebViewClient();
		mDelegateWebChromeClient = mDelegateWebClients
				.getDelegateWebChromeClient();
		init(context);
	}

	private void init(Context context) {
		mDelegateWebClients.clearJavascriptInterfaces();
		// Calls the base setters directly, because this class's own overrides only redirect to the
		// delegates and would attach nothing to the WebView.
		super.setWebViewClient(mDelegateWebViewClient);
		super.setWebChromeClient(mDelegateWebChromeClient);
	}

	/**
	 * 设置{@link WebViewClient}
	 * 
	 * @param client
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		// The base view is not touched: the delegate attached in init stays in place and only its
		// inner target changes.
		mDelegateWebViewClient.setWebViewClient(client);
	}

	/**
	 * 设置{@link WebChromeClient}
	 * 
	 * @param client
	 */
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		mDelegateWebChromeClient.setWebChromeClient(client);
	}

	/**
	 * @see android.webkit.WebView#addJavascriptInterface(java.lang.Object,
	 *      java.lang.String)
	 * 
	 *      接口交由委托对象管理；object或name为null时忽略。
	 */
	@Override
	public void addJavascriptInterface(Object object, String name) {
		// A null object or name returns silently; on every path the pair goes only to the delegate
		// object, never to the base WebView.
		if (object == null || name == null) {
			return;
		}
		mDelegateWebClients.addJavascriptInterface(object, name);
	}

	@SuppressLint("NewApi")
	@Override
	public void removeJavascriptInterface(String name) {
		// The base removal method exists only from API 11, so older releases rely on the delegate
		// object alone; the delegate is updated in every case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.removeJavascriptInterface(name);
		}
		mDelegateWebClients.removeJavascriptInterface(name);
	}

	/**
	 * <p>
	 * Synchronise a {@link java.net.CookieStore} with {@link WebView}. This is
	 * the easiest way to get cookies, stored by {@link java.net.CookieHandler},
	 * transferred to {@link WebView}.
	 * </p>
	 * 
	 * @param httpUrl
	 *            the URL whose cookies are taken from {@code cookieStore} and
	 *            set in {@link WebView}
	 * @param cookieStore
	 *            a {@link java.net.CookieStore}
	 * @param wipeExisting
	 *            {@code true} <b>removes</b> any WebView-side Cookies before
	 *            the cookies of {@code cookieStore} are set.
	 * 
	 * @throws RuntimeException
	 *             Throws {@link RuntimeException} if the httpUrl or the
	 *             cookieStore is null, or if the httpUrl is not a valid URI
	 */
	public void setCookies(final String httpUrl, final CookieStore cookieStore,
			boolean wipeExisting) {
		if (httpUrl == null) {
			throw new RuntimeException("url == null");
		}
		if (cookieStore == null) {
			throw new RuntimeException("cookieStore == null");
		}
		List<HttpCookie> cookies = null;
		try {
			// An unparsable URL is rethrown as RuntimeException carrying only the message of the
			// URISyntaxException.
			cookies = cookieStore.get(new URI(httpUrl));
		} catch (URISyntaxException e) {
			throw new RuntimeException(e.getMessage());
		}
		// With no matching cookies the method returns before the CookieManager is touched, so
		// wipeExisting has no effect in that case.
		if (cookies == null || cookies.size() == 0) {
			return;
		}
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (wipeExisting) {
			cookieManager.removeAllCookie();
		}
		// Synced once after any wipe and again after all cookies are set, so the in-memory changes
		// reach storage.
		cookieSyncManager.sync();
		for (HttpCookie cookie : cookies) {
			// Expired cookies are skipped one by one; each remaining cookie is rebuilt as a
			// header-style string such as a=1; path=/app; secure, with each optional attribute
			// added only when present.
			if (cookie.hasExpired()) {
				continue;
			}
			StringBuffer txt = new StringBuffer();
			txt.append(cookie.getName()).append("=").append(cookie.getValue());
			if (cookie.getPath() != null) {
				txt.append("; path=").append(cookie.getPath());
			}
			if (cookie.getDomain() != null) {
				txt.append("; domain=").append(cookie.getDomain());
			}
			// HttpCookie reports -1 for a session cookie, which then gets no expires attribute and
			// stays a session cookie in the WebView.
			if (cookie.getMaxAge() != -1) {
				txt.append("; expires=");
				// Max age is in seconds: a value of 3600 gives now plus 3,600,000 ms, one hour
				// ahead; getMaxAge returns long, so the product is computed in long.
				Date date = new Date(System.currentTimeMillis()
						+ (1000 * cookie.getMaxAge()));

				// US English day and month names in GMT keep the date form independent of the
				// device locale and time zone.
				SimpleDateFormat gmtFormat = new SimpleDateFormat(
						"EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				CharSequence datestring = gmtFormat.format(date);
				txt.append(datestring.toString());
			}
			if (cookie.getSecure()) {
				txt.append("; secure");
			}
			// Each cookie is set against the requested URL rather than its own domain.
			cookieManager.setCookie(httpUrl, txt.toString());
		}
		cookieSyncManager.sync();
	}

	/**
	 * Allow cross domain access: lets pages loaded from file access http and
	 * https.
	 */
	public void allowCrossDomainAccess() {
		// Any missing field or method, or any other Throwable, is caught below, so on an
		// unexpected build the call only logs, and steps completed before the failure stay
		// applied.
		try {
			// Up to API 15 the WebView holds its core directly in mWebViewCore, whose private
			// native method takes only the scheme name.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// WebView
				// mWebViewCore
				Field fieldWebViewCore = WebView.class
						.getDeclaredField("mWebViewCore");
				// setAccessible is required because the field and method are private;
				// getDeclaredField and getDeclaredMethod search only the exact class named.
				fieldWebViewCore.setAccessible(true);
				final Object objectWebViewCore = fieldWebViewCore.get(this);
				// WebViewCore
				// nativeRegisterURLSchemeAsLocal
				Method methodRegisterURLSchemeAsLocal = objectWebViewCore
						.getClass().getDeclaredMethod(
								"nativeRegisterURLSchemeAsLocal",
								new Class[] { String.class });
				methodRegisterURLSchemeAsLocal.setAccessible(true);
				// http and https allow access
				methodRegisterURLSchemeAsLocal.invoke(objectWebViewCore,
						new Object[] { "http" });
				methodRegisterURLSchemeAsLocal.invoke(objectWebViewCore,
						new Object[] { "https" });
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// For API 16 to 18 the settings object's runtime class is searched with getMethod,
				// which also finds inherited public setters.
				WebSettings webSettings = getSettings();

				// WebSettingsClassic@WebSettings
				Class clsWebSettingsClassic = webSettings.getClass();

				// WebSettingsClassic setAllowUniversalAccessFromFileURLs
				Method methodUniversalAccess = clsWebSettingsClassic.getMethod(
						"setAllowUniversalAccessFromFileURLs",
						new Class[] { boolean.class });
				methodUniversalAccess.invoke(webSettings, true);

				// WebSettingsClassic setAllowFileAccessFromFileURLs
				Method methodFileAccess = clsWebSettingsClassic.getMethod(
						"setAllowFileAccessFromFileURLs",
						new Class[] { boolean.class });
				// WebSettingsClassic@WebSettings
				methodFileAccess.invoke(webSettings, true);

				// android.webkit.WebView@WebView mProvider
				Field fieldProvider = WebView.class
						.getDeclaredField("mProvider");

				// Here the core sits behind the provider held in mProvider, so both mWebViewCore
				// and the native handle mNativeClass are read from the provider's own class.
				fieldProvider.setAccessible(true);
				final Object objectProvider = fieldProvider.get(this);

				// WebViewClassic@mWebViewCore
				Field fieldWebViewCore = objectProvider.getClass()
						.getDeclaredField("mWebViewCore");
				fieldWebViewCore.setAccessible(true);
				final Object objectWebViewCore = fieldWebViewCore
						.get(objectProvider);

				// WebViewClassic@mNativeClass
				Field fieldNativeClass = objectProvider.getClass()
						.getDeclaredField("mNativeClass");
				fieldNativeClass.setAccessible(true);
				final Object objectNativeClass = fieldNativeClass
						.get(objectProvider);

				// WebViewCore@nativeRegisterURLSchemeAsLocal
				Method methodRegisterURLSchemeAsLocal = objectWebViewCore
						.getClass().getDeclaredMethod(
								"nativeRegisterURLSchemeAsLocal",
								new Class[] { int.class, String.class });
				// This release's native method takes the native handle first; invoke unboxes the
				// value read from mNativeClass into the int parameter.
				methodRegisterURLSchemeAsLocal.setAccessible(true);
				// WebViewCore@nativeRegisterURLSchemeAsLocal
				methodRegisterURLSchemeAsLocal
						.invoke(objectWebViewCore, new Object[] {
								objectNativeClass, "http" });
				// WebViewCore@nativeRegisterURLSchemeAsLocal
				methodRegisterURLSchemeAsLocal
						.invoke(objectWebViewCore, new Object[] {
								objectNativeClass, "https" });

			} else {
				// From API 19 only the two file URL settings are switched on and no scheme is
				// registered.
				WebSettings webSettings = getSettings();

				// WebSettingsClassic@WebSettings
				Class clsWebSettings = webSettings.getClass();

				// WebSettingsClassic setAllowUniversalAccessFromFileURLs
				Method methodUniversalAccess = clsWebSettings.getMethod(
						"setAllowUniversalAccessFromFileURLs",
						new Class[] { boolean.class });
				methodUniversalAccess.invoke(webSettings, true);

				// WebSettingsClassic setAllowFileAccessFromFileURLs
				Method methodFileAccess = clsWebSettings.getMethod(
						"setAllowFileAccessFromFileURLs",
						new Class[] { boolean.class });
				// WebSettingsClassic@WebSettings
				methodFileAccess.invoke(webSettings, true);
			}

		} catch (Throwable e) {
			// Failures are only printed; the caller gets no signal whether access was granted.
			e.printStackTrace();
		}
	}
}
