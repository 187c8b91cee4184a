/*
 * Base for probes that test a capability by exercising it through the given context.
 */
package selnetor.com.permission.simulate

import android.content.Context
import java.io.IOException

abstract class SimulateInterface(protected val context: Context) {

    @Throws(IOException::class)
    abstract fun check(): Boolean
}
