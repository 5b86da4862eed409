/*
 * Exercises the booster bookkeeping directly, with no server. It covers the runtime that holds one
 * active booster and a queue, the timers of single instances, the validator, duration parsing and
 * formatting, and per-player storage. Every time is passed in as a now argument, so each test sets
 * its own clock and the expected milliseconds are exact. BoosterStorageManager is a shared object,
 * and the storage test asserts that it is left with an empty snapshot.
 */
package org.rensalix.scobbleboosters

import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.rensalix.scobbleboosters.booster.BoosterValidator
import org.rensalix.scobbleboosters.commands.CommandUtils
import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.data.model.BoosterRuntime
import org.rensalix.scobbleboosters.data.model.BoosterState
import org.rensalix.scobbleboosters.data.model.StoredBooster
import org.rensalix.scobbleboosters.manager.BoosterStorageManager
import org.rensalix.scobbleboosters.utils.DurationParser

/** The rules the command jobs rest on, called directly (no server). */
class BoosterRulesTest {
    /**
     * A shiny instance lasting 60 s by default, whose age is set by created.
     */
    private fun booster(multiplier: Float, created: Long = 0L, duration: Long = 60_000L) =
        BoosterInstance(type = "shiny", multiplier = multiplier, durationMillis = duration, createdAtMillis = created)

    @Test
    fun `queue order - first activates, only a strictly higher one preempts, queue by multiplier then age`() {
        val runtime = BoosterRuntime()
        val first = booster(2f, created = 1)
        // With nothing active, add returns true and the booster starts running.
        assertTrue(runtime.add(first, now = 1_000))
        assertTrue(first.isRunning())

        val equal = booster(2f, created = 2)
        val lower = booster(1.5f, created = 3)
        // An equal or lower multiplier does not preempt. add returns false and the booster waits
        // stopped.
        assertFalse(runtime.add(equal, now = 2_000))
        assertFalse(runtime.add(lower, now = 2_000))
        assertFalse(equal.isRunning() || lower.isRunning())

        val higher = booster(3f, created = 4)
        assertTrue(runtime.add(higher, now = 11_000))
        assertEquals(higher, runtime.active)
        // The preempted one stopped with its used time folded in, before the equal younger one.
        assertFalse(first.isRunning())
        // first ran from 1000 to 11000, so 60000 - 10000 = 50000 ms remain.
        assertEquals(50_000, first.remainingMillis)
        assertEquals(listOf(first, equal, lower), runtime.queue)
        // Queue positions count from 1, so lower, the third entry, is at 3.
        assertEquals(3, runtime.queuePosition(lower.id))
    }

    @Test
    fun `pause and timer - flags, state, next booster and clearing`() {
        val runtime = BoosterRuntime()
        val active = booster(3f)
        val next = booster(2f)
        runtime.add(active, now = 0)
        // next is lower than active, so it waits in the queue.
        runtime.add(next, now = 0)
        assertEquals(BoosterState.ACTIVE, runtime.state())

        runtime.manualPaused = true
        // syncTimer applies the pause flags to the timer. The active booster stops at 10000 with
        // 50000 ms left.
        runtime.syncTimer(now = 10_000)
        assertEquals(BoosterState.PAUSED_MANUAL, runtime.state())
        assertEquals(50_000, active.remaining(now = 30_000)) // no time passes while paused
        runtime.globalPaused = true
        assertEquals(BoosterState.PAUSED_MANUAL_AND_GLOBAL, runtime.state())
        runtime.manualPaused = false
        // The manual flag is off but the global one is still on, so after the sync the timer stays
        // stopped.
        runtime.syncTimer(now = 30_000)
        assertEquals(BoosterState.PAUSED_GLOBAL, runtime.state())
        assertFalse(active.isRunning())

        // The next booster drops the manual pause but keeps the global one.
        runtime.manualPaused = true
        // clearActive returns the removed booster and resets the manual pause.
        assertEquals(active, runtime.clearActive(now = 40_000))
        assertFalse(runtime.manualPaused)
        runtime.manualPaused = true
        assertEquals(next, runtime.startNext(now = 40_000))
        assertFalse(runtime.manualPaused)
        assertTrue(runtime.globalPaused)
        // The global pause keeps the new booster stopped until the next syncTimer.
        assertFalse(next.isRunning())

        runtime.globalPaused = false
        runtime.syncTimer(now = 40_000)
        assertTrue(next.isRunning())
        // With the queue empty, startNext returns null and the runtime is inactive.
        assertNull(runtime.startNext(now = 50_000))
        assertEquals(BoosterState.INACTIVE, runtime.state())
    }

