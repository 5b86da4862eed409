/*
 * Holds one name/value pair; both strings default empty, and inline defaults to true.
 */
package org.rensalix.scobbleboosters.webhook.model

data class WebhookFieldConfig(
    val name: String = "",
    val value: String = "",
    val inline: Boolean = true
)
