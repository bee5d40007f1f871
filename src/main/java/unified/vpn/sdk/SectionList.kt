/*
 * Looks up fetched sections by name; a null result means there is no section under that name.
 */
package unified.vpn.sdk

interface SectionList {
    fun getSection(name: String): SectionData?
}
