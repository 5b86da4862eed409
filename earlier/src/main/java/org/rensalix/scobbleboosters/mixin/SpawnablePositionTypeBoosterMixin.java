/*
 * Raises the weight that SpawnablePosition.getWeight reports for a spawn detail when the target of
 * an active type booster is among that detail's normalized labels. The global multiplier and
 * target come from BoosterService. If any personal type booster is active, the player UUID is read
 * from the position's cause by reflection, and the personal booster replaces the global one only
 * when it is strictly higher and has a nonblank target. The chosen multiplier is capped by config
 * before it is applied. Label sets are cached per SpawnDetail, and errors are caught and logged
 * instead of being thrown.
 */
package org.rensalix.scobbleboosters.mixin;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import org.rensalix.scobbleboosters.boosters.BoosterService;
import org.rensalix.scobbleboosters.boosters.PlayerBoosterService;
import org.rensalix.scobbleboosters.config.SBConfig;
import org.rensalix.scobbleboosters.debug.DebugManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Type-booster candidate weight hook.
 *
 * Multiplies the weight returned by SpawnablePosition.getWeight() for spawn details
 * whose labels match the active Type booster target.
 */
@Mixin(value = SpawnablePosition.class, remap = false)
public abstract class SpawnablePositionTypeBoosterMixin {

