/*
 * Holds the text and link for one share action, with type optionally set by the second
 * constructor.
 */
package com.bralefen.main.prepare;

import com.lidroid.xutils.BaseBean;

/**
 * 分享信息 
 *
 */
public class ShareBean extends BaseBean{
	public String type = null;	// 分享面板  
	/**
	 * sn and title default to empty strings, while type, content and url stay null until set.
	 */
	public String sn = "";
	public String title = "";	// 分享标题 
	public String content = null;	// 分享内容
	public String url = null;	// 分享地址

	public ShareBean(){
		
	}
	
	public ShareBean(String type){
		this.type = type ;
	}

	@Override
	public String toString() {
		return "ShareBean{" +
				"type='" + type + '\'' +
				", sn='" + sn + '\'' +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}