    @Test
    fun `instance timer - start, pause and expiry`() {
        val instance = booster(2f, duration = 10_000)
        assertTrue(instance.start(now = 0))
        assertFalse(instance.start(now = 5_000)) // a running timer keeps its start
        // Started at 0 with 10000 ms, so 6000 ms remain at 4000.
        assertEquals(6_000, instance.remaining(now = 4_000))
        assertTrue(instance.pause(now = 4_000))
        // Pausing an already paused timer returns false.
        assertFalse(instance.pause(now = 9_000))
        // While paused the remaining time stays frozen at 6000.
        assertEquals(6_000, instance.remaining(now = 100_000))
        instance.start(now = 100_000)
        // Restarted at 100000 with 6000 ms left, so it expires at 106000.
        assertTrue(instance.isExpired(now = 106_000))
        // Remaining time bottoms out at 0 and never goes negative.
        assertEquals(0, instance.remaining(now = 200_000))
        instance.pause(now = 200_000)
        assertFalse(instance.start(now = 200_000)) // an exhausted booster does not start
    }

    @Test
    fun `validator - multiplier, duration, data and instances`() {
        assertTrue(BoosterValidator.validMultiplier(1f))
        // Multipliers below 1, NaN and infinity are rejected.
        assertFalse(BoosterValidator.validMultiplier(0.99f))
        assertFalse(BoosterValidator.validMultiplier(Float.NaN))
        assertFalse(BoosterValidator.validMultiplier(Float.POSITIVE_INFINITY))
        assertTrue(BoosterValidator.validDuration(1))
        assertFalse(BoosterValidator.validDuration(0))
        assertTrue(BoosterValidator.validData("type", "fire"))
        assertFalse(BoosterValidator.validData("type", " "))
        assertFalse(BoosterValidator.validData("type", null))
        // shiny takes no data, while type needs a non-blank value. An unknown booster id is
        // rejected.
        assertTrue(BoosterValidator.validData("shiny", null))
        assertFalse(BoosterValidator.validData("nothing", "x"))
        assertTrue(BoosterValidator.validInstance(booster(2f)))
        // An instance with no time left is invalid.
        assertFalse(BoosterValidator.validInstance(booster(2f).copy(remainingMillis = 0)))
    }

    @Test
    fun `durations - parsing, refusals and formatting`() {
        assertEquals(5_400, DurationParser.parseSeconds("1h30m"))
        // The unit letter may be upper case: 86400 + 2 = 86402.
        assertEquals(86_402, DurationParser.parseSeconds("1D2s"))
        // A zero duration parses as 1 second.
        assertEquals(1, DurationParser.parseSeconds("0s"))
        assertNull(DurationParser.parseSeconds("10x"))
        // Spaces between parts, a missing number, an empty string and a number that overflows all
        // give null.
        assertNull(DurationParser.parseSeconds("1h 30m"))
        assertNull(DurationParser.parseSeconds("h"))
        assertNull(DurationParser.parseSeconds(""))
        assertNull(DurationParser.parseSeconds("99999999999999999999s"))
        assertEquals(90_000, CommandUtils.parseDurationMillis("90s"))
        // Seconds that overflow on conversion to milliseconds give null.
        assertNull(CommandUtils.parseDurationMillis("${Long.MAX_VALUE}s"))
        // 90061000 ms = 86400 + 3600 + 60 + 1 seconds.
        assertEquals("1d 1h 1m 1s", DurationParser.formatMillis(90_061_000))
        // Zero units are left out and leftover milliseconds are dropped: 5400999 ms shows as 1h
        // 30m.
        assertEquals("1h 30m", DurationParser.formatMillis(5_400_999))
        // Negative times show as 0s.
        assertEquals("0s", DurationParser.formatMillis(-5))
    }

    @Test
    fun `storage - stacking, removing one, removing all`() {
        val player = UUID.randomUUID()
        fun stored(text: String = "x") = StoredBooster(type = "iv", multiplier = 2f, durationMillis = 60_000, text = text)
        val kept = BoosterStorageManager.give(player, stored())
        // An identical booster stacks onto the existing entry, and give returns that entry.
        assertEquals(kept, BoosterStorageManager.give(player, stored()))
        // A different text makes a separate entry.
        BoosterStorageManager.give(player, stored(text = "other"))
        BoosterStorageManager.give(player, stored())
        assertEquals(listOf(3, 1), BoosterStorageManager.get(player).map { it.amount })
        // An amount of 0 is refused with IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { BoosterStorageManager.give(player, stored().copy(amount = 0)) }

        // The type matches regardless of case. The result holds the one unit taken out.
        assertEquals(1, BoosterStorageManager.removeOne(player, "IV")?.amount)
        assertEquals(listOf(2, 1), BoosterStorageManager.get(player).map { it.amount })
        // A type the player does not hold gives null.
        assertNull(BoosterStorageManager.removeOne(player, "shiny"))
        assertEquals(3, BoosterStorageManager.removeAll(player, "iv")) // units, across both entries
        assertEquals(0, BoosterStorageManager.removeAll(player, "iv"))
        assertTrue(BoosterStorageManager.snapshot().isEmpty()) // an emptied player is dropped

        BoosterStorageManager.give(player, stored())
        // Taking out the last unit also removes the player from the snapshot.
        assertEquals(1, BoosterStorageManager.removeOne(player, "iv")?.amount)
        assertTrue(BoosterStorageManager.snapshot().isEmpty())
    }
}
