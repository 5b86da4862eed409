/*
 * Posts a Discord webhook message when a booster is activated. sendBoosterActivated asks
 * getActiveWebhookConfig for a global or personal webhook, which may be a per-type override merged
 * onto the base config. It then fills the message template and builds an embed with booster,
 * multiplier, duration, target and message fields. The embed is serialised to JSON and sent in one
 * blocking HTTP POST. Config is flattened into ResolvedWebhook so the base and override paths
 * produce the same shape, and every failure is logged rather than thrown.
 */
package org.rensalix.scobbleboosters.webhook

import java.net.HttpURLConnection
import java.net.URI
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.Locale
import org.rensalix.scobbleboosters.SCobbleBoosters
import org.rensalix.scobbleboosters.config.SBConfig
import org.rensalix.scobbleboosters.utils.CustomColorParser
import org.rensalix.scobbleboosters.utils.Gsons

object DiscordWebhook {

    // ============================
    // Discord JSON payload models
    // ============================

    data class EmbedField(
        val name: String,
        val value: String,
        val inline: Boolean = true
    )

    data class EmbedFooter(
        val text: String
    )

    data class EmbedImage(
        val url: String
    )

    /**
     * The timestamp is the ISO-8601 text from Instant.toString(). The image and thumbnail stay
     * null when their configured URL is blank.
     */
    data class Embed(
        val title: String,
        val color: Int,
        val fields: List<EmbedField>,
        val timestamp: String,
        val footer: EmbedFooter,
        val image: EmbedImage? = null,
        val thumbnail: EmbedImage? = null
    )

    /**
     * Discord's allowed_mentions parse list here holds only "roles". Only role mentions in
     * content, such as the configured mention role, can ping.
     */
    data class AllowedMentions(
        val parse: List<String> = listOf("roles")
    )

    /**
     * Property names are written in snake_case so they match Discord's JSON keys when serialised
     * by field name. content carries only the role mention, or null when there is none.
     */
    data class Payload(
        val content: String? = null,
        val username: String? = null,
        val avatar_url: String? = null,
        val allowed_mentions: AllowedMentions = AllowedMentions(),
        val embeds: List<Embed> = emptyList()
    )

