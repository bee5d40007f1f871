/*
 * Returns the stored token if it exists and has not expired. Otherwise it fetches a new token,
 * then reads storage again.
 */
package unified.vpn.sdk

import android.os.Bundle

class ValidTokenUseCase(
    private val readTokenUseCase: ConfigTokenUseCase,
    private val tokenFetchUseCase: TokenFetchUseCase,
) {

    suspend fun refreshToken(analyticsBundle: Bundle): Result<String> {
        val token = readTokenUseCase.read()
        if (token != null && !token.isExpired()) {
            return Result.success(token.token)
        }

        // runCatching turns a fetch failure, thrown by getOrThrow, into a failed Result. A skipped
        // fetch with an empty access token leaves storage unchanged, so this returns an empty
        // string.
        return runCatching {
            tokenFetchUseCase.load(
                emptyMap(),
                TokenApiAnalytics.forTokenRequest(analyticsBundle, token)
            ).getOrThrow()
            /* Re-read to get the stored token data; one still expired was not replaced */
            readTokenUseCase.read()?.takeIf { !it.isExpired() }?.token ?: ""
        }
    }

    fun reset() {
        readTokenUseCase.reset()
    }
}
