/*
 * Holds one WebhookEventConfig for each of the activated, queued, resumed, expired and cleared
 * events.
 */
package org.rensalix.scobbleboosters.webhook.model

/**
 * Each default is evaluated per construction, so every instance gets its own WebhookEventConfig.
 */
data class WebhookEventsConfig(
    val activated: WebhookEventConfig = WebhookEventConfig(),
    val queued: WebhookEventConfig = WebhookEventConfig(),
    val resumed: WebhookEventConfig = WebhookEventConfig(),
    val expired: WebhookEventConfig = WebhookEventConfig(),
    val cleared: WebhookEventConfig = WebhookEventConfig()
)
