/*
 * Turns the carrier backend's callback-based configuration requests into suspend functions that
 * return Result. load posts user auth data with params to the token endpoint. check posts configs
 * and params, carrying a token as a Bearer header. get fetches a section body by version. Each
 * call suspends until the backend invokes its callback, then resumes with the parsed response or
 * with the VpnException wrapped as a failure.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TokenApi(
    private val backend: CarrierBackend,
    private val gson: Gson
) {

    companion object {
        /**
         * ENDPOINT_GET ends with a slash because get appends the version straight onto it.
         */
        internal const val ENDPOINT_TOKEN = "/config/token"
        internal const val ENDPOINT_CHECK = "/config/check"
        internal const val ENDPOINT_GET = "/config/get/"

        internal const val ARG_AUTH_METHOD = "auth_method"
        internal const val ARG_AUTH_TOKEN = "auth_token"
        internal const val ARG_PARAMS = "params"
        internal const val ARG_CONFIGS = "configs"

        internal const val ARG_APP_VERSION = "app_version"
        internal const val ARG_SDK_VERSION = "sdk_version"

        internal const val AUTH_METHOD_USER = "user"
        internal const val AUTH_HEADER = "Authorization"
    }

    suspend fun load(
        token: String,
        params: Map<String, String>,
        analyticsBundle: Bundle
    ): Result<ConfigTokenResponse> {
        // suspendCoroutine may be resumed only once, so the backend must call just one of success
        // or failure; a second resume throws IllegalStateException.
        return suspendCoroutine {
            // Gson nests params as an inner JSON object, e.g.
            // {"auth_method":"user","auth_token":"t","params":{"k":"v"}}.
            val dstParams = mapOf(
                ARG_AUTH_METHOD to AUTH_METHOD_USER,
                ARG_AUTH_TOKEN to token,
                ARG_PARAMS to params,
            )
            backend.postRequest(
                ENDPOINT_TOKEN,
                gson.toJson(dstParams),
                mapOf(),
                ConfigTokenResponse::class.java,
                analyticsBundle,
                TokenApiAnalytics.forToken(),
                false,
                object : Callback<ConfigTokenResponse> {
                    override fun success(response: ConfigTokenResponse) {
                        it.resume(Result.success(response))
                    }

                    override fun failure(exception: VpnException) {
                        it.resume(Result.failure(exception))
                    }
                }
            )
        }
    }

    suspend fun check(
        token: String,
        configs: Map<String, String>,
        params: Map<String, String>,
        analyticsBundle: Bundle
    ): Result<ConfigDataResponse> {
        return suspendCoroutine {
            // The backend gets a copy of the analytics bundle, so entries it adds stay out of the
            // caller's bundle; load and get pass the caller's bundle directly.
            val cloneAnalytics = Bundle()
            cloneAnalytics.putAll(analyticsBundle)

            val dstParams = mapOf(
                ARG_CONFIGS to configs,
                ARG_PARAMS to params
            )
            // Unlike load, the token goes in the Authorization header as "Bearer <token>", and the
            // body holds only configs and params.
            backend.postRequest(
                ENDPOINT_CHECK,
                gson.toJson(dstParams),
                mapOf(AUTH_HEADER to "Bearer $token"),
                ConfigDataResponse::class.java,
                cloneAnalytics,
                TokenApiAnalytics.forCheck(dstParams),
                false,
                object : Callback<ConfigDataResponse> {
                    override fun success(response: ConfigDataResponse) {
                        it.resume(Result.success(response))
                    }

                    override fun failure(exception: VpnException) {
                        it.resume(Result.failure(exception))
                    }
                }
            )
        }
    }

    suspend fun get(
        meta: ConfigSectionMeta?,
        section: String,
        version: String,
        analyticsBundle: Bundle
    ): Result<String> {
        return suspendCoroutine {
            // The version forms the path, so version "42" requests /config/get/42; section and
            // meta feed only the analytics descriptor here.
            backend.getRequest(
                ENDPOINT_GET + version,
                mapOf(),
                analyticsBundle,
                TokenApiAnalytics.forGet(meta, section, version),
                object : Callback<CallbackData> {
                    override fun success(response: CallbackData) {
                        // Only the raw body string is returned, and any parsing is left to the
                        // caller.
                        it.resume(Result.success(response.body))
                    }

                    override fun failure(exception: VpnException) {
                        it.resume(Result.failure(exception))
                    }
                }
            )
        }
    }
}
