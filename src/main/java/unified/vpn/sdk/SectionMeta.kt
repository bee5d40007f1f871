/*
 * Holds the ids of a returned section, as SectionData carries them.
 */
package unified.vpn.sdk

data class SectionMeta(val ids: List<String>)
