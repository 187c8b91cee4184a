/*
 * Holds a school name plus its pinyin and upper-case first letter, both computed from the name on
 * first request and then cached. showPinYin is a per-row display flag set by the adapter.
 */
package com.bralefen.school.bean;

import android.text.TextUtils;

import com.bralefen.contacts.helper.ContactUtil;
import com.lidroid.xutils.BaseBean;

public class SchoolBean extends BaseBean {
	private String name;
	private String pinYin;
	private String firstchar;
	private boolean showPinYin;

	public SchoolBean() {
	}

	/**
	 * Copies name, pinyin and first letter but not showPinYin, which starts false.
	 */
	public SchoolBean(SchoolBean school) {
		this.name = school.getName();
		this.pinYin = school.getPinYin();
		this.firstchar = school.getFirstchar();
	}

	public String getName() {
		return name;
	}

	/**
	 * The cached pinyin and first letter are not cleared here, so set the name before either
	 * getter runs.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getPinYin() {
		// Computed through ContactUtil and cached; with an empty name it stays null and is tried
		// again on the next call.
		if (pinYin == null && !TextUtils.isEmpty(name)) {
			pinYin = ContactUtil.getPinyin(name);
		}
		return pinYin;
	}

	public String getFirstchar() {
		if(firstchar == null){
			String pinyin = getPinYin();
			if(!TextUtils.isEmpty(pinyin)){
				// For example, pinyin "beijing" gives "B"; an empty pinyin leaves firstchar null.
				firstchar = String.valueOf(pinyin.toUpperCase().charAt(0));
			}
		}
		return firstchar;
	}

	public void setFirstchar(String firstchar) {
		this.firstchar = firstchar;
	}

	public boolean isShowPinYin() {
		return showPinYin;
	}

	public void setShowPinYin(boolean showPinYin) {
		this.showPinYin = showPinYin;
	}
}
