/*
 * Keeps one long per key and account in a private preferences file, under a name built from a
 * fixed prefix, the RC4-encrypted key and the account id. The public sequence, offset, synced and
 * maxSeen fields stay in memory only. setSavedValue persists a value only when tag equals key, and
 * setKey saves under the old key before it resets and loads the new one.
 */
package com.bralefen.comm.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bralefen.comm.common.RC4;

import java.util.Locale;

class MessageFlag {
	public long sequence;
	
	public long offset;
	
	public boolean synced;
	
	public String tag;
	
	private long savedValue;
	
	private long maxSeen;
	
	private String accountId;
	
	private String key;
	
	private SharedPreferences prefs;

	private RC4 cipher = null;
	
	/************************************************
	 *
	 * 描述: MessageFlag 构造函数
	 * 参数：context：当前上下文，accountId：用户账户，key：存储键的组成部分
	 * cipherKey:保存加密的密钥
	 ************************************************/
	public MessageFlag(Context context, String accountId, String key, String cipherKey) {
		this.accountId = accountId;
		this.key = key;
		this.prefs = context.getSharedPreferences(LLConstant.PREF_NAME,
				Context.MODE_PRIVATE);
		// The cipher must exist before load runs, because buildKey encrypts the key through it.
		this.cipher = new RC4(cipherKey);                   
		this.load();
	}
	
	/************************************************
	 *
	 * 描述: 加载已经保存的数据
	 *
	 ************************************************/
	protected void load() {
		// Reads -1 when nothing is stored under this name; the check returns either way, so load
		// only sets savedValue.
		this.savedValue = this.prefs.getLong(this.buildKey(), -1);
		if (this.savedValue != -1) {
			return;
		}
	}
	
	/************************************************
	 *
	 * 描述: buildkey 进行存储配置的key的拼接
	 *
	 * 返回值：key
	 *
	 ************************************************/
	private String buildKey() {
		// The name joins 4090, the encrypted key and the account id with underscores.
		return String.format(Locale.US, "%d_%s_%s",
				4090, this.cipher.encrypt(this.key), this.accountId);
	}
	
	/************************************************
	 *
	 * 描述: 保存数据
	 *
	 ************************************************/
	protected void save() {
		try {
			SharedPreferences.Editor editor = this.prefs.edit();			
			editor.putLong(this.buildKey(), this.savedValue);
			// commit writes synchronously and its boolean result is ignored; any exception is only
			// logged under the tag MF.
			editor.commit();
		} catch (Exception e) {
			Logger.log("MF", Log.getStackTraceString(e));
		}
	}
	
	/************************************************
	 *
	 * 描述: 获取保存的值
	 *
	 * 返回值：savedValue
	 *
	 ************************************************/
	protected long getSavedValue() {
		return this.savedValue;
	}
	
	/************************************************
	 *
	 * 描述: 设置保存值，在对比tag和key一致，则保存
	 *
	 * 参数：savedValue
	 * 返回值：void
	 *
	 ************************************************/
	public void setSavedValue(long savedValue) {
		// A null key, or a tag different from key, drops the value: with key "a", tag "a" stores
		// and persists it, and tag null does nothing.
		if (this.key != null && this.key.equals(this.tag)) {
			this.savedValue = savedValue;
			this.save();
		}
	}
	
	/************************************************
	 *
	 * 描述: 设置已经存储的最大值
	 *
	 * 参数：maxSeen
	 * 返回值：void
	 *
	 ************************************************/
	public void updateMaxSeen(long maxSeen) {
		// maxSeen only rises, except that reset sets it back to 0.
		if (maxSeen > this.maxSeen) {
			this.maxSeen = maxSeen;
		}
	}
	
	/************************************************
	 *
	 * 描述: 获取存储的最大值
	 *
	 * 返回值：maxSeen
	 *
	 ************************************************/
	public long getMaxSeen() {
		return this.maxSeen;
	}
	/************************************************
	 *
	 * 描述: 获取accountId
	 *
	 * 返回值：accountId
	 *
	 ************************************************/
	public String getAccountId() {
		return accountId;
	}
	/************************************************
	 *
	 * 描述:reset
	 *
	 ************************************************/
	public void reset() {
		this.sequence = 0;
		this.maxSeen = 0;
		this.synced = false;
		this.offset = 0;
	}
	/********************************************************************
	 * 
	 * 描述：设置key
	 * 参数：key
	 * 
	 ********************************************************************/
	public void setKey(String key) {
		// Saving first keeps the current value under the old key; after load, savedValue is -1 if
		// the new key has never been stored.
		this.save();
		this.reset();
		this.key = key;
		this.load();
	}
}
