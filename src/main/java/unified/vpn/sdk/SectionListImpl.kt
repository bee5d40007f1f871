/*
 * A map-backed SectionList in which a name missing from the map gives null.
 */
package unified.vpn.sdk

class SectionListImpl(private val sections: Map<String, SectionData>) : SectionList {
    override fun getSection(name: String): SectionData? = sections[name]
}
