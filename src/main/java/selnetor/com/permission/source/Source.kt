package selnetor.com.permission.source

import android.content.Context
import android.content.Intent

/**
 * Source抽象类.
 * Activity和Fragment的一方耦合问题
 */
internal abstract class Source {

    /**
     * Lets permission code launch screens without knowing whether an Activity or Fragment holds
     * it.
     */
    abstract fun startActivity(intent: Intent)

    abstract fun startActivityForResult2(intent: Intent, requestCode: Int)

    abstract fun resolveContext(): Context
}
