/*
 * Builds and drives a paged menu listing a player's stored boosters. A click on a booster
 * activates or queues it through BoosterBagManager, and the page buttons move through the list.
 * Every render goes through buildItems, which clamps the page and lays out fillers, page-aware
 * buttons, and either the current page of boosters or a single empty-state item. Clicks resolve
 * boosters from the same sorted, paged list used for drawing, so layout and lookup must stay in
 * step. The zero-based page lives in a per-player session that most helpers create lazily and that
 * the close callback removes.
 */
package org.rensalix.scobbleboosters.gui.storage

import java.util.Locale
import java.util.UUID

import net.minecraft.class_3222

import org.rensalix.scobbleboosters.data.model.StoredBooster
import org.rensalix.scobbleboosters.gui.active.ActiveBoostersGui
import org.rensalix.scobbleboosters.gui.core.GuiButtonCfg
import org.rensalix.scobbleboosters.gui.core.GuiInteraction
import org.rensalix.scobbleboosters.gui.core.GuiItem
import org.rensalix.scobbleboosters.gui.core.GuiItemFactory
import org.rensalix.scobbleboosters.gui.core.GuiMenuUtils
import org.rensalix.scobbleboosters.gui.core.GuiPlaceholders
import org.rensalix.scobbleboosters.gui.core.GuiSlotParser
import org.rensalix.scobbleboosters.gui.core.openGui
import org.rensalix.scobbleboosters.gui.core.updateOpenGuiSlots
import org.rensalix.scobbleboosters.manager.BoosterBagActivationResult
import org.rensalix.scobbleboosters.manager.BoosterBagManager
import org.rensalix.scobbleboosters.manager.BoosterStorageManager
import org.rensalix.scobbleboosters.message.MessageManager
import org.rensalix.scobbleboosters.utils.DurationParser

object BoosterBagGui {
    private const val MENU_ID = "booster_bag"

    /**
     * Holds only the zero-based page index; normalizePage keeps it within 0..maxPage.
     */
    private data class Session(var page: Int = 0)

    // Current page per open menu, dropped when the menu is closed.
    private val sessions = mutableMapOf<UUID, Session>()

