/*
 * Holds a live id, a cover and a from_page string, with no methods of its own.
 */
package com.bralefen.proom.bean;

import com.lidroid.xutils.BaseBean;

public class AuthorChatRoomInfo extends BaseBean {

    public String liveid;
    public String cover;
    public String from_page;

}
