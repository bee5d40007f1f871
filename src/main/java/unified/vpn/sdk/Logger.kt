/*
 * Wraps android.util.Log with one tag per instance; create is the only way to build a Logger,
 * because the constructor is private.
 */
package unified.vpn.sdk

import android.util.Log

class Logger private constructor(private val tag: String) {

    companion object {
        fun create(tag: String) = Logger(tag)
    }

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun error(throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }
}