    /**
     * Creates a session only if none exists, so a stored page is kept. The title placeholders are
     * evaluated before buildItems runs, so they read the page as stored, before any clamping.
     */
    fun open(player: class_3222) {
        sessions.getOrPut(player.method_5667()) { Session() }
        val frame = BoosterBagConfigManager.config.frame
        val size = GuiMenuUtils.normalizeSize(frame.size)
        GuiMenuUtils.playOpen(player, frame.sounds)
        openGui(
            player,
            GuiMenuUtils.title(GuiPlaceholders.apply(frame.title, pagePlaceholders(player))),
            buildItems(player),
            size,
            MENU_ID,
            object : GuiInteraction {
                override fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean) {
                    handleClick(player, slot)
                }

                // Dropping the session here means the next open starts again at page 0.
                override fun onGuiClose(player: class_3222) {
                    GuiMenuUtils.playClose(player, BoosterBagConfigManager.config.frame.sounds)
                    sessions.remove(player.method_5667())
                }
            }
        )
    }

    /**
     * Configured buttons take precedence, so a slot listed both as a button and as a booster slot
     * acts as the button.
     */
    private fun handleClick(player: class_3222, slot: Int) {
        val frame = BoosterBagConfigManager.config.frame
        val size = GuiMenuUtils.normalizeSize(frame.size)
        val button = GuiMenuUtils.buttonBySlot(frame.buttons, size, slot)
        if (button != null) {
            handleButton(player, button)
            return
        }

        // Maps the slot to its index among the booster slots and picks that entry of the current
        // page; empty or non-booster slots return null and the click is ignored.
        val stored = boosterAtSlot(player, slot) ?: return
        when (val result = BoosterBagManager.activate(player, stored.id)) {
            is BoosterBagActivationResult.Activated -> {
                GuiMenuUtils.playClick(player, frame.sounds)
                MessageManager.send(
                    player,
                    "bag.activated",
                    "booster" to displayName(result.booster.type),
                    "multiplier" to formatMultiplier(result.booster.multiplier)
                )
                // Redraws because the stored list has changed, which can shift items and page
                // bounds.
                refresh(player)
            }
            is BoosterBagActivationResult.Queued -> {
                GuiMenuUtils.playClick(player, frame.sounds)
                MessageManager.send(
                    player,
                    "bag.queued",
                    "booster" to displayName(result.booster.type),
                    "multiplier" to formatMultiplier(result.booster.multiplier),
                    "position" to result.position
                )
                refresh(player)
            }
            // Storage is untouched in this case, so the menu is left as drawn.
            BoosterBagActivationResult.Unsupported -> {
                GuiMenuUtils.playDeny(player, frame.sounds)
                MessageManager.send(player, "bag.unsupported")
            }
            // No message is sent, but the menu is redrawn so it matches current storage.
            BoosterBagActivationResult.NotFound -> {
                GuiMenuUtils.playDeny(player, frame.sounds)
                refresh(player)
            }
            BoosterBagActivationResult.Disabled -> {
                GuiMenuUtils.playDeny(player, frame.sounds)
                MessageManager.send(player, "bag.disabled")
            }
        }
    }

    /**
     * Ids other than the four handled here do nothing and play no sound.
     */
    private fun handleButton(player: class_3222, button: GuiButtonCfg) {
        val session = sessions.getOrPut(player.method_5667()) { Session() }
        val frame = BoosterBagConfigManager.config.frame
        when (button.id) {
            "close" -> {
                GuiMenuUtils.playClick(player, frame.sounds, button.clickSound)
                player.method_7346()
            }
            "active_boosters" -> {
                GuiMenuUtils.playClick(player, frame.sounds, button.clickSound)
                ActiveBoostersGui.open(player)
            }
            "previous_page" -> {
                // Page 0 is the lower bound, so going back from it is denied instead of wrapping.
                if (session.page <= 0) {
                    GuiMenuUtils.playDeny(player, frame.sounds, button.denySound)
                } else {
                    session.page--
                    GuiMenuUtils.playClick(player, frame.sounds, button.clickSound)
                    refresh(player)
                }
            }
            "next_page" -> {
                // With 9 boosters and 4 slots maxPage is 2, so "next" from page 2 is denied.
                if (session.page >= maxPage(player)) {
                    GuiMenuUtils.playDeny(player, frame.sounds, button.denySound)
                } else {
                    session.page++
                    GuiMenuUtils.playClick(player, frame.sounds, button.clickSound)
                    refresh(player)
                }
            }
        }
    }

    /**
     * Clamps first because storage may have shrunk since the last draw. Only the slots from
     * refreshSlots are updated, so fillers and static buttons stay as drawn.
     */
    private fun refresh(player: class_3222) {
        normalizePage(player)
        val size = GuiMenuUtils.normalizeSize(BoosterBagConfigManager.config.frame.size)
        updateOpenGuiSlots(player, buildItems(player), refreshSlots(), size, MENU_ID)
    }

    /**
     * The page buttons are included because their visibility depends on the page. The empty slot
     * is included so the empty item is cleared once boosters exist. distinct removes overlapping
     * slot numbers.
     */
    private fun refreshSlots(): List<Int> {
        val cfg = BoosterBagConfigManager.config
        val size = GuiMenuUtils.normalizeSize(cfg.frame.size)
        val buttonSlots = cfg.frame.buttons
            .filter { it.id == "previous_page" || it.id == "next_page" }
            .flatMap { GuiSlotParser.buttonSlots(it, size) }
        return (boosterSlots() + buttonSlots + listOf(cfg.emptySlot)).distinct()
    }

    private fun buildItems(player: class_3222): List<GuiItem> {
        normalizePage(player)
        val cfg = BoosterBagConfigManager.config
        val frame = cfg.frame
        val size = GuiMenuUtils.normalizeSize(frame.size)
        val placeholders = pagePlaceholders(player)
        val items = mutableListOf<GuiItem>()
        items.addAll(GuiMenuUtils.fillerItems(player, frame.fillers, size, placeholders))

        // The previous and next buttons are hidden at the first and last page; all other buttons
        // are always shown.
        frame.buttons.forEach { button ->
            val visible = when (button.id) {
                "previous_page" -> currentPage(player) > 0
                "next_page" -> currentPage(player) < maxPage(player)
                else -> true
            }
            if (visible) {
                items.addAll(GuiMenuUtils.buttonItems(player, button, size, placeholders))
            }
        }

        val boosters = pageBoosters(player)
        val slots = boosterSlots()
        // The empty item appears only when the player's whole storage is empty, not just this
        // page, and the early return skips the booster loop.
        if (boosters.isEmpty() && BoosterStorageManager.get(player.method_5667()).isEmpty()) {
            items.add(
                GuiItem(
                    GuiItemFactory.fromCfg(player, cfg.emptyItem, placeholders),
                    cfg.emptySlot,
                    "empty"
                )
            )
            return items
        }

        boosters.forEachIndexed { index, booster ->
            val slot = slots.getOrNull(index) ?: return@forEachIndexed
            // Uses the per-type icon when one is configured, otherwise the default booster item.
            val itemCfg = cfg.boosterItem.copy(
                item = cfg.icons[booster.type] ?: cfg.boosterItem.item,
                amount = booster.amount.coerceIn(1, 64)
            )
            items.add(
                GuiItem(
                    GuiItemFactory.fromCfg(player, itemCfg, boosterPlaceholders(booster)),
                    slot,
                    "booster:${booster.id}"
                )
            )
        }
        return items
    }

    /**
     * Returns null when the slot is not a booster slot or the page has fewer boosters than slots.
     */
    private fun boosterAtSlot(player: class_3222, slot: Int): StoredBooster? {
        val slotIndex = boosterSlots().indexOf(slot)
        if (slotIndex < 0) return null
        return pageBoosters(player).getOrNull(slotIndex)
    }

    /**
     * Pages are fixed windows of slot count; with 10 boosters and 4 slots, page 2 drops 8 and
     * takes the last 2.
     */
    private fun pageBoosters(player: class_3222): List<StoredBooster> {
        val page = currentPage(player)
        val slots = boosterSlots()
        return sortedBoosters(player)
            .drop(page * slots.size)
            .take(slots.size)
    }

    /**
     * Orders by type ascending, then higher multiplier first, then longer duration first. Drawing
     * and click lookup both rely on this same ordering.
     */
    private fun sortedBoosters(player: class_3222): List<StoredBooster> {
        return BoosterStorageManager.get(player.method_5667())
            .sortedWith(compareBy<StoredBooster> { it.type }
                .thenByDescending { it.multiplier }
                .thenByDescending { it.durationMillis })
    }

    private fun boosterSlots(): List<Int> {
        val cfg = BoosterBagConfigManager.config
        val size = GuiMenuUtils.normalizeSize(cfg.frame.size)
        return GuiSlotParser.parse(cfg.boosterSlots, size)
    }

    /**
     * A page beyond the new maximum, e.g. 3 after storage drops to 5 boosters with 4 slots, is
     * pulled back to 1.
     */
    private fun normalizePage(player: class_3222) {
        val session = sessions.getOrPut(player.method_5667()) { Session() }
        session.page = session.page.coerceIn(0, maxPage(player))
    }

    private fun currentPage(player: class_3222): Int {
        return sessions.getOrPut(player.method_5667()) { Session() }.page
    }

    /**
     * The last zero-based page is (count - 1) / pageSize, e.g. 8 boosters with 4 slots gives 1. An
     * empty storage or zero configured slots yields 0, so there is always one page.
     */
    private fun maxPage(player: class_3222): Int {
        val pageSize = boosterSlots().size
        if (pageSize <= 0) return 0

        val count = BoosterStorageManager.get(player.method_5667()).size
        return if (count <= 0) 0 else (count - 1) / pageSize
    }

    /**
     * The page values are one-based for display; total comes from BoosterStorageManager.count
     * rather than from the listed boosters.
     */
    private fun pagePlaceholders(player: class_3222): Map<String, String> {
        val maxPage = maxPage(player)
        return mapOf(
            "page" to (currentPage(player) + 1).toString(),
            "pages" to (maxPage + 1).toString(),
            "total" to BoosterStorageManager.count(player.method_5667()).toString()
        )
    }

    /**
     * The data placeholder shows "-" when the booster has no data.
     */
    private fun boosterPlaceholders(booster: StoredBooster): Map<String, String> {
        return mapOf(
            "booster" to displayName(booster.type),
            "booster_id" to booster.type,
            "multiplier" to formatMultiplier(booster.multiplier),
            "duration" to DurationParser.formatMillis(booster.durationMillis),
            "amount" to booster.amount.toString(),
            "data" to (booster.data ?: "-")
        )
    }

    private fun displayName(type: String): String = MessageManager.boosterName(type)

    /**
     * Whole values print without decimals, e.g. 2.0 becomes "2", while 1.5 becomes "1.50".
     * Locale.US keeps the dot separator on any server locale.
     */
    private fun formatMultiplier(value: Float): String {
        return if (value % 1f == 0f) {
            String.format(Locale.US, "%.0f", value)
        } else {
            String.format(Locale.US, "%.2f", value)
        }
    }
}
