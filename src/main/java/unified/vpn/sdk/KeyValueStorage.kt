package unified.vpn.sdk

/**
 * The caller's string store.
 */
interface KeyValueStorage {
    /**
     * Null for a key that was never put, or was removed.
     */
    fun getString(key: String): String?

    fun putString(key: String, value: String)

    fun remove(key: String)
}
