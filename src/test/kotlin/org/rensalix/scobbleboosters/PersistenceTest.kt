/*
 * Checks that booster state survives a server restart and that the autosave writes data.json on
 * its own timer. The first test builds a mix of boosters, stops the server and reads them back
 * from a fresh start in the same TestServer.dir. That mix holds active, queued, manually paused,
 * globally paused and stored boosters. The second test shortens the autosave interval in
 * config.json and polls for the file to reappear.
 */
package org.rensalix.scobbleboosters

import java.nio.file.Files
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertContains
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class PersistenceTest {
    /**
     * Path to the saved booster file inside the shared game directory. The first test reads it
     * after the stop, and the second deletes it and waits for a save to write it again.
     */
    private val data = TestServer.dir.resolve("world/scobbleboosters/data.json")

    @Test
    fun `active, queued, paused and stored boosters come back after a stop and a new start`() {
        TestServer.run(
            "join Ann",
            "sb global activate shiny 2 1m default default",
            "sb global activate shiny 1.5 30m default default",
            "sb global activate alpha 2 1h default default",
            "sb global stop alpha",
            "sb personal activate Ann catch 2 1h default default",
            "sb personal activate Ann experience 2 1h default default",
            "sb global activate experience 3 1h default default",
            "sb personal give Ann bait 3 2h default default"
        )
        // Lets a little over two seconds pass before the stop, so the 1m shiny booster has run
        // down. The later check expects 50 to 57 seconds left, so the remaining time must be saved
        // and not reset to a full minute.
        Thread.sleep(2_100)
        assertContains(TestServer.run("stop"), "Stopped")
        assertContains(data.readText(), "\"type\": \"bait\"")

        // The next line starts a new server in the same directory; it loads data.json.
        val info = TestServer.run("sb global info shiny")
        assertContains(info, Regex("""Active: 2x \| Remaining: 5[0-7]s \| Queue: 1"""))
        assertContains(info, "#1 1.50x | 30m")
        assertContains(TestServer.run("sb global info alpha"), "State: Paused manually")
        TestServer.run("join Ann", "op Ann", "as Ann booster bag")
        assertContains(TestServer.run("bars Ann"), "[bar] Personal Catch Booster • 2x • 0h 59m")
        assertContains(TestServer.run("screen Ann"), "\"Bait Booster\" [• ᴍᴜʟᴛɪᴘʟɪᴇʀ: 3x, • ᴅᴜʀᴀᴛɪᴏɴ: 2h, • ᴀᴍᴏᴜɴᴛ: 1")
        // Ann's experience booster is still held back by the global one.
        TestServer.run("click Ann 51")
        assertContains(TestServer.run("screen Ann"), "\"Experience Booster\" [sᴄᴏᴘᴇ: Personal, sᴛᴀᴛᴇ: Paused by Global,")
        TestServer.run("sb global clear all", "sb personal clear all", "sb personal remove all Ann bait")
    }

    @Test
    fun `the autosave rewrites data json once the interval has passed, never sooner than 30 seconds`() {
        // 1 second asks for more than the mod allows: 30 seconds at least, counted from the start.
        val config = TestServer.dir.resolve("config/scobbleboosters/config.json")
        TestServer.run("stop")
        // Sets the autosave interval to 1 while the server is stopped, so that the reload below
        // reads the new value.
        config.writeText(config.readText().replace(Regex(""""autosaveSeconds": \d+"""), "\"autosaveSeconds\": 1"))
        val started = System.currentTimeMillis()
        TestServer.run("sb reload")
        // Deleted after the reload, so that only a later save can make the file exist again.
        Files.deleteIfExists(data)
        TestServer.run("sb global activate snack 2 1h default default")
        val end = started + 35_000
        // Polls every 200 ms for up to 35 seconds. The check of 29 000 ms after it leaves a second
        // of slack under the 30-second floor.
        while (!Files.exists(data) && System.currentTimeMillis() < end) Thread.sleep(200)
        assertTrue(Files.exists(data))
        assertTrue(System.currentTimeMillis() - started >= 29_000)
        assertContains(data.readText(), "\"type\": \"snack\"")
        TestServer.run("sb global clear all snack")
    }
}
