package unified.vpn.sdk

/**
 * Milliseconds since the epoch.
 */
fun interface TimeProvider {
    fun provide(): Long

    companion object {
        /**
         * Wall-clock time, so it can jump when the device clock is changed.
         */
        val DEFAULT = TimeProvider { System.currentTimeMillis() }
    }
}