    /**
     * Holds one fully resolved webhook config. Every field except username and avatarUrl is
     * non-null, so the send code never consults the base config again.
     */
    private data class ResolvedWebhook(
        val enabled: Boolean,
        val url: String,
        val mentionRoleId: String,
        val username: String?,
        val avatarUrl: String?,
        val embedTitle: String,
        val embedColor: Int,
        val imageUrl: String,
        val thumbnailUrl: String,
        val footer: String,
        val boosterFieldName: String,
        val multiplierFieldName: String,
        val durationFieldName: String,
        val targetFieldName: String,
        val pokemonTypeFieldName: String,
        val messageFieldName: String,
        val boosterDisplayName: String,
        val boosterDisplayNames: Map<String, String>,
        val targetDisplayNames: Map<String, String>,
        val messageTemplate: String
    ) {
        // A URL that still contains the PUT_HERE placeholder counts as unconfigured, just like a
        // blank one. getActiveWebhookConfig relies on this check to fall back from an override to
        // the base config, or to send nothing.
        fun isUsable(): Boolean {
            return enabled && url.isNotBlank() && !url.contains("PUT_HERE", ignoreCase = true)
        }

        companion object {
            /**
             * Copies the base config one to one, including its single boosterDisplayName, which
             * then wins over the per-type map for every booster.
             */
            fun fromBase(base: SBConfig.Webhook): ResolvedWebhook {
                return ResolvedWebhook(
                    enabled = base.enabled,
                    url = base.url,
                    mentionRoleId = base.mentionRoleId,
                    username = base.username,
                    avatarUrl = base.avatarUrl,
                    embedTitle = base.embedTitle,
                    embedColor = base.embedColor,
                    imageUrl = base.imageUrl,
                    thumbnailUrl = base.thumbnailUrl,
                    footer = base.footer,
                    boosterFieldName = base.boosterFieldName,
                    multiplierFieldName = base.multiplierFieldName,
                    durationFieldName = base.durationFieldName,
                    targetFieldName = base.targetFieldName,
                    pokemonTypeFieldName = base.pokemonTypeFieldName,
                    messageFieldName = base.messageFieldName,
                    boosterDisplayName = base.boosterDisplayName,
                    boosterDisplayNames = base.boosterDisplayNames,
                    targetDisplayNames = base.targetDisplayNames,
                    messageTemplate = base.messageTemplate
                )
            }

            /**
             * Unlike the base config, an override never inherits enabled, mentionRoleId,
             * imageUrl, thumbnailUrl or boosterDisplayName from the base; unset values become
             * false or "". Display-name maps are merged with override entries winning on duplicate
             * keys.
             */
            fun fromOverride(base: SBConfig.Webhook, overrideCfg: SBConfig.WebhookOverride): ResolvedWebhook {
                // enabled defaults to false here, but getActiveWebhookConfig only calls this
                // method after checking that overrideCfg.enabled is true.
                return ResolvedWebhook(
                    enabled = overrideCfg.enabled ?: false,
                    url = overrideUrlOrBase(overrideCfg.url, base.url),
                    mentionRoleId = overrideCfg.mentionRoleId ?: "",
                    username = overrideCfg.username ?: base.username,
                    avatarUrl = overrideCfg.avatarUrl ?: base.avatarUrl,
                    embedTitle = overrideCfg.embedTitle ?: base.embedTitle,
                    embedColor = overrideCfg.embedColor ?: base.embedColor,
                    imageUrl = overrideCfg.imageUrl ?: "",
                    thumbnailUrl = overrideCfg.thumbnailUrl ?: "",
                    footer = overrideCfg.footer ?: base.footer,
                    boosterFieldName = overrideCfg.boosterFieldName ?: base.boosterFieldName,
                    multiplierFieldName = overrideCfg.multiplierFieldName ?: base.multiplierFieldName,
                    durationFieldName = overrideCfg.durationFieldName ?: base.durationFieldName,
                    targetFieldName = overrideCfg.targetFieldName ?: base.targetFieldName,
                    pokemonTypeFieldName = overrideCfg.pokemonTypeFieldName ?: base.pokemonTypeFieldName,
                    messageFieldName = overrideCfg.messageFieldName ?: base.messageFieldName,
                    boosterDisplayName = overrideCfg.boosterDisplayName ?: "",
                    boosterDisplayNames = base.boosterDisplayNames + (overrideCfg.boosterDisplayNames ?: emptyMap()),
                    targetDisplayNames = base.targetDisplayNames + (overrideCfg.targetDisplayNames ?: emptyMap()),
                    messageTemplate = overrideCfg.messageTemplate ?: base.messageTemplate
                )
            }

            /**
             * A trimmed override URL is used unless it is blank or still holds the placeholder. An
             * override of "  " or one containing "PUT_HERE" therefore reuses the base URL, and the
             * base URL itself is not trimmed.
             */
            private fun overrideUrlOrBase(overrideUrl: String?, baseUrl: String): String {
                val url = overrideUrl?.trim().orEmpty()
                return if (url.isBlank() || url.contains("PUT_HERE", ignoreCase = true)) baseUrl else url
            }
        }
    }

    // ============================
    // Send
    // ============================

