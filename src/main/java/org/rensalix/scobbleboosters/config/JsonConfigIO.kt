package org.rensalix.scobbleboosters.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import org.rensalix.scobbleboosters.SCobbleBoosters
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

object JsonConfigIO {
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Merges the file over the defaults so new keys appear, rewrites it, and returns defaults if
     * any step throws. An unreadable or malformed file is logged and left as it is.
     */
    fun <T : Any> load(file: Path, defaults: T, clazz: Class<T>): T {
        return runCatching {
            Files.createDirectories(file.parent)
            val defaultJson = gson.toJsonTree(defaults).asJsonObject
            val onDisk = if (Files.exists(file)) {
                // A read or parse error goes to the handler below, so the file is not rewritten;
                // an empty file reads as null and gets the defaults.
                Files.newBufferedReader(file).use { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
            } else {
                JsonObject()
            }
            val merged = merge(defaultJson, onDisk)
            // The file is rewritten on every load that reads it, which adds missing keys and
            // reformats it.
            write(file, merged)
            gson.fromJson(merged, clazz)
        }.onFailure { SCobbleBoosters.LOGGER.error("Failed to load config {}", file.fileName, it) }
            .getOrDefault(defaults)
    }

    fun write(file: Path, json: JsonObject) {
        Files.createDirectories(file.parent)
        // Writing to a sibling first means a failed write never truncates the real config.
        val tmp = file.resolveSibling("${file.fileName}.tmp")
        Files.newBufferedWriter(tmp).use { gson.toJson(json, it) }
        // Fall back to a plain replace where atomic moves are not supported
        runCatching { Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE) }
            .onFailure { Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING) }
    }

    // Overlays existing values onto the defaults, recursing into nested objects
    private fun merge(defaults: JsonObject, existing: JsonObject): JsonObject {
        val result = defaults.deepCopy()
        existing.entrySet().forEach { (key, value) ->
            if (value.isJsonObject && result.has(key) && result[key].isJsonObject) {
                // Both sides are objects, so keys absent on disk keep their defaults at this depth
                // too.
                result.add(key, merge(result.getAsJsonObject(key), value.asJsonObject))
            } else {
                // Disk values win even when their type differs from the default, and unknown keys
                // are kept.
                result.add(key, value.deepCopy())
            }
        }
        return result
    }
}
