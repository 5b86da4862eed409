/*
 * Turns booster commands and timer ticks into changes in GlobalBoosterManager and
 * PersonalBoosterManager, and sends a webhook event for each change those managers report. Each
 * public operation reads the clock once. It captures whatever state it will need to describe
 * afterwards, calls the manager, then dispatches events stamped with that same now. Operations on
 * global boosters end with syncPersonal, which pauses or resumes personal boosters of the same
 * type to match whether a global effect is running. Operations on personal boosters never sync.
 * tick handles global expirations, then syncing, then personal expirations, in that order.
 */
package org.rensalix.scobbleboosters.manager

import java.util.UUID
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.data.model.BoosterActivationResult
import org.rensalix.scobbleboosters.data.model.BoosterClearResult
import org.rensalix.scobbleboosters.data.model.BoosterControlResult
import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.data.model.BoosterScope
import org.rensalix.scobbleboosters.webhook.WebhookManager
import org.rensalix.scobbleboosters.webhook.model.WebhookEventContext
import org.rensalix.scobbleboosters.webhook.model.WebhookEventType

/**
 * Holds no fields of its own; all booster state lives in the two managers and the config manager,
 * so calling these methods from more than one thread depends on how those managers handle it.
 */
object BoosterCoordinator {

    fun activateGlobal(instance: BoosterInstance): BoosterActivationResult {
        val now = System.currentTimeMillis()
        // Read before activation, because activate may replace the active booster and the previous
        // one could no longer be told apart.
        val before = GlobalBoosterManager.getActive(instance.type)
        val result = GlobalBoosterManager.activate(instance, now)

        when (result) {
            is BoosterActivationResult.Activated -> {
                // A different id means the new instance displaced the old active one. Only a
                // positive queue position sends QUEUED; a missing runtime gives -1, so no event is
                // sent. Example: A is active and B wins activation, leaving A at position 1, so
                // QUEUED(A, "preempted") is sent and then ACTIVATED(B, "higher_priority").
                if (before != null && before.id != result.booster.id) {
                    val position = GlobalBoosterManager.getRuntime(instance.type)?.queuePosition(before.id) ?: -1
                    if (position > 0) {
                        webhook(WebhookEventType.QUEUED, BoosterScope.GLOBAL, before, queuePosition = position, reason = "preempted", now = now)
                    }
                }
                // The reason is "direct" only when nothing was active for this type before the
                // call; otherwise it is "higher_priority".
                webhook(
                    WebhookEventType.ACTIVATED,
                    BoosterScope.GLOBAL,
                    result.booster,
                    reason = if (before == null) "direct" else "higher_priority",
                    now = now
                )
            }
            is BoosterActivationResult.Queued -> webhook(
                WebhookEventType.QUEUED,
                BoosterScope.GLOBAL,
                result.booster,
                queuePosition = result.position,
                reason = "lower_or_equal_priority",
                now = now
            )
            else -> Unit
        }

        // Runs for every result, including those handled by the else branch, so personal pause
        // states follow the global state even when nothing changed.
        syncPersonal(instance.type, now)
        return result
    }

    fun stopGlobal(typeId: String): BoosterControlResult {
        val now = System.currentTimeMillis()
        // Sends no event of its own; if the stop ends the global effect, syncPersonal may send
        // RESUMED events for personal boosters it had paused.
        val result = GlobalBoosterManager.stop(typeId, now)
        syncPersonal(typeId, now)
        return result
    }

    fun startGlobal(typeId: String): BoosterControlResult {
        val now = System.currentTimeMillis()
        val result = GlobalBoosterManager.start(typeId, now)
        // RESUMED is sent only on SUCCESS and only if an active booster can be read afterwards.
        if (result == BoosterControlResult.SUCCESS) {
            GlobalBoosterManager.getActive(typeId)?.let {
                webhook(WebhookEventType.RESUMED, BoosterScope.GLOBAL, it, reason = "manual_start", now = now)
            }
        }
        syncPersonal(typeId, now)
        return result
    }

    fun clearGlobalActive(typeId: String): BoosterClearResult {
        val now = System.currentTimeMillis()
        val result = GlobalBoosterManager.clearActive(typeId, now)
        // removed and next are independent; clearing with an empty queue produces CLEARED without
        // a following ACTIVATED.
        result.removed?.let {
            webhook(WebhookEventType.CLEARED, BoosterScope.GLOBAL, it, reason = "clear_active", now = now)
        }
        result.next?.let {
            webhook(WebhookEventType.ACTIVATED, BoosterScope.GLOBAL, it, reason = "queue_after_clear", now = now)
        }
        syncPersonal(typeId, now)
        return result
    }

