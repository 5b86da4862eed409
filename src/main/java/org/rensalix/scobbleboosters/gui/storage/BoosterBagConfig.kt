/*
 * Default layout and content for the booster bag menu, kept in one data class whose every property
 * is a var with a default, so it can be built with no arguments and changed field by field. The
 * frame is a 54-slot menu with a grey glass border, previous and next page buttons, a close button
 * and an active-boosters button. boosterSlots says where booster entries go, boosterItem is the
 * template for each entry, and icons maps a booster key to an item id, with catch and type sharing
 * the same item. emptySlot and emptyItem cover an empty bag.
 */
package org.rensalix.scobbleboosters.gui.storage

import org.rensalix.scobbleboosters.gui.core.GuiButtonCfg
import org.rensalix.scobbleboosters.gui.core.GuiFillerCfg
import org.rensalix.scobbleboosters.gui.core.GuiItemCfg
import org.rensalix.scobbleboosters.gui.core.GuiMenuFrameCfg
import org.rensalix.scobbleboosters.gui.core.GuiSoundsCfg

/**
 * Slots are numbered row by row, nine to a row, so slot = row * 9 + column over six rows (0 to
 * 53). The filler ranges cover row 0 (0-8), the first and last column of rows 1 to 4 (9 and 17
 * through 36 and 44), and row 5 (45-53), which together form the border; the buttons at 45, 49, 51
 * and 53 lie on that bottom row. The booster ranges 10-16 through 37-43 are columns 1 to 7 of rows
 * 1 to 4, giving 28 slots, and emptySlot 22 is row 2, column 4, the centre of that area.
 */
data class BoosterBagConfig(
    var frame: GuiMenuFrameCfg = GuiMenuFrameCfg(
        title = "&6Booster Bag &7(&f%page%&7|&f%pages%&7)",
        size = 54,
        sounds = GuiSoundsCfg(),
        fillers = listOf(
            GuiFillerCfg(
                id = "background",
                item = GuiItemCfg("minecraft:gray_stained_glass_pane", name = " "),
                slots = listOf("0-8,9,17,18,26,27,35,36,44,45-53")
            )
        ),
        buttons = listOf(
            GuiButtonCfg(
                id = "active_boosters", slot = 51,
                item = GuiItemCfg(
                    "head|eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2VkZDIwYmU5MzUyMDk0OWU2Y2U3ODlkYzRmNDNlZmFlYjI4YzcxN2VlNmJmY2JiZTAyNzgwMTQyZjcxNiJ9fX0=",
                    name = "&bActive Boosters",
                    lore = listOf("&8• &7ᴠɪᴇᴡ ʏᴏᴜʀ ᴀᴄᴛɪᴠᴇ ᴀɴᴅ ꞯᴜᴇᴜᴇᴅ ʙᴏᴏsᴛᴇʀs.")
                )
            ),
            GuiButtonCfg(
                id = "previous_page", slot = 45,
                item = GuiItemCfg(
                    "head|eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjZkYWI3MjcxZjRmZjA0ZDU0NDAyMTkwNjdhMTA5YjVjMGMxZDFlMDFlYzYwMmMwMDIwNDc2ZjdlYjYxMjE4MCJ9fX0=",
                    name = "&7ᴘʀᴇᴠɪᴏᴜs ᴘᴀɢᴇ",
                    lore = listOf("&7Page &f%page%&7|&f%pages%")
                )
            ),
            GuiButtonCfg(id = "close", slot = 49, item = GuiItemCfg("minecraft:barrier", name = "&cᴄʟᴏsᴇ")),
            GuiButtonCfg(
                id = "next_page", slot = 53,
                item = GuiItemCfg(
                    "head|eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOGFhMTg3ZmVkZTg4ZGUwMDJjYmQ5MzA1NzVlYjdiYTQ4ZDNiMWEwNmQ5NjFiZGM1MzU4MDA3NTBhZjc2NDkyNiJ9fX0=",
                    name = "&7ɴᴇxᴛ ᴘᴀɢᴇ",
                    lore = listOf("&7Page &f%page%&7|&f%pages%")
                )
            )
        )
    ),

    var boosterSlots: List<String> = listOf("10-16", "19-25", "28-34", "37-43"),

    var boosterItem: GuiItemCfg = GuiItemCfg(
        "minecraft:nether_star",
        name = "&d%booster% Booster",
        lore = listOf(
            "&8• &7ᴍᴜʟᴛɪᴘʟɪᴇʀ: &f%multiplier%x",
            "&8• &7ᴅᴜʀᴀᴛɪᴏɴ: &f%duration%",
            "&8• &7ᴀᴍᴏᴜɴᴛ: &f%amount%",
            "&8• &7ᴛʏᴘᴇ: &f%data%",
            "",
            "&eClick to activate one."
        ),
        glow = true
    ),

    var icons: Map<String, String> = mapOf(
        "shiny" to "cobblemon:shiny_stone",
        "alpha" to "cobblemon:heat_rock",
        "catch" to "cobblemon:poke_ball",
        "experience" to "cobblemon:rare_candy",
        "bucket" to "minecraft:bucket",
        "bait" to "cobblemon:poke_bait",
        "fishing" to "cobblemon:poke_rod",
        "snack" to "cobblemon:poke_snack",
        "iv" to "cobblemon:hp_up",
        "type" to "cobblemon:poke_ball",
        "hiddenability" to "cobblemon:blank_tm"
    ),

    var emptySlot: Int = 22,
    var emptyItem: GuiItemCfg = GuiItemCfg(
        "minecraft:gray_dye",
        name = "&8• &cʏᴏᴜʀ ʙᴏᴏsᴛᴇʀ ʙᴀɢ ɪs ᴇᴍᴘᴛʏ",
        lore = emptyList()
    )
)
