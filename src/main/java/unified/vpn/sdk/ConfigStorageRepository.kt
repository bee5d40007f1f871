/*
 * Stores every value as a JSON string under a key that is itself a JSON array, and reads it back
 * through Gson into the requested type. Each getter turns an absent key into a default: null for
 * the config and token, "" for a version or data, 0 for a time, an empty id list for meta, and an
 * empty list for requests. Because of these defaults, a caller cannot tell a stored empty value
 * from one that was never written. The four per-section fields are written and removed one storage
 * call at a time, with no grouping.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Keeps the config token, settings, requests and sections in the caller's KeyValueStorage as JSON.
 * Keys are scoped by carrier, and section entries also by params hash and section.
 */
class ConfigStorageRepository(
    private val keyValueStorage: KeyValueStorage,
    private val gson: Gson,
    private val carrier: String
) {
    companion object {
        private const val KEY_CONFIG = "config"
        private const val KEY_TOKEN = "token"
        private const val KEY_REQUESTS = "requests"
        private const val KEY_SECTION = "section"

        private const val FIELD_VERSION = "version"
        private const val FIELD_TIME = "time"
        private const val FIELD_DATA = "data"
        private const val FIELD_META = "meta"
        /**
         * Lists every per-section field that deleteSectionData removes, so a new section field
         * must also be added here.
         */
        private val SECTION_FIELDS = listOf(FIELD_VERSION, FIELD_TIME, FIELD_DATA, FIELD_META)

        /**
         * Gson needs the full generic type to build RequestData elements; with a raw List it would
         * give maps.
         */
        private val REQUESTS_TYPE: Type =
            TypeToken.getParameterized(List::class.java, RequestData::class.java).type
    }

    /**
     * With carrier "c", this reads the string stored under the key ["c","config"].
     */
    fun loadConfig(): CdmsConfig? = read(key(KEY_CONFIG), CdmsConfig::class.java)

    fun saveConfig(config: CdmsConfig) = write(key(KEY_CONFIG), config)

    fun loadTokenData(): ConfigTokenResponse? = read(key(KEY_TOKEN), ConfigTokenResponse::class.java)

    fun saveTokenData(token: ConfigTokenResponse) = write(key(KEY_TOKEN), token)

    /**
     * Removes only the token; the settings, requests and sections stay.
     */
    fun resetTokenData() = keyValueStorage.remove(key(KEY_TOKEN))

    fun getSectionVersion(paramsHash: String, section: String): String =
        read(sectionKey(paramsHash, section, FIELD_VERSION), String::class.java) ?: ""

    /**
     * An absent time reads as 0, which puts the section at the epoch, older than any real time.
     */
    fun getSectionTime(paramsHash: String, section: String): Long =
        read(sectionKey(paramsHash, section, FIELD_TIME), Long::class.javaObjectType) ?: 0L

    fun getSectionData(paramsHash: String, section: String): String =
        read(sectionKey(paramsHash, section, FIELD_DATA), String::class.java) ?: ""

    /**
     * An absent meta reads as an empty id list, never null.
     */
    fun getSectionMeta(paramsHash: String, section: String): ConfigSectionMeta =
        read(sectionKey(paramsHash, section, FIELD_META), ConfigSectionMeta::class.java)
            ?: ConfigSectionMeta(emptyList())

    fun updateSectionVersion(paramsHash: String, section: String, version: String) =
        write(sectionKey(paramsHash, section, FIELD_VERSION), version)

    fun updateSectionTime(paramsHash: String, section: String, time: Long) =
        write(sectionKey(paramsHash, section, FIELD_TIME), time)

    fun updateSectionData(paramsHash: String, section: String, data: String) =
        write(sectionKey(paramsHash, section, FIELD_DATA), data)

    fun updateSectionMeta(paramsHash: String, section: String, meta: ConfigSectionMeta) =
        write(sectionKey(paramsHash, section, FIELD_META), meta)

    /**
     * Removes the section's version and time with its data and meta, so a later fetch downloads it
     * again.
     */
    fun deleteSectionData(paramsHash: String, section: String) {
        SECTION_FIELDS.forEach { keyValueStorage.remove(sectionKey(paramsHash, section, it)) }
    }

    /**
     * The type argument is given explicitly because T cannot be inferred from a runtime Type.
     */
    fun loadRequests(): List<RequestData> =
        read<List<RequestData>>(key(KEY_REQUESTS), REQUESTS_TYPE) ?: emptyList()

    /**
     * Replaces the whole stored list, so callers must pass the full list and not only the
     * additions.
     */
    fun saveRequests(requests: List<RequestData>) = write(key(KEY_REQUESTS), requests)

    // A JSON array of the parts, so no params hash or section name can run into another key.
    private fun key(vararg parts: String): String = gson.toJson(listOf(carrier, *parts))

    /**
     * With carrier "c", hash "h", section "routes" and field "data", the key is
     * ["c","section","h","routes","data"].
     */
    private fun sectionKey(paramsHash: String, section: String, field: String) =
        key(KEY_SECTION, paramsHash, section, field)

    /**
     * Gives null when the store holds nothing under the key; otherwise Gson parses the stored JSON
     * into the given type.
     */
    private fun <T> read(key: String, type: Type): T? =
        keyValueStorage.getString(key)?.let { gson.fromJson<T>(it, type) }

    /**
     * Plain strings are JSON-encoded as well, so the value x is kept as "x" with its quotes and
     * read back through Gson.
     */
    private fun write(key: String, value: Any) = keyValueStorage.putString(key, gson.toJson(value))
}
