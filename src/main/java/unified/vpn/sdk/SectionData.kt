/*
 * One returned section, holding its name, its data string and its meta ids.
 */
package unified.vpn.sdk

data class SectionData(val name: String, val data: String, val meta: SectionMeta)
