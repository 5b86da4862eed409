// Stand-in for fabric-permissions-api: a permission check's answer, written from the mod's calls.
package me.lucko.fabric.api.permissions.v0;

/** Granted, denied, or not set. */
public enum PermissionValue {
    TRUE,
    FALSE,
    UNSET;

    /** The answer as a boolean, or fallback when it is not set. */
    public boolean orElse(boolean fallback) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case UNSET -> fallback;
        };
    }
}
