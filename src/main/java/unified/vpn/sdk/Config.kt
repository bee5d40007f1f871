/*
 * Suspending entry point that fetches named sections for a params map, and resets.
 */
package unified.vpn.sdk

interface Config {
    suspend fun fetch(sectionDescriptors: List<SectionDescriptor>, params: Map<String, String>): SectionList

    suspend fun reset()
}
