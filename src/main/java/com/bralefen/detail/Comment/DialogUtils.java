/*
 * Turns a server response into a DialogPackageInfoBean and shows a simple message dialog. The
 * String overloads first decrypt the text with HttpEncryptUtils.decrypt when encrypt is true, then
 * parse it; the JSONObject overloads parse an already-built object. The one-argument overloads
 * pass encrypt as true. All parse paths read required fields from the "data" object, optional
 * blocks only when their keys exist, and envelope fields from the top level. Any failure prints
 * the stack trace and returns null, so callers must check for null.
 */
package com.bralefen.detail.Comment;

import android.app.Activity;

import com.engine.utils.HttpEncryptUtils;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogUtils {
	public static DialogPackageInfoBean parseDialogPackageInfo(String jsonDate) {
		return parseDialogPackageInfo(jsonDate, true);
	}

	public static DialogPackageInfoBean parseDialogPackageInfo(JSONObject jsonDate) {
		return parseDialogPackageInfo(jsonDate, true);
	}

	public static DialogPackageInfoBean parseDialogPackageInfo(JSONObject jobjs, boolean encrypt) {
		try {
			// optJSONObject gives null when "data" is missing. The next getInt then throws, and
			// the catch turns that into a null result.
			JSONObject jobj = jobjs.optJSONObject("data");
			DialogPackageInfoBean packageInfo = new DialogPackageInfoBean();
			// getInt and getString throw when a key is absent, so amount, comment, reshare,
			// sender, shares, status, time and ts_id are all required.
			packageInfo.amount = jobj.getInt("amount");
			packageInfo.comment = jobj.getString("comment");
			packageInfo.reshare = jobj.getInt("reshare");
			packageInfo.sender = jobj.getString("sender");
			packageInfo.shares = jobj.getInt("shares");
			packageInfo.status = jobj.getInt("status");
			packageInfo.time = jobj.getInt("time");
			packageInfo.ts_id = jobj.getString("ts_id");

			// uid_hb is optional; without it, or without its amount, mamountself keeps its default
			// of 0.
			if (jobj.has("uid_hb")) {
				JSONObject jobjself = jobj.getJSONObject("uid_hb");
				if (jobjself != null && jobjself.has("amount")) {
					packageInfo.mamountself = jobjself.getInt("amount");
				}

			}
			// receivers is required because getJSONArray throws when it is missing. An empty array
			// yields an empty list rather than null.
			JSONArray jsonArr = jobj.getJSONArray("receivers");
			packageInfo.receivers = new ArrayList<DialogPackageUser>();
			if (jsonArr != null && jsonArr.length() > 0) {
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject object = jsonArr.getJSONObject(i);
					DialogPackageUser mUser = new DialogPackageUser();
					mUser.amount = object.getInt("amount");
					mUser.icon = object.getString("icon");
					mUser.nickname = object.getString("nickname");
					mUser.t_uid = object.getString("t_uid");
					mUser.t_comment = object.getString("t_comment");
					// Verified info is optional for each receiver. optString gives an empty
					// realname when the key is absent, and getVerifiedName then falls back to the
					// nickname.
					if (object.has("verifiedinfo")) {
						VerifiedBean bean = new VerifiedBean();
						JSONObject verify = object.getJSONObject("verifiedinfo");
						if (verify != null) {
							bean.realname = verify.optString("realname");
							mUser.verifiedinfo = bean;
						}
					}


					packageInfo.receivers.add(mUser);
				}
			}


			// The sender block and each of its keys are optional, so any missing one leaves that
			// field null.
			if (jobj.has("senderinfo")) {
				JSONObject jobjsender = jobj.getJSONObject("senderinfo");
				if (jobjsender != null) {
					if (jobjsender.has("senderuid")) {
						packageInfo.senderuid = jobjsender.getString("senderuid");
					}
					if (jobjsender.has("nickname")) {
						packageInfo.nickname = jobjsender.getString("nickname");
					}
					if (jobjsender.has("icon")) {
						packageInfo.icon = jobjsender.getString("icon");
					}
					if (jobjsender.has("verifiedinfo")) {
						VerifiedBean bean = new VerifiedBean();
						JSONObject verify = jobjsender.getJSONObject("verifiedinfo");
						if (verify != null) {
							bean.realname = verify.optString("realname");
							packageInfo.verifiedinfo = bean;
						}
					}
				}
			}
			// Envelope fields come from the top-level object. optInt and optString give defaults
			// instead of failing when they are absent.
			packageInfo.errno = jobjs.optInt("errno");
			packageInfo.errmsg = jobjs.optString("errmsg");
			// Replaces the time read from data above with the top-level time. A response without a
			// top-level time ends with time 0 even if data.time was, say, 100.
			packageInfo.time = jobjs
					.optLong("time");
			packageInfo.consume = jobjs
					.optInt("consume");
			return packageInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same field mapping as the JSONObject overload, but it first decrypts when encrypt is true
	 * and builds the JSONObject itself. It also does not read the sender's verifiedinfo, so
	 * getVerifiedName on the result returns the sender nickname.
	 */
	public static DialogPackageInfoBean parseDialogPackageInfo(String jsonDate, boolean encrypt) {
		try {
			if (encrypt) {
				jsonDate = HttpEncryptUtils.decrypt(jsonDate);
			}
			// Logs the response text after decryption.
			LivingLog.log("tester", "获取红包详情res==" + jsonDate);
			JSONObject jobjs = new JSONObject(jsonDate);
			JSONObject jobj = jobjs.optJSONObject("data");
			DialogPackageInfoBean packageInfo = new DialogPackageInfoBean();
			packageInfo.amount = jobj.getInt("amount");
			packageInfo.comment = jobj.getString("comment");
			packageInfo.reshare = jobj.getInt("reshare");
			packageInfo.sender = jobj.getString("sender");
			packageInfo.shares = jobj.getInt("shares");
			packageInfo.status = jobj.getInt("status");
			packageInfo.time = jobj.getInt("time");
			packageInfo.ts_id = jobj.getString("ts_id");

			if (jobj.has("uid_hb")) {
				JSONObject jobjself = jobj.getJSONObject("uid_hb");
				if (jobjself != null && jobjself.has("amount")) {
					packageInfo.mamountself = jobjself.getInt("amount");
				}

			}
			JSONArray jsonArr = jobj.getJSONArray("receivers");
			packageInfo.receivers = new ArrayList<DialogPackageUser>();
			if (jsonArr != null && jsonArr.length() > 0) {
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject object = jsonArr.getJSONObject(i);
					DialogPackageUser mUser = new DialogPackageUser();
					mUser.amount = object.getInt("amount");
					mUser.icon = object.getString("icon");
					mUser.nickname = object.getString("nickname");
					mUser.t_uid = object.getString("t_uid");
					mUser.t_comment = object.getString("t_comment");
					if (object.has("verifiedinfo")) {
						VerifiedBean bean = new VerifiedBean();
						JSONObject verify = object.getJSONObject("verifiedinfo");
						if (verify != null) {
							bean.realname = verify.optString("realname");
							mUser.verifiedinfo = bean;
						}
					}


					packageInfo.receivers.add(mUser);
				}
			}


			if (jobj.has("senderinfo")) {
				JSONObject jobjsender = jobj.getJSONObject("senderinfo");
				if (jobjsender != null) {
					if (jobjsender.has("senderuid")) {
						packageInfo.senderuid = jobjsender.getString("senderuid");
					}
					if (jobjsender.has("nickname")) {
						packageInfo.nickname = jobjsender.getString("nickname");
					}
					if (jobjsender.has("icon")) {
						packageInfo.icon = jobjsender.getString("icon");
					}
				}
			}
			packageInfo.errno = jobjs.optInt("errno");
			packageInfo.errmsg = jobjs.optString("errmsg");
			packageInfo.time = jobjs
					.optLong("time");
			packageInfo.consume = jobjs
					.optInt("consume");
			return packageInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void showDialog(Activity context, String info, CustomDialogNew.DismissListener listener) {
		showDialog(context, info, "", listener);
	}

	/**
	 * Creates a new CustomDialogNew on every call, sets content, button text and dismiss listener
	 * before show() so they are in place when it appears.
	 */
	public static void showDialog(Activity context, String info, String bnt, CustomDialogNew.DismissListener listener) {
		CustomDialogNew dialog;
		dialog = new CustomDialogNew(context);

		dialog.setContent(info);
		dialog.setOkText(bnt);
		dialog.setDismissListener(listener);
		dialog.show();
	}
}
