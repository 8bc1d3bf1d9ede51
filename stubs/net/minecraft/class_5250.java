// Stand-in for the game's mutable text: a literal with a style and appended parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal) {
        this.literal = literal;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal);
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    /** The command that clicking this text, or its first clickable part, runs; null when none. */
    public String clickCommand() {
        if (style.clickEvent() instanceof class_2558.class_10609 run) {
            return run.command();
        }
        for (class_2561 sibling : siblings) {
            if (sibling instanceof class_5250 part && part.clickCommand() != null) {
                return part.clickCommand();
            }
        }
        return null;
    }
}
