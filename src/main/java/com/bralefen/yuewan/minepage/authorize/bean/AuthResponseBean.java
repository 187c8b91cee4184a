/*
 * Result of a skill authorization submission; the helper copies user_skill_id back into the
 * fragment.
 */
package com.bralefen.yuewan.minepage.authorize.bean;

import com.lidroid.xutils.BaseBean;

public class AuthResponseBean extends BaseBean {

    public int id;

    public int user_skill_id;

}
