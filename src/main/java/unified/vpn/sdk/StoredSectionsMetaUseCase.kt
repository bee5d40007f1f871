package unified.vpn.sdk

class StoredSectionsMetaUseCase(
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun load(params: String, sectionDescriptors: List<String>): Map<String, ConfigSectionMeta> {
        val result = mutableMapOf<String, ConfigSectionMeta>()
        // Duplicate descriptors keep only the last meta fetched.
        sectionDescriptors.forEach { section ->
            result[section] = configStorageRepository.getSectionMeta(params, section)
        }
        return result
    }

    suspend fun save(params: String, data: Map<String, ConfigSectionMeta>) {
        // One repository update per entry; an empty map writes nothing.
        data.forEach { (sectionDescriptor, meta) ->
            configStorageRepository.updateSectionMeta(params, sectionDescriptor, meta)
        }
    }
}
