package unified.vpn.sdk

/**
 * time is in milliseconds since the epoch.
 */
data class StoredSectionInfo(val version: String, val time: Long)
