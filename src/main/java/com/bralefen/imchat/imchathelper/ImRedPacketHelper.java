/*
 * Handles the wallet server calls for chat red packets and converts a red packet bean to and from
 * JSON text. openRedPacket and checkRedPacketDetail follow the same path. Each builds a URL with
 * f=android_new and posts the bean's sender and ts_id in a SecurityPostJsonRequest handed to
 * HttpClient. Each reports back through an anonymous JsonRequestListener. A response with errno 0
 * reaches the caller's onSuccess, while every failing branch funnels into that listener's
 * onFailure, which shows a toast and then calls the caller's onFailed. sendRedPacketMessage does
 * no network work: it builds a red bag chat message already marked as sent and posts a clone of it
 * on the event bus.
 */
package com.bralefen.imchat.imchathelper;

import android.app.Activity;

import com.engine.utils.EncryptBean;
import com.engine.utils.JSONUtils;
import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.detail.Comment.DialogUtils;
import com.bralefen.detail.Comment.DialolgGrabBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 处理im红包
 *
 */
public class ImRedPacketHelper {
	
	public static boolean enabled = true;
	
	private static ImRedPacketHelper instance;
	
	/**
	 * Lazily creates the shared helper; holding the class lock around the null check and the
	 * construction keeps concurrent first callers from building two instances.
	 */
	public static ImRedPacketHelper getInstance(){
		synchronized (ImRedPacketHelper.class) {
			if(instance == null){
				instance = new ImRedPacketHelper();
			}
		}
		return instance;
	}
	
	
	/**
	 * 
	 * @param uid 发送对象
	 */
	public void sendRedPacketMessage(String uid ,String machine){
		// Builds a TYPE_REDBAG message addressed to uid, with machine passed in two argument
		// positions, and lets fillMessageFields complete it before the status is forced to
		// STATUS_SUCCESS.
		MessageBean msg = ImApi.getInstance().fillMessageFields(ImApi.getInstance().buildMessage(
				"", uid, machine, MessageBean.TYPE_REDBAG, "", machine));
		msg.setStatus(MessageBean.STATUS_SUCCESS);
		EventBusManager.getInstance().getEventBus().post(msg.clone());
	}
	
	
	/**
	 * Returns null when the input is null or when JSONUtils throws while parsing; the exception is
	 * only printed, so callers must null-check the result.
	 */
	public static ImRedPacketBean parseRedPacket(String object) {
		ImRedPacketBean bean = null;
		try {
			if(object != null) {
				String json = object.toString();
				bean = JSONUtils.fromJson(ImRedPacketBean.class, json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	public void openRedPacket(Activity activity, final ImRedPacketBean bean, final OpenRedPacketListener listener) {
		// A null bean fails at once through listener.onFailed, with no request sent and no toast
		// shown.
		if(bean == null) {
			if(listener != null) {
				listener.onFailed();
			}
			return;
		}
		
		HashMap<String, String> params = new HashMap<>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.WALLET.OPEN_RED_PACKET, params);
		
		JsonRequestListener requestListener = new JsonRequestListener() {
			
			@Override
			public void onResponse(JSONObject rawObject) {
				// errno starts at -1, so the null-response and null-parse paths hand -1 to
				// onFailure, which falls to its generic fail toast.
				int errno = -1;
				String message;
				if (rawObject != null) {
					// EncryptBean decodes the raw response into a DialolgGrabBean; a null result
					// takes the generic failure branch further down.
					DialolgGrabBean info = new EncryptBean<>().parseResponse(rawObject, DialolgGrabBean.class);
					
					if (info != null) {
						// Known errno values go through onFailure, so the toast and
						// listener.onFailed happen in one place. onFailure maps each errno to its
						// own text again, so the message passed here is only shown for 2212.
						if(info.errno == 2901) {
							
							message = StringUtilsLite.getString(R.string.imchat_redpacket_not_exist,new Object[0]);
							errno = 2901;
							onFailure(null, errno, message, null);
						} 
						else if(info.errno == 2903) {
							
							message = StringUtilsLite.getString(R.string.imchat_redpacket_receive,new Object[0]);
							errno = 2903;
							onFailure(null, errno, message, null);
						} 
						else if(info.errno == 2904) {
							
							message = StringUtilsLite.getString(R.string.imchat_redpacket_expire,new Object[0]);
							errno = 2904;

							onFailure(null, errno, message, null);
						} 
						else if(info.errno == 2501 ||
								info.errno == 2502 ||
								info.errno == 2302) {
							
							message = StringUtilsLite.getString(R.string.imchat_open_redpacket_fail,new Object[0]);
							onFailure(null, info.errno, message, null);
						} 
						else if(info.errno == 2212) {
							// 2212 is the only code whose server errmsg is passed through, and
							// onFailure shows it to the user as is.
							errno = info.errno;
							onFailure(null, errno, info.errmsg, null);
						}
						else if(info.errno == 0) {

							// Only errno 0 reaches onSuccess, and the caller receives the parsed
							// grab bean.
							if(listener != null) {
								listener.onSuccess(info);
							}
							
						}else{
							// Any unlisted errno, for example 1234, is reported as -1 with the
							// generic open-fail text.
							errno = -1;
							message = StringUtilsLite.getString(R.string.imchat_open_redpacket_fail,new Object[0]);
							onFailure(null, errno, message, null);
						}
					} else {
						// A response whose body cannot be parsed into a bean, and an absent
						// response (below), both report -1 with the generic text.
						onFailure(null, errno, StringUtilsLite.getString(R.string.imchat_open_redpacket_fail, new Object[0]), null);
					}
				} else {
					onFailure(null, errno, StringUtilsLite.getString(R.string.imchat_open_redpacket_fail, new Object[0]), null);
				}
			}
			
			@Override
			public void onFailure(HttpError e, int errno, String msg,JSONObject rawObject) {
				// Offline state outranks the errno, so errno 2901 while the network is down shows
				// only NO_NETWORK_TIP.
				if(!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())){
					ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NO_NETWORK_TIP);
				}
				else if(errno == 2901) {
					
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_redpacket_not_exist, new Object[0]));
					
				} 
				else if(errno == 2903) {
					
					ToastUtils.showToast(AppEnvLite.getContext(),StringUtilsLite.getString(R.string.imchat_redpacket_receive, new Object[0]));
				} 
				else if(errno == 2904) {
					
					ToastUtils.showToast(AppEnvLite.getContext(),StringUtilsLite.getString(R.string.imchat_redpacket_expire, new Object[0]));
					
				} 
				else if(errno == 2501 ||
						errno == 2502 ||
						errno == 2302) {
					
					ToastUtils.showToast(AppEnvLite.getContext(),StringUtilsLite.getString(R.string.imchat_open_redpacket_fail, new Object[0]));
				} 
				else if(errno == 2212) {
					
					ToastUtils.showToast(AppEnvLite.getContext(),msg);
				}
				else{
					// Unlisted errno values, including the -1 from the parse paths, get the
					// generic text no matter what msg was passed in.
					msg = StringUtilsLite.getString(R.string.imchat_open_redpacket_fail, new Object[0]);
					ToastUtils.showToast(AppEnvLite.getContext(), msg);
				}
				
				// Every branch of onFailure ends here, so each failure shows one toast and then
				// notifies the caller once.
				if(listener != null) {
					listener.onFailed();
				}
			}
			
		};
		
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, requestListener);
		// Both requests identify the packet by the same two values taken from the bean, sender and
		// ts_id.
		request.addPostParameter("sender", (Object) bean.sender);
		request.addPostParameter("ts_id", (Object) bean.ts_id);
		
		HttpClient.addRequest(request);
	}
	
	/**
	 * A null bean fails at once, as in openRedPacket. Unlike openRedPacket, every failure here
	 * reports -1 with the loading-fail text, and the server errno is never told apart.
	 */
	public void checkRedPacketDetail(ImRedPacketBean bean, final CheckRedPacketDetailListener listener) {
		if(bean == null) {
			if(listener != null) {
				listener.onFailed();
			}
			return;
		}
		
		HashMap<String, String> params = new HashMap<>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.WALLET.RED_PACKET_DETAIL, params);
		
		JsonRequestListener requestListener = new JsonRequestListener() {
			
			@Override
			public void onResponse(JSONObject rawObject) {
				// One message serves every failure branch below, so it is prepared before the
				// response is inspected.
				String message = StringUtilsLite.getString(R.string.imchat_loading_redpacket_fail,new Object[0]);
				if(rawObject != null) {
					// DialogUtils parses the raw object; a null result or any nonzero errno goes
					// to onFailure with the prepared text.
					DialogPackageInfoBean info = DialogUtils.parseDialogPackageInfo(rawObject);
					
					if(info != null && info.errno == 0) {
						if(info.errno == 0) {
							
							if(listener != null) {
								listener.onSuccess(info);
							}
						} else if(info.errno != 0) {
							onFailure(null, -1, message, null);
						}
					} else {
						onFailure(null, -1, message , null);
					}
				} else {
					onFailure(null, -1, message, null);
				}
			}
			
			@Override
			public void onFailure(HttpError e, int errno, String msg,JSONObject rawObject) {
				// When offline, the no-network tip replaces msg; the listener is told of the
				// failure either way.
				if(!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())){
					ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NO_NETWORK_TIP);
				}
				else
				{
					ToastUtils.showToast(AppEnvLite.getContext(), msg);
				}
				
				if(listener != null) {
					listener.onFailed();
				}
			}
			
		};
		
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, requestListener);
		request.addPostParameter("sender", (Object) bean.sender);
		request.addPostParameter("ts_id", (Object) bean.ts_id);
		// Paging values for the detail request: start is sent as an Integer 0 and length as the
		// string "100".
		request.addPostParameter("start", Integer.valueOf(0));
		request.addPostParameter("length", (Object) "100");
		
		HttpClient.addRequest(request);
	}
	
	
	/**
	 * 转换为json字符串
	 */
	public static String toJson(final ImRedPacketBean bean) {
		// A null bean, or an exception thrown by JSONUtils, yields the empty string instead of
		// JSON text.
		String result = "";
		if(bean == null) {
			return result;
		}
		
		try {
			result = JSONUtils.toJson(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
