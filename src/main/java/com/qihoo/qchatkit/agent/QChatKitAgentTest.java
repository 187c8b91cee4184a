/*
 * Manual test drivers that call QChatKitAgent to send text, @ and image messages to a group and to
 * run group operations, logging each callback result. Image sending is a chain of callbacks: the
 * file is compressed, an upload URL and token are requested, the thumbnail file is uploaded, a
 * download URL is fetched, and only then is the message sent with that URL set as its remote URL.
 * Every outgoing message is built by genGroupSendMessage, with the given user as sender and the
 * group as both recipient and conversation. dataKey is created once when the class loads and
 * passed to both the upload-URL and download-URL requests.
 */
package com.qihoo.qchatkit.agent;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.s3.upload.LiveCloudUpload;
import com.qihoo.qchat.s3.upload.OnUploadListener;
import com.qihoo.qchat.s3.upload.utils.UploadError;
import com.qihoo.qchat.thumbnails.CompressListener;
import com.qihoo.qchat.thumbnails.CompressorManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QChatKitAgentTest {
	
	/**
	 * Log tag used by every Logger call in this class.
	 */
	static final String TAG = "QChatKitAgentTest";

	/**
	 * One trace id, generated in the static initializer below, shared by every upload-URL and
	 * download-URL request for as long as the class stays loaded, so all image tests in a process
	 * pass the same key.
	 */
	private static String dataKey = null;

	static {
		dataKey = CommonUtils.genTraceId();
	}
	
	/**
	 * Sends a fixed local image path to a fixed group and user through the three-argument
	 * overload.
	 */
	private static void testSendImgMsgs() {
		String imgPath = "/sdcard/long.jpg";
		testSendImgMsgs(2000025, 43865077,imgPath);
	}

	/**
	 * Starts the image chain; it returns silently when the file is missing or has zero length, so
	 * nothing is compressed or logged in that case.
	 */
	public static void testSendImgMsgs( final long gid, final long userId,final String imgPath) {
		File img = new File(imgPath);
		if (!img.exists() || img.length() == 0) {
			return;
		}
		// gid and userId are final so the listener can forward them, together with the three paths
		// it receives, to the five-argument overload that continues the chain.
		CompressorManager.getInstance().compress(img, gid, new CompressListener() {
			@Override
			public void onSuccess(String thumbnailsPath, String tinyLocalPath, String tinyPath) {
				Logger.i(TAG, "testSendImgMsgs onSuccess thumbnailsPath:" + thumbnailsPath + ", tinyLocalPath:" + tinyLocalPath + ", tinyPath:" + tinyPath);
				testSendImgMsgs(gid, userId, thumbnailsPath, tinyLocalPath, tinyPath);
			}

			@Override
			public void onError(Throwable e) {
				// On compression failure the chain stops here and only the error message is
				// logged.
				Logger.i(TAG, "testSendImgMsgs onError :"
								+ e.getMessage());
			}
		});
	}

	/**
	 * Builds the image message first, then requests an upload URL sized to the thumbnail file,
	 * which is the file that gets uploaded.
	 */
	public static void testSendImgMsgs(final long gid, final long userId,
			String thumbnailsPath, String tinyLocalPath, String tinyPath) {
		TimerUtils.start("testUpload");
		final Message msg = genGroupSendMessage(gid, userId);
		msg.setType(Message.Type.IMAGE);
		ImageMessageBody body = new ImageMessageBody();
		// thumbnailsPath is stored as the thumbnail URL and is also the file passed to doUpload
		// below; tinyLocalPath becomes the local URL.
		body.setThumbnailUrl(thumbnailsPath);
		body.setLocalUrl(tinyLocalPath);
		body.setTinyPath(tinyPath);
		msg.addBody(body);

		// The message is already built when this check runs, so a missing thumbnail just drops it
		// without sending anything.
		final File img = new File(thumbnailsPath);
		if (!img.exists()) {
			Logger.i(TAG, "testUpload failed img no exist");
			return;
		}
		long length = img.length();
		// The file length is passed both as the size and to LiveCloudUpload.getParallel to pick
		// the parallel count; 1 and 0 are passed as given.
		QChatKitAgent.asyncGetUploadUrl(1,
				gid, length, LiveCloudUpload.getParallel(length), 0, dataKey,
				new QChatCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject retVal) {
						Logger.i(TAG, "testGetUploadUrl onSuccess url:" + retVal.optString("url"));
						// The token and url from the response are handed to doUpload along with
						// the message and file.
						String token = retVal.optString("token");
						String url = retVal.optString("url");
						doUpload(msg, img, token, url);
					}

					@Override
					public void onError(int errno, String errmsg) {
						Logger.i(TAG, "testGetUploadUrl onError errno:" + errno
										+ ",errmsg:" + errmsg);
					}

				});
		// stop runs as soon as asyncGetUploadUrl returns, so the timed span covers only the work
		// done before that return, not the callback.
		TimerUtils.stop();
	}

	/**
	 * Uploads the file with the token to host; only on success does the message travel on to
	 * getDownloadUrl, and a failure ends the chain with a log line.
	 */
	private static void doUpload(final Message imgMsg, File img, String token, String host) {
		TimerUtils.start("doUpload");
		Logger.i(TAG, "ddyy upload start ,file:" + img.getAbsolutePath()
				+ ", host:" + host);
		LiveCloudUpload.uploadFile(img, token, host, new OnUploadListener() {
			@Override
			public void onSuccess(String fileName) {
				Logger.i(TAG, "ddyy upload onSuccess:" + fileName);
				getDownloadUrl(imgMsg);
			}

			@Override
			public void onProgress(long total, long progress) {
				Logger.i(TAG, "ddyy upload onProgress total:" + total
						+ ", progress: " + progress);
			}

			@Override
			public void onBlockProgress(int totalBlocks, int currBlock) {
				Logger.i(TAG, "ddyy upload onBlockProgress total:"
						+ totalBlocks + ", currBlock: " + currBlock);
			}

			@Override
			public void onFailed(UploadError uploadError) {
				Logger.i(TAG,
								"ddyy upload onFailed :" + uploadError.getErrMsg()
										+ "," + uploadError.getErrCode()
										+ ", e:" + uploadError.toString());
			}
		});
		TimerUtils.stop();
	}
	
	/**
	 * Requests a download URL for the group held in msg.getTo(); when it is non-empty, stores it
	 * on the message's image body and sends the message.
	 */
	private static void getDownloadUrl(final Message msg) {
		TimerUtils.start("getDownloadUrl");
		// Passes the same dataKey that asyncGetUploadUrl received for this image.
		QChatKitAgent.asyncGetDownloadUrl(1,
				msg.getTo().getId(), 864000,
				dataKey, new QChatCallback<String>() {
					@Override
					public void onSuccess(String url) {
						Logger.i(TAG, "testSendImageMsg getDownloadUrl:" + url);
						// An empty or null URL ends the chain here without sending the message.
						if (TextUtils.isEmpty(url)) {
							return;
						}
						// The cast holds because testSendImgMsgs built this message with an
						// ImageMessageBody.
						ImageMessageBody imgMsgBody = (ImageMessageBody) msg.getBody();
						if (imgMsgBody == null) {
							Logger.i(TAG, "testSendImageMsg getDownloadUrl imgMsgBody is null");
							return;
						}
						imgMsgBody.setRemoteUrl(url);
						if (imgMsgBody == null) {
							return;
						}
						// The status is set to UPLOADED_FILE and the updated body handed to
						// addBody before asyncSendMsg is called.
						msg.setStatus(Message.Status.UPLOADED_FILE);
						msg.addBody(imgMsgBody);
						QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
									@Override
									public void onMsgStatusChanged(Message msg) {
										Logger.i(TAG, "testSendImageMsg onMsgStatusChanged:" + msg);
									}
								});
					}

					@Override
					public void onError(int errno, String errmsg) {
						Logger.i(TAG,
								"testSendImageMsg getDownloadUrl onError errno:"
										+ errno + ",errmsg:" + errmsg);
					}
				});
		TimerUtils.stop();
	}

	/**
	 * Uses a fixed group and user; ctx is forwarded but not read by the overload.
	 */
	public static void testSendTxtMsgs(Context ctx) {
		testSendTxtMsgs(ctx, 2000025, 43865077);
	}

	public static void testSendTxtMsgs(Context ctx, long gid, long userId) {
		Logger.i(TAG, "testTxtSendMsgs start");
		// The bound is 1, so one message is sent, with text such as "test:0-" followed by the
		// current milliseconds.
		for(int i = 0; i < 1; i++) {
			Message msg = genGroupSendMessage(gid,userId);
			msg.setType(Message.Type.TXT);
			TextMessageBody body = new TextMessageBody("test:"+i+"-"+System.currentTimeMillis());
			msg.addBody(body);
			QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
				@Override
				public void onMsgStatusChanged(Message msg) {
					// The cast holds because the message was sent with a TextMessageBody.
					TextMessageBody tmb = (TextMessageBody)msg.getBody();
					Logger.i(TAG, "testTxtSendMsgs onMsgStatusChanged traceId:" + msg.getTraceId() + ", msg:" + tmb.getMessage() + ", status:" + msg.getStatus());
				}
			});
		}
	}

	/**
	 * atIds become the mentioned user ids on the AtMessageBody; the list is passed on as given.
	 */
	public static void testSendAtMsgs(Context ctx, long gid, long userId, List<Long> atIds) {
		Message msg = genGroupSendMessage(gid,userId);
		msg.setType(Message.Type.AT);
		AtMessageBody body = new AtMessageBody("test:atmsg-" + System.currentTimeMillis());
		body.setAtUserIds(atIds);
		msg.addBody(body);
		QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
			@Override
			public void onMsgStatusChanged(Message msg) {
				AtMessageBody tmb = (AtMessageBody)msg.getBody();
				Logger.i(TAG, "testSendAtMsgs onMsgStatusChanged traceId:" + msg.getTraceId() + ", msg:" + tmb.getMessage() + ", status:" + msg.getStatus());
			}
		});
	}

	public static void testSendAtAllMsgs(Context ctx, long gid, long userId) {
		Message msg = genGroupSendMessage(gid,userId);
		msg.setType(Message.Type.AT);
		AtMessageBody body = new AtMessageBody("test:atmsg-" + System.currentTimeMillis());
		// setAtAll replaces an explicit id list; otherwise this matches testSendAtMsgs.
		body.setAtAll();
		msg.addBody(body);
		QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
			@Override
			public void onMsgStatusChanged(Message msg) {
				AtMessageBody tmb = (AtMessageBody)msg.getBody();
				Logger.i(TAG, "testSendAtAllMsgs onMsgStatusChanged traceId:" + msg.getTraceId() + ", msg:" + tmb.getMessage() + ", status:" + msg.getStatus());
			}
		});
	}
	
	/**
	 * Callers must still set the type and add a body. Each call gets a fresh trace id, and the
	 * conversation id is the group id.
	 */
	private static Message genGroupSendMessage(long gid, long userId) {
		Message msg = new Message();
		BizUser from = new BizUser();
		from.setId(userId);
		from.setNickname("self");
		msg.setFrom(from);
		
		Contact groupTo = new Contact();
		groupTo.setId(gid);
		groupTo.setNickname("targetGroup");
		msg.setTo(groupTo);
		
		msg.setTraceId(CommonUtils.genTraceId());
		msg.setConversationId(gid);
		msg.setDirect(Message.Direct.SEND);
		msg.setChatType(Message.ChatType.GroupChat);
		return msg;
	}

	/**
	 * Incoming variant: the sender nickname is "from" plus the id (42 gives "from42") and the
	 * conversation id is the sender's id, not the group id.
	 */
	private static Message genGroupReceiveMessage(long gid, long userId) {
		Message msg = new Message();
		BizUser from = new BizUser();
		from.setId(userId);
		from.setNickname("from" + userId);
		msg.setFrom(from);
		
		Contact groupTo = new Contact();
		groupTo.setId(gid);
		groupTo.setNickname("targetGroup");
		msg.setTo(groupTo);
		
		msg.setTraceId(CommonUtils.genTraceId());
		msg.setConversationId(from.getId());
		msg.setDirect(Message.Direct.RECEIVE);
		msg.setChatType(Message.ChatType.GroupChat);
		return msg;
	}

	public static void testGetGroupMembers() {
		testGetGroupMembers(2000025);
	}

	public static void testGetGroupMembers(long gid) {
		Logger.i(TAG, "testGetGroupMembers start");
		// The second argument 0 is passed as given; the raw QChatCallback makes retVal an Object.
		QChatKitAgent.asyncGetGroupMembers(gid, 0, new QChatCallback(){

			@Override
			public void onSuccess(Object retVal) {
				Logger.i(TAG, "testGetGroupMembers onSuccess:" + retVal);
			}

			@Override
			public void onError(int errno, String errmsg) {
				Logger.i(TAG, "testGetGroupMembers onError errno：" + errno + ",errmsg:" + errmsg);
			}

		});
	}

	public static void testGetGroupInfo() {
		testGetGroupInfo(2000025);
	}
	
	public static void testGetGroupInfo(long gid) {
		Logger.i(TAG, "testGetGroupInfo start");
		QChatKitAgent.asyncGetGroupInfo(gid, 0, new QChatCallback(){

			@Override
			public void onSuccess(Object retVal) {
				Logger.i(TAG, "testGetGroupInfo onSuccess:" + retVal);
			}

			@Override
			public void onError(int errno, String errmsg) {
				Logger.i(TAG, "testGetGroupInfo onError errno：" + errno + ",errmsg:" + errmsg);
			}

		});
	}

	/**
	 * Removes one fixed user id from a fixed group, passing an empty string as the third argument.
	 */
	public static void testKickGroup() {
		Logger.i(TAG, "testKickGroup start");
		List<Long> users = new ArrayList<Long>();
		users.add(40000384L);
		QChatKitAgent.asyncKickGroup(2000025, users, "", new QChatCallback(){

			@Override
			public void onSuccess(Object retVal) {
				Logger.i(TAG, "testKickGroup onSuccess");
			}

			@Override
			public void onError(int errno, String errmsg) {
				Logger.i(TAG, "testKickGroup onError errno：" + errno + ",errmsg:" + errmsg);
			}
			
		});
	}

	public static void testQuitGroup() {
		Logger.i(TAG, "testQuitGroup start");
		// Uses a different group id than the other group tests.
		QChatKitAgent.asyncQuitGroup(2000005, new QChatCallback() {
			@Override
			public void onSuccess(Object retVal) {
				Logger.i(TAG, "testQuitGroup onSuccess");
			}

			@Override
			public void onError(int errno, String errmsg) {
				Logger.i(TAG, "testQuitGroup onError errno:" + errno + ", errmsg:" + errmsg);
			}
		});
	}

	public static void testModifyGroupNotice() {
		Logger.i(TAG, "testModifyGroupNotice start");
		// The notice text is "test:" plus the current milliseconds, with the flag set to true.
		QChatKitAgent.asyncModifyGroupNotice(2000025, "test:" + System.currentTimeMillis(), true, new QChatCallback() {
					@Override
					public void onSuccess(Object retVal) {
						Logger.i(TAG, "testModifyGroupNotice onSuccess");
					}

					@Override
					public void onError(int errno, String errmsg) {
						Logger.i(TAG, "testModifyGroupNotice onError errno:" + errno + ", errmsg:" + errmsg);
					}
				});
	}

	public static void testSetGroupTop() {
		Logger.i(TAG, "testSetGroupTop start");
		// Passes false for the top setting; the callback receives the resulting QHGroup.
		QChatKitAgent.asyncSetGroupTop(2000025, false, new QChatCallback<QHGroup>() {
					@Override
					public void onSuccess(QHGroup retVal) {
						Logger.i(TAG, "testSetGroupTop onSuccess:" + retVal);
					}

					@Override
					public void onError(int errno, String errmsg) {
						Logger.i(TAG, "testSetGroupTop onError errno:" + errno + ", errmsg:" + errmsg);
					}
				});
	}

	public static void testSetGroupNotDisturb() {
		Logger.i(TAG, "testSetGroupNotDisturb start");
		QChatKitAgent.asyncSetGroupNotDisturb(2000025, false, new QChatCallback<QHGroup>() {
					@Override
					public void onSuccess(QHGroup retVal) {
						Logger.i(TAG, "testSetGroupNotDisturb onSuccess : " + retVal);
					}

					@Override
					public void onError(int errno, String errmsg) {
						Logger.i(TAG, "testSetGroupNotDisturb onError errno:" + errno + ", errmsg:" + errmsg);
					}
				});
	}

	/**
	 * Runs on a new thread and builds a BizUser for each id from start to start+count-1, clearing
	 * the list whenever it reaches 200; for start 1000 and count 450 it clears after ids 1199 and
	 * 1399, leaving 50 users at the end.
	 */
	public static void testInsertUser(final long start, final int count) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.i(TAG,"testInsertUser start:" + start);
				List<BizUser> users = new ArrayList<BizUser>(200);
				Logger.i(TAG, "testInsertUser when users is empty size:" + users.size());
				for (int i = 0; i < count; i++) {
					long userId = start + i;
					BizUser user = new BizUser();
					user.setUserId(userId);
					user.setAvatarUrl("http://image.example/a96787ba9f64fe9ced708066b09b8118-100_100.jpg");
					user.setNickname("user" + userId);
					users.add(user);
					if (users.size() == 200) {
						users.clear();
					}
				}
				Logger.i(TAG,"testInsertUser end:" + start);
			}
		}).start();
	}

	public static void testInsertMsg(final long groupId, final long from, final long msgId, final int count) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	public static void runTest(Context ctx) {
	}

}
