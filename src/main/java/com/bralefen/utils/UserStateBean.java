/*
 * An event payload whose type field carries a user-state code; two named codes are defined.
 */
package com.bralefen.utils;

import com.lidroid.xutils.BaseBean;

public class UserStateBean extends BaseBean {
	public static final int FreezeLogout=39;
	public static final int BlockedDialog=34;
	public int type;
	public UserStateBean(int type){
		this.type=type;
	}
}
