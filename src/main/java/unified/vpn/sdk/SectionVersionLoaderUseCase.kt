/*
 * Fetches one section at a given version through TokenApi.get and passes the analytics bundle
 * along.
 */
package unified.vpn.sdk

import android.os.Bundle

class SectionVersionLoaderUseCase(
    private val tokenApi: TokenApi,
) {
    suspend fun load(
        meta: ConfigSectionMeta?,
        analyticsBundle: Bundle,
        section: String,
        version: String,
    ): String? {
        // getOrNull turns a failed result into null, so callers get either the content string or
        // null.
        return tokenApi.get(
            meta = meta,
            section = section,
            version = version,
            analyticsBundle = analyticsBundle
        ).getOrNull()
    }
}
