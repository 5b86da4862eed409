/*
 * Announces each newly effective booster once and keeps boss bars current. It records, per global
 * type and per player/type pair, the id of the booster whose activation sound was last played.
 * initialize seeds those records from boosters already in effect without playing anything; refresh
 * then compares each currently active id with the record, plays feedback and stores it on change,
 * and forgets records whose booster is gone. Both end by refreshing BossBarManager with the same
 * timestamp, and reset clears the records along with boss bar and sound state.
 */
package org.rensalix.scobbleboosters.manager

import java.util.UUID
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.utils.SoundHelper

object BoosterPresentationManager {
    private data class PersonalKey(
        val playerUuid: UUID,
        val type: String
    )

    /**
     * Booster type to the id of the global booster last announced for it.
     */
    private val announcedGlobal = mutableMapOf<String, String>()
    /**
     * Player/type pair to the id of the personal booster last announced for it.
     */
    private val announcedPersonal = mutableMapOf<PersonalKey, String>()

    fun initialize(
        server: MinecraftServer,
        now: Long = System.currentTimeMillis()
    ) {
        /**
         * Clearing first means records from an earlier run can't survive into the seeded state.
         */
        announcedGlobal.clear()
        announcedPersonal.clear()

        BoosterRegistry.ids().forEach { type ->
            GlobalBoosterManager.getActive(type)?.let { active ->
                if (GlobalBoosterManager.isEffectActive(type, now)) {
                    // Recorded silently, so boosters already running when this runs count as
                    // announced and the next refresh won't play them again.
                    announcedGlobal[type] = active.id
                }
            }
        }

        /**
         * Personal boosters are seeded the same way, one record per player/type pair whose effect
         * is active at now.
         */
        PersonalBoosterManager.playerUuids().forEach { playerUuid ->
            PersonalBoosterManager.types(playerUuid).forEach { type ->
                PersonalBoosterManager.getActive(playerUuid, type)?.let { active ->
                    if (PersonalBoosterManager.isEffectActive(playerUuid, type, now)) {
                        announcedPersonal[PersonalKey(playerUuid, type)] = active.id
                    }
                }
            }
        }

        BossBarManager.refresh(server, now)
    }

    fun refresh(
        server: MinecraftServer,
        now: Long = System.currentTimeMillis()
    ) {
        refreshGlobalSounds(server, now)
        refreshPersonalSounds(server, now)
        BossBarManager.refresh(server, now)
    }

    fun onPlayerJoin(server: MinecraftServer, player: class_3222) {
        BossBarManager.onPlayerJoin(server, player)
    }

    fun onPlayerDisconnect(player: class_3222) {
        BossBarManager.onPlayerDisconnect(player)
        SoundHelper.resetPlayer(player.method_5667())
    }

    fun reset() {
        announcedGlobal.clear()
        announcedPersonal.clear()

        BossBarManager.reset()
        SoundHelper.reset()
    }

    private fun refreshGlobalSounds(
        server: MinecraftServer,
        now: Long
    ) {
        // Types are walked from the registry, so a type missing from BoosterRegistry.ids() is
        // never announced or forgotten here.
        BoosterRegistry.ids().forEach { type ->
            val active = GlobalBoosterManager.getActive(type)

            if (active == null) {
                // With no active booster the record is dropped, so a later booster of this type is
                // announced even if it reuses the old id.
                announcedGlobal.remove(type)
                return@forEach
            }

            // A booster that exists but isn't in effect at now leaves its record untouched:
            // nothing is played and nothing is forgotten.
            if (!GlobalBoosterManager.isEffectActive(type, now)) {
                return@forEach
            }

            // Ids are compared rather than mere presence, so a replacement booster is announced
            // too: recorded "a", active now "b" plays the sound and stores "b".
            if (announcedGlobal[type] != active.id) {
                BoosterFeedbackManager.playGlobalActivation(server, active)
                announcedGlobal[type] = active.id
            }
        }
    }

    private fun refreshPersonalSounds(
        server: MinecraftServer,
        now: Long
    ) {
        // Collects every pair still listed by PersonalBoosterManager in this pass; records outside
        // it are pruned at the end.
        val validKeys = mutableSetOf<PersonalKey>()

        PersonalBoosterManager.playerUuids().forEach { playerUuid ->
            PersonalBoosterManager.types(playerUuid).forEach { type ->
                val key = PersonalKey(
                    playerUuid = playerUuid,
                    type = type
                )

                validKeys += key

                val active = PersonalBoosterManager.getActive(
                    playerUuid = playerUuid,
                    typeId = type
                )

                if (active == null) {
                    announcedPersonal.remove(key)
                    return@forEach
                }

                if (!PersonalBoosterManager.isEffectActive(playerUuid, type, now)) {
                    return@forEach
                }

                if (announcedPersonal[key] != active.id) {
                    BoosterFeedbackManager.playPersonalActivation(
                        server = server,
                        playerUuid = playerUuid,
                        booster = active
                    )
                    announcedPersonal[key] = active.id
                }
            }
        }

        // Drop announcements for player/type pairs that no longer exist
        announcedPersonal.keys.removeIf { it !in validKeys }
    }
}
