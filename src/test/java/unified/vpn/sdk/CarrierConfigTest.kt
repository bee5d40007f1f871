/*
 * Drives a Config from CarrierConfigFactory against ConfigServerBackend, which reads a per-test
 * copy of stubs/config-server.json. All Configs built in one test share one
 * InMemoryKeyValueStorage, so a second Config sees what the first one stored. editServer rewrites
 * the copied file to change the server mid-test, and age rewrites a section's stored time to place
 * it inside or past its ttl. Each test then checks the paths the back end recorded and the
 * sections that came back.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unified.vpn.sdk.remote.config.BuildConfig
import unified.vpn.sdk.stubs.ConfigServerBackend
import unified.vpn.sdk.stubs.InMemoryKeyValueStorage

@RunWith(RobolectricTestRunner::class)
class CarrierConfigTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val gson = Gson()
    private val storage = InMemoryKeyValueStorage()
    private val params = mapOf("country" to "de")
    /**
     * lazy is needed because the rule creates the folder only after construction, and newFile
     * called earlier would throw; editing this copy leaves the shared file untouched.
     */
    private val serverFile by lazy {
        folder.newFile("config-server.json").apply { writeText(File("stubs/config-server.json").readText()) }
    }
    /**
     * JUnit builds a new test instance per test, so calls start empty and offline starts unset.
     */
    private val backend by lazy { ConfigServerBackend(serverFile) }

    /**
     * These must equal the config JSON that the server file holds for these sections, because
     * assertSection compares them as strings.
     */
    private val general = """{"log_level":"info","reconnect":true}"""
    private val routes = """{"bypass":["example.com","example.org"]}"""

    /**
     * The provider returns accessToken; passing "" gives the Config no access token.
     */
    private fun config(backend: CarrierBackend = this.backend, accessToken: String = "access") =
        CarrierConfigFactory.create(
            mapOf("backend" to backend), gson, { accessToken }, storage, "carrier", "1.0", BuildConfig.VERSION_NAME
        )

    /**
     * A blocking helper over the suspending fetch that takes section names; params default to
     * country "de".
     */
    private fun Config.fetch(vararg sections: String, params: Map<String, String> = this@CarrierConfigTest.params) =
        runBlocking { fetch(sections.map { SectionDescriptor(it) }, params) }

    private fun paths() = backend.calls.map { it.path }

    private fun editServer(edit: JsonObject.() -> Unit) {
        serverFile.writeText(JsonParser.parseString(serverFile.readText()).asJsonObject.apply(edit).toString())
    }

    // Older than any ttl (at most a day).
    private val stale = 86_400_001L

    // Ages a stored section, as if it had been stored `ageMs` ago.
    private fun age(section: String, ageMs: Long) {
        // Carrier and params must match those used in config(), or this writes a key that the
        // Config never reads.
        ConfigStorageRepository(storage, gson, "carrier").updateSectionTime(
            RequestData(params, emptyList()).paramsHash(), section, System.currentTimeMillis() - ageMs
        )
    }

    private fun assertSection(sections: SectionList, name: String, data: String, ids: List<String>) {
        val section = sections.getSection(name)
        assertEquals(data, section?.data)
        assertEquals(ids, section?.meta?.ids)
    }

    @Test
    fun fetchReturnsInlineAndDownloadedSections() {
        // Only routes triggers a /config/get call, for version 202; general comes back inside the
        // check reply.
        val sections = config().fetch("general", "routes")

        assertSection(sections, "general", general, listOf("general-a", "general-b"))
        assertSection(sections, "routes", routes, listOf("routes-eu"))
        assertEquals(listOf("/config/token", "/config/check", "/config/get/202"), paths())
    }

    @Test
    fun resetMakesNextFetchTakeNewTokenAndDownloadAgain() {
        val config = config()
        config.fetch("general", "routes")
        backend.calls.clear()

        // After reset, the same three calls as on the first fetch are expected, starting with a
        // new token.
        runBlocking { config.reset() }
        val sections = config.fetch("general", "routes")

        assertEquals(listOf("/config/token", "/config/check", "/config/get/202"), paths())
        assertSection(sections, "general", general, listOf("general-a", "general-b"))
        assertSection(sections, "routes", routes, listOf("routes-eu"))
    }

    @Test
    fun configCallsCarryTheirAnalytics() {
        config().fetch("general", "routes")
        // The calls are recorded in order: token, check, get.
        val (token, check, get) = backend.calls

        val checkRequest = check.trackingData.events.getValue("api_request")
        val checkResponse = check.trackingData.events.getValue("api_response")
        assertEquals("/config/check", checkRequest.getString("source"))
        assertEquals("/config/check", checkResponse.getString("source"))
        val sent = JsonParser.parseString(checkRequest.getString("api_content")).asJsonObject
        // routes had never been stored, so its held version is sent as an empty string.
        assertEquals("", sent["configs"].asJsonObject["routes"].asString)
        assertEquals("de", sent["params"].asJsonObject["country"].asString)
        val replied = JsonParser.parseString(checkResponse.getString("api_content")).asJsonObject["response"].asJsonObject
        assertEquals(900, replied["ttl"].asLong)
        assertEquals("202", replied["configs"].asJsonObject["routes"].asJsonObject["version"].asString)

        val getRequest = get.trackingData.events.getValue("api_request")
        assertEquals("/config/get", getRequest.getString("source"))
        assertEquals(
            """{"configs":{"routes":{"version":"202","ids":["routes-eu"]}}}""",
            getRequest.getString("api_content")
        )

        val details = JsonParser.parseString(token.trackingData.extras.getString("details")).asJsonObject
        val stored = ConfigStorageRepository(storage, gson, "carrier").loadTokenData()!!
        assertEquals(stored.creationTime, details["create_time"].asLong)
        assertEquals(stored.expireTime, details["expire_time"].asLong)
        // The first token request for an empty store carries reason "absent", and check shares its
        // attempt_id.
        assertEquals("absent", token.analyticsBundle.getString("reason"))
        assertNotNull(check.analyticsBundle.getString("attempt_id"))
        assertEquals(check.analyticsBundle.getString("attempt_id"), token.analyticsBundle.getString("attempt_id"))
    }

    @Test
    fun withinTtlNoRequestIsSentAndTtlBelowSixtySecondsCountsAsSixty() {
        // With ttl 10 taken literally, a 30 s old section would be stale; the test expects 60 s
        // instead.
        editServer { addProperty("ttl", 10) }
        val config = config()
        config.fetch("general")
        backend.calls.clear()

        // 30 000 ms is under 60 s, so no call is made.
        age("general", 30_000)
        config.fetch("general")
        assertEquals(emptyList<String>(), paths())

        // 61 000 ms is past 60 s, so one check is made but no download.
        age("general", 61_000)
        config.fetch("general")
        assertEquals(listOf("/config/check"), paths())
    }

    @Test
    fun sectionTheServerDoesNotFindLosesWhatWasStored() {
        val config = config()
        config.fetch("general", "routes")
        editServer { getAsJsonObject("sections").remove("routes") }
        // stale puts routes past any ttl, so the next fetch has to ask the server, which no longer
        // has it.
        age("routes", stale)

        val sections = config.fetch("general", "routes")

        assertSection(sections, "routes", "", emptyList())
        assertSection(sections, "general", general, listOf("general-a", "general-b"))
    }

    @Test
    fun unauthorizedCheckDropsTokenAndRetriesWithNewOne() {
        config().fetch("general")
        // A fresh back end never issued the stored token.
        val freshBackend = ConfigServerBackend(serverFile)

        // The stored token is unknown to freshBackend, so the check fails and is retried after a
        // new token.
        val sections = config(freshBackend).fetch("routes")

        assertEquals(
            listOf("/config/check", "/config/token", "/config/check", "/config/get/202"),
            freshBackend.calls.map { it.path }
        )
        assertSection(sections, "routes", routes, listOf("routes-eu"))
    }

    @Test
    fun networkFailureReturnsWhatWasStoredBefore() {
        val config = config()
        config.fetch("general", "routes")
        age("general", stale)
        age("routes", stale)
        // Both sections are past their ttl, so a check is needed, and offline makes that check
        // fail.
        backend.offline = true
        backend.calls.clear()

        val sections = config.fetch("general", "routes")

        // Exactly one check attempt is expected, with no token call or retry after the network
        // failure.
        assertEquals(listOf("/config/check"), paths())
        assertSection(sections, "general", general, listOf("general-a", "general-b"))
        assertSection(sections, "routes", routes, listOf("routes-eu"))
    }

    @Test
    fun emptyAccessTokenSendsNoRequestAndReturnsNoData() {
        // An empty token must send nothing and return empty data with no ids.
        val sections = config(accessToken = "").fetch("general")

        assertEquals(emptyList<String>(), paths())
        assertSection(sections, "general", "", emptyList())
    }

    @Test
    fun sectionsStoredUnderOtherParamsAreNotReturned() {
        val config = config()
        config.fetch("general")
        backend.offline = true

        // Sections stored for "de" are not returned for "fr", and offline rules out a download.
        val sections = config.fetch("general", params = mapOf("country" to "fr"))

        assertSection(sections, "general", "", emptyList())
    }
}
