/*
 * Names one section that Config.fetch is asked to return.
 */
package unified.vpn.sdk

data class SectionDescriptor(val sectionName: String)
