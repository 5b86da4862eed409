/*
 * Registers every booster effect once, in a fixed order. The flag makes later calls do nothing,
 * and each booster also guards itself against being registered twice.
 */
package org.rensalix.scobbleboosters.booster.effect

object BoosterEffects {
    private var registered = false

    fun register() {
        if (registered) return
        registered = true

        ShinyBooster.register()
        AlphaBooster.register()
        CatchBooster.register()
        ExperienceBooster.register()
        QualityBooster.register()
        BucketBooster.register()
        TypeBooster.register()
        BaitBooster.register()
        SnackBooster.register()
    }
}
