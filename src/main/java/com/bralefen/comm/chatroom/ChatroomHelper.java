package com.bralefen.comm.chatroom;

import android.content.Context;

import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.common.AccountInfo;
import com.bralefen.comm.common.ClientConfig;
import com.bralefen.comm.im.packet.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the chatroom client of the push long connection: its server can't be had here.
 * It keeps which rooms were joined and subscribed and numbers each request, but sends nothing,
 * so no packet ever carries a chatroom result back.
 */
public class ChatroomHelper implements IChatroomHelper {
	private static final String TAG = "ChatroomHelper";
	private static volatile boolean saveLog = true;

	private final AtomicLong requestId = new AtomicLong(0);
	private final Set<String> joinedRooms = new CopyOnWriteArraySet<>();
	private final Set<String> subscribedRooms = new CopyOnWriteArraySet<>();
	private final AccountInfo accountInfo;
	private final ClientConfig config;
	private final String deviceInfo;
	private boolean started;

	public ChatroomHelper(Context context, AccountInfo accountInfo, ClientConfig config, String deviceInfo,
						  CRLogger.LoggerWriterCallback callback) {
		this.accountInfo = accountInfo;
		this.config = config;
		this.deviceInfo = deviceInfo;
		CRLogger.setWriterCallback(callback);
	}

	/**
	 * 是否把聊天室消息写入日志文件
	 */
	public static void setSaveLog(boolean save) {
		saveLog = save;
	}

	public void start() {
		started = true;
		CRLogger.info(TAG, "start, app " + config.getAppId() + ", device " + deviceInfo);
	}

	public void subscribe(String roomId, boolean lowPriority) {
		subscribedRooms.add(roomId);
		CRLogger.info(TAG, "subscribe " + roomId + " low " + lowPriority);
	}

	/**
	 * @return 本次请求的 id
	 */
	public long joinChatroom(String roomId, TreeMap<String, String> params) {
		joinedRooms.add(roomId);
		long id = requestId.incrementAndGet();
		CRLogger.info(TAG, "join " + roomId + " sn " + id);
		return id;
	}

	public long quitChatroom(String roomId) {
		joinedRooms.remove(roomId);
		subscribedRooms.remove(roomId);
		long id = requestId.incrementAndGet();
		CRLogger.info(TAG, "quit " + roomId + " sn " + id);
		return id;
	}

	/**
	 * 把收到的数据包解析为聊天室结果；没有服务器时不会收到聊天室数据包
	 */
	public List<Result> processPacket(Packet packet) {
		return new ArrayList<>();
	}

	@Override
	public boolean handleMessage(String roomId, int[] request_id, byte[] source) {
		return false;
	}

	@Override
	public long getServerTime() {
		return System.currentTimeMillis();
	}
}
