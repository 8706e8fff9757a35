// Stand-in of MCSR Ranked QueUI's AnimationPackage: animations that run together from start(), drawn in the order added.
package com.mcsrranked.queui.gui.animate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_4587;

public class AnimationPackage {
    private final List<QueUIAnimation> animations;
    private boolean started;

    private AnimationPackage(List<QueUIAnimation> animations) {
        this.animations = animations;
    }

    public void start() {
        long now = System.nanoTime();
        for (QueUIAnimation animation : this.animations) {
            animation.start(now);
        }
        this.started = true;
    }

    public boolean isStarted() {
        return this.started;
    }

    /** True once started and every animation has run its full duration. */
    public boolean isDone() {
        if (!this.started) {
            return false;
        }
        for (QueUIAnimation animation : this.animations) {
            if (!animation.isDone()) {
                return false;
            }
        }
        return true;
    }

    /** Draws every animation; finished ones keep drawing their last frame. */
    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
        for (QueUIAnimation animation : this.animations) {
            animation.render(matrixStack, mouseX, mouseY);
        }
    }

    public static class Builder {
        private final List<QueUIAnimation> animations = new ArrayList<>();

        public Builder add(QueUIAnimation animation) {
            this.animations.add(animation);
            return this;
        }

        public AnimationPackage build() {
            return new AnimationPackage(new ArrayList<>(this.animations));
        }
    }
}