    /**
     * Weak keys let a cached label set go once its SpawnDetail is no longer referenced elsewhere.
     * Nothing ever refreshes an entry, so a detail's labels are read only once. The synchronized
     * wrapper serializes get and put on this shared map.
     */
    @Unique
    private static final Map<SpawnDetail, Set<String>> scobbleboosters$labelCache =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * At RETURN the hook sees the weight Cobblemon already computed and can only scale it; it
     * never computes one from scratch.
     */
    @Inject(
            method = "getWeight",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void scobbleboosters$typeWeightBoost(SpawnDetail detail, CallbackInfoReturnable<Float> cir) {
        try {
            if (detail == null) return;

            Float currentWeightObj = cir.getReturnValue();
            if (currentWeightObj == null) return;

            float currentWeight = currentWeightObj;

            // Do not revive candidates Cobblemon already filtered out.
            if (currentWeight <= 0f) return;

            // Boosters:
            // Global Type Booster remains shared/global.
            // Player's Type Booster can only act on their own SpawnablePosition.
            SBConfig.Type typeCfg = SBConfig.INSTANCE.getConfig().getType();

            if (!typeCfg.getEnabled()) return;

            float globalMult = BoosterService.INSTANCE.getMultiplier("type");
            boolean hasPersonalType = PlayerBoosterService.INSTANCE.hasAnyActive("type");

            // This exits before any reflection when nothing can apply. For example, a global
            // multiplier of 1.0 with no personal booster returns here.
            if (globalMult <= 1.0f && !hasPersonalType) return;

            // Priority:
            // if the current player has a higher Type Booster → personal overrides global
            // otherwise global remains in effect
            String globalTarget = BoosterService.INSTANCE.getTypeTarget();

            float mult = globalMult;
            String target = globalTarget;

            SpawnablePosition position = (SpawnablePosition) (Object) this;

            if (hasPersonalType) {
                // This may be null when the cause exposes no entity or UUID; it is passed on
                // unchanged to the personal lookups.
                UUID playerUuid = scobbleboosters$readPlayerUuid(position);

                float personalMult = PlayerBoosterService.INSTANCE.getMultiplier(playerUuid, "type");
                String personalTarget = PlayerBoosterService.INSTANCE.getTypeTarget(playerUuid);

                // The comparison is strict, so a tie keeps the global booster: a personal 2.0
                // against a global 2.0 leaves the global target in place.
                if (
                        personalMult > mult
                                && personalTarget != null
                                && !personalTarget.isBlank()
                ) {
                    mult = personalMult;
                    target = personalTarget;
                }
            }

            // This catches the case where only a personal booster exists but it did not win,
            // leaving the global 1.0 or less.
            if (mult <= 1.0f) return;
            if (target == null || target.isBlank()) return;

            // The cap applies after the personal or global choice. For example, a 5x booster with
            // a configured maximum of 3 becomes 3x.
            mult = Math.min(mult, typeCfg.getMaxMultiplier());

            // The target is normalized exactly as the labels are, so "cobblemon:Fire" and a label
            // "fire" both become "fire" and match.
            String cleanTarget = scobbleboosters$normalize(target);

            // Only boost candidates whose detail actually matches the selected type.
            if (!scobbleboosters$matchesTarget(detail, cleanTarget)) {
                return;
            }

            // Optionally leave Poké Snack spawners untouched.
            if (typeCfg.getIgnorePokeSnackSpawners() && scobbleboosters$shouldIgnoreSpawner(position)) {
                return;
            }

            // For example, a weight of 10 with a 2.5x multiplier becomes 25.
            float newWeight = currentWeight * mult;

            cir.setReturnValue(newWeight);

            // The throttle key includes both the target and the detail name, so throttling is
            // tracked separately for each target/detail pair.
            DebugManager.INSTANCE.logThrottled(
                    "type",
                    "candidate-weight-" + cleanTarget + "-" + scobbleboosters$detailName(detail),
                    5000L,
                    "candidate weight boosted | target=" + cleanTarget
                            + " | detail=" + scobbleboosters$detailName(detail)
                            + " | weight=" + scobbleboosters$fmt(currentWeight)
                            + " -> " + scobbleboosters$fmt(newWeight)
                            + " | mult=" + scobbleboosters$fmt(mult) + "x"
            );
        } catch (Throwable t) {
            // Throwable is caught so that a reflection or service failure cannot escape getWeight.
            // Any failure is only logged here.
            DebugManager.INSTANCE.logThrottled(
                    "type",
                    "weight-error",
                    5000L,
                    "type weight booster error: " + t.getClass().getSimpleName() + ": " + t.getMessage()
            );
        }
    }

    @Unique
    private static boolean scobbleboosters$matchesTarget(SpawnDetail detail, String cleanTarget) {
        Set<String> labels = scobbleboosters$labels(detail);
        return labels.contains(cleanTarget);
    }

    @Unique
    private static Set<String> scobbleboosters$labels(SpawnDetail detail) {
        // The cached set is returned as is and shared between calls, so callers must only read it,
        // as matchesTarget does.
        Set<String> cached = scobbleboosters$labelCache.get(detail);
        if (cached != null) return cached;

        Set<String> out = new HashSet<>();
        Collection<?> labels = detail.getLabels();

        for (Object labelObj : labels) {
            out.add(scobbleboosters$normalize(String.valueOf(labelObj)));
        }

        scobbleboosters$labelCache.put(detail, out);
        return out;
    }

    @Unique
    private static boolean scobbleboosters$shouldIgnoreSpawner(SpawnablePosition position) {
        // callNoArg returns null for a null target, so a missing cause or spawner flows through to
        // a null name. String.valueOf then gives "null", which contains neither substring, so the
        // result is false.
        Object cause = scobbleboosters$callNoArg(position, "getCause");
        Object spawner = scobbleboosters$callNoArg(cause, "getSpawner");

        Object nameObj = scobbleboosters$callNoArg(spawner, "getName");
        if (nameObj == null) {
            nameObj = scobbleboosters$fieldAny(spawner, "name");
        }

        String name = String.valueOf(nameObj).toLowerCase(Locale.ROOT);

        // Any spawner name containing "snack", in any case, is treated as a Poké Snack spawner.
        return name.contains("poke_snack_spawner")
                || name.contains("snack");
    }

    @Unique
    private static UUID scobbleboosters$readPlayerUuid(SpawnablePosition position) {
        // The entity comes from getEntity, or else from the first non-null field named entity,
        // player or owner on the cause.
        Object cause = scobbleboosters$callNoArg(position, "getCause");
        Object entity = scobbleboosters$callNoArg(cause, "getEntity");

        if (entity == null) {
            entity = scobbleboosters$fieldAny(cause, "entity", "player", "owner");
        }

        Object uuid = scobbleboosters$callNoArg(entity, "getUuid");
        // Three sources are tried in order: getUuid, then getUUID, then a uuid field. Only a value
        // that really is a UUID is accepted.
        if (uuid instanceof UUID lowerCaseUuid) return lowerCaseUuid;

        uuid = scobbleboosters$callNoArg(entity, "getUUID");
        if (uuid instanceof UUID upperCaseUuid) return upperCaseUuid;

        uuid = scobbleboosters$fieldAny(entity, "uuid");
        if (uuid instanceof UUID fieldUuid) return fieldUuid;

        return null;
    }

    @Unique
    private static String scobbleboosters$detailName(SpawnDetail detail) {
        // This is used only for log text. It falls back from getId to an id field, then getName,
        // then the detail's toString.
        Object id = scobbleboosters$callNoArg(detail, "getId");
        if (id != null) return String.valueOf(id);

        id = scobbleboosters$fieldAny(detail, "id");
        if (id != null) return String.valueOf(id);

        Object name = scobbleboosters$callNoArg(detail, "getName");
        if (name != null) return String.valueOf(name);

        return String.valueOf(detail);
    }

    /**
     * Public methods, including inherited ones, are tried first, then declared methods up the
     * superclass chain so non-public ones are reachable too. The first invoke that succeeds is
     * returned even when it yields null. A method that throws just moves the search on.
     */
    @Unique
    private static Object scobbleboosters$callNoArg(Object target, String methodName) {
        if (target == null) return null;

        for (Method method : target.getClass().getMethods()) {
            try {
                if (!method.getName().equals(methodName) || method.getParameterCount() != 0) continue;

                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
                // Try the next method.
            }
        }

        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                try {
                    if (!method.getName().equals(methodName) || method.getParameterCount() != 0) continue;

                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                    // Try the next method.
                }
            }
        }

