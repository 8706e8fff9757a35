// Stand-in of Minecraft 1.16.1 net.minecraft.class_5250 (MutableText): a text with appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_5250 implements class_2561 {
    private final List<class_2561> siblings = new ArrayList<>();

    /** append */
    public class_5250 method_10852(class_2561 text) {
        this.siblings.add(text);
        return this;
    }

    /** append(String) */
    public class_5250 method_27693(String text) {
        return this.method_10852(new class_2585(text));
    }

    /** formatted: style only changes how text is drawn, which the stand-in does not do. */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... formattings) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(this.method_10851());
        for (class_2561 sibling : this.siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }
}
