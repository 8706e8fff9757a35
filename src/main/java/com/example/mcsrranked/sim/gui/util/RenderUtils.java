package com.example.mcsrranked.sim.gui.util;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public final class RenderUtils {
    private RenderUtils() {
    }

    /** Turns off any active GL scissor so a new clip starts clean. */
    public static void disableScissor() {
        RenderSystem.disableScissor();
    }

    /** Draws the face (and hat layer) of the player's skin. */
    public static void renderPlayerHead(UUID uuid, class_4587 matrices, int x, int y, int width, int height) {
        class_310.method_1551().method_1531().method_22813(class_1068.method_4648(uuid));
        RenderSystem.enableBlend();
        class_332.method_25293(matrices, x, y, width, height, 8, 8, 8, 8, 64, 64);
        class_332.method_25293(matrices, x, y, width, height, 40, 8, 8, 8, 64, 64);
        RenderSystem.disableBlend();
    }
}
