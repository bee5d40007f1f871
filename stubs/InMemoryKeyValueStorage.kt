// Stand-in for the SDK's persistent string store, which the caller hands to the library: it keeps
// the values in memory for one run.
package unified.vpn.sdk.stubs

import unified.vpn.sdk.KeyValueStorage

class InMemoryKeyValueStorage : KeyValueStorage {
    private val values = HashMap<String, String>()

    override fun getString(key: String): String? = values[key]

    override fun putString(key: String, value: String) {
        values[key] = value
    }

    override fun remove(key: String) {
        values.remove(key)
    }
}
