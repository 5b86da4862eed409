/*
 * Holds a fixed catalogue of booster kinds, each a Def that pairs a lowercase id with a
 * bossBarColor and a bossBarStyle. Every entry uses the same style value, and some entries share a
 * color. ALL lists the ten entries in a set order, and byId looks one up in that list by its id.
 */
package org.rensalix.scobbleboosters.boosters

import net.minecraft.class_1259

object BoosterDefinitions {
    data class Def(
        val id: String,
        val bossBarColor: class_1259.class_1260,
        val bossBarStyle: class_1259.class_1261
    )

    val SHINY = Def("shiny", class_1259.class_1260.field_5783, class_1259.class_1261.field_5795)
    val CATCH = Def("catch", class_1259.class_1260.field_5785, class_1259.class_1261.field_5795)
    val EXPERIENCE = Def("experience", class_1259.class_1260.field_5780, class_1259.class_1261.field_5795)
    val BUCKET = Def("bucket", class_1259.class_1260.field_5782, class_1259.class_1261.field_5795)
    val BAIT = Def("bait", class_1259.class_1260.field_5784, class_1259.class_1261.field_5795)
    val FISHING = Def("fishing", class_1259.class_1260.field_5780, class_1259.class_1261.field_5795)
    val SNACK = Def("snack", class_1259.class_1260.field_5785, class_1259.class_1261.field_5795)
    val IV = Def("iv", class_1259.class_1260.field_5788, class_1259.class_1261.field_5795)
    val TYPE = Def("type", class_1259.class_1260.field_5786, class_1259.class_1261.field_5795)
    val HIDDEN_ABILITY = Def("hiddenability", class_1259.class_1260.field_5785, class_1259.class_1261.field_5795)

    /**
     * byId searches only this list, so a new Def must also be added here before it can be found by
     * id.
     */
    val ALL = listOf(SHINY, CATCH, EXPERIENCE, BUCKET, BAIT, FISHING, SNACK, IV, TYPE, HIDDEN_ABILITY)

    /**
     * The match ignores case, so "Shiny" finds SHINY. It returns the first match, or null for an
     * unknown id.
     */
    fun byId(id: String): Def? = ALL.firstOrNull { it.id.equals(id, true) }
}
