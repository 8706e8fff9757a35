/*
 * Plays a full-screen transition over the current screen. The in sequence draws that screen,
 * sweeps a strip in from the left, then wipes in a coloured layer with a centred icon. The out
 * sequence runs the reverse toward the right. Callers call fadeIn, wait for its callback or
 * isFadeInFinished, then call fadeOut, or let autoFadeOut start it; the first frame after fadeOut
 * starts passes the overlay to the transition consumer. When the out sequence reports done, close
 * runs and fires the fade-out callback.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.animate.EasingType;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.mcsrranked.queui.gui.animate.AnimationPackage;
import com.mcsrranked.queui.gui.animate.QueUIAnimation;
import com.mcsrranked.queui.utils.ScissorStack;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4071;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Fullscreen transition overlay: swiping strip + icon reveal.
 */
public class RankedTransitionOverlay extends class_4071 {

    /**
     * Horizontal pixel distance the icon slides: the in sequence moves it from -30 to 0, the out
     * sequence from 0 to 30.
     */
    private static final int ICON_ANIM_OFFSET = 30;
    /**
     * Colour of the sweeping strip, a packed int as passed to class_332.method_25294.
     */
    private static final int LAYER_SWIPE = -1972776;
    private static final int LAYER_COLOR_DEFAULT = -7552211;
    /**
     * Opaque black, used for the coloured layer when the transition type is MONOCHROME.
     */
    private static final int LAYER_COLOR_MONO = 0xFF000000;

    private final AnimationPackage inAnimation;
    private final AnimationPackage outAnimation;
    /**
     * Invoked with this overlay on the first frame that renders after the out animation has
     * started.
     */
    private final Consumer<RankedTransitionOverlay> transition;
    private final boolean autoFadeOut;

    /**
     * Set on that first out frame and never cleared, so the consumer runs once per instance even
     * across repeated fadeOut calls.
     */
    private boolean transited;
    /**
     * Callbacks are single-shot: the fired flags plus nulling the field make each registered
     * callback run at most once, and each fade call re-arms its own pair.
     */
    private Runnable fadeInCompleteCallback;
    private boolean fadeInCompleteFired;
    private Runnable fadeOutCompleteCallback;
    private boolean fadeOutCompleteFired;

    public RankedTransitionOverlay(Consumer<RankedTransitionOverlay> transition, boolean autoFadeOut) {
        super();
        this.transition = transition;
        this.autoFadeOut = autoFadeOut;

        // With NONE both sequences become one short no-op step, so fade calls, the transition
        // consumer and both callbacks still run, just without drawing anything.
        if (SimulatorOptions.get().getTransitionType() == SimulatorOptions.TransitionType.NONE) {
            this.inAnimation = emptyAnimation();
            this.outAnimation = emptyAnimation();
        } else {
            this.inAnimation = buildInAnimation();
            this.outAnimation = buildOutAnimation();
        }
    }

    public void fadeIn() {
        fadeIn(null);
    }

