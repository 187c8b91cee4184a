/*
 * Runs a per-host network diagnosis on a background AsyncTask and streams a plain-text report to a
 * DetectorListener. The host list starts as a copy of PRESET_HOSTS, plus any hosts added later.
 * For each non-blank host, startDetection reports the carrier, connectivity, network type, local
 * IP, gateway, DNS servers and DNS resolution, then runs the LDNet TCP and traceroute probes and
 * times one HTTP request. Text goes from the worker through publishProgress to the UI thread,
 * where the listener buffers it; onPostExecute then hands over the whole report. stopDetection
 * cancels the task and resets the traceroute singleton.
 */
package com.bralefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.netease.LDNetDiagnoService.LDNetSocket;
import com.netease.LDNetDiagnoService.LDNetTraceRoute;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class NetworkDetector {
	public static final String TAG = "NetworkDetector";
	public static final String DEFAULT_IP = "0.0.0.0";

	/**
	 * Shared mutable static list whose elements are copied into each detector when it is
	 * constructed, so later changes reach only detectors created afterwards.
	 */
	public static List<String> PRESET_HOSTS = new ArrayList<>();
	static {
		PRESET_HOSTS.add(HttpConstant.liveHost);
		PRESET_HOSTS.add(HttpConstant.passportApiHost);
		PRESET_HOSTS.add(HttpConstant.systemHost);
		PRESET_HOSTS.add(HttpConstant.replyHost);
		PRESET_HOSTS.add(HttpConstant.paymentHost);
		PRESET_HOSTS.add(HttpConstant.settingHost);
		PRESET_HOSTS.add(HttpConstant.messageHost);
		PRESET_HOSTS.add(HttpConstant.activityHost);
		PRESET_HOSTS.add(HttpConstant.adHost);
	}

	/**
	 * The weak reference lets the context be collected while a task runs; if that happens, detect
	 * returns at once and finishDetection skips finish.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * Duplicates are kept and each host is diagnosed separately, in insertion order.
	 */
	private List<String> hosts;
	private DetectorListener listener;
	private AsyncTask<String, String, Void> task;
	/**
	 * Held so that stopDetection can reset the traceroute singleton started by the latest run.
	 */
	private LDNetTraceRoute traceRoute;

	public NetworkDetector(Context context) {
		hosts = new ArrayList<>();
		contextRef = new WeakReference<>(context);

		hosts.addAll(PRESET_HOSTS);
	}

	public NetworkDetector addHosts(List<String> hosts) {
		this.hosts.addAll(hosts);

		return this;
	}

	public NetworkDetector addHost(String host) {
		this.hosts.add(host);

		return this;
	}

	public DetectorListener getListener() {
		return listener;
	}

	public NetworkDetector setListener(DetectorListener listener) {
		this.listener = listener;

		return this;
	}

	/**
	 * Besides cancelling the previous run, this ensures listener is non-null, because
	 * startDetection and the task callbacks use it without checks.
	 */
	private void cancelPendingTask() {
		if (listener == null) {
			listener = new DetectorListener() {
				@Override
				public void onProgress(String msg) {
				}

				@Override
				public void onResult(String msg) {
				}
			};
		}

		cancelTask(task);

		task = null;
	}

	/**
	 * Per AsyncTask rules this must be called on the main thread; calling it again cancels the
	 * current run and restarts from the first host.
	 */
	public NetworkDetector startDetection() {
		cancelPendingTask();
		task = new AsyncTask<String, String, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				return detect(params);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				finishDetection(aVoid);
			}

			@Override
			protected void onProgressUpdate(String... values) {
				reportProgress(values);
			}

			protected Void detect(String... params) {
				final Context context = contextRef.get();
				if (context == null) {
					return null;
				}

				for (String host : hosts) {
					// Null and whitespace-only entries are skipped without any output.
					host = trimToEmpty(host);
					if (TextUtils.isEmpty(host)) {
						continue;
					}

					publish("\n诊断域名：%s\n", host);

					publish("网络运营商：%s\n", getCarrierName(context));

					boolean networkConnected = isNetworkConnected(context);
					publish("当前是否联网：%s\n", networkConnected ? "已联网" : "无联网");

					if (networkConnected) {
						String networkType = getNetworkType(context);
						publish("网络类型：%s\n", networkType);

						// The default stays for any network type other than WIFI, 4G, 3G or 2G.
						String ipAddress = "0.0.0.0";
						if ("WIFI".equals(networkType)) {
							ipAddress = getWifiIp(context);

							publish("网关：%s\n", getGatewayIp(context));
						}
						if ("4G".equals(networkType) || "3G".equals(networkType) || "2G".equals(networkType)) {
							ipAddress = getLocalIp();
						}
						publish("本机IP：%s\n", ipAddress);

						publish("本机DNS1：%s\n", getSystemProperty("dns1"));
						publish("本机DNS2：%s\n", getSystemProperty("dns2"));

						// A failed lookup marks the host as abnormal in the verdict, but the TCP,
						// traceroute and HTTP steps still run.
						try {
							InetAddress[] addresses = InetAddress.getAllByName(host);
							if (isEmptyArray(addresses)) {
								publish("DNS解析结果：%s\n", "解析失败");
								networkConnected = false;
							}

							for (int i = 0; i < addresses.length; i++) {
								publish("DNS解析结果%d：%s\n", i + 1, addresses[i].getHostAddress());
							}
						} catch (UnknownHostException e) {
							publish("DNS解析结果：%s\n", "解析失败");
							networkConnected = false;
						}

						publish("TCP连接:\n");
						// Output from the socket probe is appended inline, with each piece
						// followed by two spaces.
						LDNetSocket socket = LDNetSocket.getInstance();
						socket.initListener(new LDNetSocket.LDNetSocketListener() {
							public void OnNetSocketUpdated(String s) {
								publish(s + "  ");
							}

							public void OnNetSocketFinished(String s) {

							}
						});
						socket.isCConn = true;
						socket.exec(host);

						publish("TRACEROUTE:");
						traceRoute = LDNetTraceRoute.getInstance();
						traceRoute.initListenter(new LDNetTraceRoute.LDNetTraceRouteListener() {
							int hopCount = 0;
							@Override
							public void OnNetTraceUpdated(String s) {
								s = s.trim();
								// A piece that is exactly one digit and a colon, such as "3:",
								// gets a leading newline so that hop starts a new report line;
								// "12:" does not match.
								if (s.matches("\\d:")) {
									s = "\n" + s;
								}

								publish(s + "  ");
							}

							@Override
							public void OnNetTraceFinished() {

							}
						});
						traceRoute.isCTrace = true;
						traceRoute.startTraceRoute(host);

						// The timing covers the connect and the response code; for example,
						// 250,000,000 ns prints as 0.250000s. A code of -1 prints 0.
						long start = System.nanoTime();
						int code = getHttpStatusCode(formatText("http://%s/", host));
						long end = System.nanoTime();

						double delay = 0;
						if (code > 0) {
							delay = (end - start) / 1e9;
						}
						publish("\n响应速度：%fs\n", delay);
					}

					// The verdict reflects only connectivity and DNS resolution, not the HTTP
					// status.
					publish("诊断结果：%s\n", networkConnected ? "访问正常" : "访问异常");
				}

				publish("\n检测完毕\n");

				return null;
			}

			protected void finishDetection(Void aVoid) {
				final Context context = contextRef.get();
				if (context == null) {
					return;
				}

				// Delivers everything appended since the listener was created, through onResult.
				listener.finish();
			}

			protected void reportProgress(String... values) {
				listener.append(values[0]);
			}

			private void publish(String s, Object... args) {
				publishProgress(formatText(s, args));
			}
		};

		// Appended on the calling thread before execute, so it is the first text in the buffer.
		listener.append("开始诊断\n");
		task.execute();

		return this;
	}

	/**
	 * A cancelled AsyncTask skips onPostExecute, so after this call onResult is not delivered for
	 * the stopped run.
	 */
	public NetworkDetector stopDetection() {
		cancelTask(task);
		task = null;

		if (traceRoute != null) {
			traceRoute.resetInstance();
			traceRoute = null;
		}

		return this;
	}

	/**
	 * Returns the final status after following redirects, or -1 for any exception, including a bad
	 * URL, a timeout or an I/O error.
	 */
	public int getHttpStatusCode(final String urlStr) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlStr).openConnection();

			connection.setRequestMethod("GET");
			// This static setter changes the redirect default for every HttpURLConnection in the
			// process, not only this one.
			HttpURLConnection.setFollowRedirects(true);
			connection.setInstanceFollowRedirects(true);
			//模拟谷歌浏览器
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
					"AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
			connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			connection.setRequestProperty("Accept", "text/html,application/xhtml+xml," +
					"application/xml;q=0.9,image/webp,*/*;q=0.8");
			connection.setRequestProperty("Upgrade-Insecure-Requests", "1");
			// Connect and read are each capped at 1.5 s, which bounds how long each host's HTTP
			// step can block.
			connection.setConnectTimeout(1500);
			connection.setReadTimeout(1500);
			connection.connect();

			return connection.getResponseCode();
		} catch (Exception e) {
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * For each rmnet, eth or wlan line in /proc/net/dev, this adds the first integer after the
	 * colon: for "wlan0: 1234 56", splitting " 1234 56" on spaces gives an empty first field that
	 * fails to parse, so 1234 is added. Returns -1 on an I/O error.
	 */
	private int getTrafficBytes() {
		int bytes = 0;

		try {
			FileReader fr = new FileReader("/proc/net/dev");
			BufferedReader in = new BufferedReader(fr, 500);
			String line;
			while((line = in.readLine()) != null) {
				line = line.trim();
				if (!line.startsWith("rmnet") && !line.startsWith("eth") && !line.startsWith("wlan")) {
					continue;
				}

				String[] fields = line.split(":")[1].split(" ");
				for(int i = 0;i < fields.length; i++){
					try {
						int n = Integer.parseInt(fields[i]);
						bytes += n;
						break;
					} catch (Exception e) {
					}
				}
			}
		} catch (IOException e) {
			return -1;
		}

		return bytes;
	}

	/**
	 * The buffer is never cleared, so a listener reused across runs accumulates every report;
	 * append and finish are final so the buffering cannot be bypassed.
	 */
	static abstract public class DetectorListener {
		private StringBuilder buffer = new StringBuilder();

		public abstract void onProgress(String msg);

		public abstract void onResult(String msg);

		public final void append(String s) {
			buffer.append(s);

			onProgress(s);
		}

		public final void finish() {
			onResult(buffer.toString());
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}

		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * The default Locale controls number formatting, such as the decimal separator in the %f
	 * delay.
	 */
	public static String formatText(String format, Object... args) {

		return String.format(Locale.getDefault(), format, args);

	}

	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}

	public static boolean isEmptyArray(Object[] objects) {
		return objects == null || objects.length == 0;
	}

	/**
	 * Cancelling with true may interrupt the worker thread while it is blocked.
	 */
	public static void cancelTask(AsyncTask task) {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	/**
	 * Returns false when there is no connectivity service, no active network, or the active
	 * network is unavailable.
	 */
	public static Boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		NetworkInfo ni = cm.getActiveNetworkInfo();

		return !(ni == null || !ni.isAvailable());
	}

	/**
	 * The SIM operator string is the MCC+MNC code; only the few codes listed map to names, and any
	 * other code gives "UNKNOWN".
	 */
	public static String getCarrierName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return "UNKNOWN";
		}

		String simOperator = telephonyManager.getSimOperator();
		if (simOperator != null) {
			switch (simOperator) {
				case "46000":
				case "46002":
				case "46007":
					return "中国移动";
				case "46001":
					return "中国联通";
				case "46003":
					return "中国电信";
			}
		}
		return "UNKNOWN";
	}

	public static String getWifiIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return DEFAULT_IP;
		}

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return DEFAULT_IP;
		}

		int ipAddress = wifiInfo.getIpAddress();
		return String.format(Locale.getDefault(), "%d.%d.%d.%d",
				(ipAddress & 0xFF),
				(ipAddress >> 8 & 0xFF),
				(ipAddress >> 16 & 0xFF),
				(ipAddress >> 24 & 0xFF));
	}

	public static String getLocalIp() {
		try {
			// Returns the first non-loopback IPv4 address in platform enumeration order, which may
			// belong to any interface.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface ni = en.nextElement();
				for (Enumeration<InetAddress> enIp = ni.getInetAddresses(); enIp.hasMoreElements();) {
					final InetAddress inetAddress = enIp.nextElement();
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return DEFAULT_IP;
	}

	/**
	 * Uses the same low-byte-first decoding as getWifiIp, and returns null rather than DEFAULT_IP
	 * when no DhcpInfo is available.
	 */
	public static String getGatewayIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return DEFAULT_IP;
		}

		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String dns = null;
		if (dhcpInfo != null) {
			int gateway = dhcpInfo.gateway;
			dns = String.format(Locale.getDefault(), "%d.%d.%d.%d",
					(gateway & 0xFF),
					(gateway >> 8 & 0xFF),
					(gateway >> 16 & 0xFF),
					(gateway >> 24 & 0xFF));
		}
		return dns;
	}

	/**
	 * Runs "getprop net.<propName>" and joins its output lines with no separator before trimming;
	 * on any exception it returns DEFAULT_IP.
	 */
	public static String getSystemProperty(final String propName) {
		String line = "";
		BufferedReader input = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("getprop net." + propName);
			input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String read;
			while ((read = input.readLine()) != null) {
				line += read;
			}

			input.close();
			process.waitFor();
			line = line.trim();
		} catch (final Exception ex) {
			ex.printStackTrace();
			line = DEFAULT_IP;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (final Exception ignored) {
			}

		}

		return line;
	}

	/**
	 * detect compares this value with "WIFI", "4G", "3G" and "2G" to choose how to find the local
	 * IP.
	 */
	public static String getNetworkType(Context context) {
		return HttpUtils.getNetworkName(context);
	}

}
