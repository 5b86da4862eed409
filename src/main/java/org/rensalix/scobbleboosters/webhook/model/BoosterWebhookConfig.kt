/*
 * Groups a reasons map with separate global and personal scope settings, each defaulted.
 */
package org.rensalix.scobbleboosters.webhook.model

data class BoosterWebhookConfig(
    val reasons: Map<String, String> = emptyMap(),
    val global: WebhookScopeConfig = WebhookScopeConfig(),
    val personal: WebhookScopeConfig = WebhookScopeConfig(),
)
