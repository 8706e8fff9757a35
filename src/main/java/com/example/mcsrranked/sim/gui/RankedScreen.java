package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.config.SimulatorOptions;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Base of the mod's screens: remembers its parent, returns to it on close, and offers the shared draw helpers.
 */
public abstract class RankedScreen extends class_437 {
    private final class_437 parent;

    protected RankedScreen(class_437 parent, class_2561 title) {
        super(title);
        this.parent = parent;
    }

    public class_437 getParent() {
        return this.parent;
    }

    /** Whether the in-match HUD (and the vanilla HUD) stays visible while this screen is open. */
    public boolean shouldRenderMatchHud() {
        return true;
    }

    /** Extra pass drawn by GameRenderer right after this screen's render. */
    public void postRender(class_4587 matrices, int mouseX, int mouseY) {
    }

    @Override
    public void method_25419() {
        this.openScreen(this.parent);
    }

    protected void close() {
        this.method_25419();
    }

    protected void openScreen(class_437 screen) {
        this.field_22787.method_1507(screen);
    }

    protected void renderButtonsOnly(class_4587 matrices, int mouseX, int mouseY, float delta) {
        for (class_339 button : this.field_22791) {
            button.method_25394(matrices, mouseX, mouseY, delta);
        }
    }

    protected void drawCenteredTextWithShadow(class_4587 matrices, class_2561 text, int centerX, int y, int color) {
        this.drawCenteredTextWithShadow(matrices, this.field_22793, text, centerX, y, color);
    }

    protected void drawCenteredTextWithShadow(class_4587 matrices, class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        this.method_27534(matrices, textRenderer, text, centerX, y, color);
    }

    protected void drawTextWithShadow(class_4587 matrices, class_327 textRenderer, class_2561 text, int x, int y, int color) {
        textRenderer.method_27517(matrices, text, x, y, color);
    }

    /** The mod's own background, drawn over the dirt background according to the background option. */
    protected void renderSpecialBackground(class_4587 matrices) {
        SimulatorOptions.BackgroundType type = SimulatorOptions.get().getBackgroundType();
        if (type != SimulatorOptions.BackgroundType.VANILLA) {
            method_25294(matrices, 0, 0, this.field_22789, this.field_22790, type == SimulatorOptions.BackgroundType.BLUR ? 0xA0101018 : 0xFF101018);
        }
    }

    protected void renderLoadingText(class_4587 matrices, int centerX, int y) {
        int dots = (int) (System.currentTimeMillis() / 400 % 4);
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.loading").method_27693(".".repeat(dots)), centerX, y, 0xAAAAAA);
    }
}
