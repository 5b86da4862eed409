// Stand-in for Cobblemon: the order in which event subscribers run, written from the mod's calls.
package com.cobblemon.mod.common.api

/** Subscribers with HIGHEST run first, LOWEST last. */
enum class Priority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
