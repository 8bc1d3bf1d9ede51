// Stand-in for the game's block type (a name the mod never uses): solid or not, whether it needs a
// solid block below to stand, and the block light it gives.
package net.minecraft;

public record Block(boolean solid, boolean needsSupport, int light) {
    public class_2680 method_9564() {
        return new class_2680(this);
    }
}
