package selnetor.com.permission.source

import android.app.Activity
import android.content.Context
import android.content.Intent

internal class ContextSource(var context: Context) : Source() {
    override fun startActivity(intent: Intent) {
        if (context is Activity) {
            context.startActivity(intent)
        } else {
            // A non-Activity context has no task to launch into, so Android requires NEW_TASK
            // here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun startActivityForResult2(intent: Intent, requestCode: Int) {
        if (context is Activity) {
            (context as Activity).startActivityForResult(intent, requestCode)
        } else {
            // Without an Activity there is no result callback, so this launches in a new task and
            // ignores requestCode.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun resolveContext(): Context {
        return context
    }
}
