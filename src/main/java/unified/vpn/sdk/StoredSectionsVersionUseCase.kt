/*
 * Builds a map from each requested section to its stored version and time, read from configuration
 * storage under the request's parameter hash.
 */
package unified.vpn.sdk

class StoredSectionsVersionUseCase(
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun load(data: RequestData): Map<String, StoredSectionInfo> {
        // Empty sections give an empty map, and a repeated section name keeps a single entry.
        val result: MutableMap<String, StoredSectionInfo> = mutableMapOf()
        for (section in data.sections) {
            val version = configStorageRepository.getSectionVersion(data.paramsHash(), section)
            val time = configStorageRepository.getSectionTime(data.paramsHash(), section)
            result[section] = StoredSectionInfo(version, time)
        }
        return result
    }
}
