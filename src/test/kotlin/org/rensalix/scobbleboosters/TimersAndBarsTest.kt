package org.rensalix.scobbleboosters

import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.class_3213
import org.junit.jupiter.api.Test

class TimersAndBarsTest {
    /**
     * Counts occurrences by splitting: "aXa" split on "a" gives 3 pieces, so 2.
     */
    private fun count(text: String, part: String) = text.split(part).size - 1

    @Test
    fun `a global booster shows its bar to everyone, sounds once, expires and the queue takes over`() {
        TestServer.run("join Alice", "join Bob")
        // Recorded before activation, so the sounds it triggers are counted below.
        val start = TestServer.output().length
        val activated = TestServer.run("sb global activate shiny 2 3s default default", "sb global activate shiny 1.5 1h \"Next up\" default")
        assertContains(activated, "Global Shiny 2x activated for 3s.")

        // Within a second every online player sees the bar: name, multiplier, remaining time, then the queue.
        for (player in listOf("Alice", "Bob")) {
            val bars = TestServer.runUntil("bars $player", 1_500) { "Shiny" in it }
            // The seconds range allows for the time the bar takes to appear. The queue part shows
            // the next multiplier and a percentage.
            assertContains(bars, Regex("""\[bar] Shiny Booster • 2x • 0h 0m [123]s \| Queue: 1\.5x \(\d+%\)"""))
        }

        // When the 3s run out the queued booster takes over on its own, and announces itself once.
        assertContains(TestServer.runUntil("sb global info shiny", 4_000) { "Active: 1.50x" in it }, "Queue: 0")
        assertContains(TestServer.runUntil("bars Alice") { "Next up" in it }, "[bar] Next up (100%)")
        // The check never passes, so this waits the full 1.5s and returns everything since start.
        val heard = TestServer.await(1_500, start) { false }
        // Two beacon sounds per player: one for the 2x activation, one when the queued booster
        // took over.
        assertEquals(2, count(heard, "[sound to Alice] minecraft:block.beacon.activate"))
        assertEquals(2, count(heard, "[sound to Bob] minecraft:block.beacon.activate"))

        // A player joining now gets the running global bar at once.
        TestServer.run("join Carol")
        assertContains(TestServer.run("bars Carol"), "[bar] Next up")
        TestServer.run("sb global clear all shiny", "leave Carol")
    }

    @Test
    fun `a personal bar is its player's only, pauses under a global one and returns when it ends`() {
        TestServer.run("join Dan", "join Erin")
        val start = TestServer.output().length
        TestServer.run("sb personal activate Dan catch 2 1h default default")
        assertContains(TestServer.runUntil("bars Dan") { "Catch" in it }, "[bar] Personal Catch Booster • 2x • ")
        assertFalse("Catch" in TestServer.run("bars Erin"))

        // A global catch booster pauses Dan's: his personal bar goes, the global one shows to both.
        TestServer.run("sb global activate catch 3 4s default default")
        val paused = TestServer.runUntil("bars Dan") { "Personal" !in it }
        assertContains(paused, "[bar] Catch Booster • 3x")
        assertFalse("Personal" in paused)
        assertContains(TestServer.run("bars Erin"), "[bar] Catch Booster • 3x")

        // When it ends, Dan's booster runs again with the time it had left (it ran about a second).
        val resumed = TestServer.runUntil("bars Dan", 6_000) { "Personal" in it }
        // The personal booster does not lose the time it spent paused, only the second or so it
        // ran before.
        assertContains(resumed, Regex("""\[bar] Personal Catch Booster • 2x • (1h 0m 0s|0h 59m 5[7-9]s)"""))
        assertFalse("Catch Booster • 3x" in resumed)
        // Waits past one more refresh, so an extra sound on resume would show up in the count.
        Thread.sleep(1_100)
        val heard = TestServer.output().substring(start)
        // One sound for the activation. The pause and the resume play none.
        assertEquals(1, count(heard, "[sound to Dan] minecraft:entity.experience_orb.pickup"))
        assertFalse("[sound to Erin] minecraft:entity.experience_orb.pickup" in heard)

        // Leaving drops Dan's personal bar; rejoining shows it again straight away.
        val dan = TestServer.host.server().method_3760().getPlayer("Dan")
        TestServer.run("leave Dan")
        assertTrue(class_3213.barsSeenBy(dan).isEmpty())
        TestServer.run("join Dan")
        assertContains(TestServer.run("bars Dan"), "[bar] Personal Catch Booster • 2x")
        TestServer.run("sb personal clear all", "sb global clear all catch")
    }
}
