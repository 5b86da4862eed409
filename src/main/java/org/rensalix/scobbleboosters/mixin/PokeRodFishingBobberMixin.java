/*
 * Gives owners whose FishingBooster multiplier is above 1 faster and likelier catches on
 * Cobblemon's poke rod bobber. Each injection looks up the multiplier by the owner's UUID and
 * changes nothing at 1 or below. The tickFishingLogic tail trims the countdowns, and the
 * getPokemonSpawnChance result is scaled and capped. The planSpawn tail calls planSpawn again
 * until an action is planned, and noBite can be cancelled.
 */
package org.rensalix.scobbleboosters.mixin;

import com.cobblemon.mod.common.api.spawning.detail.SpawnAction;
import com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.rensalix.scobbleboosters.booster.effect.FishingBooster;
import org.rensalix.scobbleboosters.debug.DebugManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PokeRodFishingBobberEntity.class, remap = false)
public abstract class PokeRodFishingBobberMixin {
    @Shadow private int waitCountdown;
    @Shadow private int fishTravelCountdown;
    @Shadow private int hookCountdown;
    @Shadow private SpawnAction<?> plannedSpawnAction;

    // Guards against re-entering the retry logic while the extra planSpawn calls run
    @Unique
    private boolean scobbleboosters$extraPlanRunning;

    /**
     * Exposes the target's planSpawn so the retry hook can call it again; each such call also runs
     * the planSpawn tail injection below.
     */
    @Invoker("planSpawn")
    protected abstract void scobbleboosters$invokePlanSpawn(class_3222 player, class_1799 rodItemStack, int lureLevel);

    @Unique
    private UUID scobbleboosters$getOwnerUuid() {
        class_1297 owner = ((class_1676) (Object) this).method_24921();
        return owner instanceof class_3222 player ? player.method_5667() : null;
    }

    @Unique
    private float scobbleboosters$getMultiplier() {
        return FishingBooster.multiplier(scobbleboosters$getOwnerUuid());
    }

    @Inject(method = "tickFishingLogic", at = @At("TAIL"), remap = false)
    private void scobbleboosters$boostTimers(class_2338 pos, CallbackInfo ci) {
        float multiplier = scobbleboosters$getMultiplier();
        if (multiplier <= 1.0f) {
            return;
        }

        multiplier = Math.min(multiplier, FishingBooster.maxSpeedMultiplier());
        int minWait = FishingBooster.minWaitTicks();
        int minTravel = FishingBooster.minTravelTicks();

        // Extra ticks removed per tick on top of the normal countdown
        int extraWait = Math.max(1, Math.round(multiplier - 1.0f));
        // Rounding can give zero, so Math.max keeps at least one extra tick: multiplier 1.4 gives
        // 1 for both, multiplier 3 gives extraWait round(2.0)=2 and extraHook round(1.0)=1.
        int extraHook = Math.max(1, Math.round((multiplier - 1.0f) / 2.0f));

        if (waitCountdown > minWait) {
            // Clamped so a large step never passes minWait; the travel countdown is handled the
            // same way, and hookCountdown stops at 1.
            waitCountdown = Math.max(minWait, waitCountdown - extraWait);
        }
        if (fishTravelCountdown > minTravel) {
            fishTravelCountdown = Math.max(minTravel, fishTravelCountdown - extraWait);
        }
        if (hookCountdown > 1) {
            hookCountdown = Math.max(1, hookCountdown - extraHook);
        }
    }

    @Inject(method = "getPokemonSpawnChance", at = @At("RETURN"), cancellable = true, remap = false)
    private void scobbleboosters$boostPokemonChance(class_1799 stack, CallbackInfoReturnable<Integer> cir) {
        float multiplier = scobbleboosters$getMultiplier();
        if (multiplier <= 1.0f) {
            return;
        }

        int original = cir.getReturnValueI();
        int cap = FishingBooster.maxPokemonChance();
        if (FishingBooster.guaranteePokemonBite()) {
            cap = Math.max(cap, 101);
        }
        // Math.max with the original means the chance is never lowered, even when the cap is below
        // it. For example, original 40, multiplier 2.0 and cap 75 give round(80)=80, then min to
        // 75, so the result is 75. With guaranteePokemonBite the cap is at least 101.
        int result = Math.max(original, Math.min(Math.round(original * multiplier), cap));
        cir.setReturnValue(result);

        DebugManager.INSTANCE.logThrottled("fishing", "pokemon-chance-" + scobbleboosters$getOwnerUuid(), 2000L,
                "pokemon chance | " + original + " -> " + result + " | multiplier=" + scobbleboosters$format(multiplier) + "x");
    }

    @Inject(method = "planSpawn", at = @At("TAIL"), remap = false)
    private void scobbleboosters$retryPlanSpawn(class_3222 player, class_1799 rodItemStack, int lureLevel, CallbackInfo ci) {
        // Returns when reached from its own retry loop, or when the original planSpawn already
        // planned a spawn action.
        if (scobbleboosters$extraPlanRunning || plannedSpawnAction != null) {
            return;
        }

        float multiplier = scobbleboosters$getMultiplier();
        if (multiplier <= 1.0f) {
            return;
        }

        int attempts = FishingBooster.extraPlanAttempts();
        if (attempts <= 0) {
            return;
        }

        // Set before the nested calls so their tail injection returns at once; finally clears it
        // even if planSpawn throws.
        scobbleboosters$extraPlanRunning = true;
        int used = 0;
        try {
            // Stops at the first call that leaves plannedSpawnAction non-null, or after
            // extraPlanAttempts calls; 3 attempts with success on the second log attempts=2.
            while (used < attempts && plannedSpawnAction == null) {
                used++;
                scobbleboosters$invokePlanSpawn(player, rodItemStack, lureLevel);
            }

            DebugManager.INSTANCE.logThrottled("fishing", "plan-retry-" + player.method_5667(), 2000L,
                    "spawn plan retry | attempts=" + used + " | result=" + (plannedSpawnAction != null ? "found" : "missing") +
                            " | multiplier=" + scobbleboosters$format(multiplier) + "x");
        } finally {
            scobbleboosters$extraPlanRunning = false;
        }
    }

    @Inject(method = "noBite", at = @At("HEAD"), cancellable = true, remap = false)
    private void scobbleboosters$suppressNoBite(class_3222 player, CallbackInfo ci) {
        if (!FishingBooster.suppressNoBiteMessage()) {
            return;
        }

        float multiplier = scobbleboosters$getMultiplier();
        if (multiplier <= 1.0f) {
            return;
        }

        DebugManager.INSTANCE.logThrottled("fishing", "no-bite-" + player.method_5667(), 2000L,
                "suppressed no-bite message | multiplier=" + scobbleboosters$format(multiplier) + "x");
        ci.cancel();
    }

    @Unique
    private String scobbleboosters$format(float value) {
        return value % 1.0f == 0.0f ? String.format(Locale.US, "%.0f", value) : String.format(Locale.US, "%.2f", value);
    }
}
