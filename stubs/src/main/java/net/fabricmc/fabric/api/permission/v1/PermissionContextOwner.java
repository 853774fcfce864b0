// Stand-in for the Fabric Permission API: no permission mod is installed, so every check answers its default.
package net.fabricmc.fabric.api.permission.v1;

import net.minecraft.resources.Identifier;

public interface PermissionContextOwner {
    default boolean checkPermission(Identifier permission, boolean defaultValue) {
        return defaultValue;
    }
}
