/*
 * Logs each wild Pokémon entity that method_8649 of class_3218 reports as accepted, but only while
 * the "type" debug channel is on and a global type booster above 1x with a nonblank target is
 * active. Species name and types are read through reflection fallbacks and normalized, and the log
 * records whether any type equals the normalized target. Only the global booster is consulted;
 * personal boosters play no part here. Any error is swallowed. The reflective callNoArg here
 * differs from the candidate-weight mixin's: it takes several names in priority order and skips
 * results that are null.
 */
package org.rensalix.scobbleboosters.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

import org.rensalix.scobbleboosters.boosters.BoosterService;
import org.rensalix.scobbleboosters.debug.DebugManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Type booster diagnostics.
 *
 * Logs wild Pokémon that were actually added to the world while a global Type booster
 * is active, together with their detected types and whether they match the target.
 */
@Mixin(class_3218.class)
public class TypeBoosterSpawnDebugMixin {

    /**
     * At TAIL the return value is already set, so getReturnValueZ reads the boolean the hooked
     * method returned.
     */
    @Inject(method = "method_8649", at = @At("TAIL"))
    private void scobbleboosters$typeActualSpawnDebug(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        try {
            if (!DebugManager.INSTANCE.isEnabled("type")) return;
            // A false result means the entity was not accepted, so nothing is logged for it.
            if (!cir.getReturnValueZ()) return;

            if (!(entity instanceof PokemonEntity pokemonEntity)) return;

            Pokemon pokemon = pokemonEntity.getPokemon();

            if (pokemon == null) return;
            if (!pokemon.isWild()) return;

            float mult = BoosterService.INSTANCE.getMultiplier("type");
            String target = BoosterService.INSTANCE.getTypeTarget();

            if (mult <= 1.0f) return;
            if (target == null || target.isBlank()) return;

            String cleanTarget = scobbleboosters$normalize(target);
            String species = scobbleboosters$speciesName(pokemon);
            List<String> types = scobbleboosters$types(pokemon);

            boolean matched = false;

            // Both sides pass through the same normalize, so a type written as "Fire" matches a
            // target of "cobblemon:fire".
            for (String type : types) {
                if (scobbleboosters$normalize(type).equals(cleanTarget)) {
                    matched = true;
                    break;
                }
            }

            DebugManager.INSTANCE.log(
                    "type",
                    "actual spawned pokemon | target=" + cleanTarget
                            + " | pokemon=" + species
                            + " | types=" + String.join(",", types)
                            + " | matched=" + matched
                            + " | mult=" + scobbleboosters$fmt(mult) + "x"
            );
        } catch (Throwable ignored) {
            // Best-effort debug hook.
        }
    }

    @Unique
    private static String scobbleboosters$speciesName(Pokemon pokemon) {
        // Species text falls back from getSpecies to the Pokémon's toString. It then tries the
        // listed getters before the species' own toString.
        Object species = scobbleboosters$callNoArg(pokemon, "getSpecies");

        if (species == null) return String.valueOf(pokemon);

        // Names are tried in listed order, and the first one that returns a non-null value wins.
        Object id = scobbleboosters$callNoArg(
                species,
                "getShowdownId",
                "getName",
                "getResourceIdentifier",
                "getIdentifier",
                "getId"
        );

        if (id != null) return String.valueOf(id);

        return String.valueOf(species);
    }

    @Unique
    private static List<String> scobbleboosters$types(Pokemon pokemon) {
        List<String> out = new ArrayList<>();

        // The form's types come first, so a regional form logs its own types, not its species'.
        Object formOrSpecies = scobbleboosters$callNoArg(pokemon, "getForm", "getSpecies");
        if (formOrSpecies == null) return out;

        // The first non-null result among these names is used, but only if it is a Collection.
        Object types = scobbleboosters$callNoArg(
                formOrSpecies,
                "getTypes",
                "getTypings",
                "types",
                "typings"
        );

        if (types instanceof Collection<?> collection) {
            for (Object typeObj : collection) {
                scobbleboosters$addType(out, typeObj);
            }
        }

        // Primary and secondary types are added even after a collection was found. addType drops
        // duplicates, so a type seen twice appears once.
        scobbleboosters$addType(
                out,
                scobbleboosters$callNoArg(
                        formOrSpecies,
                        "getPrimaryType",
                        "getPrimaryTyping",
                        "primaryType",
                        "primaryTyping"
                )
        );

        scobbleboosters$addType(
                out,
                scobbleboosters$callNoArg(
                        formOrSpecies,
                        "getSecondaryType",
                        "getSecondaryTyping",
                        "secondaryType",
                        "secondaryTyping"
                )
        );

        // Fields are read only when no method produced a type. fieldAny returns only the first
        // non-null field among these names.
        if (out.isEmpty()) {
            Object raw = scobbleboosters$fieldAny(formOrSpecies, "types", "typings", "primaryType", "secondaryType");

            if (raw instanceof Collection<?> rawCollection) {
                for (Object typeObj : rawCollection) {
                    scobbleboosters$addType(out, typeObj);
                }
            } else {
                scobbleboosters$addType(out, raw);
            }
        }

        return out;
    }

