/*
 * Mutable state for one booster type: its definition and bar, the running instance, waiting
 * instances, and display-change tracking values.
 */
package org.rensalix.scobbleboosters.boosters

import java.util.LinkedList

import net.minecraft.class_3213

class BoosterRuntime(
    val def: BoosterDefinitions.Def,
    val bossBar: class_3213
) {
    var active: BoosterInstance? = null
    val queue: LinkedList<BoosterInstance> = LinkedList()
    var initialDuration: Int = 0

    var lastShownSeconds: Int = Int.MIN_VALUE
    var lastQueueSig: Int = 0
}
