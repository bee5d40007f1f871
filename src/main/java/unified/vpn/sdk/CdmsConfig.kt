package unified.vpn.sdk

/**
 * requestInterval is in seconds.
 */
data class CdmsConfig(val requestInterval: Long)
