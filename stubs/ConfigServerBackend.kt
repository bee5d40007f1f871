// Stand-in for the config back end (the server behind /config/token, /config/check and
// /config/get/<version>) and the SDK's HTTP client for it: a CarrierBackend that answers in-process
// from a JSON data file (see config-server.json beside it).
package unified.vpn.sdk.stubs

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import unified.vpn.sdk.CallbackData
import unified.vpn.sdk.CarrierBackend
import unified.vpn.sdk.Callback
import unified.vpn.sdk.IAnalyticsExtender
import unified.vpn.sdk.NetworkRelatedException
import unified.vpn.sdk.PartnerApiException
import unified.vpn.sdk.TrackingData
import unified.vpn.sdk.VpnException

class ConfigServerBackend(private val dataFile: File) : CarrierBackend {

    /** What the SDK's back end would report of a call. */
    class Call(val path: String, val analyticsBundle: Bundle, val trackingData: TrackingData)

    companion object {
        private val TOKEN_LIFETIME_MS = TimeUnit.HOURS.toMillis(1)
        private const val GET_PREFIX = "/config/get/"
    }

    private val gson = Gson()
    // Read at every call, so a change to the data file is served as a change on the server.
    private val server get() = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val tokenExpiry = HashMap<String, Long>()

    val calls = ArrayList<Call>()

    /** While set, every call fails as a request that found no network would. */
    var offline = false

    override fun <T> postRequest(
        path: String,
        body: String,
        headers: Map<String, String>,
        clazz: Class<T>,
        analyticsBundle: Bundle,
        extender: IAnalyticsExtender<T?>,
        flag: Boolean,
        callback: Callback<T>
    ) {
        serve(path, analyticsBundle, extender, callback) {
            val request = JsonParser.parseString(body).asJsonObject
            val reply = when (path) {
                "/config/token" -> issueToken(request)
                "/config/check" -> check(headers["Authorization"], request)
                else -> throw PartnerApiException(404, "no such path: $path")
            }
            gson.fromJson(reply.toString(), clazz)
        }
    }

    override fun getRequest(
        path: String,
        headers: Map<String, String>,
        analyticsBundle: Bundle,
        extender: IAnalyticsExtender<CallbackData>,
        callback: Callback<CallbackData>
    ) {
        serve(path, analyticsBundle, extender, callback) {
            if (!path.startsWith(GET_PREFIX)) throw PartnerApiException(404, "no such path: $path")
            val version = path.removePrefix(GET_PREFIX)
            val section = server.getAsJsonObject("sections").entrySet().firstOrNull {
                it.value.asJsonObject["version"].asString == version
            } ?: throw PartnerApiException(404, "no section with version $version")
            CallbackData(section.value.asJsonObject["config"].toString())
        }
    }

    private fun <T> serve(
        path: String,
        analyticsBundle: Bundle,
        extender: IAnalyticsExtender<in T>,
        callback: Callback<T>,
        answer: () -> T
    ) {
        println("served $path")
        val trackingData = TrackingData()
        calls.add(Call(path, analyticsBundle, trackingData))
        val reply = try {
            if (offline) throw NetworkRelatedException("network is unreachable")
            answer()
        } catch (e: VpnException) {
            callback.failure(e)
            return
        }
        extender.extend(trackingData, reply)
        callback.success(reply)
    }

    private fun issueToken(request: JsonObject): JsonObject {
        val accessToken = request["auth_token"]?.asString.orEmpty()
        if (accessToken.isEmpty()) throw PartnerApiException(401, "no access token")
        val token = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        tokenExpiry[token] = now + TOKEN_LIFETIME_MS
        return JsonObject().apply {
            addProperty("token", token)
            addProperty("create_time", now)
            addProperty("expire_time", now + TOKEN_LIFETIME_MS)
        }
    }

    private fun check(authorization: String?, request: JsonObject): JsonObject {
        val expiry = tokenExpiry[authorization?.removePrefix("Bearer ")]
        if (expiry == null || expiry <= System.currentTimeMillis()) {
            throw PartnerApiException(401, "unknown or expired token")
        }
        val server = server
        val sections = server.getAsJsonObject("sections")
        val configs = JsonObject()
        request.getAsJsonObject("configs").entrySet().forEach { (name, heldVersion) ->
            val section = sections.getAsJsonObject(name)
            configs.add(name, JsonObject().apply {
                if (section == null) {
                    addProperty("error", "NOT_FOUND")
                    return@apply
                }
                val version = section["version"].asString
                addProperty("version", version)
                add("ids", section["ids"])
                if (section["inline"].asBoolean && version != heldVersion.asString) {
                    add("config", JsonObject().apply { addProperty("data", section["config"].toString()) })
                }
            })
        }
        return JsonObject().apply {
            add("ttl", server["ttl"])
            add("configs", configs)
        }
    }
}
