/*
 * Static entry point an app calls to start the chat SDK, log a user in, open the long connection,
 * and read or change conversations, groups, members and messages. login runs doLogin, which takes
 * the SDK managers from QChatAgent and registers listeners that keep the in-memory group and user
 * caches current. It then uses a long-link token stored per user with an expiry, syncs the group
 * list from the server at most once a day, and connects. Most public methods check login first and
 * then either call a manager or call AsyncNetHelper, turning the JSON reply into models with
 * genQHGroup, genBizUser or genQHGroupMember and writing them back through the managers. Per-day
 * markers kept in shared preferences decide whether group info and member lists may be read from
 * the local database, and init then login must run before the other calls because the manager
 * fields are filled in doLogin.
 */
package com.qihoo.qchatkit.agent;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.group.GroupNoticeChangeListener;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QChatConnectErrorCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.user.UserInfoChangeListener;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.SPUtils;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.appintf.net.AsyncNetHelper;
import com.qihoo.qchatkit.appintf.net.NetActionListener;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.push_360.QPushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 SDK客户端入口类
 */
public class QChatKitAgent {
	
	final static String TAG = "QChatKitAgent";
    
    /**
     * Keys of the map that asyncQueryTypedUnReadCount returns: unread count of the group-notice
     * conversation, the sum over not-disturb conversations, and the sum over all other
     * conversations.
     */
    final static public int UnReadTypedGroupNotice = 1;
    final static public int UnReadTypedNotDisturb = 2;
    final static public int UnReadTypedDisturb = 3;
    
    /**
     * Managers copied from QChatAgent in doLogin; they stay null until a first login reaches
     * doLogin, and they are re-read when connect rebuilds the agent after a connection error.
     */
    private static ConversationManager mConMgr;
    private static QHGroupManager mGrpMgr;
    /**
     * Set in login before doLogin runs; asyncSendMsg uses it after its own login check.
     */
    private static MsgSender mSender;
    private static ChatManager mChatMgr;
    private static UserManager mUserMgr;
    /**
     * Reports app foreground changes; created on the main thread by the runnable that init posts.
     */
    private static ActivityLifecycleHelper mActivityHelper;

    /**
     * The token, token expiry and sync-all date are stored under the user id through SPUtils,
     * while the two group-sync keys are stored without a user id and also serve as locks for their
     * in-memory copies.
     */
    final private static String SP_KEY_LONG_LINK_TOKEN = "ll_token";
    final private static String SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME = "ll_token_expired_time";
    final private static String SP_KEY_SYNC_ALL_LAST_DATE = "sync_all_last_date";
    final private static String SP_KEY_SYNC_GROUP_INFO = "sync_group_info";
    final private static String SP_KEY_SYNC_GROUP_MEMBER = "sync_group_member";
    
    /**
     * Progress of asyncLoadCache. The user and group-info change listeners drop updates until the
     * state is LOAD_SUCCESS, so the caches are not written piecemeal before the full group list
     * has been loaded.
     */
    private static int CACHE_STATUS_DEFAULT = 0;
    private static int CACHE_STATUS_LOADING = 1;
    private static int CACHE_STATUS_LOAD_GROUP_FAILED = -1;
    private static int CACHE_STATUS_LOAD_SUCCESS = 2;
    private static int mCacheStatus = CACHE_STATUS_DEFAULT;
    
    /**
     * Guards mConversationChangedListeners; register, unregister and dispatch all take it.
     */
    private static Object mConversationChangedListenerLock = new Object();
    private static List<ConversationChangedListener> mConversationChangedListeners = new ArrayList<ConversationChangedListener>();

    /**
     * Sent with the send, kick, quit, accept-join, download-URL, upload-URL and token requests.
     */
    private static int SDK_VERSION = 1;
    
    /**
     * Returns the context held by the QChatAgent singleton; initPush and the foreground listener
     * check it for null before using it.
     */
    public static Context getAppContext() {
    	return QChatAgent.getInstance().getAppContext();
    }
    
    /**
     获取当前登录用户id

     @return 用户id
     */
    public static long getUserId() {
    	// The agent keeps the id as a string; it is converted with CommonUtils.str2long so it can
    	// be compared with numeric member ids, as handleJoinAction does.
    	return CommonUtils.str2long(QChatAgent.getInstance().getUserId());
    }
    
    /**
     登录
     * 
     * @param userId 用户ID
     * @return true：成功， false：失败
     */
    public static synchronized boolean login(final String userId) {
        Logger.i(TAG, "login start userId:" + userId);
    	// An empty id is rejected before the init state is even checked.
    	if(TextUtils.isEmpty(userId)) {
            return false;
        }
    	
        if(!checkIsInit()) {
            Logger.i(TAG, "when login , sdk not init");
            return false;
        }
        
        // Logging in again with the id already logged in returns true without repeating any setup,
        // so doLogin does not register its listeners a second time.
        String logindId = QChatAgent.getInstance().getUserId();
        if(userId.equals(logindId)) {
            Logger.i(TAG, "login same userId:" + userId);
            return true;
        }
        
        // Order matters: doLogin must fill the managers before initPush, which requires checkLogin
        // to pass, and before syncAllAndConnect, whose group sync writes through mGrpMgr.
        mSender = MsgSender.getInstance();
        QChatAgent.getInstance().setDebugMode(AppCommonHelper.getAppIsDebug());
    	doLogin(userId);
        initPush();
        // A token still within its stored expiry skips the token request; otherwise
        // updateLongLinkToken asks the server for one, stores it and then runs syncAllAndConnect
        // itself. In both cases login returns true before the connection exists.
        String llToken = getLonkLinkToken(getAppContext(), userId);
        if(!TextUtils.isEmpty(llToken)) {
        	syncAllAndConnect(llToken, userId);
        } else {
    		updateLongLinkToken(userId);
        }
        
    	return true;
    }
    
