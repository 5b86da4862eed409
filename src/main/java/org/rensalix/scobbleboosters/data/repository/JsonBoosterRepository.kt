package org.rensalix.scobbleboosters.data.repository

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import org.rensalix.scobbleboosters.SCobbleBoosters
import org.rensalix.scobbleboosters.data.persistence.BoosterSaveData

/**
 * JSON file-based implementation of BoosterRepository.
 * Uses Gson for serialization; returns empty data if the file is missing or loading fails.
 */
class JsonBoosterRepository(
    private val file: Path
) : BoosterRepository {

    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .create()

    override fun load(): BoosterSaveData {
        if (!Files.exists(file)) {
            return BoosterSaveData()
        }

        return try {
            // Gson returns null for an empty file, hence the default fallback.
            Files.newBufferedReader(file).use { reader ->
                gson.fromJson(reader, BoosterSaveData::class.java) ?: BoosterSaveData()
            }
        } catch (e: Throwable) {
            // Any parse or read failure yields empty data, so a corrupt file is treated like no
            // file.
            SCobbleBoosters.LOGGER.error("Failed to load booster data", e)
            BoosterSaveData()
        }
    }

    override fun save(data: BoosterSaveData) {
        try {
            // Ensure parent directory exists
            Files.createDirectories(file.parent)

            // Write to temp file, then move it over the target
            val tempFile = file.resolveSibling("${file.fileName}.tmp")
            // A fixed ".tmp" name means concurrent saves to the same file would overwrite each
            // other's temp.
            Files.newBufferedWriter(tempFile).use { writer ->
                gson.toJson(data, writer)
            }

            // The temp file is complete before this move, so readers see either the old file or
            // the full new one.
            try {
                Files.move(
                    tempFile,
                    file,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
                )
            } catch (e: Throwable) {
                // Fallback to non-atomic move if the atomic move fails
                Files.move(tempFile, file, StandardCopyOption.REPLACE_EXISTING)
            }
        } catch (e: Throwable) {
            // Save failures are only logged; callers cannot tell whether data reached disk.
            SCobbleBoosters.LOGGER.error("Failed to save booster data", e)
        }
    }
}
