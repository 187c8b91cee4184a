/*
 * Shows one user's fans group page. start checks its inputs and launches the activity with the uid
 * as an extra. onCreate picks a title depending on whether the uid is the logged-in user. It then
 * adds the fragment once.
 */
package com.bralefen.fansgroup.mygroup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.fansgroup.PersonalFansGroupFragment
import com.bralefen.fansgroup.R
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Utils
import com.bralefen.views.TopBarView

class PersonalFansGroupActivity : BaseFragmentActivity() {
    companion object {
        const val UID_KEY = "key_uid"

        @JvmStatic
        fun start(uid: String?, context: Context) {
            // An invalid context or an empty or null uid means nothing is started, and the caller
            // gets no signal.
            if (Utils.isContextInvalid(context)) {
                return
            }
            if (uid == null || uid.isEmpty()) {
                return
            }
            val intent = Intent(context, PersonalFansGroupActivity::class.java)
            intent.putExtra(UID_KEY, uid)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent ?: return
        val uid = intent.getStringExtra(UID_KEY) ?: return
        // Comparing the logged-in id with uid picks the self-view title; any other uid gets the
        // general title.
        val res = if (UserUtilsLite.getUserId() == uid)
            R.string.fansgroup_its_true_love_me
        else
            R.string.fansgroup_its_true_love
        with(setContentView(R.layout.activity_my_fans_group_v2)) {
            findViewById<TopBarView>(R.id.top_bar).titleView.setText(res)
            // Adding the fragment only on a fresh start matters because after recreation the
            // fragment manager restores the existing fragment, and adding again would stack a
            // duplicate.
            if (savedInstanceState == null) {
                val fragment = PersonalFansGroupFragment.newInstance(uid)
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragment, "FansGroupFragment")
                    .commit()
            }
        }
    }

}