    @Unique
    private static void scobbleboosters$addType(List<String> out, Object typeObj) {
        if (typeObj == null) return;

        // The type's identifier comes from the first getter that returns non-null; if none does,
        // the object's toString is used instead.
        Object id = scobbleboosters$callNoArg(
                typeObj,
                "getName",
                "getShowdownId",
                "getId",
                "getIdentifier",
                "getResourceIdentifier"
        );

        String raw = id != null ? String.valueOf(id) : String.valueOf(typeObj);
        String clean = scobbleboosters$extractKnownType(raw);

        // Blank names and duplicates are skipped, so the list keeps first-seen order without
        // repeats.
        if (!clean.isBlank() && !out.contains(clean)) {
            out.add(clean);
        }
    }

    /**
     * An exact match wins first, then the first known type contained in the string. For example,
     * "firetype" maps to "fire", and "waterice" maps to "water" because water comes first in the
     * array. An unmatched value comes back normalized but otherwise unchanged.
     */
    @Unique
    private static String scobbleboosters$extractKnownType(String raw) {
        String clean = scobbleboosters$normalize(raw);

        String[] known = {
                "normal", "fire", "water", "electric", "grass", "ice",
                "fighting", "poison", "ground", "flying", "psychic", "bug",
                "rock", "ghost", "dragon", "dark", "steel", "fairy"
        };

        for (String type : known) {
            if (clean.equals(type)) return type;
        }

        for (String type : known) {
            if (clean.contains(type)) return type;
        }

        return clean;
    }

    /**
     * For each name, declared methods up the superclass chain are searched first, then public
     * ones, which adds inherited interface methods. A null result or a throw moves on to the next
     * candidate rather than ending the search.
     */
    @Unique
    private static Object scobbleboosters$callNoArg(Object target, String... names) {
        if (target == null) return null;

        for (String name : names) {
            for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
                for (Method method : cls.getDeclaredMethods()) {
                    try {
                        if (!method.getName().equals(name) || method.getParameterCount() != 0) continue;

                        method.setAccessible(true);
                        Object value = method.invoke(target);

                        if (value != null) return value;
                    } catch (Throwable ignored) {
                        // Try the next method.
                    }
                }
            }

            for (Method method : target.getClass().getMethods()) {
                try {
                    if (!method.getName().equals(name) || method.getParameterCount() != 0) continue;

                    method.setAccessible(true);
                    Object value = method.invoke(target);

                    if (value != null) return value;
                } catch (Throwable ignored) {
                    // Try the next method.
                }
            }
        }

        return null;
    }

    /**
     * This walks the hierarchy for each name in turn and returns the first non-null field value;
     * missing or inaccessible fields are skipped.
     */
    @Unique
    private static Object scobbleboosters$fieldAny(Object target, String... names) {
        if (target == null) return null;

        for (String name : names) {
            for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
                try {
                    Field field = cls.getDeclaredField(name);
                    field.setAccessible(true);

                    Object value = field.get(target);
                    if (value != null) return value;
                } catch (Throwable ignored) {
                    // Keep searching superclasses.
                }
            }
        }

        return null;
    }

    /**
     * This must stay identical to the candidate-weight mixin's normalize so that logged matches
     * agree with the labels that mixin compares.
     */
    @Unique
    private static String scobbleboosters$normalize(String raw) {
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
     * For example, 3.0 prints as "3" and 1.25 as "1.25".
     */
    @Unique
    private static String scobbleboosters$fmt(float value) {
        if (value % 1.0f == 0.0f) {
            return String.format(Locale.US, "%.0f", value);
        }
        return String.format(Locale.US, "%.2f", value);
    }
}
