/*
 * Shared menu helpers. They round a size up to whole rows of 9, check an optional permission, and
 * play configured sounds only when the sound config is enabled. They also turn fillers and buttons
 * into one GuiItem per slot that GuiSlotParser yields, building each stack with
 * GuiItemFactory.fromCfg and the same placeholder map. buttonBySlot runs the same slot expansion
 * to find which button covers a given slot.
 */
package org.rensalix.scobbleboosters.gui.core

import net.minecraft.class_3222
import net.minecraft.class_5250
import org.rensalix.scobbleboosters.utils.CustomColorParser
import org.rensalix.scobbleboosters.utils.PermissionsSystem
import org.rensalix.scobbleboosters.utils.SoundHelper

object GuiMenuUtils {
    /**
     * One PermissionsSystem is created with the object and reused for every check.
     */
    private val permissions: PermissionsSystem = PermissionsSystem()

    /**
     * Rounds up to the next multiple of 9, capped at 54: 0 or a negative size gives 9, 20 gives
     * 27, and anything over 45, even 100, gives 54.
     */
    fun normalizeSize(size: Int): Int = when {
        size <= 9 -> 9
        size <= 18 -> 18
        size <= 27 -> 27
        size <= 36 -> 36
        size <= 45 -> 45
        else -> 54
    }

    fun title(raw: String): class_5250 = CustomColorParser.processAllFormats(raw)

    fun hasPermission(player: class_3222, permission: String?): Boolean {
        // A null or blank permission means no restriction, and the PermissionsSystem is not asked.
        if (permission.isNullOrBlank()) return true
        return permissions.hasPermission(player.method_5671(), permission)
    }

    fun playOpen(player: class_3222, sounds: GuiSoundsCfg) {
        if (sounds.enabled) SoundHelper.play(player, sounds.open)
    }

    fun playClose(player: class_3222, sounds: GuiSoundsCfg) {
        if (sounds.enabled) SoundHelper.play(player, sounds.close)
    }

    /**
     * A non-null override replaces the configured click sound, but it is still silent when sounds
     * are disabled.
     */
    fun playClick(player: class_3222, sounds: GuiSoundsCfg, override: String? = null) {
        if (sounds.enabled) SoundHelper.play(player, override ?: sounds.click)
    }

    fun playDeny(player: class_3222, sounds: GuiSoundsCfg, override: String? = null) {
        if (sounds.enabled) SoundHelper.play(player, override ?: sounds.deny)
    }

    fun fillerItems(
        player: class_3222,
        fillers: List<GuiFillerCfg>,
        size: Int,
        placeholders: Map<String, String> = emptyMap()
    ): List<GuiItem> {
        val out = mutableListOf<GuiItem>()
        // Each filler builds a new stack for every slot, so a filler covering 9 slots calls
        // fromCfg 9 times; the output follows the order of the fillers list.
        fillers.forEach { filler ->
            GuiSlotParser.parse(filler.slots, size).forEach { slot ->
                out += GuiItem(
                    GuiItemFactory.fromCfg(player, filler.item, placeholders),
                    slot,
                    filler.id
                )
            }
        }
        return out
    }

    fun buttonItems(
        player: class_3222,
        button: GuiButtonCfg,
        size: Int,
        placeholders: Map<String, String> = emptyMap(),
        enabled: Boolean = true
    ): List<GuiItem> {
        // A disabled button with no disabledItem falls back to showing its normal item.
        val source = if (enabled) button.item else (button.disabledItem ?: button.item)
        return GuiSlotParser.buttonSlots(button, size).map { slot ->
            GuiItem(
                GuiItemFactory.fromCfg(player, source, placeholders),
                slot,
                button.id
            )
        }
    }

    fun buttonBySlot(buttons: List<GuiButtonCfg>, size: Int, slot: Int): GuiButtonCfg? {
        // Slots are recomputed for each button on every call; when two buttons share a slot the
        // first in the list wins, and null means no button covers it.
        return buttons.firstOrNull { GuiSlotParser.buttonSlots(it, size).contains(slot) }
    }
}
