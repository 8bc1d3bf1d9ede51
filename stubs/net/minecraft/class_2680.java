// Stand-in for the game's block state.
package net.minecraft;

public record class_2680(Block block) {
    public boolean method_26215() {
        return block == class_2246.AIR;
    }

    /** A full solid block. */
    public boolean method_26212(class_3218 world, class_2338 pos) {
        return block.solid();
    }

    /** Whether this block can stand at the position. */
    public boolean method_26184(class_3218 world, class_2338 pos) {
        return !block.needsSupport() || world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074());
    }
}