        return null;
    }

    @Unique
    private static Object scobbleboosters$fieldAny(Object target, String... names) {
        // For each name in order, the search walks the class hierarchy and returns the first
        // non-null field value. An absent or inaccessible field is skipped.
        if (target == null) return null;

        for (String name : names) {
            for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
                try {
                    Field field = cls.getDeclaredField(name);
                    field.setAccessible(true);

                    Object value = field.get(target);
                    if (value != null) return value;
                } catch (Throwable ignored) {
                    // Continue searching superclasses.
                }
            }
        }

        return null;
    }

    @Unique
    private static String scobbleboosters$normalize(String raw) {
        // Examples: "cobblemon:Fire_Type" becomes "firetype", "MyMod:Fire" becomes "fire" through
        // the last-colon cut, and "x.type.fire" becomes "fire" through the last-dot cut. A
        // trailing colon or dot is kept because nothing follows it.
        if (raw == null) return "";

        String s = raw.toLowerCase(Locale.ROOT)
                .replace("minecraft:", "")
                .replace("cobblemon:", "")
                .replace("pokemon:", "")
                .replace(" ", "")
                .replace("_", "")
                .replace("-", "")
                .trim();

        int colon = s.lastIndexOf(':');
        if (colon >= 0 && colon < s.length() - 1) {
            s = s.substring(colon + 1);
        }

        int dot = s.lastIndexOf('.');
        if (dot >= 0 && dot < s.length() - 1) {
            s = s.substring(dot + 1);
        }

        return s;
    }

    /**
     * Whole values drop the decimals and others keep two places, so 2.0 prints as "2" and 2.5 as
     * "2.50".
     */
    @Unique
    private static String scobbleboosters$fmt(float value) {
        if (value % 1.0f == 0.0f) {
            return String.format(Locale.US, "%.0f", value);
        }
        return String.format(Locale.US, "%.2f", value);
    }
}
