/*
 * Turns a booster event into a webhook JSON payload and sends it. dispatch looks up the booster
 * type's config, picks the global or personal scope and then the event template, and stops early
 * at any disabled or empty step. Each configured text runs through WebhookPlaceholders with the
 * stored server and the config's reason names, is cut to a fixed length, and the result is posted
 * by WebhookClient to the scope's url. Until initialize runs, or after reset, placeholders receive
 * a null server.
 */
package org.rensalix.scobbleboosters.webhook

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.data.model.BoosterScope
import org.rensalix.scobbleboosters.utils.Gsons
import org.rensalix.scobbleboosters.webhook.model.WebhookEmbedConfig
import org.rensalix.scobbleboosters.webhook.model.WebhookEventContext
import org.rensalix.scobbleboosters.webhook.model.WebhookEventType

object WebhookManager {
    /**
     * Volatile so that a server set or cleared on one thread is seen by dispatch calls on another.
     */
    @Volatile
    private var server: MinecraftServer? = null

    fun initialize(server: MinecraftServer) {
        this.server = server
    }

    fun dispatch(context: WebhookEventContext) {
        // With no config for the type, for example an id absent from the registry at the last
        // load, nothing is sent.
        val boosterConfig = WebhookConfigManager.get(context.booster.type) ?: return
        val scopeConfig = when (context.scope) {
            BoosterScope.GLOBAL -> boosterConfig.global
            BoosterScope.PERSONAL -> boosterConfig.personal
        }
        // A blank url stops dispatch even when the scope is enabled.
        if (!scopeConfig.enabled || scopeConfig.url.isBlank()) return

        val eventConfig = when (context.event) {
            WebhookEventType.ACTIVATED -> scopeConfig.events.activated
            WebhookEventType.QUEUED -> scopeConfig.events.queued
            WebhookEventType.RESUMED -> scopeConfig.events.resumed
            WebhookEventType.EXPIRED -> scopeConfig.events.expired
            WebhookEventType.CLEARED -> scopeConfig.events.cleared
        }
        if (!eventConfig.enabled) return

        val payload = JsonObject()
        // The caps from here on (80 for username, 2,000 for content, and 256, 4,096 and 2,048 in
        // the embed) match Discord webhook size limits. take counts UTF-16 chars, so a cut can
        // split a surrogate pair.
        if (scopeConfig.username.isNotBlank()) {
            payload.addProperty(
                "username",
                apply(scopeConfig.username, context, boosterConfig.reasons).take(80)
            )
        }
        if (scopeConfig.avatarUrl.isNotBlank()) {
            payload.addProperty("avatar_url", apply(scopeConfig.avatarUrl, context, boosterConfig.reasons))
        }

        val content = apply(eventConfig.content, context, boosterConfig.reasons).take(2_000)
        if (content.isNotBlank()) payload.addProperty("content", content)

        if (eventConfig.embed.enabled) {
            val embed = buildEmbed(eventConfig.embed, context, boosterConfig.reasons)
            if (embed.size() > 0) {
                payload.add("embeds", JsonArray().apply { add(embed) })
            }
        }

        // An empty parse list stops Discord from resolving any mentions, so they show as text
        // without pinging.
        if (!scopeConfig.allowMentions) {
            payload.add("allowed_mentions", JsonObject().apply {
                add("parse", JsonArray())
            })
        }

        // A payload holding only username, avatar and allowed_mentions is not sent. An embed
        // counts as soon as it holds any key, even just a timestamp.
        if (content.isBlank() && !payload.has("embeds")) return
        WebhookClient.send(scopeConfig.url, Gsons.default.toJson(payload))
    }

    fun reset() {
        server = null
    }

    private fun buildEmbed(
        config: WebhookEmbedConfig,
        context: WebhookEventContext,
        reasonNames: Map<String, String>
    ): JsonObject {
        val embed = JsonObject()
        val title = apply(config.title, context, reasonNames).take(256)
        val description = apply(config.description, context, reasonNames).take(4_096)
        val footer = apply(config.footer, context, reasonNames).take(2_048)
        if (title.isNotBlank()) embed.addProperty("title", title)
        // The description is dropped whenever fields are configured, even if every field later
        // resolves blank and none is written.
        if (config.fields.isEmpty() && description.isNotBlank()) {
            embed.addProperty("description", description)
        }
        parseColor(config.color)?.let { embed.addProperty("color", it) }

        val fields = JsonArray()
        // The cap of 25 is applied before blank fields are filtered out, so blank entries still
        // use up slots.
        config.fields.take(25).forEach { field ->
            val name = apply(field.name, context, reasonNames).take(256)
            val value = apply(field.value, context, reasonNames).take(1_024)
            if (name.isNotBlank() && value.isNotBlank()) {
                fields.add(JsonObject().apply {
                    addProperty("name", name)
                    addProperty("value", value)
                    addProperty("inline", field.inline)
                })
            }
        }
        if (fields.size() > 0) embed.add("fields", fields)

        val thumbnail = apply(config.thumbnailUrl, context, reasonNames)
        if (thumbnail.isNotBlank()) {
            embed.add("thumbnail", JsonObject().apply { addProperty("url", thumbnail) })
        }
        val image = apply(config.imageUrl, context, reasonNames)
        if (image.isNotBlank()) {
            embed.add("image", JsonObject().apply { addProperty("url", image) })
        }
        if (footer.isNotBlank()) {
            embed.add("footer", JsonObject().apply {
                addProperty("text", footer)
                // The icon is written only when the footer text is non-blank, since it lives
                // inside the footer object.
                val iconUrl = apply(config.footerIconUrl, context, reasonNames)
                if (iconUrl.isNotBlank()) addProperty("icon_url", iconUrl)
            })
        }
        if (config.timestamp) embed.addProperty("timestamp", Instant.now().toString())
        return embed
    }

    private fun apply(
        value: String,
        context: WebhookEventContext,
        reasonNames: Map<String, String>
    ): String = WebhookPlaceholders.apply(value, context, server, reasonNames)

    /**
     * Accepts "#", "0x" or "0X" prefixes, so "#57F287" becomes 0x57F287 = 5763719. A negative
     * input such as "-1" is clamped to 0 and an oversized one to 0xFFFFFF. Non-hex text, or a
     * value that overflows Int, returns null, and buildEmbed then omits color.
     */
    private fun parseColor(raw: String): Int? {
        val cleaned = raw.trim().removePrefix("#").removePrefix("0x").removePrefix("0X")
        return cleaned.toIntOrNull(16)?.coerceIn(0x000000, 0xFFFFFF)
    }
}
