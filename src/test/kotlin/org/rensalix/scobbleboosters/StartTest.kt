/*
 * Checks first-start and restart behaviour by running the server in separate JVM processes,
 * because the mod loads once per process. The first run must write every default config file,
 * which the test then edits as JSON. The second run in the same directory must show the edited
 * message prefix, the disabled alpha booster and the renamed empty bag slot. It must also show the
 * shiny booster from the first run still active, and print no exception.
 */
package org.rensalix.scobbleboosters

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    /** Runs the lines in a new server process in dir (the mod loads once per process); returns its output. */
    private fun startServer(dir: Path, vararg lines: String): String {
        // Uses the running JVM's own java binary and classpath, so the child process sees the same
        // mod and test classes.
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "standin.StandInServer")
            .directory(dir.toFile())
            .redirectErrorStream(true)
            .start()
        // All lines are written and the input closed before reading, so the server reaches end of
        // input after its last line. The output, with errors merged in, is then read to the end.
        process.outputStream.bufferedWriter().use { input -> lines.forEach { input.write(it + "\n") } }
        val out = process.inputStream.readAllBytes().toString(Charsets.UTF_8)
        // Fails, showing the process output, if the process runs past 60 seconds or exits with a
        // non-zero code.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), out)
        assertEquals(0, process.exitValue(), out)
        return out
    }

    private fun edit(file: Path, change: (JsonObject) -> Unit) {
        val json = JsonParser.parseString(file.readText()).asJsonObject
        change(json)
        // Writes the edited object back as compact JSON, so the file's original formatting is not
        // kept.
        file.writeText(json.toString())
    }

    @Test
    fun `a first start writes every default config and a second start reads the edited ones`() {
        val dir = Files.createTempDirectory("scobbleboosters-start")
        val first = startServer(dir, "sb global activate shiny 2 1h default default", "stop")
        assertContains(first, "sCobbleBoosters initialized")
        assertContains(first, "Global Shiny 2x activated for 1h.")

        val config = dir.resolve("config/scobbleboosters")
        // Each booster id must have both a booster file and a webhook file.
        val ids = listOf("shiny", "alpha", "catch", "experience", "bucket", "bait", "fishing", "snack", "iv", "type", "hiddenability")
        val files = listOf("config.json", "message.json", "gui/bag.json", "gui/active_boosters.json") +
            ids.map { "boosters/$it.json" } + ids.map { "webhooks/$it.json" }
        files.forEach { assertTrue(config.resolve(it).exists(), "missing $it") }

        edit(config.resolve("message.json")) { it.addProperty("prefix", "[Edited] ") }
        edit(config.resolve("boosters/alpha.json")) { it.addProperty("enabled", false) }
        edit(config.resolve("gui/bag.json")) { it.getAsJsonObject("emptyItem").addProperty("name", "Nothing stored") }

        val second = startServer(
            dir,
            "sb global activate alpha 2 1h default default",
            "sb global info shiny",
            "join Ann", "op Ann", "as Ann booster bag", "screen Ann",
            "stop"
        )
        assertContains(second, "[error] [Edited] Booster Alpha is currently disabled.")
        assertContains(second, "[Edited] Global Shiny | State: Active | Active: 2x")
        assertContains(second, "[slot 22] 1 minecraft:gray_dye \"Nothing stored\"")
        assertFalse("Exception" in second, second)
    }
}
