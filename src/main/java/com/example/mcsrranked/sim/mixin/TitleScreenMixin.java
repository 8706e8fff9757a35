/*
 * Adds an invisible extra button beside the title screen's singleplayer row and draws its icon,
 * pulse and tooltip separately, while repeatedly stripping out widgets whose label or class name
 * matches a queui-test pattern. The normal and demo row-building hooks insert the button at the
 * row's y and then run the strip pass. The tail of init and the head of every render call run the
 * strip pass again, so widgets added later are still caught. The render tail reads the stored
 * button's position and hover state to draw the icon, and a hover timestamp field carries the
 * pulse animation from frame to frame.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_442.class, priority = 2000)
public abstract class TitleScreenMixin {
    /**
     * Layout values in pixels. The entry button sits ICON_GAP to the right of a SINGLEPLAYER_WIDTH
     * row that starts SINGLEPLAYER_X left of centre, and the icon is drawn ICON_WIDTH by
     * ICON_HEIGHT over it.
     */
    private static final int SINGLEPLAYER_WIDTH = 200;
    private static final int SINGLEPLAYER_X = 100;
    private static final int ICON_GAP = 2;
    private static final int BUTTON_WIDTH = 20;
    private static final int ICON_WIDTH = 23;
    private static final int ICON_HEIGHT = 20;

    /**
     * Set on each insertion and read by the render hook; it stays null until a row-building hook
     * has run.
     */
    @Unique
    private class_4185 mcsrranked$entryButton;
    /**
     * Millisecond time at which the current hover began, or 0 when the button is not hovered; the
     * pulse phase is measured from it.
     */
    @Unique
    private long mcsrranked$buttonHoverSince;

    @Inject(method = "method_2249", at = @At("RETURN"))
    private void mcsrranked$addEntryButtonNormal(int y, int spacingY, CallbackInfo ci) {
        mcsrranked$insertEntryButton(y);
        mcsrranked$removeQueuiTestButtons();
    }

    @Inject(method = "method_2251", at = @At("RETURN"))
    private void mcsrranked$addEntryButtonDemo(int y, int spacingY, CallbackInfo ci) {
        mcsrranked$insertEntryButton(y);
        mcsrranked$removeQueuiTestButtons();
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void mcsrranked$cleanupQueuiTestOnInitTail(CallbackInfo ci) {
        mcsrranked$removeQueuiTestButtons();
    }

    @Unique
    private void mcsrranked$insertEntryButton(int singleplayerY) {
        class_437 screen = (class_437) (Object) this;
        // For a screen 400 wide: 200 - 100 + 200 + 2 = 302, just right of the singleplayer row's
        // right edge at 300.
        int entryX = screen.field_22789 / 2 - SINGLEPLAYER_X + SINGLEPLAYER_WIDTH + ICON_GAP;

        // The button's own render method is overridden empty, so the button only supplies the hit
        // area and the click that opens the ranked menu; the visible icon is drawn in the render
        // tail hook.
        mcsrranked$entryButton = ((ScreenInvoker) screen).invokeAddButton(new class_4185(
                entryX, singleplayerY,
                BUTTON_WIDTH, 20,
                class_2585.field_24366,
                button -> MCSRRankedSimulatorClient.openRankedMenu(class_310.method_1551(), true)) {
            @Override
            public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
            }
        });
    }

    @Unique
    private void mcsrranked$removeQueuiTestButtons() {
        class_437 screen = (class_437) (Object) this;
        ScreenAccessor accessor = (ScreenAccessor) screen;

        List<class_339> buttons = accessor.mcsrranked$getButtons();
        // Matches are also removed from the children list here, so input handling no longer
        // reaches them; null or empty labels are always kept.
        buttons.removeIf(button -> {
            String text = button.method_25369() == null
                    ? ""
                    : button.method_25369().method_10851();

            if (text == null || text.isEmpty()) {
                return false;
            }

            String lower = text.toLowerCase();
            boolean isQueuiTest = lower.contains("queui") || lower.contains("que ui")
                    || lower.contains("queueui") || lower.contains("queue ui")
                    || lower.contains("queui test") || lower.contains("queue test")
                    || lower.contains("queui测试") || lower.contains("queue测试");
            if (isQueuiTest) {
                accessor.mcsrranked$getChildren().remove(button);
                return true;
            }
            return false;
        });

        // A second pass over children catches matching widgets that were never in the button list,
        // including those matched only by class name.
        accessor.mcsrranked$getChildren().removeIf(element -> mcsrranked$isQueuiTestElement(element, screen));
    }

    @Unique
    private boolean mcsrranked$isQueuiTestElement(class_364 element, class_437 screen) {
        if (!(element instanceof class_339)) {
            return false;
        }

        class_339 button = (class_339) element;

        String text = button.method_25369() == null ? "" : button.method_25369().method_10851();
        String lower = text == null ? "" : text.toLowerCase();

        if (lower.contains("queui") || lower.contains("que ui") || lower.contains("queueui")
                || lower.contains("queue ui") || lower.contains("queue test")
                || lower.contains("queui test") || lower.contains("queui测试")
                || lower.contains("queue测试")) {
            return true;
        }

        // Fallback for widgets without a matching label: the class name contains queui and the
        // widget's x and y lie in the top-left third, e.g. below 133 and 80 on a 400 by 240
        // screen.
        String className = element.getClass().getName().toLowerCase();
        return className.contains("queui")
                && button.field_22760 < screen.field_22789 / 3
                && button.field_22761 < screen.field_22790 / 3;
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void mcsrranked$cleanupQueuiTestEveryFrame(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        mcsrranked$removeQueuiTestButtons();
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void mcsrranked$renderEntryIcon(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (mcsrranked$entryButton == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        int bx = mcsrranked$entryButton.field_22760;
        int by = mcsrranked$entryButton.field_22761;
        boolean hovered = mcsrranked$entryButton.method_25405(mouseX, mouseY);

        RenderSystem.pushMatrix();
        RenderSystem.enableBlend();
        RenderSystem.enableAlphaTest();
        if (hovered) {
            // The start time is recorded only once per hover, so the pulse begins at full
            // brightness.
            if (mcsrranked$buttonHoverSince == 0) {
                mcsrranked$buttonHoverSince = System.currentTimeMillis();
            }
            long elapsed = System.currentTimeMillis() - mcsrranked$buttonHoverSince;
            // Triangle wave with a 2000 ms period: elapsed 0 gives t 0 and c 1.0, elapsed 1000
            // gives t 1 and c 0.4, and elapsed 2000 gives c 1.0 again.
            float t = 1.0F - Math.abs((elapsed % 2000L) - 1000L) / 1000.0F;
            float c = 1.0F - 0.6F * t;
            RenderSystem.color3f(c, c, c);
        } else {
            // Leaving the button resets the timestamp, so the next hover restarts the pulse.
            mcsrranked$buttonHoverSince = 0;
        }
        client.method_1531().method_22813(GuiIdentifiers.ICON);
        // The icon is drawn one pixel left of the button and 23 wide over the 20-wide button,
        // using the whole 23 by 20 texture.
        class_332.method_25293(matrices, bx - 1, by, ICON_WIDTH, ICON_HEIGHT, 0, 0, ICON_WIDTH, ICON_HEIGHT, ICON_WIDTH, ICON_HEIGHT);
        RenderSystem.disableAlphaTest();
        RenderSystem.disableBlend();
        RenderSystem.popMatrix();
        // Resets the tint after popping the matrix so the hover colour does not carry into later
        // drawing.
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (hovered) {
            ((class_437) (Object) this).method_25424(matrices, new class_2585("MCSR Ranked"), mouseX, mouseY);
        }
    }
}
