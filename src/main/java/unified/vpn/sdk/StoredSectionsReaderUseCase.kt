/*
 * Combines stored blobs and metadata for the same params hash and descriptors into a
 * SectionListImpl. It loads data first, then metadata, then pairs them per descriptor.
 */
package unified.vpn.sdk

class StoredSectionsReaderUseCase(
    private val storedSectionsDataUseCase: StoredSectionsDataUseCase,
    private val storedSectionsMetaUseCase: StoredSectionsMetaUseCase
) {
    suspend fun read(paramsHash: String, sectionDescriptors: List<String>): SectionListImpl {
        val sectionsData = storedSectionsDataUseCase.load(paramsHash, sectionDescriptors)
        val metaData = storedSectionsMetaUseCase.load(paramsHash, sectionDescriptors)

        // Keys come from sectionsData, so the result has one SectionData per distinct descriptor.
        return sectionsData.mapValues { (sectionDescriptor, sectionBlob) ->
            SectionData(
                sectionDescriptor,
                sectionBlob,
                metaData[sectionDescriptor]?.let {
                    SectionMeta(it.ids)
                } ?: SectionMeta(emptyList())
            )
        }.let {
            SectionListImpl(it)
        }
    }
}
