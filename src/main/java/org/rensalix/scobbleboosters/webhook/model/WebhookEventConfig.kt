/*
 * Per-event settings: an enabled flag, plain content text and one embed.
 */
package org.rensalix.scobbleboosters.webhook.model

data class WebhookEventConfig(
    val enabled: Boolean = true,
    val content: String = "",
    val embed: WebhookEmbedConfig = WebhookEmbedConfig(),
)
