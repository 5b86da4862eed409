/*
 * Shows a chest-style menu of boosters that are running or queued, either the viewer's own or the
 * server-wide ones, and keeps it up to date. open creates a per-player session and draws the whole
 * menu, and clicks on the view buttons switch the session's view and redraw only the view buttons
 * and the booster area. tick, whenever it is called, redraws all dynamic slots if the shown
 * booster types changed, or else rewrites only the active boosters so their remaining time moves.
 * Sessions are dropped when no player matches the UUID, when the menu closes, or when a slot
 * update returns false.
 */
package org.rensalix.scobbleboosters.gui.active

import java.util.Locale
import java.util.UUID

import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.data.model.BoosterRuntime
import org.rensalix.scobbleboosters.data.model.BoosterState
import org.rensalix.scobbleboosters.gui.core.GuiInteraction
import org.rensalix.scobbleboosters.gui.core.GuiItem
import org.rensalix.scobbleboosters.gui.core.GuiItemFactory
import org.rensalix.scobbleboosters.gui.core.GuiMenuUtils
import org.rensalix.scobbleboosters.gui.core.GuiPlaceholders
import org.rensalix.scobbleboosters.gui.core.GuiSlotParser
import org.rensalix.scobbleboosters.gui.core.openGui
import org.rensalix.scobbleboosters.gui.core.updateOpenGuiSlots
import org.rensalix.scobbleboosters.gui.storage.BoosterBagGui
import org.rensalix.scobbleboosters.manager.GlobalBoosterManager
import org.rensalix.scobbleboosters.manager.PersonalBoosterManager
import org.rensalix.scobbleboosters.message.MessageManager
import org.rensalix.scobbleboosters.utils.DurationParser

object ActiveBoostersGui {
    /**
     * Every openGui and updateOpenGuiSlots call passes this id, so all of them address the same
     * menu.
     */
    private const val MENU_ID = "active_boosters"

    private enum class View {
        PERSONAL,
        GLOBAL
    }

    /**
     * view picks which manager supplies runtimes. renderedTypes holds the type order last drawn,
     * and tick compares against it to choose between a full redraw and a timer refresh.
     */
    private data class Session(
        var view: View = View.PERSONAL,
        var renderedTypes: List<String> = emptyList()
    )

    /**
     * Pairs a registry id with its runtime, so entries keep the order of BoosterRegistry.all().
     */
    private data class RuntimeEntry(val type: String, val runtime: BoosterRuntime)

    /**
     * Keyed by player UUID. A key exists only from open until close, reset, or a failed update.
     */
    private val sessions = mutableMapOf<UUID, Session>()

    fun open(player: class_3222) {
        /**
         * A fresh Session replaces any old one, so reopening always starts in the personal view.
         */
        sessions[player.method_5667()] = Session()
        openCurrent(player)
    }

    fun tick(server: MinecraftServer, now: Long = System.currentTimeMillis()) {
        // Loops over a copy of the keys because the loop removes sessions as it goes.
        for (uuid in sessions.keys.toList()) {
            val player = server.method_3760().method_14602(uuid)
            if (player == null) {
                sessions.remove(uuid)
                continue
            }

            val session = sessions[uuid] ?: continue
            val size = GuiMenuUtils.normalizeSize(ActiveBoostersConfigManager.config.frame.size)
            // Entries are rebuilt from the managers on each tick, so boosters that started or
            // ended since the last draw show up here.
            val currentEntries = entries(player, session.view)
            val currentTypes = currentEntries.map { it.type }
            // The set of shown boosters changed: redraw all dynamic slots
            if (currentTypes != session.renderedTypes) {
                val updated = updateOpenGuiSlots(
                    player,
                    buildDynamicItems(player, currentEntries, session.view, now),
                    dynamicSlots(),
                    size,
                    MENU_ID
                )
                // renderedTypes only advances when the write took effect. A false result stops
                // tracking this player, so later ticks leave the menu alone.
                if (updated) {
                    session.renderedTypes = currentTypes
                } else {
                    sessions.remove(uuid)
                }
                continue
            }

            // Same boosters: only refresh the running ones so their timers tick
            val slots = boosterSlots()
            // Example: entries [a active, b queued only, c active] with booster slots [10, 11, 12]
            // give items for slots 10 and 12 only, and slot 11 keeps its previous item.
            val activeItems = currentEntries.mapIndexedNotNull { index, entry ->
                if (entry.runtime.active == null) return@mapIndexedNotNull null
                // index is the entry's position in the shown list, matching
                // buildDynamicItems; entries beyond the configured booster slots get no item and
                // are skipped.
                val slot = slots.getOrNull(index) ?: return@mapIndexedNotNull null
                buildBoosterItem(player, entry, session.view, slot, now)
            }
            // With no active booster there is nothing to rewrite, so no update call is made and
            // the session stays.
            if (activeItems.isNotEmpty()) {
                val updated = updateOpenGuiSlots(
                    player,
                    activeItems,
                    activeItems.map { it.slot },
                    size,
                    MENU_ID
                )
                if (!updated) sessions.remove(uuid)
            }
        }
    }

