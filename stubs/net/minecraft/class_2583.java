// Stand-in for the game's text style: what clicking and hovering the text do.
package net.minecraft;

public record class_2583(class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(null, null);

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(clickEvent, hoverEvent);
    }
}
