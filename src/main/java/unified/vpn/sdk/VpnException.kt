/*
 * Base exception that Callback.failure receives; other SDK exceptions extend it.
 */
package unified.vpn.sdk

open class VpnException(message: String) : Exception(message)
