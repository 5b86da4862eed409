// Stand-in for Cobblemon: a place where a spawn is considered, written from the mod's calls.
package com.cobblemon.mod.common.api.spawning.position

import com.cobblemon.mod.common.api.spawning.SpawnCause
import net.minecraft.class_3218

class SpawnablePosition(val cause: SpawnCause, val world: class_3218)
