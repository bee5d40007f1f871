/*
 * Builds a Config through CarrierConfigFactory over an in-memory store and ConfigServerBackend. It
 * then fetches the chosen sections for country "de", resets the Config, and fetches them again.
 * Each fetch prints every section's data and ids, so the output shows what a caller gets both
 * before and after a reset.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unified.vpn.sdk.remote.config.BuildConfig
import unified.vpn.sdk.stubs.ConfigServerBackend
import unified.vpn.sdk.stubs.InMemoryKeyValueStorage

/**
 * Starts the library as a caller would, against the config back-end replacement in stubs/:
 * mvn -q test -Dtest=CarrierConfigExample [-Dexample.server=FILE] [-Dexample.sections=a,b]
 */
@RunWith(RobolectricTestRunner::class)
class CarrierConfigExample {

    @Test
    fun run() = runBlocking {
        val serverFile = File(System.getProperty("example.server") ?: "stubs/config-server.json")
        // Without -Dexample.sections, every section named under "sections" in the server file is
        // requested.
        val sectionNames = System.getProperty("example.sections")?.split(",")
            ?: JsonParser.parseString(serverFile.readText()).asJsonObject
                .getAsJsonObject("sections").keySet().toList()
        // Gets a fresh InMemoryKeyValueStorage, so each run starts with no token and no stored
        // sections.
        val config = CarrierConfigFactory.create(
            mapOf("backend" to ConfigServerBackend(serverFile)),
            Gson(),
            { "example-access-token" },
            InMemoryKeyValueStorage(),
            "example-carrier",
            "1.0.0",
            BuildConfig.VERSION_NAME
        )
        val descriptors = sectionNames.map { SectionDescriptor(it) }
        val params = mapOf("country" to "de")

        printSections(sectionNames, config.fetch(descriptors, params))
        println("reset")
        config.reset()
        // This fetch follows reset, so its output is what a caller receives right after resetting.
        printSections(sectionNames, config.fetch(descriptors, params))
    }

    private fun printSections(sectionNames: List<String>, sections: SectionList) {
        sectionNames.forEach { name ->
            val section = sections.getSection(name)
            // A section that is missing from the list prints null for both data and ids.
            println("section $name: data=${section?.data} ids=${section?.meta?.ids}")
        }
    }
}
