/*
 * Checks that catch debug lines reach operators' chat and standard error only while debug is on.
 * throwBall posts a catch-rate event for a Pikachu thrown by a named player. Meanwhile it takes
 * the chat output added and redirects System.err into a buffer. The finally block restores the
 * original stream even when the rate assertion fails. Olga is an operator and receives the line,
 * while Pat only throws.
 */
package org.rensalix.scobbleboosters

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.abilities.AbilityTemplate
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.UUID
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import net.minecraft.class_2960
import org.junit.jupiter.api.Test

class DebugTest {
    /** Posts a catch-rate event thrown by player, as Cobblemon would; returns the chat and the log meanwhile. */
    private fun throwBall(player: String): Pair<String, String> {
        val thrower = TestServer.host.server().method_3760().getPlayer(player)
        val pokemon = Pokemon(
            Species(class_2960.method_60654("cobblemon:pikachu")),
            FormData(emptyList(), emptyList()),
            AbilityTemplate("static").create(false, Priority.NORMAL)
        )
        val start = TestServer.output().length
        val log = ByteArrayOutputStream()
        val err = System.err
        // Auto-flush is on, so every line written reaches the buffer before it is read.
        System.setErr(PrintStream(log, true, Charsets.UTF_8))
        try {
            val event = CobblemonEvents.POKEMON_CATCH_RATE.post(PokemonCatchRateEvent(thrower, PokemonEntity(UUID.randomUUID(), pokemon), 45f))
            // The active 3x global catch booster turns 45 into 135.
            assertEquals(135f, event.catchRate)
        } finally {
            System.setErr(err)
        }
        // Only the debug lines of the chat: a booster's activation sound may play meanwhile.
        val chat = TestServer.output().substring(start).lines().filter { "Debug" in it }
        return chat.joinToString("\n") to log.toString(Charsets.UTF_8)
    }

    @Test
    fun `debug lines go to operators and the log while debug is on`() {
        TestServer.run("join Olga", "op Olga", "join Pat", "sb global activate catch 3 1h default default")
        assertContains(TestServer.run("sb debug on catch"), "Debug enabled for Catch.")

        // The exact line format: scope, species id, rate before and after, and multiplier.
        val line = "scope=global | pokemon=cobblemon:pikachu | rate=45 -> 135 | multiplier=3x"
        val (chat, log) = throwBall("Pat")
        assertEquals("[to Olga] [sCobbleBoosters Debug][catch] $line", chat)
        assertContains(log, "[Debug][catch] $line")

        assertContains(TestServer.run("sb debug off"), "Debug disabled.")
        val (chatOff, logOff) = throwBall("Pat")
        // With debug off, neither the chat nor the log gets a debug line, even though the booster
        // still applies.
        assertEquals("", chatOff)
        assertFalse("[Debug]" in logOff)
        TestServer.run("sb global clear all catch")
    }
}
