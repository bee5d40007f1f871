/*
 * Gson model of a config check reply: sections by name, a ttl and an optional revision.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class ConfigDataResponse(
    @SerializedName("configs")
    val configs: Map<String, ConfigDataSection>?,
    @SerializedName("ttl")
    val ttl: Long,
    @SerializedName("revision")
    val revision: String?
)
