/*
 * Posts a JSON body to an HTTP or HTTPS URL asynchronously, logging instead of throwing on bad
 * URLs, build failures, transport errors and non-2xx replies. One shared client serves every send.
 * An atomic counter caps concurrent requests at 64: each accepted send increments it, and exactly
 * one later path decrements it.
 */
package org.rensalix.scobbleboosters.webhook

import org.rensalix.scobbleboosters.SCobbleBoosters
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

object WebhookClient {
    private const val MAX_IN_FLIGHT = 64

    private val client: HttpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build()

    private val inFlight = AtomicInteger(0)

    fun send(url: String, json: String) {
        val cleanUrl = url.trim()
        if (cleanUrl.isBlank()) return

        // URI.create throws on malformed syntax; the failure is logged and the send is abandoned.
        val uri = runCatching { URI.create(cleanUrl) }.getOrNull() ?: run {
            SCobbleBoosters.LOGGER.warn("Webhook URL is invalid")
            return
        }
        // A URI without a scheme has a null scheme and is rejected here as well.
        if (uri.scheme != "http" && uri.scheme != "https") {
            SCobbleBoosters.LOGGER.warn("Webhook URL must use HTTP or HTTPS")
            return
        }

        // Incrementing before the check reserves a slot atomically; with 64 already running, the
        // 65th sees 65, gives its slot back and is dropped.
        if (inFlight.incrementAndGet() > MAX_IN_FLIGHT) {
            inFlight.decrementAndGet()
            SCobbleBoosters.LOGGER.warn("Webhook request dropped because too many requests are already in flight")
            return
        }

        val request = runCatching {
            HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .header("User-Agent", "sCobbleBoosters")
                .POST(HttpRequest.BodyPublishers.ofString(json))
                .build()
        }.getOrElse {
            // The reserved slot is released here because no request will run to free it.
            inFlight.decrementAndGet()
            SCobbleBoosters.LOGGER.warn("Failed to build webhook request", it)
            return
        }

        // This returns immediately; the handler runs on completion and frees the slot whether the
        // request succeeded or failed, and the response body is discarded.
        client.sendAsync(request, HttpResponse.BodyHandlers.discarding())
            .whenComplete { response, error ->
                inFlight.decrementAndGet()
                if (error != null) {
                    SCobbleBoosters.LOGGER.warn("Webhook request failed: {}", error.message)
                    return@whenComplete
                }
                if (response.statusCode() !in 200..299) {
                    SCobbleBoosters.LOGGER.warn("Webhook returned HTTP status {}", response.statusCode())
                }
            }
    }
}
