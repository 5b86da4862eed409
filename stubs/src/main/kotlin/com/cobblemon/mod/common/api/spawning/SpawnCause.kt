// Stand-in for Cobblemon: what caused a spawn, written from the mod's calls.
package com.cobblemon.mod.common.api.spawning

import net.minecraft.class_1297

/** [entity] is the entity behind the spawn (a player, for instance), or null when there is none. */
class SpawnCause(val entity: class_1297?)
