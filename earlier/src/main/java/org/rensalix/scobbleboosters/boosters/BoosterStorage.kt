/*
 * Saves every booster type's runtime state to one NBT file and restores it at load time. Each type
 * is stored under its id with its initial duration, an optional active instance and its queue in
 * order. Loading writes into runtimes that already exist in the given map and never creates new
 * ones. Expired instances are dropped on load, and save or load failures are logged rather than
 * thrown.
 */
package org.rensalix.scobbleboosters.boosters

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_2505
import net.minecraft.class_2507

import org.rensalix.scobbleboosters.SCobbleBoosters

object BoosterStorage {
    /**
     * The path is relative to the process working directory.
     */
    private val saveFile = File("config/sCobbleBoosters/data/boosters.nbt")

    /**
     * Replaces the whole file with the current state of all given runtimes, so a type missing from
     * the map is not kept from an earlier save.
     */
    fun save(runtimes: Map<String, BoosterRuntime>) {
        try {
            val root = class_2487()
            val typesList = class_2499()
            runtimes.forEach { (typeId, rt) ->
                val typeTag = class_2487()
                typeTag.method_10582("id", typeId)
                typeTag.method_10569("initialDuration", rt.initialDuration)

                // The "active" key is written only when an instance is running; load checks that
                // the key exists before reading it.
                rt.active?.let {
                    val activeTag = class_2487()
                    it.writeToNbt(activeTag)
                    typeTag.method_10566("active", activeTag)
                }

                val q = class_2499()
                // The queue is written in list order, so load rebuilds it in the same order.
                rt.queue.forEach {
                    val entryTag = class_2487()
                    it.writeToNbt(entryTag)
                    q.add(entryTag)
                }
                typeTag.method_10566("queue", q)
                typesList.add(typeTag)
            }
            root.method_10566("types", typesList)

            // The directories must exist before the output stream can create the file.
            saveFile.parentFile?.mkdirs()
            FileOutputStream(saveFile).use { fos ->
                class_2507.method_10634(root, fos)
            }
        } catch (e: Exception) {
            SCobbleBoosters.LOGGER.error("Failed to save boosters", e)
        }
    }

    /**
     * Types in the file with no runtime in the map are skipped, so their saved state is lost on
     * the next save.
     */
    fun load(into: MutableMap<String, BoosterRuntime>) {
        if (!saveFile.exists()) return
        try {
            FileInputStream(saveFile).use { fis ->
                val root = class_2507.method_10629(fis, class_2505.method_53898()) ?: return

                val typesList = root.method_10554("types", 10)
                for (i in 0 until typesList.size) {
                    val typeTag = typesList.method_10602(i)
                    val typeId = typeTag.method_10558("id")
                    val rt = into[typeId] ?: continue

                    rt.initialDuration = typeTag.method_10550("initialDuration")
                    // Clearing first means nothing stale stays behind when the saved entry has no
                    // active instance or has an empty queue.
                    rt.active = null
                    rt.queue.clear()

                    if (typeTag.method_10545("active")) {
                        val instance = BoosterInstance.fromNbt(typeTag.method_10562("active"))
                        // An expired active instance is dropped, and no queued entry takes its
                        // place here. For example, an expired active entry with a queue of two,
                        // one of them expired, loads as no active entry and a queue of one.
                        if (!instance.isExpired()) rt.active = instance
                    }

                    val q = typeTag.method_10554("queue", 10)
                    for (qi in 0 until q.size) {
                        val bi = BoosterInstance.fromNbt(q.method_10602(qi))
                        if (!bi.isExpired()) rt.queue.add(bi)
                    }
                }
            }
        } catch (e: Exception) {
            SCobbleBoosters.LOGGER.error("Failed to load boosters", e)
        }
    }
}
