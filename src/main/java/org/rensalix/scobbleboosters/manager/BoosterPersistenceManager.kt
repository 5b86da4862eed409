/*
 * Loads saved booster state into the global, personal and storage managers when the server starts.
 * It then writes snapshots of that state back through a JSON repository. tick triggers periodic
 * autosaves, and saveAsync drops requests while an async save is pending. saveBlocking uses the
 * same single writer thread, so it runs after any save already queued. Saves do nothing until load
 * has set the repository, and they stop again after reset.
 */
package org.rensalix.scobbleboosters.manager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import net.minecraft.class_5218
import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.SCobbleBoosters
import org.rensalix.scobbleboosters.config.MainConfigManager
import org.rensalix.scobbleboosters.data.persistence.BoosterSaveData
import org.rensalix.scobbleboosters.data.repository.BoosterRepository
import org.rensalix.scobbleboosters.data.repository.JsonBoosterRepository

/**
 * Owns file-backed persistence. Autosaves take a snapshot of the current state
 * and hand it to a single background writer.
 */
object BoosterPersistenceManager {
    /**
     * Volatile so every thread that loads, ticks, saves or resets sees the current repository.
     */
    @Volatile private var repository: BoosterRepository? = null
    /**
     * One daemon thread runs every write in submission order, so saves never write the file at the
     * same time, and the thread does not keep the JVM alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "sCobbleBoosters-Storage").apply { isDaemon = true }
    }
    /**
     * This flag is set from the moment an async save is queued until its write ends; saveAsync
     * calls during that window are dropped, not delayed.
     */
    private val asyncSaveQueued = AtomicBoolean(false)
    private var lastAutosaveMillis = 0L

    fun load(server: MinecraftServer) {
        val file = server.method_27050(class_5218.field_24188)
            .resolve("scobbleboosters")
            .resolve("data.json")
        val repo = JsonBoosterRepository(file)
        repository = repo

        val data = repo.load()
        val now = System.currentTimeMillis()
        // Global and personal state are restored with the same timestamp, then storage. Syncing
        // personal boosters with global comes last because it relies on both being restored.
        GlobalBoosterManager.restore(data.global, now)
        PersonalBoosterManager.restore(data.personal, now)
        BoosterStorageManager.restore(data.storage)
        BoosterCoordinator.syncAllPersonalWithGlobal(now)
        // Resetting the clock here means the first autosave comes a full interval after loading.
        lastAutosaveMillis = now

        SCobbleBoosters.LOGGER.info(
            "Loaded booster data: {} global types, {} storage players",
            data.global.size,
            data.storage.size
        )
    }

    /** Starts an async save once the autosave interval (at least 30 seconds) has passed. */
    fun tick() {
        val now = System.currentTimeMillis()
        // For example, autosaveSeconds of 10 is raised to 30, giving 30000 ms, so a tick 29999 ms
        // after the last autosave does nothing.
        val interval = MainConfigManager.config.autosaveSeconds.coerceAtLeast(30) * 1_000L
        if (now - lastAutosaveMillis < interval) return
        lastAutosaveMillis = now
        saveAsync()
    }

    fun saveAsync() {
        val repo = repository ?: return
        // Only the caller that flips the flag queues a save. Its snapshot is built on the calling
        // thread, so it reflects state when the save was queued, not when it is written.
        if (!asyncSaveQueued.compareAndSet(false, true)) return
        val snapshot = createSnapshot()

        executor.execute {
            try {
                repo.save(snapshot)
            } finally {
                asyncSaveQueued.set(false)
            }
        }
    }

    /** Saves on the writer thread and waits up to 10 seconds for it to finish. */
    fun saveBlocking() {
        val repo = repository ?: return
        val snapshot = createSnapshot()
        // A timeout, interruption or save error is logged here; after a timeout the write may
        // still finish on the writer thread.
        runCatching {
            executor.submit { repo.save(snapshot) }.get(10, TimeUnit.SECONDS)
        }.onFailure { exception ->
            SCobbleBoosters.LOGGER.error("Failed to save booster data during shutdown", exception)
        }
    }

    fun reset() {
        // A write already queued keeps its captured repository and still runs; only new saves
        // stop.
        repository = null
        lastAutosaveMillis = 0L
        asyncSaveQueued.set(false)
    }

    private fun createSnapshot(): BoosterSaveData {
        // All three manager snapshots share this single timestamp.
        val now = System.currentTimeMillis()
        return BoosterSaveData(
            global = GlobalBoosterManager.snapshot(now),
            personal = PersonalBoosterManager.snapshot(now),
            storage = BoosterStorageManager.snapshot()
        )
    }
}
