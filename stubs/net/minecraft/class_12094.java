// Stand-in for the game's permission levels: field_63198 is the game-master level (2).
package net.minecraft;

public record class_12094(int level) {
    public static final class_12094 field_63198 = new class_12094(2);
}
