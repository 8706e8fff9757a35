// Stand-in of MCSR Ranked QueUI's QueUIAnimation: one timed part of an AnimationPackage, drawn by its subclass.
package com.mcsrranked.queui.gui.animate;

import net.minecraft.class_4587;

public abstract class QueUIAnimation {
    private final long duration;
    private long startNanos = -1L;

    /** @param duration length in milliseconds */
    public QueUIAnimation(long duration) {
        this.duration = duration;
    }

    public abstract void render(class_4587 matrixStack, int mouseX, int mouseY);

    void start(long startNanos) {
        this.startNanos = startNanos;
    }

    /** Elapsed share of the duration since the package started, 0 to 1 (0 before the start). */
    public float getProgress() {
        if (this.startNanos < 0L) {
            return 0f;
        }
        float elapsedMillis = (System.nanoTime() - this.startNanos) / 1_000_000f;
        return Math.min(1f, elapsedMillis / Math.max(1L, this.duration));
    }

    boolean isDone() {
        return getProgress() >= 1f;
    }
}
