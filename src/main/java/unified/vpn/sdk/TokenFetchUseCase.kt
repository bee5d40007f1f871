/*
 * Loads a token through TokenApi with the access token from AccessTokenProvider, saves the full
 * token data on success, and returns only the token string.
 */
package unified.vpn.sdk

import android.os.Bundle

class TokenFetchUseCase(
    private val tokenApi: TokenApi,
    private val tokenRepository: AccessTokenProvider,
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun load(
        params: Map<String, String>,
        analyticsBundle: Bundle
    ): Result<String> {
        return tokenRepository.provide().let { accessToken: String ->
            if (accessToken.isEmpty()) {
                return Result.success("")
            }

            return tokenApi.load(
                accessToken,
                params,
                analyticsBundle
            ).apply {
                // Only a successful result is saved, and a failure passes through map with its
                // exception unchanged.
                if (this.isSuccess) {
                    this.getOrThrow().let {
                        configStorageRepository.saveTokenData(it)
                    }
                }
            }.map { tokenData -> tokenData.token }
        }
    }
}
