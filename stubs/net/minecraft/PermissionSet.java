// Stand-in for the game's permissions of a command source (a type the mod never names): a permission
// level, 4 for an operator and 0 for a regular player.
package net.minecraft;

public record PermissionSet(int level) {
    public boolean hasPermission(class_12087 permission) {
        return permission instanceof class_12087.class_12089 byLevel && level >= byLevel.level().level();
    }
}
