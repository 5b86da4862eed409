/*
 * Saves and restores each player's booster runtimes in one NBT file, grouped by player UUID and
 * then by booster type id. The per-type layout matches BoosterStorage: id, initial duration,
 * optional active instance and ordered queue. Loading takes each player's runtime map from
 * PlayerBoosterService.runtimesFor, fills its entries in place and then stores that map in the
 * target. Expired instances are dropped on load, and failures are logged, not thrown.
 */
package org.rensalix.scobbleboosters.boosters

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_2505
import net.minecraft.class_2507

import org.rensalix.scobbleboosters.SCobbleBoosters

object PlayerBoosterStorage {
    /**
     * The path is relative to the working directory and separate from the global booster file.
     */
    private val saveFile = File("config/sCobbleBoosters/data/player_boosters.nbt")

    /**
     * Writes a "players" list in which each entry holds a UUID string and a "types" list, each
     * type laid out like the global save.
     */
    fun save(players: Map<UUID, Map<String, BoosterRuntime>>) {
        try {
            val root = class_2487()
            val playersList = class_2499()
            players.forEach { (uuid, runtimes) ->
                val playerTag = class_2487()
                // The UUID is stored as text, and load parses it back with UUID.fromString.
                playerTag.method_10582("uuid", uuid.toString())

                val typesList = class_2499()
                runtimes.forEach { (typeId, rt) ->
                    val typeTag = class_2487()
                    typeTag.method_10582("id", typeId)
                    typeTag.method_10569("initialDuration", rt.initialDuration)

                    rt.active?.let {
                        val activeTag = class_2487()
                        it.writeToNbt(activeTag)
                        typeTag.method_10566("active", activeTag)
                    }

                    val q = class_2499()
                    rt.queue.forEach {
                        val entryTag = class_2487()
                        it.writeToNbt(entryTag)
                        q.add(entryTag)
                    }
                    typeTag.method_10566("queue", q)
                    typesList.add(typeTag)
                }
                playerTag.method_10566("types", typesList)
                playersList.add(playerTag)
            }
            root.method_10566("players", playersList)

            saveFile.parentFile?.mkdirs()
            FileOutputStream(saveFile).use { fos ->
                class_2507.method_10634(root, fos)
            }
        } catch (e: Exception) {
            SCobbleBoosters.LOGGER.error("Failed to save personal boosters", e)
        }
    }

    /**
     * Unlike BoosterStorage.load, the runtimes come from PlayerBoosterService.runtimesFor, not
     * from the existing entries of the target map.
     */
    fun load(into: MutableMap<UUID, MutableMap<String, BoosterRuntime>>) {
        if (!saveFile.exists()) return
        try {
            FileInputStream(saveFile).use { fis ->
                val root = class_2507.method_10629(fis, class_2505.method_53898()) ?: return

                val playersList = root.method_10554("players", 10)
                for (pi in 0 until playersList.size) {
                    val playerTag = playersList.method_10602(pi)
                    // A missing or malformed UUID string makes runCatching return null, so that
                    // player entry is skipped instead of aborting the whole load.
                    val uuid = playerTag.method_10558("uuid").let { runCatching { UUID.fromString(it) }.getOrNull() } ?: continue

                    val map = PlayerBoosterService.runtimesFor(uuid)
                    val typesList = playerTag.method_10554("types", 10)
                    for (ti in 0 until typesList.size) {
                        val typeTag = typesList.method_10602(ti)
                        // The saved id is lowercased before the lookup, so a saved "Speed" matches
                        // a "speed" key. A key holding capitals can never match.
                        val typeId = typeTag.method_10558("id").lowercase()
                        val rt = map[typeId] ?: continue

                        rt.initialDuration = typeTag.method_10550("initialDuration")
                        rt.active = null
                        // Resetting before filling keeps state from an earlier load out of entries
                        // that are now empty.
                        rt.queue.clear()

                        if (typeTag.method_10545("active")) {
                            val instance = BoosterInstance.fromNbt(typeTag.method_10562("active"))
                            if (!instance.isExpired()) rt.active = instance
                        }

                        val q = typeTag.method_10554("queue", 10)
                        for (qi in 0 until q.size) {
                            val bi = BoosterInstance.fromNbt(q.method_10602(qi))
                            // Expired queued instances are dropped while the rest keep their saved
                            // order.
                            if (!bi.isExpired()) rt.queue.add(bi)
                        }
                    }
                    into[uuid] = map
                }
            }
        } catch (e: Exception) {
            // Players handled before the failing entry keep their loaded state, and the ones after
            // it are not loaded.
            SCobbleBoosters.LOGGER.error("Failed to load personal boosters", e)
        }
    }
}
