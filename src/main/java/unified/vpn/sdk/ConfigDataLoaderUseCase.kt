/*
 * Gets a token through ValidTokenUseCase and sends it to TokenApi.check with the caller's params,
 * the app and SDK versions and the known section versions. It returns the parsed response, or
 * null. A network failure at either step, or an empty token, stops at once with null. A 401, any
 * other error or an empty result uses up one attempt.
 */
package unified.vpn.sdk

import android.os.Bundle

class ConfigDataLoaderUseCase(
    private val logger: Logger,
    private val validTokenUseCase: ValidTokenUseCase,
    private val tokenApi: TokenApi,
    private val appVersion: String,
    private val sdkVersion: String
) {
    suspend fun load(
        params: Map<String, String>,
        analyticsBundle: Bundle,
        sectionVersions: Map<String, String>
    ): ConfigDataResponse? {
        var attempts = 0

        // Up to three attempts; a 401 drops the cached token before retrying
        while (attempts < 3) {
            try {
                val tokenResult = validTokenUseCase.refreshToken(analyticsBundle)

                val tokenException = tokenResult.exceptionOrNull()
                if (tokenException is NetworkRelatedException) {
                    return null
                }

                // A missing token counts as empty and ends loading without a retry.
                val token = tokenResult.getOrNull() ?: ""
                if (token.isEmpty()) {
                    return null
                }

                // The version entries are added after params, so they replace any caller entry
                // with the same key.
                val allParams = mutableMapOf<String, String>()
                allParams.putAll(params)
                allParams.putAll(
                    mapOf(
                        TokenApi.ARG_APP_VERSION to appVersion,
                        TokenApi.ARG_SDK_VERSION to sdkVersion
                    )
                )

                val response = tokenApi.check(token, sectionVersions, allParams, analyticsBundle)

                val throwable = response.exceptionOrNull()
                if (throwable is NetworkRelatedException) {
                    return null
                }

                if (throwable is PartnerApiException && throwable.code == 401) {
                    validTokenUseCase.reset()
                } else {
                    // Any other failure, or a success with no value, falls through and counts as
                    // an attempt.
                    response.getOrNull()?.let {
                        return it
                    }
                }
            } catch (e: Throwable) {
                logger.error(e)
            }
            attempts++
        }

        // Reached after three spent attempts, for example three 401 responses in a row.
        return null
    }

}
