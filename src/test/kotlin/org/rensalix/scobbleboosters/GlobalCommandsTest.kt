/*
 * Drives the /sb global subcommands through the console and checks their messages. It covers
 * activation, preemption and queueing, type data, refused durations, pause and resume, and
 * clearing with counts. act builds an activate line with a 1h duration and default for the last
 * two arguments. The tests clear the boosters they create so later tests see an empty global
 * state, and the clearing test starts by clearing everything.
 */
package org.rensalix.scobbleboosters

import kotlin.test.assertContains
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

/** Issue 3, jobs 2 to 5: /sb global activate, stop/start, clear and info through the console. */
class GlobalCommandsTest {
    private fun run(vararg lines: String) = TestServer.run(*lines)

    private fun act(booster: String, multiplier: String) = "sb global activate $booster $multiplier 1h default default"

    @Test
    fun `activate, preemption by a higher multiplier, queue and info`() {
        // The 2x activates, the 3x preempts it, and the 1.5x queues behind the preempted 2x at
        // position 2.
        val out = run(
            "sb global activate shiny 2 1h \"Weekend\" default",
            "sb global activate shiny 3 30m \"Weekend\" default",
            "sb global activate shiny 1.5 30m \"Weekend\" default",
            "sb global info shiny"
        )
        assertContains(out, "Global Shiny 2x activated for 1h.")
        assertContains(out, "Global Shiny 3x activated for 30m.")
        assertContains(out, "Global Shiny 1.50x added to queue at position 2.")
        assertContains(out, Regex("""State: Active \| Active: 3x \| Remaining: [^|]+\| Queue: 2"""))
        // The preempted 2x waits first, the 1.5x second.
        assertContains(out, Regex("""#1 2x \| .*\n.*#2 1\.50x \| 30m"""))
        run("sb global clear all shiny")
    }

    @Test
    fun `activate type keeps the pokemon type as its data`() {
        run("join Tia")
        assertContains(run("sb global activate type fire 2 10m default default"), "Global Type 2x activated for 10m.")
        // runUntil repeats bars for up to 5000 ms until Tia's bar shows the fire type booster.
        assertContains(TestServer.runUntil("bars Tia", 5_000) { "Type Booster [Fire]" in it }, "Type Booster [Fire] • 2x")
        val out = run("sb global activate type water 1.5 10m default default", "sb global info type")
        // The water booster queues behind the active fire one, and its type is shown as the last
        // column.
        assertContains(out, "#1 1.50x | 10m | water")
        run("sb global clear all type", "leave Tia")
    }

    @Test
    fun `a bad duration is refused and creates nothing`() {
        // The refused activation must leave nothing active or queued.
        val out = run("sb global activate alpha 2 10x default default", "sb global info alpha")
        assertContains(out, "[error] [Boosters] » Invalid duration 10x.")
        assertContains(out, "[error] [Boosters] » No Global Alpha booster is active or queued.")
    }

    @Test
    fun `stop and start pause and resume, with their errors`() {
        run(act("catch", "2"))
        val out = run(
            "sb global stop catch", "sb global stop catch", "sb global info catch",
            "sb global start catch", "sb global start catch", "sb global info catch",
            "sb global stop bucket", "sb global start foo"
        )
        assertContains(out, "Global Catch booster paused.")
        assertContains(out, "[error] [Boosters] » Global Catch is already paused.")
        assertContains(out, "State: Paused manually | Active: 2x")
        assertContains(out, "Global Catch booster resumed.")
        assertContains(out, "[error] [Boosters] » Global Catch is already running.")
        // The second info, after the resume, must show the state as Active again.
        assertTrue(out.indexOf("State: Active | Active: 2x") > out.indexOf("booster resumed"), out)
        // bucket has no active global booster, so stopping it is an error.
        assertContains(out, "[error] [Boosters] » No active Global Bucket booster.")
        assertContains(out, "[error] [Boosters] » Unknown booster: foo.")
        run("sb global clear all catch")
    }

    @Test
    fun `clear, clear all and clear all of one booster report their counts`() {
        run("sb global clear all")
        run(act("experience", "2"), act("experience", "1.5"))
        // Clearing the active 2x starts the queued 1.5x. Clearing again leaves none, and a third
        // clear is an error.
        assertContains(run("sb global clear experience"), "Cleared active Global Experience. Next 1.50x booster activated.")
        assertContains(run("sb global clear experience"), "Cleared active Global Experience booster.")
        assertContains(run("sb global clear experience"), "[error] [Boosters] » No active Global Experience booster.")

        run(act("iv", "2"), act("iv", "3"))
        // The count includes queued boosters as well as the active one.
        assertContains(run("sb global clear all iv"), "Removed 2 Global IV booster(s), including queue.")
        assertContains(run("sb global info iv"), "No Global IV booster is active or queued.")

        run(act("snack", "2"), act("hiddenability", "2"))
        // clear all with no id counts across booster types.
        assertContains(run("sb global clear all"), "Removed 2 Global booster(s).")
        assertContains(run("sb global clear all"), "Removed 0 Global booster(s).")
    }
}
