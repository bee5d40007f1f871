/*
 * Holds a section's ids in the form ConfigStorageRepository stores as JSON.
 */
package unified.vpn.sdk

data class ConfigSectionMeta(val ids: List<String>)
