// Stand-in for Minecraft (intermediary names): a projectile entity (ProjectileEntity), written from the mod's calls.
package net.minecraft;

import java.util.UUID;

/** An entity that was thrown or shot by an owner. */
public class class_1676 extends class_1297 {
    private final class_1297 owner;

    /** owner may be null. */
    public class_1676(UUID uuid, String name, class_1297 owner) {
        super(uuid, name);
        this.owner = owner;
    }

    /** The entity that threw or shot this one, or null. */
    public class_1297 method_24921() {
        return owner;
    }
}
