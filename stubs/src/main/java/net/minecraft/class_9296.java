// Stand-in for Minecraft (intermediary names): the profile component value, written from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Objects;

/** Profile of a player head: whose head it is, with its texture properties. */
public record class_9296(GameProfile profile) {
    public class_9296 {
        Objects.requireNonNull(profile, "profile");
    }
}
