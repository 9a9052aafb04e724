// Stand-in for the SDK core's logger (not in these sources), over android.util.Log.
package unified.vpn.sdk

import android.util.Log

class Logger private constructor(private val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun error(throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    companion object {
        @JvmStatic
        fun create(tag: String): Logger = Logger(tag)
    }
}
