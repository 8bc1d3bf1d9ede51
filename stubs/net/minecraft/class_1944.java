// Stand-in for the game's light type: field_9282 is block light.
package net.minecraft;

public enum class_1944 {
    field_9282
}
