// Stand-in for the game's hover event; class_10613 shows a text while the text is hovered.
package net.minecraft;

public interface class_2568 {
    record class_10613(class_2561 value) implements class_2568 {
    }
}
