package selnetor.com.permission.source

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

internal class SupportFragmentSource(var fragment: Fragment) : Source() {
    override fun resolveContext(): Context {
        val context: Context?
        context = fragment.context
        // The context is null while the fragment is detached, so this throws when called then.
        return context!!
    }

    override fun startActivity(intent: Intent) {
        fragment.startActivity(intent)
    }

    override fun startActivityForResult2(intent: Intent, requestCode: Int) {
        // The result arrives in this fragment's onActivityResult.
        fragment.startActivityForResult(intent, requestCode)
    }
}
