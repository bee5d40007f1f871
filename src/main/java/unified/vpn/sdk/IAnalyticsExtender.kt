/*
 * Adds data to a call's TrackingData, given the reply of that call.
 */
package unified.vpn.sdk

fun interface IAnalyticsExtender<T> {
    fun extend(trackingData: TrackingData, response: T)
}
