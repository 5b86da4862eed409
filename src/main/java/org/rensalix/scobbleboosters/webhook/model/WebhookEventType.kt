/*
 * Enumerates five booster event kinds, the type held by WebhookEventContext.event.
 */
package org.rensalix.scobbleboosters.webhook.model

enum class WebhookEventType {
    ACTIVATED,
    QUEUED,
    RESUMED,
    EXPIRED,
    CLEARED,
}
