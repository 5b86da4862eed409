/*
 * Carries one event's data: its type, scope and booster, plus optional player and queue position.
 */
package org.rensalix.scobbleboosters.webhook.model

import java.util.UUID
import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.data.model.BoosterScope

data class WebhookEventContext(
    val event: WebhookEventType,
    val scope: BoosterScope,
    val booster: BoosterInstance,
    val playerUuid: UUID? = null,
    val queuePosition: Int? = null,
    val reason: String = "",
    val now: Long = System.currentTimeMillis(),
)