    fun sendBoosterActivated(
        typeId: String,
        multiplier: Float,
        durationTicks: Int,
        data: String? = null,
        scope: String = "global",
        playerName: String? = null,
        playerUuid: String? = null,
        activatorName: String? = null,
        activatorUuid: String? = null,
        customMessage: String? = null
    ) {
        // With no usable webhook the method returns silently, before any formatting or network
        // work.
        val cfg = getActiveWebhookConfig(typeId, scope) ?: return

        try {
            // Converts at 20 ticks per second, and integer division drops leftovers. For example,
            // 73250 ticks gives 3662 s, which is h=1, m=61%60=1 and s=2, shown as "1h 1m 2s".
            val secTot = durationTicks / 20
            val h = secTot / 3600
            val m = (secTot / 60) % 60
            val s = secTot % 60

            // The lower-cased id is used both for the display-name map lookup and for the
            // %booster_id% and %booster_type% tokens, so map keys must be lower case.
            val normalizedType = typeId.lowercase()
            val safeData = data?.trim().orEmpty()

            val boosterName = boosterDisplayName(cfg, normalizedType)
            val targetName = targetDisplayName(cfg, safeData)

            // A local function that captures the computed names and time parts, so every template
            // goes through the same replacement and cleanup.
            fun discordTemplate(template: String, customMessageForTemplate: String): String {
                val contextual = formatTemplate(
                    template = template,
                    typeId = normalizedType,
                    boosterName = boosterName,
                    target = targetName,
                    rawTarget = safeData,
                    multiplier = multiplier,
                    h = h,
                    m = m,
                    s = s,
                    scope = scope,
                    playerName = playerName,
                    playerUuid = playerUuid,
                    activatorName = activatorName,
                    activatorUuid = activatorUuid,
                    customMessage = customMessageForTemplate
                )

                return cleanForDiscord(contextual)
            }

            // A non-blank custom message is itself treated as a template, with %custom_message%
            // emptied. If the result is blank after colour tags are stripped, the configured
            // template is used instead.
            val cleanCustomMessage = customMessage
                ?.takeIf { it.isNotBlank() }
                ?.let { discordTemplate(it, "") }
                ?.takeIf { it.isNotBlank() }

            // The configured template also gets an empty custom message, so %custom_message%
            // always renders as nothing on this path.
            val msg = cleanCustomMessage ?: discordTemplate(
                template = cfg.messageTemplate,
                customMessageForTemplate = ""
            )

            // "<@&id>" is Discord's role-mention syntax. A blank role id leaves content null, so
            // no ping is sent.
            val mention = cfg.mentionRoleId.takeIf { it.isNotBlank() }?.let { "<@&$it>" }

            // The first three fields are always present, in this order. Each is inline so Discord
            // can lay them out side by side.
            val fields = mutableListOf<EmbedField>(
                EmbedField(
                    name = cfg.boosterFieldName,
                    value = boosterName,
                    inline = true
                ),
                EmbedField(
                    name = cfg.multiplierFieldName,
                    value = "${fmt(multiplier)}x",
                    inline = true
                ),
                EmbedField(
                    name = cfg.durationFieldName,
                    value = "${h}h ${m}m ${s}s",
                    inline = true
                )
            )

            // The target field is added only when data is non-blank. Its label switches to the
            // Pokémon type label when the booster id is exactly "type".
            if (safeData.isNotBlank()) {
                fields.add(
                    EmbedField(
                        name = if (normalizedType == "type") cfg.pokemonTypeFieldName else cfg.targetFieldName,
                        value = targetName,
                        inline = true
                    )
                )
            }

            // The message field is added last and is not inline, so it takes a full row below the
            // others.
            fields.add(
                EmbedField(
                    name = cfg.messageFieldName,
                    value = msg,
                    inline = false
                )
            )

            val embed = Embed(
                title = cfg.embedTitle,
                color = cfg.embedColor,
                fields = fields,
                timestamp = Instant.now().toString(),
                footer = EmbedFooter(text = cfg.footer),
                image = cfg.imageUrl.takeIf { it.isNotBlank() }?.let { EmbedImage(url = it) },
                thumbnail = cfg.thumbnailUrl.takeIf { it.isNotBlank() }?.let { EmbedImage(url = it) }
            )

            val payload = Payload(
                content = mention,
                username = cfg.username?.takeIf { it.isNotBlank() },
                avatar_url = cfg.avatarUrl?.takeIf { it.isNotBlank() },
                embeds = listOf(embed)
            )

            // Serialisation, URL parsing and connection errors all throw inside the try block and
            // end up in the single catch below.
            val json = Gsons.default.toJson(payload)

            val url = URI.create(cfg.url).toURL()
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")

            // use closes the request stream after writing the UTF-8 bytes, which completes the
            // request body.
            connection.outputStream.use { os ->
                os.write(json.toByteArray(StandardCharsets.UTF_8))
                os.flush()
            }

            // Reading responseCode waits for Discord's reply. Any non-2xx status is logged with
            // the error body, and a null errorStream is logged as "No error body".
            val code = connection.responseCode
            if (code !in 200..299) {
                val err = connection.errorStream?.readAllBytes()?.toString(StandardCharsets.UTF_8)
                    ?: "No error body"
                SCobbleBoosters.LOGGER.error("Webhook failed: {} | {}", code, err)
            }

        } catch (e: Exception) {
            // Every exception is logged here and none is rethrown to the caller.
            SCobbleBoosters.LOGGER.error("Error while sending webhook", e)
        }
    }

    private fun getActiveWebhookConfig(typeId: String, scope: String): ResolvedWebhook? {
        // Any scope other than "personal", compared case-insensitively, selects the global webhook
        // and its overrides.
        val personal = scope.equals("personal", ignoreCase = true)
        val base = if (personal) SBConfig.config.personalWebhook else SBConfig.config.webhook

        val overrideCfg = if (personal) {
            SBConfig.config.personalWebhooks.forType(typeId)
        } else {
            SBConfig.config.webhooks.forType(typeId)
        }

        // An override is used only when it is explicitly enabled and resolves to a usable URL.
        // Otherwise the base config is tried, and null is returned when that is unusable too.
        if (overrideCfg.enabled == true) {
            val resolvedOverride = ResolvedWebhook.fromOverride(base, overrideCfg)
            if (resolvedOverride.isUsable()) {
                return resolvedOverride
            }
        }

        val resolvedBase = ResolvedWebhook.fromBase(base)
        return if (resolvedBase.isUsable()) resolvedBase else null
    }

