package unified.vpn.sdk

import android.os.Bundle

/**
 * The SDK's back end that the caller hands in as opts["backend"]. It sends the request, applies the
 * extender to the call's TrackingData with the reply, and answers through the callback.
 */
interface CarrierBackend {
    /**
     * body is JSON; the reply is read into clazz. flag is a switch of the SDK's back end that the
     * config calls leave off.
     */
    fun <T> postRequest(
        path: String,
        body: String,
        headers: Map<String, String>,
        clazz: Class<T>,
        analyticsBundle: Bundle,
        extender: IAnalyticsExtender<T?>,
        flag: Boolean,
        callback: Callback<T>
    )

    /**
     * The reply is handed on as its raw body.
     */
    fun getRequest(
        path: String,
        headers: Map<String, String>,
        analyticsBundle: Bundle,
        extender: IAnalyticsExtender<CallbackData>,
        callback: Callback<CallbackData>
    )
}
