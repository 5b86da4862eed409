/*
 * Checks the booster bag menu by reading the open screen as text and clicking slots by index.
 * screen parses each `[slot N]` line of the output into a map. values pulls the text after each
 * colon in a slot's lore, giving multiplier, duration, count and a fourth field, which the tests
 * compare as lists. Each test grants the bag node through holder first and clears or removes its
 * boosters at the end, so stored boosters do not carry over.
 */
package org.rensalix.scobbleboosters

import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.Test

class BagMenuTest {
    /** The open menu's filled slots: index to `<count> <item> "<name>" [<lore>]`. */
    private fun screen(player: String): Map<Int, String> =
        Regex("""\[slot (\d+)] (.*)""").findAll(TestServer.run("screen $player"))
            .associate { it.groupValues[1].toInt() to it.groupValues[2] }

    /** The values of a slot's `label: value` lore lines. */
    private fun values(slot: String?) = Regex(""": ([^,\]]+)""").findAll(slot!!).map { it.groupValues[1] }.toList()

    /**
     * Opening the bag needs this node. AdminCommandsTest shows that a player without it gets no
     * menu.
     */
    private fun holder(name: String) = TestServer.run("join $name", "perm $name scobbleboosters.booster.bag")

    @Test
    fun `clicking a stored booster activates it, then queues the next, and the bag redraws`() {
        holder("Bob")
        // The two identical 2x boosters stack into one entry, so slot 11 shows a count of 2 while
        // the 3x shows 1.
        TestServer.run(
            "sb personal give Bob catch 3 1h default default",
            "sb personal give Bob catch 2 1h default default",
            "sb personal give Bob catch 2 1h default default",
            "as Bob booster bag"
        )
        var slots = screen("Bob")
        assertContains(slots.getValue(10), "cobblemon:poke_ball \"Catch Booster\"")
        assertEquals(listOf("3x", "1h", "1", "-"), values(slots[10]))
        assertEquals(listOf("2x", "1h", "2", "-"), values(slots[11]))

        // With nothing active, a click activates the booster and takes one unit from the bag. The
        // 3x entry disappears and the 2x moves up to slot 10.
        assertContains(TestServer.run("click Bob 10"), "[to Bob] [Boosters] » Catch 3x activated.")
        slots = screen("Bob")
        assertEquals(listOf("2x", "1h", "2", "-"), values(slots[10]))
        assertFalse(11 in slots)
        // With the 3x running, the lower 2x goes to queue position 1, and its stack drops from 2
        // to 1.
        assertContains(TestServer.run("click Bob 10"), "[to Bob] [Boosters] » Catch 2x queued at position 1.")
        assertEquals("1", values(screen("Bob")[10])[2])
        // Using the last unit empties the bag, and slot 22 then holds a gray dye.
        TestServer.run("click Bob 10")
        assertContains(screen("Bob").getValue(22), "minecraft:gray_dye")

        // Slot 49 closes the menu.
        assertContains(TestServer.run("click Bob 49", "screen Bob"), "Bob has no open menu")
        TestServer.run("sb personal clear player Bob all")
    }

    @Test
    fun `more boosters than slots spread over pages`() {
        holder("Dora")
        // 28 slots a page, longest first: the 1m booster goes to page 2.
        TestServer.run(*Array(29) { "sb personal give Dora experience 2 ${it + 1}m default default" }, "as Dora booster bag")
        var slots = screen("Dora")
        // Page one holds 28 entries, from slot 10 to slot 43: 29m down to 2m.
        assertEquals("29m", values(slots[10])[1])
        assertEquals("2m", values(slots[43])[1])
        // On the first page only slot 53, the next-page button, shows the page label. Slot 45
        // shows none.
        assertContains(slots.getValue(53), "[Page 1|2]")
        assertFalse("Page" in slots.getValue(45))

        // Page 2 holds only the 1m booster, and the page label moves to slot 45, which leads back.
        TestServer.run("click Dora 53")
        slots = screen("Dora")
        assertEquals("1m", values(slots[10])[1])
        assertFalse(11 in slots)
        assertContains(slots.getValue(45), "[Page 2|2]")
        assertFalse("Page" in slots.getValue(53))

        TestServer.run("click Dora 45")
        assertEquals("29m", values(screen("Dora")[10])[1])
        TestServer.run("click Dora 49", "sb personal remove all Dora experience")
    }

    @Test
    fun `the active boosters menu switches views, ticks its timers and leads back to the bag`() {
        holder("Eve")
        // Two personal IV boosters and one global bait. Clicking slot 51 of the bag opens the
        // active boosters menu in the personal view.
        TestServer.run(
            "sb personal activate Eve iv 2 1h default default",
            "sb personal activate Eve iv 1.5 1h default default",
            "sb global activate bait 3 1h default default",
            "as Eve booster bag",
            "click Eve 51"
        )
        var slots = screen("Eve")
        assertContains(slots.getValue(10), "\"IV Booster\"")
        // The 1.5x waits as queue entry #1 behind the active 2x.
        assertContains(slots.getValue(10), "#1 1.50x - 1h")
        val before = values(slots[10])
        // The first three lore values are scope, state and active multiplier. The fourth is the
        // remaining time checked below.
        assertEquals(listOf("Personal", "Active", "2x"), before.take(3))

        // The remaining time is redrawn while the menu is open.
        val end = System.currentTimeMillis() + 2_500
        // Polls every 100 ms for up to 2.5 s until the fourth lore value changes.
        while (values(screen("Eve")[10])[3] == before[3] && System.currentTimeMillis() < end) Thread.sleep(100)
        assertFalse(values(screen("Eve")[10])[3] == before[3])

        // Slot 53 switches to the global view, which shows only the bait booster. Slot 45 switches
        // back.
        TestServer.run("click Eve 53")
        slots = screen("Eve")
        assertContains(slots.getValue(10), "\"Bait Booster\"")
        assertEquals(listOf("Global", "Active", "3x"), values(slots[10]).take(3))
        assertFalse(11 in slots)
        TestServer.run("click Eve 45")
        assertContains(screen("Eve").getValue(10), "\"IV Booster\"")

        // From the active menu, slot 51 leads back to the bag, where slot 51 is the Active
        // Boosters button.
        TestServer.run("click Eve 51")
        assertContains(screen("Eve").getValue(51), "\"Active Boosters\"")
        assertContains(TestServer.run("click Eve 51", "click Eve 49", "screen Eve"), "Eve has no open menu")
        TestServer.run("sb personal clear player Eve all", "sb global clear all bait")
    }
}
