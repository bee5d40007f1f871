/*
 * Syncs stored config sections for one request's params hash against a map of incoming section
 * versions. When a section's stored version differs, the body comes from sectionsData if present,
 * otherwise from sectionVersionLoaderUseCase, and then body, version and time are written to
 * configStorageRepository. Unchanged sections only get their time refreshed. Each section runs
 * inside runCatching, so an exception in one is swallowed and the loop moves on.
 */
package unified.vpn.sdk

import android.os.Bundle

/**
 * Класс, который запрашивает секции, обновляет секции, сохраняет секции
 */
class SectionsFetcherUseCase(
    private val sectionVersionLoaderUseCase: SectionVersionLoaderUseCase,
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun loadSections(
        time: Long,
        data: RequestData,
        analyticsBundle: Bundle,
        sectionsVersions: Map<String, String>,
        sectionsData: Map<String, String>
    ) {
        // Only keys of sectionsVersions are visited, so sections present only in sectionsData are
        // never saved.
        sectionsVersions.forEach { (section, version) ->
            runCatching {
                val currentVersion =
                    configStorageRepository.getSectionVersion(data.paramsHash(), section)

                // Meta is read for every section but is used only when the body has to be loaded.
                val meta =
                    configStorageRepository.getSectionMeta(data.paramsHash(), section)

                if (currentVersion != version) {
                    //версии различаются
                    val sectionData = sectionsData[section]
                    if (sectionData != null) {
                        saveSection(data.paramsHash(), section, sectionData)
                        configStorageRepository.updateSectionVersion(data.paramsHash(), section, version)
                        configStorageRepository.updateSectionTime(data.paramsHash(), section, time)
                    } else {
                        // A null from the loader returns from this lambda only, leaving the stored
                        // version and time untouched, so the section is tried again on the next
                        // call.
                        val sectionConfig = sectionVersionLoaderUseCase.load(
                            meta, analyticsBundle, section, version
                        ) ?: return@forEach

                        // Body is written before the version, so if saving the body throws, the
                        // stored version still differs and the section is refetched.
                        saveSection(data.paramsHash(), section, sectionConfig)
                        configStorageRepository.updateSectionVersion(data.paramsHash(), section, version)
                        configStorageRepository.updateSectionTime(data.paramsHash(), section, time)
                    }
                } else {
                    //версии одинаковые
                    configStorageRepository.updateSectionTime(data.paramsHash(), section, time)
                }
            }
        }
    }

    /**
     * Stores only the body; the caller writes the version and time afterwards.
     */
    private suspend fun saveSection(paramsHash: String, section: String, sectionConfig: String) {
        configStorageRepository.updateSectionData(paramsHash, section, sectionConfig)
    }
}