    fun reset() {
        // Only forgets sessions. It closes no open menus, so later ticks and clicks on those menus
        // do nothing here.
        sessions.clear()
    }

    private fun openCurrent(player: class_3222) {
        val frame = ActiveBoostersConfigManager.config.frame
        val size = GuiMenuUtils.normalizeSize(frame.size)
        GuiMenuUtils.playOpen(player, frame.sounds)
        // The callbacks tie clicks to handleClick and drop the session on close, which ends tick
        // updates for that player.
        openGui(
            player,
            GuiMenuUtils.title(frame.title),
            buildItems(player, System.currentTimeMillis()),
            size,
            MENU_ID,
            object : GuiInteraction {
                override fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean) {
                    handleClick(player, slot)
                }

                override fun onGuiClose(player: class_3222) {
                    GuiMenuUtils.playClose(player, ActiveBoostersConfigManager.config.frame.sounds)
                    sessions.remove(player.method_5667())
                }
            }
        )
    }

    private fun handleClick(player: class_3222, slot: Int) {
        val frame = ActiveBoostersConfigManager.config.frame
        val size = GuiMenuUtils.normalizeSize(frame.size)
        // Clicks outside a configured button, including on booster items, are ignored, and so is
        // any click without a session.
        val button = GuiMenuUtils.buttonBySlot(frame.buttons, size, slot) ?: return
        val session = sessions[player.method_5667()] ?: return
        when (button.id) {
            "personal_view" -> {
                session.view = View.PERSONAL
                GuiMenuUtils.playClick(player, frame.sounds, button.clickSound)
                refresh(player)
            }
            "global_view" -> {
                session.view = View.GLOBAL
                GuiMenuUtils.playClick(player, frame.sounds, button.clickSound)
                refresh(player)
            }
            "booster_bag" -> {
                GuiMenuUtils.playClick(player, frame.sounds, button.clickSound)
                // The session is not removed here. The close callback or a failed update removes
                // it.
                BoosterBagGui.open(player)
            }
            "close" -> {
                GuiMenuUtils.playClick(player, frame.sounds, button.clickSound)
                player.method_7346()
            }
        }
    }

    private fun refresh(player: class_3222) {
        val size = GuiMenuUtils.normalizeSize(ActiveBoostersConfigManager.config.frame.size)
        // buildItems makes items for every slot, but only refreshSlots() are written, so fillers
        // and other buttons are not redrawn.
        val updated = updateOpenGuiSlots(player, buildItems(player, System.currentTimeMillis()), refreshSlots(), size, MENU_ID)
        if (!updated) sessions.remove(player.method_5667())
    }

    private fun buildItems(player: class_3222, now: Long): List<GuiItem> {
        val frame = ActiveBoostersConfigManager.config.frame
        val size = GuiMenuUtils.normalizeSize(frame.size)
        // getOrPut lets the first draw in openCurrent find the session. Setting renderedTypes here
        // means the next tick sees no change and only refreshes timers.
        val session = sessions.getOrPut(player.method_5667()) { Session() }
        val entries = entries(player, session.view)
        val placeholders = viewPlaceholders(player, session.view, entries.size)
        val items = mutableListOf<GuiItem>()
        session.renderedTypes = entries.map { it.type }

        items += GuiMenuUtils.fillerItems(player, frame.fillers, size, placeholders)
        for (button in frame.buttons) {
            // The button for the current view is drawn glowing, which is why a view switch must
            // also redraw the view button slots.
            val selected = (button.id == "personal_view" && session.view == View.PERSONAL) ||
                (button.id == "global_view" && session.view == View.GLOBAL)
            val renderedButton = if (selected) button.copy(item = button.item.copy(glow = true)) else button
            items += GuiMenuUtils.buttonItems(player, renderedButton, size, placeholders)
        }
        items += buildDynamicItems(player, entries, session.view, now)
        return items
    }

    private fun buildDynamicItems(
        player: class_3222,
        entries: List<RuntimeEntry>,
        view: View,
        now: Long
    ): List<GuiItem> {
        val cfg = ActiveBoostersConfigManager.config
        // With nothing to show, a single placeholder item goes in the empty slot and no item is
        // made for the booster slots, so the callers that target them clear them.
        if (entries.isEmpty()) {
            // The total placeholder is 0 here. In the normal path it is the full entry count,
            // which can exceed the booster slots shown.
            return listOf(
                GuiItem(
                    GuiItemFactory.fromCfg(player, cfg.emptyItem, viewPlaceholders(player, view, 0)),
                    cfg.emptySlot,
                    id = "empty"
                )
            )
        }

        val slots = boosterSlots()
        // Entries past the configured booster slots are dropped. With 5 entries and 3 slots, only
        // the first 3 appear, while "total" still reads 5.
        return entries.mapIndexedNotNull { index, entry ->
            val slot = slots.getOrNull(index) ?: return@mapIndexedNotNull null
            buildBoosterItem(player, entry, view, slot, now)
        }
    }

    private fun buildBoosterItem(
        player: class_3222,
        entry: RuntimeEntry,
        view: View,
        slot: Int,
        now: Long
    ): GuiItem {
        val cfg = ActiveBoostersConfigManager.config
        // Lore is copied so appending queue lines never changes the configured list.
        val lore = cfg.boosterItem.lore.toMutableList()
        if (entry.runtime.queue.isNotEmpty()) {
            lore += ""
            lore += cfg.queueHeader
            // coerceAtLeast(0) turns a negative limit into zero shown lines, since take throws on
            // a negative count. Example: a queue of 5 with limit 3 shows 3 lines, and hidden
            // becomes 2 for the "more" line.
            val visibleQueue = entry.runtime.queue.take(cfg.maxQueueLines.coerceAtLeast(0))
            visibleQueue.forEachIndexed { queueIndex, booster ->
                val queueData = booster.data?.takeIf { it.isNotBlank() }?.let { " &8(&b$it&8)" }.orEmpty()
                lore += GuiPlaceholders.apply(
                    cfg.queueLine,
                    mapOf(
                        "position" to (queueIndex + 1).toString(),
                        "multiplier" to formatMultiplier(booster.multiplier),
                        "remaining" to DurationParser.formatMillis(booster.remaining(now)),
                        "queue_data" to queueData
                    )
                )
            }
            val hidden = entry.runtime.queue.size - visibleQueue.size
            if (hidden > 0) {
                lore += GuiPlaceholders.apply(cfg.queueMoreLine, mapOf("amount" to hidden.toString()))
            }
        }

        // A per-type icon replaces the default item when one is configured. Glow needs both an
        // enabled type and the ACTIVE state.
        val itemCfg = cfg.boosterItem.copy(
            item = cfg.icons[entry.type] ?: cfg.boosterItem.item,
            lore = lore,
            glow = BoosterConfigManager.isEnabled(entry.type) &&
                entry.runtime.state() == BoosterState.ACTIVE
        )

        return GuiItem(
            GuiItemFactory.fromCfg(player, itemCfg, boosterPlaceholders(entry.type, entry.runtime, view, now)),
            slot,
            id = "booster:${entry.type}"
        )
    }

    private fun dynamicSlots(): List<Int> {
        val cfg = ActiveBoostersConfigManager.config
        // The empty slot is always included, so moving between empty and non-empty clears
        // whichever item no longer applies.
        return (boosterSlots() + cfg.emptySlot).distinct()
    }

    private fun refreshSlots(): List<Int> {
        val cfg = ActiveBoostersConfigManager.config
        val size = GuiMenuUtils.normalizeSize(cfg.frame.size)
        val viewSlots = cfg.frame.buttons
            .filter { it.id == "personal_view" || it.id == "global_view" }
            .flatMap { GuiSlotParser.buttonSlots(it, size) }
        // View button slots are added so the glow moves to the newly selected view button.
        return (dynamicSlots() + viewSlots).distinct()
    }

    private fun entries(player: class_3222, view: View): List<RuntimeEntry> {
        return BoosterRegistry.all().mapNotNull { def ->
            val runtime = when (view) {
                View.PERSONAL -> PersonalBoosterManager.getRuntime(player.method_5667(), def.id)
                View.GLOBAL -> GlobalBoosterManager.getRuntime(def.id)
            }
            when {
                runtime == null -> null
                // A runtime with no active booster and an empty queue is not shown, so "total"
                // counts only boosters that are running or waiting.
                runtime.active == null && runtime.queue.isEmpty() -> null
                else -> RuntimeEntry(def.id, runtime)
            }
        }
    }

    private fun boosterSlots(): List<Int> {
        val cfg = ActiveBoostersConfigManager.config
        val size = GuiMenuUtils.normalizeSize(cfg.frame.size)
        return GuiSlotParser.parse(cfg.boosterSlots, size)
    }

    private fun boosterPlaceholders(
        type: String,
        runtime: BoosterRuntime,
        view: View,
        now: Long
    ): Map<String, String> {
        val active = runtime.active
        return mapOf(
            "booster" to MessageManager.boosterName(type),
            "booster_id" to type,
            "scope" to scopeDisplay(view),
            "state" to stateDisplay(type, runtime),
            "multiplier" to (active?.let { formatMultiplier(it.multiplier) + "x" } ?: "-"),
            "remaining" to (active?.let { DurationParser.formatMillis(it.remaining(now)) } ?: "-"),
            "duration" to (active?.let { DurationParser.formatMillis(it.durationMillis) } ?: "-"),
            "queue_size" to runtime.queueSize().toString(),
            "data" to (active?.data?.takeIf { it.isNotBlank() } ?: "-"),
            "activator" to (active?.activatorName?.takeIf { it.isNotBlank() } ?: "-")
        )
    }

    private fun viewPlaceholders(player: class_3222, view: View, total: Int): Map<String, String> {
        val display = scopeDisplay(view)
        return mapOf(
            "view" to display,
            "view_lower" to display.lowercase(Locale.ROOT),
            "player" to player.method_5477().string,
            "total" to total.toString()
        )
    }

    private fun stateDisplay(type: String, runtime: BoosterRuntime): String {
        // A disabled type always shows the disabled label, whatever its runtime state.
        if (!BoosterConfigManager.isEnabled(type)) return MessageManager.render("state.disabled")
        return MessageManager.stateName(runtime.state())
    }

    private fun scopeDisplay(view: View): String {
        return when (view) {
            View.PERSONAL -> MessageManager.render("scope.personal")
            View.GLOBAL -> MessageManager.render("scope.global")
        }
    }

    private fun formatMultiplier(value: Float): String {
        // Example: 2.0 becomes "2" and 1.5 becomes "1.50". Locale.US keeps a dot as the decimal
        // mark.
        return if (value % 1f == 0f) String.format(Locale.US, "%.0f", value)
        else String.format(Locale.US, "%.2f", value)
    }
}