    /**
     SDK初始化
     initConfig 初始化配置类
     */
    public static synchronized void init(final Application application, InitConfig initConfig) {
    	// A null application is ignored without any error.
    	if(application == null) {
    		return;
    	}
    	
    	QChatAgent.getInstance().init(application, initConfig);
        
        // The lifecycle helper is created and its listener registered by a runnable posted to the
        // main looper, so this work runs on the main thread later rather than inside init,
        // whichever thread init was called from.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	mActivityHelper = ActivityLifecycleHelper.getInstance(application);
                mActivityHelper.registerForegroundChangedListener(mForegroundChangedListener);
            }
        };
        handler.post(runnable);
    }
    
    /**
     * Logs the agent in as the user, stores its managers, starts the cache load and registers one
     * listener each on the user, group-notice, group-info and conversation managers. It is also
     * called from connect's error path after the agent is rebuilt, which is why it re-reads every
     * manager from the agent instead of keeping the old ones.
     */
    private static void doLogin(final String userId) {
        Logger.i(TAG, "doLogin start userId:" + userId);
    	// An id the agent judges invalid stops here, leaving the manager fields as they were.
    	if(QChatAgent.getInstance().isInvalidUserId(userId)) {
            return;
        }
        QChatAgent.getInstance().login(userId);
    	
        mConMgr = QChatAgent.getInstance().getConversationManager();
        mGrpMgr = QChatAgent.getInstance().getQHGroupManager();
        mChatMgr = QChatAgent.getInstance().getChatManager();
        mUserMgr = QChatAgent.getInstance().getUserManager();
        
        // asyncLoadCache sets the status to LOADING before the listeners below exist, so any user
        // or group change arriving before the load finishes is skipped.
        asyncLoadCache();
        
        
        mUserMgr.registerUserInfoChangeListener(new UserInfoChangeListener() {
        	
        	@Override
        	public void onChange(HashMap<Long, BizUser> userInfoMaps) {
        		// Changes arriving while the cache has not loaded are dropped here; the full load
        		// later seeds UserCache from the members of every loaded group.
        		if(!checkLogin(null)) {
                    return;
                }
                Logger.i(TAG, ":UserInfoChangeListener onChange:" + userInfoMaps.size()
                        + ", mCacheStatus:" + mCacheStatus);
                
                if(CACHE_STATUS_LOAD_SUCCESS != mCacheStatus) {
                    return;
                }

                //仅更新缓存，更新DB操作由sdk完成
                UserCache.set(userInfoMaps);
				
			}
		});
        
        // Reads the notice body's data JSON, takes its "gid" and branches on the action. A JSON
        // error inside any branch is caught and logged, which ends handling of that notice at the
        // point of failure.
        mGrpMgr.registGroupNoticeChangeListener(new GroupNoticeChangeListener() {
            
            @Override
            public void onChange(final QHGroup.Action action, Message noticeMsg) {
            	
            	if(!checkLogin(null)) {
                    return;
                }
                
                NoticeMessageBody body = (NoticeMessageBody) noticeMsg.getBody();
                if(body == null) {
                    return;
                }
                
                JSONObject data = body.getData();

                String operatorId = body.getOperatorId();
                
                Logger.i(TAG, ":onGroupNoticeChange Action:" + action + ",data:" + data);
                
                try {
                    // getLong throws when "gid" is missing or not numeric, which the catch below
                    // logs.
                    long groupId = data.getLong("gid");
                    if(QHGroup.Action.JOIN == action) {
                    	handleJoinAction(groupId, data);
                    } else if (QHGroup.Action.KICK == action) {
                    	handleKickAction(groupId, body);
                    } else if (QHGroup.Action.QUIT == action) {
                    	handleQuitAction(groupId, noticeMsg.getMsgTime(), noticeMsg.getMsgSvrId(), data, operatorId);
                    } else if (QHGroup.Action.RENAME == action) {
                    	handleRenameAction(groupId, data);
                    } else if (QHGroup.Action.MODIFY_NOTICE == action || QHGroup.Action.SET_PROFILE == action
                    		|| QHGroup.Action.UPDATE_GROUP_AVATAR == action) {
                    	// For notice, profile and avatar changes the "extends" object carries the
                    	// whole group, so the group is rebuilt from it and written as-is.
                    	JSONObject extends_ = data.getJSONObject("extends");
                    	QHGroup group = genQHGroup(extends_);
                    	mGrpMgr.asyncUpdateGroupInfo(group, null);
                    } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
                        handleApplyJoinGroupAction(groupId, noticeMsg);
                    }
                    
                } catch (Throwable e) {
                    Logger.i(TAG, ":onGroupChange Throwable " + e.getMessage());
                }
            }
            
            // Saves each new member and the matching user profile, and when the current user is
            // among them marks the group NORMAL so it counts as joined locally. Example:
            // new_members for uids 5 and 9 with the current user 9 give two members, two users and
            // status NORMAL; without 9 the status set by genQHGroup is left alone.
            private void handleJoinAction(long groupId, JSONObject data) throws JSONException {
            	JSONObject extends_ = data.getJSONObject("extends");
            	List<QHGroupMember> members = new ArrayList<QHGroupMember>();

            	QHGroup group = genQHGroup(extends_);
            	
            	List<BizUser> users = new ArrayList<BizUser>();
            	boolean hasMyId = false;
            	JSONArray newMembers = extends_.getJSONArray("new_members");
            	int membersLen = newMembers.length();
            	for(int pos = 0; pos < membersLen; pos ++ ) {
            		JSONObject userInfo = newMembers.getJSONObject(pos);
            		QHGroupMember member = genQHGroupMember(groupId, userInfo);
            		if(member != null) {
            			members.add(member);
                		
                		if(member.getUserId() == getUserId()) {
                    		hasMyId = true;
                    	}
            		}
            		
            		BizUser user = genBizUser(userInfo);
            		if(user != null) {
            			users.add(user);	
            		}
            	}
            	
            	// Both writes pass a null callback, so their failures are not reported back here.
            	mUserMgr.updateUserInfos(users, null);
            	mGrpMgr.asyncSaveGroupMembers(members, null);
            	
            	if(hasMyId) {
            		group.setGroupStatus(QHGroup.GroupStatus.NORMAL);
            	}

        		mGrpMgr.asyncUpdateGroupInfo(group, null);

            	QPushAgent.showNotice(QChatKitAgent.getAppContext());
            }
            
            // When the notice targets the current user, only the group status becomes KICKED and
            // no member rows are removed. Otherwise each target id string is converted and
            // non-positive results are dropped; e.g. targets "12" and "34" give the kick list [12,
            // 34]. If nothing positive remains no kick is issued, but the group info is still
            // updated.
            private void handleKickAction(long groupId, NoticeMessageBody body) throws JSONException {
            	JSONObject extends_ = body.getData().getJSONObject("extends");
            	
            	QHGroup group = genQHGroup(extends_);
            	
        		if(body.isToMe()) {
        			group.setGroupStatus(QHGroup.GroupStatus.KICKED);
        		} else {
        			List<Long> userIds = new ArrayList<Long>();
                	List<String> targetIds = body.getTargetUserIds();
                	for(String targetId : targetIds) {
                		long userId = CommonUtils.str2long(targetId);
                		if(userId > 0) {
                			userIds.add(userId);
                		}
                	}
                	
                	if(!userIds.isEmpty()) {
                		mGrpMgr.asyncKickGroup(groupId, userIds, null);
                	}
        		}
        		
        		mGrpMgr.asyncUpdateGroupInfo(group, null);
            }
            
            // Compares the operator id string with the logged-in id. If the current user quit, the
            // conversation up to the notice's time and server id is deleted, the group is exited
            // locally and removed from QChatKitGroupCache; otherwise the operator is removed as a
            // member and the group info refreshed. An operator id that does not convert to a
            // positive number changes nothing.
            private void handleQuitAction(long groupId, long msgTime, long msgSvrId, JSONObject data, String operatorId) throws JSONException {
            	JSONObject extends_ = data.getJSONObject("extends");
            	QHGroup group = genQHGroup(extends_);
            	
            	if(QChatAgent.getInstance().getUserId().equals(operatorId)) {
            		mConMgr.deleteConversation(groupId, msgTime, msgSvrId, Conversation.ConversationType.Normal, null);
            		mGrpMgr.asyncExitGroup(groupId, null);
            		QChatKitGroupCache.delete(groupId);
            	} else {
            		long userId = CommonUtils.str2long(operatorId);
            		if(userId > 0) {
            			List<Long> userIds = new ArrayList<Long>();
                		userIds.add(userId);
                		mGrpMgr.asyncKickGroup(groupId, userIds, null);
                		mGrpMgr.asyncUpdateGroupInfo(group, null);
            		}
            	}
            }
            
            // A rename rewrites the stored group info from the "extends" object only.
            private void handleRenameAction(long groupId, JSONObject data) throws JSONException {
                JSONObject extends_ = data.getJSONObject("extends");
                QHGroup group = genQHGroup(extends_);
                mGrpMgr.asyncUpdateGroupInfo(group, null);
            }

            // A join-request notice needs a local group row owned by the current user, so one is
            // created with NORMAL status if missing; then the notice is saved as a group-notice
            // conversation and listeners are told about the group id. Errors in either step are
            // swallowed silently.
            private void handleApplyJoinGroupAction(long gid, Message msg) {
                QHGroup group = new QHGroup();
                group.setId(gid);
                group.setOwnerId(getUserId());
                group.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                mGrpMgr.asyncCreateSelfGroupIfNotExist(group, new QChatCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        mConMgr.saveGroupNoticeConversation(msg, new QChatCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                dispatchConversationChangedListener(gid);
                            }

                            @Override
                            public void onError(int errno, String msg) {
                            }
                        });
                    }

                    @Override
                    public void onError(int errno, String msg) {
                    }
                });
            }
        });
        
        // Keeps QChatKitGroupCache in step with the SDK: a null value removes the group, anything
        // else replaces it, and each changed id is passed on to the conversation listeners. Like
        // the user listener, it skips changes until the cache has loaded.
        mGrpMgr.registGroupInfoChangeListener(new GroupInfoChangeListener() {
			
			@Override
			public void onChange(HashMap<Long, QHGroup> groups) {
				if(!checkLogin(null)) {
                    return;
                }
				
				if(CACHE_STATUS_LOAD_SUCCESS != mCacheStatus) {
                    return;
                }
				
				if(groups == null || groups.isEmpty()) {
					return ;
				}
				
				for(Map.Entry<Long, QHGroup> entry : groups.entrySet()) {
					long groupId = entry.getKey();
					
					QHGroup group = entry.getValue();
					if(group == null) {
						QChatKitGroupCache.delete(groupId);
					} else {
						QChatKitGroupCache.set(group);
					}
					
					dispatchConversationChangedListener(groupId);
				}
			}
		});
        
        // SDK conversation changes are forwarded to this class's own listener list through
        // dispatchConversationChangedListener.
        mConMgr.registConversationChangedListener(new ConversationChangedListener() {
            @Override
            public void onChanged(Long conversationId) {
                if(!checkLogin(null)) {
                    return;
                }
            	dispatchConversationChangedListener(conversationId);
            }
        });
    }
    
    /**
     * At most once per day per user, as compared by convDate strings, the group list is pulled and
     * merged before connecting. The connection is made whether the sync succeeds or fails, but the
     * date is recorded only on success, so a failed sync is tried again on the next call.
     */
    private static void syncAllAndConnect(String llToken, final String userID) {
    	if(getNeedSyncAll(getAppContext(), userID)) {
    		final String finalToken = llToken;
    		asyncGetGroupList(CommonUtils.str2long(userID), new QChatCallback() {
				
				@Override
				public void onSuccess(Object result) {
					setSyncAllLastDate(getAppContext(), userID);
					doNext();
				}
				
				@Override
				public void onError(int errno, String errmsg) {
					doNext();
				}
				
				private void doNext() {
					connect(finalToken);
				}
			});
    		
    	} else {
    		connect(llToken);
    	}
    }
    
    private static void connect(String llToken) {
    	// Single-element arrays let the anonymous callback assign these values; onError fills them
    	// before checkLastUserLogon reads them.
    	final String[] lastUserId = {null};
    	final InitConfig[] lastConfig = {null}; 
    	// Opens the long link with the token. On any error except SDK_NOT_INIT the agent is torn
    	// down and rebuilt for the same user and config: destroy, clear the stored token, init,
    	// restore debug mode, doLogin. Then, if the captured user still counts as valid, a new
    	// token is requested, and on success that request calls connect again.
    	QChatAgent.getInstance().connectIM(llToken, false, new QChatConnectErrorCallback() {
			
			@Override
			public void onError(int errno, String errmsg) {
				Logger.i(TAG, "connect onError :" + errno);
                if(Errors.QChatNo.SDK_NOT_INIT == errno) {
                    return ;
                }
				
				// The user id and config are captured before destroy so the rebuild can reuse
				// them.
				lastUserId[0] = QChatAgent.getInstance().getUserId();
                lastConfig[0] = GlobalConfig.getInitConfig();
                final Context context = getAppContext();
                // Locks the class, the same monitor that the synchronized login and init hold, so
                // a rebuild cannot interleave with either call.
                synchronized (QChatKitAgent.class) {
                    QChatAgent.getInstance().destroy();
                    if (context != null) {
                        // An expiry of -1 seconds stores a time one second in the past, so
                        // getLonkLinkToken returns null and the next login fetches a fresh token.
                        setLongLinkToken(context, lastUserId[0], null, -1);
                        QChatAgent.getInstance().init(context, lastConfig[0]);
                        QChatAgent.getInstance().setDebugMode(AppCommonHelper.getAppIsDebug());
                        doLogin(lastUserId[0]);
                    }
                }

                // This runs even when the context was null and no rebuild happened; it still
                // requests a token if a config was captured and the id is valid.
                if(checkLastUserLogon()) {
					Logger.i(TAG, "connect onError updateLongLinkToken :" + lastUserId[0]);
					updateLongLinkToken(lastUserId[0]);
                }
			}

            // False when onError did not capture an init config; otherwise true when the agent
            // accepts the captured user id.
            public boolean checkLastUserLogon() {
                if (lastConfig[0] == null) {
                    return false;
                }
                boolean invalid = QChatAgent.getInstance().isInvalidUserId(lastUserId[0]);
                return !invalid;
            }
		});
    }
    
    /**
     注销，释放资源
     **/
    public static void logout() {
    	// Push logout runs first, reading getAppContext before the agent is destroyed.
    	QPushAgent.logout(getAppContext());
    	QChatAgent.getInstance().destroy();
    }
    
    private static boolean checkIsInit() {
    	return QChatAgent.getInstance().isInited();
    }
    
    /**
     * Both the agent's init state and its login state must hold.
     */
    public static boolean checkLogin() {
    	boolean isInit = checkIsInit();
    	boolean isInLogon = QChatAgent.getInstance().isLogined();
    	return isInit && isInLogon;
    }
    
    /**
     * Reports -9998 "sdk not login" to the callback when the check fails; many callers pass null
     * and use only the boolean.
     */
    private static boolean checkLogin(QChatCallback cb) {
    	if(checkLogin()) {
    		return true;
    	}
    	CallbackUtils.onError(cb, -9998, "sdk not login");
    	return false;
    }
    
    /** 获取所有未读消息数
     *  公开类型未读消息数，可见 Conversation.ConversationType
     */
    public static void asyncQueryAllUnReadCount(final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	// Plain delegation; the conversation manager computes and delivers the total.
    	mConMgr.asyncQueryAllUnReadCount(cb);
    }
    
    /**  
     * 获取非免打扰未读总数 
     * 
     * @param  cb callback with result, Integer value
     **/
    public static void asyncQueryDisturbUnReadCount(final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	mConMgr.asyncQueryDisturbUnReadCount(cb);
    }
    
    /**  
     * 获取不同类型未读数 
     * @param  cb callback with result, Map<Integer, Integer> <UnReadType, ResultValue>
     **/
    public static void asyncQueryTypedUnReadCount(final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	// Counts are built from the full conversation list rather than queried by type. Example: a
    	// group-notice conversation with 5 unread, not-disturb conversations with 2 and 3, and one
    	// other conversation with 4 give {1=5, 2=5, 3=4}.
    	mConMgr.asyncGetAllConversations(new QChatCallback() {

			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				List<Conversation> conversationList = (List<Conversation>)result;
				// With no conversations the callback receives null, not a map of zeros.
				if(conversationList == null || conversationList.isEmpty()) {
					CallbackUtils.onSuccess(cb, null);
					return ;
				}
				Map<Integer, Integer> userCountMap = new HashMap<Integer, Integer>();
				int N = conversationList.size();
				int notDisturbCount = 0;
				int disturbCount = 0;
				for(int i = 0; i < N; i ++) {
					Conversation conversation = conversationList.get(i);
					if(Conversation.ConversationType.GroupNotice == conversation.getConversationType()) {
						// If several group-notice conversations exist, the later one's count
						// replaces the earlier; group-notice counts are never added to either sum,
						// even when the conversation is marked not-disturb.
						userCountMap.put(UnReadTypedGroupNotice, conversation.getUnreadMessageCount());
						continue;
					}
					
					if(conversation.isNotDisturb()) {
						notDisturbCount += conversation.getUnreadMessageCount();
						continue;
					}
					
					disturbCount += conversation.getUnreadMessageCount();

				}

				userCountMap.put(UnReadTypedNotDisturb, notDisturbCount);
				userCountMap.put(UnReadTypedDisturb, disturbCount);
				CallbackUtils.onSuccess(cb, userCountMap);
			}

			@Override
			public void onError(int errno, String errmsg) {
				CallbackUtils.onError(cb, errno, errmsg);
			}
		});
    }
    
    /** 
     * 所有会话设置为已读
     */
    public static void asyncSetAllMsgRead() {
    	if(!checkLogin(null)) {
    		return;
    	}
    	// Fire-and-forget: there is no callback, and nothing happens when not logged in.
    	mConMgr.asyncSetAllMsgRead();
    }

    /**
     * 更新msg到db
     * @param msg 一定一定会更新到db
     */
    public static void asyncUpdateMessage(Message msg, QChatCallback cb) {
        if(!checkLogin(cb)) {
            return;
        }
        // The chat manager both writes the message and reports to cb.
        mChatMgr.updateMessage(msg, cb);
    }
    /**
     * 获取会话
     * @param conversationId 会话id
     * @param conversationType 会话的类型
     * @param cb 回调接口
     */
    public static void asyncGetConversation(final long conversationId, int conversationType, QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	mConMgr.asyncGetConversation(conversationId, conversationType, cb);
    }

    /**
     * 创建一个会话
     * @param conversationId 会话id
     * @return 会话对象
     */
    public static Conversation createGroupConversation(final long conversationId) {
    	// Returns null instead of a conversation when not logged in; the conversation is created
    	// with ChatType.Group.
    	if(!checkLogin(null)) {
    		return null;
    	}
    	return mConMgr.createConversation(conversationId, Conversation.ChatType.Group);
    }
    /** 
     * 获取所有的会话
     * @param cb 回调接口
     */
    public static void asyncGetAllConversations(QChatCallback cb) {
        if(!checkLogin(cb)) {
            return;
        }
    	mConMgr.asyncGetAllConversations(cb);
    }
    
    /** 
     * 删除会话
     * @param conversationId
     * @param conversationType
     * @param cb
     */
    public static void asyncDeleteConverstaion(long conversationId, Conversation.ConversationType conversationType, QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	// The local conversation and its type are handed to the conversation manager, which
    	// reports to cb.
    	mConMgr.deleteConversation(conversationId, conversationType, cb);
    }
    
    /**
     * Without network it returns all groups from the database. With network it collects the
     * "created" and "joined" arrays, starts a merge into the database with no callback and reports
     * the list at once, without waiting for the merge and without setting group status, unlike
     * asyncGetGroupList.
     */
    public static void testAsyncGetGroupList(final long uid, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(!com.qihoo.qchatkit.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
    		mGrpMgr.asyncGetAllGroup(cb);
    		return;
    	}
     
    	AsyncNetHelper.getGroupList(0, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "getGroupList onResponse data:" + data);
                
                try {
                	JSONObject json = new JSONObject(data);

                	if(json == null) {
                		// cb is called directly on this path and the success path, so this method
                		// needs a non-null callback once the network call is made.
                		cb.onSuccess(null);
                		return;
                	}
                	
                	List<QHGroup> groupList = new ArrayList<QHGroup>();
                	
                	JSONArray created = json.optJSONArray("created");
                	if(created != null && created.length() > 0) {
                		for(int pos = 0, len = created.length(); pos < len; pos ++) {
                			JSONObject groupJson = created.getJSONObject(pos);
                			
                			QHGroup group = genQHGroup(groupJson);
                			
                			groupList.add(group);
                		}
                	}
                	
                	JSONArray joined = json.optJSONArray("joined");
                	if(joined != null && joined.length() > 0) {
                		for(int pos = 0, len = joined.length(); pos < len; pos ++) {
                			JSONObject groupJson = joined.getJSONObject(pos);
                			
                			QHGroup group = genQHGroup(groupJson);
                			
                			groupList.add(group);
                		}
                	}
                	
                	mGrpMgr.asyncMergeGroupInfos(uid, groupList, null);
                    cb.onSuccess(groupList);
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    // Parse errors are routed into onFailure with -9002, so the callback sees a
                    // single error path for transport and parsing failures.
                    onFailure(e, -9002, exMsg, null);
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    /**
     * 获取群列表
     * @param uid 用户id
     * @param cb 回调接口
     */
    private static void asyncGetGroupList(final long uid, final QChatCallback cb) {
     
    	// Pulls created and joined groups, merges them into the database for uid, then refreshes
    	// member lists whose stored count differs from the server total. The callback gets the
    	// group list after all needed member fetches succeed, or an error from any step.
    	AsyncNetHelper.getGroupList(0, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncGetGroupList getGroupList onResponse data:" + data);
                
                try {
                	JSONObject json = new JSONObject(data);

                	if(json == null) {
                		cb.onSuccess(null);
                		return;
                	}
                	
                	List<QHGroup> groupList = new ArrayList<QHGroup>();
                	
                	JSONArray created = json.optJSONArray("created");
                	if(created != null && created.length() > 0) {
                		for(int pos = 0, len = created.length(); pos < len; pos ++) {
                			JSONObject groupJson = created.getJSONObject(pos);
                			
                			QHGroup group = genQHGroup(groupJson);

                			// Each listed group is set to NORMAL before merging, since genQHGroup
                			// leaves the status unset.
                			group.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                			groupList.add(group);
                		}
                	}
                	
                	JSONArray joined = json.optJSONArray("joined");
                	if(joined != null && joined.length() > 0) {
                		for(int pos = 0, len = joined.length(); pos < len; pos ++) {
                			JSONObject groupJson = joined.getJSONObject(pos);
                			
                			QHGroup group = genQHGroup(groupJson);
                			
                			group.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                			groupList.add(group);
                		}
                	}
                	
                	mergeLocalGroupInfos(groupList);
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    // onFailure forwards the -9002 error to cb; the log line after it records the
                    // same message.
                    onFailure(e, -9002, exMsg, null);
                    
                    Logger.i(TAG, "asyncGetGroupList getGroupList Throwable:" + exMsg);
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                Logger.i(TAG, "asyncGetGroupList getGroupList onFailure errno :" + errno + ", msg:" + msg);
                CallbackUtils.onError(cb, errno, msg);
            }
            
            private void mergeLocalGroupInfos(final List<QHGroup> groupList) {
            	Logger.i(TAG, "asyncGetGroupList mergeLocalGroupInfos groupList :" + groupList);
            	// An empty list skips both the merge and the member sync and reports success with
            	// that list.
            	if(groupList == null || groupList.isEmpty()) {
            		cb.onSuccess(groupList);
            		return;
            	}

            	mGrpMgr.asyncMergeGroupInfos(uid, groupList, new QChatCallback() {

					@Override
					public void onSuccess(Object result) {
                        syncMembers(groupList);
					}

					@Override
					public void onError(int errno, String errmsg) {
						CallbackUtils.onError(cb, errno, errmsg);
					}
				});
            }
            
            // Stored member counts come back keyed by the group id as a string. A group is
            // refetched when it has no stored count or the count differs from getMemberTotal:
            // group 10 with total 5 and 5 stored rows is skipped, group 11 with total 8 and 6
            // stored rows is fetched. Success fires once the number of finished fetches equals the
            // number requested.
            private void syncMembers(final List<QHGroup> newGroupList) {
                List<Long> groupIds = new ArrayList<Long>();
                for (QHGroup group : newGroupList) {
                    groupIds.add(group.getId());
                }
                final HashMap<String, Integer> local = mGrpMgr.getMemberCount(groupIds);
                final List<Long> needUpdateGroupIds = new ArrayList<Long>();
                for (QHGroup group : newGroupList) {
                    Integer count = local.get(String.valueOf(group.getId()));
                    if (count != null && group.getMemberTotal() == count) {
                        continue;
                    }
                    needUpdateGroupIds.add(group.getId());
                }
                if (needUpdateGroupIds.isEmpty()) {
                    cb.onSuccess(newGroupList);
                    return;
                }

                final List<Long> updatedGroupIds = new ArrayList<Long>();
                for (final Long groupId : needUpdateGroupIds) {
                    // Goes through the public three-argument asyncGetGroupMembers, so a group
                    // whose members were already synced today is read from the database instead of
                    // the network.
                    asyncGetGroupMembers(groupId, 0, new QChatCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            updatedGroupIds.add(groupId);
                        if (updatedGroupIds.size() == needUpdateGroupIds.size()){
                            cb.onSuccess(newGroupList);
                        }
                        }

                        @Override
                        public void onError(int errno, String errmsg) {
                            // Each failed fetch reports its own error to cb, and a failure keeps
                            // the finished count from ever reaching the requested count.
                            CallbackUtils.onError(cb, errno, errmsg);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * 获取用户信息
     * @param userIds 用户ID列表
     * @param cb 回调接口
     */
    public static void asyncGetUserInfos(final List<Long> userIds, QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	// A null or empty id list is rejected with -9901 before reaching the user manager.
    	if(userIds == null || userIds.isEmpty()) {
    		CallbackUtils.onError(cb, -9901, "userIds is null or empty");
    		return;
    	}

    	mUserMgr.getUserInfoList(userIds, cb);
    }
    
    /**
     * 获取群信息
     * @param groupId 群ID
     * @param memberVersion 成员版本号
     * @param cb 回调接口
     */
    public static void asyncGetGroupInfo(final long groupId, final long memberVersion, final QChatCallback cb) {
    	// Chooses the source: the database when offline; the database when the group was synced
    	// today and its stored members are complete; otherwise the network through doGetGroupInfo.
    	// Stored data counts as complete only when the member list is non-empty and its size
    	// equals getMemberTotal; e.g. total 8 with 6 stored members goes to the network.
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0) {
            CallbackUtils.onError(cb, -9901, "groupId is invalid");
    		return;
    	}
    	
    	if(!com.qihoo.qchatkit.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
    	    Logger.i(TAG, "asyncGetGroupInfo network no connected, get from db");
    		mGrpMgr.asyncGetGroupInfo(groupId, cb);
    		return;
    	}
    	
    	if(!getNeedSyncGroupInfo(getAppContext(), groupId)) {
    	    Logger.i(TAG, "asyncGetGroupInfo no need sync, get from db");
    	    mGrpMgr.asyncGetGroupInfo(groupId, new QChatCallback<QHGroup>() {
                @Override
                public void onSuccess(QHGroup data) {
                    if(data == null || data.getMembers() == null || data.getMembers().isEmpty()
                            || data.getMembers().size() != data.getMemberTotal()) {
                        doGetGroupInfo(groupId, memberVersion, cb);
                        return;
                    }

                    CallbackUtils.onSuccess(cb, data);
                }

                @Override
                public void onError(int errno, String errmsg) {
                    // A database error falls back to the network rather than failing the call.
                    doGetGroupInfo(groupId, memberVersion, cb);
                }
            });

    	    return;
    	}

    	doGetGroupInfo(groupId, memberVersion, cb);
    }

	/**
	 * Network path: fetch the group JSON, store it with asyncUpdateGroupInfo, then force a member
	 * fetch at the returned member version. The daily group-info marker is set only after the
	 * members arrive, so a failure at any step leaves the group to be fetched from the network
	 * next time. The callback receives the group with its members attached.
	 */
	private static void doGetGroupInfo(final long groupId, final long memberVersion, final QChatCallback cb) {
		if(groupId <= 0) {
            CallbackUtils.onError(cb, -9901, "groupId is invalid");
    		return;
    	}

        Logger.i(TAG, "doGetGroupInfo from net");
		
		AsyncNetHelper.getGroupInfo(groupId, memberVersion, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncGetGroupInfo onResponse data:" + data);
                
                try {
                	JSONObject json = new JSONObject(data);

                	if(json == null) {
                		Logger.i(TAG, "asyncGetGroupInfo onResponse data is null");
                		CallbackUtils.onError(cb, -9801, "parse json failed");
                		return;
                	} 
                	
                	updateGroupInfo(json);
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
            
            private void updateGroupInfo(JSONObject json) {
            	final QHGroup groupInfo = genQHGroup(json);
            	
            	mGrpMgr.asyncUpdateGroupInfo(groupInfo, new QChatCallback() {
					
					@Override
					public void onSuccess(Object result) {
						getMembers(groupInfo);
					}
					
					@Override
					public void onError(int errno, String errmsg) {
						CallbackUtils.onError(cb, errno, errmsg);
					}
				});
            }
            
            private void getMembers(final QHGroup groupInfo) {
            	// Uses the forced fetch, which ignores the daily member marker, so members are
            	// always fetched together with the new group info when online.
            	asyncForceGetGroupMembers(groupInfo.getId(), groupInfo.getMemberVersion(), new QChatCallback() {
					
					@Override
					public void onSuccess(Object result) {
                        setSyncedGroupInfo(getAppContext(), groupId);
						@SuppressWarnings("unchecked")
						List<QHGroupMember> memberList = (List<QHGroupMember>)result;
						// A null member list still reports success, with the group's members left
						// unset.
						if(memberList != null) {
							groupInfo.setMembers(memberList);
						}
						Logger.i(TAG, "asyncGetGroupInfo onResponse memberList size:"
								+ (memberList == null ? 0 : memberList.size()));
						CallbackUtils.onSuccess(cb, groupInfo);
					}
					
					@Override
					public void onError(int errno, String errmsg) {
						CallbackUtils.onError(cb, errno, errmsg);
					}
				});
            }
        });
	}
	
	/**
	 * Same as the public member query except that the daily member marker is not consulted:
	 * offline reads the database, online fetches the first 400 members from the network.
	 */
	private static void asyncForceGetGroupMembers(final long groupId, final long memberVersion, final QChatCallback cb) {
		if(!checkLogin(cb)) {
    		return;
    	}

    	if(!com.qihoo.qchatkit.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
    		Logger.i(TAG, "asyncForceGetGroupMembers network no connected, get from db");
    		mGrpMgr.asyncGetGroupMembers(groupId, cb);
    		return;
    	}

        Logger.i(TAG, "asyncForceGetGroupMembers do");
    	asyncGetGroupMembers(groupId, memberVersion,
                1, 400,
                cb);
	}
	
	/**
     * 获取群成员列表
     * 
     * @param groupId 会话ID
     * @param memberVersion 大于0表示增量拉取
     * @param cb 回调接口
     */
	public static void asyncGetGroupMembers(final long groupId, final long memberVersion, final QChatCallback cb) {
		// Offline reads the database. When members were synced today the database is used unless
		// it returns null or an empty list, in which case the first 400 are fetched from the
		// network; a database error is reported as it is, without trying the network. Otherwise
		// the network fetch runs directly.
		if(!checkLogin(cb)) {
    		return;
    	}

    	if(!com.qihoo.qchatkit.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
    		Logger.i(TAG, "asyncGetGroupMembers network no connected, get from db");
    		mGrpMgr.asyncGetGroupMembers(groupId, cb);
    		return;
    	}

    	if(!getNeedSyncGroupMember(getAppContext(), groupId)) {
            Logger.i(TAG, "asyncGetGroupMembers no need sync, get from db");
            mGrpMgr.asyncGetGroupMembers(groupId, new QChatCallback<List<QHGroupMember>>() {
                @Override
                public void onSuccess(List<QHGroupMember> data) {
                    if(data == null) {
                        Logger.i(TAG, "asyncGetGroupMembers get from db data is null");
                        asyncGetGroupMembers(groupId, memberVersion, 1,
                                400,
                                cb);
                        return;
                    }

                    if(data == null || data.isEmpty()) {
                        Logger.i(TAG, "asyncGetGroupMembers get from db memberList is null or empty");
                        asyncGetGroupMembers(groupId, memberVersion,
                                1, 400,
                                cb);
                        return;
                    }

                    CallbackUtils.onSuccess(cb, data);
                }

                @Override
                public void onError(int errno, String errmsg) {
                    CallbackUtils.onError(cb, errno, errmsg);
                }
            });

    	    return;
    	}

        asyncGetGroupMembers(groupId, memberVersion,
                1, 400,
                cb);
	}
	
	/**
	 * Fetches one page of members from the server. memberIndex is 1-based and turned into an
	 * offset: index 1 with length 400 starts at 0, index 3 starts at 800. A non-positive group id,
	 * index or length is rejected with -9901.
	 */
	private static void asyncGetGroupMembers(final long groupId, final long memberVersion, final int memberIndex, final int memberLength, final QChatCallback cb) {
		if(groupId <= 0
    			|| memberIndex <= 0
    			|| memberLength <= 0) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}

        Logger.i(TAG, "asyncGetGroupMembers from net");
		
    	int start = (memberIndex - 1) * memberLength;
    	
		AsyncNetHelper.getGroupMembers(groupId, memberVersion, start , memberLength, "", new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                // The member marker is set as soon as any response arrives, before parsing, so a
                // reply that fails to parse still counts as synced for today.
                setSyncedGroupMember(getAppContext(), groupId);
                Logger.i(TAG, "asyncGetGroupMembers onResponse data:" + data);
                
                try {
                	JSONObject json = new JSONObject(data);

                	if(json == null) {
                		Logger.i(TAG, "asyncGetGroupMembers onResponse data is null");
                		CallbackUtils.onError(cb, -9801, "parse json failed");
                		return;
                	}
                	
                	JSONArray memberArray = json.optJSONArray("members");
                	List<BizUser> userList = new ArrayList<BizUser>();
                	List<QHGroupMember> memberList = new ArrayList<QHGroupMember>();
                	
                	// A reply without "members" leaves memberArray null, so this call throws and
                	// the catch reports -9002.
                	int length = memberArray.length();
                	for(int pos = 0; pos < length; pos ++ ) {
                		JSONObject memberJson = memberArray.optJSONObject(pos);

                		// Each entry yields a user and, from that user, a member; an entry that is
                		// not an object yields neither.
                		BizUser user = genBizUser(memberJson);
                		if(user != null) {
                			userList.add(user);
                		}

                		QHGroupMember member = genQHGroupMember(groupId, user, memberJson);
                		if(member != null) {
                			memberList.add(member);
                		}
                	}
                	
                    Logger.i(TAG, "asyncGetGroupMembers onResponse memberList is :" + memberList.size());
                	
                	// Users are written with no callback, while the member write reports to cb, so
                	// cb's result is whatever asyncUpdateGroupMembers delivers.
                	mUserMgr.updateUserInfos(userList, null);
                	mGrpMgr.asyncUpdateGroupMembers(memberList, cb);
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                    
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
	}
    
    /**
     * 踢人
     * @param groupId 群ID
     * @param memberIds 需要被踢的成员id列表
     * @param cb 回调接口
     */
    public static void asyncKickGroup(final long groupId, final List<Long> memberIds, String exts, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	// Needs a positive group id and at least one member id.
    	if(groupId <= 0
    			|| memberIds == null
    			|| memberIds.isEmpty()) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}
    	
    	final String traceId = CommonUtils.genTraceId();
        
    	// Member ids are joined with commas, e.g. [5, 7] becomes "5,7".
    	AsyncNetHelper.kickGroup(groupId, CommonUtils.join(memberIds, ','), exts, SDK_VERSION, traceId, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "kickGroup onResponse data:" + data);
                
                try {
                	JSONObject json = new JSONObject(data);
                	
                	// The reply is read as the updated group; one manager call then removes the
                	// kicked members locally, stores the group and reports to cb.
                	QHGroup group = genQHGroup(json);

                	mGrpMgr.asyncKickAndUpdateGroup(group, memberIds, cb);
                	
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * 离群
     * @param groupId 群ID 
     * @param cb 回调接口
     */
    public static void asyncQuitGroup(final long groupId, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0) {
    		CallbackUtils.onError(cb, -9901, "groupId is invalid");
    		return;
    	}

    	final String traceId = CommonUtils.genTraceId();
        
    	AsyncNetHelper.quitGroup(groupId, SDK_VERSION, traceId, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "quitGroup onResponse data:" + data);
                // The reply body is not parsed. On any response the group is exited locally and
                // both daily markers for it are cleared, so a later query for the group fetches
                // info and members from the network again.
                mGrpMgr.asyncExitGroup(groupId, cb);
                clearSyncedGroupInfo(getAppContext(), groupId);
                clearSyncedGroupMember(getAppContext(), groupId);
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
            	Logger.i(TAG, "quitGroup onFailure errno:" + errno + ", msg:" + msg);
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * 修改群公告
     * @param groupId 群ID
     * @param notice 群公告内容
     * @param isDeleted 删除标识
     * @param cb 回调接口
     */
    public static void asyncModifyGroupNotice(final long groupId, final String notice, final boolean isDeleted, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	// Login is checked here; asyncModifyGroupInfo itself only validates its parameters.
    	asyncModifyGroupInfo(groupId, "notice", notice, isDeleted, cb);
    }
    
    /**
     * Sends one key/value change, or a delete of that key, and stores the group object the server
     * returns. A null or empty value is allowed; only the key must be non-empty.
     */
    private static void asyncModifyGroupInfo(final long groupId, String key, String value, final boolean isDelete, final QChatCallback cb) {
    	if(groupId <= 0
    			|| TextUtils.isEmpty(key)) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}

    	AsyncNetHelper.modifyGroupInfo(groupId, key, value, isDelete, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncModifyGroupInfo onResponse data:" + data);
                try {
                	JSONObject json = new JSONObject(data);
                	QHGroup group = genQHGroup(json);
                	mGrpMgr.asyncUpdateGroupInfo(group, cb);
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                    
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
            	Logger.i(TAG, "asyncModifyGroupInfo onFailure errno:" + errno + ",msg:" + msg);
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * 置顶
     * @param groupId 群ID
     * @param isTop true:置顶;   false:取消置顶
     * @param cb 回调接口
     */
    public static void asyncSetGroupTop(final long groupId, final boolean isTop, final QChatCallback cb) {
    	// The flag is sent under "top" as the string form of CommonUtils.bool2int, and genQHGroup
    	// reads "top" back from the reply's "settings" object.
    	asyncSetGroupProfile(groupId, "top", String.valueOf(CommonUtils.bool2int(isTop)), cb);
    }
    
    /**
     * 设置免打扰
     * @param groupId 群ID
     * @param isNotDisturb true:免打扰;   false:取消免打扰
     * @param cb 回调接口
     */
    public static void asyncSetGroupNotDisturb(final long groupId, final boolean isNotDisturb, final QChatCallback cb) {
    	// The key is spelled "no_distub", the same spelling genQHGroup reads from "settings", so
    	// the two must stay in step.
    	asyncSetGroupProfile(groupId, "no_distub", String.valueOf(CommonUtils.bool2int(isNotDisturb)), cb);
    }
    
    /**
     * Unlike asyncModifyGroupInfo, both key and value must be non-empty. The server reply is the
     * updated group and replaces the stored one, which is reported to cb.
     */
    private static void asyncSetGroupProfile(final long groupId, String key, String value, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0
    			|| TextUtils.isEmpty(key)
    			|| TextUtils.isEmpty(value)) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}

    	AsyncNetHelper.setGroupProfile(groupId, key, value, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "setGroupProfile onResponse data:" + data);
                try {
                	JSONObject json = new JSONObject(data);
                	QHGroup group = genQHGroup(json);
                	mGrpMgr.asyncUpdateGroupInfo(group, cb);
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                    
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * 拉取群Feeds列表
     * @param groupId 群ID
     * @param cb 回调接口
     */
    public static void asyncGetFeedsListInGroup(final long groupId, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}

    	AsyncNetHelper.getFeedsListInGroup(groupId, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "getFeedsListInGroup onResponse data:" + data);
                
                try {
                	// The parsed reply object goes straight to cb without being stored; a null cb
                	// is skipped.
                	JSONObject json = new JSONObject(data);
                	if(cb != null) {
                		cb.onSuccess(json);
                	}
                	
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * 获取群Feed入口配置
     * @param groupId 群ID
     * @param cb 回调接口
     */
    public static void asyncGetFeedsEnterInGroup(final long groupId, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}
    	// Same reply handling as the feeds list, with fixed paging arguments passed to the
    	// request.
    	AsyncNetHelper.getFeedsEnterInGroup(groupId, 0, 4, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncGetFeedsEnterInGroup onResponse data:" + data);
                
                try {
                	JSONObject json = new JSONObject(data);
                	if(cb != null) {
                		cb.onSuccess(json);
                	}
                	
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                    
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * 拉取入群请求列表
     * @param groupId 群ID
     * @param requestId 请求ID
     * @param requestLength 请求长度
     * @param cb 回调对象
     */
    public static void asyncGetJoinRequestList(final long groupId, final long requestId, final int requestLength, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}
    	
    	String traceId = CommonUtils.genTraceId();

    	AsyncNetHelper.getJoinRequestList(groupId, requestId, requestLength, traceId, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
            	// The join-request calls pass the raw response string to the callback without
            	// parsing or storing anything.
            	CallbackUtils.onSuccess(cb, data);
            	
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * 同意入群请求
     * @param groupId 需要同意入群请求的gid
     * @param requestId 同意入群的uid
     * @param cb 回调对象
     */
    public static void asyncAcceptJoinRequest(final long groupId, final long requestId, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0
    			|| requestId <= 0) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}
    	
    	String traceId = CommonUtils.genTraceId();

    	AsyncNetHelper.acceptJoinRequest(groupId, requestId, SDK_VERSION, traceId, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
            	CallbackUtils.onSuccess(cb, data);
            	
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    	
    }
    
    /**
     * 删除申请入群请求（拒绝）
     * @param groupId 需拒绝申请的gid
     * @param requestId 被拒绝加群的uid
     * @param cb 
     */
    public static void asyncDeleteJoinRequest(final long groupId, final long requestId, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}
    	
    	String traceId = CommonUtils.genTraceId();

    	AsyncNetHelper.deleteJoinRequest(groupId, requestId, traceId, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
            	CallbackUtils.onSuccess(cb, data);
            	
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * 请求加入群
     * @param groupId 请求加入gid
     * @param requestId 加入gid的uid
     * @param cb 回调对象
     */
    public static void asyncRequestJoinGroup(final long groupId, final long requestId, final QChatCallback cb) {
    	if(!checkLogin(cb)) {
    		return;
    	}
    	
    	if(groupId <= 0 || requestId <= 0) {
    		CallbackUtils.onError(cb, -9901, "invalid params");
    		return;
    	}
    	
    	String traceId = CommonUtils.genTraceId();

    	AsyncNetHelper.requestJoinGroup(groupId, requestId, traceId, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
            	CallbackUtils.onSuccess(cb, data);
            	
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    	
    }
    
    
    /**
     * 发送消息
     * @param message 要发送的msg
     * @param cb 回调接口
     */
    public static void asyncSendMsg(Message message, MsgStatusCallback cb) {
    	// When not logged in this returns silently and cb is not told. Otherwise the message and
    	// cb go to MsgSender.
    	if(!checkLogin(null)) {
    		return;
    	}
    	
        mSender.send(message, cb);
    }
    
    public static String getLogFilename() {
    	return QChatAgent.getInstance().getLogFilename();
    }
    
    /**
     * Builds text and binary content from the message type and body and forwards group chats to
     * the group send. For any other chat type no request is made and cb is not called. AT messages
     * send their at-user ids; other types send an empty string.
     */
    static void sendMsgToServer(final Message message, QChatCallback cb) {
        Logger.i(TAG, "dbgmsg asyncSendMsg start traceId: " + message.getTraceId());
        String content = MessageUtils.getMessageContentToSend(message.getType(), message.getBody());
        String contentBin = MessageUtils.getMessageContentBinToSend(message.getType(), message.getBody());
        if(Message.ChatType.GroupChat == message.getChatType()) {
            String atIds = "";
            if (Message.Type.AT == message.getType()) {
                AtMessageBody atMessageBody = (AtMessageBody)message.getBody();
                atIds = atMessageBody.getAtUserIds();
            }
            sendMsgToServer(message.getTo().getId(),
                    message.getTraceId(),
                    message.getType().getValue(),
                    content, contentBin,
                    atIds,
                    cb);
        }
    }
    
    private static void sendMsgToServer(final long groupId, final String traceId, final int msgType, final String content, final String contentBin, String atIds, final QChatCallback cb) {
        Logger.i(TAG, "dbgmsg asyncSendGroupMsg start traceId: " + traceId
        		+ ",gid:" + groupId + ", msgType:" + msgType + " , content:" + content);
    	// A null cb is handled only on this early return; the network callbacks call cb or pass it
    	// to CallbackUtils.
    	if(groupId <= 0
    			|| TextUtils.isEmpty(traceId)
    			|| msgType <= 0
    			|| TextUtils.isEmpty(content)) {
    		if(cb != null) {
        		cb.onError(-9901, "invalid params");
        	}
            return;
        }

    	AsyncNetHelper.sendMsg(groupId, traceId, msgType, content, contentBin, atIds, SDK_VERSION, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncSendMsg onResponse data:" + data);
                // The raw reply string is the success result.
                cb.onSuccess(data);
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    	
    }

    /**
     * 获取文件下载地址
     * @param type 文件类型
     * @param groupId 群ID
     * @param version 版本号
     * @param extra 附加参数
     * @param cb 回调接口
     */
    static void asyncGetDownloadUrl(final int type, final long groupId, final int version, final String extra, final QChatCallback cb) {
    	 // Needs a positive group id and type. The reply's "url" is passed to cb; optString gives
    	 // an empty string rather than an error when the key is absent.
    	 if(groupId <= 0
                 || type <= 0) {
             if(cb != null) {
                 cb.onError(-9901, "invalid params");
             }
             return;
         }
    	 
    	 String traceId = CommonUtils.genTraceId();
    	 
    	 AsyncNetHelper.getDownloadUrl(type, groupId, version, extra, SDK_VERSION, traceId, new NetActionListener() {
             
             @Override
             public void onResponse(String data) {
                 Logger.i(TAG, "asyncGetDownloadUrl onResponse data:" + data);
                 try {
	                 JSONObject json = new JSONObject(data);
	                 cb.onSuccess(json.optString("url"));
                 }catch (Throwable e) {
                     String exMsg = "exception:";
                     if(e != null) {
                         exMsg += e.getMessage();
                     }
                     onFailure(e, -9002, exMsg, null);
                 }
             }
             
             @Override
             public void onFailure(Throwable error,
                     int errno, String msg, Object result) {
                 CallbackUtils.onError(cb, errno, msg);
             }
         });
    }
    
    /**
     * 获取文件上传地址
     * @param type 文件类型
     * @param groupId 群ID
     * @param sizeType 文件大小实现类型
     * @param sizeLimit 文件大小限制
     * @param extra 附加参数
     * @param suffix 文件后缀
     * @param cb 回调接口
     */
    static void asyncGetUploadUrl(final int type, final long groupId, final long sizeType, final int sizeLimit
   			, final int extra, String suffix, final QChatCallback cb) {
   	 // Needs a positive group id and type; the whole parsed reply is passed to cb for the caller
   	 // to read.
   	 if(groupId <= 0
   			 || type <= 0) {
   		 if(cb != null) {
   			 cb.onError(-9901, "invalid params");
   		 }
            return;
        }
        
   	 String traceId = CommonUtils.genTraceId();
        
   	 AsyncNetHelper.getUploadUrl(type, groupId, sizeType, sizeLimit, extra, suffix, SDK_VERSION, traceId, new NetActionListener() {
            
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncGetUploadUrl onResponse data:" + data);
                try {
	                JSONObject json = new JSONObject(data);
	                cb.onSuccess(json);
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                CallbackUtils.onError(cb, errno, msg);
            }
        });
    }
    
    /**
     * Requests a token and its lifetime in seconds, stores both for the user and continues into
     * syncAllAndConnect. An empty token ends here without connecting; a request failure or parse
     * error connects with an empty token.
     */
    private static void updateLongLinkToken(final String userID) {
    	String traceId = CommonUtils.genTraceId();
    	AsyncNetHelper.getLongLinkToken(SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "getLongLinkToken onResponse :" + data);
                try {
                	JSONObject json = new JSONObject(data);
                    String accessToken = json.optString("token");
                    final int expireSeconds = json.optInt("expire");
                    if(TextUtils.isEmpty(accessToken)) {
                        return ;
                    }
                    setLongLinkToken(getAppContext(), userID, accessToken, expireSeconds);
                    syncAllAndConnect(accessToken, userID);
                }catch (Throwable e) {
                    String exMsg = "exception:";
                    if(e != null) {
                        exMsg += e.getMessage();
                    }
                    onFailure(e, -9002, exMsg, null);
                }
            }
            
            @Override
            public void onFailure(Throwable error,
                    int errno, String msg, Object result) {
                Logger.i(TAG, "getLongLinkToken onFailure errno:" + errno + ", msg:" + msg);
                connect("");
            }
        });
    }
    
    /**
     * Builds a member from a notice entry's "jointime", "uid" and raw "extends"; missing keys
     * become 0 or empty through optLong and optString, and null is returned only for a null
     * object.
     */
    private static QHGroupMember genQHGroupMember(final long groupId, JSONObject json) {
    	if(json == null) {
    		return null;
    	}
    	
    	QHGroupMember member = new QHGroupMember();
		
		member.setGroupId(groupId);
		member.setJoinTime(json.optLong("jointime"));
		member.setUserId(CommonUtils.str2long(json.optString("uid")));
		member.setExtInfo(json.optString("extends"));
		
		return member;
    }
    
    /**
     * Builds a member from an already parsed user plus "jointime"; null when either the JSON or
     * the user is null.
     */
    private static QHGroupMember genQHGroupMember(final long groupId, BizUser user, JSONObject json) {
    	if(json == null
    			|| user == null) {
    		return null;
    	}
    	long joinTime = json.optLong("jointime");
		return new QHGroupMember(user, groupId, joinTime);
    }
    
    @SuppressWarnings("unused")
	private static BizUser genMessageBizUser(JSONObject json) {
    	if(json == null) {
    		return null;
    	}
    	
    	BizUser user = new BizUser();
		user.setUserId(CommonUtils.str2long(json.optString("user_id")));
		user.setAvatarUrl(json.optString("avatar"));
		user.setNickname(json.optString("name"));
		
		return user;
    }
    
    /**
     * "extends" is kept as its raw JSON string in a BizUserExtInfo only when non-empty; otherwise
     * the user gets no ext info. Null only for a null object.
     */
    private static BizUser genBizUser(JSONObject json) {
    	if(json == null) {
    		return null;
    	}
    	
    	BizUser user = new BizUser();
		user.setUserId(CommonUtils.str2long(json.optString("uid")));
		user.setAvatarUrl(json.optString("avatar"));
		user.setNickname(json.optString("nickname"));
		
    	String exts = json.optString("extends");
		if(!TextUtils.isEmpty(exts)) {
			BizUserExtInfo info = new BizUserExtInfo();
			info.setOriginJsonStr(exts);
			user.setUserExtInfo(info);
		}
		
		return user;
    }
    
    /**
     * Maps server group JSON onto QHGroup, including the member version and total used by the
     * member-sync checks. Top and not-disturb fields come from the optional "settings" object and
     * keep QHGroup's defaults when it is absent. The status is not set here; callers set it when
     * they need to.
     */
    private static QHGroup genQHGroup(JSONObject extends_) {
    	QHGroup group = new QHGroup();
    	
        group.setId(CommonUtils.str2long(extends_.optString("gid")));   
        group.setGroupName(extends_.optString("gname"));
        group.setOwnerId(CommonUtils.str2long(extends_.optString("owner")));     
        group.setGroupNotice(extends_.optString("notice"));   
        group.setAvatar(extends_.optString("avatar"));  
        group.setLastModifiedTime(extends_.optLong("modtime"));
        group.setMemberVersion(extends_.optLong("version"));
        group.setMemberTotal(extends_.optInt("total"));

        JSONObject settings = extends_.optJSONObject("settings");
        if (settings != null) {
            group.setTopTime(settings.optLong("top_time")); 
            group.setIsTop(CommonUtils.int2bool(settings.optInt("top")));       
            group.setIsNotDisturb(CommonUtils.int2bool(settings.optInt("no_distub")));
        }
        
        return group;
    }
    
    /**
     * Expiry is stored as an absolute time computed in long arithmetic: an expire of 7200 seconds
     * stores now plus 7,200,000 ms.
     */
    static void setLongLinkToken(Context context, String userID, String token, int expireSeconds) {
    	SPUtils.setString(context, userID, SP_KEY_LONG_LINK_TOKEN, token);
    	SPUtils.setLong(context, userID, SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME, System.currentTimeMillis() + expireSeconds * 1000L);
    }
    
    static String getLonkLinkToken(Context context, String userID) {
    	// A missing expiry reads as 0, which is in the past, so no token is returned.
    	long expiredTime = SPUtils.getLong(context, userID, SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME, 0L);
    	
    	long now = System.currentTimeMillis();
    	if(now > expiredTime) {
    		return null;
    	}
    	
    	String token = SPUtils.getString(context, userID, SP_KEY_LONG_LINK_TOKEN, null);
    	return token;
    }
    
    static boolean getNeedSyncAll(Context context, String userID) {
    	// The stored date is compared with today's convDate string; the empty default never
    	// matches, so a first run syncs.
    	String todayDate = SPUtils.getString(context, userID, SP_KEY_SYNC_ALL_LAST_DATE, "");
    	String now = CommonUtils.convDate(System.currentTimeMillis());
    	
    	if(now.equals(todayDate)) {
    		return false;
    	}
    	
    	return true;
    }
    
    static void setSyncAllLastDate(Context context, String userID) {
    	// Called only after a successful group-list sync, which marks today as done for this user.
    	SPUtils.setString(context, userID, SP_KEY_SYNC_ALL_LAST_DATE, CommonUtils.convDate(System.currentTimeMillis()));
    }

    /**
     * In-memory copy of the group-info marker, loaded lazily from preferences and written back on
     * every change. Its form is today's convDate string followed by ":gid" items, e.g.
     * "D:100:200".
     */
    private static String mSyncGroupInfoCache;
    static boolean getNeedSyncGroupInfo(Context context, long gid) {
        // Locking on the key constant serializes access to this copy; the member marker locks on
        // its own key, so the two do not block each other.
        synchronized (SP_KEY_SYNC_GROUP_INFO) {
            if(mSyncGroupInfoCache == null) {
                mSyncGroupInfoCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_INFO, "");
            }
            String now = CommonUtils.convDate(System.currentTimeMillis());
            // A marker from an earlier day means no group has been synced today.
            if (!isTodayCache(mSyncGroupInfoCache, now)) {
                return true;
            }
            if(search(mSyncGroupInfoCache, gid)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Appends the id to today's marker, or starts over with today's date when the marker is from
     * an earlier day. Example: "D:100" plus 200 gives "D:100:200"; on a new day E it becomes
     * "E:200". Adding an id already present appends it a second time.
     */
    static void setSyncedGroupInfo(Context context, long gid) {
        synchronized (SP_KEY_SYNC_GROUP_INFO) {
            if(mSyncGroupInfoCache == null) {
                mSyncGroupInfoCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_INFO, "");
            }
            String now = CommonUtils.convDate(System.currentTimeMillis());

            if(!isTodayCache(mSyncGroupInfoCache, now)) {
                mSyncGroupInfoCache = now + genSearchItem(gid);
            } else {
                mSyncGroupInfoCache = mSyncGroupInfoCache + genSearchItem(gid);
            }

            SPUtils.setString(context, SP_KEY_SYNC_GROUP_INFO, mSyncGroupInfoCache);
        }
    }

    /**
     * Only today's marker can hold the id, so a marker from an earlier day is left unchanged.
     */
    static void clearSyncedGroupInfo(Context context, long gid) {
        synchronized (SP_KEY_SYNC_GROUP_INFO) {
            if(mSyncGroupInfoCache == null) {
                mSyncGroupInfoCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_INFO, "");
            }
            String now = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupInfoCache, now)) {
                return ;
            }

            mSyncGroupInfoCache = removeItem(mSyncGroupInfoCache, gid);
            SPUtils.setString(context, SP_KEY_SYNC_GROUP_INFO, mSyncGroupInfoCache);
        }
    }

    /**
     * Member-list marker, kept in the same form and with the same rules as the group-info marker,
     * under its own preference key and lock.
     */
    private static String mSyncGroupMemberCache;
    static boolean getNeedSyncGroupMember(Context context, long gid) {
        synchronized (SP_KEY_SYNC_GROUP_MEMBER) {
            if(mSyncGroupMemberCache == null) {
                mSyncGroupMemberCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_MEMBER, "");
            }
            String now = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupMemberCache, now)) {
                return true;
            }
            if(search(mSyncGroupMemberCache, gid)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Set by the paged member fetch whenever a reply arrives, before it is parsed.
     */
    static void setSyncedGroupMember(Context context, long gid) {
        synchronized (SP_KEY_SYNC_GROUP_MEMBER) {
            if(mSyncGroupMemberCache == null) {
                mSyncGroupMemberCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_MEMBER, "");
            }
            String now = CommonUtils.convDate(System.currentTimeMillis());

            if(!isTodayCache(mSyncGroupMemberCache, now)) {
                mSyncGroupMemberCache = now + genSearchItem(gid);
            } else {
                mSyncGroupMemberCache = mSyncGroupMemberCache + genSearchItem(gid);
            }

            SPUtils.setString(context, SP_KEY_SYNC_GROUP_MEMBER, mSyncGroupMemberCache);
        }
    }

    /**
     * Called from asyncQuitGroup so a later member query for the group goes to the network.
     */
    static void clearSyncedGroupMember(Context context, long gid) {
        synchronized (SP_KEY_SYNC_GROUP_MEMBER) {
            if(mSyncGroupMemberCache == null) {
                mSyncGroupMemberCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_MEMBER, "");
            }
            String now = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupMemberCache, now)) {
                return ;
            }

            mSyncGroupMemberCache = removeItem(mSyncGroupMemberCache, gid);
            SPUtils.setString(context, SP_KEY_SYNC_GROUP_MEMBER, mSyncGroupMemberCache);
        }
    }

    /**
     * The marker must be longer than the date and start with it. With today "D": "D:100" is
     * today's, while "D", "" and "C:100" are not, so a marker holding only the date counts as not
     * today.
     */
    private static boolean isTodayCache(String cache, String todayDate) {
        int todayDateLen = todayDate.length();
        if(cache.length() <= todayDateLen) {
            return false;
        }

        try {
            String tmpToday = cache.substring(0, todayDateLen);
            return todayDate.equals(tmpToday);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * A trailing ":" is added to both sides so only whole ids match: in "D:100:200", gid 200 finds
     * ":200:", while gid 20 does not match inside ":200". A hit at index 0 is not counted.
     */
    private static boolean search(String cache, long gid) {
        String searchItem = genSearchItem(gid);
        int position = (cache + ":").indexOf(searchItem + ":");

        return position > 0;
    }

    private static String genSearchItem(long gid) {
        return ":" + gid;
    }

    /**
     * Removes only the first whole ":gid" item, one followed by ":" or the end, so gid 200 leaves
     * ":2001" alone. For example, "<date>:100:200" with gid 200 becomes "<date>:100".
     */
    private static String removeItem(String cache, long gid) {
        String item = genSearchItem(gid);
        int position = (cache + ":").indexOf(item + ":");
        if(position < 0) {
            return cache;
        }
        // end is just past the removed item, so afterItem starts at the following ":" or is empty.
        int end = position + item.length();
        int len = cache.length();

        try {
            StringBuilder builder = new StringBuilder();
            String beforeItem = cache.substring(0, position);
            String afterItem = end < len ? cache.substring(end, len) : "";
            builder.append(beforeItem);
            builder.append(afterItem);

            return builder.toString();
        } catch (Throwable e) {
            // An empty marker reads as not today, so every group would then be treated as needing
            // a network sync.
            return "";
        }
    }

    /**
     * Registered by init's posted runnable. Each change tells the push service the foreground
     * state; the long link is told only while logged in.
     */
    static ActivityLifecycleHelper.ForegroundChangedListener mForegroundChangedListener 
		= new ActivityLifecycleHelper.ForegroundChangedListener() {
		
		@Override
        public void onChanged(boolean isForegournd) {
			Logger.i(TAG, "ForegroundChangedListener onChanged isForeground:" + isForegournd);
            sendForeMarkToService(isForegournd);
			if(checkLogin()) {
				LongLinkManager.onForeground(isForegournd);
			}
		}
		
		private void sendForeMarkToService(boolean isForeground){
			ALog.d(TAG, "--QChatKitAgent--sendForeMarkToService--isForeground-->" + isForeground);
			Context context = getAppContext();
			if(context == null) {
				Logger.i(TAG, "sendForeMarkToService context is null");
				return;
			}
			
			QPushAgent.sendForeMarkToService(context, isForeground);
		}
	};
	
	/**
	 * Callback given to asyncSendMsg and handed on to MsgSender with the message.
	 */
	public interface MsgStatusCallback {
		void onMsgStatusChanged(Message msg);
	}
	
	/**
	 * Reads the in-memory UserCache, filled from loaded group members and user-change updates
	 * after the load succeeds.
	 */
	public static BizUser getBizUser(long uid) {
        return UserCache.getUser(uid);
	}
	
	/**
	 * Reads QChatKitGroupCache only; no database or network lookup.
	 */
	public static QHGroup getQHGroup(long gid) {
        return QChatKitGroupCache.getGroup(gid);
	}
	
	/**
     * 判断用户是否是群成员
     * @param groupId 群ID
     */
    public static boolean isInGroup(long groupId) {
    	// True when the group is in QChatKitGroupCache, which this class fills from the loaded
    	// group list and group-info changes and clears when the current user quits.
    	return QChatKitGroupCache.isCached(groupId);
    }
    
    /**
     * True once the group load in asyncLoadCache succeeded; a null list leaves the state LOADING
     * and an error sets the failed state.
     */
    public static boolean isLoadCachCompleted() {
    	return CACHE_STATUS_LOAD_SUCCESS == mCacheStatus;
	}
    
    /**
     * Starts two SDK tasks without handling their results, then loads every group into
     * QChatKitGroupCache and each group's members into UserCache. The status becomes LOADING
     * before the group load starts, so the listeners drop changes until onSuccess sets
     * LOAD_SUCCESS.
     */
    static void asyncLoadCache() {
        mGrpMgr.asyncGetAllNormalGroupCount(null);
        mChatMgr.asyncUpdateLastMessageTime();
        mCacheStatus = CACHE_STATUS_LOADING;
        mGrpMgr.asyncGetAllGroup(new QChatCallback() {
            @Override
            public void onSuccess(Object result) {
                @SuppressWarnings("unchecked")
                List<QHGroup> list = (List<QHGroup>)result;
                if(list == null) {
                    return ;
                }
                QChatKitGroupCache.set(list);
                for (QHGroup qhGroup : list) {
                    UserCache.init(qhGroup.getMembers());
                }
                mCacheStatus = CACHE_STATUS_LOAD_SUCCESS;
                Logger.i(TAG, "asyncLoadCache AllGroup onSuccess");
                QPushAgent.showNotice(getAppContext());
            }

            @Override
            public void onError(int errno, String errmsg) {
                mCacheStatus = CACHE_STATUS_LOAD_GROUP_FAILED;
            }
        });
    }
    
    /**
     * Requires login and a non-null listener; the conversation id is passed to the chat manager as
     * given.
     */
    public static void registNewMessageListener(final Long conversationID, final NewMessageListener.FilterType type, final NewMessageListener listener) {
        if(!checkLogin(null)) {
            return;
        }
        if (null == listener) {
            return;
        }

        mChatMgr.registNewMessageListener(conversationID, NewMessageListener.FilterType.Any, listener);
    }
    
    /**
     * Same checks as registration, so removal needs login.
     */
    public static void unregistNewMessageListener(final Long conversationID, final NewMessageListener.FilterType type, final NewMessageListener listener) {
        if(!checkLogin(null)) {
            return;
        }
        if (null == listener) {
            return;
        }
        mChatMgr.unregistNewMessageListener(conversationID, NewMessageListener.FilterType.Any, listener);
    }
    
    /**
     * Requires login and a non-null listener. Adding a listener already in the list changes
     * nothing and still returns true.
     */
    public static boolean registConversationChangedListener(ConversationChangedListener listener) {
        Logger.i(TAG, "registConversationChangedListener start listener :" + listener);
        if(!checkLogin(null)) {
            return false;
        }
    	if (null == listener) {
    		return false;
    	}
    	
		synchronized (mConversationChangedListenerLock) {
			if(mConversationChangedListeners.contains(listener)) {
				return true;
			}
			mConversationChangedListeners.add(listener);
		}
		
		return true;
	}
	
    /**
     * Unlike registration, no login is needed. Removing a listener not in the list still returns
     * true.
     */
    public static boolean unregistConversationChangedListener(ConversationChangedListener listener) {
        Logger.i(TAG, "unregistConversationChangedListener start listener :" + listener);
    	if (null == listener) {
    		return false;
    	}
    	
		synchronized (mConversationChangedListenerLock) {
			if(!mConversationChangedListeners.contains(listener)) {
				return true;
			}
			mConversationChangedListeners.remove(listener);
		}
		
		return true;
	}
	
	/**
	 * Listeners run on the dispatching thread while the lock is held, so register and unregister
	 * calls from other threads wait until every listener has run; null entries are skipped.
	 */
	static void dispatchConversationChangedListener(Long conversationId) {
        Logger.i(TAG, "dispatchConversationChangedListener conversationId :" + conversationId);
		synchronized (mConversationChangedListenerLock) {
			for(ConversationChangedListener listener : mConversationChangedListeners) {
				if(listener != null) {
					listener.onChanged(conversationId);
				}
			}
		}
	}
	
	/**
	 * Runs after doLogin in login; the login check skips push setup when the agent did not accept
	 * the user.
	 */
	private static void initPush() {
		if(!checkLogin()) {
            return;
        }
		
		Context context = getAppContext();
		if(context == null) {
			return;
		}

        QPushAgent.initPush(context);
	}
}
