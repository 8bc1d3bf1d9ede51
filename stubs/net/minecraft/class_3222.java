// Stand-in for the game's server player: who they are, where they stand, their inventory, and the chat
// messages sent to them, kept in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3222 {
    public final List<class_2561> messages = new ArrayList<>();

    private final UUID id = UUID.randomUUID();
    private final String name;
    private final class_3218 world;
    private final class_2338 pos;
    private final class_1661 inventory = new class_1661();
    private boolean disconnected;

    public class_3222(String name, class_3218 world, class_2338 pos) {
        this.name = name;
        this.world = world;
        this.pos = pos;
    }

    public UUID method_5667() {
        return id;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_2338 method_24515() {
        return pos;
    }

    public class_3218 method_51469() {
        return world;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public void method_7353(class_2561 text, boolean overlay) {
        messages.add(text);
    }

    /** The player leaves: disconnected, and so removed from the world. */
    public void disconnect() {
        disconnected = true;
    }

    public boolean method_14239() {
        return disconnected;
    }

    public boolean method_31481() {
        return disconnected;
    }
}
