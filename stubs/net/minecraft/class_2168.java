// Stand-in for the game's command source: a player, whose feedback and errors go to their chat, or the
// console, whose messages go where the server sends them; each with a permission level.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 {
    private final Consumer<class_2561> output;
    private final class_3222 player;
    private final int level;

    public class_2168(class_3222 player, int level) {
        this(text -> player.method_7353(text, false), player, level);
    }

    public class_2168(Consumer<class_2561> console, int level) {
        this(console, null, level);
    }

    private class_2168(Consumer<class_2561> output, class_3222 player, int level) {
        this.output = output;
        this.player = player;
        this.level = level;
    }

    public boolean method_43737() {
        return player != null;
    }

    public class_3222 method_44023() {
        return player;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcast) {
        output.accept(feedback.get());
    }

    /** An error; the game shows it in red. */
    public void method_9213(class_2561 error) {
        output.accept(error);
    }

    public PermissionSet method_75037() {
        return new PermissionSet(level);
    }
}