    /**
     * Re-arms the fade-in callback before starting, so a second fadeIn replaces any pending
     * callback. The texture bind and sound happen only when class_310.method_1551() returns an
     * instance; the animation starts regardless.
     */
    public void fadeIn(Runnable whenComplete) {
        this.fadeInCompleteCallback = whenComplete;
        this.fadeInCompleteFired = false;
        this.inAnimation.start();
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.method_1531().method_22813(RankedMainScreen.ICON_TEXTURE);
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_15015, 1.0f, 2f));
        }
    }

    /**
     * Requires isStarted so that an overlay on which fadeIn was never called does not count as
     * finished.
     */
    public boolean isFadeInFinished() {
        return inAnimation.isStarted() && inAnimation.isDone();
    }

    public void fadeOut() {
        fadeOut(null);
    }

    /**
     * Same arming as fadeIn, applied to the out sequence, with different arguments to the sound.
     */
    public void fadeOut(Runnable whenComplete) {
        this.fadeOutCompleteCallback = whenComplete;
        this.fadeOutCompleteFired = false;
        this.outAnimation.start();
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.method_1531().method_22813(RankedMainScreen.ICON_TEXTURE);
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_15015, 0.8f, 1.2f));
        }
    }

    @Override
    public void method_25394(class_4587 matrixStack, int mouseX, int mouseY, float partialTicks) {
        // The out branch is checked first, so once fadeOut starts, the in sequence stops being
        // drawn even if it was not done.
        if (outAnimation.isStarted()) {
            if (!transited) {
                transited = true;
                // Runs before the out frame is drawn, so the out sequence's first step draws
                // whatever field_1755 holds after the consumer returns.
                transition.accept(this);
            }
            outAnimation.render(matrixStack, mouseX, mouseY);
            if (outAnimation.isDone()) {
                // Called on every frame while the out sequence reports done; the fired flag keeps
                // the fade-out callback to one run.
                close();
            }
        } else if (inAnimation.isStarted()) {
            inAnimation.render(matrixStack, mouseX, mouseY);
            // Without autoFadeOut the finished in sequence keeps rendering each frame until a
            // caller invokes fadeOut.
            if (inAnimation.isDone()) {
                fireFadeInCompleteIfNeeded();
                if (autoFadeOut) {
                    // Starts the out sequence; the out branch takes over from the next render
                    // call.
                    fadeOut();
                }
            }
        }
    }

    private void fireFadeInCompleteIfNeeded() {
        if (fadeInCompleteFired || fadeInCompleteCallback == null) {
            return;
        }
        fadeInCompleteFired = true;
        // The field is cleared before running, so a callback that calls fadeIn again keeps its
        // newly registered callback.
        Runnable callback = fadeInCompleteCallback;
        fadeInCompleteCallback = null;
        class_310 mc = class_310.method_1551();
        // Runs inline when there is no instance or method_18854 returns true; otherwise the
        // callback is handed to execute to run later.
        if (mc == null) {
            callback.run();
        } else if (mc.method_18854()) {
            callback.run();
        } else {
            mc.execute(callback);
        }
    }

    /**
     * Passes null to method_18502, then fires the fade-out callback; being public, a direct call
     * fires the callback even if the out sequence has not finished.
     */
    public void close() {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.method_18502(null);
        }
        fireFadeOutCompleteIfNeeded();
    }

    private void fireFadeOutCompleteIfNeeded() {
        if (fadeOutCompleteFired || fadeOutCompleteCallback == null) {
            return;
        }
        fadeOutCompleteFired = true;
        Runnable callback = fadeOutCompleteCallback;
        fadeOutCompleteCallback = null;
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            callback.run();
        } else if (mc.method_18854()) {
            callback.run();
        } else {
            mc.execute(callback);
        }
    }

    /**
     * One step of length 10 that draws nothing, used for both sequences when transitions are off.
     */
    private static AnimationPackage emptyAnimation() {
        return new AnimationPackage.Builder()
                .add(new QueUIAnimation(10L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        // no-op
                    }
                })
                .build();
    }

    /**
     * Three steps added in order: draw the underlying screen, sweep the strip, reveal the coloured
     * layer with the icon.
     */
    private AnimationPackage buildInAnimation() {
        return new AnimationPackage.Builder()
                .add(new QueUIAnimation(500L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        renderUnderlyingScreen(matrixStack, mouseX, mouseY);
                    }
                })
                .add(new QueUIAnimation(400L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        class_310 mc = class_310.method_1551();
                        int screenW = mc.method_22683().method_4486();
                        float progress = EasingType.EASE_OUT.ease(getProgress(), 2f);
                        RenderSystem.pushMatrix();
                        RenderSystem.translatef(0, 0, 200);
                        // Moves the strip from one screen width left of the view to its origin:
                        // width 480 gives -480 at progress 0, -240 at 0.5 and 0 at 1.
                        RenderSystem.translatef(-screenW + screenW * progress, 0, 0);
                        class_332.method_25294(matrixStack, 0, 0, screenW, mc.method_22683().method_4502(), LAYER_SWIPE);
                        RenderSystem.popMatrix();
                    }
                })
                .add(new QueUIAnimation(500L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        // The first fifth of this step draws nothing; the remaining 0.8 is
                        // rescaled to 0..1, so raw progress 0.6 becomes (0.6 - 0.2) / 0.8 = 0.5
                        // before easing.
                        if (getProgress() <= 0.2f) {
                            return;
                        }
                        class_310 mc = class_310.method_1551();
                        int screenW = mc.method_22683().method_4486();
                        int screenH = mc.method_22683().method_4502();
                        float progress = EasingType.EASE_OUT.ease((getProgress() - 0.2f) / 0.8f, 2f);

                        int color = layerColor();
                        RenderSystem.pushMatrix();
                        RenderSystem.translatef(0, 0, 200);
                        RenderUtils.disableScissor();
                        // Clips to a rectangle growing from the left edge, so the full-screen fill
                        // and icon appear left to right; width 480 at eased progress 0.5 shows 240
                        // pixels.
                        ScissorStack.push(matrixStack, 0, 0, (int) (screenW * progress), screenH);
                        class_332.method_25294(matrixStack, 0, 0, screenW, screenH, color);
                        // Icon offset runs from -30 at progress 0 to 0 at progress 1, so it slides
                        // right into the centre while revealed.
                        drawLargeIcon(matrixStack, (int) ((1f - progress) * -ICON_ANIM_OFFSET));
                        ScissorStack.pop();
                        RenderSystem.popMatrix();
                    }
                })
                .build();
    }

    /**
     * Three steps added in order: the underlying screen, the strip leaving to the right, then the
     * coloured layer cut away from the left.
     */
    private AnimationPackage buildOutAnimation() {
        return new AnimationPackage.Builder()
                .add(new QueUIAnimation(500L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        renderUnderlyingScreen(matrixStack, mouseX, mouseY);
                    }
                })
                .add(new QueUIAnimation(500L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        class_310 mc = class_310.method_1551();
                        int screenW = mc.method_22683().method_4486();
                        int screenH = mc.method_22683().method_4502();
                        RenderSystem.pushMatrix();
                        RenderSystem.translatef(0, 0, 200);
                        float progress = EasingType.EASE_IN.ease((getProgress() - 0.2f) / 0.8f, 2f);
                        // Shifts the strip right by screenW times progress, so it leaves the view
                        // toward the right; width 480 at progress 1 moves it 480 pixels.
                        RenderSystem.translatef(screenW * progress, 0, 0);
                        class_332.method_25294(matrixStack, 0, 0, screenW, screenH, LAYER_SWIPE);
                        RenderSystem.popMatrix();
                    }
                })
                .add(new QueUIAnimation(400L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        class_310 mc = class_310.method_1551();
                        int screenW = mc.method_22683().method_4486();
                        int screenH = mc.method_22683().method_4502();
                        int color = layerColor();
                        float progress = EasingType.EASE_IN.ease(getProgress(), 2f);
                        RenderSystem.pushMatrix();
                        RenderSystem.translatef(0, 0, 200);
                        RenderUtils.disableScissor();
                        // The clip's left edge sits at screenW times progress, hiding the layer
                        // from the left; width 480 at progress 0.25 starts it at x 120.
                        ScissorStack.push(matrixStack, (int) (screenW * progress), 0, screenW, screenH);
                        class_332.method_25294(matrixStack, 0, 0, screenW, screenH, color);
                        // Icon drifts from 0 to 30 pixels right as the layer is cut away.
                        drawLargeIcon(matrixStack, (int) (progress * ICON_ANIM_OFFSET));
                        ScissorStack.pop();
                        RenderSystem.popMatrix();
                    }
                })
                .build();
    }

    /**
     * Draws field_1755 when set, passing method_1488 as the partial-tick value, so the current
     * screen stays visible under the overlay's layers.
     */
    private static void renderUnderlyingScreen(class_4587 matrixStack, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();
        class_437 screen = mc.field_1755;
        if (screen != null) {
            screen.method_25394(matrixStack, mouseX, mouseY, mc.method_1488());
        }
    }

    /**
     * Read on every call, unlike the NONE check made once in the constructor, so a MONOCHROME
     * change applies mid-transition.
     */
    private static int layerColor() {
        return SimulatorOptions.get().getTransitionType() == SimulatorOptions.TransitionType.MONOCHROME
                ? LAYER_COLOR_MONO : LAYER_COLOR_DEFAULT;
    }

    /**
     * Returns early when there is no instance; otherwise binds ICON_TEXTURE with blending on and a
     * white tint, and draws it at a fixed 138 by 120 size.
     */
    private static void drawLargeIcon(class_4587 ms, int xOffset) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        RenderSystem.enableTexture();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.color4f(1f, 1f, 1f, 1f);
        mc.method_1531().method_22813(RankedMainScreen.ICON_TEXTURE);

        int iconW = 138;
        int iconH = 120;
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // Centres the icon, then adds xOffset: a 480 by 270 view puts the top left at (171 +
        // xOffset, 75).
        class_332.method_25293(ms, (w - iconW) / 2 + xOffset,
                (h - iconH) / 2,
                iconW, iconH, 0, 0, 23, 20, 23, 20);
    }
}
