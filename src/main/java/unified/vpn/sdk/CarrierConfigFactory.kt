/*
 * Builds a CarrierConfig with all its use cases wired together. One ConfigStorageRepository,
 * scoped by carrier, is shared by the token, section, meta and settings use cases. One TokenApi,
 * built from the backend in opts, serves token fetching, section version loading and the config
 * check. The same StoredSectionsDataUseCase instance goes to CarrierConfig, the fetcher and the
 * reader, so reset clears exactly the data that fetch later reads.
 */
package unified.vpn.sdk

import com.google.gson.Gson

class CarrierConfigFactory {

    companion object {
        /**
         * A single logger tagged CarrierConfig is shared by the loader, the fetcher and the
         * returned CarrierConfig.
         */
        private val logger = Logger.create("CarrierConfig")

        fun create(
            opts: Map<String, Any>,
            gson: Gson,
            tokenRepository: AccessTokenProvider,
            keyValueStorage: KeyValueStorage,
            carrier: String,
            appVersion: String,
            sdkVersion: String
        ): Config {
            // The cast throws if opts has no backend entry or holds another type there, so callers
            // must always supply a CarrierBackend.
            val carrierBackend: CarrierBackend = opts["backend"] as CarrierBackend
            val configStorage = ConfigStorageRepository(
                keyValueStorage = keyValueStorage,
                gson = gson,
                carrier = carrier
            )
            val configTokenUseCase = ConfigTokenUseCase(configStorage = configStorage)
            val tokenApi = TokenApi(carrierBackend, gson)
            val tokenFetchUseCase = TokenFetchUseCase(
                tokenApi,
                tokenRepository,
                configStorage
            )
            // Joins the stored-token use case with token fetching; ConfigDataLoaderUseCase calls
            // its refreshToken and reset.
            val validTokenUseCase = ValidTokenUseCase(configTokenUseCase, tokenFetchUseCase)
            val sectionVersionLoaderUseCase = SectionVersionLoaderUseCase(
                tokenApi = tokenApi
            )
            val sectionsFetcherUseCase = SectionsFetcherUseCase(
                sectionVersionLoaderUseCase = sectionVersionLoaderUseCase,
                configStorageRepository = configStorage
            )
            val storedSectionsVersionUseCase = StoredSectionsVersionUseCase(
                configStorageRepository = configStorage
            )

            val storedSectionsDataUseCase = StoredSectionsDataUseCase(
                configStorageRepository = configStorage
            )
            val storedSectionsMetaUseCase = StoredSectionsMetaUseCase(
                configStorageRepository = configStorage
            )
            // App and SDK versions are passed here so every config check carries them with the
            // caller's params.
            val configDataLoaderUseCase = ConfigDataLoaderUseCase(
                logger = logger,
                tokenApi = tokenApi,
                validTokenUseCase = validTokenUseCase,
                appVersion = appVersion,
                sdkVersion = sdkVersion
            )
            val storedSectionsReaderUseCase = StoredSectionsReaderUseCase(
                storedSectionsDataUseCase,
                storedSectionsMetaUseCase
            )
            val configSettingsUseCase = ConfigSettingsUseCase(
                storageRepository = configStorage
            )
            // ConfigFetcherUseCase is built inline because only CarrierConfig holds it; it gets
            // TimeProvider.DEFAULT rather than an injected provider.
            return CarrierConfig(
                logger = logger,
                configTokenUseCase = configTokenUseCase,
                configFetcherUseCase = ConfigFetcherUseCase(
                    logger = logger,
                    configDataLoaderUseCase = configDataLoaderUseCase,
                    storedSectionsVersionUseCase = storedSectionsVersionUseCase,
                    sectionsFetcherUseCase = sectionsFetcherUseCase,
                    storedSectionsDataUseCase = storedSectionsDataUseCase,
                    storedSectionsMetaUseCase = storedSectionsMetaUseCase,
                    configSettingsUseCase = configSettingsUseCase,
                    timeProvider = TimeProvider.DEFAULT
                ),
                storedSectionsDataUseCase = storedSectionsDataUseCase,
                storedSectionsReaderUseCase = storedSectionsReaderUseCase
            )
        }
    }
}
