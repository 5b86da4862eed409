/*
 * Checks the webhook posts sent when global boosters change, using a local HTTP receiver that
 * queues each posted JSON body. The setup writes the receiver's url into webhooks/shiny.json and
 * reloads the configs. The test then activates, queues, expires and clears shiny boosters, reading
 * one post per step from the queue. The personal scope stays disabled to show that it sends
 * nothing.
 */
package org.rensalix.scobbleboosters

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import org.junit.jupiter.api.Test

class WebhookTest {
    /**
     * Filled from the receiver's handler thread and drained by next, so a blocking queue is used.
     */
    private val posts = LinkedBlockingQueue<JsonObject>()

    /** A receiver on this machine; webhooks/shiny.json gets its url in both scopes, but only the global one is enabled. */
    private fun enableShinyGlobalWebhook() {
        // Port 0 lets the system choose a free port, which is read back below from
        // receiver.address.
        val receiver = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        receiver.createContext("/hook") { exchange ->
            posts.add(JsonParser.parseString(exchange.requestBody.readAllBytes().toString(Charsets.UTF_8)).asJsonObject)
            // A 204 status with length -1 answers with no body.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        receiver.start()
        // Runs an empty line so the server is started before its webhook file is read.
        TestServer.run("")
        val file = TestServer.dir.resolve("config/scobbleboosters/webhooks/shiny.json")
        val config = JsonParser.parseString(file.readText()).asJsonObject
        for (scope in listOf("global", "personal")) {
            config.getAsJsonObject(scope).addProperty("url", "http://127.0.0.1:${receiver.address.port}/hook")
        }
        config.getAsJsonObject("global").addProperty("enabled", true)
        file.writeText(config.toString())
        // The reload makes the running server pick up the new url and enabled flag without a
        // restart.
        assertContains(TestServer.run("sb reload"), "Configs reloaded successfully.")
    }

    private fun next(timeoutSeconds: Long = 3): JsonObject =
        assertNotNull(posts.poll(timeoutSeconds, TimeUnit.SECONDS), "no webhook post arrived")

    /** The embed's title and its fields as `name=value`. */
    private fun embed(post: JsonObject): Pair<String, List<String>> {
        val embed = post.getAsJsonArray("embeds")[0].asJsonObject
        val fields = embed.getAsJsonArray("fields").map { it.asJsonObject["name"].asString + "=" + it.asJsonObject["value"].asString }
        return embed["title"].asString to fields
    }

    @Test
    fun `activating, queueing, expiring and clearing a global booster post once each, a disabled scope never`() {
        enableShinyGlobalWebhook()
        TestServer.run("sb global activate shiny 2 2s default default")
        val activated = next()
        assertEquals("sCobbleBoosters", activated["username"].asString)
        // Mentions must be turned off, shown by an empty parse list.
        assertEquals("{\"parse\":[]}", activated["allowed_mentions"].toString())
        assertEquals(
            "✨ Booster Activated!" to listOf("Booster=Shiny", "Multiplier=2x", "Duration=2s", "Activator=Server"),
            embed(activated)
        )

        TestServer.run("sb global activate shiny 1.5 1h default default")
        assertEquals(
            "⏳ Booster Queued" to listOf("Booster=Shiny", "Multiplier=1.50x", "Queue Position=#1", "Reason=Waiting behind a higher-priority booster"),
            embed(next())
        )

        // The 2x one runs out on its own: it expires and the queued one is activated (posts are
        // sent asynchronously, so they may arrive in either order).
        val expiry = listOf(embed(next(5)), embed(next())).associate { it }
        assertEquals(listOf("Booster=Shiny", "Multiplier=2x", "Activator=Server"), expiry["⌛ Booster Expired"])
        assertContains(expiry.keys, "✨ Booster Activated!")

        TestServer.run("sb global clear shiny")
        val (title, fields) = embed(next())
        assertEquals("🗑️ Booster Cleared", title)
        assertEquals(listOf("Booster=Shiny", "Multiplier=1.50x"), fields.take(2))
        // Only the first two fields and the last one are checked.
        assertEquals("Reason=Active booster cleared", fields.last())

        // The personal scope is disabled.
        TestServer.run("join Ann", "sb personal activate Ann shiny 2 1h default default", "sb personal clear all")
        // Nothing arrives within a second, because the personal scope is not enabled.
        assertNull(posts.poll(1, TimeUnit.SECONDS))
    }
}
