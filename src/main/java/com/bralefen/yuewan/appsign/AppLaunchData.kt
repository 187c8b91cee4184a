/*
 * Plain bean of launch flags extending BaseBean: play tab shown by default, an optional sign-in
 * box with its URL, and new-user H5 page options.
 */
package com.bralefen.yuewan.appsign

import com.lidroid.xutils.BaseBean

class AppLaunchData : BaseBean() {
    var level_icon_updated: Boolean = false
    var show_play_tab = true

    //登陆签到相关
    var sign_in: SignInBean? = null

    var new_user_h5_url: String? = null
    var show_new_user_h5: Boolean = false

    class SignInBean {
        var show_box: Boolean = false
        var box_url: String? = null
    }
}
