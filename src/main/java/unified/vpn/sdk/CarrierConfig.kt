/*
 * Implements Config by having ConfigFetcherUseCase load the requested sections, then reading them
 * back from storage under the request's params hash, so a failed load still returns what was
 * stored earlier. reset clears the token and the stored section data.
 */
package unified.vpn.sdk

class CarrierConfig(
    private val logger: Logger,
    private val configTokenUseCase: ConfigTokenUseCase,
    private val configFetcherUseCase: ConfigFetcherUseCase,
    private val storedSectionsReaderUseCase: StoredSectionsReaderUseCase,
    private val storedSectionsDataUseCase: StoredSectionsDataUseCase
) : Config {

    companion object {
        /**
         * 15 * 60 = 900 seconds.
         */
        const val DEFAULT_UPDATE_INTERVAL_SECONDS = 15 * 60L
    }

    override suspend fun fetch(
        sectionDescriptors: List<SectionDescriptor>,
        params: Map<String, String>
    ): SectionList {
        val sectionNames = sectionDescriptors.map { it.sectionName }
        val request = RequestData(params, sectionNames)
        // Load errors are only logged, so the read below runs either way.
        try {
            configFetcherUseCase.load(request)
            logger.info("Hermes config updated, check dump")
        } catch (e: Throwable) {
            logger.error(e)
        }
        return storedSectionsReaderUseCase.read(
            request.paramsHash(),
            sectionNames
        )
    }

    override suspend fun reset() {
        configTokenUseCase.reset()
        storedSectionsDataUseCase.clearSectionsData()
    }
}
