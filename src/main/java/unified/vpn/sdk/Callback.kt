/*
 * Receives the outcome of an asynchronous call: a typed response on success, or a VpnException on
 * failure.
 */
package unified.vpn.sdk

interface Callback<T> {
    fun success(response: T)

    fun failure(exception: VpnException)
}
