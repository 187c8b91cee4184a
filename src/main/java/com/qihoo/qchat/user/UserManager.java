/*
 * Declares the user-info operations an implementation must provide: listener registration, batch
 * update, delete and lookup by id, each reporting its outcome through a QChatCallback, plus
 * destroy to release the implementation.
 */
package com.qihoo.qchat.user;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QChatCallback;

import java.util.List;

public abstract class UserManager {

	public abstract void registerUserInfoChangeListener(UserInfoChangeListener listener);

	public abstract void unregisterUserInfoChangeListener(UserInfoChangeListener listener);

	public abstract void updateUserInfos(List<BizUser> users, QChatCallback callback);

	/**
	 * 删除用户
	 */
	public abstract void deleteUserInfos(List<Long> userIds, QChatCallback callback);

	public abstract void getUserInfoList(List<Long> userIds, QChatCallback callback);

	public abstract void destroy();
}
