/*
 * Reads the stored CdmsConfig, or DEFAULT_CONFIG when the repository returns null, and clamps its
 * request interval to between 60 and 86400 seconds; store writes a config back through the same
 * repository.
 */
package unified.vpn.sdk

class ConfigSettingsUseCase(
    private val storageRepository: ConfigStorageRepository,
) {
    companion object {
        private const val REQUEST_INTERVAL_MAX_SECONDS = 86400L // 24 hours
        private const val REQUEST_INTERVAL_MIN_SECONDS = 60L // 1 min

        val DEFAULT_CONFIG = CdmsConfig(
            requestInterval = CarrierConfig.DEFAULT_UPDATE_INTERVAL_SECONDS,
        )
    }

    private suspend fun load(): CdmsConfig {
        return storageRepository.loadConfig() ?: DEFAULT_CONFIG
    }

    suspend fun store(config: CdmsConfig) {
        storageRepository.saveConfig(config)
    }

    /**
     * The clamp applies to the default as well: a stored 30 gives 60, and 100000 gives 86400.
     */
    suspend fun requestInterval(): Long {
        val seconds = load().requestInterval
        return seconds
            .coerceIn(REQUEST_INTERVAL_MIN_SECONDS, REQUEST_INTERVAL_MAX_SECONDS)
    }
}
