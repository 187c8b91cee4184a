/*
 * Holds one phone-region entry from a server JSON reply, adds a locally derived sort key and
 * initial, and carries the entry between screens as a Parcelable. parseString unwraps the JSON
 * string stored under "data", reads its "list" array and returns the beans sorted by the first
 * character of pinyin. parseStringVersion reads "version" from the same wrapper. Beans built by
 * getPhoneNumberBean carry a star initial and no pinyin.
 */
package com.bralefen.phonenumber.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.contacts.helper.ContactUtil;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneNumberBean implements Parcelable ,Comparable<PhoneNumberBean> {
	/**
	 * 服务器给的英文名
	 */
	public String en;
	/**
	 * 服务器给的中文名
	 */
	public String zh;
	/**
	 * 缩写
	 */
	public String shorts;
	/**
	 * 区号
	 */
	public String codes;

	/**
	 * 本地处理的汉字拼音
	 */
	public String pinyin;
	
	
	/**
	 * 本地处理的首字母展示
	 */
	public String initial;
	
	public boolean isShowPY = false;
	
	public PhoneNumberBean() {

	}
	
	/**
	 * Fields are read in writeToParcel's order. initial and spannableStringBuilder are not
	 * parceled, so they arrive null.
	 */
	protected PhoneNumberBean(Parcel in) {
		en = in.readString();
		zh = in.readString();
		shorts = in.readString();
		codes = in.readString();
		pinyin = in.readString();
		isShowPY = in.readByte() != 0;
	}

	public static ArrayList<PhoneNumberBean> parseString(String json){
		ArrayList<PhoneNumberBean> phoneNumbers = new ArrayList<PhoneNumberBean>();
		if (TextUtils.isEmpty(json)) {
			return phoneNumbers;
		}
		try {
			JSONObject object = new JSONObject(json);
			// "data" holds JSON as a string, which is parsed a second time. On any exception, the
			// beans added so far are returned unsorted.
			String string = object.getString("data");
			object = new JSONObject(string);
			LivingLog.logWarn("PhoneNumberListsView", "手机号归属地分类==data==="+object);
			JSONArray array = object.getJSONArray("list");
			LivingLog.logWarn("PhoneNumberListsView", "手机号归属地分类==list==="+array);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					PhoneNumberBean bean = new PhoneNumberBean();
					// An element that isn't an object throws here, and the outer catch ends
					// parsing.
					object = (JSONObject) array.get(i);
					if (object != null) {
						bean.en = object.optString("en");
						bean.zh = object.optString("zh");
						bean.shorts = object.optString("short");
						bean.codes = object.optString("code");
						// The sort key and initial come from zh but only when en is non-empty.
						// Other beans get empty strings, which sort ahead of any non-empty first
						// letter.
						if (!TextUtils.isEmpty(bean.en)) {
							bean.pinyin = ContactUtil.getSortKeyOrDefault(bean.zh);
							bean.initial = ContactUtil.getIndexLetter(bean.zh);
						}else{
							bean.pinyin = "";
							bean.initial = "";
						}
						LivingLog.logWarn("pinyi", bean.pinyin);
						phoneNumbers.add(bean);
					} 
				}
				// Uses compareTo, so every bean here needs a non-null pinyin, which both branches
				// above supply.
				Collections.sort(phoneNumbers);
			}
			return phoneNumbers;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumbers;
	}
	
	public static int parseStringVersion(String json){
		// Returns -1 for empty input and 0 when parsing fails. A missing or non-numeric "version"
		// also gives 0 through optInt.
		int version = 0;
		if (TextUtils.isEmpty(json)) {
			return -1;
		}
		try {
			JSONObject object = new JSONObject(json);
			String string = object.getString("data");
			object = new JSONObject(string);
			version = object.optInt("version");
			LivingLog.logWarn("PhoneNumberListsView", "手机号归属地分类=====version=="+version);
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static PhoneNumberBean getPhoneNumberBean(String en,String zh ,String shorts,String codes){
		PhoneNumberBean bean = new PhoneNumberBean();
		bean.en = en;
		bean.zh = zh;
		bean.shorts = shorts;
		bean.codes = codes;
		// pinyin stays null here, so these beans can't be sorted with compareTo.
		bean.initial = "\u2606";
		return bean;
	} 
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(en);
		dest.writeString(zh);
		dest.writeString(shorts);
		dest.writeString(codes);
		dest.writeString(pinyin);
		dest.writeByte((byte) (isShowPY ? 1 : 0));
	}

	public static final Parcelable.Creator<PhoneNumberBean> CREATOR = new Parcelable.Creator<PhoneNumberBean>() {
		public PhoneNumberBean createFromParcel(Parcel in) {
			return new PhoneNumberBean(in);
		}

		public PhoneNumberBean[] newArray(int size) {
			return new PhoneNumberBean[size];
		}
	};

	public SpannableStringBuilder spannableStringBuilder;
	
	@Override
	public int compareTo(PhoneNumberBean s) {
		// Orders by the first character only, so "beijing" and "baoding" compare equal and keep
		// their parsed order under Collections.sort. A null pinyin on either side throws.
		return pinyin.substring(0, Math.min(1, pinyin.length()))
				.compareTo(s.pinyin.substring(0, Math.min(1, s.pinyin.length())));
	}
}
