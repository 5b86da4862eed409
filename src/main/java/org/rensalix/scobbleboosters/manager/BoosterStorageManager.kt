/*
 * Holds each player's stored, not yet used boosters in memory, keyed by UUID. give merges a
 * booster into the first entry it can stack with. The removal methods decrement or delete entries
 * and drop a player's key once the list is empty, so no empty lists remain. get and snapshot hand
 * out copies. snapshot and restore use string UUID keys, and restore re-adds validated entries
 * through give.
 */
package org.rensalix.scobbleboosters.manager

import java.util.UUID
import org.rensalix.scobbleboosters.booster.BoosterValidator
import org.rensalix.scobbleboosters.data.model.StoredBooster

object BoosterStorageManager {
    private val storage = mutableMapOf<UUID, MutableList<StoredBooster>>()

    fun give(
        playerUuid: UUID,
        booster: StoredBooster
    ): StoredBooster {
        // An amount of zero or less throws IllegalArgumentException and stores nothing.
        require(booster.amount > 0) { "Booster amount must be greater than 0" }

        val boosters = storage.getOrPut(playerUuid) { mutableListOf() }
        // Merging changes the existing entry in place and returns it: an entry of 2 given 3
        // becomes 5.
        val existing = boosters.firstOrNull { it.canStackWith(booster) }

        if (existing != null) {
            existing.amount += booster.amount
            return existing
        }

        boosters += booster
        return booster
    }

    fun takeOne(playerUuid: UUID, boosterId: String): StoredBooster? {
        val boosters = storage[playerUuid] ?: return null
        val booster = boosters.firstOrNull { it.id == boosterId } ?: return null
        // A copy with amount 1 is taken before the decrement. An entry of 3 returns that copy and
        // is left at 2.
        val result = booster.copy(amount = 1)

        if (booster.amount > 1) {
            booster.amount -= 1
        } else {
            boosters.remove(booster)
        }

        // Removing the emptied list keeps count returning 0 and get returning an empty list for
        // this player.
        if (boosters.isEmpty()) {
            storage.remove(playerUuid)
        }

        return result
    }

    /**
     * Works like takeOne, but takes from the first entry whose type matches typeId
     * case-insensitively.
     */
    fun removeOne(playerUuid: UUID, typeId: String): StoredBooster? {
        val boosters = storage[playerUuid] ?: return null
        val booster = boosters.firstOrNull {
            it.type.equals(typeId, ignoreCase = true)
        } ?: return null

        val result = booster.copy(amount = 1)

        if (booster.amount > 1) {
            booster.amount -= 1
        } else {
            boosters.remove(booster)
        }

        if (boosters.isEmpty()) {
            storage.remove(playerUuid)
        }

        return result
    }

    /**
     * Returns units removed, not entries: matching entries of 2 and 4 give 6.
     */
    fun removeAll(playerUuid: UUID, typeId: String): Int {
        val boosters = storage[playerUuid] ?: return 0
        var removed = 0

        val iterator = boosters.iterator()
        while (iterator.hasNext()) {
            val booster = iterator.next()

            if (booster.type.equals(typeId, ignoreCase = true)) {
                removed += booster.amount
                iterator.remove()
            }
        }

        if (boosters.isEmpty()) {
            storage.remove(playerUuid)
        }

        return removed
    }

    fun clear(playerUuid: UUID): Int {
        // Returns the number of units dropped, 0 when the player had none.
        val boosters = storage.remove(playerUuid) ?: return 0
        return boosters.sumOf { it.amount }
    }

    fun get(playerUuid: UUID): List<StoredBooster> {
        // Copies keep callers from changing the stored amounts.
        return storage[playerUuid]?.map { it.copy() } ?: emptyList()
    }

    fun count(playerUuid: UUID): Int {
        return storage[playerUuid]?.sumOf { it.amount } ?: 0
    }

    fun snapshot(): Map<String, List<StoredBooster>> {
        return storage.mapKeys { it.key.toString() }
            .mapValues { entry -> entry.value.map { it.copy() } }
    }

    fun restore(data: Map<String, List<StoredBooster>>) {
        storage.clear()

        data.forEach { (uuidRaw, boosters) ->
            val uuid = runCatching { UUID.fromString(uuidRaw) }.getOrNull() ?: return@forEach

            boosters.forEach { booster ->
                if (!BoosterValidator.validStored(booster)) {
                    return@forEach
                }

                // Going through give re-stacks compatible entries and reapplies the amount check.
                give(uuid, booster.copy())
            }
        }
    }

    fun reset() {
        storage.clear()
    }
}
