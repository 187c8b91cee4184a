/*
 * Singleton that routes a share to a WeChat chat or timeline, QQ, Qzone or Weibo. share() resolves
 * the image first, passing it through FileUtil.download for QQ, loading an http URL as a Bitmap or
 * decoding a local file for the others, then hands off to shareBitmap or the QQ methods, which
 * build each platform's message and send it. The static currentContext, the last context given to
 * getInstance2, launches QQ and Qzone and shows toasts; appContext serves resources and SDK
 * creation. Results reach the caller through the passed ShareListener, a QQShareListener fed by
 * onActivityResult, or, for WeChat errors, the listener held by ShareListenerAgent.
 */
package com.rallavel.lib.asocial.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallavel.lib.asocial.R;
import com.rallavel.lib.asocial.constant.Config;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.utils.BitmapUtil;
import com.rallavel.lib.asocial.utils.FileUtil;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtilsLite;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareManager {
	/**
	 * Weibo listener: set by shareToWeibo or setListener and read by the notify methods; held
	 * strongly, unlike the one inside QQShareListener.
	 */
	private ShareListener shareListener = null;
	/**
	 * Both fields are replaced on every QQ or Qzone share, so onActivityResult forwards results to
	 * whichever pair was set last.
	 */
	private Tencent tencent = null;
	private QQShareListener qqShareListener = null;
	private Context appContext;
	/**
	 * Static and overwritten on each getInstance2 call; after clearContext it is null, and pending
	 * QQ or Qzone shares then report cancel.
	 */
	private static Context currentContext;
	private static ShareManager m_Instance = null;

	private static final int THUMB_SIZE = 100;

	private ShareManager() {
	}

	/**
	 * Creates the singleton under a class lock on first use; both context fields are reassigned on
	 * every call, outside the lock, so the latest caller's context wins. The argument must not be
	 * null, since getApplicationContext is called on it.
	 */
	public static ShareManager getInstance2(Context currentContext) {
		if (m_Instance == null) {
			synchronized (ShareManager.class) {
				if (m_Instance == null) {
					m_Instance = new ShareManager();
				}
			}
		}

		ShareManager.currentContext = currentContext;
		m_Instance.appContext = currentContext.getApplicationContext();

		return m_Instance;
	}

	/**
	 * Entry point. QQ hands the image to FileUtil.download first; Qzone passes the image string
	 * straight through; WEIBO_STORY only records the listener; every other channel gets a Bitmap
	 * (null with no image, loaded for an http URL, decoded for an existing file) and goes to
	 * shareBitmap. shareUserName and the mini program arguments matter only for WEIXIN, and an
	 * image that is neither empty, an http URL nor an existing file yields error "603".
	 */
	public void share(final String shareLink, final String title, final String description, final String image,
			final String shareUserName, final String miniProgramPath, final int miniProgramType,
			final ShareChannel channel, final ShareListener listener, final boolean weixinCardUIStyle, final String cancelAuthUrl) {
		if (channel == ShareChannel.QQ) {
			final String imageUrl = image;
			FileUtil.getInstance().download(image, new FileUtil.DownloadListener() {

				@Override
				public void onDownloadComplete(String filePath) {
					String picPath = imageUrl;
					// If no downloaded file exists, picPath stays the original string, which
					// buildQQBundle treats as a remote image when it is an http URL.
					if(ShareUtil.fileExists(filePath)){
						picPath = filePath;
					}
					shareToQQ(shareLink, title, description, picPath, listener, weixinCardUIStyle);
				}
			});
		} else if (channel == ShareChannel.QZONE) {
			shareToQzone(shareLink, title, description, image, listener, weixinCardUIStyle);
		}else if (channel == ShareChannel.WEIBO_STORY){
			setListener(cancelAuthUrl, listener);
		}

		else if (TextUtils.isEmpty(image)) {
			/**
			 * 如果不携带图片，直接以空图片分享
			 */
			shareBitmap(shareLink, title, description, shareUserName, miniProgramPath, miniProgramType, null, channel, listener, weixinCardUIStyle);
		} else if (ShareUtil.isHttpUrl(image)) {
			/**
			 * 先下载图片，再分享
			 */
			BitmapUtil.getInstance().loadBitmap(image, new BitmapUtil.BitmapListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					// If the Bitmap delivered here is null, the WeChat builders fall into their
					// no-image branches.
					shareBitmap(shareLink, title, description, shareUserName, miniProgramPath, miniProgramType, bitmap, channel, listener, weixinCardUIStyle);
				}
			});
		} else if (ShareUtil.fileExists(image)) {
			shareBitmap(shareLink, title, description, shareUserName, miniProgramPath, miniProgramType, ShareUtil.decodeFileScaled(image), channel, listener, weixinCardUIStyle);
		} else {
			String error = appContext.getString(R.string.Y);
			if(null!=listener){
				listener.onError("603", error+" imageUrl = "+image);
			}
		}
	}

	/**
	 * Dispatches a resolved Bitmap. WEIXIN and WEIXIN_CIRCLE report errors only through
	 * ShareListenerAgent, not the listener argument; WEIBO needs currentContext to be an Activity
	 * or it reports "601"; QQ and QZONE are rejected with "602", since only share() sends them; HJ
	 * and WEIBO_STORY do nothing here.
	 */
	public void shareBitmap(final String shareLink, final String title, final String description,
							final String shareUserName, final String miniProgramPath, final int miniProgramType,
							final Bitmap image,  final ShareChannel channel, final ShareListener listener,
							final boolean wxCardStyle){

		if (channel == ShareChannel.WEIXIN) {
			shareToWeixin(shareLink, title, description, shareUserName, miniProgramPath, miniProgramType, image, wxCardStyle);
		} else if (channel == ShareChannel.WEIXIN_CIRCLE) {
			shareToWeixinCircle(shareLink, title, description, image, wxCardStyle);
		} else if (channel == ShareChannel.WEIBO) {
			if (currentContext == null || !(currentContext instanceof Activity)) {
				/**
				 * 当前context不是Activity时，直接返回错误码，不分享。
				 */
				if(null!=listener){
					listener.onError("601", appContext.getString(R.string.au));
				}
			} else {
				shareToWeibo(shareLink, title, description, image,  listener);
			}
		}else if (channel == ShareChannel.QQ || channel == ShareChannel.QZONE) {
			if(null!=listener){
				listener.onError("602", appContext.getString(R.string.aq));
			}
		}
	}

	/**
	 * Posts to the WeChat timeline scene. No link and no image gives plain text of the title; an
	 * image plus a link with card style off gives a webpage card using the bitmap as thumbnail; an
	 * image without a link, or with card style on, sends the picture itself; a link alone gives a
	 * webpage whose thumbnail is the bundled drawable aH.
	 */
	private void shareToWeixinCircle(String shareLink, String title, String description, Bitmap bitmap, boolean wxCardStyle) {
		// A fresh IWXAPI is created and registered for each share, so no SDK client is kept
		// between calls.
		IWXAPI api = WXAPIFactory.createWXAPI(appContext, Config.WECHAT_APP_ID, false);
		api.registerApp(Config.WECHAT_APP_ID);
		// The caller must set this through ShareListenerAgent beforehand; the listener given to
		// share() never reaches this path.
		ShareListener listener = ShareListenerAgent.getListener();

		/**
		 * 检测微信是否安装
		 */
		if (!api.isWXAppInstalled()) {
			String error = appContext.getString(R.string.aI);
			if(null!=listener){
				listener.onError("401", error);
			}
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();

		boolean hasUrl = !TextUtils.isEmpty(shareLink);
		boolean hasImage = bitmap != null;

		if (!hasUrl && !hasImage) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = title;
			msg.mediaObject = textObj;
			msg.description = title;
		} else if (hasImage) {
			// Here the bitmap ends up only as the card's thumbnail.
			if (hasUrl && !wxCardStyle) {
				if (hasUrl) {
					fillWebpageMessage(msg, shareLink, title, description);
				}
			} else {
				// Sending the picture itself drops the link, title and description.
				WXImageObject wxImageObject = new WXImageObject(bitmap);
				msg.mediaObject = wxImageObject;
			}
			// 设置缩略图
			msg.thumbData = ShareUtil.makeThumbnailBytes(bitmap, 32);

		} else if (hasUrl) {
			fillWebpageMessage(msg, shareLink, title, description);
			Bitmap thumb = BitmapFactory.decodeResource(appContext.getResources(),
					R.drawable.aH);
			msg.thumbData = ShareUtil.makeThumbnailBytes(thumb, 32);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current millisecond time serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		api.sendReq(req);
	}

	/**
	 * Sets a webpage object plus title and description but no thumbnail, so callers must set
	 * thumbData. Example: an empty title with a 1500-character description yields a 512-character
	 * title and a 1024-character description.
	 */
	private void fillWebpageMessage(WXMediaMessage msg, String shareLink, String title, String description) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareLink;
		msg.mediaObject = webpage;

		// 标题最多512个字符，为空时用描述代替
		String shareContent = TextUtils.isEmpty(title)?description:title;
		msg.title = !TextUtils.isEmpty(shareContent)&&shareContent.length()>512 ?
				shareContent.substring(0, 512):shareContent;

		// 描述最多1024个字符
		msg.description = !TextUtils.isEmpty(description)&&description.length()>1024 ?
				description.substring(0, 1024):description;
	}

	/**
	 * 分享给微信好友
	 */
	private void shareToWeixin(String shareLink, String title, String description, String userName,
							   String miniProgramPath, int miniProgramType, Bitmap bitmap, boolean weixinCardUIStyle) {
		// Sends to a WeChat chat. Message choice follows shareToWeixinCircle, except that
		// link-bearing cases go through fillMiniProgramMessage, so a user name plus a path turns
		// the share into a mini program card, and a link without an image uses the bundled
		// drawable aH as thumbnail.
		IWXAPI api = WXAPIFactory.createWXAPI(appContext, Config.WECHAT_APP_ID, false);
		api.registerApp(Config.WECHAT_APP_ID);

		ShareListener listener = ShareListenerAgent.getListener();
		/**
		 * 检测微信是否安装
		 */
		if (!api.isWXAppInstalled()) {
			String error = appContext.getString(R.string.aI);
			if(null!=listener){
				listener.onError("401", error);
			}
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();

		boolean hasUrl = !TextUtils.isEmpty(shareLink);
		boolean hasImage = bitmap != null;

		if (!hasUrl && !hasImage) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = title;
			msg.mediaObject = textObj;
			msg.description = title;
		} else if (hasImage) {
			// Unlike the timeline path, thumbData for a link is set inside fillMiniProgramMessage.
			if (hasUrl && !weixinCardUIStyle) {
				if (hasUrl) {
					fillMiniProgramMessage(msg, shareLink, title, description, userName, miniProgramPath, miniProgramType, bitmap);
				}
			}else {
				msg.mediaObject = new WXImageObject(bitmap);
				// 设置缩略图
				msg.thumbData = ShareUtil.makeThumbnailBytes(bitmap, 32);
			}
		} else if (hasUrl) {
			fillMiniProgramMessage(msg, shareLink, title, description, userName, miniProgramPath, miniProgramType,
					BitmapFactory.decodeResource(appContext.getResources(), R.drawable.aH));
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}

	private void fillMiniProgramMessage(WXMediaMessage msg, String shareLink, String title, String description, String userName,
									 String miniProgramPath, int miniProgramType, Bitmap bitmap) {
		// Without both userName and miniProgramPath this falls back to a plain webpage object;
		// otherwise a mini program object is built, with its thumbnail made by
		// ShareUtil.compressJpegBytes rather than makeThumbnailBytes.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(miniProgramPath)) {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareLink;
			msg.mediaObject = webpage;
			msg.thumbData = ShareUtil.makeThumbnailBytes(bitmap, 32);
		}else{
			WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
			miniProgramObject.webpageUrl = shareLink;
			miniProgramObject.userName = userName;
			miniProgramObject.path = miniProgramPath;
			// 只接受 0、1、2，其他值按 0 处理
			if (miniProgramType == 0
					|| miniProgramType == 2
					|| miniProgramType == 1) {
				miniProgramObject.miniprogramType = miniProgramType;
			}else {
				miniProgramObject.miniprogramType = 0;
			}
			msg.mediaObject = miniProgramObject;
			msg.thumbData = ShareUtil.compressJpegBytes(bitmap, 128);
		}

		// 标题最多512个字符，为空时用描述代替
		String shareContent = TextUtils.isEmpty(title)?description:title;
		msg.title = !TextUtils.isEmpty(shareContent)&&shareContent.length()>512 ?
				shareContent.substring(0, 512):shareContent;

		// 描述最多1024个字符
		msg.description = !TextUtils.isEmpty(description)&&description.length()>1024 ?
				description.substring(0, 1024):description;
	}

	/**
	 * Sends raw emoji bytes to a WeChat chat, with the bundled drawable aH as thumbnail; title and
	 * description are passed through without truncation.
	 */
	public void shareEmoji(String shareLink, String title, String description, byte[] emojiFileData) {
		IWXAPI api = WXAPIFactory.createWXAPI(appContext, Config.WECHAT_APP_ID, false);
		api.registerApp(Config.WECHAT_APP_ID);

		ShareListener listener = ShareListenerAgent.getListener();

		/**
		 * 检测微信是否安装
		 */
		if (!api.isWXAppInstalled()) {
			String error = appContext.getString(R.string.aI);
			if(null!=listener){
				listener.onError("401", error);
			}
			return;
		}

		WXEmojiObject emojiObject = new WXEmojiObject();
		emojiObject.setEmojiData(emojiFileData);
		WXMediaMessage msg = new WXMediaMessage(emojiObject);
		msg.title = title;
		msg.description = description;

		Bitmap thumb = BitmapFactory.decodeResource(appContext.getResources(),
				R.drawable.aH);

		msg.thumbData = ShareUtil.makeThumbnailBytes(thumb, 32);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}

	public void shareToWeibo(String shareLink, String title, String description, Bitmap bitmap, ShareListener listener) {
		// Records the listener that notifySuccess, notifyError and notifyCancel report to,
		// replacing any earlier one.
		this.shareListener = listener;
	}

	public void notifySuccess() {
		if (shareListener != null) {
			// Reports channel WEIBO with a localized string as the response object.
			shareListener.onSuccess(StringUtilsLite.getAppString(R.string.aG), ShareChannel.WEIBO);
		}
	}

	public void notifyError() {
		if (shareListener != null) {
			// The error code is always "403".
			shareListener.onError("403", StringUtilsLite.getAppString(R.string.aF));
		}
	}

	public void notifyCancel() {
		if (shareListener != null) {
			shareListener.onCancel();
		}
	}

	/**
	 *
	 * @param weiboUrl 微博授权取消回调链接
	 * @param listener
	 */
	public void setListener(String weiboUrl, ShareListener listener) {
		// Same effect as shareToWeibo: the given listener replaces the stored one.
		this.shareListener = listener;
	}

	// QQ分享
	private void shareToQQ(final String shareLink, final String title, final String description, final String image,
						   ShareListener listener, final boolean weixinCardUIStyle) {
		// QQShareListener holds the caller's listener weakly, so the caller must keep its own
		// reference until the result arrives or the callback is silently dropped.
		qqShareListener = new QQShareListener(listener, ShareChannel.QQ);
		tencent = Tencent.createInstance(Config.QQ_APP_ID, appContext);

		final Bundle data = buildQQBundle(shareLink, title, description, image, false, weixinCardUIStyle);
		// A null bundle means a bad or missing image; buildQQBundle has already shown a toast, and
		// no callback fires for QQ, whereas Qzone below reports error 650.
		if (data == null) {
			return;
		}

		// currentContext is read when the posted runnable runs, so a clearContext in between turns
		// the share into a cancel; it must be an Activity, because it is cast to one.
		ThreadUtils.post(new Runnable() {

			@Override
			public void run() {
				if (currentContext != null) {
					tencent.shareToQQ((Activity) currentContext, data, qqShareListener);
				} else {
					qqShareListener.onCancel();
				}
			}
		});
	}

	private void shareToQzone(final String shareLink, final String title, final String description, final String image,
							  ShareListener listener, final boolean weixinCardUIStyle) {
		qqShareListener = new QQShareListener(listener, ShareChannel.QZONE);
		tencent = Tencent.createInstance(Config.QQ_APP_ID, appContext);

		final Bundle data = buildQQBundle(shareLink, title, description, image, true, weixinCardUIStyle);

		if (data == null) {
			// Error code 650 with empty messages tells the listener the bundle could not be built.
			qqShareListener.onError(new UiError(650, "", ""));
			return;
		}

		ThreadUtils.post(new Runnable() {

			@Override
			public void run() {
				if (currentContext != null) {
					tencent.shareToQzone((Activity) currentContext, data, qqShareListener);
				} else {
					qqShareListener.onCancel();
				}
			}
		});
	}

	/**
	 * Builds the Tencent share Bundle, or shows a toast and returns null. An empty title becomes
	 * string P. For Qzone, req_type is 1, targetUrl falls back to Config.DEFAULT_SHARE_URL, and an
	 * image (http URL or existing file) is required as a one-element imageUrl list. For QQ,
	 * req_type is 5 with card style and otherwise 1; an http image becomes imageUrl, and a local
	 * file becomes imageLocalUrl.
	 */
	private Bundle buildQQBundle(String shareLink, String title, String description,
			String image, boolean isToQzone, boolean weixinCardUIStyle) {
		Bundle data = new Bundle();
		if (TextUtils.isEmpty(title)) {
			title = appContext.getResources().getString(R.string.P);
		}

		if(isToQzone){
			data.putInt("req_type", 1);
			data.putString("title", title);
			data.putString("summary", description);

			if( !TextUtils.isEmpty(shareLink)){
				data.putString("targetUrl", shareLink);
			}else{
				data.putString("targetUrl", Config.DEFAULT_SHARE_URL);
			}

			//拼成一个arraylist
			ArrayList<String> imageUrls = new ArrayList<String>();
			// Qzone refuses a share without an image.
			if(TextUtils.isEmpty(image)){
				if (currentContext != null) {
					Toast.makeText(currentContext, StringUtilsLite.getAppString(R.string.ar),
							Toast.LENGTH_LONG).show();
				}
				return null;
			}
			imageUrls.add(image);
			if(ShareUtil.isHttpUrl(image)){
				//图片为一个URL
				data.putStringArrayList("imageUrl", imageUrls);
			}else if(ShareUtil.fileExists(image)){
				//图片为本地路径
				data.putStringArrayList("imageUrl", imageUrls);
			}else{
				String error = appContext.getString(R.string.Y);
				if (currentContext != null) {
					Toast.makeText(currentContext, error + " path = " + image,
							Toast.LENGTH_LONG).show();
				}
				return null;
			}

			data.putString("appName", appContext.getResources().getString(R.string.P));

		}else{
			data.putString("title", title);
			if( !TextUtils.isEmpty(shareLink)){
				data.putString("targetUrl", shareLink);
			}
			if (!TextUtils.isEmpty(description)) {
				data.putString("summary", description);
			}

			if(weixinCardUIStyle){
				data.putInt("req_type", 5);
			}else{
				data.putInt("req_type", 1);
			}

			if (!TextUtils.isEmpty(image)) {
				if (ShareUtil.isHttpUrl(image)) {
					data.putString("imageUrl", image);
					// An http image URL u with no link yields imageUrl = targetUrl = u.
					if(TextUtils.isEmpty(shareLink)){
						data.putString("targetUrl", image);
					}
				} else {
					if(ShareUtil.fileExists(image)){
						data.putString("imageLocalUrl", image);
						if( TextUtils.isEmpty(shareLink)){
							// A local image with no link forces req_type 5 even when card style is
							// off.
							data.putInt("req_type", 5);
						}
					}else{
						String error = appContext.getString(R.string.Y);
						if (currentContext != null) {
							Toast.makeText(currentContext, error + " path = " + image,
									Toast.LENGTH_LONG).show();
						}
						return null;
					}
				}
			}

			data.putString("appName", appContext.getResources().getString(R.string.P));
		}
		return data;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the hosting Activity's onActivityResult so QQ and Qzone results
		// reach qqShareListener; it does nothing until the first QQ or Qzone share creates
		// tencent.
		if (tencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
	}

	public static boolean isWeixinInstalled(Context context){
		// Builds its own IWXAPI; any exception, including one from a null context, yields false.
		try{
			Context weixinContext = context.getApplicationContext();
			IWXAPI api = WXAPIFactory.createWXAPI(weixinContext, Config.WECHAT_APP_ID, false);
			api.registerApp(Config.WECHAT_APP_ID);
			return api.isWXAppInstalled();
		}catch (Exception e){
			return false;
		}
	}

	public static void clearContext() {
		// Afterwards, pending QQ and Qzone runnables report cancel and Weibo shares fail with
		// "601".
		currentContext = null;
	}

	/**
	 * Adapts Tencent IUiListener callbacks to ShareListener, tagging successes with the channel it
	 * was built for and turning a UiError into a string code plus message. Every callback is
	 * dropped once the weakly held listener has been collected.
	 */
	public static class QQShareListener implements IUiListener {
		WeakReference<ShareListener> listenerRef;
		ShareChannel channel;
		QQShareListener(ShareListener listener, final ShareChannel channel) {
			listenerRef = new WeakReference<>(listener);
			this.channel = channel;
		}

		@Override
		public void onComplete(Object o) {
			if (listenerRef == null || listenerRef.get() == null) {
				return;
			}
			listenerRef.get().onSuccess(o, channel);
		}

		@Override
		public void onError(UiError e) {
			if (listenerRef == null || listenerRef.get() == null) {
				return;
			}
			listenerRef.get().onError(String.valueOf(e.errorCode), e.errorMessage);
		}

		@Override
		public void onCancel() {
			if (listenerRef == null || listenerRef.get() == null) {
				return;
			}
			listenerRef.get().onCancel();
		}
	}

	/**
	 * Each constant carries a lowercase channel string, returned by getChannel.
	 */
	public enum ShareChannel {
		WEIXIN("weixin"),
		WEIXIN_CIRCLE("circle"),
		WEIBO("weibo"),
		QQ("qq"),
		QZONE("qqzone"),
		WEIBO_STORY("weibo_story"),
		HJ("hj");

		private String channel;

		ShareChannel(String channel) {
			this.channel = channel;
		}

		public String getChannel() {
			return channel;
		}

		public static ShareChannel getInstance(String channel){
			// Matching below is against the constant names, case-sensitive, not the getChannel
			// strings: "WEIXIN_CIRCLE" returns WEIXIN_CIRCLE, while "circle" returns null, as do
			// empty and unknown input.
			if(TextUtils.isEmpty(channel)){
				return null;
			}

			if(channel.equals(WEIXIN_CIRCLE.name())){
				return WEIXIN_CIRCLE;
			}else if (channel.equals(WEIXIN.name())){
				return WEIXIN;
			}else if (channel.equals(WEIBO.name())){
				return WEIBO;
			}else if (channel.equals(QQ.name())){
				return QQ;
			}else if (channel.equals(QZONE.name())){
				return QZONE;
			}else if (channel.equals(WEIBO_STORY.name())){
				return WEIBO_STORY;
			}else if (channel.equals(HJ.name())){
				return HJ;
			}else {
				return null;
			}
		}
	}
}