    fun clearGlobalType(typeId: String): Int {
        val now = System.currentTimeMillis()
        // Snapshots of the active booster and its queue are taken before clearType, so the events
        // can describe boosters the call removes.
        val before = buildList {
            GlobalBoosterManager.getActive(typeId)?.let { add(it.snapshot(now)) }
            addAll(GlobalBoosterManager.getQueue(typeId).map { it.snapshot(now) })
        }
        val removed = GlobalBoosterManager.clearType(typeId, now)
        // The gate checks only that the count is positive; every snapshot gets a CLEARED event,
        // without matching it against the count.
        if (removed > 0) {
            before.forEach { webhook(WebhookEventType.CLEARED, BoosterScope.GLOBAL, it, reason = "clear_type", now = now) }
        }
        syncPersonal(typeId, now)
        return removed
    }

    fun clearAllGlobal(): Int {
        val now = System.currentTimeMillis()
        // Captured before clearEverything so that syncPersonal can still run for each of these
        // types afterwards.
        val affectedTypes = GlobalBoosterManager.types()
        val before = affectedTypes.flatMap { typeId ->
            buildList {
                GlobalBoosterManager.getActive(typeId)?.let { add(it.snapshot(now)) }
                addAll(GlobalBoosterManager.getQueue(typeId).map { it.snapshot(now) })
            }
        }
        val removed = GlobalBoosterManager.clearEverything(now)
        if (removed > 0) {
            before.forEach { webhook(WebhookEventType.CLEARED, BoosterScope.GLOBAL, it, reason = "clear_all", now = now) }
        }
        affectedTypes.forEach { syncPersonal(it, now) }
        return removed
    }

    fun activatePersonal(
        playerUuid: UUID,
        instance: BoosterInstance
    ): BoosterActivationResult {
        val now = System.currentTimeMillis()
        val before = PersonalBoosterManager.getActive(playerUuid, instance.type)
        // True only when the type is enabled and a global effect of it is running at now. It is
        // passed to the manager and also chooses the ACTIVATED reason.
        val globalPaused = BoosterConfigManager.isEnabled(instance.type) &&
            GlobalBoosterManager.isEffectActive(instance.type, now)

        val result = PersonalBoosterManager.activate(
            playerUuid = playerUuid,
            instance = instance,
            globalPaused = globalPaused,
            now = now
        )

        when (result) {
            is BoosterActivationResult.Activated -> {
                if (before != null && before.id != result.booster.id) {
                    val position = PersonalBoosterManager.getRuntime(playerUuid, instance.type)?.queuePosition(before.id) ?: -1
                    if (position > 0) {
                        webhook(WebhookEventType.QUEUED, BoosterScope.PERSONAL, before, playerUuid = playerUuid, queuePosition = position, reason = "preempted", now = now)
                    }
                }
                webhook(
                    WebhookEventType.ACTIVATED,
                    BoosterScope.PERSONAL,
                    result.booster,
                    playerUuid = playerUuid,
                    reason = if (globalPaused) "activated_while_global_active" else "direct",
                    now = now
                )
            }
            is BoosterActivationResult.Queued -> webhook(
                WebhookEventType.QUEUED,
                BoosterScope.PERSONAL,
                result.booster,
                playerUuid = playerUuid,
                queuePosition = result.position,
                reason = "lower_or_equal_priority",
                now = now
            )
            else -> Unit
        }

        // Personal activation never calls syncPersonal; pausing is decided by the globalPaused
        // value computed above.
        return result
    }

    fun clearPersonalActive(playerUuid: UUID, typeId: String): BoosterClearResult {
        val now = System.currentTimeMillis()
        // Does not resync with the global state, since only one player's personal booster changed.
        val result = PersonalBoosterManager.clearActive(playerUuid, typeId, now)
        result.removed?.let {
            webhook(WebhookEventType.CLEARED, BoosterScope.PERSONAL, it, playerUuid = playerUuid, reason = "clear_active", now = now)
        }
        result.next?.let {
            webhook(WebhookEventType.ACTIVATED, BoosterScope.PERSONAL, it, playerUuid = playerUuid, reason = "queue_after_clear", now = now)
        }
        return result
    }

