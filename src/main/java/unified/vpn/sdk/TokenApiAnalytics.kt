/*
 * Builds analytics payloads for the token and config API calls, using key names from
 * TokenApiAnalyticsContract. forTokenRequest returns a tagged copy of a caller's bundle at once.
 * forToken, forCheck and forGet return IAnalyticsExtender lambdas, which run later with tracking
 * data and a call result. Each lambda turns the fields into JSON with one shared Gson instance and
 * passes them on through addExtras or setEvents. Request and response bundles store the endpoint
 * path under the source key.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.google.gson.Gson

internal object TokenApiAnalytics {

    fun forTokenRequest(
        bundle: Bundle,
        token: ConfigTokenResponse?
    ): Bundle {
        // Works on a new Bundle so the caller's bundle is not modified; putAll brings over all its
        // existing entries first.
        val newBundle = Bundle()
        newBundle.putAll(bundle)
        newBundle.putString(
            TokenApiAnalyticsContract.ARG_REASON,
            if (null == token) {
                TokenApiAnalyticsContract.REASON_ABSENT
            } else {
                TokenApiAnalyticsContract.REASON_EXPIRED
            }
        )
        return newBundle
    }

    /**
     * One Gson instance is shared by every extender built here.
     */
    private val gson: Gson = Gson()

    fun forToken(): IAnalyticsExtender<ConfigTokenResponse?> {
        return IAnalyticsExtender { trackingData, newToken ->
            val bundle = Bundle()
            // With a null token the bundle stays empty, but it is still passed to addExtras.
            newToken?.let {
                bundle.putString(
                    TokenApiAnalyticsContract.ARG_DETAILS,
                    gson.toJson(
                        mapOf(
                            TokenApiAnalyticsContract.ARG_CREATE_TIME to newToken.creationTime,
                            TokenApiAnalyticsContract.ARG_EXPIRE_TIME to newToken.expireTime,
                        )
                    )
                )
            }
            trackingData.addExtras(bundle)
        }
    }

    fun forCheck(destParams: Map<String, Any>): IAnalyticsExtender<ConfigDataResponse?> {
        return IAnalyticsExtender { trackingData, checkResponse ->
            val response = Bundle()
            response.putString(
                TokenApiAnalyticsContract.ARG_SOURCE,
                TokenApiAnalyticsContract.SOURCE_CHECK
            )
            response.putString(
                TokenApiAnalyticsContract.ARG_CONTENT,
                gson.toJson(
                    mapOf(
                        TokenApiAnalyticsContract.ARG_RESPONSE to mapOf(
                            TokenApiAnalyticsContract.ARG_CONFIGS to checkResponse?.configs?.let {
                                // Keeps each config key and reduces its value to error, version
                                // and ids. A null response or null configs gives a null configs
                                // value.
                                it.mapValues { config ->
                                    mapOf(
                                        TokenApiAnalyticsContract.ARG_ERROR to config.value.error,
                                        TokenApiAnalyticsContract.ARG_VERSION to config.value.version,
                                        TokenApiAnalyticsContract.ARG_IDS to config.value.ids,
                                    )
                                }
                            },
                            TokenApiAnalyticsContract.ARG_TTL to checkResponse?.ttl,
                            TokenApiAnalyticsContract.ARG_REVISION to checkResponse?.revision
                        )
                    )
                )
            )

            // The request event carries the same source and the caller's destParams serialized as
            // they are.
            val request = Bundle()
            request.putString(
                TokenApiAnalyticsContract.ARG_SOURCE,
                TokenApiAnalyticsContract.SOURCE_CHECK
            )
            request.putString(
                TokenApiAnalyticsContract.ARG_CONTENT,
                gson.toJson(destParams)
            )

            // Both bundles go to setEvents together, keyed by the request and response event
            // names.
            trackingData.setEvents(mapOf(
                TokenApiAnalyticsContract.EVENT_RESPONSE to response,
                TokenApiAnalyticsContract.EVENT_REQUEST to request
            ))
        }
    }

    fun forGet(
        meta: ConfigSectionMeta?,
        section: String,
        version: String
    ): IAnalyticsExtender<CallbackData> {
        // The callback result is ignored, so the logged data depends only on meta, section and
        // version.
        return IAnalyticsExtender { trackingData, _ ->
            val bundle = Bundle()
            val request = Bundle()

            request.putString(
                TokenApiAnalyticsContract.ARG_SOURCE,
                TokenApiAnalyticsContract.SOURCE_GET
            )
            // Nests version and ids under the section name. For example, section "s" and version
            // "3" give {"configs":{"s":{"version":"3","ids":…}}}, and a null meta makes ids null.
            request.putString(
                TokenApiAnalyticsContract.ARG_CONTENT,
                gson.toJson(
                    mapOf(
                        TokenApiAnalyticsContract.ARG_CONFIGS to mapOf(
                            section to mapOf(
                                TokenApiAnalyticsContract.ARG_VERSION to version,
                                TokenApiAnalyticsContract.ARG_IDS to meta?.ids
                            )
                        )
                    )
                )
            )

            // The response event carries only the source and no content.
            val response = Bundle()
            response.putString(
                TokenApiAnalyticsContract.ARG_SOURCE,
                TokenApiAnalyticsContract.SOURCE_GET
            )

            trackingData.setEvents(
                mapOf(
                    TokenApiAnalyticsContract.EVENT_REQUEST to request,
                    TokenApiAnalyticsContract.EVENT_RESPONSE to response
                )
            )

            // Nothing is ever put into bundle, so this adds an empty Bundle.
            trackingData.addExtras(bundle)
        }
    }
}
