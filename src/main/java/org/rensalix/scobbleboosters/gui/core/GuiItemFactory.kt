/*
 * Builds the stack for one GUI entry from a GuiItemCfg. createBaseStack first turns the cfg.item
 * string into a base stack, and fromCfg then sets the name, lore, model data, glow and the two
 * tooltip flags, each only when it is configured. The item string goes down a chain: a head= or
 * head| prefix leads to createHead, which attaches a GameProfile carrying a textures property. Any
 * other string is tried with the server's item parser, then as a bare registry id, and last
 * becomes a fixed fallback item. Placeholders are filled in before colour formats are parsed, and
 * nothing is kept between calls.
 */
package org.rensalix.scobbleboosters.gui.core

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import com.mojang.brigadier.StringReader
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2287
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3902
import net.minecraft.class_7157
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9296
import net.minecraft.class_9334
import org.rensalix.scobbleboosters.utils.CustomColorParser
import java.util.UUID

object GuiItemFactory {
    fun fromCfg(
        player: class_3222,
        cfg: GuiItemCfg,
        placeholders: Map<String, String> = emptyMap()
    ): class_1799 {
        // The base stack is built first so every later setter applies to whatever item the string
        // resolved to, including the fallback.
        val stack = createBaseStack(player, cfg.item, cfg.amount)

        // Placeholders are replaced before colour parsing, so a placeholder value can carry its
        // own format codes; the parsed text then gets a style made with method_10978(false).
        cfg.name?.let {
            stack.method_57379(
                class_9334.field_49631,
                CustomColorParser
                    .processAllFormats(GuiPlaceholders.apply(it, placeholders))
                    .method_10862(class_2583.field_24360.method_10978(false))
            )
        }

        val loreLines = GuiPlaceholders.applyList(cfg.lore, placeholders)
        // A lore list that is empty after placeholders leaves the lore unset instead of writing an
        // empty list.
        if (loreLines.isNotEmpty()) {
            stack.method_57379(
                class_9334.field_49632,
                class_9290(loreLines.map { line ->
                    CustomColorParser
                        .processAllFormats(line)
                        .method_10862(class_2583.field_24360.method_10978(false))
                })
            )
        }

        cfg.modelData?.let { stack.method_57379(class_9334.field_49637, class_9280(it)) }
        if (cfg.glow) {
            stack.method_57379(class_9334.field_49641, true)
        }
        if (cfg.hideAdditionalTooltip) {
            stack.method_57379(class_9334.field_49638, class_3902.field_17274)
        }
        if (cfg.hideTooltip) {
            stack.method_57379(class_9334.field_50074, class_3902.field_17274)
        }

        return stack
    }

    private fun createBaseStack(player: class_3222, raw: String, amount: Int): class_1799 {
        // Trimmed once here, so both the prefix checks and the parsers below see the string
        // without surrounding spaces.
        val value = raw.trim()
        return when {
            // The prefix check ignores case, so "HEAD=abc" is also a head; any other string tries
            // parseVanilla, then simpleItem, then the fallback item.
            value.startsWith("head=", ignoreCase = true) || value.startsWith("head|", ignoreCase = true) ->
                createHead(value, amount)

            else ->
                parseVanilla(player, value, amount)
                    ?: simpleItem(value, amount)
                    ?: class_1799(class_1802.field_8407, amount.coerceAtLeast(1))
        }
    }

    // Accepts "head=<name>|<texture>" or "head=<texture>" (also with "head|" as prefix)
    private fun createHead(raw: String, amount: Int): class_1799 {
        val rawData = when {
            raw.startsWith("head=", ignoreCase = true) -> raw.substring("head=".length)
            raw.startsWith("head|", ignoreCase = true) -> raw.substring("head|".length)
            else -> raw
        }

        // With limit 2 only the first | splits, so "Steve|abc|def" gives the name "Steve" and the
        // texture "abc|def", while "abc" alone is all texture.
        val parts = rawData.split("|", limit = 2)
        val headName = if (parts.size == 2) {
            // A name over 16 characters is cut to 16, and a blank one, as in "head=|abc", becomes
            // booster_head.
            parts[0].take(16).ifBlank { "booster_head" }
        } else "booster_head"
        val texture = if (parts.size == 2) parts[1] else parts[0]

        val stack = class_1799(class_1802.field_8575, amount.coerceAtLeast(1))

        // A new random UUID on each call means two heads built from the same config carry
        // different profile ids.
        val profile = GameProfile(UUID.randomUUID(), headName)
        profile.properties.put("textures", Property("textures", texture))

        stack.method_57379(class_9334.field_49617, class_9296(profile))
        return stack
    }

    private fun parseVanilla(player: class_3222, raw: String, amount: Int): class_1799? {
        return try {
            // The lookup access is rebuilt from the player's field_13995 on every call, so nothing
            // from an earlier parse is reused.
            val access = class_7157.method_46722(
                player.field_13995.method_30611(),
                player.field_13995.method_27728().method_45560()
            )
            val parser = class_2287.method_9776(access)
            val parsed = parser.method_9778(StringReader(raw))
            // The amount is raised to at least 1, so 0 or a negative amount still yields one item.
            parsed.method_9781(amount.coerceAtLeast(1), true)
        } catch (_: Throwable) {
            null
        }
    }

    private fun simpleItem(raw: String, amount: Int): class_1799? {
        // Everything from the first [ on is dropped, so "stone[foo]" is looked up as "stone"; an
        // id that fails to parse returns null.
        val id = class_2960.method_12829(raw.substringBefore("[").trim()) ?: return null
        val item = class_7923.field_41178.method_10223(id)
        // A lookup that returns field_8162 counts as not found, which sends createBaseStack to its
        // final fallback.
        if (item == class_1802.field_8162) return null
        return class_1799(item, amount.coerceAtLeast(1))
    }
}
