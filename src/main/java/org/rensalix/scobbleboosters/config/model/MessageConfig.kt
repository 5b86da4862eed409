/*
 * Holds a version number, a message prefix string and a map of message strings keyed by string.
 */
package org.rensalix.scobbleboosters.config.model

data class MessageConfig(
    val configVersion: Int = 1,
    val prefix: String = "&8[<gradient:#FF8A00:#FFD166>Boosters</gradient>&8] &8» &r",
    val messages: Map<String, String> = emptyMap()
)
