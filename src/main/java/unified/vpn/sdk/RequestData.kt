/*
 * Holds request params and sections, and paramsHash joins the params by sorted key, so {b=2, a=1}
 * gives "a=1,b=2" whatever the insertion order.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class RequestData(
    @SerializedName("params") val params: Map<String, String>,
    @SerializedName("sections") val sections: List<String>,
) {
    fun paramsHash() = params.keys
        .toSortedSet()
        .joinToString(",") { "$it=${params[it]}" }
}
