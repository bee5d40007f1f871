/*
 * Gson reads the token reply into this class, and isExpired compares the expiry with the clock.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * Times are in milliseconds since the epoch.
 */
data class ConfigTokenResponse(
    @SerializedName("token")
    val token: String,
    @SerializedName("create_time")
    val creationTime: Long,
    @SerializedName("expire_time")
    val expireTime: Long
) {
    /**
     * With <=, the token already counts as expired at its exact expiry millisecond.
     */
    fun isExpired() = expireTime <= TimeProvider.DEFAULT.provide()
}
