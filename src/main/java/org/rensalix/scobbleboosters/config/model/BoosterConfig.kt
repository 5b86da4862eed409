/*
 * Per-booster settings with separate global and personal display scopes; effect stays a raw JSON
 * object.
 */
package org.rensalix.scobbleboosters.config.model

import com.google.gson.JsonObject

data class BoosterConfig(
    val enabled: Boolean = true,
    val global: BoosterScopeConfig = BoosterScopeConfig(),
    val personal: BoosterScopeConfig = BoosterScopeConfig(),
    val effect: JsonObject = JsonObject()
)
