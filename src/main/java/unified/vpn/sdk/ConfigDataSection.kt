/*
 * Gson-mapped entry for one config section in a reply: error code, version, payload and id list.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class ConfigDataSection(

    @SerializedName("error")
    val error: String?,

    @SerializedName("version")
    val version: String?,

    @SerializedName("config")
    val data: SerializableStringData?,

    @SerializedName("ids")
    val ids: List<String>?
)
