/*
 * Drives the personal booster commands through console lines and checks the printed replies and
 * the state held by BoosterStorageManager and PersonalBoosterManager. give adds stored boosters,
 * activate starts or queues running ones, clear ends running and queued ones, and remove takes
 * stored ones out. TestServer shares one server and directory across tests, so most tests end by
 * clearing or removing what they made.
 */
package org.rensalix.scobbleboosters

import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.Test
import org.rensalix.scobbleboosters.data.model.BoosterState
import org.rensalix.scobbleboosters.manager.BoosterStorageManager
import org.rensalix.scobbleboosters.manager.PersonalBoosterManager

/** Issue 3, jobs 6 to 8: /sb personal give, activate, clear and remove through the console. */
class PersonalCommandsTest {
    private fun run(vararg lines: String) = TestServer.run(*lines)

    /**
     * Builds an activate line for one hour, with default as the last two arguments, for a given
     * player, booster and multiplier.
     */
    private fun act(player: String, booster: String, multiplier: String) =
        "sb personal activate $player $booster $multiplier 1h default default"

    /**
     * Looks the online player up by name through TestServer.host. The result keys the storage and
     * runtime managers.
     */
    private fun uuid(name: String) = TestServer.host.server().method_3760().getPlayer(name).method_5667()

    @Test
    fun `give stacks equal boosters into one stored entry`() {
        run("join Gwen")
        val out = run(
            "sb personal give Gwen shiny 2 1h \"Bag\" default",
            "sb personal give Gwen shiny 2 1h \"Bag\" default",
            "sb personal give Gwen shiny 2 1h \"Other\" default"
        )
        // Keeps the stored amount printed after each Gave line. The first two gives match in
        // multiplier, duration and the "Bag" text, so they stack to 1 and then 2. The "Other" give
        // starts a new entry at 1.
        val amounts = out.lines().filter { "Gave Gwen Shiny 2x for 1h." in it }.map { it.substringAfter("Stored amount: ") }
        assertEquals(listOf("1.", "2.", "1."), amounts, out)
        // Two stored entries remain: the stacked Bag entry with amount 2, then the Other entry
        // with amount 1.
        assertEquals(listOf(2, 1), BoosterStorageManager.get(uuid("Gwen")).map { it.amount })
        run("sb personal remove all Gwen shiny")
    }

    @Test
    fun `activate starts a personal booster and queues a weaker one`() {
        run("join Ava")
        assertContains(run(act("Ava", "catch", "2")), "Personal Catch 2x activated for Ava.")
        // A weaker 1.5 multiplier against the running 2x goes into the queue and does not replace
        // it.
        assertContains(run(act("Ava", "catch", "1.5")), "Personal Catch 1.50x queued for Ava at position 1.")
        // Bars refresh on a timer, so the check retries for up to five seconds.
        assertContains(TestServer.runUntil("bars Ava", 5_000) { "Personal Catch" in it }, "Personal Catch Booster • 2x")
        run("sb personal clear player Ava all")
    }

    @Test
    fun `a personal booster waits paused while a global one of its type runs`() {
        run("join Pia", "sb global activate alpha 2 1h default default")
        assertContains(run(act("Pia", "alpha", "3")), "Personal Alpha 3x activated for Pia.")
        // Activation succeeds but leaves the runtime PAUSED_GLOBAL while the global alpha booster
        // runs. Clearing the global one makes it ACTIVE at once, with no wait.
        assertEquals(BoosterState.PAUSED_GLOBAL, PersonalBoosterManager.getRuntime(uuid("Pia"), "alpha")?.state())
        run("sb global clear alpha")
        assertEquals(BoosterState.ACTIVE, PersonalBoosterManager.getRuntime(uuid("Pia"), "alpha")?.state())
        assertContains(TestServer.runUntil("bars Pia", 5_000) { "Personal Alpha" in it }, "Personal Alpha Booster • 3x")
        run("sb personal clear player Pia all")
    }

    @Test
    fun `every clear form reports its count or its none error`() {
        // Clears every personal booster first, so the counts below see only Cleo's and Dex's.
        run("sb personal clear all", "join Cleo", "join Dex")
        run(act("Cleo", "bait", "3"), act("Cleo", "bait", "2"), act("Cleo", "bucket", "2"))
        // Cleo has bait 3x active and 2x queued. The first clear promotes the queued 2x, the
        // second leaves none, and the third finds nothing and errors.
        assertContains(run("sb personal clear player Cleo bait"), "Cleared active Personal Bait booster from Cleo. Next 2x booster activated.")
        assertContains(run("sb personal clear player Cleo bait"), "Cleared active Personal Bait booster from Cleo.")
        assertContains(run("sb personal clear player Cleo bait"), "[error] [Boosters] » Cleo has no active Personal Bait booster.")

        run(act("Cleo", "bait", "2"), act("Cleo", "bait", "1.5"))
        // The "all bait" form counts active and queued together: 2x active plus 1.5x queued gives
        // 2. The bucket 2x from earlier is the 1 that "clear player Cleo all" then reports.
        assertContains(run("sb personal clear player Cleo all bait"), "Removed 2 Personal Bait booster(s), including queue, from Cleo.")
        assertContains(run("sb personal clear player Cleo all bait"), "[error] [Boosters] » Cleo has no Personal Bait boosters active or queued.")
        assertContains(run("sb personal clear player Cleo all"), "Removed 1 Personal booster(s), including queues, from Cleo.")
        assertContains(run("sb personal clear player Cleo all"), "[error] [Boosters] » Cleo has no Personal boosters active or queued.")

        run(act("Cleo", "bait", "2"), act("Cleo", "bait", "1.5"), act("Dex", "bait", "2"))
        // Without a player name the clear spans everyone, so Cleo's and Dex's active bait make 2
        // players. Cleo's queued 1.5x is promoted in the process and is the 1 left for "clear all
        // bait".
        assertContains(run("sb personal clear bait"), "Cleared active Personal Bait booster from 2 player(s).")
        assertContains(run("sb personal clear all bait"), "Removed 1 Personal Bait booster(s), including queues.")
        run(act("Cleo", "snack", "2"), act("Dex", "snack", "2"))
        assertContains(run("sb personal clear all"), "Removed 2 Personal booster(s).")
    }

    @Test
    fun `remove and remove all take stored boosters`() {
        run("join Rex")
        // Three equal gives stack into one stored entry of amount 3. remove then takes one, and
        // remove all takes the other 2.
        repeat(3) { run("sb personal give Rex hiddenability 2 1h default default") }
        assertContains(run("sb personal remove Rex hiddenability"), "Removed one stored Hidden Ability booster from Rex.")
        assertContains(run("sb personal remove all Rex hiddenability"), "Removed 2 stored Hidden Ability booster(s) from Rex.")
        assertContains(run("sb personal remove Rex hiddenability"), "[error] [Boosters] » Rex has no stored Hidden Ability booster.")
        // Unlike remove, remove all reports 0 and not an error when nothing is stored.
        assertContains(run("sb personal remove all Rex hiddenability"), "Removed 0 stored Hidden Ability booster(s) from Rex.")
    }

    @Test
    fun `an unknown player name is refused`() {
        val out = run("sb personal give Nobody iv 2 1h default default", act("Nobody", "iv", "2"))
        // Both lines must fail on the unknown name. The two errors are counted, and no success
        // text may appear.
        assertEquals(2, out.lines().count { it.startsWith("[error] No player was found") }, out)
        assertFalse("Gave" in out || "activated" in out, out)
    }
}
