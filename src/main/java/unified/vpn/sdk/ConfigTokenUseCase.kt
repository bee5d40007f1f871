package unified.vpn.sdk

class ConfigTokenUseCase(
    private val configStorage: ConfigStorageRepository
) {
    /**
     * Null when no token was stored, or after reset.
     */
    fun read(): ConfigTokenResponse? = configStorage.loadTokenData()

    /**
     * Does not suspend, so ValidTokenUseCase.reset() can call it.
     */
    fun reset() {
        configStorage.resetTokenData()
    }
}
