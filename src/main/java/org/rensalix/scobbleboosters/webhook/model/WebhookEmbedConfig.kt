/*
 * Embed settings: title, description, colour, footer, image URLs, a timestamp flag and fields;
 * title, description and URL fields default to empty strings.
 */
package org.rensalix.scobbleboosters.webhook.model

data class WebhookEmbedConfig(
    val enabled: Boolean = true,
    val title: String = "",
    val description: String = "",
    val color: String = "#9B5DE5",
    val footer: String = "sCobbleBoosters",
    val footerIconUrl: String = "",
    val imageUrl: String = "",
    val thumbnailUrl: String = "",
    val timestamp: Boolean = true,
    val fields: List<WebhookFieldConfig> = emptyList(),
)
