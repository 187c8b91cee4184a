/*
 * Routes generic database calls to one of five per-table helpers that all open the same per-user
 * database file with the same password. The constructor derives that file name from the app ID and
 * the current user ID and builds the helpers once. Each operation turns the TableName enum into
 * its name, hands the call to the first helper whose getTableName() matches, and casts the untyped
 * payload to that helper's model type. If no helper matches, or construction bailed out early, a
 * fallback value comes back instead. close() shuts every helper down independently.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.util.HashHelper;
import com.qihoo.qchat.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class SQLCipherManager implements IDBManagerInterface {

    /**
     * The five helpers stay null when the constructor returns early, and every dispatch method
     * checks for null first, so an uninitialised manager answers with fallback values instead of
     * throwing.
     */
    private MessageTableHelper mMessageHelper = null;
    private ConversationTableHelper mConversationHelper = null;
    private GroupMemberTableHelper mGroupMemberHelper = null;
    private GroupTableHelper mGroupHelper = null;
    private UserTableHelper mUserHelper = null;

    /**
     * Shared by all five helpers; it is filled from CommonUtils.getDbPassword for the current user
     * before any helper is built.
     */
    private String DB_PASSWORD = "";

    public SQLCipherManager(Context context){
        InitConfig initConfig = GlobalConfig.getInitConfig();
        // Without an init config there is no app ID for the file name, so no helper is created and
        // every later call returns -1, null, false or 0.
        if (initConfig == null){
            return;
        }
        QChatAgent agent = QChatAgent.getInstance();
        String currentUserId = agent.getUserId();
        String currentUserDBName = this.getDBName(initConfig, currentUserId);
        // The password is fetched only when the field is still empty, and it must be set before
        // the helpers below, which take it as a constructor argument.
        if (TextUtils.isEmpty(DB_PASSWORD)){
            DB_PASSWORD = CommonUtils.getDbPassword(currentUserId);
        }

        // All helpers get the same name and password, so their tables live in one database file
        // for this user.
        mMessageHelper = new MessageTableHelper(context, currentUserDBName, DB_PASSWORD);
        mConversationHelper = new ConversationTableHelper(context, currentUserDBName, DB_PASSWORD);
        mGroupMemberHelper = new GroupMemberTableHelper(context, currentUserDBName, DB_PASSWORD);
        mGroupHelper = new GroupTableHelper(context, currentUserDBName, DB_PASSWORD);
        mUserHelper = new UserTableHelper(context, currentUserDBName, DB_PASSWORD);

    }

    /**
     * Hashes "qchat-" plus the app ID plus the user ID with SHA-1, then appends "-" and the shared
     * suffix. For example, appID "a" and userId "7" give sha1("qchat-a7") + "-" + DB_NAME_SUFFIX,
     * so each user of each app gets its own file.
     */
    private String getDBName(InitConfig initConfig, String userId){
        return HashHelper.sha1("qchat-" + initConfig.appID + userId)
                + "-" + AbstractTableHelper.DB_NAME_SUFFIX;
    }


    /**
     * Returns the helper's row ID, or -1 when no helper matches. A payload of the wrong model type
     * throws ClassCastException to the caller, since this method catches nothing.
     */
    @Override
    public long insert(TableName tableName, Object data) {
        // Matching uses the enum constant's name, so the check chain below decides which helper
        // handles it, and the first match wins.
        String tableNameStr = tableName.name().toString();
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(tableNameStr)){
            return mMessageHelper.insert((Message) data);
        }else if (mConversationHelper != null && mConversationHelper.getTableName().equals(tableNameStr)){
            return mConversationHelper.insert((Conversation) data);
        }else if (mGroupHelper != null && mGroupHelper.getTableName().equals(tableNameStr)){
            return mGroupHelper.insert((QHGroup) data);
        }else if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(tableNameStr)){
            return mGroupMemberHelper.insert((QHGroupMember) data);
        }else if (mUserHelper != null && mUserHelper.getTableName().equals(tableNameStr)){
            return mUserHelper.insert((BizUser) data);
        }
        return -1;
    }

    @Override
    public Object insertList(TableName tableName, Object datas) {
        String tableNameStr = tableName.name().toString();
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(tableNameStr)){
            return mMessageHelper.insertList((List<Message>) datas);
        }else if (mConversationHelper != null && mConversationHelper.getTableName().equals(tableNameStr)){
            return mConversationHelper.insertList((List<Conversation>) datas);
        }else if (mGroupHelper != null && mGroupHelper.getTableName().equals(tableNameStr)){
            return mGroupHelper.insertList((List<QHGroup>) datas);
        }else if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(tableNameStr)){
            return mGroupMemberHelper.insertList((List<QHGroupMember>) datas);
        }else if (mUserHelper != null && mUserHelper.getTableName().equals(tableNameStr)){
            return mUserHelper.insertList((List<BizUser>) datas);
        }
        return null;
    }

    @Override
    public boolean delete(TableName tableName, String where,String[] whereArgs) {
        String tableNameStr = tableName.name().toString();
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(tableNameStr)){
            return mMessageHelper.delete(where, whereArgs);
        }else if (mConversationHelper != null && mConversationHelper.getTableName().equals(tableNameStr)){
            return mConversationHelper.delete(where, whereArgs);
        }else if (mGroupHelper != null && mGroupHelper.getTableName().equals(tableNameStr)){
            return mGroupHelper.delete(where, whereArgs);
        }else if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(tableNameStr)){
            return mGroupMemberHelper.delete(where, whereArgs);
        }else if (mUserHelper != null && mUserHelper.getTableName().equals(tableNameStr)){
            return mUserHelper.delete(where, whereArgs);
        }
        return false;
    }

    @Override
    public boolean update(TableName tableName, ContentValues values, String whereClause, String[] whereArgs) {
        String tableNameStr = tableName.name().toString();
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(tableNameStr)){
            return mMessageHelper.update(values, whereClause, whereArgs);
        }else if (mConversationHelper != null && mConversationHelper.getTableName().equals(tableNameStr)){
            return mConversationHelper.update(values, whereClause, whereArgs);
        }else if (mGroupHelper != null && mGroupHelper.getTableName().equals(tableNameStr)){
            return mGroupHelper.update(values, whereClause, whereArgs);
        }else if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(tableNameStr)){
            return mGroupMemberHelper.update(values, whereClause, whereArgs);
        }else if (mUserHelper != null && mUserHelper.getTableName().equals(tableNameStr)){
            return mUserHelper.update(values, whereClause, whereArgs);
        }
        return false;
    }

    @Override
    public List<?> query(TableName tableName, String where, String[] whereArgs) {
        String tableNameStr = tableName.name().toString();
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(tableNameStr)){
            return mMessageHelper.query(where, whereArgs);
        }else if (mConversationHelper != null && mConversationHelper.getTableName().equals(tableNameStr)){
            return mConversationHelper.query(where, whereArgs);
        }else if (mGroupHelper != null && mGroupHelper.getTableName().equals(tableNameStr)){
            return mGroupHelper.query(where, whereArgs);
        }else if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(tableNameStr)){
            return mGroupMemberHelper.query(where, whereArgs);
        }else if (mUserHelper != null && mUserHelper.getTableName().equals(tableNameStr)){
            return mUserHelper.query(where, whereArgs);
        }

        return null;
    }

    @Override
    public int queryCount(TableName tableName, String where, String[] whereArgs) {
        String tableNameStr = tableName.name().toString();
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(tableNameStr)){
            return mMessageHelper.queryCount(where, whereArgs);
        }else if (mConversationHelper != null && mConversationHelper.getTableName().equals(tableNameStr)){
            return mConversationHelper.queryCount(where, whereArgs);
        }else if (mGroupHelper != null && mGroupHelper.getTableName().equals(tableNameStr)){
            return mGroupHelper.queryCount(where, whereArgs);
        }else if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(tableNameStr)){
            return mGroupMemberHelper.queryCount(where, whereArgs);
        }else if (mUserHelper != null && mUserHelper.getTableName().equals(tableNameStr)){
            return mUserHelper.queryCount(where, whereArgs);
        }
        return 0;
    }

    @Override
    public int querySum(TableName tableName, String sumFieldName, String where, String[] whereArgs) {
        String tableNameStr = tableName.name().toString();
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(tableNameStr)){
            return mMessageHelper.querySum(sumFieldName, where, whereArgs);
        }else if (mConversationHelper != null && mConversationHelper.getTableName().equals(tableNameStr)){
            return mConversationHelper.querySum(sumFieldName, where, whereArgs);
        }else if (mGroupHelper != null && mGroupHelper.getTableName().equals(tableNameStr)){
            return mGroupHelper.querySum(sumFieldName, where, whereArgs);
        }else if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(tableNameStr)){
            return mGroupMemberHelper.querySum(sumFieldName, where, whereArgs);
        }else if (mUserHelper != null && mUserHelper.getTableName().equals(tableNameStr)){
            return mUserHelper.querySum(sumFieldName, where, whereArgs);
        }
        return 0;
    }

    @Override
    public HashMap<String, Integer> queryGroupCount(TableName tableName, String where, String[] whereArgs, String groupFieldName) {
        String tableNameStr = tableName.name().toString();
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(tableNameStr)){
            return mMessageHelper.queryGroupCount(where, whereArgs, groupFieldName);
        }else if (mConversationHelper != null && mConversationHelper.getTableName().equals(tableNameStr)){
            return mConversationHelper.queryGroupCount(where, whereArgs, groupFieldName);
        }else if (mGroupHelper != null && mGroupHelper.getTableName().equals(tableNameStr)){
            return mGroupHelper.queryGroupCount(where, whereArgs, groupFieldName);
        }else if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(tableNameStr)){
            return mGroupMemberHelper.queryGroupCount(where, whereArgs, groupFieldName);
        }else if (mUserHelper != null && mUserHelper.getTableName().equals(tableNameStr)){
            return mUserHelper.queryGroupCount(where, whereArgs, groupFieldName);
        }
        return null;
    }

    @Override
    public void close() {

        if (mMessageHelper != null){
            try {
                mMessageHelper.close();
            } catch (Throwable throwable) {
            }
        }

        if (mConversationHelper != null){
            try {
                mConversationHelper.close();
            } catch (Throwable throwable) {
            }
        }

        if (mGroupHelper != null){
            try {
                mGroupHelper.close();
            } catch (Throwable throwable) {
            }
        }

        if (mGroupMemberHelper != null){
            try {
                mGroupMemberHelper.close();
            } catch (Throwable throwable) {
            }
        }

        if (mUserHelper != null){
            try {
                mUserHelper.close();
            } catch (Throwable throwable) {
            }
        }

    }
}
