/*
 * Checks admin behaviour on a running test server: switching debug output, reloading configs,
 * permission gating and tab completion. Each test sends console lines through TestServer.run and
 * asserts on the text they print. Players joined in one test stay on the shared server, and each
 * test joins its own names. The reload test needs the default booster files on disk, which is why
 * it runs a command first.
 */
package org.rensalix.scobbleboosters

import java.nio.file.Files
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.class_7923
import org.junit.jupiter.api.Test
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.debug.DebugManager

/** Issue 3, jobs 9 to 12: debug, reload, permissions and tab completion. */
class AdminCommandsTest {
    private fun run(vararg lines: String) = TestServer.run(*lines)

    /**
     * Returns only what block printed. It notes the output length first, runs block, then cuts
     * away everything before that mark, so lines from earlier commands or tests cannot satisfy an
     * assertion.
     */
    private fun printed(block: () -> Unit): String {
        val start = TestServer.output().length
        block()
        return TestServer.output().substring(start)
    }

    @Test
    fun `debug on and off, for one booster or for all`() {
        // DebugTest follows a real event to the operators' chat; here only the switching is checked.
        run("join Dbg", "op Dbg")
        assertContains(run("sb debug on shiny"), "Debug enabled for Shiny.")
        // Two log calls for different boosters. With debug on only for shiny, the catch line must
        // not reach the operator Dbg.
        val one = printed { DebugManager.log("shiny", "probe-1"); DebugManager.log("catch", "probe-2") }
        assertContains(one, "[to Dbg] [sCobbleBoosters Debug][shiny] probe-1")
        assertFalse("probe-2" in one, one)
        assertContains(run("sb debug off shiny"), "Debug disabled for Shiny.")
        // After shiny is switched off, its log calls print nothing to the operator.
        assertFalse("probe-3" in printed { DebugManager.log("shiny", "probe-3") })

        // Without a booster id the switch covers every booster, so a catch line now reaches the
        // chat.
        assertContains(run("sb debug on"), "Debug enabled for all boosters.")
        assertContains(printed { DebugManager.log("catch", "probe-4") }, "probe-4")
        assertContains(run("sb debug off"), "Debug disabled.")
        assertFalse("probe-5" in printed { DebugManager.log("catch", "probe-5") })
        assertContains(run("sb debug on foo"), "[error] [Boosters] » Unknown booster: foo.")
    }

    @Test
    fun `reload reads an edited booster config`() {
        val file = TestServer.dir.resolve("config/scobbleboosters/boosters/bait.json")
        run("sb global info bait") // the server has started and written the defaults
        // Flips only the first `"enabled": true` in the file. The later activate must then be
        // refused as disabled, which proves that reload read the file again.
        Files.writeString(file, Files.readString(file).replaceFirst("\"enabled\": true", "\"enabled\": false"))
        assertContains(run("sb reload"), "Configs reloaded successfully.")
        assertContains(run("sb global activate bait 2 1h default default"), "[error] [Boosters] » Booster Bait is currently disabled.")
        // A file with a syntax error is kept as the user wrote it, not replaced by the defaults.
        val broken = Files.readString(file).trimEnd().removeSuffix("}")
        Files.writeString(file, broken)
        assertContains(run("sb reload"), "Configs reloaded successfully.")
        // The reload still reports success, and the file on disk is exactly the broken text.
        assertEquals(broken, Files.readString(file))
    }

    @Test
    fun `sb needs operator level or the admin node, the bag its node and a player`() {
        // Low has no rights, Opa is an operator, Adm has only the admin node and Bagger only the
        // bag node.
        run("join Low", "join Opa", "op Opa", "join Adm", "perm Adm scobbleboosters.admin")
        run("join Bagger", "perm Bagger scobbleboosters.booster.bag")
        // Without operator level or the admin node, sb is not a command at all, and the root
        // completion offers only booster.
        assertContains(run("as Low sb global info shiny"), "[to Low] Unknown or incomplete command")
        assertEquals("booster", run("tab as Low ").trim())
        assertContains(run("as Opa sb global info shiny"), "[to Opa] [Boosters] » No Global Shiny booster")
        assertContains(run("as Adm sb global info shiny"), "[to Adm] [Boosters] » No Global Shiny booster")
        assertEquals("booster sb", run("tab as Adm ").trim())

        // Low lacks the bag node, so no menu opens.
        assertContains(run("as Low booster bag", "screen Low"), "Low has no open menu")
        assertContains(run("as Bagger booster bag", "screen Bagger"), "[slot ")
        assertContains(run("as Adm booster bag", "screen Adm"), "[slot ")
        // From the console, which is not a player, booster bag fails.
        assertTrue(run("booster bag").startsWith("[error]"))
    }

    @Test
    fun `tab completion offers booster ids, pokemon types and sounds`() {
        // The completion after activate must include every registered booster id. containsAll
        // still allows extra entries.
        val ids = run("tab sb global activate ").trim().split(" ")
        assertTrue(ids.containsAll(BoosterRegistry.ids()), ids.toString())
        val types = run("tab sb global activate type ").trim().split(" ")
        assertEquals(18, types.size, types.toString())
        assertTrue(types.containsAll(listOf("fire", "water", "fairy", "steel")), types.toString())
        // This is the argument position after multiplier, duration and quoted text. Suggestions
        // must include each id from field_41172 plus default and none. The isNotEmpty check stops
        // containsAll from passing trivially on an empty registry.
        val sounds = run("tab sb global activate shiny 2 1h \"x\" ").trim().split(" ")
        val registered = class_7923.field_41172.method_10235().map { it.toString() }
        assertTrue(registered.isNotEmpty() && sounds.containsAll(registered + "default" + "none"), sounds.toString())
    }
}
