/*
 * Refreshes stored config sections for a request. It picks the sections whose stored copy is stale
 * or has no version and asks the data loader for them. From the reply, it saves the new ttl as the
 * request interval, stores ids as section metadata, and clears sections reported as NOT_FOUND.
 * Sections with a version are passed, along with any inline payloads, to the sections fetcher.
 */
package unified.vpn.sdk

import android.os.Bundle
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfigFetcherUseCase(
    private val logger: Logger,
    private val configSettingsUseCase: ConfigSettingsUseCase,
    private val configDataLoaderUseCase: ConfigDataLoaderUseCase,
    private val sectionsFetcherUseCase: SectionsFetcherUseCase,
    private val storedSectionsDataUseCase: StoredSectionsDataUseCase,
    private val storedSectionsVersionUseCase: StoredSectionsVersionUseCase,
    private val storedSectionsMetaUseCase: StoredSectionsMetaUseCase,
    private val timeProvider: TimeProvider
) {

    /**
     * Runs on the IO dispatcher and returns early when nothing is stale or when the loader returns
     * null, so no settings are stored in those cases.
     */
    suspend fun load(data: RequestData) = withContext(Dispatchers.IO) {
        storedSectionsDataUseCase.updateRequests(listOf(data))

        val analyticsBundle = Bundle()

        // A fresh id for each call, carried in the bundle that is passed to both the loader and
        // the fetcher.
        val attemptId = UUID.randomUUID().toString()
        analyticsBundle.putString("attempt_id", attemptId)

        // filterSectionsToFetch treats this value as seconds.
        val ttl = configSettingsUseCase.requestInterval()

        // Captured before the network call, and this value, not the reply time, is what
        // loadSections receives.
        val time = timeProvider.provide()

        logger.debug("working with load sections")

        val sectionsToFetch = filterSectionsToFetch(
            storedSectionsVersionUseCase.load(data),
            ttl
        )
        if (sectionsToFetch.isEmpty()) {
            return@withContext
        }

        val response = configDataLoaderUseCase.load(
            data.params,
            analyticsBundle,
            sectionsToFetch
        )
        if (response != null) {
            processConfig(time, data, response.configs, analyticsBundle, response.ttl)
        }
    }

    // Keeps sections whose stored copy is older than the ttl or has no version yet
    private fun filterSectionsToFetch(sections: Map<String, StoredSectionInfo>, ttl: Long): Map<String, String> {
        val ret = LinkedHashMap<String, String>()
        val now = timeProvider.provide()
        sections.forEach { (section, info) ->
            val timeDiff = now - info.time
            // Example: a ttl of 3600 gives 3,600,000 ms, so a section stored 10 minutes ago with
            // version v1 is skipped, while one with an empty version is fetched at any age.
            if (timeDiff < TimeUnit.SECONDS.toMillis(ttl) && info.version.isNotEmpty()) {
                return@forEach
            }
            // The stored version is sent along and is empty for sections never versioned.
            ret[section] = info.version
        }
        return ret
    }

    private suspend fun processConfig(
        time: Long,
        data: RequestData,
        configs: Map<String, ConfigDataSection>?,
        analyticsBundle: Bundle,
        ttl: Long
    ) {
        // Stored before configs is inspected, so the interval updates even when configs is null or
        // empty.
        configSettingsUseCase.store(CdmsConfig(ttl))

        val versionsToFetch = LinkedHashMap<String, String>()
        val versionsToDelete = ArrayList<String>()
        val sectionsMeta = LinkedHashMap<String, ConfigSectionMeta>()
        val sectionsData = LinkedHashMap<String, String>()

        // Only entries whose error is null contribute a version, ids or payload. An entry with any
        // other non-null error is ignored unless it is NOT_FOUND.
        configs?.forEach { (section, config) ->
            if (config.error == null) {
                if (!config.version.isNullOrEmpty()) {
                    versionsToFetch[section] = config.version
                }
                if (config.ids != null) {
                    sectionsMeta[section] = ConfigSectionMeta(config.ids)
                }
                config.data?.data?.let {
                    sectionsData[section] = it
                }
            }
            // Sections unknown to the server are removed locally
            if (config.error == ERROR_NOT_FOUND) {
                versionsToDelete.add(section)
            }
        }

        if (sectionsMeta.isNotEmpty()) {
            // Keyed by the request's params hash, the same key used below when clearing data.
            storedSectionsMetaUseCase.save(data.paramsHash(), sectionsMeta)
        }

        versionsToDelete.forEach { section ->
            storedSectionsDataUseCase.clearSectionData(data.paramsHash(), section)
        }

        // When no section has a version, nothing is fetched and the collected payloads are not
        // passed on.
        if (versionsToFetch.isEmpty()) {
            return
        }

        sectionsFetcherUseCase.loadSections(time, data, analyticsBundle, versionsToFetch, sectionsData)
    }

    companion object {
        const val ERROR_NOT_FOUND = "NOT_FOUND"
    }
}