    /**
     * Picks the booster name in priority order: the single configured name, then the per-type map
     * entry, then the prettified id. For example, "xp_share" with neither set becomes "Xp Share".
     */
    private fun boosterDisplayName(cfg: ResolvedWebhook, typeId: String): String {
        if (cfg.boosterDisplayName.isNotBlank()) {
            return cfg.boosterDisplayName
        }

        cfg.boosterDisplayNames[typeId]?.takeIf { it.isNotBlank() }?.let {
            return it
        }

        return typeId.pretty()
    }

    /**
     * The target is lower-cased and trimmed before lookup. With no map entry, "fire_stone" is
     * shown as "Fire Stone", while a blank target yields "".
     */
    private fun targetDisplayName(cfg: ResolvedWebhook, target: String): String {
        if (target.isBlank()) {
            return ""
        }

        val normalized = target.lowercase().trim()

        cfg.targetDisplayNames[normalized]
            ?.takeIf { it.isNotBlank() }
            ?.let {
                return it
            }

        return normalized.pretty()
    }

    private fun formatTemplate(
        template: String,
        typeId: String,
        boosterName: String,
        target: String,
        rawTarget: String,
        multiplier: Float,
        h: Int,
        m: Int,
        s: Int,
        scope: String,
        playerName: String?,
        playerUuid: String?,
        activatorName: String?,
        activatorUuid: String?,
        customMessage: String?
    ): String {
        // The same text the embed's duration field shows, for example "0h 5m 30s".
        val durationText = "${h}h ${m}m ${s}s"

        // String.replace runs left to right, so a value that itself holds a later token (a
        // booster name with %player% in it, say) is replaced again. No token holds another, so
        // the order matters only for such values.
        val replaced = template
            .replace("%booster%", boosterName)
            .replace("%booster_id%", typeId)
            .replace("%booster_type%", typeId)
            .replace("%type%", boosterName)
            .replace("%target%", target)
            .replace("%data%", target)
            .replace("%raw_target%", rawTarget)
            .replace("%pokemon_type%", target)
            .replace("%mult%", fmt(multiplier))
            .replace("%multiplier%", fmt(multiplier))
            .replace("%duration%", durationText)
            .replace("%h%", h.toString())
            .replace("%m%", m.toString())
            .replace("%s%", s.toString())
            .replace("%scope%", scope)
            .replace("%player%", playerName ?: "")
            .replace("%player_uuid%", playerUuid ?: "")
            .replace("%player_active%", activatorName ?: "")
            .replace("%player_active_uuid%", activatorUuid ?: "")
            .replace("%activator%", activatorName ?: "")
            .replace("%activator_uuid%", activatorUuid ?: "")
            .replace("%custom_message%", customMessage ?: "")

        // After token replacement, the text is passed to String.format with multiplier, h, m and s
        // as arguments, so templates may use specs such as "%1$.2f" (1.5 gives "1.50"). A stray
        // "%" in the template or in any substituted value makes format throw, and the fixed
        // English sentence below is returned instead.
        return runCatching {
            String.format(Locale.US, replaced, multiplier, h, m, s)
        }.getOrDefault(
            if (target.isNotBlank()) {
                "$boosterName booster activated for $target: ${fmt(multiplier)}x for $durationText"
            } else {
                "$boosterName booster activated: ${fmt(multiplier)}x for $durationText"
            }
        )
    }

    /**
     * Removes markup that Discord would show literally: colour tags through CustomColorParser,
     * then every § character, then surrounding whitespace.
     */
    private fun cleanForDiscord(raw: String): String {
        return CustomColorParser.stripColorTags(raw)
            .replace("§", "")
            .trim()
    }

    /**
     * Splits on underscores, hyphens and spaces, drops empty pieces, and title-cases each word.
     * For example, "shiny-boost_x" becomes "Shiny Boost X", and a blank string is returned
     * unchanged.
     */
    private fun String.pretty(): String {
        if (isBlank()) return this

        return replace("_", " ")
            .replace("-", " ")
            .split(" ")
            .filter { it.isNotBlank() }
            .joinToString(" ") {
                // substring(0, 1) cannot fail here because blank words were filtered out above.
                it.substring(0, 1).uppercase(Locale.ROOT) + it.substring(1).lowercase(Locale.ROOT)
            }
    }

    /**
     * Whole values print without decimals and others print with one decimal using US formatting.
     * For example, 2.0 gives "2" and 1.5 gives "1.5".
     */
    private fun fmt(value: Float): String {
        return if (value % 1f == 0f) {
            String.format(Locale.US, "%.0f", value)
        } else {
            String.format(Locale.US, "%.1f", value)
        }
    }
}
