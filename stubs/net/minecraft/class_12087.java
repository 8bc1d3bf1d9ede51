// Stand-in for the game's permission; class_12089 is a permission by level.
package net.minecraft;

public interface class_12087 {
    record class_12089(class_12094 level) implements class_12087 {
    }
}
