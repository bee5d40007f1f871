/*
 * Reads, deletes and lists stored section blobs through ConfigStorageRepository. Each blob is
 * keyed by a params hash plus a section descriptor. clearSectionsData walks the saved request list
 * to find every key to delete, then saves an empty list.
 */
package unified.vpn.sdk

class StoredSectionsDataUseCase(
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun load(paramsHash: String, sectionDescriptors: List<String>): Map<String, String> {
        val result = mutableMapOf<String, String>()
        // Each descriptor costs one repository call, and a repeated descriptor ends as a single
        // map entry. An empty list yields an empty map.
        sectionDescriptors.forEach { section ->
            result[section] = configStorageRepository.getSectionData(paramsHash, section)
        }
        return result
    }

    suspend fun loadRequests(): List<RequestData> {
        return configStorageRepository.loadRequests()
    }

    suspend fun clearSectionData(paramsHash: String, section: String) {
        configStorageRepository.deleteSectionData(paramsHash, section)
    }

    suspend fun clearSectionsData() {
        loadRequests().forEach {
            it.sections.forEach { section ->
                clearSectionData(it.paramsHash(), section)
            }
        }
        // Emptied only after the loop, because the loop reads these requests to learn which hash
        // and section pairs to delete.
        updateRequests(emptyList())
    }

    suspend fun updateRequests(data: List<RequestData>) {
        configStorageRepository.saveRequests(data)
    }
}
