/*
 * Reads and writes per-section metadata in ConfigStorageRepository, one repository call per
 * section, keyed by params hash and section descriptor.
 */
package unified.vpn.sdk

class StoredSectionsMetaUseCase(
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun load(paramsHash: String, sectionDescriptors: List<String>): Map<String, ConfigSectionMeta> {
        val result = mutableMapOf<String, ConfigSectionMeta>()
        sectionDescriptors.forEach { section ->
            result[section] = configStorageRepository.getSectionMeta(paramsHash, section)
        }
        return result
    }

    suspend fun save(paramsHash: String, data: Map<String, ConfigSectionMeta>) {
        // Entries are written one at a time, so a failure partway leaves earlier sections already
        // updated.
        data.forEach { (sectionDescriptor, meta) ->
            configStorageRepository.updateSectionMeta(paramsHash, sectionDescriptor, meta)
        }
    }
}
