// Stand-in for Fabric API: the command registration event, written from the mod's calls.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

/** Called when the server builds its command tree, so mods can add their commands. */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess,
                  class_2170.RegistrationEnvironment environment);
}
