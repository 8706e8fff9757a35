// Stand-in of Minecraft 1.16.1 net.minecraft.class_327 (TextRenderer): 6 px per character, drawing is a no-op.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static final int CHAR_WIDTH = 6;

    /** getWidth(String) */
    public int method_1727(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** getWidth(StringRenderable) */
    public int method_27525(class_5348 text) {
        return this.method_1727(text.getString());
    }

    /** wrapLines: breaks at spaces so that each line fits the width (a longer word stays whole). */
    public List<class_5348> method_1728(class_5348 text, int width) {
        List<class_5348> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ", -1)) {
            if (line.length() > 0 && this.method_1727(line + " " + word) > width) {
                lines.add(new class_2585(line.toString()));
                line.setLength(0);
            } else if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        lines.add(new class_2585(line.toString()));
        return lines;
    }

    /** draw: returns the x after the text. */
    public int method_27528(class_4587 matrices, class_5348 text, float x, float y, int color) {
        return (int) x + this.method_27525(text);
    }

    /** drawWithShadow: returns the x after the text. */
    public int method_27517(class_4587 matrices, class_5348 text, float x, float y, int color) {
        return (int) x + this.method_27525(text) + 1;
    }
}