    fun clearPersonalType(playerUuid: UUID, typeId: String): Int {
        val now = System.currentTimeMillis()
        // Built by personalInstances before the clear, so it lists the active booster first and
        // then the queue.
        val before = personalInstances(playerUuid, typeId, now)
        val removed = PersonalBoosterManager.clearType(playerUuid, typeId, now)
        if (removed > 0) {
            before.forEach { webhook(WebhookEventType.CLEARED, BoosterScope.PERSONAL, it, playerUuid = playerUuid, reason = "clear_type", now = now) }
        }
        return removed
    }

    fun clearPersonalPlayer(playerUuid: UUID): Int {
        val now = System.currentTimeMillis()
        // types(playerUuid) is read before clearPlayer, which removes the entries those types come
        // from.
        val before = PersonalBoosterManager.types(playerUuid).flatMap { personalInstances(playerUuid, it, now) }
        val removed = PersonalBoosterManager.clearPlayer(playerUuid, now)
        if (removed > 0) {
            before.forEach { webhook(WebhookEventType.CLEARED, BoosterScope.PERSONAL, it, playerUuid = playerUuid, reason = "clear_player", now = now) }
        }
        return removed
    }

    fun clearPersonalActiveFromAll(typeId: String): Int {
        val now = System.currentTimeMillis()
        // Pairs each player with a snapshot of their active booster of this type; mapNotNull skips
        // players who have none.
        val before = PersonalBoosterManager.playerUuids().mapNotNull { playerUuid ->
            PersonalBoosterManager.getActive(playerUuid, typeId)?.snapshot(now)?.let { playerUuid to it }
        }

        val removed = PersonalBoosterManager.clearActiveFromAll(typeId, now)
        // Unlike the other clear methods, CLEARED events here are not gated on removed > 0.
        before.forEach { (playerUuid, booster) ->
            webhook(WebhookEventType.CLEARED, BoosterScope.PERSONAL, booster, playerUuid = playerUuid, reason = "clear_active_from_all", now = now)
            // Read again after the clear: a different id means the player's queue promoted a
            // successor. An equal id means the old booster is still active, so no ACTIVATED is
            // sent.
            PersonalBoosterManager.getActive(playerUuid, typeId)?.takeIf { it.id != booster.id }?.let {
                webhook(WebhookEventType.ACTIVATED, BoosterScope.PERSONAL, it, playerUuid = playerUuid, reason = "queue_after_clear", now = now)
            }
        }
        return removed
    }

    fun clearPersonalTypeFromAll(typeId: String): Int {
        val now = System.currentTimeMillis()
        // Each instance is paired with its player so that events go out with the right playerUuid
        // once the clear has run.
        val before = PersonalBoosterManager.playerUuids().flatMap { playerUuid ->
            personalInstances(playerUuid, typeId, now).map { playerUuid to it }
        }
        val removed = PersonalBoosterManager.clearTypeFromAll(typeId, now)
        if (removed > 0) {
            before.forEach { (playerUuid, booster) ->
                webhook(WebhookEventType.CLEARED, BoosterScope.PERSONAL, booster, playerUuid = playerUuid, reason = "clear_type_from_all", now = now)
            }
        }
        return removed
    }

    fun clearAllPersonal(): Int {
        val now = System.currentTimeMillis()
        // Walks every player and every type of theirs, snapshotting active boosters and queues
        // before clearEverything wipes them.
        val before = PersonalBoosterManager.playerUuids().flatMap { playerUuid ->
            PersonalBoosterManager.types(playerUuid).flatMap { typeId ->
                personalInstances(playerUuid, typeId, now).map { playerUuid to it }
            }
        }
        val removed = PersonalBoosterManager.clearEverything(now)
        if (removed > 0) {
            before.forEach { (playerUuid, booster) ->
                webhook(WebhookEventType.CLEARED, BoosterScope.PERSONAL, booster, playerUuid = playerUuid, reason = "clear_all", now = now)
            }
        }
        return removed
    }

