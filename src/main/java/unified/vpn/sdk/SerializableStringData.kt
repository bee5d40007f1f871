/*
 * Gson reads a JSON object's "data" field into this class; an absent field gives null.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class SerializableStringData(
    @SerializedName("data")
    val data: String?
)
