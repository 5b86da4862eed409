/*
 * Builds and holds the webhook settings for each booster type, keyed by each registered booster
 * id. loadAll walks the booster registry and, for each id, reads a JSON file from the webhooks
 * config folder through JsonConfigIO, handing it a freshly built default config for that id. The
 * defaults come from a chain of private builders: defaultConfig fills a global and a personal
 * scope, each scope gets five event templates, and each template is made by event and field.
 * WebhookManager reads the stored configs through get when it dispatches an event.
 */
package org.rensalix.scobbleboosters.webhook

import java.nio.file.Path
import net.fabricmc.loader.api.FabricLoader
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.config.JsonConfigIO
import org.rensalix.scobbleboosters.webhook.model.BoosterWebhookConfig
import org.rensalix.scobbleboosters.webhook.model.WebhookEmbedConfig
import org.rensalix.scobbleboosters.webhook.model.WebhookEventConfig
import org.rensalix.scobbleboosters.webhook.model.WebhookEventsConfig
import org.rensalix.scobbleboosters.webhook.model.WebhookFieldConfig
import org.rensalix.scobbleboosters.webhook.model.WebhookScopeConfig

object WebhookConfigManager {
    /**
     * Insertion order follows BoosterRegistry.all(), and only loadAll fills the map, so get
     * returns null for every id until loadAll has run at least once.
     */
    private val configs = LinkedHashMap<String, BoosterWebhookConfig>()
    /**
     * Each booster id maps to its own file here; for example, id "type" reads webhooks/type.json
     * under the scobbleboosters config directory.
     */
    private val folder: Path =
        FabricLoader.getInstance().configDir.resolve("scobbleboosters").resolve("webhooks")

    fun loadAll() {
        // Clearing first drops configs for ids no longer in the registry. Between this line and
        // the last put, get returns null for ids not yet reloaded.
        configs.clear()
        BoosterRegistry.all().forEach { definition ->
            configs[definition.id] = JsonConfigIO.load(
                file = folder.resolve("${definition.id}.json"),
                defaults = defaultConfig(definition.id),
                clazz = BoosterWebhookConfig::class.java
            )
        }
    }

    /**
     * Behaves exactly like loadAll: every file is read again and the whole map is rebuilt.
     */
    fun reloadAll() {
        loadAll()
    }

    /**
     * Lookup normalises the id to lowercase and trimmed, so " Shiny " finds the "shiny" config;
     * keys are stored exactly as the registry ids.
     */
    fun get(typeId: String): BoosterWebhookConfig? = configs[typeId.lowercase().trim()]

    /**
     * Both scopes start disabled with a blank url, and WebhookManager.dispatch returns before
     * building anything in either case, so a fresh default config sends nothing until the file is
     * edited. The typeId only decides whether the Pokémon Type field appears.
     */
    private fun defaultConfig(typeId: String) = BoosterWebhookConfig(
        reasons = defaultReasons(),
        global = WebhookScopeConfig(
            enabled = false,
            url = "",
            username = "sCobbleBoosters",
            avatarUrl = "",
            allowMentions = false,
            events = globalEvents(typeId)
        ),
        personal = WebhookScopeConfig(
            enabled = false,
            url = "",
            username = "sCobbleBoosters",
            avatarUrl = "",
            allowMentions = false,
            events = personalEvents(typeId)
        )
    )

    /**
     * Holds five event templates for the global scope; they share the footer and timestamp setup
     * from event and differ only in title, color and fields.
     */
    private fun globalEvents(typeId: String): WebhookEventsConfig {
        return WebhookEventsConfig(
            activated = event(
                title = "✨ Booster Activated!",
                color = "#57F287",
                fields = buildList {
                    add(field("Booster", "%booster%"))
                    add(field("Multiplier", "%multiplier%x"))
                    add(field("Duration", "%duration%"))
                    // Only the booster id "type" gets this extra field, so its global activated
                    // embed has six fields where other ids have five. Here it sits before
                    // Activator, while in expired it comes last.
                    if (typeId == "type") add(field("Pokémon Type", "%pokemon_type%"))
                    add(field("Activator", "%activator%"))
                }
            ),
            queued = event(
                title = "⏳ Booster Queued",
                color = "#FEE75C",
                fields = listOf(
                    field("Booster", "%booster%"),
                    field("Multiplier", "%multiplier%x"),
                    field("Queue Position", "#%queue_position%"),
                    field("Reason", "%reason%", inline = false)
                )
            ),
            resumed = event(
                title = "▶️ Booster Resumed",
                color = "#5865F2",
                fields = listOf(
                    field("Booster", "%booster%"),
                    field("Multiplier", "%multiplier%x"),
                    field("Remaining", "%remaining%"),
                    field("Reason", "%reason%", inline = false)
                )
            ),
            expired = event(
                title = "⌛ Booster Expired",
                color = "#ED4245",
                fields = buildList {
                    add(field("Booster", "%booster%"))
                    add(field("Multiplier", "%multiplier%x"))
                    add(field("Activator", "%activator%"))
                    if (typeId == "type") add(field("Pokémon Type", "%pokemon_type%"))
                }
            ),
            cleared = event(
                title = "🗑️ Booster Cleared",
                color = "#747F8D",
                fields = listOf(
                    field("Booster", "%booster%"),
                    field("Multiplier", "%multiplier%x"),
                    field("Remaining", "%remaining%"),
                    field("Reason", "%reason%", inline = false)
                )
            )
        )
    }

