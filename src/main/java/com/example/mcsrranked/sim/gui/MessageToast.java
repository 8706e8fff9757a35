/*
 * Toast that draws a 160x32 dark box and wraps its message at 150 px, showing at most the first
 * two wrapped lines.
 */
package com.example.mcsrranked.sim.gui;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

/** A toast that shows one text message for five seconds. */
public class MessageToast implements class_368 {
    private static final long DISPLAY_MS = 5000L;
    private final class_2561 message;

    public MessageToast(class_2561 message) {
        this.message = message;
    }

    @Override
    public class_368.class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        class_332.method_25294(matrices, 0, 0, 160, 32, 0xE0101010);
        List<class_5348> lines = textRenderer.method_1728(this.message, 150);
        for (int i = 0; i < lines.size() && i < 2; i++) {
            textRenderer.method_27517(matrices, lines.get(i), 5, 6 + i * 11, 0xFFFFFF);
        }
        // startTime is compared directly with DISPLAY_MS. From 5000 on, this returns field_2209,
        // the same result QueueToast returns when it hides itself; before that it returns
        // field_2210.
        return startTime >= DISPLAY_MS ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }
}