    fun tick(now: Long = System.currentTimeMillis()) {
        val globalExpired = GlobalBoosterManager.tick(now)
        // The ordered set keeps each type once, so a type with several expirations in one tick is
        // synced only once, in first-seen order.
        val affectedGlobalTypes = linkedSetOf<String>()
        globalExpired.forEach { transition ->
            affectedGlobalTypes += transition.expired.type
            // EXPIRED is sent before ACTIVATED for the successor, so receivers see the handover in
            // order.
            webhook(WebhookEventType.EXPIRED, BoosterScope.GLOBAL, transition.expired, reason = "timer", now = now)
            transition.next?.let {
                webhook(WebhookEventType.ACTIVATED, BoosterScope.GLOBAL, it, reason = "queue_after_expiration", now = now)
            }
        }
        // Syncing happens before PersonalBoosterManager.tick, so the personal tick runs against
        // pause states that already match the global state at now.
        affectedGlobalTypes.forEach { syncPersonal(it, now) }

        val personalExpired = PersonalBoosterManager.tick(now)
        personalExpired.forEach { transition ->
            webhook(WebhookEventType.EXPIRED, BoosterScope.PERSONAL, transition.expired, playerUuid = transition.playerUuid, reason = "timer", now = now)
            transition.next?.let {
                webhook(
                    WebhookEventType.ACTIVATED,
                    BoosterScope.PERSONAL,
                    it,
                    playerUuid = transition.playerUuid,
                    reason = "queue_after_expiration",
                    now = now
                )
            }
        }
    }

    /**
     * Syncs every type known to BoosterRegistry, not only types that currently have global
     * boosters.
     */
    fun syncAllPersonalWithGlobal(now: Long = System.currentTimeMillis()) {
        BoosterRegistry.ids().forEach { typeId -> syncPersonal(typeId, now) }
    }

    /**
     * Clears both managers directly; no webhook is sent and no sync runs.
     */
    fun reset() {
        GlobalBoosterManager.reset()
        PersonalBoosterManager.reset()
    }

    private fun syncPersonal(typeId: String, now: Long) {
        // The type id is lowercased and trimmed here only; the public methods pass their ids to
        // the managers unchanged.
        val normalized = typeId.lowercase().trim()
        val globalActive = BoosterConfigManager.isEnabled(normalized) &&
            GlobalBoosterManager.isEffectActive(normalized, now)
        // Players whose active personal booster is currently paused by the global one
        val previouslyPaused = if (!globalActive) {
            // Taken before syncGlobalPause, so it reflects the pause state from before this sync
            // and can be compared with the state after it.
            PersonalBoosterManager.playerUuids().filter { playerUuid ->
                val runtime = PersonalBoosterManager.getRuntime(playerUuid, normalized)
                runtime?.globalPaused == true && runtime.active != null
            }
        } else {
            // While a global effect runs nothing can resume, so the scan is skipped.
            emptyList()
        }

        PersonalBoosterManager.syncGlobalPause(normalized, globalActive, now)

        if (!globalActive) {
            previouslyPaused.forEach { playerUuid ->
                val active = PersonalBoosterManager.getActive(playerUuid, normalized) ?: return@forEach
                // RESUMED is sent only if the manager reports the personal effect active after the
                // sync; an active booster whose effect is not running gets no event.
                if (PersonalBoosterManager.isEffectActive(playerUuid, normalized, now)) {
                    webhook(WebhookEventType.RESUMED, BoosterScope.PERSONAL, active, playerUuid = playerUuid, reason = "global_booster_ended", now = now)
                }
            }
        }
    }

    private fun personalInstances(
        playerUuid: UUID,
        typeId: String,
        now: Long
    ): List<BoosterInstance> {
        // Active booster first, then the queue in the manager's order. Each is snapshotted at the
        // same now used by the caller's events.
        return buildList {
            PersonalBoosterManager.getActive(playerUuid, typeId)?.let { add(it.snapshot(now)) }
            addAll(PersonalBoosterManager.getQueue(playerUuid, typeId).map { it.snapshot(now) })
        }
    }

    /**
     * Every event from one operation shares the caller's now as the context's now, so related events
     * carry identical timestamps. The reason defaults to an empty string.
     */
    private fun webhook(
        event: WebhookEventType,
        scope: BoosterScope,
        booster: BoosterInstance,
        playerUuid: UUID? = null,
        queuePosition: Int? = null,
        reason: String = "",
        now: Long
    ) {
        // Each call dispatches one event; a multi-event operation therefore calls dispatch once
        // per event, in the order the events are built.
        WebhookManager.dispatch(
            WebhookEventContext(
                event = event,
                scope = scope,
                booster = booster,
                playerUuid = playerUuid,
                queuePosition = queuePosition,
                reason = reason,
                now = now
            )
        )
    }
}
