// Stand-in for the game's click event; class_10609 runs a command when the text is clicked.
package net.minecraft;

public interface class_2558 {
    record class_10609(String command) implements class_2558 {
    }
}
