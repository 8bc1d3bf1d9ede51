// Stand-in for the game's server world: block states by position, every chunk loaded, and block light
// from the blocks that give light.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3218 {
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, Integer> lightSources = new HashMap<>();

    public int method_31607() {
        return -64;
    }

    public int method_31600() {
        return 319;
    }

    public boolean method_22340(class_2338 pos) {
        return true;
    }

    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.AIR.method_9564());
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        states.put(pos, state);
        if (state.block().light() > 0) {
            lightSources.put(pos, state.block().light());
        } else {
            lightSources.remove(pos);
        }
        return true;
    }

    /** Block light: the largest of (light - Manhattan distance) over the light sources, at least 0. */
    public int method_8314(class_1944 type, class_2338 pos) {
        int light = 0;
        for (Map.Entry<class_2338, Integer> source : lightSources.entrySet()) {
            class_2338 at = source.getKey();
            int distance = Math.abs(at.x() - pos.x()) + Math.abs(at.y() - pos.y()) + Math.abs(at.z() - pos.z());
            light = Math.max(light, source.getValue() - distance);
        }
        return light;
    }
}
