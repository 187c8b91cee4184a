package com.qihoo.qchat.group;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract contract for group data. getMemberCount, createGroup, getAllGroupBasicInfo and
 * getAllGroupCachedCount return directly. The other queries and updates report through a
 * QChatCallback. Group ids are long everywhere except the getMemberCount result, whose keys are
 * the gids as strings. For example, gid 42 is looked up under "42", not 42L. Per its own doc,
 * getAllGroupCachedCount counts as cached only when it is above zero.
 */
public abstract class QHGroupManager {

    /**
     * 异步请求群成员
     * @param gid
     */
    public abstract void asyncGetGroupMembers(long gid, QChatCallback cb);

    /**
     * 异步更新群信息
     * @param partGroup
     * @param cb
     */
    public abstract void asyncUpdateGroupInfo(QHGroup partGroup, QChatCallback cb);


    /**
     * 异步更新多群信息
     * @param groupInfos
     * @param cb
     */
    public abstract void asyncSaveGroupInfos(List<QHGroup> groupInfos, QChatCallback cb);

    /**
     * 合并群信息
     * @param gid
     * @param groupInfos
     * @param cb
     */
    public abstract void asyncMergeGroupInfos(long gid, List<QHGroup> groupInfos, QChatCallback cb);




    /**
     * 异步踢人同时更新group信息
     * @param partGroup
     * @param cb
     */
    public abstract void asyncKickAndUpdateGroup(QHGroup partGroup, List<Long> userIds, QChatCallback cb);




    /**
     * 异步更新群成员信息
     * @param members
     */
    public abstract void asyncUpdateGroupMembers(List<QHGroupMember> members, QChatCallback cb) ;


    /**
     * 异步获取群信息
     * @param gid
     * @param cb
     */
    public abstract void asyncGetGroupInfo(long gid, QChatCallback cb) ;


    /**
     * 异步创建自己的群（不存在时）
     * @param gid
     * @param cb
     */
    public abstract void asyncCreateSelfGroupIfNotExist(QHGroup gid, QChatCallback cb) ;

    /**
     * 异步获取本地群信息列表
     *
     * @param gids
     * @param cb
     */
    public abstract void asyncGetGroupList(List<Long> gids, QChatCallback cb);

    /**
     * 获取群成员数量 key ：gid ,value:count
     *
     * @param gids
     * @return
     */
    public abstract HashMap<String, Integer> getMemberCount(List<Long> gids);

    /**
     * 创建临时群
     * @param groupTopic
     * @param userIds
     * @return
     */
    public abstract QHGroup createGroup(String groupTopic, String[] userIds);

    /**
     * 踢人
     * @param userIds
     * @param cb
     */
    public abstract void asyncKickGroup(long gid, List<Long> userIds, QChatCallback cb);

    /**
     * 退群
     * @param gid
     * @param cb
     */
    public abstract void asyncExitGroup(long gid, QChatCallback cb);


    /**
     * 监听群消息更改事件
     * @param listener
     */
    public abstract void registGroupNoticeChangeListener(GroupNoticeChangeListener listener);

    /**
     * Counterpart of registGroupNoticeChangeListener. Notice listeners and group info listeners
     * are kept as separate registrations.
     */
    public abstract void unregistGroupNoticeChangeListener(GroupNoticeChangeListener listener);

    /******************************************************************************************/


    /**
     * 监听群资料修改
     *
     * @param listener
     */
    public abstract void registGroupInfoChangeListener(GroupInfoChangeListener listener);

    /**
     * Counterpart of registGroupInfoChangeListener. It does not remove listeners added through
     * registGroupNoticeChangeListener.
     */
    public abstract void unregistGroupInfoChangeListener(GroupInfoChangeListener listener);


    /**
     * 获取所有群信息,基本信息
     *
     * @param cb
     */
    public abstract void asyncGetAllGroup(QChatCallback cb);

    /**
     * 获取所有正常的群个数，包括自己是群主的群和普通群。群解散的并不算
     * @param getAllNormalGroupCountCallback
     */
    public abstract void asyncGetAllNormalGroupCount(final QChatCallback getAllNormalGroupCountCallback);

    /**
     * 保存群成员
     * @param groupMembers
     * @param cb
     */
    public abstract void asyncSaveGroupMembers(List<QHGroupMember> groupMembers, QChatCallback cb);

    /**
     * 获取所有群信息的摘要项
     * @return
     */
    public abstract List<QHGroup> getAllGroupBasicInfo();

    /**
     * 获取所有群信息的摘要项，缓存的数量，大于0才算缓存了数据。
     * @return
     */
    public abstract int getAllGroupCachedCount();

    /**
     * 程序退出销毁群管理内容
     */
    public abstract void destroy();


}
