/*
 * Holds a reply's raw body as a single string.
 */
package unified.vpn.sdk

data class CallbackData(val body: String)
