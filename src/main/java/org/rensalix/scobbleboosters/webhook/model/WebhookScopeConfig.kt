/*
 * Holds the webhook settings for one scope, disabled and without mentions by default; events falls
 * back to WebhookEventsConfig defaults.
 */
package org.rensalix.scobbleboosters.webhook.model

data class WebhookScopeConfig(
    val enabled: Boolean = false,
    val url: String = "",
    val username: String = "sCobbleBoosters",
    val avatarUrl: String = "",
    val allowMentions: Boolean = false,
    val events: WebhookEventsConfig = WebhookEventsConfig()
)
