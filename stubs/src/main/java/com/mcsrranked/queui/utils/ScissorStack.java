// Stand-in of MCSR Ranked QueUI's ScissorStack: clip rectangles for drawing; nothing is drawn here, so push and pop do nothing.
package com.mcsrranked.queui.utils;

import net.minecraft.class_4587;

public final class ScissorStack {
    private ScissorStack() {
    }

    public static void push(class_4587 matrices, int x, int y, int width, int height) {
    }

    public static void pop() {
    }
}