    /**
     * Mirrors globalEvents with "Personal" titles, plus a Player field carrying %player% in all
     * five events.
     */
    private fun personalEvents(typeId: String): WebhookEventsConfig {
        return WebhookEventsConfig(
            activated = event(
                title = "✨ Personal Booster Activated!",
                color = "#57F287",
                fields = buildList {
                    add(field("Booster", "%booster%"))
                    add(field("Multiplier", "%multiplier%x"))
                    add(field("Duration", "%duration%"))
                    add(field("Player", "%player%"))
                    add(field("Activator", "%activator%"))
                    // For id "type" the personal activated embed ends up with seven fields, with
                    // Pokémon Type placed last after Activator.
                    if (typeId == "type") add(field("Pokémon Type", "%pokemon_type%"))
                }
            ),
            queued = event(
                title = "⏳ Personal Booster Queued",
                color = "#FEE75C",
                fields = listOf(
                    field("Booster", "%booster%"),
                    field("Multiplier", "%multiplier%x"),
                    field("Queue Position", "#%queue_position%"),
                    field("Player", "%player%"),
                    field("Reason", "%reason%", inline = false)
                )
            ),
            resumed = event(
                title = "▶️ Personal Booster Resumed",
                color = "#5865F2",
                fields = listOf(
                    field("Booster", "%booster%"),
                    field("Multiplier", "%multiplier%x"),
                    field("Remaining", "%remaining%"),
                    field("Player", "%player%"),
                    field("Reason", "%reason%", inline = false)
                )
            ),
            expired = event(
                title = "⌛ Personal Booster Expired",
                color = "#ED4245",
                fields = buildList {
                    add(field("Booster", "%booster%"))
                    add(field("Multiplier", "%multiplier%x"))
                    add(field("Player", "%player%"))
                    add(field("Activator", "%activator%"))
                    if (typeId == "type") add(field("Pokémon Type", "%pokemon_type%"))
                }
            ),
            cleared = event(
                title = "🗑️ Personal Booster Cleared",
                color = "#747F8D",
                fields = listOf(
                    field("Booster", "%booster%"),
                    field("Multiplier", "%multiplier%x"),
                    field("Remaining", "%remaining%"),
                    field("Player", "%player%"),
                    field("Reason", "%reason%", inline = false)
                )
            )
        )
    }

    /**
     * Each template starts enabled, with blank content and an enabled embed. The blank description
     * also matters because WebhookManager.buildEmbed only writes a description when the field list
     * is empty, and timestamp true stamps each sent embed with the send time.
     */
    private fun event(title: String, color: String, fields: List<WebhookFieldConfig>) =
        WebhookEventConfig(
            enabled = true,
            content = "",
            embed = WebhookEmbedConfig(
                enabled = true,
                title = title,
                description = "",
                color = color,
                footer = "sCobbleBoosters",
                footerIconUrl = "",
                thumbnailUrl = "",
                imageUrl = "",
                timestamp = true,
                fields = fields
            )
        )

    /**
     * Fields default to inline, so among the defaults only the Reason fields, which pass inline =
     * false, are non-inline.
     */
    private fun field(name: String, value: String, inline: Boolean = true) =
        WebhookFieldConfig(name = name, value = value, inline = inline)

    /**
     * Maps reason codes to display text and is stored as the config's reasons. WebhookManager
     * passes this map as reasonNames to every placeholder substitution, and linkedMapOf keeps the
     * listed order.
     */
    private fun defaultReasons() = linkedMapOf(
        "direct" to "Activated immediately",
        "preempted" to "Replaced by a higher-priority booster",
        "higher_priority" to "Higher-priority booster activated",
        "lower_or_equal_priority" to "Waiting behind a higher-priority booster",
        "manual_start" to "Started manually",
        "activated_while_global_active" to "Activated while a matching Global booster is active",
        "clear_active" to "Active booster cleared",
        "queue_after_clear" to "Started from queue after a booster was cleared",
        "clear_type" to "Booster type cleared",
        "clear_player" to "Player boosters cleared",
        "clear_active_from_all" to "Active booster cleared for all players",
        "clear_type_from_all" to "Booster type cleared for all players",
        "clear_all" to "All boosters cleared",
        "timer" to "Booster duration completed",
        "queue_after_expiration" to "Started from queue after the previous booster expired",
        "global_booster_ended" to "Matching Global booster ended"
    )
}
