/*
 * Retries a failed lure spawn on Cobblemon's PokeSnackBlockEntity up to SnackBooster.extraAttempts
 * times, for players whose snack multiplier is above 1. The attemptSpawn head records
 * SnackSpawnTracker's success count, and the tail compares against it to tell whether the original
 * attempt spawned. Each retry calls attemptSpawn again, which re-enters both injections, so a flag
 * makes them return early.
 */
package org.rensalix.scobbleboosters.mixin;

import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity;

import net.minecraft.class_1657;

import org.rensalix.scobbleboosters.booster.effect.SnackBooster;
import org.rensalix.scobbleboosters.booster.effect.SnackSpawnTracker;
import org.rensalix.scobbleboosters.debug.DebugManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PokeSnackBlockEntity.class, remap = false)
public abstract class PokeSnackBlockEntityMixin {
    // Set while the extra attemptSpawn calls run so the injections don't recurse
    @Unique
    private boolean scobbleboosters$extraAttemptRunning;

    // Successful spawn count recorded at the start of the original attempt
    @Unique
    private long scobbleboosters$startSuccessCount;

    @Shadow
    public abstract boolean isLure();

    @Shadow
    public abstract void attemptSpawn(class_1657 player);

    @Unique
    private PokeSnackBlockEntity scobbleboosters$self() {
        return (PokeSnackBlockEntity) (Object) this;
    }

    @Inject(method = "attemptSpawn", at = @At("HEAD"), remap = false)
    private void scobbleboosters$startAttempt(class_1657 player, CallbackInfo ci) {
        // Skipped during retries so the baseline taken before the original attempt is not
        // overwritten.
        if (scobbleboosters$extraAttemptRunning) {
            return;
        }

        scobbleboosters$startSuccessCount = SnackSpawnTracker.count(scobbleboosters$self());
    }

    @Inject(method = "attemptSpawn", at = @At("TAIL"), remap = false)
    private void scobbleboosters$retryFailedSpawn(class_1657 player, CallbackInfo ci) {
        // Nested retry calls return here, so only the outermost attemptSpawn starts a retry loop;
        // non-lure entities never retry.
        if (scobbleboosters$extraAttemptRunning || !isLure()) {
            return;
        }

        PokeSnackBlockEntity self = scobbleboosters$self();
        // A count above the baseline means the original attempt spawned, so no retry is needed.
        if (SnackSpawnTracker.count(self) > scobbleboosters$startSuccessCount) {
            return;
        }

        float multiplier = SnackBooster.multiplier(player.method_5667());
        if (multiplier <= 1.0f) {
            return;
        }

        int maxAttempts = SnackBooster.extraAttempts();
        if (maxAttempts <= 0) {
            return;
        }

        scobbleboosters$extraAttemptRunning = true;
        int used = 0;
        boolean success = false;

        try {
            // Each pass takes its own baseline and breaks at the first rise: with 3 extra attempts
            // and a spawn on the second, used is 2 and success is true.
            while (used < maxAttempts) {
                long before = SnackSpawnTracker.count(self);
                used++;

                attemptSpawn(player);

                if (SnackSpawnTracker.count(self) > before) {
                    success = true;
                    break;
                }
            }

            DebugManager.INSTANCE.logThrottled("snack", "extra-attempts-" + player.method_5667(), 3000L,
                    "spawn retry | attempts=" + used + " | result=" + (success ? "found" : "missing") +
                            " | multiplier=" + multiplier + "x");
        } finally {
            // Cleared in finally so an exception inside attemptSpawn cannot leave the flag set,
            // which would skip both the head baseline and later retries.
            scobbleboosters$extraAttemptRunning = false;
        }
    }
}
